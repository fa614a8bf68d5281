/*
 * Holds every persisted setting of the mod as public fields that Gson maps one to one onto a
 * pretty-printed JSON file in the Fabric config directory. Each field initialiser is its default,
 * because Gson builds the object through the no-argument constructor and only overwrites keys
 * present in the file. load() reads the file, puts back the collections that a null key would have
 * wiped, and saves at once so keys new to the class appear in the file. save() writes the whole
 * object through SafeFile.write. The nested PanelLayout, InvButton and HdvListing objects are
 * serialised inside the same document.
 */
package fr.pelvarix.fishingroomqol.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.pelvarix.fishingroomqol.features.Macros;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/** Réglages du mod persistés (JSON), même schéma que {@code chat/ChatConfig} : une clé absente
 *  du fichier garde sa valeur par défaut. */
public class QolConfig {
    /**
     * Shared by load and save; pretty printing keeps the file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Resolved again on every call rather than cached, so load and save both follow whatever
     * directory the loader reports.
     */
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("fishingroomqol.json");
    }

    // ---- Modules et hub -------------------------------------------------
    /** État on/off de chaque module ; une clé absente suit Qol.STARTS_ON. */
    public Map<String, Boolean> modules = new LinkedHashMap<>();
    public List<String> favorites = new ArrayList<>();
    public String favTop = ""; // module épinglé en tête ("" = aucun)
    /**
     * Null by default, unlike the other collections, and load() does not refill it, so every
     * reader must handle null.
     */
    public List<String> hubCollapsed; // sections repliées (créée au premier repli)
    public boolean welcomed = false;
    public boolean joinHint = true;
    public boolean hudOff = false;
    public String seenChangelog, announcedChangelog; // null = pas encore lu / annoncé
    public String skippedVersion;
    public boolean updateCheck = true;
    public boolean animations = true;
    public boolean menuTab = true;
    public boolean backgroundNotice = false; // prévenu une fois de la lecture en arrière-plan

    // ---- Thème ----------------------------------------------------------
    public String theme = "fishing";
    public String themeBeforeEvent;
    public boolean eventThemes = true;
    public String eventOptOut = ""; // saisons refusées, ex. "noel-2026"
    public String eventAnnounced;
    public boolean eventSound = true;
    public boolean eventHudFx = true;
    public int accent = 0; // 0 = accent du thème

    // ---- HUD ------------------------------------------------------------
    /** Profil → id de panneau → placement. */
    public Map<String, Map<String, PanelLayout>> profiles = new LinkedHashMap<>();
    public String activeProfile = "Pêche";
    public Set<String> customProfiles = new LinkedHashSet<>(); // profils réglés dans l'éditeur
    public boolean autoProfile = true;
    public String hudStyle = "epure"; // "epure" ou "classique"
    public boolean themedHud = false;
    public boolean hudBorder = false;
    public boolean hudNoOverlap = true;
    public boolean hudColumns = true;
    public boolean hudAutoScale = true;
    public boolean hudMinText = true;
    public boolean hudDimMenus = true;
    public boolean hudFold = true;
    public boolean snap = true; // aimantage de l'éditeur
    public List<String> notes = new ArrayList<>(); // pense-bête

    // ---- Pêche ----------------------------------------------------------
    public int sessionGoal = 0; // en milliers, 0 = aucun objectif
    public int fishNoteSeconds = 8;
    public boolean fishRareSound = true;
    public boolean fishScreenshot = true;
    public int questsShown = 4;
    public int questSlots = 3; // places de quêtes de zone, lues dans /quetes
    public boolean artisanNotify = true;
    public boolean artisanCraftable = true;
    public boolean eventsFabuleux = true;
    public boolean eventsTournoi = true;
    public boolean voteReminder = true;
    public boolean joinSummary = true;
    public String lastVoteDay = ""; // date ISO (Paris)
    public boolean notifySound = true;
    public boolean notifyRare = true;
    public boolean notifyQuest = true;
    public boolean notifyInventory = true;
    public boolean autoReadGear = true;
    public int baitLow = 10; // 0 = vide
    public boolean contestHideBar = true;
    public int contestSoon = 5; // minutes, 0 = non

    // ---- Inventaire -----------------------------------------------------
    public boolean invStats = true;
    public boolean richTooltip = true;
    public boolean hdvPrices = true;
    public boolean rarityMarker = true;
    public boolean invSearch = true;
    public boolean lockSlots = true;
    /**
     * Like the other collections, load() restores this to an empty set when the file holds null
     * for it.
     */
    public Set<Integer> lockedSlots = new LinkedHashSet<>();
    public List<InvButton> invButtons; // null = Inventaire.defaults()
    public int invDefaults = 0; // niveau de migration des boutons
    public boolean invButtonsOpen = false;

    // ---- HDV ------------------------------------------------------------
    public int hdvPending = 0;
    public String hdvLast = "";
    public List<HdvListing> hdvListings = new ArrayList<>();
    public long hdvListingsAt = 0;

    // ---- Outils ---------------------------------------------------------
    public boolean discordZone = true;
    public boolean discordTime = true;
    public boolean discordActivity = true;
    public boolean discordGuild = true;
    public boolean coordsDirection = true;
    public boolean coordsAngles = true;
    public boolean streamMoney = true;
    public boolean streamCoords = true;
    public boolean streamGuild = true;
    public boolean streamIdle = true;
    public boolean streamMp = true;
    public boolean streamChatCoords = true;
    public int zoomLevel = 4; // 2 à 10
    public boolean zoomSmooth = true;
    public Macros.Cfg macros; // null = créée par Macros.cfg()

    /** Placement d'un panneau : ancre 0 = gauche/haut, 1 = droite/bas, 2 = centre, 3 = libre
     *  (ratios px/py). */
    public static class PanelLayout {
        public boolean visible = true;
        public float scale = 1f;
        public int alpha = 150; // opacité du fond, 0–255
        /**
         * Anchor codes as listed above; both default to 0, the left/top anchor.
         */
        public int ax, ay;
        public int dx = 4, dy = 4; // marges depuis l'ancre
        /**
         * The seven-argument constructor does not set these; copy() carries them over by hand.
         */
        public float px, py; // position libre, 0..1
        public boolean stack; // se cale sous le panneau parent

        /**
         * Gson uses this constructor, so the field defaults hold for any key missing from a stored
         * layout.
         */
        public PanelLayout() {}

        public PanelLayout(boolean visible, float scale, int alpha, int ax, int ay, int dx, int dy) {
            this.visible = visible; this.scale = scale; this.alpha = alpha;
            this.ax = ax; this.ay = ay; this.dx = dx; this.dy = dy;
        }

        /**
         * Every field is a primitive, so the copy shares nothing with this layout.
         */
        public PanelLayout copy() {
            PanelLayout c = new PanelLayout(visible, scale, alpha, ax, ay, dx, dy);
            // The constructor takes only seven fields; any new field must also be copied here, or
            // copies reset it to its default.
            c.px = px; c.py = py; c.stack = stack;
            return c;
        }
    }

    /** Bouton de l'inventaire : icône (id d'objet), nom, commande ("/cmd", texte ou "frq:…"). */
    public static class InvButton {
        public String icon, name, command;

        public InvButton(String icon, String name, String command) {
            this.icon = icon; this.name = name; this.command = command;
        }

        /**
         * Strings are immutable, so this field-by-field copy is independent of the original.
         */
        public InvButton copy() { return new InvButton(icon, name, command); }
    }

    /** Une annonce du joueur à l'HDV. */
    public static class HdvListing {
        public String name;
        public long price;
        public long expires; // epoch ms
    }

    /**
     * Comme ChatConfig.load : un fichier lisible est complété et réécrit ; un fichier absent ou
     * illisible est remplacé par les valeurs par défaut (l'illisible est d'abord mis de côté).
     */
    public static QolConfig load() {
        try {
            // A missing file skips straight to the defaults below, without calling SafeFile.keep.
            if (Files.exists(file())) {
                try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
                    // Gson returns null for an empty document, which also falls through to fresh
                    // defaults.
                    QolConfig c = GSON.fromJson(r, QolConfig.class);
                    if (c != null) {
                        // Une clé écrite à null écrase le défaut : on rend les collections.
                        if (c.modules == null) c.modules = new LinkedHashMap<>();
                        if (c.favorites == null) c.favorites = new ArrayList<>();
                        if (c.profiles == null) c.profiles = new LinkedHashMap<>();
                        if (c.customProfiles == null) c.customProfiles = new LinkedHashSet<>();
                        if (c.notes == null) c.notes = new ArrayList<>();
                        if (c.lockedSlots == null) c.lockedSlots = new LinkedHashSet<>();
                        if (c.hdvListings == null) c.hdvListings = new ArrayList<>();
                        // hdvLast is the only string restored here; other strings such as favTop
                        // or theme stay null if the file writes null.
                        if (c.hdvLast == null) c.hdvLast = "";
                        c.save(); // persiste les clés ajoutées
                        return c;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or any read error lands here; the try-with-resources has already
            // closed the reader, and the bad file is moved aside before the save below can
            // overwrite it. The message prints null when that move fails.
            System.err.println("[FishingRoom QoL] Config illisible, valeurs par défaut utilisées (ancien fichier : "
                    + SafeFile.keep(file()) + ") : " + e);
        }
        // Reached when the file is absent, decodes to null, or failed above; saving right away
        // creates the file on first launch.
        QolConfig c = new QolConfig();
        c.save();
        return c;
    }

    public void save() {
        try {
            // The directory may not exist on a fresh install, and SafeFile.write creates its
            // temporary file inside it.
            Files.createDirectories(file().getParent());
            SafeFile.write(file(), GSON.toJson(this));
        } catch (Exception e) {
            System.err.println("[FishingRoom QoL] Impossible de sauvegarder la config : " + e);
        }
    }
}
