/*
 * Stand-in for the maker's TLE key server: over TCP with a 2-byte big-endian length before each
 * message, answers every key request with a fresh random 16-byte key as ASCII hex, and keeps the
 * last key it issued.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class KeyServer extends Thread {

    final ServerSocket server;
    public volatile String lastKey;

    KeyServer(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] request = new byte[in.readUnsignedShort()];
                in.readFully(request);
                System.out.println("Key server request: " + new String(request, "UTF-8"));
                String key = SecureServer.randomHex(16);
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.writeShort(key.length());
                out.write(key.getBytes("US-ASCII"));
                out.flush();
                lastKey = key;
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    void close() throws IOException {
        server.close();
    }
}
