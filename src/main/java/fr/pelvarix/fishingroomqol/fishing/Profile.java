/*
 * Reads the player's profile menu, the equipped pet's menu item, the tab-list name and header, and
 * chat prefixes, and keeps what it finds in one static Data object saved as profil.json in
 * Fishing.dir(). Each client tick, tick() loads the file once, may show a /stats reminder, parses
 * an open profile or pet menu, and every 100 ticks checks the rank and the next-contest countdown.
 * Between menu reads, onCatch, onPetLevel, onZoneLevel and onChat update the same Data, so
 * counters stay current without reopening the profile. Each change is written back at once with
 * save().
 */
package fr.pelvarix.fishingroomqol.fishing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelvarix.fishingroomqol.core.Stacks;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.item.ItemStack;

/**
 * Lit le menu « Profil de … » (niveau et grade, total de prises, espèces, grands et record,
 * concours, garantie de variante, variantes, zones, stats, équipement, succès), le familier,
 * le rang Shark et le prochain concours du tab. Tout est gardé dans profil.json.
 */
public final class Profile {
    /**
     * Everything is static, so the class is never instantiated.
     */
    private Profile() {}

    /** Tout l'état qu'on mémorise, rejoué au prochain lancement. */
    public static final class Data {
        /**
         * Epoch milliseconds of the last profile menu parse; 0 means never, which hint() treats as
         * stale.
         */
        public long readAt;
        /**
         * A value of -1 or an empty string means not read yet; onCatch only advances counters that
         * are already >= 0, so an unknown total is never counted from zero.
         */
        public int level = -1;
        public String grade = "";
        public long fishTotal = -1;
        public int species = -1, speciesTotal = -1, grands = -1, gigantesques = -1;
        public double recordKg = -1;
        public int contestsWon = -1, tournamentsWon = -1;
        /**
         * pity is the current count toward the variant guarantee and pityMax its ceiling, both
         * taken from an "a / b" fraction; pityChance keeps the multiplier text with a comma as
         * decimal mark.
         */
        public int pity = -1, pityMax = -1;
        public String pityChance = "";
        public Map<String, Integer> variants = new LinkedHashMap<>();
        /**
         * Zone name as shown in the menu mapped to its level.
         */
        public Map<String, Integer> zones = new LinkedHashMap<>();
        /** Lignes de la fiche des zones qui n'ont pas de niveau. */
        public List<String> lockedZones = new ArrayList<>();
        public List<String> stats = new ArrayList<>();
        public String pet = "", petItem = "";
        /** XP du familier : valeur / maximum, ou cases remplies / cases de la barre. */
        public long petXp = -1, petXpMax = -1;
        public int achievements = -1;
        /**
         * Only ever set to true here; nothing in this class resets it.
         */
        public boolean shark;
    }

    /**
     * load() replaces this object wholesale, so callers should read through Profile.DATA rather
     * than keep their own reference.
     */
    public static Data DATA = new Data();
    /**
     * Set at the start of load(), even when the file is missing or unreadable, so loading is
     * attempted only once.
     */
    private static boolean loaded;
    /**
     * Signature of the last parsed profile menu; cleared when no container is open so reopening
     * the same menu parses it again.
     */
    private static String lastSig = "";
    private static int rankCheck;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * "Port niv. 3" gives name "Port" and level 3; the dot and the spaces before the number are
     * optional.
     */
    private static final Pattern ZONE = Pattern.compile("^(.+?)\\s+niv\\.?\\s*(\\d+)$", Pattern.CASE_INSENSITIVE);
    /**
     * "Nom : 12" gives "Nom" and 12; a line with anything after the number does not match.
     */
    private static final Pattern COUNT = Pattern.compile("^(.+?)\\s*:\\s*(\\d+)$");

    private static File file() {
        return new File(Fishing.dir(), "profil.json");
    }

    /**
     * Any read or parse error is swallowed, leaving the defaults; a JSON null also keeps the
     * current DATA.
     */
    private static void load() {
        loaded = true;
        File f = file();
        if (!f.exists()) return;
        try (Reader r = new FileReader(f, StandardCharsets.UTF_8)) {
            Data d = GSON.fromJson(r, Data.class);
            if (d != null) DATA = d;
        } catch (Exception ignored) {}
    }

    /**
     * Rewrites the whole file on each call; errors are ignored, so memory can stay ahead of disk.
     */
    private static void save() {
        try (Writer w = new FileWriter(file(), StandardCharsets.UTF_8)) {
            GSON.toJson(DATA, w);
        } catch (Exception ignored) {}
    }

    /** Icône du familier, rechargée depuis petItem. */
    private static ItemStack petStack;
    /**
     * Title plus item count of the last container scanned for the pet.
     */
    private static String petSig = "";
    /**
     * Matches the word "equipe" or "actif" in the normalized lore unless a colon follows, so a
     * label like "actif :" does not count.
     */
    private static final Pattern EQUIPPED = Pattern.compile("\\b(?:equipe|actif)\\b(?!\\s*:)");

    /**
     * Built once from the stored petItem string and cached; readPet clears the cache when it saves
     * a new item, so the next call rebuilds it.
     */
    public static ItemStack petIcon() {
        if (!loaded) load();
        if (petStack == null) petStack = Stacks.load(DATA.petItem);
        return petStack;
    }

    /** Nom du familier seul, sans « Nv.X » ni ce qui suit. */
    public static String petName() {
        return withoutLevel(DATA.pet == null ? "" : DATA.pet);
    }

    /** Le nom sans « Nv.X » ni ce qui suit. */
    private static String withoutLevel(String name) {
        // "Renard Nv.5 Rare" gives "Renard"; a name without the level part comes back trimmed but
        // otherwise unchanged.
        String p = name.trim();
        Matcher m = java.util.regex.Pattern.compile("^(.+?)\\s+Nv\\.?\\s*\\d+").matcher(p);
        return m.find() ? m.group(1).trim() : p;
    }

    /**
     * Cherche le familier dans le menu ouvert : par son nom connu, ou, dans un menu de
     * familier, par la mention « équipé » / « actif » dans la lore.
     */
    private static void readPet(net.minecraft.client.Minecraft client) {
        // With no container open the signature is cleared, so the same menu is scanned again when
        // reopened.
        AbstractContainerScreen<?> screen = Menus.container(client);
        if (screen == null) { petSig = ""; return; }
        String title = Menus.norm(Menus.title(screen));
        String owned = Menus.norm(petName());
        java.util.List<Menus.Item> items = Menus.items(screen);
        // Même titre, même nombre d'objets : déjà lu.
        String sig = title + items.size();
        if (sig.equals(petSig)) return;
        petSig = sig;

        // La mention « équipé » ne compte que dans un menu de familier.
        boolean petMenu = title.contains("familier");
        for (Menus.Item it : items) {
            String name = Menus.norm(it.name());
            // owns needs a known name, since an empty prefix would match every item.
            boolean owns = !owned.isEmpty() && name.startsWith(owned);
            String lore = Menus.norm(it.loreText());
            // "non equipe" and "pas equipe" also contain the word, so they are excluded
            // explicitly.
            boolean equipped = petMenu && EQUIPPED.matcher(lore).find() && !lore.contains("non equipe") && !lore.contains("pas equipe");
            if (!owns && !equipped) continue;

            // A known pet keeps its stored name; another takes its item's name without its level.
            readPetLore(it, owns ? petName() : withoutLevel(it.name()));
            // Runs after readPetLore, so a bar count from the Niveau line overrides an XP fraction
            // found in the lore text.
            petBar(it.stack());
            String item = Stacks.save(it.stack());
            // An empty serialization keeps the previously saved item and icon.
            if (!item.isEmpty()) { DATA.petItem = item; petStack = null; }
            save();
            // Only the first matching item in the menu is used.
            return;
        }
    }

    /**
     * Matches "Niveau : 12" or "Nv.12", any case.
     */
    private static final java.util.regex.Pattern PET_LEVEL = java.util.regex.Pattern.compile("(?i)(?:niveau|nv\\.?)\\s*:?\\s*(\\d+)");
    /**
     * Matches "1 200 / 5 000 XP", with spaces, non-breaking spaces or dots inside the numbers;
     * both sides go through BoardData.digits.
     */
    private static final java.util.regex.Pattern PET_XP = java.util.regex.Pattern.compile("(?i)([\\d][\\d \u00a0\u202f.]*)\\s*/\\s*([\\d][\\d \u00a0\u202f.]*)\\s*(?:xp|exp)");
    private static boolean petDumped;

    private static void readPetLore(Menus.Item item, String name) {
        // Niveau et rareté : d'abord ceux déjà connus, puis le nom de l'objet et sa lore.
        String level = "", rarity = "";
        // Level order: the stored name gives a first value, the item name overrides it, and the
        // lore only fills it if it is still empty.
        Matcher named = java.util.regex.Pattern.compile("^(.+?)\\s+Nv\\.?\\s*(\\d+)\\s*(.*)$").matcher(DATA.pet == null ? "" : DATA.pet.trim());
        if (named.matches()) { level = named.group(2); rarity = named.group(3).trim(); }
        java.util.regex.Matcher l = PET_LEVEL.matcher(item.name());
        if (l.find()) level = l.group(1);
        for (String line : item.lore()) {
            java.util.regex.Matcher m = PET_LEVEL.matcher(line);
            if (m.find() && level.isEmpty()) level = m.group(1);
            java.util.regex.Matcher x = PET_XP.matcher(line);
            if (x.find()) { DATA.petXp = BoardData.digits(x.group(1)); DATA.petXpMax = BoardData.digits(x.group(2)); }
            // Rarity comes from the last lore line that equals, or starts with, one of
            // Fish.RARITIES, otherwise from the stored name.
            for (String r : Fish.RARITIES) if (Menus.norm(line).startsWith(Menus.norm(r) + " ") || Menus.norm(line).equals(Menus.norm(r))) rarity = r;
        }
        // Rewritten only when both name and level are known: "Renard", level "7" and rarity "Rare"
        // give "Renard Nv.7 Rare".
        if (!name.isEmpty() && !level.isEmpty())
            DATA.pet = name + " Nv." + level + (rarity.isEmpty() ? "" : " " + rarity);
        // Copie brute de la première fiche lue, une fois par session.
        if (!petDumped) {
            petDumped = true;
            // Plain copy of the item name and lore; write errors are ignored.
            try (java.io.Writer w = new java.io.FileWriter(new java.io.File(Fishing.dir(), "familier-brut.txt"), StandardCharsets.UTF_8)) {
                w.write(item.name() + "\n" + String.join("\n", item.lore()) + "\n");
            } catch (Exception ignored) {}
        }
    }

    /** Compte les « ━ » de la ligne « Niveau » : les grises sont vides, les autres remplies. */
    private static void petBar(ItemStack stack) {
        // Reads the LORE component itself, because the per-segment colors needed here are not in
        // the plain lore strings.
        net.minecraft.world.item.component.ItemLore lore = stack.get(net.minecraft.core.component.DataComponents.LORE);
        if (lore == null) return;
        for (net.minecraft.network.chat.Component line : lore.lines()) {
            if (!Menus.norm(line.getString()).trim().startsWith("niveau")) continue;
            // An array so the lambda can update the counts: index 0 holds filled segments, index 1
            // all segments.
            final int[] bars = {0, 0};
            line.visit((style, text) -> {
                int n = (int) text.chars().filter(c -> c == '━').count();
                if (n > 0) {
                    net.minecraft.network.chat.TextColor c = style.getColor();
                    // The mask drops alpha bits before comparing to the gray value; 6 segments
                    // with 2 gray give petXp 4 and petXpMax 6.
                    boolean gris = c != null && (c.getValue() & 0xFFFFFF) == 0x555555;
                    bars[1] += n;
                    if (!gris) bars[0] += n;
                }
                // Returning an empty Optional keeps the visit going through every segment.
                return java.util.Optional.empty();
            }, net.minecraft.network.chat.Style.EMPTY);
            if (bars[1] > 0) { DATA.petXp = bars[0]; DATA.petXpMax = bars[1]; }
            // Only the first line starting with "niveau" is examined, even if it has no segments.
            return;
        }
    }

    /** Le familier monte de niveau : on garde ce qui suit « Nv.X », l'XP repart à zéro. */
    static void onPetLevel(String name, int level) {
        if (!loaded) load();
        // Keeps the rarity suffix of the stored name; petXpMax is left as it was.
        Matcher named = Pattern.compile("^(.+?)\\s+Nv\\.?\\s*(\\d+)\\s*(.*)$").matcher(DATA.pet == null ? "" : DATA.pet.trim());
        String rarity = named.matches() ? named.group(3).trim() : "";
        DATA.pet = name + " Nv." + level + (rarity.isEmpty() ? "" : " " + rarity);
        DATA.petXp = 0;
        save();
    }

    /** Une zone change de niveau : on met à jour l'entrée connue, sinon on l'ajoute et on la déverrouille. */
    static void onZoneLevel(String zone, int level) {
        if (!loaded) load();
        // Iterates over a copy of the keys; a match by normalized name keeps the stored spelling
        // as the key.
        for (String zn : new ArrayList<>(DATA.zones.keySet()))
            if (Menus.norm(zn).equals(Menus.norm(zone))) { DATA.zones.put(zn, level); save(); return; }
        DATA.zones.put(zone, level);
        // Drops every locked line whose normalized text contains the zone name.
        DATA.lockedZones.removeIf(zz -> Menus.norm(zz).contains(Menus.norm(zone)));
        save();
    }

    public static boolean shark() {
        if (!loaded) load();
        return DATA.shark;
    }

    /** Premier nombre de la ligne, ou -1. */
    static long num(String s) {
        // The group can hold inner spaces or dots, e.g. "1 234" in "1 234 poissons", and
        // BoardData.digits converts it.
        Matcher m = NUM.matcher(s);
        return m.find() ? BoardData.digits(m.group(1)) : -1;
    }

    /** "Niveau : 18" -> "18" ; "Variantes : 24" -> "24". */
    static String after(String line) {
        int i = line.indexOf(':');
        // Splits at the first colon only; a line without a colon gives "".
        return i < 0 ? "" : line.substring(i + 1).trim();
    }

    /**
     * Stays 0 until onJoin, and hint() does nothing while it is 0.
     */
    private static long joinedAt;
    private static boolean hinted;

    /** Point de départ du rappel /stats. */
    public static void onJoin() {
        joinedAt = System.currentTimeMillis();
        hinted = false;
    }

    /**
     * 20 s après la connexion, sans écran ouvert, propose /stats si le profil n'a pas été lu
     * depuis une semaine.
     */
    private static void hint(net.minecraft.client.Minecraft client) {
        // Waits 20,000 ms after onJoin and for no screen to be open.
        if (hinted || joinedAt == 0 || System.currentTimeMillis() - joinedAt < 20_000) return;
        if (client.gui.screen() != null) return;
        // Set before the freshness check, so the check happens once per join even when no reminder
        // is shown.
        hinted = true;
        // Seven days is 604,800,000 ms, which fits in an int.
        if (DATA.readAt != 0 && System.currentTimeMillis() - DATA.readAt <= 7 * 24 * 60 * 60 * 1000) return;
        fr.pelvarix.fishingroomqol.core.Hud.showBanner(
                net.minecraft.network.chat.Component.literal("Ouvre /stats une fois")
                        .withStyle(net.minecraft.ChatFormatting.AQUA, net.minecraft.ChatFormatting.BOLD),
                net.minecraft.network.chat.Component.literal("Le mod y lit ta garantie de variante, tes zones et tes totaux"), 9000);
        // Clickable chat line that runs /stats.
        client.gui.hud.getChat().addClientSystemMessage(
                net.minecraft.network.chat.Component.literal("[FishingRoom QoL] ")
                        .withStyle(net.minecraft.ChatFormatting.AQUA)
                .append(net.minecraft.network.chat.Component.literal("Clique ici pour ouvrir /stats")
                        .withStyle(s -> s.withColor(net.minecraft.ChatFormatting.WHITE)
                                .withUnderlined(true)
                                .withClickEvent(new net.minecraft.network.chat.ClickEvent.RunCommand("/stats")))));
    }

    /**
     * Order: lazy load, reminder, profile menu, pet menu, then the periodic tab checks.
     */
    public static void tick(net.minecraft.client.Minecraft client) {
        if (!loaded) load();
        hint(client);
        readMenu(client);
        readPet(client);
        // Rang et en-tête du tab : toutes les 100 ticks.
        if (++rankCheck % 100 == 0) { readRank(client); readHeader(client); }
    }

    /** Une prise de plus : on tient les compteurs à jour sans rouvrir le profil. */
    static void onCatch(Fish fish) {
        if (!loaded) load();
        // A known total is raised by one catch; -1 stays -1.
        if (DATA.fishTotal >= 0) DATA.fishTotal++;
        if (DATA.pity >= 0) {
            // Pity 48 of 50 with no variant becomes 49, stays 50 once at 50, and resets to 0 on a
            // variant; with pityMax <= 0 the cap is Integer.MAX_VALUE.
            DATA.pity = fish.variant.isEmpty()
                    ? Math.min(DATA.pityMax > 0 ? DATA.pityMax : Integer.MAX_VALUE, DATA.pity + 1) : 0;
        }
        if (!fish.variant.isEmpty()) DATA.variants.merge(fish.variant, 1, Integer::sum);
        if (fish.size.equals("Grand") && DATA.grands >= 0) DATA.grands++;
        if (fish.size.equals("Gigantesque") && DATA.gigantesques >= 0) DATA.gigantesques++;
        // A new record is kept only once a record has been read.
        if (fish.weight > DATA.recordKg && DATA.recordKg >= 0) DATA.recordKg = fish.weight;
        save();
    }

    private static final Pattern NUM = Pattern.compile("([\\d][\\d \u00a0\u202f.]*)");
    /**
     * "12 / 40" gives 12 and 40.
     */
    private static final Pattern FRAC = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)");

    private static void readMenu(net.minecraft.client.Minecraft client) {
        AbstractContainerScreen<?> screen = Menus.container(client);
        if (screen == null) { lastSig = ""; return; }
        // Only containers whose normalized title starts with "profil de" are parsed.
        if (!Menus.norm(Menus.title(screen)).startsWith("profil de")) return;

        java.util.List<Menus.Item> fiches = Menus.items(screen);
        StringBuilder sig = new StringBuilder();
        // Names plus lore hash codes: any changed item triggers a full parse.
        for (Menus.Item it : fiches) sig.append(it.name()).append(it.loreText().hashCode());
        // An empty item list is not recorded, so a menu still filling is parsed once its items
        // arrive.
        if (fiches.isEmpty() || sig.toString().equals(lastSig)) return;
        lastSig = sig.toString();

        for (Menus.Item item : fiches) read(item);
        // readAt is stamped even if no item matched a section.
        DATA.readAt = System.currentTimeMillis();
        save();
    }

    /**
     * Picks the section by normalized item name; the first matching prefix wins and returns.
     */
    private static void read(Menus.Item item) {
        String key = Menus.norm(item.name());
        java.util.List<String> lore = item.lore();

        if (key.startsWith("variantes")) {
            // Cleared first, so variants no longer listed disappear.
            DATA.variants.clear();
            // Une ligne « Nom : N » par variante
            for (String l : lore) {
                java.util.regex.Matcher m = COUNT.matcher(l.trim());
                if (m.matches()) DATA.variants.put(m.group(1).trim(), Integer.parseInt(m.group(2)));
            }
            return;
        }
        if (key.startsWith("zones")) {
            // Both are cleared and refilled together, so a zone is in only one of them after a
            // read.
            DATA.zones.clear(); DATA.lockedZones.clear();
            // « Nom niv. N » / une ligne sans niveau va dans lockedZones
            for (String l : lore) {
                String s = l.trim();
                if (s.isEmpty()) continue;
                java.util.regex.Matcher m = ZONE.matcher(s);
                if (m.matches()) DATA.zones.put(m.group(1).trim(), Integer.parseInt(m.group(2)));
                else DATA.lockedZones.add(s);
            }
            return;
        }
        if (key.startsWith("statistiques")) {
            DATA.stats.clear();
            for (String l : lore)
                if (l.trim().startsWith("+")) DATA.stats.add(l.trim());
            return;
        }
        if (key.startsWith("equipement")) {
            // The last "familier" line wins; the stored value is the text after its colon.
            for (String l : lore) if (Menus.norm(l).startsWith("familier")) DATA.pet = after(l);
            return;
        }
        if (key.startsWith("succes")) {
            for (String l : lore) if (Menus.norm(l).startsWith("debloques")) DATA.achievements = (int) num(l);
            return;
        }
        // La fiche principale se reconnaît à sa garantie de variante ou à ses poissons pêchés.
        if (!(lore.stream().anyMatch(l -> Menus.norm(l).startsWith("garantie de variante")
                || Menus.norm(l).startsWith("poissons peches"))))
            return;

        for (String l : lore) {
            String k = Menus.norm(l);
            String v = after(l);
            if (k.startsWith("niveau")) {
                DATA.level = (int) num(v);
                // "18 · Expert" gives level 18 and grade "Expert"; without the dot the grade keeps
                // its old value.
                String[] parts = v.split("·");
                if (parts.length > 1) DATA.grade = parts[1].trim();
            } else if (k.startsWith("poissons peches")) {
                DATA.fishTotal = num(v);
            } else if (k.startsWith("especes")) {
                java.util.regex.Matcher m = FRAC.matcher(v);
                if (m.find()) { DATA.species = Integer.parseInt(m.group(1)); DATA.speciesTotal = Integer.parseInt(m.group(2)); }
            } else if (k.startsWith("grands")) {
                DATA.grands = (int) num(v);
                // "Grands : 5 · Gigantesques : 2" gives 5 and 2; the normalized line only shows
                // the word is present, and the offset is taken from the lowercased original.
                int nx = k.indexOf("gigantesques");
                if (nx >= 0) DATA.gigantesques = (int) num(l.substring(l.toLowerCase().indexOf("gigantesques")));
            } else if (k.startsWith("record de poids")) {
                // Accepts a comma or a dot decimal; BoardData.dec converts it.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\d]+(?:[.,]\\d+)?)").matcher(v);
                if (m.find()) DATA.recordKg = BoardData.dec(m.group(1));
            } else if (k.startsWith("concours gagnes")) {
                DATA.contestsWon = (int) num(v);
                int i = l.toLowerCase().indexOf("tournois");
                if (i >= 0) DATA.tournamentsWon = (int) num(l.substring(i));
            } else if (k.startsWith("garantie de variante")) {
                java.util.regex.Matcher m = FRAC.matcher(v);
                if (m.find()) {
                    DATA.pity = Integer.parseInt(m.group(1));
                    DATA.pityMax = Integer.parseInt(m.group(2));
                    // "12 / 50 x1.5" gives pity 12, pityMax 50 and pityChance "1,5"; with no
                    // multiplier pityChance becomes "".
                    java.util.regex.Matcher bonus = java.util.regex.Pattern.compile("[x×]\\s*([\\d.,]+)").matcher(v);
                    DATA.pityChance = bonus.find() ? bonus.group(1).replace('.', ',') : "";
                }
            }
        }
    }

    private static boolean dumped;

    /** Rang Shark : glyphe de rang ou mot « shark » dans le nom du joueur au tab. */
    private static void readRank(Minecraft client) {
        // Needs a player and a connection; the tab display name can be null, which ends the check.
        if (client.player == null || client.getConnection() == null) return;
        PlayerInfo info = client.getConnection().getPlayerInfo(client.player.getUUID());
        if (info == null || info.getTabListDisplayName() == null) return;
        String name = info.getTabListDisplayName().getString();
        if (!dumped) {
            dumped = true;
            // Copie brute du nom, une fois ; les glyphes privés sont notés en hexadécimal.
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < name.length(); ) {
                int cp = name.codePointAt(i);
                i += Character.charCount(cp);
                out.append(cp >= 0xE000 && cp <= 0xF8FF || cp > 0xFFFF
                        ? String.format("\\u%04X", cp)
                        : new String(Character.toChars(cp)));
            }
            try (Writer w = new FileWriter(new File(Fishing.dir(), "rang-brut.txt"), StandardCharsets.UTF_8)) {
                w.write(out + "\n");
            } catch (Exception ignored) {}
        }
        // Either marker sets the flag once; the file is saved only on that change.
        if ((name.contains("\uea47") || Menus.norm(name).contains("shark")) && !DATA.shark) {
            DATA.shark = true;
            save();
        }
    }

    /** Rang Shark dans le préfixe d'un message du joueur, avant son nom et « » ». */
    static void onChat(String message) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        // The rank counts only if the player's name comes before "»" and the text in front of the
        // name contains "shark".
        int nameAt = message.indexOf(client.player.getGameProfile().name());
        int sep = message.indexOf('»');
        if (nameAt >= 0 && sep >= nameAt && Menus.norm(message.substring(0, nameAt)).contains("shark") && !DATA.shark) {
            DATA.shark = true;
            save();
        }
    }

    // Prochain concours annoncé dans l'en-tête du tab : « Prochain concours dans … ».
    public static long nextContestAt;

    /**
     * Captures the remaining text after "prochain concours dans", in any case, for Menus.seconds.
     */
    private static final java.util.regex.Pattern CONTEST =
            java.util.regex.Pattern.compile("(?i)prochain concours dans\\s+(.+)$");

    /**
     * Cached reflective handle to the tab overlay's header field, looked up on first use.
     */
    private static java.lang.reflect.Field headerField;

    private static void readHeader(net.minecraft.client.Minecraft client) {
        try {
            net.minecraft.client.gui.components.PlayerTabOverlay tab = client.gui.hud.getTabList();
            if (headerField == null) {
                // Any failure, including a missing field, is swallowed by the Throwable catch and
                // leaves nextContestAt unchanged.
                headerField = net.minecraft.client.gui.components.PlayerTabOverlay.class.getDeclaredField("header");
                headerField.setAccessible(true);
            }
            net.minecraft.network.chat.Component header =
                    (net.minecraft.network.chat.Component) headerField.get(tab);
            if (header == null) return;

            // Each matching line overwrites the value, so the last match wins.
            for (String line : header.getString().split("\n")) {
                java.util.regex.Matcher m = CONTEST.matcher(BoardData.clean(line));
                if (!m.find()) continue;
                long seconds = Menus.seconds(m.group(1));
                // A negative result means unparsed and is skipped; 90 seconds gives now plus
                // 90,000 ms.
                if (seconds >= 0) nextContestAt = System.currentTimeMillis() + seconds * 1000L;
            }
        } catch (Throwable ignored) {}
    }
}
