package fr.pelvarix.fishingroomqol.chat;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;

/**
 * Shared queue of commands sent silently by the mod, drained slowly by the client tick so that
 * at most one queued command goes out every {@code INTERVAL_TICKS} ticks.
 *
 * <p>The queue is cleared when there is no player.
 */
public final class Outbox {
    private Outbox() {}

    private static final ArrayDeque<String> queue = new ArrayDeque<>();

    private static final int INTERVAL_TICKS = 8; // 0.4 s between two queued commands

    private static int cooldown;

    public static void add(String command) {
        queue.add(command);
    }

    public static int pending() {
        return queue.size();
    }

    public static void tick(Minecraft mc) {
        // The cooldown counts down before the player check, so it keeps running while
        // disconnected.
        if (cooldown > 0) cooldown--;
        if (mc.player == null) {
            // Queued commands are dropped rather than sent after the next connection.
            queue.clear();
            return;
        }
        // With the cooldown at 0, the first queued command goes out on this tick. The next one
        // waits 8 ticks.
        if (cooldown == 0 && !queue.isEmpty()) {
            mc.player.connection.sendCommand(queue.poll());
            cooldown = INTERVAL_TICKS;
        }
    }
}
