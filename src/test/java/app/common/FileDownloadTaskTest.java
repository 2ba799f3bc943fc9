/*
 * Serves a 10000-byte body from a local HttpServer and calls FileDownloadTask.doInBackground
 * directly with a map from URL to target directory. The first call must return true and write the
 * bytes to the file named after the dfn= query value. The second map still holds the first URL,
 * plus one the server has no context for, so that call must return false. The completion count
 * across both calls must be 2.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

/** The English start's download of the database: a body of unknown length, and a file that fails. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTaskTest {

    @Test
    public void aBodyWithoutLengthIsSavedAndAFailedFileIsReported() throws Exception {
        final byte[] body = new byte[10000];
        // Each byte is i cast to a signed byte, wrapping every 256, so a shifted or truncated copy
        // would not compare equal.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/metro.db", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The base URL is built from the address and port the server actually bound.
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            File dir = Files.createTempDirectory("downloads").toFile();
            final int[] completed = {0};
            FileDownloadTask task = new FileDownloadTask();
            task.setListener(new FileDownloadTask.DownloadListener() {
                public void onProgress(int progress, int index, int total, int length, String name) { }
                public void onFinished() { }
                public void onFileComplete(int index, int total, String name) { completed[0]++; }
            });
            HashMap<String, String> files = new HashMap<>();
            files.put(base + "/files/metro.db?dfn=metro.db", dir.getPath());
            assertEquals(true, task.doInBackground(files));
            assertArrayEquals(body, Files.readAllBytes(new File(dir, "metro.db").toPath()));

            // A path with no context gets the server's 404 reply.
            files.put(base + "/files/missing.db?dfn=missing.db", dir.getPath());
            assertEquals(false, task.doInBackground(files));
            assertEquals(2, completed[0]);
        } finally {
            // stop(0) shuts the server without waiting for open exchanges, and runs even when an
            // assertion failed.
            server.stop(0);
        }
    }
}
