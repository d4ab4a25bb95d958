/*
 * A loopback HTTP server that answers every request with half of a zero-filled body and then
 * blocks until release or close, so a download stays in progress for as long as a test needs. One
 * daemon thread accepts connections and hands each to its own serve thread; all of them wait on
 * one shared latch.
 */
package com.dorletec.launcher.ios7;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * Answers every request with half of its body, then holds until released, so a download stays
 * running. Without a length it sends no Content-Length and ends the body by closing.
 */
public class StallServer implements AutoCloseable {
    private final ServerSocket socket;
    private final byte[] body;
    private final boolean length;
    /**
     * One countDown releases every held serve thread at once, and a connection that arrives later
     * does not hold at all.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    public StallServer(int size) throws Exception {
        this(size, true);
    }

    public StallServer(int size, boolean length) throws Exception {
        this.length = length;
        body = new byte[size];
        socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        // Accepts until the socket is closed, when the exception ends the loop; each connection
        // gets its own thread so several clients can be held at once.
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = socket.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (Exception closed) {
            }
        });
        // Daemon, so a server that is never closed does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    public String url(String name) {
        return "http://localhost:" + socket.getLocalPort() + "/" + name;
    }

    private void serve(Socket s) {
        // The socket closes after the second write, which is what ends a body sent without a
        // length.
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            int last = 0, b;
            while ((b = in.read()) != -1) { // up to the blank line ending the request head
                // last keeps the four most recent bytes; it equals 0x0d0a0d0a once CR LF CR LF,
                // the end of the request head, has just been read.
                last = (last << 8 | b) & 0xffffffff;
                if (last == 0x0d0a0d0a) break;
            }
            OutputStream out = c.getOutputStream();
            // When length is true the header announces the full size, even though only half is
            // sent before the hold.
            out.write(("HTTP/1.1 200 OK\r\n" + (length ? "Content-Length: " + body.length + "\r\n" : "")
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            // Half uses integer division: 20000 gives 10000 now and 10000 after release, and for
            // an odd size the extra byte comes after release.
            out.write(body, 0, body.length / 2);
            out.flush();
            release.await();
            out.write(body, body.length / 2, body.length - body.length / 2);
        } catch (Exception ignored) {
        }
    }

    public void release() {
        release.countDown();
    }

    @Override
    public void close() throws Exception {
        release();
        socket.close();
    }
}
