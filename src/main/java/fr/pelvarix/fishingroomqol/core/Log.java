package fr.pelvarix.fishingroomqol.core;

import fr.pelvarix.fishingroomqol.FishingRoomQoL;

import java.io.FileNotFoundException;
import java.nio.file.NoSuchFileException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.SharedConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warning log of the mod; {@link Log#warn} also keeps the most recent entries for the error report.
 *
 * <p>Noisy reports are throttled: the same error is only logged once per 10 minutes.
 */
public final class Log {
    private static final Logger OUT = LoggerFactory.getLogger("FishingRoom QoL");
    private static final long QUIET_MS = 600_000; // the same error is reported at most once every 10 min
    /**
     * Number of report lines kept; older ones are dropped.
     */
    private static final int KEEP = 30;

    /** context|exception class → {last report time, reports swallowed since} */
    private static final Map<String, long[]> SEEN = new ConcurrentHashMap<>();
    /**
     * Newest first. Guarded by locking on the deque itself.
     */
    private static final Deque<String> RECENT = new ArrayDeque<>();
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm:ss");

    private Log() {
    }

    /** Logs a recoverable problem at warn level, deduplicated and timestamped for the report. */
    public static void warn(String context, Throwable t) {
        try {
            // A missing file is not treated as a failure.
            if (t instanceof NoSuchFileException || t instanceof FileNotFoundException) return;
            // Same context and same exception class share one throttle, whatever the message says.
            String key = context + '|' + (t == null ? "" : t.getClass().getName());
            long now = System.currentTimeMillis();
            // A new entry has time 0, so the first occurrence is always reported.
            long[] r = SEEN.computeIfAbsent(key, k -> new long[]{0, 0});
            long swallowed;
            // Locking on the per-key array keeps the time and the count consistent across threads.
            synchronized (r) {
                r[1]++;
                if (now - r[0] < QUIET_MS) return;
                // -1: this call still reports the error, it just reports how many calls it stands for
                swallowed = r[1] - 1;
                r[0] = now;
                r[1] = 0;
            }
            String detail = t == null ? "?"
                    : t.getClass().getSimpleName() + (t.getMessage() != null ? ": " + t.getMessage() : "");
            if (detail.length() > 300) detail = detail.substring(0, 300) + "…";
            String line = context + " : " + detail + (swallowed > 0 ? " (+" + swallowed + " fois)" : "");
            // Passing t lets SLF4J log the stack trace.
            OUT.warn("[FishingRoom QoL] " + line, t);
            synchronized (RECENT) {
                RECENT.addFirst(LocalTime.now().format(HM) + " " + line);
                while (RECENT.size() > KEEP) RECENT.removeLast();
            }
        } catch (Throwable ignored) {
            // Logging must never be able to crash the game.
        }
    }

    /** Number of errors recorded since launch. */
    public static int count() {
        // At most KEEP, and throttled repeats are not counted.
        synchronized (RECENT) {
            return RECENT.size();
        }
    }

    /** The text of the error report. */
    public static String report() {
        List<String> lines;
        synchronized (RECENT) {
            // Copied under the lock so the report is built without holding it.
            lines = new ArrayList<>(RECENT);
        }
        StringBuilder b = new StringBuilder("Rapport d'erreurs FishingRoom QoL ").append(FishingRoomQoL.version());
        // If the version lookup fails, the report just leaves it out.
        try {
            b.append(" · Minecraft ").append(SharedConstants.getCurrentVersion().name());
        } catch (Throwable ignored) {
        }
        b.append(" · ").append(LocalDateTime.now().withNano(0)).append('\n');
        if (lines.isEmpty()) b.append("Aucune erreur depuis le lancement du jeu.\n");
        for (String l : lines) b.append("- ").append(l).append('\n');
        return b.toString();
    }
}
