/*
 * Turns the game's boss bars, chat lines and typed commands into event state, and raises timed
 * alerts for the fishing server. Every tick, tick first rebuilds BOOSTERS and BARS from the boss
 * overlay, read by reflection, and hands contest bars to Contest. After its guard, it fires
 * once-only alerts for the Fabuleux slots, contests and the tournament start, plus the join
 * summary and vote reminder. onChat and onCommand record votes, Fabuleux results and contest
 * announcements. onJoin must run on each join, because both join-timed messages wait on joinedAt.
 */
package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Notify;
import fr.pelvarix.fishingroomqol.core.Qol;

public final class Events {
    private Events() {}
    /**
     * name is the bar title with the boost prefix, trailing time and separator removed; left is
     * the trailing clock text, or empty when the title has none.
     */
    public static record Booster(String name, String left) {}
    /**
     * Rebuilt from scratch on every readBossBars call, so it is empty after a reflection failure.
     */
    public static final java.util.List<Booster> BOOSTERS = new java.util.ArrayList<>();
    /**
     * Titles of event-keyword bars that are neither boost bars nor contest bars.
     */
    public static final java.util.List<String> BARS = new java.util.ArrayList<>();
    /**
     * Raw text of the last chat line mentioning concours or tournoi; contestAt holds its capture
     * time in epoch milliseconds.
     */
    public static String contest = "";
    /**
     * Either "<prize> pêché par <player>" or "terminé" when the announcement does not match the
     * pattern.
     */
    public static String fabuleuxResult = "";
    public static long fabuleuxAt = 0, contestAt = 0;
    private static boolean eventBar(String t) {
        String n = Menus.norm(t);
        return n.contains("concours") || n.contains("tournoi") || n.contains("fabuleux") || n.contains("evenement");
    }

    private static final java.time.ZoneId PARIS = java.time.ZoneId.of("Europe/Paris");
    /**
     * Must stay in ascending order: nextFabuleux returns the first slot after now in array order.
     */
    private static final int[] FABULEUX_HOURS = {14, 21};
    /**
     * Captures a trailing H:MM or HH:MM:SS, for example "10:00" from a title ending in "10:00".
     */
    private static final java.util.regex.Pattern TIME = java.util.regex.Pattern.compile("(\\d{1,2}:\\d{2}(?::\\d{2})?)\\s*$");
    private static java.lang.reflect.Field eventsField;
    /**
     * Nothing removes entries, so each key fires at most once for as long as the class is loaded.
     */
    private static final java.util.Set<String> warned = new java.util.HashSet<>(); // clés des alertes déjà données
    /**
     * A joinedAt of 0 means no join has been seen yet, which keeps the summary and the vote
     * reminder silent.
     */
    private static long joinedAt = 0; private static boolean voteShown = false, summaryShown = false;

    /**
     * Restarts both once-per-join messages and their delays.
     */
    public static void onJoin() { joinedAt = System.currentTimeMillis(); voteShown = false; summaryShown = false; }

    /** Horloge de Paris ; un test peut y poser une heure. */
    static java.time.Clock clock = java.time.Clock.system(PARIS);
    /**
     * Reads the replaceable clock, so every time check in tick follows a clock a test sets.
     */
    public static java.time.LocalDateTime now() { return java.time.LocalDateTime.now(clock); }

    /** Prochain créneau de poisson Fabuleux (14 h et 21 h). */
    public static java.time.LocalDateTime nextFabuleux() {
        // Scans today then tomorrow; at 15:30 the 14:00 slot is past and today 21:00 is returned,
        // while at 22:00 tomorrow 14:00 is returned.
        java.time.LocalDateTime now = now();
        for (int d = 0; d < 2; d++) for (int h : FABULEUX_HOURS) {
            java.time.LocalDateTime t = now.toLocalDate().plusDays(d).atTime(h, 0);
            if (t.isAfter(now)) return t;
        }
        return now.plusDays(1);
    }

    /** Tournoi : actif du vendredi 17 h au dimanche 17 h ; relance chaque vendredi 17 h. */
    public static boolean tournoiOn() {
        // Friday 16:59 gives false and 17:00 true; all of Saturday is true; Sunday 16:59 is true
        // and 17:00 false.
        java.time.LocalDateTime n = now(); java.time.DayOfWeek d = n.getDayOfWeek(); java.time.LocalTime t = n.toLocalTime();
        return d == java.time.DayOfWeek.SATURDAY || (d == java.time.DayOfWeek.FRIDAY && t.getHour() >= 17) || (d == java.time.DayOfWeek.SUNDAY && t.getHour() < 17);
    }
    public static java.time.LocalDateTime tournoiNext() {
        java.time.LocalDateTime n = now(); java.time.LocalDate d = n.toLocalDate();
        // While active, the next boundary is the Sunday end, otherwise the Friday start; eight
        // days covers today plus a full week. On Friday at 18:00, i = 2 gives Sunday 17:00.
        java.time.DayOfWeek target = tournoiOn() ? java.time.DayOfWeek.SUNDAY : java.time.DayOfWeek.FRIDAY;
        for (int i = 0; i < 8; i++) { java.time.LocalDateTime c = d.plusDays(i).atTime(17, 0); if (c.getDayOfWeek() == target && c.isAfter(n)) return c; }
        return n.plusDays(7);
    }

    /** Résumé unique des rendez-vous du jour. */
    static void summary() {
        net.minecraft.network.chat.MutableComponent m = net.minecraft.network.chat.Component.literal("Aujourd'hui sur La Fishing Room").withColor(0xFFCC55);
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        // Added only when a future contest time is known.
        if (Profile.nextContestAt > System.currentTimeMillis()) rows.add(new String[]{"Prochain concours", "dans " + Menus.human((Profile.nextContestAt - System.currentTimeMillis()) / 1000)});
        java.time.LocalDateTime fab = nextFabuleux(); rows.add(new String[]{"Poisson fabuleux", fab.getHour() + " h · dans " + until(fab)});
        rows.add(new String[]{"Tournoi", tournoiOn() ? "en cours · fin dans " + until(tournoiNext()) : "vendredi 17 h · dans " + until(tournoiNext())});
        if (!BOOSTERS.isEmpty()) rows.add(new String[]{"Boosts", String.join(", ", BOOSTERS.stream().map(Booster::name).toList())});
        rows.add(new String[]{"Vote du jour", votedToday() ? "fait ✔" : "à faire (/vote)"});
        // Shows the larger of the board objectives and the local quests, over the configured slot
        // count.
        if (BoardData.objectifs.size() > 0 || Qol.CONFIG.questSlots > 3) rows.add(new String[]{"Quêtes de zone", Math.max(BoardData.objectifs.size(), Quests.here().size()) + "/" + Qol.CONFIG.questSlots});
        if (Hdv.pending() > 0) rows.add(new String[]{"HDV", Hdv.pending() + " à récupérer"});
        // Each row sits on its own indented line, with a grey label and a white value.
        for (String[] r : rows) m.append(net.minecraft.network.chat.Component.literal("\n  " + r[0] + " : ").withColor(0xAAAAAA)).append(net.minecraft.network.chat.Component.literal(r[1]).withColor(0xFFFFFF));
        Qol.say(m);
    }

    /**
     * Clamps past times to zero seconds before formatting.
     */
    public static String until(java.time.LocalDateTime t) { return Menus.human(Math.max(0, java.time.temporal.ChronoUnit.SECONDS.between(now(), t))); }
    /**
     * Compares the ISO date in Paris, so the vote state resets at Paris midnight.
     */
    public static boolean votedToday() { return java.time.LocalDate.now(PARIS).toString().equals(Qol.CONFIG.lastVoteDay); }
    public static void markVoted() { Qol.CONFIG.lastVoteDay = java.time.LocalDate.now(PARIS).toString(); Qol.CONFIG.save(); }
    /** Détection « vote fait » + signalement de la vente à la sacoche sur « vendre tout ». */
    public static void onCommand(String cmd) {
        if (Menus.norm(cmd).startsWith("vendre tout")) Sacoche.onSold();
        // A case-insensitive prefix check, so any command beginning with "vote" counts.
        if (cmd.toLowerCase(java.util.Locale.ROOT).startsWith("vote")) markVoted();
    }
    public static void onChat(String msg) {
        String n = Menus.norm(msg);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        String me = mc.player == null ? "" : Menus.norm(mc.player.getGameProfile().name());
        // The "a vote" phrase counts only with the player's own name; the two thank-you phrases
        // count on their own.
        if (!me.isEmpty() && n.contains(me) && (n.contains("a vote") || n.contains("merci d'avoir vote") || n.contains("merci pour ton vote"))) markVoted();
        else if (n.contains("merci d'avoir vote") || n.contains("merci pour ton vote")) markVoted();
        // Poisson fabuleux pêché : « <joueur> a pêché le poisson Fabuleux : <prix> ! »
        if (n.contains("poisson fabuleux") && n.contains("termine")) {
            // Runs on the raw message to keep the accents and the capital F; "Joueur a pêché le
            // poisson Fabuleux : 500 pièces !" gives "500 pièces pêché par Joueur".
            java.util.regex.Matcher fm = java.util.regex.Pattern.compile("^\\W*(\\S+) a p[eê]ch[eé] le poisson Fabuleux\\s*:\\s*(.+?)\\s*!")
                    .matcher(msg);
            fabuleuxResult = fm.find() ? fm.group(2) + " pêché par " + fm.group(1) : "terminé";
            fabuleuxAt = System.currentTimeMillis();
        }
        // Concours : mémorise l'annonce
        if (n.contains("concours") || n.contains("tournoi")) { contest = msg; contestAt = System.currentTimeMillis(); }
    }

    public static void tick(net.minecraft.client.Minecraft mc) {
        readBossBars(mc);
        // The boss bars are read before this guard, so the lists stay current even when alerts are
        // off or the player is elsewhere.
        if (!Qol.on("evenements") || mc.player == null || !fr.pelvarix.fishingroomqol.fishing.Fishing.onFishingRoom(mc)) return;
        java.time.LocalDateTime now = now();

        // Résumé unique à l'arrivée
        if (Qol.CONFIG.joinSummary && !summaryShown && joinedAt > 0 && System.currentTimeMillis() - joinedAt > 15000 && mc.gui.screen() == null) {
            summaryShown = true; summary();
        }
        // Poisson fabuleux (14 h / 21 h Paris)
        if (Qol.CONFIG.eventsFabuleux) {
            java.time.LocalDateTime fab = nextFabuleux();
            long inSec = java.time.temporal.ChronoUnit.SECONDS.between(now, fab);
            // The key holds the slot date and time, so each slot gives one warning.
            String k5 = "fab5-" + fab;
            // The 240 to 300 s window fires in the fifth minute before a slot. The key holds the
            // slot time, so each slot is warned once.
            if (inSec <= 300 && inSec > 240 && warned.add(k5)) {
                Notify.big(Notify.Kind.AUTRE, null, Notify.icon("evenements"), "Poisson fabuleux dans 5 min", 0xFF77EE, "À " + fab.getHour() + " h : prépare ta canne !", true); }
            for (int h : FABULEUX_HOURS) {
                String k0 = "fab0-" + now.toLocalDate() + "-" + h;
                // Fires during minute :00 of a slot hour; keying by date and hour warns once per
                // slot per day.
                if (now.getHour() == h && now.getMinute() == 0 && warned.add(k0)) {
                    Notify.big(Notify.Kind.AUTRE, null, Notify.icon("evenements"), "Poisson fabuleux !", 0xFF77EE, "C'est l'heure, il est dans l'eau.", true); }
            }
        }
        // Concours : 5 min d'avance
        long inC = fr.pelvarix.fishingroomqol.fishing.Profile.nextContestAt - System.currentTimeMillis();
        // Dividing the contest time by 300000 keys the warning to that contest, so it fires once,
        // 240 to 300 s ahead.
        if (inC > 0 && inC <= 300000 && inC > 240000 && warned.add("c" + (fr.pelvarix.fishingroomqol.fishing.Profile.nextContestAt / 300000))) {
            Notify.big(Notify.Kind.AUTRE, null, Notify.icon("evenements"), "Concours dans 5 min", 0xFFCC33, "Prépare-toi !", true);
        }
        // Tournoi : début le vendredi 17 h
        if (Qol.CONFIG.eventsTournoi && now.getDayOfWeek() == java.time.DayOfWeek.FRIDAY && now.getHour() == 17 && now.getMinute() == 0) {
            String kt = "tournoi-" + now.toLocalDate();
            if (warned.add(kt)) {
                Notify.big(Notify.Kind.AUTRE, null, Notify.icon("evenements"), "Le tournoi commence", 0xFFCC33, "Jusqu'à dimanche 17 h", true); }
        }
        // Rappel de vote (1 fois, 1 min après l'arrivée, si pas encore fait aujourd'hui)
        if (Qol.CONFIG.voteReminder && !voteShown && joinedAt > 0 && System.currentTimeMillis() - joinedAt > 60000 && !votedToday()) {
            voteShown = true;
            fr.pelvarix.fishingroomqol.core.Hud.showBanner(net.minecraft.network.chat.Component.literal("Pense à voter aujourd'hui").withStyle(net.minecraft.ChatFormatting.GREEN, net.minecraft.ChatFormatting.BOLD),
                    net.minecraft.network.chat.Component.literal("Tape /vote : récompenses à la clé"), 8000);
        }
    }

    /** Les barres de boss du jeu, dans l'ordre : le champ privé « events » de son BossHealthOverlay. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<java.util.UUID, net.minecraft.client.gui.components.LerpingBossEvent> bossBars(net.minecraft.client.Minecraft mc) throws ReflectiveOperationException {
        // The field is looked up once and cached.
        if (eventsField == null) { eventsField = net.minecraft.client.gui.components.BossHealthOverlay.class.getDeclaredField("events"); eventsField.setAccessible(true); }
        // Returns the overlay's own map, so changes made through it alter what the game draws.
        return (java.util.Map<java.util.UUID, net.minecraft.client.gui.components.LerpingBossEvent>) eventsField.get(mc.gui.hud.getBossOverlay());
    }

    /** Dessine les barres de boss du jeu (draw) sans celle du concours tant que {@link Contest#hideBar()}. */
    public static void withoutContestBar(Runnable draw) {
        // all is an ordered copy; when it is non-null, the live map has been changed and must be
        // restored.
        java.util.Map<java.util.UUID, net.minecraft.client.gui.components.LerpingBossEvent> bars = null, all = null;
        // The contest bar leaves the overlay's map for this frame only; if the check throws, every bar is drawn.
        try {
            if (Contest.hideBar()) {
                bars = bossBars(net.minecraft.client.Minecraft.getInstance());
                all = new java.util.LinkedHashMap<>(bars);
                // Removes matching bars straight from the live map, just for the draw below.
                bars.values().removeIf(ev -> Contest.isBar(BoardData.clean(ev.getName().getString())));
            }
        } catch (Throwable ignored) {}
        // The finally restores every original entry in its original order, even if draw throws.
        try { draw.run(); } finally { if (all != null) { bars.clear(); bars.putAll(all); } }
    }

    /** Barres de boss actuelles : boosts, concours et événements (mot-clé). Vide si aucune. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void readBossBars(net.minecraft.client.Minecraft mc) {
        // Cleared first, so a failure part way through leaves both lists empty.
        BOOSTERS.clear(); BARS.clear();
        try {
            // Any reflection failure lands in the catch below and leaves both lists empty for this
            // tick.
            for (net.minecraft.client.gui.components.LerpingBossEvent ev : bossBars(mc).values()) {
                String title = BoardData.clean(ev.getName().getString());
                if (title.isEmpty()) continue;
                java.util.regex.Matcher tm = TIME.matcher(title);
                // With a title "Boost global x1.5 · par la ville 10:00", left is "10:00" and name
                // is "×1,5 · ville", after the prefix strip, the decimal rewrite and the "par la"
                // removal.
                if (Menus.norm(title).startsWith("boost")) {
                    String time = tm.find() ? tm.group(1) : "";
                    String name = (time.isEmpty() ? title : title.substring(0, tm.start()).trim())
                            .replaceFirst("(?i)^boost(?:er)?\\s+(?:global\\s+)?", "")
                            .replaceFirst("\\s*[·•-]\\s*$", "")
                            .replaceAll("x(\\d+)\\.(\\d)", "×$1,$2")                        // x1.2 → ×1,2
                            .replace(" · par la ", " · ").trim();                           // retire « par la »
                    BOOSTERS.add(new Booster(name, time));
                } else if (Contest.isBar(title)) Contest.onBar(title);
                else if (eventBar(title)) BARS.add(title);
            }
        } catch (Throwable ignored) {}
    }
}
