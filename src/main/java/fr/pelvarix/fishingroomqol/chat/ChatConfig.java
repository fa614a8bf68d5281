package fr.pelvarix.fishingroomqol.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelvarix.fishingroomqol.core.SafeFile;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Réglages du chat persistés (JSON). Nouvelles clés avec valeurs par défaut → rétro-compat :
 *  un ancien fichier lu sans ces champs les reçoit à leur défaut. */
public class ChatConfig {
    /**
     * Pretty printing keeps the saved file indented and readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("fishingroomqol_chat.json");
    }

    public boolean antiSpam = true;
    public boolean mentionSound = true;
    public boolean highlightAnnouncements = true;
    public java.util.List<String> rareWords = new java.util.ArrayList<>(java.util.List.of(
            "fabuleux", "legendaire", "gigantesque", "albinos", "melanique", "trophee", "gele",
            "hante", "zombie", "alternatif"));

    /** Fenêtres MP visibles. */
    public boolean windowsVisible = true;
    /** Bip sonore à chaque MP reçu. */
    public boolean mpSound = true;
    public boolean wizz = true;

    /** Amis : dernière présence vue. */
    public java.util.Map<String, Long> friendSeen = new java.util.HashMap<>();
    public java.util.Map<String, String> uuids = new java.util.HashMap<>(); // nom → UUID
    public boolean dnd = false; // « ne pas déranger »
    // Réglages des fenêtres.
    public int mpRight = 4, mpBottom = 44, mpWidth = 200;
    public boolean mpInChat = false;
    public int tabX = -1, tabY = -1; // position de l'onglet déplaçable
    public float mpScale = 1.0f;
    public int mpAlpha = 170;
    public int maxWindows = 3;
    public int mpAutoClose = 120; // secondes avant repli automatique d'un MP
    public int linesPerWindow = 5; // lignes max affichées par fenêtre (2–30)
    /** Alertes : mots-clés (mot entier) + bip. */
    public java.util.List<String> keywords = new java.util.ArrayList<>();
    public boolean keywordSound = true;
    /** Joueurs ignorés. */
    public java.util.List<String> ignored = new java.util.ArrayList<>();
    /** Amis persistés. */
    public java.util.List<String> friends = new java.util.ArrayList<>();
    public boolean friendNotify = true;
    public boolean announcePresence = true;
    public boolean modBadge = true;
    public boolean showTime = true;
    public java.util.Map<String, String> drafts = new java.util.LinkedHashMap<>(); // brouillons
    public String guildName = null; // guilde du joueur
    public java.util.List<String> guildMembers = new java.util.ArrayList<>();
    public java.util.Map<String, WindowState> windows = new java.util.LinkedHashMap<>();
    /** Position/taille de chaque fenêtre (clé = cible). */
    public static class WindowState { public int x = -1, y = -1, w = 0, lines = 0; }
    public java.util.Map<String, Group> groups = new java.util.LinkedHashMap<>();
    public java.util.List<String> modUsers = new java.util.ArrayList<>(); // utilisateurs du mod connus
    public java.util.Map<String, Long> noModUsers = new java.util.LinkedHashMap<>();
    public boolean modUsersSeeded = false; // modUsers déjà alimentée depuis les groupes
    /** Groupes de messages privés. */
    public static class Group {
        public String id, name;
        public java.util.List<String> members = new java.util.ArrayList<>();
        public boolean active = true;
        public java.util.List<String> unsynced = new java.util.ArrayList<>(); // membres non synchros
        public String admin;
        public java.util.List<String> mods = new java.util.ArrayList<>();
        public java.util.List<String> pending = new java.util.ArrayList<>(); // invités en attente
    }
    public java.util.List<String> minimizedWindows = new java.util.ArrayList<>(); // fenêtres minimisées
    /** Historique des fenêtres, persisté. */
    public java.util.Map<String, java.util.List<Line>> history = new java.util.LinkedHashMap<>();
    public static class Line {
        public Line() {}
        public Line(long time, boolean fromMe, String text) { this.time = time; this.fromMe = fromMe; this.text = text; }
        public long time; public boolean fromMe; public String text;
        public String from; // auteur (null = moi ; chaîne = joueur ou « * » système) — groupes
    }

    /**
     * Every path ends with a save. A readable file is rewritten with added keys and clamped
     * values. A missing file is replaced by defaults; an unreadable one is kept aside first.
     */
    public static ChatConfig load() {
        try {
            if (Files.exists(file())) {
                try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
                    // Gson fills an instance built by the no-arg constructor, so missing keys keep
                    // their field defaults. A key written as null overrides the default, which is
                    // why the checks below restore empty collections. An empty file makes fromJson
                    // return null and leads to the defaults path.
                    ChatConfig c = GSON.fromJson(r, ChatConfig.class);
                    if (c != null) {
                        if (c.history == null) c.history = new java.util.LinkedHashMap<>();
                        if (c.rareWords == null) c.rareWords = new java.util.ArrayList<>();
                        if (c.guildMembers == null) c.guildMembers = new java.util.ArrayList<>();
                        if (c.minimizedWindows == null) c.minimizedWindows = new java.util.ArrayList<>();
                        if (c.windows == null) c.windows = new java.util.LinkedHashMap<>();
                        if (c.groups == null) c.groups = new java.util.LinkedHashMap<>();
                        // Same null repair for each group; members is not checked here.
                        for (Group g : c.groups.values()) {
                            if (g.mods == null) g.mods = new java.util.ArrayList<>();
                            if (g.unsynced == null) g.unsynced = new java.util.ArrayList<>();
                            if (g.pending == null) g.pending = new java.util.ArrayList<>();
                        }
                        if (c.modUsers == null) c.modUsers = new java.util.ArrayList<>();
                        if (c.noModUsers == null) c.noModUsers = new java.util.LinkedHashMap<>();
                        // Migration unique : les admins de groupe et les auteurs de l'historique
                        // des groupes alimentent la liste modUsers.
                        if (!c.modUsersSeeded) {
                            // This migration runs once: the flag set below is persisted by the
                            // save that follows. A group's history is stored under "#" plus its
                            // key in groups.
                            for (java.util.Map.Entry<String, Group> en : c.groups.entrySet()) {
                                Group g = en.getValue();
                                if (g.admin != null && !Groups.containsName(c.modUsers, g.admin))
                                    c.modUsers.add(g.admin);
                                java.util.List<Line> h = c.history.get("#" + en.getKey());
                                if (h == null) continue;
                                // A null author is the local player and "*" marks system lines;
                                // both are skipped. Names rejected by Groups.isValidPseudo and
                                // names already listed are skipped too.
                                for (Line l : h) if (l.from != null && !"*".equals(l.from)
                                        && Groups.isValidPseudo(l.from)
                                        && !Groups.containsName(c.modUsers, l.from))
                                    c.modUsers.add(l.from);
                            }
                            c.modUsersSeeded = true;
                        }
                        if (c.keywords == null) c.keywords = new java.util.ArrayList<>();
                        if (c.ignored == null) c.ignored = new java.util.ArrayList<>();
                        if (c.friends == null) c.friends = new java.util.ArrayList<>();
                        if (c.drafts == null) c.drafts = new java.util.LinkedHashMap<>();
                        // Out-of-range values are pulled to the nearest bound. For example,
                        // mpWidth 500 becomes 420, mpScale 0.2 becomes 0.5 and linesPerWindow 1
                        // becomes 2.
                        c.mpScale = Math.clamp(c.mpScale, 0.5f, 2.0f);
                        c.mpWidth = Math.clamp(c.mpWidth, 120, 420);
                        c.linesPerWindow = Math.clamp(c.linesPerWindow, 2, 30);
                        c.save(); // persiste les clés ajoutées
                        return c;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure lands here, malformed JSON included. The unreadable file is moved aside
            // (".illisible") before the fallback below writes the defaults.
            System.err.println("[FishChat] Config illisible, valeurs par défaut utilisées (ancien fichier : "
                    + SafeFile.keep(file()) + ") : " + e);
        }
        ChatConfig c = new ChatConfig();
        c.save();
        return c;
    }

    /**
     * Errors are only logged, so callers never learn that a save failed and the in-memory values
     * stay as they are.
     */
    public void save() {
        try {
            // The config directory is created first so the first write after install has a parent
            // to go into.
            Files.createDirectories(file().getParent());
            SafeFile.write(file(), GSON.toJson(this));
        } catch (Exception e) {
            System.err.println("[FishChat] Impossible de sauvegarder la config : " + e);
        }
    }
}
