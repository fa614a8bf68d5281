/*
 * Tracks a fishing session on a server whose address contains "lafishingroom", counting catches,
 * coins, rarities and personal records and queueing on-screen catch notes. tick runs on every
 * client tick: it resets everything when off that server, reads the scoreboard through BoardData,
 * scans the inventory for fish keys not seen before, and then drives the other feature modules.
 * onSystemChat parses catch lines into a pending chat fish. An inventory scan confirms that fish,
 * or after 2.5 s tick counts it anyway, and both paths end in onCatch. All state is static and
 * shared; raw catch logs and records are written under config/fishingroomqol.
 */
package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Notify;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.io.File;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class Fishing {

    /**
     * -1 means no session is running; reset returns early on it and hours reports 0.
     */
    public static long sessionStart = -1L;
    public static int catches;
    public static long catchValue;   // valeur des prises
    public static long coinsEarned;   // capte par la scoreboard
    public static long invValue;   // valeur vendable de l'inventaire
    public static long invStart = -1L;  // invValue au demarrage de la session
    /**
     * Loot still held, sellable inventory value plus the sacoche's value.
     */
    public static long unsold() { return invValue + Sacoche.value(); }
    /**
     * Butin de la session = coins gagnes + nette de l'inventaire (vendable en main
     * moins ce qu'il contenait a l'ouverture) + saccoche.
     */
    public static long totalGain() {
        // An invStart of -1 (no scan yet) counts as 0. Example: 500 coins, invValue 1200, invStart
        // 800 and a sacoche gain of 300 give 500 + 400 + 300 = 1200.
        return coinsEarned + (invValue - Math.max(0, invStart)) + Sacoche.sessionGain();
    }
    public static int catchesSinceShard;   // prises depuis le dernier eclat
    public static boolean shardCounterSure; // compteur aligne sur un vrai eclat lu
    /**
     * Indexed by Fish.rarityRank from 0 to 4; onCatch treats rank 4 as legendary.
     */
    public static final int[] byRarity = new int[5];
    public static int variants;

    /**
     * Level plus fractional progress (level 10 at 50 % gives 10.5), -1 until the first complete
     * scoreboard reading.
     */
    private static double levelStart = -1;
    private static long levelStartTime;
    /**
     * These three baselines use -1 for "no reading yet", so the first value seen only sets the
     * baseline and is never counted as a gain.
     */
    private static long lastCoins = -1;
    private static long lastShards = -1;
    private static int lastSpecies = -1;

    /**
     * Every fish key met in the inventory this session; keys are only removed by reset, so a stack
     * moved out and back in is not counted again.
     */
    private static final Set<String> seen = new HashSet<>();
    /**
     * Stays false until the first scan, so fish already carried at session start are never counted
     * as catches.
     */
    private static boolean primed;
    /** Ticks depuis le dernier lancer en cours : sert a valider une prise. */
    private static int ticksSinceHook = 9999;
    /**
     * Incremented on every tick call, including off the server, and never reset.
     */
    private static int tick;
    /** Tick de la derniere prise. */
    public static int lastCatchTick = -9999;

    /** Meilleure prise de la session (rarete puis valeur). */
    public static Fish best;

    public static int now() { return tick; }

    /** Ticks depuis la derniere peche en cours. */
    public static int idleTicks() { return ticksSinceHook; }

    /** Poisson annonce dans le chat, en attente du scan d'inventaire. */
    private static Fish chatFish;
    /**
     * Time the chat fish was parsed; it drives the 3000 ms scan window and the 2500 ms fallback in
     * tick.
     */
    private static long chatFishTime;

    /** Nouvelle espece annoncee avant la prise : marque la prochaine notif. */
    private static long newSpeciesUntil;

    /**
     * Number of catch blocks written to the raw log; dumpChat checks it but does not increase it.
     */
    private static int dumped;
    /** Nom du poisson deja compte depuis le chat : ignore quelques secondes au scan d'inventaire. */
    private static String fallbackName;
    private static long fallbackTime;

    /** Une prise affichee a l'ecran. */
    public static final class Note {

        public final Fish fish;
        public final String title;
        public final int color;
        /**
         * Creation time, used both for expiry in tick and for the 4 s window in which a new
         * species can still be attached.
         */
        public long time = System.currentTimeMillis();
        public boolean newSpecies;
        public boolean record;

        Note(Fish fish, String title, int color) {
            this.fish = fish;
            this.title = title;
            this.color = color;
        }
    }

    /**
     * Oldest note first; onCatch keeps at most 3 and tick drops expired ones from the front.
     */
    public static final Deque<Note> notes = new ArrayDeque<>();

    /** Capture d'ecran demandee, prise apres quelques ticks. */
    private static boolean pendingScreenshot;
    private static int screenshotDelay;

    private Fishing() {}

    public static boolean onFishingRoom(Minecraft client) {
        ServerData server = client.getCurrentServer();
        return server != null && server.ip != null && server.ip.toLowerCase().contains("lafishingroom");
    }

    /**
     * The order matters here. BoardData.tick must refresh before trackBoard reads it, and
     * ticksSinceHook is updated before scanInventory uses it. The chat fallback then runs after
     * the scan, so a fish found in the inventory this tick is not counted twice.
     */
    public static void tick(Minecraft client) {
        tick++;

        if (client.player == null || client.level == null || !onFishingRoom(client)) {
            reset();
            return;
        }

        if (!recordsLoaded) {
            loadRecords();
        }

        BoardData.tick(client);

        if (sessionStart < 0) {
            sessionStart = System.currentTimeMillis();
        }

        trackBoard();
        // A non-null fishing hook resets the counter to 0 on every tick while the line is out.
        ticksSinceHook = client.player.fishing != null ? 0 : ticksSinceHook + 1;

        scanInventory(client);
        Quests.observe(client);
        Artisan.tick(client);
        Events.tick(client);
        AutoSell.tick(client);
        AutoQuests.tick(client);
        Sacoche.observe(client);
        Profile.tick(client);
        Canne.tick(client);
        Canne.checkLow();
        AutoRead.tick(client);
        Canne.dumpRod(client);
        Journal.tick(client);
        Vitrine.tick(client);
        Hdv.tick(client);
        Codex.tick(client);
        Prices.tick(client);
        Contest.tick(client);
        Quests.slots(client);
        stickyInventory(client);
        Values.saveSoon();

        // Prise annoncee au chat mais jamais vue dans l'inventaire : comptee quand meme.
        if (chatFish != null && System.currentTimeMillis() - chatFishTime > 2500) {
            Fish f = chatFish;
            chatFish = null;
            // Remembered so that the same fish appearing late in the inventory is skipped for 6 s
            // instead of being counted again.
            fallbackName = f.name;
            fallbackTime = System.currentTimeMillis();
            // The estimated value from Sacoche.onCatch is what onCatch adds when no positive value
            // was read.
            f.estValue = Sacoche.onCatch(f);
            onCatch(client, f);
        }

        // Capture d'ecran une fois le delai ecoule.
        if (pendingScreenshot && --screenshotDelay <= 0) {
            pendingScreenshot = false;
            try {
                net.minecraft.client.Screenshot.grab(client.gameDirectory, client.gameRenderer.mainRenderTarget(), message -> {});
            } catch (Throwable ignored) {
            }
        }

        // Notes are appended in time order, so once the front note is still fresh, all later ones
        // are too.
        while (!notes.isEmpty() && System.currentTimeMillis() - notes.peekFirst().time > noteMs()) {
            notes.pollFirst();
        }
    }

    public static void close() {
        reset();
    }

    /**
     * The early return makes repeated calls harmless and ends the journal session only once.
     * ticksSinceHook, tick, dumped and the loaded records survive a reset.
     */
    private static void reset() {
        if (sessionStart < 0) {
            return;
        }
        Journal.endSession();
        sessionStart = -1;
        catches = 0;
        catchValue = 0;
        coinsEarned = 0;
        catchesSinceShard = 0;
        shardCounterSure = false;
        variants = 0;
        for (int i = 0; i < byRarity.length; i++) {
            byRarity[i] = 0;
        }
        levelStart = -1;
        lastCoins = -1;
        lastShards = -1;
        lastSpecies = -1;
        seen.clear();
        primed = false;
        notes.clear();
        chatFish = null;
        fallbackName = null;
        invStart = -1;
        best = null;
        Sacoche.resetSession();
    }

    /** Gains en coins, niveaux, eclats et especes, lus par la scoreboard. */
    private static void trackBoard() {
        if (!BoardData.present) {
            return;
        }
        if (BoardData.coins >= 0) {
            if (lastCoins >= 0 && BoardData.coins > lastCoins) {
                coinsEarned += BoardData.coins - lastCoins;
            }
            lastCoins = BoardData.coins;
        }
        if (BoardData.shards >= 0) {
            // A rise in the shard total means a shard was just obtained, so the counter restarts
            // from a known point and is marked reliable.
            if (lastShards >= 0 && BoardData.shards > lastShards) {
                catchesSinceShard = 0;
                shardCounterSure = true;
            }
            lastShards = BoardData.shards;
        }
        // Taken once per session, at the first reading where both level and percentage are known.
        if (BoardData.level >= 0 && BoardData.levelPct >= 0 && levelStart < 0) {
            levelStart = BoardData.level + BoardData.levelPct / 100.0;
            levelStartTime = System.currentTimeMillis();
        }
        if (BoardData.species >= 0) {
            // Hausse recente : la derniere notif devient nouvelle espece.
            if (lastSpecies >= 0 && BoardData.species > lastSpecies) {
                // The species count rises after the catch, so it is attached to the newest note
                // only if that note is under 4 s old.
                Note n = notes.peekLast();
                if (n != null && System.currentTimeMillis() - n.time < 4000) {
                    n.newSpecies = true;
                }
            }
            lastSpecies = BoardData.species;
        }
    }

    /**
     * Un poisson absent des scans precedents a ete attrape.
     * Le tout premier scan se contente de memoriser.
     */
    private static void scanInventory(Minecraft client) {
        net.minecraft.world.entity.player.Inventory inv = client.player.getInventory();
        Set<String> found = new HashSet<>();
        long vendable = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            net.minecraft.world.item.ItemStack stack = inv.getItem(i);
            Fish fish = Fish.read(stack);
            if (fish == null) {
                continue;
            }
            if (fish.value > 0) {
                // A count of 0 is still valued as one item.
                vendable += fish.value * Math.max(1, stack.getCount());
            }
            found.add(fish.key);
            if (!primed || seen.contains(fish.key)) {
                continue;
            }
            // Deja compte depuis le chat.
            if (fallbackName != null && System.currentTimeMillis() - fallbackTime < 6000 && fish.name.equals(fallbackName)) {
                fallbackName = null;
                continue;
            }
            // Prise legitime : annoncee par le chat juste avant, ou capturee a portee du lancer.
            boolean near = ticksSinceHook <= 60 && client.gui.screen() == null;
            if (!(chatFish != null && System.currentTimeMillis() - chatFishTime < 3000) && !near) {
                continue;
            }
            // Cleared so that the 2500 ms fallback in tick cannot count the same fish again.
            chatFish = null;
            onCatch(client, fish);
        }
        // Keys are added to seen only after the loop.
        seen.addAll(found);
        primed = true;
        invValue = vendable;
        // Premiere mesure : point de depart de la session.
        if (invStart < 0) {
            // Set once per session; totalGain measures inventory change against it.
            invStart = vendable;
        }
    }

    /** Cases vides de l'inventaire, hors equipement. */
    public static int freeSlots(Minecraft client) {
        int free = 0;
        for (net.minecraft.world.item.ItemStack s : client.player.getInventory().getNonEquipmentItems()) {
            if (s.isEmpty()) {
                free++;
            }
        }
        return free;
    }

    /** Avertit quand l'inventaire est plein ou presque. */
    private static void stickyInventory(Minecraft client) {
        int free = freeSlots(client);
        // The warning sticks at 2 free slots or fewer and is removed as soon as there are more, or
        // when the notification kind is disabled.
        if (free > 2 || !Notify.enabled(Notify.Kind.INVENTAIRE)) {
            Notify.unstick("inv");
            return;
        }
        Notify.stick("inv", () -> new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.CHEST),
                null,
                free == 0 ? "Inventaire plein" : "Inventaire presque plein",
                0xFFAA3C,
                free == 0 ? "La suite part dans la saccoche" : free + (free > 1 ? " cases libres" : " case libre"));
    }

    /** Duree d'affichage des notes, 3 s minimum. */
    public static long noteMs() {
        // A configured value of 1 still gives 3000 ms.
        return Math.max(3, fr.pelvarix.fishingroomqol.core.Qol.CONFIG.fishNoteSeconds) * 1000L;
    }

    /**
     * Updates counters, best, profile, journal, rod and contest state, then builds the note,
     * sound, big notification and screenshot. Records are checked even when catch notes are turned
     * off.
     */
    private static void onCatch(Minecraft client, Fish fish) {
        catches++;
        catchesSinceShard++;
        // Sans valeur lue, on prend l'estimation.
        if (fish.value > 0) {
            catchValue += fish.value;
        } else if (fish.estValue > 0) {
            catchValue += fish.estValue;
        }
        if (fish.rarityRank >= 0) {
            byRarity[fish.rarityRank]++;
        }
        // Higher rarity always wins; at equal rarity the higher read value wins.
        if (best == null || fish.rarityRank > best.rarityRank
                || fish.rarityRank == best.rarityRank && fish.value > best.value) {
            best = fish;
        }
        lastCatchTick = tick;
        Profile.onCatch(fish);
        Journal.onCatch(fish);
        Canne.onCatch();
        Contest.onCatch(fish);
        if (!fish.variant.isEmpty()) {
            variants++;
        }
        dump(fish);

        // Variant takes priority, then rarity name, then the generic "Prise" with color -1 for
        // fish without a rank.
        String title = !fish.variant.isEmpty() ? fish.variant + " !" : (fish.rarityRank >= 0 ? fish.rarity : "Prise");
        int color = !fish.variant.isEmpty() ? 0xFFFF55FF : (fish.rarityRank >= 0 ? Fish.RARITY_COLORS[fish.rarityRank] : -1);
        Note note = new Note(fish, title, color);
        // Consumed by the first catch after a "Nouvelle espece" line that found no recent note.
        if (System.currentTimeMillis() < newSpeciesUntil) {
            note.newSpecies = true;
            newSpeciesUntil = 0;
        }
        note.record = checkRecord(fish);
        if (Qol.on("prise")) {
            notes.addLast(note);
            // Only the 3 newest notes are kept.
            while (notes.size() > 3) {
                notes.pollFirst();
            }
        }

        // Son a la prise, selon ce qu'on a touche.
        if (Qol.on("prise") && Qol.CONFIG.fishRareSound) {
            if (!fish.variant.isEmpty()) {
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F));
            } else if (fish.rarityRank >= 2 && fish.rarityRank <= 4) {
                client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.4F, 0.6F));
            }
        }

        if (!fish.variant.isEmpty()) {
            Notify.big(Notify.Kind.PRISE, null, Notify.icon("prise"), fish.variant + " !", 0xFF77EE,
                    fish.name + " · " + dec(fish.length) + " cm · " + dec(fish.weight) + " kg", true);
        } else if (fish.rarityRank == 4) {
            Notify.big(Notify.Kind.PRISE, null, Notify.icon("prise"), "Prise légendaire", 0xFFCC33,
                    fish.name + " · " + dec(fish.length) + " cm · " + dec(fish.weight) + " kg", true);
        }
        // Capture d'ecran pour les variantes, decalee de quelques ticks.
        if (!fish.variant.isEmpty() && Qol.on("prise") && Qol.CONFIG.fishScreenshot) {
            pendingScreenshot = true;
            // Handled by tick, which counts this down before grabbing.
            screenshotDelay = 10;
        }
    }

    /** Messages d'overlay du serveur : seul le HDV les lit. */
    public static void onOverlay(Component message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !onFishingRoom(client)) {
            return;
        }
        Hdv.onChat(BoardData.clean(message.getString()));
    }

    /**
     * Every module sees each cleaned line first. A catch line then sets the pending chat fish, and
     * a new-species line either marks the latest note or arms newSpeciesUntil for 4 s.
     */
    public static void onSystemChat(Component message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || !onFishingRoom(client)) {
            return;
        }

        String text = BoardData.clean(message.getString());
        // Messages du mod lui-meme.
        if (text.startsWith("[FishingRoom QoL]")) {
            return;
        }
        Quests.onChat(text);
        Events.onChat(text);
        Profile.onChat(text);
        Journal.onChat(text);
        Hdv.onChat(text);
        Contest.onChat(text);

        java.util.regex.Matcher catchLine = CHAT_CATCH.matcher(text);
        // find allows text around the match. Group 1 is the name, group 2 the length, group 3 the
        // weight.
        if (catchLine.find()) {
            double len = -1, wgt = -1;
            try {
                // Commas are turned into dots so "158,10" parses. On failure the value stays -1,
                // which dec shows as "?".
                len = Double.parseDouble(catchLine.group(2).replace(',', '.'));
            } catch (Exception ignored) {
            }
            try {
                wgt = Double.parseDouble(catchLine.group(3).replace(',', '.'));
            } catch (Exception ignored) {
            }
            Fish fish = Fish.fromChat(message, len, wgt);
            // If Fish.fromChat cannot build a fish, a plain one is made from the regex groups with
            // rarity rank 0.
            if (fish == null) {
                fish = new Fish();
                fish.name = catchLine.group(1).trim();
                fish.length = len;
                fish.weight = wgt;
                fish.rarityRank = 0;
                fish.rarity = Fish.RARITIES[0];
            }
            // Cle propre au message.
            fish.key = "chat|" + text;
            fish.hover = message;
            chatFish = fish;
            chatFishTime = System.currentTimeMillis();
            dumpChat(message);
            return;
        }

        // Nouvelle espece : rejoint la derniere prise si elle est recente, sinon marque la suivante.
        if (text.startsWith("Nouvelle esp")) {
            Notify.big(Notify.Kind.PRISE, null, Notify.icon("prise"), "Nouvelle espèce !", 0x55FFFF,
                    text.replaceFirst("(?i)^Nouvelle esp[eè]ce d[ée]couverte\\s*!?\\s*", ""), false);
            Note near = notes.peekLast();
            if (near != null && System.currentTimeMillis() - near.time < 4000) {
                near.newSpecies = true;
            } else {
                newSpeciesUntil = System.currentTimeMillis() + 4000;
            }
            dumpChat(message);
            return; // already written, not again as a line that follows the catch
        }

        // Les lignes qui suivent la prise servent aussi a documenter le format.
        if (chatFish != null && System.currentTimeMillis() - chatFishTime < 1500) {
            dumpChat(message);
        }
    }

    /** Journal brut des prises, 30 entrees au plus. */
    private static void dump(Fish fish) {
        if (dumped >= 30) {
            return;
        }
        dumped++;
        StringBuilder b = new StringBuilder("=== PRISE ").append(LocalTime.now().withNano(0)).append('\n');
        if (fish.hover != null) {
            b.append("NOM ").append(segs(fish.hover)).append('\n');
        }
        if (fish.loreLines != null) {
            for (Component line : fish.loreLines) {
                b.append("LORE ").append(segs(line)).append('\n');
            }
        }
        b.append("LU : ").append(fish.rarity).append(" | ").append(fish.size).append(" | ").append(fish.variant).append('\n');
        append(b.toString());
    }

    private static void dumpChat(Component message) {
        if (dumped >= 30) {
            return;
        }
        append("CHAT " + segs(message) + "\n");
    }

    /**
     * Each segment is written as [text #RRGGBB police=font]. The color is left out when negative
     * and the font when it is the default one.
     */
    private static String segs(Component message) {
        StringBuilder b = new StringBuilder();
        for (Fish.Seg seg : Fish.segments(message)) {
            b.append('[').append(BoardData.esc(seg.text()));
            if (seg.color() >= 0) {
                b.append(String.format(" #%06X", seg.color()));
            }
            if (!seg.font().contains("minecraft:default")) {
                b.append(" police=").append(seg.font());
            }
            b.append(']');
        }
        return b.toString();
    }

    /**
     * Opens in append mode with UTF-8; any I/O failure is silently dropped.
     */
    private static void append(String block) {
        try (java.io.Writer w = new java.io.FileWriter(
                new java.io.File(dir(), "prises-brut.txt"), java.nio.charset.StandardCharsets.UTF_8, true)) {
            w.write(block);
        } catch (Exception ignored) {
        }
    }

    /** Records personnels, fichier simple nom=longueur;poids. */
    private static final java.util.Properties records = new java.util.Properties();
    private static boolean recordsLoaded;

    private static java.io.File recordsFile() {
        return new java.io.File(dir(), "records.properties");
    }

    private static void loadRecords() {
        // Marked loaded before reading, so a missing or unreadable file is not retried.
        recordsLoaded = true;
        java.io.File file = recordsFile();
        if (!file.exists()) {
            return;
        }
        try (java.io.Reader in = new java.io.FileReader(file, java.nio.charset.StandardCharsets.UTF_8)) {
            records.load(in);
        } catch (Exception ignored) {
        }
    }

    /** Longueur et poids du record, null tant qu'aucun record n'est connu pour ce poisson. */
    public static double[] record(String name) {
        if (!recordsLoaded) {
            loadRecords();
        }
        String value = records.getProperty(name);
        if (value == null) {
            return null;
        }
        try {
            String[] parts = value.split(";");
            return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } catch (Exception e) {
            return null;
        }
    }

    /** Met les records a jour, renvoie true si cette prise bat un record de longueur connu. */
    private static boolean checkRecord(Fish fish) {
        String value = records.getProperty(fish.name);
        double maxLen = -1;
        double maxWgt = -1;
        if (value != null) {
            String[] parts = value.split(";");
            try {
                maxLen = Double.parseDouble(parts[0]);
                maxWgt = Double.parseDouble(parts[1]);
            } catch (Exception ignored) {
            }
        }
        boolean record = fish.length > maxLen || fish.weight > maxWgt;
        if (record) {
            records.setProperty(fish.name, Math.max(fish.length, maxLen) + ";" + Math.max(fish.weight, maxWgt));
            try (java.io.Writer out = new java.io.FileWriter(recordsFile(), java.nio.charset.StandardCharsets.UTF_8)) {
                records.store(out, "Records perso FishingRoom QoL (longueur cm;poids kg)");
            } catch (Exception ignored) {
            }
        }
        // Plus long que le record connu : c'est ce qui motive la notif.
        return value != null && fish.length > maxLen;
    }

    public static String dec(double value) {
        // Negative values such as the -1 "unknown" read as "?". Otherwise the French locale gives
        // two decimals with a comma, so 3.14159 becomes "3,14".
        return value < 0 ? "?" : String.format(Locale.FRANCE, "%.2f", value);
    }

    public static double hours() {
        return sessionStart < 0 ? 0 : (System.currentTimeMillis() - sessionStart) / 3_600_000.0;
    }

    /** Niveaux gagnes par heure depuis le demarrage de la session, -1 si inconnu. */
    public static double levelRate() {
        if (levelStart < 0 || BoardData.level < 0) {
            return -1;
        }
        double hours = (System.currentTimeMillis() - levelStartTime) / 3_600_000.0;
        double gained = BoardData.level + BoardData.levelPct / 100.0 - levelStart;
        if (hours < 0.05 || gained <= 0) {
            return -1;
        }
        return gained / hours;
    }

    public static File dir() {
        // The directory is created on demand on every call, so callers can write into it directly.
        java.io.File dir = new java.io.File(Minecraft.getInstance().gameDirectory, "config/fishingroomqol");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** "Tu as attrapé : Nom (158.10 cm · 11.93 kg)" : nom, longueur et poids. */
    static final java.util.regex.Pattern CHAT_CATCH = java.util.regex.Pattern.compile(
            "Tu as attrap[ée]\\s*:\\s*(.+?)\\s*\\(([\\d.,]+)\\s*cm\\s*[·•]\\s*([\\d.,]+)\\s*kg\\)");

}
