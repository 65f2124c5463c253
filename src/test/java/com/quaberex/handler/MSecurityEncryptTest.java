/*
 * Round-trips one JSON packet. The client encrypts it under a fresh DESede PMK, and a server
 * session given that PMK XORed with the configured mask decrypts it. A server session with an
 * unrelated key gets null instead.
 */
package com.quaberex.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quaberex.util.MSecurityClientSession;
import com.quaberex.util.MSecurityServerSession;
import com.quaberex.util.MSecurityUtil;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class MSecurityEncryptTest {

    @Test
    void clientPacketOpensOnTheServerOnlyUnderItsPmk() throws Exception {
        // Set before use, because the server-side PMK below is built from this mask.
        MSecurityPKIHandler._XOR = pos.SdkExample.settings().getProperty("xor.mask");
        MSecurityPKIHandler.initialize_server(null, false, new BouncyCastleProvider());
        byte[] pmk = MSecurityUtil.generateDesKey();
        MSecurityClientSession client = new MSecurityClientSession();
        client.setPMK(new SecretKeySpec(pmk, "DESede"));
        String json = "{\"commonHeader\":{\"txnType\":2}}";
        byte[] packet = MSecurityEncrypt.packet_encrypte(json.getBytes(), true, client);

        MSecurityServerSession server = new MSecurityServerSession();
        // The server session takes the PMK as hex after the XOR with the mask, not the raw key.
        server.setPMK(MSecurityUtil.hexString(MSecurityUtil.xor(pmk, MSecurityUtil.hex2byte(MSecurityPKIHandler._XOR))));
        // packet_decrypte returns the plain text as hex, hence the hex2byte before the comparison.
        assertEquals(json, new String(MSecurityUtil.hex2byte(MSecurityEncrypt.packet_decrypte(packet, server, "t", "1"))));

        server.setPMK(MSecurityUtil.hexString(MSecurityUtil.generateDesKey()));
        // A wrong PMK yields null rather than an exception.
        assertNull(MSecurityEncrypt.packet_decrypte(packet, server, "t", "1"));
    }
}
