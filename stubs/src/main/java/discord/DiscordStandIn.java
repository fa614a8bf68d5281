// Stand-in for the Discord desktop app (no real Discord here): answers the IPC handshake and prints each activity received.
package discord;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on {@code <folder>/discord-ipc-N} (the first free N), frames of little-endian opcode, length, JSON.
 * Opcode 0 (handshake) gets a READY dispatch; each SET_ACTIVITY is kept, printed, and answered.
 */
public final class DiscordStandIn implements Closeable {
    private final Path socket;
    private final ServerSocketChannel server;
    private final List<SocketChannel> clients = new CopyOnWriteArrayList<>();
    /** Each activity received, as JSON ("null" when the status was cleared). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    /** Run by itself: listens in the folder given, or the first the mod looks in, until stopped. */
    public static void main(String[] args) throws Exception {
        DiscordStandIn d = start(Path.of(args.length > 0 ? args[0] : folder()));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                d.close();
            } catch (IOException ignored) {
            }
        }));
        System.out.println("[discord] listening on " + d.socket);
        Thread.currentThread().join();
    }

    /** The first of XDG_RUNTIME_DIR, TMPDIR, TMP, TEMP that is set, else /tmp. */
    public static String folder() {
        for (String v : new String[] {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"})
            if (System.getenv(v) != null) return System.getenv(v);
        return "/tmp";
    }

    public static DiscordStandIn start(Path folder) throws IOException {
        for (int i = 0; i < 10; i++) {
            Path p = folder.resolve("discord-ipc-" + i);
            if (!Files.exists(p)) return new DiscordStandIn(p);
        }
        throw new IOException("no free discord-ipc slot in " + folder);
    }

    private DiscordStandIn(Path socket) throws IOException {
        this.socket = socket;
        // Always a Unix domain socket; the real app on Windows listens on a named pipe instead.
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(socket));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    SocketChannel c = server.accept();
                    clients.add(c);
                    Thread r = new Thread(() -> serve(c), "discord-stand-in-client");
                    r.setDaemon(true);
                    r.start();
                }
            } catch (IOException closed) {
                // stopped
            }
        }, "discord-stand-in");
        t.setDaemon(true);
        t.start();
    }

    public Path socket() {
        return socket;
    }

    private void serve(SocketChannel c) {
        try (c) {
            while (true) {
                ByteBuffer head = read(c, 8);
                int op = head.getInt();
                JsonObject msg = JsonParser.parseString(StandardCharsets.UTF_8.decode(read(c, head.getInt())).toString())
                    .getAsJsonObject();
                // The handshake's version and client id are never checked here; the real app
                // closes the connection for an invalid client id.
                if (op == 0) {
                    // This READY carries only a version and a fixed username; the real app also
                    // sends config and fuller user data.
                    write(c, 1, "{\"cmd\":\"DISPATCH\",\"evt\":\"READY\",\"data\":{\"v\":1,\"user\":{\"username\":\"stand-in\"}}}");
                } else if (op == 1 && "SET_ACTIVITY".equals(msg.get("cmd").getAsString())) {
                    JsonObject args = msg.getAsJsonObject("args");
                    String activity = args.has("activity") ? args.get("activity").toString() : "null";
                    received.add(activity);
                    System.out.println("[discord] activity " + activity);
                    write(c, 1, "{\"cmd\":\"SET_ACTIVITY\",\"evt\":null,\"data\":" + activity
                        + ",\"nonce\":" + msg.get("nonce") + "}");
                } else {
                    // A ping (opcode 3) or any other command also ends the connection here; the
                    // real app answers a ping with a pong (opcode 4) and replies to other
                    // commands.
                    return; // close (2) or anything else: hang up
                }
            }
        } catch (IOException | RuntimeException gone) {
            // the client left
        }
    }

    private static ByteBuffer read(SocketChannel c, int n) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
        while (b.hasRemaining()) if (c.read(b) < 0) throw new EOFException();
        return b.flip();
    }

    private static void write(SocketChannel c, int op, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(op).putInt(body.length).put(body).flip();
        while (b.hasRemaining()) c.write(b);
    }

    /** Stops listening, hangs up on the mod and removes the socket file. */
    @Override
    public void close() throws IOException {
        server.close();
        for (SocketChannel c : clients) c.close();
        Files.deleteIfExists(socket);
    }
}
