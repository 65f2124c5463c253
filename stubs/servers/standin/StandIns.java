/*
 * Starts the stand-ins for the maker's servers, from stubs/stand-in.properties: the transaction
 * host, signature host and TMS (SecureServer), the file endpoints (/download/app,
 * /download/script, /upload) and the TLE key server (KeyServer). Loopback only.
 *
 *   mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandIns
 */
package standin;

import com.quaberex.handler.MSecurityPKIHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class StandIns {

    public static final String SETTINGS = "stubs/stand-in.properties";
    final Properties settings = new Properties();
    public SecureServer host, signature, tms;
    public KeyServer keyServer;
    HttpServer http;

    public static void main(String[] args) throws Exception {
        new StandIns(args.length > 0 ? args[0] : SETTINGS);
        System.out.println("Stand-ins running; stop with Ctrl-C.");
    }

    public StandIns(String settingsFile) throws Exception {
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        MSecurityPKIHandler.initialize_server(setting("rsa.private"), false, new BouncyCastleProvider());
        MSecurityPKIHandler._XOR = setting("xor.mask");
        MSecurityPKIHandler._IOS_PMK = setting("ios.pmk");
        host = new SecureServer(this, "host");
        signature = new SecureServer(this, "signature");
        tms = new SecureServer(this, "tms");
        keyServer = new KeyServer(Integer.parseInt(setting("keyserver.port")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(setting("http.port"))), 0);
        http.createContext("/host", host);
        http.createContext("/signature", signature);
        http.createContext("/tms", tms);
        http.createContext("/download/app", ex -> reply(ex, 200, Files.readAllBytes(new File("stubs/files/app.apk").toPath())));
        http.createContext("/download/script", ex -> reply(ex, 200, Files.readAllBytes(new File("stubs/files/script.s").toPath())));
        http.createContext("/upload", this::upload);
        http.start();
    }

    public String setting(String name) {
        return settings.getProperty(name);
    }

    public void stop() throws Exception {
        http.stop(0);
        keyServer.close();
    }

    static void reply(HttpExchange ex, int status, byte[] body) {
        try (OutputStream out = ex.getResponseBody()) {
            ex.sendResponseHeaders(status, body.length);
            out.write(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves each file part of a multipart/form-data POST under data.dir/upload. */
    void upload(HttpExchange ex) {
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            buf.write("\r\n".getBytes());
            byte[] chunk = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            byte[] body = buf.toByteArray();
            File dir = new File(setting("data.dir"), "upload");
            dir.mkdirs();
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int next = indexOf(body, boundary, start + boundary.length);
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String header = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
                int name = header.indexOf("filename=\"");
                if (name >= 0) {
                    String fileName = new File(header.substring(name + 10, header.indexOf('"', name + 10))).getName();
                    Files.write(new File(dir, fileName).toPath(), Arrays.copyOfRange(body, headerEnd + 4, next));
                }
                start = next;
            }
            reply(ex, 200, "{\"responseCode\":\"00\"}".getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e).getBytes());
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
