/*
 * Runs one TCP connection to the IM server on two threads. The reader thread, started by connect,
 * opens the socket, runs the caller's callback and then decodes incoming bytes into packets for
 * the Receiver. A single writer thread encodes and writes each packet passed to send. An I/O
 * failure on either thread leads to close, which closes the socket, stops the writer and tells the
 * receiver.
 */
package com.altarel.im.chat.socket;

import com.altarel.im.chat.socket.protocol.PacketListener;
import com.altarel.im.chat.socket.protocol.TcpPacket;
import com.altarel.im.chat.socket.protocol.TcpServerDecoder;
import com.altarel.im.chat.socket.protocol.TcpServerEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One TCP connection to the IM server: frames go out through {@link TcpServerEncoder} on a writer
 * thread, come in through {@link TcpServerDecoder} on a reader thread.
 */
public class ImConnection {
    public interface Receiver {
        void onPacket(TcpPacket packet);

        void onClosed();
    }

    private final Receiver receiver;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Socket socket;
    /**
     * It is volatile because the reader thread, the writer thread and callers all read it.
     */
    private volatile boolean closed;

    public ImConnection(Receiver receiver) {
        this.receiver = receiver;
    }

    /** Connects on a background thread, then runs {@code onConnected} there and starts reading. */
    public void connect(String host, int port, Runnable onConnected) {
        Thread reader = new Thread(() -> {
            try {
                socket = new Socket();
                // Gives up after 10 seconds if the server does not answer.
                socket.connect(new InetSocketAddress(host, port), 10000);
                onConnected.run();
                read(socket.getInputStream());
            } catch (IOException e) {
                // closed or unreachable
            }
            // Reached both when the server ends the stream and after an I/O failure, so the
            // receiver hears onClosed either way.
            close();
        }, "im-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(InputStream in) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            // Grows to twice the old capacity plus the chunk and keeps the unread bytes. E.g. a
            // capacity of 65536 with 100 bytes free and an 8192-byte chunk becomes 147456.
            if (buffer.remaining() < n) {
                ByteBuffer bigger = ByteBuffer.allocate((buffer.capacity() + n) * 2);
                buffer.flip();
                bigger.put(buffer);
                buffer = bigger;
            }
            buffer.put(chunk, 0, n);
            buffer.flip();
            TcpPacket packet;
            // Decodes whole frames until decode returns null; the bytes left over wait for the
            // next read.
            while ((packet = TcpServerDecoder.decode(buffer)) != null) {
                receiver.onPacket(packet);
            }
            // compact moves the leftover bytes to the front and puts the buffer back in write mode
            // for the next chunk.
            buffer.compact();
        }
    }

    /** Writes the frame; the listener (may be null) hears whether it went out. */
    public void send(TcpPacket packet, PacketListener listener) {
        // The single-thread executor writes frames in the order send was called.
        writer.execute(() -> {
            boolean ok = false;
            try {
                ByteBuffer frame = TcpServerEncoder.encode(packet);
                // flip sets the limit to the encoded length, so only those bytes are written.
                frame.flip();
                OutputStream out = socket.getOutputStream();
                out.write(frame.array(), 0, frame.limit());
                out.flush();
                ok = true;
            } catch (Exception e) {
                // A failed write ends the whole connection, not just this frame.
                close();
            }
            // The listener hears the outcome on the writer thread, after the write has finished or
            // failed.
            if (listener != null) {
                try {
                    listener.onAfterSent(packet, ok);
                } catch (Exception ignored) {
                    // a listener's fault is its own
                }
            }
        });
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Later calls return at once, so the socket close and onClosed run only for the first call
        // that gets past this check.
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        writer.shutdown();
        receiver.onClosed();
    }
}
