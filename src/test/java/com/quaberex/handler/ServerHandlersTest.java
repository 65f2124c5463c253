/*
 * Exercises the server-side MSecurity handlers through the SecureServer objects from Fixture. One
 * test exchanges a PMK with the host and walks the request checks; each refused case leaves a
 * two-letter code from J1 to J6 at the start of the error message. Another test covers a 1536-bit
 * server RSA key and unencrypted device packets, and another covers an unknown device, iOS packets
 * and an iOS login. The last test covers the age-based purge of MESSAGE_SESSIONS.
 */
package com.quaberex.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ALDEREN.CommonHeader;
import ALDEREN.INIT_SDK;
import ALDEREN.ServerBean;
import com.google.gson.Gson;
import com.quaberex.util.MSecurityClientSession;
import com.quaberex.util.MSecurityServerSession;
import com.quaberex.util.MSecurityUtil;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import pos.SdkExample;
import standin.Fixture;
import standin.SecureServer;

/** The server-side handlers on MariaDB, as the stand-in servers call them. */
class ServerHandlersTest {

    /**
     * Seeded with the current time and raised before each use, so that a new run is unlikely to
     * reuse a request id stored by an earlier run.
     */
    static long requestId = System.currentTimeMillis();

    /**
     * Opens the packet on the server's own connection with session id "sid"; a refused packet
     * comes back as a session with its error flag and code set, not as an exception.
     */
    static MSecurityServerSession extract(SecureServer s, byte[] packet) throws Exception {
        return MSecurityDBHandler.extractMessage(s.con(), packet, "sid", "1");
    }

    /**
     * Uses "dev" when the extracted session carries no device id; a false result leaves the reason
     * in c's error message.
     */
    static boolean valid(SecureServer s, MSecurityServerSession c, String userToken, String loginToken, String md5, long id) throws Exception {
        return MSecurityDBHandler.isValidRequest(s.con(), c, userToken, loginToken, c.getDeviceId() == null ? "dev" : c.getDeviceId(), md5, id, "sid");
    }

    @Test
    void pmkExchangeThenTheChecksOfAKnownDevice() throws Exception {
        SecureServer host = Fixture.standIns().host;
        String token = Fixture.standIns().setting("user.token");
        INIT_SDK sdk = Fixture.sdk(token);
        MSecurityPKIHandler.initialize_client(null, false, new BouncyCastleProvider(), sdk.getDeviceUUid(), 1);
        // getPMK runs the key exchange against the URL that SdkExample builds for "/host".
        MSecurityClientSession client = sdk.getPMK(SdkExample.host(sdk, SdkExample.settings(), "/host", "/host").getUrl());
        assertTrue(client != null && client.getPMK() != null);

        // a packet under the new PMK opens on the server with the PMK the database keeps
        MSecurityServerSession c = extract(host, MSecurityEncrypt.packet_encrypte("{\"a\":1}".getBytes(), true, client));
        assertFalse(c.isErrorStatus());
        assertEquals("{\"a\":1}", c.getExtractedMessage());

        long id = ++requestId;
        assertTrue(valid(host, c, token, null, null, id));
        // The same request id a second time is refused with J3, so each id is accepted once.
        assertFalse(valid(host, c, token, null, null, id));
        assertEquals("J3", c.getErrorMsg().substring(0, 2));

        // An unknown user token gives J1 and also sets the error flag on c.
        assertFalse(valid(host, c, "NOT-A-USER-TOKEN", null, null, ++requestId));
        assertEquals("J1", c.getErrorMsg().substring(0, 2));
        assertTrue(c.isErrorStatus());

        // with request ids in sequence, a refused lower id leaves the stored one in place
        byte[] packet = MSecurityEncrypt.packet_encrypte("{}".getBytes(), true, client);
        // A static switch on the handler; the finally block turns it off again so that the other
        // tests run without the sequence check.
        MSecurityPKIHandler.SQN_VALIDATION = true;
        try {
            // Adding 9e16 puts this id above every time-based id, so it becomes the stored
            // maximum. High - 5 is refused first; had that lowered the stored id, high - 1 would
            // pass, so its refusal shows the stored id is still high.
            long high = 90000000000000000L + ++requestId;
            assertTrue(valid(host, extract(host, packet), token, null, null, high));
            assertFalse(valid(host, extract(host, packet), token, null, null, high - 5));
            assertFalse(valid(host, extract(host, packet), token, null, null, high - 1));
        } finally {
            MSecurityPKIHandler.SQN_VALIDATION = false;
        }

        // a packet under a stale PMK is refused with J4
        MSecurityClientSession stale = new MSecurityClientSession();
        stale.setPMK(new SecretKeySpec(MSecurityUtil.generateDesKey(), "DESede"));
        MSecurityServerSession refused = extract(host, MSecurityEncrypt.packet_encrypte("{}".getBytes(), true, stale));
        assertTrue(refused.isErrorStatus());
        assertEquals("J4", refused.getErrorMsg().substring(0, 2));

        // A lifetime of 0 gives a token that has already expired when checked, refused with J2; a
        // lifetime of 60000 gives one the next check accepts.
        String expired = MSecurityPKIHandler.generateAccessToken(host.con(), c, 0, "sid");
        assertFalse(valid(host, c, token, expired, null, ++requestId));
        assertEquals("J2", c.getErrorMsg().substring(0, 2));
        String fresh = MSecurityPKIHandler.generateAccessToken(host.con(), c, 60000, "sid");
        assertTrue(valid(host, c, token, fresh, null, ++requestId));

        // a known device asking for a PMK again, from an application the server does not know
        MSecurityServerSession init = extract(host, MSecurityEncrypt.packet_encrypte("{}".getBytes(), true, MSecurityPKIHandler.createClientSession()));
        // A new client session asks for a PMK again, so the server marks the extracted session as
        // an init-key request; the check below then fails with J6.
        assertTrue(init.isInitKeyStatus());
        assertFalse(valid(host, init, token, null, "0000000000000000000000000000BAD0", ++requestId));
        assertEquals("J6", init.getErrorMsg().substring(0, 2));
    }

    @Test
    void theServerKeepsThePmkOfAnyServerKeyLengthAndDeviceType() throws Exception {
        // For this block a 1536-bit key pair replaces the configured server key; finally restores
        // the rsa.private setting so that the other tests keep the normal host key.
        SecureServer host = Fixture.standIns().host;
        BouncyCastleProvider bc = new BouncyCastleProvider();
        // a server key longer than 1024 bits: its raw RSA output still opens under the client's key
        KeyPair server = MSecurityUtil.generateKeyPair(1536);
        // A device id built from the counter, so the server has not seen it before.
        String device = "rsa-" + ++requestId;
        try {
            MSecurityPKIHandler.initialize_server(Base64.getEncoder().encodeToString(server.getPrivate().getEncoded()), false, bc);
            MSecurityPKIHandler.initialize_client(MSecurityUtil.publicKeyToString(server.getPublic()), false, bc, device, 1);
            MSecurityClientSession client = MSecurityPKIHandler.createClientSession();
            MSecurityServerSession c = extract(host, MSecurityEncrypt.packet_encrypte("{}".getBytes(), true, client));
            // The device id is set by hand on the extracted session before generateDeviceKey
            // stores a key for it.
            c.setDeviceId(device);
            // generateDeviceKey makes the key on the server from the client's public key, and
            // deriveDeviceKey applies that result to the client session; the next packet under the
            // session then opens.
            MSecurityPKIHandler.deriveDeviceKey(client, MSecurityPKIHandler.generateDeviceKey(host.con(), client.getPublicKey(), c, "sid"));
            assertEquals("{\"a\":1}", extract(host, MSecurityEncrypt.packet_encrypte("{\"a\":1}".getBytes(), true, client)).getExtractedMessage());
        } finally {
            MSecurityPKIHandler.initialize_server(Fixture.standIns().setting("rsa.private"), false, bc);
        }

        // a device of another type (here unencrypted packets) is found by the PMK it was given
        MSecurityPKIHandler.initialize_client(null, false, bc, "plain-" + device, 1);
        // false asks packet_encrypte for no encryption, and the server reads such a packet as
        // device type 0.
        byte[] packet = MSecurityEncrypt.packet_encrypte("{\"b\":2}".getBytes(), false, new MSecurityClientSession());
        MSecurityServerSession c = extract(host, packet);
        assertEquals(0, c.getDeviceType());
        c.setDeviceId("plain-" + device);
        // The key given here is a fresh session id; the second extract of the same packet then
        // opens without error.
        MSecurityPKIHandler.generateDeviceKey(host.con(), MSecurityUtil.getSessionID(), c, "sid");
        MSecurityServerSession plain = extract(host, packet);
        assertFalse(plain.isErrorStatus());
        assertEquals("{\"b\":2}", plain.getExtractedMessage());
    }

    @Test
    void unknownDeviceIsRefusedAndIosPacketsOpen() throws Exception {
        SecureServer host = Fixture.standIns().host;
        MSecurityPKIHandler.initialize_client(null, false, new BouncyCastleProvider(), "unknown-device-" + requestId, 1);
        MSecurityClientSession client = new MSecurityClientSession();
        client.setPMK(new SecretKeySpec(MSecurityUtil.generateDesKey(), "DESede"));
        // A random PMK from a device the server holds no key for is refused with J4, as a stale
        // PMK is.
        MSecurityServerSession c = extract(host, MSecurityEncrypt.packet_encrypte("{}".getBytes(), true, client));
        assertTrue(c.isErrorStatus());
        assertEquals("J4", c.getErrorMsg().substring(0, 2));

        MSecurityServerSession ios = extract(host, IosEncryptor.packet_encrypte("{\"ios\":true}".getBytes(), true, false));
        // IosEncryptor packets are read as device type 3.
        assertEquals(3, ios.getDeviceType());
        assertEquals("{\"ios\":true}", ios.getExtractedMessage());
        // The answer is encrypted with the extracted iOS session and opens with
        // IosEncryptor.packet_decrypte.
        byte[] answer = MSecurityEncrypt.packet_encrypte("{\"ok\":1}".getBytes(), true, ios, "sid", "1");
        assertEquals("{\"ok\":1}", new String(IosEncryptor.packet_decrypte(answer)));

        // an iOS login answers 00 with a login token under the iOS PMK, again from the same device,
        // and a following request carries it
        SecureServer tms = Fixture.standIns().tms;
        String token = Fixture.standIns().setting("user.token");
        CommonHeader h = new CommonHeader();
        h.setTxnType(CommonHeader.TXN_USER_TOKEN_REQUEST);
        h.setUserToken(token);
        h.setDeviceId("ios-" + requestId);
        ServerBean login = new ServerBean();
        login.setCommonHeader(h);
        Gson gson = new Gson();
        ServerBean ans = null;
        for (int i = 0; i < 2; i++) {
            // Each round takes a new request id, because a reused id is refused with J3.
            h.setRequestId(String.valueOf(++requestId));
            // answer runs the whole server path on the encrypted bytes and returns the encrypted
            // reply.
            byte[] loginAnswer = tms.answer(IosEncryptor.packet_encrypte(gson.toJson(login).getBytes(), true, false));
            ans = gson.fromJson(new String(IosEncryptor.packet_decrypte(loginAnswer)), ServerBean.class);
            assertEquals("00", ans.getResponse().getResponseCode());
            assertTrue(ans.getCommonHeader().getLoginToken() != null);
        }
        MSecurityServerSession next = extract(tms, IosEncryptor.packet_encrypte("{}".getBytes(), true, false));
        // The login token from the last round is accepted on the following request.
        assertTrue(valid(tms, next, token, ans.getCommonHeader().getLoginToken(), null, ++requestId));
    }

    @Test
    void clearMessageHistoryDeletesOnlySessionsOlderThanADay() throws Exception {
        SecureServer host = Fixture.standIns().host;
        try (Connection con = host.con()) {
            // Rows are dated by the database clock, one 30 hours old and one 1 hour old; their SHA
            // values are made unique by requestId.
            PreparedStatement ps = con.prepareStatement("INSERT INTO MESSAGE_SESSIONS (SHA, TIMESTMP) VALUES (?, NOW() - INTERVAL ? HOUR)");
            for (Object[] row : new Object[][] {{"OLD" + requestId, 30}, {"NEW" + requestId, 1}}) {
                ps.setString(1, (String) row[0]);
                ps.setInt(2, (Integer) row[1]);
                ps.executeUpdate();
            }
            // Committed before the purge, which runs on its own connection and must see both rows.
            con.commit();
        }
        // Runs on a fresh connection; afterwards, only the 1-hour row of the two should remain.
        MSecurityDBHandler.clearMessageHistory(host.con(), 2);
        try (Connection con = host.con()) {
            PreparedStatement ps = con.prepareStatement("SELECT SHA FROM MESSAGE_SESSIONS WHERE SHA IN (?, ?)");
            ps.setString(1, "OLD" + requestId);
            ps.setString(2, "NEW" + requestId);
            ResultSet rs = ps.executeQuery();
            // Exactly one row comes back, and it is the new one.
            assertTrue(rs.next());
            assertEquals("NEW" + requestId, rs.getString(1));
            assertFalse(rs.next());
        }
    }
}
