/*
 * Polls the Windows media session from one daemon thread and publishes the results through
 * volatile fields that the game thread reads. On the game thread, tick copies the module switch
 * into active, starts the worker on first use, and turns PNG bytes handed over through pendingArt
 * into the ART texture. The worker initialises WinMedia once, then roughly every second runs at
 * most one queued command and calls read. read refreshes the text fields and converts the cover
 * only when the track changes. A failure sets status to ERROR and waits RETRY_MS before the loop
 * tries again.
 */
package fr.pelvarix.fishingroomqol.features;

import com.mojang.blaze3d.platform.NativeImage;
import com.sun.jna.Pointer;

import fr.pelvarix.fishingroomqol.core.Log;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * La musique en cours sur le PC (Spotify, Deezer, navigateur…), lue dans la session
 * multimédia de Windows par {@link WinMedia} : titre, artiste, album, appli, lecture ou
 * pause, pochette, et les commandes ⏮ ⏯ ⏭.
 *
 * Les appels à WinMedia bloquent (jusqu'à 5 s) et RoInitialize vaut par thread : tout
 * passe par un thread à part, jamais par celui du jeu. Le jeu lit l'état (volatile) et
 * pose la pochette en texture à son tick.
 */
public final class Music {

    /** Texture de la pochette, remplacée à chaque nouveau morceau. */
    public static final Identifier ART = Identifier.fromNamespaceAndPath("fishingroomqol", "music_art");

    private Music() {}

    /** État du lecteur, pour l'affichage. STARTING tant que Windows n'a pas encore répondu. */
    public enum Status { STARTING, UNSUPPORTED, NOTHING, PLAYING, PAUSED, ERROR }

    /**
     * Decided once at class load; when false, tick returns at once and no worker is ever started.
     */
    private static final boolean WINDOWS =
            System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
    /** Délai avant un nouvel essai après une erreur. */
    private static final long RETRY_MS = 5000;
    /** Une lecture par seconde au plus, plus tôt après une commande. */
    private static final long POLL_MS = 1000;
    /** Pochette absente : la texture n'est plus affichée. */
    private static final byte[] NO_ART = new byte[0];

    // Écrits par le thread de la musique, lus par le jeu.
    private static volatile Status status = WINDOWS ? Status.STARTING : Status.UNSUPPORTED;
    private static volatile String title = "", artist = "", album = "", app = "";
    private static volatile String error = "";
    private static volatile String artError = "";
    /** Module actif, posé par le jeu à chaque tick : le thread ne lit rien tant qu'il est coupé. */
    private static volatile boolean active;
    /** PNG de la pochette en attente d'envoi au jeu ({@link #NO_ART} pour l'effacer). */
    private static final AtomicReference<byte[]> pendingArt = new AtomicReference<>();
    private static boolean hasArt; // thread du jeu seulement

    /**
     * Unbounded, so offer from the game thread never blocks; commands wait here while the worker
     * is inside a slow WinMedia call.
     */
    private static final LinkedBlockingQueue<Runnable> COMMANDS = new LinkedBlockingQueue<>();
    /**
     * Set once by ensureWorker and never cleared, so after stop() the thread is not started again.
     */
    private static Thread worker;
    /** Titre, artiste et album de la pochette déjà lue (thread de la musique seulement). */
    private static String artKey = "";

    public static Status status() { return status; }
    public static String title() { return title; }
    public static String artist() { return artist; }
    public static String album() { return album; }
    public static String app() { return app; }
    public static String error() { return error; }
    public static String artError() { return artError; }
    public static boolean hasArt() { return hasArt; }

    public static void toggle() { command(WinMedia::togglePlayPause); }
    public static void next() { command(WinMedia::next); }
    public static void previous() { command(WinMedia::previous); }

    /** Hors Windows, ou tant que le thread n'existe pas, une commande ne fait rien. */
    private static void command(Runnable run) {
        // A command issued before the first active tick has created the worker is dropped.
        if (worker != null) COMMANDS.offer(run);
    }

    /** Thread du jeu, à chaque tick (module actif ou non). */
    public static void tick(Minecraft mc) {
        if (!WINDOWS) return;
        // Written on every tick, even when false, so the worker stops reading as soon as the
        // module is turned off; the thread itself keeps running.
        active = Qol.on("music");
        if (active) ensureWorker();
        // getAndSet consumes the handoff, so each PNG is uploaded once; if the worker posts twice
        // between ticks, only the later one is used.
        byte[] png = pendingArt.getAndSet(null);
        if (png == null) return;
        if (png == NO_ART) {
            hasArt = false;
            return;
        }
        // La texture ne se crée que sur le thread du jeu ; register remplace l'ancienne.
        try {
            // NativeImage.read decodes the PNG made by the worker; if decoding fails, the catch
            // shows the reason instead of a cover.
            mc.getTextureManager().register(ART, new DynamicTexture(() -> "fishingroomqol:music_art", NativeImage.read(png)));
            hasArt = true;
            artError = "";
        } catch (Exception e) {
            hasArt = false;
            artError = reason(e);
        }
    }

    /** À la fermeture du jeu. */
    public static void stop() {
        // The interrupt wakes the worker out of poll or sleep, and the loop returns on
        // InterruptedException.
        Thread dying = worker;
        if (dying != null) dying.interrupt();
    }

    /**
     * synchronized so two callers cannot both see null and start two threads.
     */
    private static synchronized void ensureWorker() {
        if (worker != null) return;
        worker = new Thread(Music::loop, "FishingRoomQoL-music");
        // Daemon, so a worker stuck in a blocking WinMedia call does not keep the JVM running.
        worker.setDaemon(true);
        worker.start();
    }

    private static void loop() {
        // init runs on the worker itself because RoInitialize is per thread; if it throws, ready
        // stays false and it is retried after the wait.
        boolean ready = false;
        while (true) {
            try {
                if (!ready) {
                    WinMedia.init();
                    ready = true;
                }
                // Attend une commande au plus une seconde, puis relit l'état.
                Runnable command = COMMANDS.poll(POLL_MS, TimeUnit.MILLISECONDS);
                // The command runs before read, so the state read right after already reflects it;
                // this is why a command shortens the one-second wait.
                if (command != null) command.run();
                if (active) read();
            } catch (InterruptedException e) {
                return;
            } catch (Throwable e) {
                // Erreur affichée, puis nouvel essai tout seul quelques secondes plus tard.
                if (!reason(e).equals(error)) Log.warn("Music", e);
                error = reason(e);
                status = Status.ERROR;
                // Clearing artKey forces the cover to be read again once the session answers.
                artKey = "";
                try {
                    Thread.sleep(RETRY_MS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    /** Une lecture de la session en cours. */
    private static void read() {
        WinMedia.Now now = WinMedia.current();
        if (now == null) {
            title = artist = album = app = "";
            // NO_ART is posted only when a cover had been taken, so the texture is not reset every
            // second while nothing plays.
            if (!artKey.isEmpty()) pendingArt.set(NO_ART);
            artKey = "";
            status = Status.NOTHING;
            return;
        }
        title = now.title();
        artist = now.artist();
        album = now.album();
        app = now.app();
        // For example, "Song\nBand\nAlbum": a change in any of the three triggers a new cover
        // read, while pausing and resuming the same track does not.
        String key = now.title() + "\n" + now.artist() + "\n" + now.album();
        // La pochette n'est relue qu'au changement de morceau ; readThumbnail libère la référence.
        if (!key.equals(artKey)) {
            // artKey moves forward only when art returns true, so a cover the app has not supplied
            // yet is requested again on the next read.
            if (art(now.thumbnail())) artKey = key;
        } else {
            // readThumbnail is skipped for the same track, so the reference it would have freed is
            // released here.
            WinMedia.release(now.thumbnail());
        }
        status = now.playing() ? Status.PLAYING : Status.PAUSED;
    }

    /**
     * Lit la pochette et la convertit en PNG pour le jeu. Faux quand l'appli ne l'a pas
     * encore donnée : elle sera relue à la lecture suivante.
     */
    private static boolean art(Pointer thumbnail) {
        byte[] raw = WinMedia.readThumbnail(thumbnail);
        // null means there is no cover yet: the old one is cleared, and false keeps artKey so the
        // next read tries again.
        if (raw == null) {
            pendingArt.set(NO_ART);
            return false;
        }
        try {
            // Souvent du JPEG : on repasse par ImageIO pour en faire un PNG.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(raw));
            // ImageIO.read returns null when no installed reader understands the bytes.
            if (image == null) throw new IllegalStateException("format d'image inconnu");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            pendingArt.set(png.toByteArray());
        } catch (Exception e) {
            // A conversion error still returns true, so this track is not retried until the key
            // changes.
            artError = reason(e);
            pendingArt.set(NO_ART);
        }
        return true;
    }

    /**
     * Falls back to the class name so that error and artError get some text even when the
     * exception has no message.
     */
    private static String reason(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
