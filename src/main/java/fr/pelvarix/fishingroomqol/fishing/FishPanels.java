/*
 * Builds the lines of the fishing HUD panels. Each public list method reads static state from
 * BoardData, Fishing, Profile, Quests, Events, Artisan and Contest, and returns Panel.Line rows
 * that the panel code draws. Most of them first check live(). When it fails they return an empty
 * list, or, when prev is true, a fixed set of preview lines. Fields that read as negative or empty
 * are treated as unknown, and their rows are left out. Shared helpers handle colouring (styled),
 * thousands grouping (fmt), compact amounts (compact) and hour durations (duration), and
 * priseAlpha fades the catch panel.
 */
package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Small;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Contenu des panneaux pêche. Chaque fonction renvoie les lignes à afficher,
 * lues sur les données réelles (BoardData / Fishing / Sacoche / Journal) ;
 * un champ inconnu n'apparaît simplement pas.
 *
 * prev = true : valeurs fictives d'aperçu quand rien n'est lu.
 * `sample` donne une ligne d'exemple pour la liste des panneaux.
 */
public final class FishPanels {
    /**
     * The class holds only static members and is never instantiated.
     */
    private FishPanels() {}

    /**
     * Colours are plain 24-bit RGB values with no alpha, passed to Component.withColor through
     * styled.
     */
    static final int RED = 0xFF6655;
    static final int CYAN = 0x55CCFF;
    static final int GOLD = 0xFFCC55;
    static final int AQUA = 0x66CCFF;
    static final int PINK = 0xFF77EE;
    static final int GREEN = 0x55FF55;
    static final int GRAY = 0x9AA8AD;
    static final int WHITE = 0xFFFFFF;
    // accents des panneaux
    static final int ACC_PECHEUR = 0xFFCC55;
    static final int ACC_SESSION = 0x55CCFF;
    static final int ACC_OBJ     = 0x55FF55;
    static final int ACC_ARTISAN = 0xFFB044;
    static final int ACC_EVENTS  = 0xFF77EE;
    /**
     * Difficulty colours for zone quests: FACILE for rank 1 and other ranks, MOYENNE for rank 2,
     * DIFFICILE for rank 3.
     */
    static final int FACILE = 0x66EE66, MOYENNE = 0xFFB044, DIFFICILE = 0xFF5555;
    /** En dessous de 10 min de suivi, pas de taux par heure ni d'estimation. */
    static final double MIN_HOURS = 10.0 / 60.0;

    /**
     * Returns a plain Component; callers that need to append text call copy() on it to get a
     * MutableComponent.
     */
    private static Component styled(String s, int rgb) {
        return Component.literal(s).withColor(rgb);
    }

    /** Joueur dans la salle de pêche, avec les données du tableau lues. */
    private static boolean live() {
        // All three conditions must hold: a player exists, the client is in the fishing room, and
        // the board data has been read.
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && Fishing.onFishingRoom(mc) && BoardData.present;
    }


    // ---- Mon pêcheur ------------------------------------------------------

    public static List<Panel.Line> pecheur(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        // Outside the fishing room, or before the board is read, nothing is shown unless this is a
        // preview; a preview gets hard-coded sample rows.
        if (!live()) {
            if (!prev) return lines;
            lines.add(Panel.Line.head(styled("Mon pêcheur", WHITE), styled("Pêcheur", GRAY), ACC_PECHEUR));
            lines.add(Panel.Line.row(styled("Niveau 12", WHITE), styled("7 %", GRAY), 0.07f, ACC_PECHEUR));
            lines.add(Panel.Line.row(styled("Pièces", GRAY), styled("1 176", ACC_PECHEUR)));
            lines.add(Panel.Line.row(styled("Éclats", GRAY), styled("21", WHITE)));
            lines.add(Panel.Line.row(styled("Zone", GRAY), styled("Valsureau Nv.2", WHITE)));
            lines.add(Panel.Line.row(styled("Puissance", GRAY), styled("2 675", WHITE)));
            return lines;
        }
        Minecraft mc = Minecraft.getInstance();
        int lvl = BoardData.level;
        // Clean mode replaces the text header with a profile line (skin, name, level bar);
        // otherwise a head line shows the grade when it is known.
        if (Panel.clean() && mc.player != null) {
            // mode épuré : tête et nom du joueur, barre de niveau
            int pct = Math.max(0, BoardData.levelPct);
            Component name = styled(mc.player.getGameProfile().name(), WHITE);
            // The tab-list display name replaces the profile name only when the connection and the
            // player's tab entry both exist and the entry has a custom name.
            net.minecraft.client.multiplayer.PlayerInfo pi =
                    mc.getConnection() == null ? null
                            : mc.getConnection().getPlayerInfo(mc.player.getUUID());
            if (pi != null && pi.getTabListDisplayName() != null)
                name = pi.getTabListDisplayName();
            String nivTxt = "Niveau " + Math.max(0, lvl) + " · " + pct + " %";
            // The time to the next level is remaining fraction divided by levelRate, in hours. For
            // example, 40 % with a rate of 0.3 per hour gives 0.6 / 0.3 = 2.0 h, shown as "2 h
            // 00". It needs at least MIN_HOURS of tracking and a positive rate.
            if (Fishing.hours() >= MIN_HOURS && Fishing.levelRate() > 0 && BoardData.levelPct >= 0) {
                double rem2 = (1.0 - BoardData.levelPct / 100.0) / Fishing.levelRate();
                nivTxt += " · Nv." + (lvl + 1) + " ≈ " + duration(rem2);
            }
            lines.add(Panel.Line.profile(
                    mc.player.getSkin(), name,
                    Small.caps(styled(nivTxt, GRAY)),
                    pct / 100f, ACC_PECHEUR));
        } else {
            lines.add(Panel.Line.head(styled("Mon pêcheur", WHITE),
                BoardData.grade.isEmpty() ? null : styled(BoardData.grade, GRAY), ACC_PECHEUR));
        }
        // The classic level row appears only when the level is known (not negative) and clean mode
        // is off, since clean mode already shows the level in the profile line.
        if (lvl >= 0 && !Panel.clean()) {
            int pct = Math.max(0, BoardData.levelPct);
            String levTxt = pct + " %";
            if (Fishing.hours() >= MIN_HOURS && Fishing.levelRate() > 0 && BoardData.levelPct >= 0) {
                double rem = (1.0 - BoardData.levelPct / 100.0) / Fishing.levelRate();
                levTxt += " · Nv." + (lvl + 1) + " ≈ " + duration(rem);
            }
            lines.add(Panel.Line.row(styled("Niveau " + lvl, WHITE), styled(levTxt, GRAY), pct / 100f, ACC_PECHEUR));
        }
        // Each counter row appears only when its board value is not negative, and a negative value
        // marks it as not read.
        if (BoardData.coins >= 0)
            lines.add(Panel.Line.row(styled("Pièces", GRAY), styled(fmt(BoardData.coins), ACC_PECHEUR)));
        if (BoardData.shards >= 0) {
            // prochain éclat : affiché seulement quand le compteur de prises est fiable
            String next = "";
            // The next shard is counted as 25 minus the catches since the last one, never below 1.
            // For example, 18 catches gives "+1 dans 7", and 30 catches gives "+1 dans 1".
            if (Fishing.shardCounterSure)
                next = " · +1 dans " + Math.max(1, 25 - Fishing.catchesSinceShard);
            lines.add(Panel.Line.row(styled("Éclats", GRAY),
                styled(fmt(BoardData.shards), WHITE).copy().append(styled(next, GRAY))));
        }
        if (BoardData.shells >= 0)
            lines.add(Panel.Line.row(styled("Shells", GRAY), styled(fmt(BoardData.shells), WHITE)));
        // jauge de garantie de variante, lue sur le profil
        var pd = Profile.DATA;
        // The row needs a positive pityMax so that the bar fraction pity / pityMax never divides
        // by zero. The multiplier suffix is added only when pityChance is non-empty.
        if (pd.pity >= 0 && pd.pityMax > 0)
            lines.add(Panel.Line.row(styled("Garantie variante", GRAY),
                styled(pd.pity + "/" + pd.pityMax, WHITE).copy()
                    .append(styled(pd.pityChance.isEmpty() ? "" : " · ×" + pd.pityChance, PINK)),
                pd.pity / (float) pd.pityMax, PINK));
        // The zone level suffix is added only when it is positive.
        if (!BoardData.zone.isEmpty())
            lines.add(Panel.Line.row(styled("Zone", GRAY), styled(BoardData.zone
                + (BoardData.zoneLevel > 0 ? " Nv." + BoardData.zoneLevel : ""), WHITE)));
        if (BoardData.power >= 0)
            lines.add(Panel.Line.row(styled("Puissance", GRAY), styled(fmt(BoardData.power), WHITE)));
        return lines;
    }

    // ---- Ma session -------------------------------------------------------

    public static List<Panel.Line> session(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        if (!live()) {
            if (!prev) return lines;
            lines.add(Panel.Line.head(styled("Ma session", WHITE), styled("42 min", GRAY), ACC_SESSION));
            lines.add(Panel.Line.row(styled("Poissons", GRAY), styled("56", WHITE).copy().append(styled(" · 80/h", GRAY))));
            lines.add(Panel.Line.row(styled("Argent gagné", GRAY), styled("+2 100", ACC_PECHEUR).copy().append(styled(" · 3 000/h", GRAY))));
            lines.add(Panel.Line.row(styled("  dont pas vendu", GRAY), styled("640", ACC_PECHEUR).copy().append(styled(" · saccoche 410", GRAY))));
            lines.add(Panel.Line.row(styled("Valeur pêchée", GRAY), styled("1 680", ACC_PECHEUR)));
            lines.add(Panel.Line.segments(40, 0xDDDDDD, 12, 0x55FF55, 4, 0x55FFFF));
            lines.add(Panel.Line.of(rarityCounts(new int[]{40, 12, 4, 0, 0})));
            return lines;
        }
        // Hourly rates are shown only after MIN_HOURS (10 minutes), so a few early catches do not
        // give huge rates.
        double h = Fishing.hours();
        boolean known = h >= MIN_HOURS; // < 10 min : pas de taux par heure
        lines.add(Panel.Line.head(styled("Ma session", WHITE), styled(duration(h), GRAY), ACC_SESSION));
        // The catch rate is catches divided by hours, rounded. For example, 56 catches in 0.7 h
        // gives 80/h.
        lines.add(Panel.Line.row(styled("Poissons", GRAY),
            styled(String.valueOf(Fishing.catches), WHITE).copy()
                .append(styled(known ? " · " + Math.round(Fishing.catches / h) + "/h" : "", GRAY))));
        long gain = Fishing.totalGain();
        long record = Journal.recordPerHour();
        // perH is -1 when the rate is unknown or nothing was gained. The star is added only when
        // the hourly gain beats a positive record from Journal.
        long perH = known && gain > 0 ? Math.round(gain / h) : -1;
        // The "+" prefix is added only for non-negative gains, since fmt already adds "-" for
        // negatives.
        MutableComponent gainLine = styled((gain >= 0 ? "+" : "") + fmt(gain), ACC_PECHEUR).copy()
            .append(styled(perH > 0 ? " · " + fmt(perH) + "/h" : "", GRAY));
        if (perH > 0 && record > 0 && perH > record)
            gainLine.append(styled(" ★", ACC_PECHEUR));
        lines.add(Panel.Line.row(styled("Argent gagné", GRAY), gainLine));
        if (Qol.CONFIG.sessionGoal > 0) {
            // sessionGoal is counted in thousands of coins. For example, 5 gives a target of 5000.
            // With a gain of 2100 the bar is 0.42, shown as "42 %" under "Objectif 5k". Progress
            // is clamped to 0..1, so losses show 0 and overshoot shows 100 %.
            long target = Qol.CONFIG.sessionGoal * 1000L;
            float prog = Math.clamp((float) gain / target, 0f, 1f);
            lines.add(Panel.Line.row(styled("Objectif " + compact(target), GRAY),
                styled(Math.round(prog * 100) + " %", prog >= 1f ? ACC_OBJ : WHITE),
                prog, prog >= 1f ? ACC_OBJ : ACC_PECHEUR));
        }
        long unsold = Fishing.unsold();
        // The unsold line appears only when positive. The satchel value is appended when positive,
        // prefixed with "≈" while Sacoche reports it as only estimated.
        if (unsold > 0) {
            // ≈ quand la valeur de la saccoche n'est qu'estimée
            String estim = Sacoche.value() > 0
                ? " · saccoche " + (Sacoche.known() ? "" : "≈ ") + fmt(Sacoche.value()) : "";
            lines.add(Panel.Line.row(styled("  dont pas vendu", GRAY),
                styled(fmt(unsold), ACC_PECHEUR).copy().append(styled(estim, GRAY))));
        }
        if (Fishing.catchValue > 0)
            lines.add(Panel.Line.row(styled("Valeur pêchée", GRAY), styled(fmt(Fishing.catchValue), ACC_PECHEUR)));
        if (Fishing.catches > 0) {
            // Segments take pairs of (count, colour) for the five rarities. A colour of -1 in
            // RARITY_COLORS is replaced with light grey, so every segment gets a visible colour.
            int[] args = new int[10];
            for (int i = 0; i < 5; i++) {
                args[i * 2] = Fishing.byRarity[i];
                args[i * 2 + 1] = Fish.RARITY_COLORS[i] == -1 ? 0xDDDDDD : Fish.RARITY_COLORS[i];
            }
            lines.add(Panel.Line.segments(args));
            MutableComponent counts = rarityCounts(Fishing.byRarity);
            // The variant count is appended in pink, with a plural "s" above 1.
            if (Fishing.variants > 0)
                counts.append(styled("  " + Fishing.variants + " variante" + (Fishing.variants > 1 ? "s" : ""), PINK));
            lines.add(Panel.Line.of(counts));
        }
        if (Fishing.best != null) {
            // A negative rarityRank falls back to index 0, and the mask drops any alpha bits from
            // the rarity colour.
            int color = Fish.RARITY_COLORS[Math.max(0, Fishing.best.rarityRank)] & 0xFFFFFF;
            lines.add(Panel.Line.row(styled("Meilleure", GRAY),
                styled(Fishing.best.name + " · " + Fishing.best.rarity, color)));
        }
        return lines;
    }

    /**
     * Builds one line of counts per rarity, skipping zero counts, with two spaces only between
     * shown entries. For example, {40, 12, 4, 0, 0} yields three entries. It returns an empty
     * literal when every count is zero.
     */
    private static MutableComponent rarityCounts(int[] byRarity) {
        MutableComponent line = Component.literal("");
        boolean any = false;
        for (int i = 0; i < 5; i++) {
            if (byRarity[i] == 0) continue;
            if (any) line.append(styled("  ", GRAY));
            int color = (Fish.RARITY_COLORS[i] == -1 ? 0xDDDDDD : Fish.RARITY_COLORS[i]) & 0xFFFFFF;
            line.append(styled(byRarity[i] + " " + Fish.RARITIES[i].toLowerCase(java.util.Locale.ROOT), color));
            any = true;
        }
        return line;
    }

    /** Couleur de difficulté d'une quête : 2 moyenne, 3 difficile, sinon facile. */
    static int difficultyColor(int rank) {
        // Any rank other than 2 or 3, including 0 and 1, maps to the easy colour.
        return switch (rank) {
            case 2 -> MOYENNE;
            case 3 -> DIFFICILE;
            default -> FACILE;
        };
    }

    /** Vrai quand les missions du jour et tous les objectifs du tableau sont finis. */
    public static boolean objectifsIdle() {
        // The result is false when not live, when the mission total is unknown or zero, when
        // missions remain, or when the objective list is empty. Otherwise it is true only if every
        // objective reports finished.
        if (!live() || BoardData.missionsTotal <= 0
                || BoardData.missionsDone < BoardData.missionsTotal
                || BoardData.objectifs.isEmpty()) return false;
        for (BoardData.Objectif q : BoardData.objectifs)
            if (!q.finished()) return false;
        return true;
    }

    public static List<Panel.Line> objectifs(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        if (!live()) {
            if (!prev) return lines;
            lines.add(Panel.Line.head(styled("Mes objectifs", WHITE), styled("La Grotte", GRAY), ACC_OBJ));
            lines.add(Panel.Line.row(styled("Missions du jour", GRAY), styled("3/3 ✔", ACC_OBJ), 1f, ACC_OBJ));
            lines.add(Panel.Line.row(styled("Codex", GRAY), styled("44/347", WHITE).copy().append(styled(" · 13 %", GRAY)), 0.12680115f, ACC_SESSION));
            lines.add(Panel.Line.section(styled("QUÊTES DE ZONE", GRAY), styled("2/" + Qol.CONFIG.questSlots, GRAY)));
            lines.add(Panel.Line.quest(styled("FACILE", FACILE), FACILE, styled("Attrape 12 espèces différentes", WHITE), 0.8333333f, styled("10/12", WHITE), styled("765", ACC_PECHEUR)));
            lines.add(Panel.Line.quest(styled("MOYENNE", MOYENNE), MOYENNE, styled("Bourriche de 13 kg", WHITE), 0.05f, styled("0,6/13 kg", WHITE), styled("1 950", ACC_PECHEUR)));
            return lines;
        }
        lines.add(Panel.Line.head(styled("Mes objectifs", WHITE),
            BoardData.zone.isEmpty() ? null : styled(BoardData.zone, GRAY), ACC_OBJ));
        // The missions row and its progress bar appear only when a mission total was read. The bar
        // is done / total.
        if (BoardData.missionsTotal > 0) {
            boolean full = BoardData.missionsDone >= BoardData.missionsTotal;
            lines.add(Panel.Line.row(styled("Missions du jour", GRAY),
                styled(BoardData.missionsDone + "/" + BoardData.missionsTotal + (full ? " ✔" : ""), full ? ACC_OBJ : WHITE),
                BoardData.missionsDone / (float) BoardData.missionsTotal, full ? ACC_OBJ : ACC_OBJ));
            // Only unfinished missions are listed under the row, each with its done/total counts.
            for (Quests.Detail d : Quests.MISSIONS) {
                if (d.done() >= d.total()) continue; // ce qui reste à faire uniquement
                lines.add(Panel.Line.row(styled("  " + d.goal(), GRAY),
                    styled(BoardData.num(d.done()) + "/" + BoardData.num(d.total()), WHITE)));
            }
        }
        if (BoardData.speciesTotal > 0) {
            // The percentage is rounded. For example, 44/347 is 12.68 %, shown as "13 %", while
            // the bar keeps the exact fraction.
            int pct = Math.round(100f * BoardData.species / BoardData.speciesTotal);
            lines.add(Panel.Line.row(styled("Codex", GRAY),
                styled(BoardData.species + "/" + BoardData.speciesTotal, WHITE).copy().append(styled(" · " + pct + " %", GRAY)),
                BoardData.species / (float) BoardData.speciesTotal, ACC_SESSION));
        }
        // Quêtes de zone : au-delà de questsShown, le reste ne s'affiche qu'au survol.
        List<Quests.View> quests = Quests.view();
        // The section header shows the number of active quests against the configured number of
        // quest slots.
        if (!quests.isEmpty()) {
            lines.add(Panel.Line.section(styled("QUÊTES DE ZONE", GRAY),
                styled(quests.size() + "/" + Qol.CONFIG.questSlots, GRAY)));
            // With more than 3 quests the compact layout is used, with short difficulty labels and
            // no coin reward column.
            boolean compact = quests.size() > 3; // plus de 3 quêtes : lignes compactes
            // At least one quest is always kept. All quests show when they fit within questsShown
            // or while the panel is hovered. For example, with 5 quests, questsShown 2 and no
            // hover, 2 are shown and the footer reads "+ 3 autres quêtes".
            int keep = Math.max(1, Qol.CONFIG.questsShown);
            int shown = quests.size() <= keep || Hud.hovered("objectifs") ? quests.size() : keep;
            for (int i = 0; i < shown; i++) {
                Quests.View q = quests.get(i);
                int rank = q.rank();
                // A finished quest takes the objective accent, a rank-0 quest a neutral colour,
                // and others their difficulty colour.
                int dc = q.finished() ? ACC_OBJ
                    : rank == 0 ? 0xA59A92 : difficultyColor(rank);
                // Rank 0 is labelled "QUÊTE" before the array lookup, so the empty first entry of
                // the short-label array is never used for it.
                String dl = rank == 0 ? "QUÊTE"
                    : compact ? new String[]{"", "FACILE", "MOY.", "DIFF."}[rank]
                    : q.difficulty().toUpperCase(java.util.Locale.ROOT);
                Component counter = styled(q.frac() + (q.finished() ? " ✔" : ""), q.finished() ? ACC_OBJ : WHITE);
                if (compact)
                    lines.add(Panel.Line.questCompact(styled(dl, dc), dc, styled(q.goal(), WHITE), q.ratio(), counter));
                else
                    lines.add(Panel.Line.quest(styled(dl, dc), dc, styled(q.goal(), WHITE), q.ratio(), counter,
                        q.coins() > 0 ? styled(fmt(q.coins()), ACC_PECHEUR) : null));
            }
            // The footer counts the hidden quests and pluralises both words when more than one is
            // hidden.
            if (shown < quests.size()) {
                int hidden = quests.size() - shown;
                lines.add(Panel.Line.of(styled("+ " + hidden + " autre" + (hidden > 1 ? "s" : "")
                    + " quête" + (hidden > 1 ? "s" : "") + " · survol, chat ouvert", GRAY)));
            }
        }
        return lines;
    }

    // ---- Tes prises -------------------------------------------------------

    public static List<Panel.Line> prise(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        // This panel reads Fishing.notes rather than live(), so recent catches stay visible as
        // long as notes exist. With no notes it returns nothing, or a sample catch in preview.
        if (Fishing.notes.isEmpty()) {
            if (!prev) return lines;
            lines.add(Panel.Line.itemBand(new ItemStack(Items.COD),
                styled("Rare · Brochet", Fish.RARITY_COLORS[2] & 0xFFFFFF), styled("Adulte · 61,20 cm · 2,15 kg · 320 pièces", 0xDDDDDD), Fish.RARITY_COLORS[2]));
            lines.add(Panel.Line.of(styled("RECORD PERSO !", 0xFFFF55)));
            return lines;
        }
        boolean first = true;
        for (Fishing.Note n : Fishing.notes) {
            // A 3-pixel gap separates catches, but none is added before the first one.
            if (!first) lines.add(Panel.Line.gap(3)); // séparation entre prises
            first = false;
            Fish f = n.fish;
            StringBuilder detail = new StringBuilder();
            // The detail line is built as size (if any), length and weight. Then comes the known
            // sale value, or an estimate marked "≈ … saccoche". With neither, "saccoche" is added
            // only when the catch has no item stack.
            if (!f.size.isEmpty()) detail.append(f.size).append(" · ");
            detail.append(Fishing.dec(f.length)).append(" cm · ").append(Fishing.dec(f.weight)).append(" kg");
            if (f.value >= 0) detail.append(" · ").append(fmt(f.value)).append(" pièces");
            else if (f.estValue > 0) detail.append(" · ≈ ").append(fmt(f.estValue)).append(" pièces · saccoche");
            else if (f.stack == null || f.stack.isEmpty()) detail.append(" · saccoche");
            // icône : l'item de la prise, sinon celui connu pour l'espèce, sinon une morue
            ItemStack stack = f.stack;
            // The icon falls back from the caught stack to the species icon known in Fish.ICONS,
            // then to a cod.
            if (stack == null || stack.isEmpty()) stack = Fish.ICONS.getOrDefault(f.name, ItemStack.EMPTY);
            if (stack.isEmpty()) stack = new ItemStack(Items.COD);
            lines.add(Panel.Line.itemBand(stack,
                styled(n.title + " · " + f.name, n.color & 0xFFFFFF), styled(detail.toString(), 0xDDDDDD), n.color));
            // The new-species and personal-record flags share one yellow line, separated by two
            // spaces, and the line is added only when at least one flag is set.
            List<String> bits = new ArrayList<>();
            if (n.newSpecies) bits.add("NOUVELLE ESPÈCE !");
            if (n.record) bits.add("RECORD PERSO !");
            if (!bits.isEmpty())
                lines.add(Panel.Line.of(styled(String.join("  ", bits), 0xFFFF55)));
        }
        return lines;
    }

    // ---- Mon familier -----------------------------------------------------

    private static final java.util.regex.Pattern PET =
        java.util.regex.Pattern.compile("^(.+?)\\s+Nv\\.?\\s*(\\d+)\\s*(.*)$");
    /**
     * Accent colours for the extra panels. ACC_PROG tints the progression panel and ACC_CONTEST
     * the contest panel.
     */
    static final int ACC_EQUIP = 0x66DDCC;
    static final int ACC_PROG = 0xB28CFF;
    static final int ACC_CONTEST = 0xFFAA33;

    /**
     * PET splits the pet text into a lazily matched name, "Nv" with an optional dot, the level
     * digits, and the rest as rarity. For example, "Pillard stylé Nv.11 Rare" gives name "Pillard
     * stylé", level "11" and rarity "Rare".
     */
    public static List<Panel.Line> familier(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        String raw = Profile.DATA.pet;
        // The sample is used when no pet text is read or the player is not live. Outside preview
        // that case yields no lines.
        boolean sample = raw == null || raw.isEmpty() || !live();
        if (sample) {
            if (!prev) return lines;
            raw = "Pillard stylé Nv.11 Rare";
        }
        var m = PET.matcher(raw.trim());
        String name = raw, lvl = "", rarity = "";
        // Text that does not match keeps the whole string as the name, with an empty level and
        // rarity, so the level shows "?".
        if (m.matches()) { name = m.group(1); lvl = m.group(2); rarity = m.group(3).trim(); }
        // The rarity is compared after Menus.norm on both sides, and the last matching index wins.
        // With no match the name colour stays white.
        int ri = -1;
        for (int i = 0; i < Fish.RARITIES.length; i++)
            if (Menus.norm(Fish.RARITIES[i]).equals(Menus.norm(rarity))) ri = i;
        int color = ri >= 0 ? Fish.RARITY_COLORS[ri] & 0xFFFFFF : 0xFFFFFF;
        // The sample always uses a lead icon. Real data uses Profile.petIcon, falling back to a
        // lead when that is empty.
        ItemStack stack = sample ? ItemStack.EMPTY : Profile.petIcon();
        if (stack.isEmpty()) stack = new ItemStack(Items.LEAD);

        MutableComponent nameLine = net.minecraft.network.chat.Component.empty();
        if (!rarity.isEmpty()) nameLine.append(styled(Small.caps(rarity) + " ", color));
        nameLine.append(styled(Small.caps(name), WHITE));

        MutableComponent levelLine = styled(Small.caps("Lv. "), GRAY).copy();
        levelLine.append(styled(lvl.isEmpty() ? "?" : lvl, GREEN));

        // barre d'XP du familier sur 20 cases (partie remplie en or)
        long xp = sample ? 3 : Profile.DATA.petXp, xpMax = sample ? 5 : Profile.DATA.petXpMax;
        if (xp >= 0 && xpMax > 0) {
            int w = 20, filled = (int) Math.min(w, w * xp / xpMax);
            levelLine.append(styled(" [", 0x555555));
            levelLine.append(Component.literal(" ".repeat(filled))
                .withStyle(net.minecraft.ChatFormatting.STRIKETHROUGH, net.minecraft.ChatFormatting.GOLD));
            levelLine.append(Component.literal(" ".repeat(w - filled))
                .withStyle(net.minecraft.ChatFormatting.STRIKETHROUGH, net.minecraft.ChatFormatting.DARK_GRAY));
            levelLine.append(styled("]", 0x555555));
        }
        lines.add(Panel.Line.pet(stack, nameLine, levelLine));
        return lines;
    }

    // ---- helpers ----------------------------------------------------------

    /** 24000 ticks = 24 h Minecraft ; tick 0 = 06:00. */
    public static int gameHour() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return 12;
        // The 6000-tick shift turns tick 0 into 06:00. For example, tick 0 gives 6000 / 1000 =
        // hour 6, and tick 18000 wraps to hour 0. With no level loaded the method returns 12.
        return (int) (((mc.level.getOverworldClockTime() + 6000) % 24000) / 1000);
    }

    /** Heure de jeu HH:MM. */
    public static String gameTime() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return "";
        long day = (mc.level.getOverworldClockTime() + 6000) % 24000;
        // Each game hour is 1000 ticks, so minutes are (ticks mod 1000) × 60 / 1000. For example,
        // a shifted value of 6500 gives "06:30". With no level it returns an empty string.
        return String.format("%02d:%02d", day / 1000, (day % 1000) * 60 / 1000);
    }

    // ---- Lieu -------------------------------------------------------------

    public static List<Panel.Line> lieu(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        if (!live()) {
            if (!prev) return lines;
            lines.add(Panel.Line.row(styled("VAL DES BRUMES · NV.6", ACC_PECHEUR), styled("06:30", GRAY)));
            return lines;
        }
        // When live but with no zone read, the panel is empty rather than showing a blank zone.
        if (BoardData.zone.isEmpty()) return lines;
        lines.add(Panel.Line.row(
            styled(BoardData.zone.toUpperCase(java.util.Locale.ROOT)
                + (BoardData.zoneLevel > 0 ? " · NV." + BoardData.zoneLevel : ""), ACC_PECHEUR),
            styled(gameTime(), GRAY)));
        return lines;
    }

    // ---- Événements du serveur --------------------------------------------

    public static List<Panel.Line> evenements(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        // The head with the Events clock is drawn for both live and preview, and only the rows
        // below differ.
        if (!live() && !prev) return lines;
        java.time.LocalDateTime now = Events.now();
        lines.add(Panel.Line.head(styled("Événements", WHITE),
            styled(String.format("%02d:%02d", now.getHour(), now.getMinute()), GRAY), ACC_EVENTS));
        if (!live()) {
            lines.add(Panel.Line.row(styled("Argent ×1,5", ACC_PECHEUR), styled("4:32", WHITE)));
            lines.add(Panel.Line.row(styled("Poisson fabuleux · 21 h", GRAY), styled("1 h 12", WHITE)));
            lines.add(Panel.Line.row(styled("Tournoi · ven. 17 h", GRAY), styled("2 j 3 h", WHITE)));
            lines.add(Panel.Line.row(styled("Vote du jour", GRAY), styled("à faire", ACC_PECHEUR)));
            return lines;
        }
        // Boosters actifs et barres d'événements.
        for (Events.Booster b : Events.BOOSTERS)
            lines.add(Panel.Line.row(styled(b.name(), ACC_PECHEUR), styled(b.left(), WHITE)));
        for (String bar : Events.BARS)
            lines.add(Panel.Line.of(styled(bar, WHITE)));
        if (Qol.CONFIG.eventsFabuleux) {
            java.time.LocalDateTime f = Events.nextFabuleux();
            lines.add(Panel.Line.row(styled("Poisson fabuleux · " + f.getHour() + " h", GRAY),
                styled(Events.until(f), WHITE)));
            // résultat du dernier poisson fabuleux, gardé 2 h
            if (!Events.fabuleuxResult.isEmpty() && System.currentTimeMillis() - Events.fabuleuxAt < 7_200_000L)
                lines.add(Panel.Line.of(styled("  " + Events.fabuleuxResult, GRAY)));
        }
        // The next-contest countdown shows only while the start time is in the future, converted
        // to seconds for Menus.human.
        if (Profile.nextContestAt > System.currentTimeMillis())
            lines.add(Panel.Line.row(styled("Prochain concours", GRAY),
                styled(Menus.human((Profile.nextContestAt - System.currentTimeMillis()) / 1000), WHITE)));
        if (Qol.CONFIG.eventsTournoi) {
            java.time.LocalDateTime t = Events.tournoiNext();
            // While a tournament runs, its end is counted down in green; otherwise the countdown
            // is to the next start.
            lines.add(Events.tournoiOn()
                ? Panel.Line.row(styled("Tournoi en cours · fin", GRAY), styled(Events.until(t), GREEN))
                : Panel.Line.row(styled("Tournoi · ven. 17 h", GRAY), styled(Events.until(t), WHITE)));
        }
        // annonce de concours gardée 15 min, sauf si le panneau concours actif en parle déjà
        if (!Events.contest.isEmpty() && System.currentTimeMillis() - Events.contestAt < 15 * 60_000L
                && !(Qol.on("concours") && Menus.norm(Events.contest).contains("concours")))
            lines.add(Panel.Line.of(styled(Events.contest.length() > 48
                ? Events.contest.substring(0, 46) + "…" : Events.contest, GRAY)));
        // The vote reminder switches to "fait ✔" once Events reports today's vote.
        if (Qol.CONFIG.voteReminder)
            lines.add(Panel.Line.row(styled("Vote du jour", GRAY),
                Events.votedToday() ? styled("fait ✔", GREEN) : styled("à faire", ACC_PECHEUR)));
        return lines;
    }

    // ---- Artisan ----------------------------------------------------------

    public static List<Panel.Line> artisan(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        // Real data is present once any crafts or recipes were read. Without prev, the panel needs
        // both live() and such data. With prev and no data, sample rows are shown.
        boolean any = !Artisan.DATA.crafts.isEmpty() || !Artisan.DATA.recipes.isEmpty();
        if (!prev && (!live() || !any)) return lines;
        lines.add(Panel.Line.head(styled("Artisan", WHITE),
            Artisan.DATA.crafts.isEmpty() ? null : styled(Artisan.DATA.crafts.size() + " en cours", GRAY), ACC_ARTISAN));
        if (!any) {
            lines.add(Panel.Line.row(styled("Filet renforcé", WHITE), styled("12 min", WHITE), 0.6f, ACC_ARTISAN));
            lines.add(Panel.Line.row(styled("Appât doré", WHITE), styled("prêt ✔", GREEN), 1f, GREEN));
            lines.add(Panel.Line.row(styled("Fabrications possibles", GRAY), styled("4", GREEN)));
            return lines;
        }
        long now = System.currentTimeMillis();
        for (Artisan.Craft c : Artisan.DATA.crafts) {
            // A craft is ready once its end time has passed. Its bar is 1 minus the remaining time
            // over the total. For example, 12 minutes left out of 20 gives 0.4. A non-positive
            // total counts as full.
            boolean done = c.end <= now;
            float frac = c.total > 0 ? 1 - Math.min(1f, (c.end - now) / (float) c.total) : 1f;
            // Names longer than 30 characters are cut to 29 plus an ellipsis, and the remaining
            // time is clamped at zero seconds.
            lines.add(Panel.Line.row(styled(c.name.length() > 30 ? c.name.substring(0, 29) + "…" : c.name, WHITE),
                done ? styled("prêt ✔", GREEN) : styled(Menus.human(Math.max(0, (c.end - now) / 1000)), WHITE),
                done ? 1f : frac, done ? GREEN : ACC_ARTISAN));
        }
        // This message only appears when recipes are known but nothing is crafting, since an empty
        // data set returned earlier.
        if (Artisan.DATA.crafts.isEmpty())
            lines.add(Panel.Line.of(styled("Aucune fabrication en cours", GRAY)));
        // « possibles » seulement une fois les recettes lues dans le menu Artisan
        if (Qol.CONFIG.artisanCraftable && !Artisan.DATA.recipes.isEmpty()) {
            int avail = Artisan.craftable().size();
            lines.add(Panel.Line.row(styled("Fabrications possibles", GRAY),
                styled(String.valueOf(avail), avail > 0 ? GREEN : GRAY)));
        } else if (Artisan.DATA.recipes.isEmpty())
            lines.add(Panel.Line.of(styled("Ouvre l'Artisan pour lire les recettes", GRAY)));
        return lines;
    }

    /** Alpha du panneau prise : pleine pendant la tenue, fondu sur la seconde finale. */
    public static int priseAlpha() {
        // Only the newest note drives the fade, and full opacity is used when there are no notes.
        // In the last second of its life, alpha falls linearly to a floor of 8. For example, with
        // a life of 5000 ms and an age of 4500 ms, the alpha is 255 × 500 / 1000 = 127.
        Fishing.Note n = Fishing.notes.peekLast();
        if (n == null) return 255;
        long age = System.currentTimeMillis() - n.time, life = Fishing.noteMs();
        return age > life - 1000 ? (int) Math.max(8, 255 * (life - age) / 1000) : 255;
    }

    // ---- formats ----------------------------------------------------------

    public static String fmt(long n) {
        // Digits are grouped by three from the right, with spaces, and the sign is put back in
        // front. For example, 1176 gives "1 176" and -2100 gives "-2 100".
        String s = Long.toString(Math.abs(n));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) out.append(' ');
            out.append(s.charAt(i));
        }
        return (n < 0 ? "-" : "") + out;
    }

    /** Montants compacts pour l'échelle des objectifs : 500, 2k, 15k, 3M. */
    public static String compact(long n) {
        // Amounts are truncated to one decimal, not rounded. For example, 15 990 becomes
        // floor(159.9) / 10 = 15.9, formatted by BoardData.num with "k" appended. Values of a
        // million or more use "M" the same way.
        if (n < 1000) return Long.toString(n);
        if (n < 1_000_000) return BoardData.num(Math.floor(n / 100.0) / 10) + "k";
        return BoardData.num(Math.floor(n / 100_000.0) / 10) + "M";
    }

    public static String duration(double hours) {
        // Hours are rounded to whole minutes first. For example, 0.7 h gives "42 min", and 1.25 h
        // gives 75 min, shown as "1 h 15" with two-digit minutes.
        long min = Math.round(hours * 60);
        if (min < 60) return min + " min";
        return (min / 60) + " h " + String.format("%02d", min % 60);
    }


    // ---- Progression (grades et zones débloquées) — lue via /stats --------

    public static List<Panel.Line> progression(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        var d = Profile.DATA;
        if (!live()) {
            if (!prev) return lines;
            lines.add(Panel.Line.head(styled("Progression", WHITE), styled("Matelot", GRAY), ACC_PROG));
            lines.add(Panel.Line.row(styled("Lac paisible", ACC_PECHEUR), styled("Nv.8", WHITE)));
            lines.add(Panel.Line.row(styled("Val des brumes", WHITE), styled("Nv.6", GRAY)));
            lines.add(Panel.Line.row(styled("Zones à débloquer", GRAY), styled("3", GRAY)));
            return lines;
        }
        // The grade read from the board takes priority over the one stored in the profile.
        String grade = !BoardData.grade.isEmpty() ? BoardData.grade : d.grade;
        lines.add(Panel.Line.head(styled("Progression", WHITE), grade.isEmpty() ? null : styled(grade, GRAY), ACC_PROG));
        // Without zones read from /stats, only a hint line follows the head.
        if (d.zones.isEmpty()) { lines.add(Panel.Line.of(styled("Ouvre /stats pour tes zones", GRAY))); return lines; }
        String cur = Menus.norm(BoardData.zone);
        for (Map.Entry<String, Integer> e : d.zones.entrySet()) {
            // The current zone is matched by normalised name. There, a positive live zone level
            // replaces the stored one and the row is highlighted.
            boolean here = !cur.isEmpty() && Menus.norm(e.getKey()).equals(cur);
            int lv = here && BoardData.zoneLevel > 0 ? BoardData.zoneLevel : e.getValue();
            lines.add(Panel.Line.row(styled(e.getKey(), here ? ACC_PECHEUR : WHITE),
                styled("Nv." + lv, here ? WHITE : GRAY)));
        }
        if (!d.lockedZones.isEmpty())
            lines.add(Panel.Line.row(styled("Zones à débloquer", GRAY), styled(String.valueOf(d.lockedZones.size()), GRAY)));
        return lines;
    }

    // ---- Concours (timer + classement) ------------------------------------

    public static List<Panel.Line> concours(boolean prev) {
        List<Panel.Line> lines = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (!live()) {
            if (!prev) return lines;
            lines.add(Panel.Line.head(styled("Concours", WHITE), styled("12:40", ACC_PECHEUR), ACC_CONTEST));
            lines.add(Panel.Line.row(styled("Famille", GRAY), styled("Carpes", WHITE)));
            lines.add(Panel.Line.row(styled("Ta meilleure", GRAY), styled("61,2 cm", ACC_PECHEUR)));
            lines.add(Panel.Line.of(styled("1. Calousti · 74,5 cm", WHITE)));
            return lines;
        }
        boolean active = Contest.active();
        // post-concours : un résumé persiste quelques minutes après la fin
        if (!active && !Contest.result.isEmpty() && now - Contest.resultAt < 3 * 60_000L) {
            lines.add(Panel.Line.head(styled("Concours", WHITE), styled("terminé", GRAY), ACC_CONTEST));
            lines.add(Panel.Line.of(styled(Contest.result, WHITE)));
            if (!Contest.reward.isEmpty()) lines.add(Panel.Line.of(styled("Ta récompense · " + Contest.reward, ACC_PECHEUR)));
            return lines;
        }
        long toStart = Profile.nextContestAt - now;
        // Before the start, the panel appears only within contestSoon minutes of it. For example,
        // a value of 10 shows it while 0 < toStart ≤ 600 000 ms; otherwise it is empty.
        if (!active && (toStart <= 0 || toStart > Qol.CONFIG.contestSoon * 60_000L)) return lines;
        if (!active) {
            lines.add(Panel.Line.head(styled("Concours", WHITE), styled("dans " + Menus.human(toStart / 1000), ACC_PECHEUR), ACC_CONTEST));
            lines.add(Panel.Line.of(styled("20 min · le plus long poisson d'une famille", GRAY)));
            return lines;
        }
        // The remaining seconds are clamped at zero and shown as mm:ss. For example, 760 s gives
        // "12:40".
        long remain = Math.max(0, (Contest.endsAt() - now) / 1000);
        lines.add(Panel.Line.head(styled("Concours", WHITE),
            styled(String.format("%02d:%02d", remain / 60, remain % 60), ACC_PECHEUR), ACC_CONTEST));
        // Without the contest family, which is read from /concours, only the timer and a hint are
        // shown.
        if (Contest.family.isEmpty()) {
            lines.add(Panel.Line.of(styled("Famille : ouvre /concours", GRAY)));
            return lines;
        }
        // The contest zone turns green with a tick when the player is in it, and red with a
        // warning line otherwise.
        boolean in = Contest.inZone();
        lines.add(Panel.Line.row(styled(Contest.family, WHITE),
            Contest.zone.isEmpty() ? styled("", WHITE) : styled((in ? "✔ " : "") + Contest.zone, in ? GREEN : RED)));
        if (!in) lines.add(Panel.Line.of(styled("Va pêcher à " + Contest.zone + " pour participer", RED)));
        lines.add(Panel.Line.row(styled("1er", ACC_PECHEUR),
            Contest.leader.isEmpty() ? styled("personne", GRAY) : styled(Contest.leader, WHITE)));
        if (Contest.best > 0) {
            // The rank uses "er" for first and "e" otherwise, and "sur N" is added only when the
            // participant count is positive. First place colours the line green.
            String where = Contest.rank > 0
                ? " · " + Contest.rank + (Contest.rank == 1 ? "er" : "e")
                    + (Contest.participants > 0 ? " sur " + Contest.participants : "") : "";
            lines.add(Panel.Line.row(styled("Toi", GRAY),
                styled(Fishing.dec(Contest.best) + " cm" + where, Contest.rank == 1 ? GREEN : ACC_PECHEUR)));
        } else
            lines.add(Panel.Line.row(styled("Toi", GRAY), styled("pas encore de prise", GRAY)));
        return lines;
    }

    // ---- exemple pour la liste des panneaux -------------------------------

    public static Panel.Line sample(String s) {
        // Builds the grey example line for the panel list from the given text.
        return Panel.Line.of(styled(s, GRAY));
    }

}
