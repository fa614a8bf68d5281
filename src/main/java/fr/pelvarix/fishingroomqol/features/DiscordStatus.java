package fr.pelvarix.fishingroomqol.features;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.pelvarix.fishingroomqol.chat.FishChat;
import fr.pelvarix.fishingroomqol.core.Log;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.fishing.BoardData;
import fr.pelvarix.fishingroomqol.fishing.Contest;
import fr.pelvarix.fishingroomqol.fishing.Fishing;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Rich presence for La Fishing Room: what you are doing, on Discord.
 *
 * Talks {@code SET_ACTIVITY} over Discord's local IPC (the
 * {@code discord-ipc-N} socket the desktop client opens), so there is no SDK.
 * The wire format is {@code [opcode][length][json]}, little-endian; opcode 0
 * (handshake) once, then opcode 1 (frame) with the command. Every write is
 * followed by a read of Discord's reply.
 *
 * All of this runs on a worker thread, never on the game thread.
 */
public final class DiscordStatus {

    /** Discord application id; the status stays NOT_CONFIGURED while it is empty. */
    public static final String APP_ID = "YOUR_DISCORD_APP_ID";

    private DiscordStatus() {}

    /** Connection state, for display. */
    public enum State { OFF, NOT_CONFIGURED, WAITING, NO_DISCORD, CONNECTED }

    /**
     * Volatile because the worker thread writes state and the game thread reads it.
     */
    private static volatile State state = State.OFF;
    /**
     * Written by the game thread and read once per pass by the worker, as serialized JSON; ""
     * means clear the status.
     */
    private static volatile String wanted = "";

    /** What Discord last complained about ("" when the last reply was fine). */
    private static volatile String lastError = "";

    public static String lastError() { return lastError; }

    /** Pulls an ERROR event (or a close message) out of a reply, and keeps the wording. */
    private static void check(String reply) {
        try {
            var json = JsonParser.parseString(reply).getAsJsonObject();
            // A normal reply may carry evt as JSON null, so it is checked before getAsString.
            if (json.has("evt") && !json.get("evt").isJsonNull() && "ERROR".equals(json.get("evt").getAsString())
                    && json.has("data")) {
                var data = json.getAsJsonObject("data");
                lastError = data.has("message") ? data.get("message").getAsString() : "erreur Discord";
                log("Discord a refusé : " + reply);
            } else if (json.has("code") && json.has("message")) {
                lastError = json.get("message").getAsString();
                log("Discord a fermé le lien : " + reply);
            } else {
                lastError = "";
            }
        } catch (Exception ignored) {
            // An unreadable reply leaves lastError as it was.
            log("Réponse illisible : " + reply);
        }
    }

    /** Appends to a plain text log in the config directory, restarted past 20 kB. */
    private static void log(String message) {
        try {
            var path = FabricLoader.getInstance().getConfigDir().resolve("fishingroomqol_discord.log");
            // Past 20 000 bytes the file is deleted and the log starts empty; older lines are not
            // kept.
            if (Files.exists(path) && Files.size(path) > 20_000) Files.delete(path);
            Files.writeString(path, LocalTime.now().withNano(0) + " " + message + "\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            Log.warn("DiscordStatus.log", e);
        }
    }

    public static State state() {
        return state;
    }

    private static String sent = ""; // last activity we pushed, for change detection
    private static Link link;
    private static long nextTry;
    private static volatile long startedAt; // set on the game thread, reset by the worker
    private static Thread worker;

    /** Runs on the game thread: builds the activity, never touches a socket. */
    public static void tick(Minecraft client) {
        // Even with no player, the worker is kept alive so it sees the empty activity and clears
        // the status.
        if (client.player == null) { wanted = ""; ensureWorker(); return; }
        // The activity is rebuilt once every 20 player ticks; the other ticks only make sure the
        // worker exists.
        if (client.player.tickCount % 20 != 0) { ensureWorker(); return; }
        ensureWorker();

        if (!Qol.on("discord") || !Fishing.onFishingRoom(client)) {
            wanted = "";
            return;
        }
        // Epoch seconds for Discord's elapsed timer. step() resets it to 0 when nothing is wanted,
        // so the timer restarts the next time the status shows.
        if (startedAt == 0) startedAt = System.currentTimeMillis() / 1000;

        JsonObject activity = new JsonObject();
        activity.addProperty("details", Qol.CONFIG.discordActivity ? doing(client) : "Sur La Fishing Room");
        String line = Qol.CONFIG.discordZone ? zone() : "";
        String guild = Qol.CONFIG.discordGuild ? FishChat.CONFIG.guildName : null;
        // Zone line and guild are joined: "Le Lac · Nv.3 · Guilde X", or "Guilde X" alone when the
        // zone line is empty.
        if (guild != null && !guild.isEmpty()) line = line.isEmpty() ? "Guilde " + guild : line + " · Guilde " + guild;
        if (!line.isEmpty()) activity.addProperty("state", line);
        if (Qol.CONFIG.discordTime) {
            JsonObject ts = new JsonObject();
            ts.addProperty("start", startedAt);
            activity.add("timestamps", ts);
        }
        JsonObject assets = new JsonObject();
        assets.addProperty("large_image", "logo");
        assets.addProperty("large_text", "La Fishing Room · mc.server.example");
        activity.add("assets", assets);
        wanted = activity.toString();
    }

    /**
     * Turns a zone name into a French locative, merging a leading article:
     * "Le Lac" gives "au Lac", "La Côte" gives "à la Côte".
     */
    static String at(String zone) {
        if (zone == null || zone.isBlank()) return "";
        zone = zone.trim();
        String lower = zone.toLowerCase(Locale.ROOT);
        // The article is matched ignoring case, and the rest keeps its own case: "l'Île" gives "à
        // l'Île". Without a known article, "à " is prefixed.
        if (lower.startsWith("le ")) return "au " + zone.substring(3);
        if (lower.startsWith("les ")) return "aux " + zone.substring(4);
        if (lower.startsWith("la ")) return "à la " + zone.substring(3);
        if (lower.startsWith("l'")) return "à l'" + zone.substring(2);
        return "à " + zone;
    }

    /** The action first: contest, fishing, menus, walking around. */
    private static String doing(Minecraft client) {
        String zone = BoardData.zone;
        if (Contest.active() && !Contest.family.isEmpty()) {
            int rank = Contest.rank;
            return "Concours : " + Contest.family + " " + at(Contest.zone)
                    + (rank > 0 ? " · " + rank + (rank == 1 ? "er" : "e") : "");
        }
        // Fished within the last 30 s (600 ticks).
        if (Fishing.idleTicks() < 600) {
            int catches = Fishing.catches;
            String where = at(zone);
            return "Pêche" + (where.isEmpty() ? "" : " " + where)
                    + (catches > 0 ? " · " + catches + " prise" + (catches > 1 ? "s" : "") : "");
        }
        if (client.gui.screen() != null) return "Dans les menus";
        // AWAY comes from AutoProfile's committed mode, so it lags behind the player by its 2.5 s
        // hold.
        if (AutoProfile.mode().equals(AutoProfile.AWAY))
            return zone.isEmpty() ? "Se balade sur le serveur" : "Se balade " + at(zone);
        return "Sur La Fishing Room";
    }

    /** The board's zone name, with its level when known. */
    private static String zone() {
        String zone = BoardData.zone;
        int level = BoardData.zoneLevel;
        return zone.isEmpty() ? "" : zone + (level > 0 ? " · Nv." + level : "");
    }

    /**
     * The IPC socket blocks until Discord replies, so the Discord work lives
     * on a thread of its own, which dies with the process (daemon).
     */
    private static synchronized void ensureWorker() {
        if (worker != null) return;
        worker = new Thread(DiscordStatus::loop, "FishingRoomQoL-discord");
        worker.setDaemon(true);
        worker.start();
    }

    private static void loop() {
        while (true) {
            try {
                // Sleeps first, so the first push comes about 2 s after start, and each pass is
                // followed by a 2 s gap.
                Thread.sleep(2000);
                step();
            } catch (InterruptedException ignored) {
                return;
            } catch (Throwable e) {
                // Any other failure is logged and the loop goes on.
                Log.warn("DiscordStatus.loop", e);
            }
        }
    }

    /** One pass: keep the link, push what has changed. */
    private static void step() {
        // Read once, so the whole pass works on a single value even if the game thread replaces it
        // meanwhile.
        String want = wanted;
        if (APP_ID.isEmpty()) { state = Qol.on("discord") ? State.NOT_CONFIGURED : State.OFF; return; }
        if (want.isEmpty()) {
            // A SET_ACTIVITY without an activity clears the status before the link is dropped.
            if (link != null) { send(null); close(); }
            startedAt = 0;
            state = Qol.on("discord") ? State.WAITING : State.OFF;
            return;
        }
        if (link == null) {
            if (System.currentTimeMillis() < nextTry) return;
            // Set before the attempt, so a failed handshake also waits 30 s before the next try.
            nextTry = System.currentTimeMillis() + 30_000; // don't hammer when Discord is off
            link = Link.open();
            if (link == null) { state = State.NO_DISCORD; log("Discord introuvable (canal discord-ipc absent : l'appli Discord est-elle ouverte ?)"); return; }
            try {
                JsonObject hello = new JsonObject();
                hello.addProperty("v", 1);
                hello.addProperty("client_id", APP_ID);
                link.write(0, hello.toString());
                String handshake = link.read();
                log("Connecté à Discord : " + (handshake.length() > 120 ? handshake.substring(0, 120) + "…" : handshake));
                check(handshake);
                sent = ""; // a fresh link owes Discord the current activity
            } catch (Exception e) {
                log("Échec de la connexion : " + e);
                close();
                state = State.NO_DISCORD;
                return;
            }
        }
        state = State.CONNECTED;
        if (!want.equals(sent) && send(want)) sent = want; // retried next time on failure
    }

    private static boolean send(String activity) {
        try {
            JsonObject args = new JsonObject();
            // The process id tells Discord which process owns the activity.
            args.addProperty("pid", ProcessHandle.current().pid());
            if (activity != null) args.add("activity", JsonParser.parseString(activity));
            JsonObject command = new JsonObject();
            command.addProperty("cmd", "SET_ACTIVITY");
            command.add("args", args);
            command.addProperty("nonce", UUID.randomUUID().toString());
            link.write(1, command.toString());
            check(link.read());
            log((activity == null ? "Statut effacé" : "Statut envoyé") + (lastError.isEmpty() ? "" : " → " + lastError));
            if (activity == null) sent = "";
            return true;
        } catch (Exception ignored) {
            // Discord went away (or a reply broke the framing): rebuild the link.
            close();
            state = State.NO_DISCORD;
            return false;
        }
    }

    private static void close() {
        if (link != null) try { link.close(); } catch (Exception ignored) {}
        link = null;
        sent = "";
    }

    public static void stop() {
        // Only closes the socket; the worker's next read or write then fails and resets its state
        // through close().
        Link dying = link;
        if (dying != null) try { dying.close(); } catch (Exception ignored) {}
    }

    /**
     * The Discord socket, whatever the OS gives us: a named pipe on Windows
     * (opened as a {@link RandomAccessFile}) and a unix socket elsewhere.
     */
    private abstract static class Link implements Closeable {
        abstract void writeBytes(byte[] data) throws Exception;
        abstract void readFully(byte[] data) throws Exception;

        void write(int opcode, String json) throws Exception {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // 8-byte header and then the body: a 10-byte body gives an 18-byte frame of opcode, 10
            // and the body.
            var frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putInt(opcode).putInt(body.length).put(body);
            writeBytes(frame.array());
        }

        /** Reads one reply: the 8-byte header Discord sends, then its JSON body. */
        String read() throws Exception {
            byte[] header = new byte[8];
            readFully(header);
            var buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            buffer.getInt(); // opcode, ignored
            int length = buffer.getInt();
            // A broken length is rejected before allocating; the caller treats the exception as a
            // lost link.
            if (length < 0 || length > 1_000_000) throw new IllegalStateException("réponse invalide");
            byte[] body = new byte[length];
            readFully(body);
            return new String(body, StandardCharsets.UTF_8);
        }

        static Link open() {
            boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
            // Tries slots 0 to 9; the first one that opens is used.
            for (int i = 0; i < 10; i++) {
                try {
                    if (windows) {
                        var pipe = new RandomAccessFile("\\\\.\\pipe\\discord-ipc-" + i, "rw");
                        return new Link() {
                            void writeBytes(byte[] data) throws Exception { pipe.write(data); }
                            void readFully(byte[] data) throws Exception { pipe.readFully(data); }
                            public void close() throws IOException { pipe.close(); }
                        };
                    }
                    // Environment directories are tried in this order, then /tmp.
                    String[] dirs = {"XDG_RUNTIME_DIR", "TMPDIR", "TMP", "TEMP"};
                    for (String dir : dirs) {
                        String base = System.getenv(dir);
                        if (base == null) continue;
                        var socket = Path.of(base, "discord-ipc-" + i);
                        if (Files.exists(socket))
                            return channel(SocketChannel.open(UnixDomainSocketAddress.of(socket)));
                    }
                    var socket = Path.of("/tmp", "discord-ipc-" + i);
                    if (Files.exists(socket))
                        return channel(SocketChannel.open(UnixDomainSocketAddress.of(socket)));
                } catch (Exception ignored) {
                    // Not there or refused: try the next slot.
                }
            }
            return null;
        }

        private static Link channel(SocketChannel channel) {
            return new Link() {
                void writeBytes(byte[] data) throws Exception {
                    var buffer = ByteBuffer.wrap(data);
                    while (buffer.hasRemaining()) channel.write(buffer);
                }
                void readFully(byte[] data) throws Exception {
                    var buffer = ByteBuffer.wrap(data);
                    while (buffer.hasRemaining()) if (channel.read(buffer) < 0) throw new EOFException();
                }
                public void close() throws IOException { channel.close(); }
            };
        }
    }
}
