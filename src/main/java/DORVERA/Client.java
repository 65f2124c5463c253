package DORVERA;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * TCP client of the TLE / debit key server: sends tleOrDebit behind a 2-byte big-endian length and
 * reads the reply, framed the same way, into tleOrDebitKey.
 */
public class Client {

    public static String keyDwnIp;
    public static int keyDwnPort;
    public static String tleOrDebit;
    public static byte[] tleOrDebitKey;

    /**
     * The constructor does the whole exchange. Static tleOrDebit must be set first, and ip and
     * port come from the arguments, not keyDwnIp or keyDwnPort.
     */
    public Client(String ip, int port, boolean waitForReply) throws IOException {
        try (Socket socket = new Socket(ip, port)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] req = tleOrDebit.getBytes("UTF-8");
            // writeShort keeps only the low 16 bits, so a request must stay within 65535 bytes.
            out.writeShort(req.length);
            out.write(req);
            out.flush();
            if (waitForReply) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // readFully blocks until the announced length has arrived, or throws EOFException.
                // The reply replaces the static tleOrDebitKey.
                byte[] reply = new byte[in.readUnsignedShort()];
                in.readFully(reply);
                tleOrDebitKey = reply;
            }
        }
    }
}
