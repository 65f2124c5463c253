package com.quaberex.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encode and decode bytes for various formats
 */
public interface MSecurityEncoder
{
    /**
     * encode the input data producing an output stream.
     *
     * @return the number of bytes produced.
     */
    public int encode(
        byte[]          data,
        int             off,
        int             length,
        OutputStream    out)
        throws IOException;

    /**
     * decode the input data producing an output stream.
     *
     * @return the number of bytes produced.
     */
    public int decode(
        byte[]          data,
        int             off,
        int             length,
        OutputStream    out)
        throws IOException;

    /**
     * decode the input data producing an output stream.
     *
     * @return the number of bytes produced.
     */
    public int decode(
        String          data,
        OutputStream    out)
        throws IOException;

}
