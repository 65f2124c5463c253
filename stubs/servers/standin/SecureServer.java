/*
 * Stand-in for the maker's transaction host (/host), signature host (/signature) and TMS (/tms),
 * built on this project's server-side code (com.quaberex) and MariaDB, one database per server.
 * Every answer carries the request's commonHeader and a Response with 00 or the error code of the
 * session.
 */
package standin;

import ALDEREN.AndroidDeviceProfile;
import ALDEREN.CommonHeader;
import ALDEREN.Response;
import ALDEREN.ServerBean;
import ALDEREN.SignatureInfor;
import ALDEREN.TMS_CONN;
import ALDEREN.TidProfile;
import ALDEREN.Transactions;
import DORVERA.EPIC_SDK_API;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaberex.handler.MSecurityDBHandler;
import com.quaberex.handler.MSecurityEncrypt;
import com.quaberex.handler.MSecurityPKIHandler;
import com.quaberex.util.MSecurityServerSession;
import com.quaberex.util.MSecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Scanner;
import javax.crypto.spec.SecretKeySpec;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.iso.packager.ISO87BPackager;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SecureServer implements HttpHandler {

    static final SecureRandom RANDOM = new SecureRandom();
    final StandIns standIns;
    final String kind;
    final String database;
    /** TMS: the operation codes still to hand out, and the one whose data post is awaited. */
    public final Deque<String> queue = new ArrayDeque<String>();
    String pending;
    final Gson gson = new Gson();

    SecureServer(StandIns standIns, String kind) throws Exception {
        this.standIns = standIns;
        this.kind = kind;
        this.database = "standin_" + kind;
        try (Connection con = DriverManager.getConnection(standIns.setting("db.url"), standIns.setting("db.user"), standIns.setting("db.password"));
             Statement st = con.createStatement()) {
            st.execute("CREATE DATABASE IF NOT EXISTS " + database);
            st.execute("USE " + database);
            InputStream sql = SecureServer.class.getResourceAsStream("/msecurity.sql");
            for (String ddl : new Scanner(sql, "UTF-8").useDelimiter("\\A").next().replaceAll("--[^\n]*", "").split(";")) {
                if (!ddl.trim().isEmpty()) {
                    st.execute(ddl);
                }
            }
            seed(con, "INSERT IGNORE INTO USERTOKENS (TOKEN, STATUS) VALUES (?, 1)", standIns.setting("user.token"));
            seed(con, "INSERT IGNORE INTO APPVERSIONS (MD5, STATUS) VALUES (?, 1)", standIns.setting("app.md5"));
        }
        for (String op : standIns.setting("tms.queue").split(",")) {
            queue.add(op.trim());
        }
    }

    private static void seed(Connection con, String sql, String value) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, value);
            ps.executeUpdate();
        }
    }

    /** A new connection for each handler call, since each call closes the one it is given. */
    public Connection con() throws Exception {
        Connection con = DriverManager.getConnection(standIns.setting("db.url") + database, standIns.setting("db.user"), standIns.setting("db.password"));
        con.setAutoCommit(false);
        return con;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            String data = ((JSONObject) new JSONParser().parse(body)).get("data").toString();
            JSONObject answer = new JSONObject();
            answer.put("data", ISOUtil.hexString(answer(ISOUtil.hex2byte(data))));
            StandIns.reply(ex, 200, answer.toJSONString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            StandIns.reply(ex, 500, String.valueOf(e).getBytes());
        }
    }

    /** The answer packet to one request packet. */
    public synchronized byte[] answer(byte[] packet) throws Exception {
        String sid = MSecurityUtil.getSessionID();
        MSecurityServerSession c = MSecurityDBHandler.extractMessage(con(), packet, sid, kind);
        ServerBean ans = new ServerBean();
        Response r = new Response();
        r.setResponseCode("00");
        ans.setResponse(r);
        if (c.isErrorStatus()) {
            r.setResponseCode(c.getErrorMsg().split(":")[0]);
            return MSecurityEncrypt.packet_encrypte(gson.toJson(ans).getBytes("UTF-8"), false, c, sid, kind);
        }
        ServerBean req = gson.fromJson(c.getExtractedMessage(), ServerBean.class);
        CommonHeader h = req.getCommonHeader();
        ans.setCommonHeader(h);
        int type = h.getTxnType();
        String md5 = type == CommonHeader.TXN_PMK_REQUEST ? req.getTransaction().getPmkRequest().getApplicationMd5() : null;
        String json = null;
        if (!MSecurityDBHandler.isValidRequest(con(), c, h.getUserToken(), h.getLoginToken(), h.getDeviceId(), md5, Long.parseLong(h.getRequestId()), sid)) {
            r.setResponseCode(c.getErrorMsg().split(":")[0]);
        } else if (type == CommonHeader.TXN_PMK_REQUEST) {
            r.setResponseMessage(MSecurityPKIHandler.generateDeviceKey(con(), req.getTransaction().getPmkRequest().getKeyInfor(), c, sid));
        } else if (type == CommonHeader.TXN_USER_TOKEN_REQUEST) {
            h.setLoginToken(MSecurityPKIHandler.generateAccessToken(con(), c, Long.parseLong(standIns.setting("login.expiry.ms")), sid));
            if (!kind.equals("tms")) {
                r.setResponseMessage(hostKeys());
            }
        } else if (type == CommonHeader.TXN_TMS) {
            json = tms(req, ans);
        } else if (type == CommonHeader.TXN_FILE_UPLOAD) {
            File dir = new File(standIns.setting("data.dir"), "receipts");
            dir.mkdirs();
            for (SignatureInfor.Receipt receipt : req.getSignature().getReceipt()) {
                Files.write(new File(dir, "receipt_" + receipt.getRRN() + "_" + sid + ".json").toPath(), gson.toJson(receipt).getBytes("UTF-8"));
            }
        } else {
            r.setResponseMessage(isoAnswer(req.getTransaction().getTransaction().getMessageBuffer()));
        }
        if (json == null) {
            json = gson.toJson(ans);
        }
        return MSecurityEncrypt.packet_encrypte(json.getBytes("UTF-8"), true, c, sid, kind);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return MSecurityUtil.hexString(b);
    }

    static String kvc(String keyHex) throws Exception {
        return MSecurityUtil.hexString(MSecurityEncrypt.createKVC(new SecretKeySpec(MSecurityUtil.hex2byte(keyHex), "DESede"), MSecurityEncrypt.TRF_ECB));
    }

    /** A host login's key material: initial key, its KVC, initial KSN, TPK, its KVC. */
    static String hostKeys() throws Exception {
        String key = randomHex(16);
        String tpk = randomHex(24);
        String ksn = randomHex(8).substring(0, 15) + RANDOM.nextInt(10);
        return key + kvc(key) + ksn + tpk + kvc(tpk);
    }

    /** The answer to an ISO request: MTI + 10, fields echoed, 37, 38, 39 set, TPDU addresses swapped. */
    static String isoAnswer(String buffer) throws Exception {
        ISOMsg m = new ISOMsg();
        m.setPackager(new ISO87BPackager());
        m.unpack(ISOUtil.hex2byte(buffer.substring(10)));
        m.set(0, String.format("%04d", Integer.parseInt(m.getMTI()) + 10));
        m.set(37, String.format("%012d", RANDOM.nextInt(1000000000)));
        m.set(38, String.format("%06d", RANDOM.nextInt(1000000)));
        m.set(39, "00");
        return buffer.substring(0, 2) + buffer.substring(6, 10) + buffer.substring(2, 6) + ISOUtil.hexString(m.pack());
    }

    /** TMS echo: the first post of a cycle gets the next operation, the second marks it done. */
    String tms(ServerBean req, ServerBean ans) throws Exception {
        String op = EPIC_SDK_API.OPER_TERMINAL_ECHO;
        if (pending == null) {
            op = queue.isEmpty() ? EPIC_SDK_API.OPER_TERMINAL_ECHO : queue.poll();
            pending = op;
        } else if (pending.equals(req.getTransaction().getTmsconn().getOperationCode())) {
            pending = null;
        }
        TMS_CONN conn = new TMS_CONN();
        conn.setOperationCode(op);
        conn.setApplicationcode(req.getTransaction().getTmsconn().getApplicationcode());
        JSONObject data = new JSONObject();
        String base = "http://127.0.0.1:" + standIns.setting("http.port");
        if (op.equals(EPIC_SDK_API.OPER_APPLICATION_DOWNLOAD)) {
            data.put("Downloadlink", base + "/download/app");
        } else if (op.equals(EPIC_SDK_API.OPER_DB_SCRIPT_DOWNLOAD)) {
            data.put("ScriptDownloadlink", base + "/download/script");
        } else if (op.equals(EPIC_SDK_API.OPER_TLE_KEY_DOWNLOAD)) {
            data.put("TleDownloadIP", "127.0.0.1");
            data.put("TleDownloadPort", standIns.setting("keyserver.port"));
        } else if (op.equals(EPIC_SDK_API.OPER_DEBIT_KEY_DOWNLOAD)) {
            data.put("DebitKey", randomHex(16));
        } else if (op.equals(EPIC_SDK_API.OPER_PROFILE_DOWNLOAD)) {
            TidProfile tid = new TidProfile();
            tid.setTid(req.getTransaction().getTmsconn().getBaseTid());
            tid.setMid("000000000012345");
            AndroidDeviceProfile profile = new AndroidDeviceProfile();
            profile.getMainHostTids().add(tid);
            conn.setAndroidDeviceProfile(profile);
        }
        conn.setDataCollected(data);
        Transactions tran = new Transactions();
        tran.setTransType(CommonHeader.TXN_TMS);
        tran.setTmsconn(conn);
        ans.setTransaction(tran);
        JsonObject json = gson.toJsonTree(ans).getAsJsonObject();
        if (op.equals(EPIC_SDK_API.OPER_SET_SDK_CONFIG)) {
            json.addProperty("httpConTimeOut", "2");
            json.addProperty("httpRedTimeOut", "15");
            json.addProperty("echoTimeOut", "1");
        }
        return json.toString();
    }
}
