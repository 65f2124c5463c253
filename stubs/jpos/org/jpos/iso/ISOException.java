/*
 * Stand-in for jPOS's org.jpos.iso.ISOException (jPOS is AGPL and not used here): the checked
 * exception of the ISO 8583 replacement classes.
 */
package org.jpos.iso;

public class ISOException extends Exception {

    /**
     * Only this constructor exists; jPOS's class has others.
     */
    public ISOException(String message, Throwable cause) {
        super(message, cause);
    }
}
