/*
 * Sends one multipart/form-data POST over HttpURLConnection. The constructor opens the connection
 * and its output stream at once, so every part is written straight to the request body as it is
 * added. Each form field or file part is framed by a boundary line. finish() writes the closing
 * boundary, closes the stream, checks the status and returns the reply, so finish() must be called
 * last and only once.
 */
package DORVERA;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * One multipart/form-data POST over HttpURLConnection: form fields and files, then finish() sends
 * the closing boundary and reads the reply.
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";
    /**
     * The boundary comes from the current time in milliseconds, so two instances made in the same
     * millisecond share it.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection connection;
    private final OutputStream out;
    private final PrintWriter writer;

    public MultipartUtility(String url, String charset) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        out = connection.getOutputStream();
        // PrintWriter auto-flush acts only on println, printf and format, not on append, so each
        // method flushes explicitly.
        writer = new PrintWriter(new OutputStreamWriter(out, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--" + boundary).append(LINE);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE);
        writer.append(LINE).append(value).append(LINE).flush();
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        writer.append("--" + boundary).append(LINE);
        writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"").append(LINE);
        writer.append("Content-Type: application/octet-stream").append(LINE).append(LINE).flush();
        // The writer is flushed before this raw copy, so the part headers reach the stream ahead
        // of the file bytes.
        Files.copy(file.toPath(), out);
        out.flush();
        writer.append(LINE).flush();
    }

    public String finish() throws IOException {
        // Closing the writer also closes the connection's output stream, so no part can be added
        // after this.
        writer.append("--" + boundary + "--").append(LINE).close();
        int status = connection.getResponseCode();
        // Any status other than 200 throws, and the reply body is not read.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("Upload failed, HTTP " + status);
        }
        StringBuilder reply = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            // readLine drops line breaks, so a reply of several lines comes back joined into one
            // string.
            while ((line = in.readLine()) != null) {
                reply.append(line);
            }
        }
        connection.disconnect();
        return reply.toString();
    }
}
