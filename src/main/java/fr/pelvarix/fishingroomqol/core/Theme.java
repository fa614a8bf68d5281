package fr.pelvarix.fishingroomqol.core;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * The built-in skins (Sombre, Fishing Room, Clair, Néon, Verre, Noël) plus
 * the live customizer's accent override ({@link #skin}). {@link #current}
 * resolves the active theme: Noël is an event theme that takes over on its
 * own while its season runs, unless that season has been opted out.
 */
public enum Theme {
    SOMBRE("sombre", "Sombre", 0xF0101014, 0xFF16161C, 0xFF1E1E26, 0xFF282833,
            0xFF30303C, 0xFFF2F2F5, 0xFF9696A6, 0xFFE0A030, 0x000000, true),
    FISHING("fishing", "Fishing Room", 0xF0081420, 0xFF0B1B2B, 0xFF10253A, 0xFF16314C,
            0xFF1F4C70, 0xFFEAF6FF, 0xFF9CC0D8, 0xFF3FC8FF, 0x061320, true),
    CLAIR("clair", "Clair", 0xF0E9E9EF, 0xFFF4F4F8, 0xFFFFFFFF, 0xFFE3E1EE,
            0xFFC9C7D6, 0xFF1C1B24, 0xFF5D5B6E, 0xFF2C7FB8, 0x15131C, false),
    NEON("neon", "Néon", 0xF006080F, 0xFF0A0E18, 0xFF0E1424, 0xFF142038,
            0xFF00C8F0, 0xFFEFFFFF, 0xFF7FA6C2, 0xFF00F0C0, 0x02101A, true),
    VERRE("verre", "Verre", 0x900C0C12, 0x60181820, 0x701E1E28, 0x902E2E3C,
            0x60FFFFFF, 0xFFFFFFFF, 0xFFCACAD4, 0xFF8FD3FF, 0x000000, true),
    NOEL("noel", "Noël", 0xF21C0809, 0xFF250B0D, 0xFF341115, 0xFF46171C,
            0xFF7A2A24, 0xFFFFF4EC, 0xFFDDB9AE, 0xFF3DBE5A, 0x1C0809, true);

    public final String id, label;
    public final int background, sidebar, card, cardHover, border, text, subtext, accent, hudRgb;
    public final boolean shadow;

    Theme(String id, String label, int background, int sidebar, int card, int cardHover,
          int border, int text, int subtext, int accent, int hudRgb, boolean shadow) {
        this.id = id;
        this.label = label;
        this.background = background;
        this.sidebar = sidebar;
        this.card = card;
        this.cardHover = cardHover;
        this.border = border;
        this.text = text;
        this.subtext = subtext;
        this.accent = accent;
        this.hudRgb = hudRgb;
        this.shadow = shadow;
    }

    /**
     * Matching ignores case; an unknown or null id gives FISHING rather than failing.
     */
    public static Theme byId(String id) {
        for (Theme theme : values()) if (theme.id.equalsIgnoreCase(id)) return theme;
        return FISHING;
    }

    /**
     * The configured theme, falling back to the one chosen before an event
     * theme when that event is out of season. Noël takes over while its
     * season switches it on automatically and the season isn't opted out.
     */
    public static Theme current() {
        Theme theme = byId(Qol.CONFIG.theme);
        if (theme.event() && !theme.eventAvailable()) {
            Theme before = byId(Qol.CONFIG.themeBeforeEvent);
            // If the remembered pre-event theme is itself an event theme, FISHING is used instead,
            // so an out-of-season event theme never comes back from here.
            theme = before.event() ? FISHING : before;
        }
        // This runs after the fallback, so a running season overrides any configured theme, even
        // one picked by hand, until that season is opted out.
        if (Qol.CONFIG.eventThemes && Noel.autoNow() && !optedOut(Noel.season())) return NOEL;
        return theme;
    }

    /** A zone theme; none of the built-in skins is one. */
    public boolean zone() {
        return false;
    }

    /** Whether the theme animates; event themes do. */
    public boolean animated() {
        return event();
    }

    /** An event theme, tied to a season (Noël). */
    public boolean event() {
        return this == NOEL;
    }

    /** False outside the season window (always true for non-event themes). */
    public boolean eventAvailable() {
        return this != NOEL || Noel.available();
    }

    /** The theme's season is currently switching it on automatically. */
    public boolean eventAutoNow() {
        return this == NOEL && Noel.autoNow();
    }

    /** Season id this theme belongs to ("" for non-event themes). */
    public String eventSeason() {
        return this == NOEL ? Noel.season() : "";
    }

    /** The season is opted out of its automatic switch. */
    public static boolean optedOut(String season) {
        String list = Qol.CONFIG.eventOptOut;
        // An empty season never matches, so non-event themes are never opted out. Entries must
        // match exactly; spaces around commas are not trimmed.
        return list != null && !season.isEmpty() && Arrays.asList(list.split(",")).contains(season);
    }

    /**
     * Rebuilds the comma list without blanks or duplicates, in first-seen order: "a,,b,a" with "c"
     * added becomes "a,b,c".
     */
    private static void setOptOut(String season, boolean out) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        String list = Qol.CONFIG.eventOptOut;
        if (list != null) for (String s : list.split(",")) if (!s.isBlank()) set.add(s);
        if (out) set.add(season); else set.remove(season);
        Qol.CONFIG.eventOptOut = String.join(",", set);
    }

    /** Picks a theme and persists it. */
    public static void choose(Theme theme) {
        QolConfig config = Qol.CONFIG;
        // An out-of-season event theme is ignored, and nothing is saved.
        if (theme.event() && !theme.eventAvailable()) return;
        Theme before = byId(config.theme);
        // Only a non-event theme is remembered, so moving between event themes keeps the choice to
        // fall back to when the season ends.
        if (theme.event() && !before.event()) config.themeBeforeEvent = before.id;
        // For each event running automatically: choosing it clears its
        // season's opt-out, choosing any other theme opts the season out.
        for (Theme t : values()) {
            if (t.event() && t.eventAutoNow())
                setOptOut(t.eventSeason(), t != theme);
        }
        config.theme = theme.id;
        config.save();
    }

    /**
     * The panel accent: the customizer's skin while set, else the configured
     * accent when not 0, else the theme's own accent.
     */
    public static int accent() {
        // The customizer's preview wins over the saved accent until skin is set back to null.
        if (skin != null) return skin.accent;
        int custom = Qol.CONFIG.accent;
        return custom != 0 ? custom : current().accent;
    }

    /**
     * Accent override from the live customizer; null means no override.
     */
    public static Theme skin;

    /**
     * Ordered accent menu. Index 0 is "follow the theme" (accent = 0); the
     * rest are fixed hues.
     */
    public static final int[] ACCENTS = {0, 0xFFD9A93C, 0xFF9B5CFF, 0xFF3FC8FF, 0xFF4CD964, 0xFFFF5A5F, 0xFFFF7AC6};
    /**
     * Indexed in step with ACCENTS; both arrays must keep the same length and order.
     */
    public static final String[] ACCENT_NAMES = {"Du thème", "Or", "Violet", "Cyan", "Vert", "Rouge", "Rose"};

    /** Foreground that reads on the given accent: dark text on light, white on dark. */
    public static int onAccent(int accent) {
        // Rec. 709 luma; alpha is masked out. For 0xFF3FC8FF: 0.2126*63 + 0.7152*200 + 0.0722*255
        // = 174.8, and 174.8/255 = 0.69 > 0.55, which gives dark text.
        double luma = 0.2126 * (accent >> 16 & 255) + 0.7152 * (accent >> 8 & 255) + 0.0722 * (accent & 255);
        return luma / 255.0 > 0.55 ? 0xFF14141A : 0xFFFFFFFF;
    }

    /** A copy of {@code argb} whose alpha channel is {@code alpha} (0..255). */
    public static int withAlpha(int argb, int alpha) {
        // Out-of-range alpha is clamped, so 300 gives 255 and -5 gives 0.
        return Math.clamp(alpha, 0, 255) << 24 | (argb & 0x00FFFFFF);
    }

    /** Linear interpolation between two ARGB colours ({@code t} in 0..1). */
    public static int mix(int a, int b, float t) {
        // Alpha uses >>> because opaque colours are negative ints; >> would sign-extend. Each
        // channel rounds on its own: 0x00 to 0xFF at t = 0.5 gives 127.5, which rounds to 0x80.
        int aa = a >>> 24, ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
        int ba = b >>> 24, br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
        return Math.round(aa + (ba - aa) * t) << 24
                | Math.round(ar + (br - ar) * t) << 16
                | Math.round(ag + (bg - ag) * t) << 8
                | Math.round(ab + (bb - ab) * t);
    }

}
