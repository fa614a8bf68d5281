/*
 * Builds, once when the class loads, a fixed list of wiki chapters for the pocket wiki. Each
 * chapter starts with a title, subtitle, icon item and RGB color, and chained builder calls then
 * append typed blocks in the order they will be read. Chapter.text() flattens a chapter's title,
 * subtitle and each block's text and detail into one space-separated string. Block is an immutable
 * record; which of its fields carry data depends on its Kind, and the builder methods set the
 * unused ones to null or 0. CHAPTERS is a public, mutable list whose order is the order of the add
 * calls.
 */
package fr.pelvarix.fishingroomqol.fishing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Catalogue du wiki de poche : les chapitres et leurs blocs (données pures).
 */
public final class WikiData {
    /**
     * The class holds only static data, so the private constructor prevents anyone from creating
     * an instance.
     */
    private WikiData() {}

    /** Un chapitre du wiki. */
    public static final class Chapter {
        /**
         * The title is used as the start of the string returned by text(). The StringBuilder
         * constructor throws a NullPointerException on a null title, so every chapter needs a
         * non-null title.
         */
        public final String title;
        /**
         * The subtitle is appended right after the title in text(). A null subtitle would be
         * appended as the four letters "null".
         */
        public final String subtitle;
        /**
         * The icon is stored as given; nothing in this class reads it back.
         */
        public final Item icon;
        /**
         * The color is a plain 0xRRGGBB value with no alpha byte, for example 0x4FC3F7 for the
         * first chapter.
         */
        public final int color;
        /**
         * The reference is final but the list itself can grow, which the builder methods rely on.
         * Its order is the display order of the blocks.
         */
        public final List<Block> blocks = new ArrayList<>();

        /**
         * The constructor is package-private, so chapters can only be created inside this package.
         * Every new chapter starts with no blocks.
         */
        Chapter(String title, String subtitle, Item icon, int color) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.color = color;
        }

        /**
         * Each builder method appends exactly one block and returns this, so calls can be chained.
         * Calling one twice adds a duplicate block rather than replacing the first. A heading
         * block carries only its text; the detail, icon and color are null, null and 0.
         */
        Chapter h(String s) { blocks.add(new Block(Kind.H, s, null, null, 0)); return this; }
        /**
         * A paragraph block has the same shape as a heading and differs only in its Kind.
         */
        Chapter p(String s) { blocks.add(new Block(Kind.P, s, null, null, 0)); return this; }
        /**
         * A tip block likewise stores only its text.
         */
        Chapter tip(String s) { blocks.add(new Block(Kind.TIP, s, null, null, 0)); return this; }
        /**
         * The fact title goes into text, the description into detail and the item into icon. This
         * is the only builder that sets a block icon.
         */
        Chapter fact(Item i, String title, String desc) { blocks.add(new Block(Kind.FACT, title, desc, i, 0)); return this; }
        /**
         * The command string goes into text and its description into detail, so both end up in
         * text().
         */
        Chapter cmd(String c, String desc) { blocks.add(new Block(Kind.CMD, c, desc, null, 0)); return this; }
        /**
         * A chip is the only block that stores a color. Its label goes into text.
         */
        Chapter chip(String label, int color) { blocks.add(new Block(Kind.CHIP, label, null, null, color)); return this; }
        /**
         * A zones block holds no data at all, so in text() it adds only two spaces.
         */
        Chapter zones() { blocks.add(new Block(Kind.ZONES, null, null, null, 0)); return this; }

        /** Tout le texte du chapitre, à la suite. */
        public String text() {
            // The string starts as the title, then one space, then the subtitle. For example,
            // "Bien débuter Pêcher, vendre, progresser".
            StringBuilder sb = new StringBuilder(title).append(' ').append(subtitle);
            // Null text or detail is replaced by an empty string, so each block adds a space, its
            // text, a space and its detail. A heading "Raretés" therefore adds " Raretés " with a
            // trailing space. Runs of several spaces can appear in the result.
            for (Block b : blocks) sb.append(' ').append(b.text() == null ? "" : b.text()).append(' ')
                    .append(b.detail() == null ? "" : b.detail());
            return sb.toString();
        }
    }

    /**
     * The kind tells which Block fields hold data: text for every kind except ZONES, detail for
     * FACT and CMD, icon for FACT only, and color for CHIP only.
     */
    public enum Kind { H, P, TIP, FACT, CMD, CHIP, ZONES }

    /** Un bloc de chapitre : titre, sous-titre, puce colorée, icône… selon le type. */
    public record Block(Kind kind, String text, String detail, Item icon, int color) {}

    /**
     * The static block below fills this list on first use of the class, adding eleven chapters in
     * source order. The list stays mutable afterwards.
     */
    public static final List<Chapter> CHAPTERS = new ArrayList<>();
    static {
        // ---------------------------------------------------------------- BASES
        CHAPTERS.add(new Chapter("Bien débuter", "Pêcher, vendre, progresser", Items.FISHING_ROD, 0x4FC3F7)
                .p("La Fishing Room est un serveur entièrement tourné vers la pêche : chaque prise est un poisson unique, avec sa rareté, sa taille, son poids et sa valeur.")
                .h("Ta première heure")
                .p("Lance ta canne dans l'eau et ramène quand ça mord. Le poisson arrive dans ton inventaire, ou dans ta saccoche quand il est plein.")
                .p("Vends tes prises avec /vendre. Prends des quêtes de zone avec /quetes et garde un œil sur tes trois missions du jour.")
                .p("Chaque prise fait monter ton niveau de pêcheur et le niveau de la zone où tu pêches : de nouvelles zones et de nouvelles quêtes s'ouvrent.")
                .cmd("/vendre", "Vendre tes poissons").cmd("/saccoche", "Ouvrir ta saccoche")
                .cmd("/quetes", "Quêtes de zone").cmd("/stats", "Ton profil complet")
                .tip("Garde le scoreboard activé dans /reglages : FishingRoom QoL le lit, le cache et le remplace par ses panneaux."));

        // ------------------------------------------------------------ POISSONS
        Chapter poissons = new Chapter("Les poissons", "Raretés, tailles, variantes, valeur", Items.TROPICAL_FISH, 0xFFAA00)
                .h("Raretés");
        // Reads the first five entries of Fish.RARITIES and Fish.RARITY_COLORS in parallel, so
        // both arrays need at least five elements, or an ArrayIndexOutOfBoundsException is thrown
        // during class loading. The mask drops the top byte and keeps only the RGB part:
        // 0xFFFFAA00 becomes 0xFFAA00.
        for (int i = 0; i < 5; i++) poissons.chip(Fish.RARITIES[i], Fish.RARITY_COLORS[i] & 0xFFFFFF);
        // Building goes on from the same poissons variable because the loops break the call chain.
        // Blocks stay in call order.
        poissons.h("Tailles");
        // The array order fixes the order in which the size chips appear.
        String[] tailles = {"Bébé", "Juvénile", "Adulte", "Grand", "Gigantesque"};
        // All the size chips share one color, unlike the rarity chips above.
        for (String s : tailles) poissons.chip(s, 0xFFE08A);
        poissons.h("Variantes")
                .p("Une variante est une version rare d'une espèce, avec son nom en dégradé. Chaque espèce a les siennes (souvent 4).");
        // The array order fixes the order in which the variant chips appear.
        String[] variantes = {"Albinos", "Mélanique", "Trophée", "Fabuleux", "Gelé", "Hanté", "Zombie", "Alternatif"};
        // All the variant chips share one color.
        for (String s : variantes) poissons.chip(s, 0xFF77EE);
        poissons.p("La garantie de variante (dans /stats et dans Mon pêcheur) avance à chaque prise et augmente ta chance d'en tomber sur une.")
                .h("Fiche d'un poisson")
                .fact(Items.STRING, "Longueur et poids", "ex. 1,05 m · 23,36 kg")
                .fact(Items.KELP, "Nature et famille", "ex. Solitaire · Poissons à rostre")
                .fact(Items.GOLD_NUGGET, "Valeur", "en pièces, avec le bonus")
                .fact(Items.NAME_TAG, "Pêché par", "joueur, zone et date")
                .tip("La valeur dépend de l'espèce, de la taille et des bonus, pas seulement du poids. Le mod apprend le prix au kg de chaque espèce et l'affiche au survol.");
        // The poissons chapter is added only after all its blocks are in place, which makes it the
        // second chapter in the list.
        CHAPTERS.add(poissons);

        // ----------------------------------------------------------- ZONES ET CODEX
        CHAPTERS.add(new Chapter("Zones et Codex", "Où pêcher quoi", Items.FILLED_MAP, 0x66DDCC)
                .p("Chaque zone a son type d'eau, son niveau (jusqu'à 20), ses espèces et leurs variantes. Le Codex résume ce que tu as découvert.")
                .zones()
                .h("Fiche d'une espèce dans le Codex")
                .fact(Items.CLOCK, "Moment", "ex. Toute la journée")
                .fact(Items.STRING, "Taille max et poids", "ex. 76 cm · 0,33 – 2,76 kg")
                .fact(Items.NETHER_STAR, "Maîtrise", "☆☆☆ à remplir")
                .fact(Items.PRISMARINE_CRYSTALS, "Variantes", "ex. 0/4")
                .tip("Journal → Espèces : le filtre « Ici, maintenant » montre ce qui se pêche dans ta zone à l'heure du jeu.")
                .cmd("/zones", "Liste des zones"));

        // ----------------------------------------------------------- CANNE ET ÉQUIPEMENT
        CHAPTERS.add(new Chapter("Canne et équipement", "Pièces, calibrage, appâts", Items.TRIPWIRE_HOOK, 0xB28CFF)
                .p("/canne ouvre « Ma canne ». Trois pièces s'y montent : chacune donne des statistiques et demande une puissance minimum.")
                .fact(Items.TRIPWIRE_HOOK, "Moulinet", "vitesse de moulinet")
                .fact(Items.STICK, "Scion", "la canne elle-même")
                .fact(Items.STRING, "Tresse", "la ligne")
                .h("Calibrage")
                .p("Clic droit sur une pièce : calibrer pour 500 pièces. Le calibrage tire un bonus, par exemple « Élite » +72 Chance.")
                .h("Appâts")
                .p("Les appâts se rangent dans la Boîte à pêche (Sneak + clic droit avec ta canne). Un appât part à chaque touche.")
                .h("Artisan et Atelier")
                .p("/artisan fabrique les pièces de canne dans deux ateliers, contre des pièces, des éclats et une puissance minimum (ex. Moulinet RX : 40 000 pièces, 24 éclats, 2 000 de puissance, 1 h).")
                .p("/atelier : Fusion (3 appâts identiques + quelques éclats donnent 1 appât de la rareté au-dessus, au hasard) et Recyclage (les vieux butins deviennent des éclats).")
                .cmd("/canne", "Ta canne et ses pièces").cmd("/artisan", "Fabriquer des pièces")
                .cmd("/atelier", "Fusion et recyclage"));

        // -------------------------------------------------------------- FAMILIERS
        CHAPTERS.add(new Chapter("Familiers", "Ton compagnon de pêche", Items.LEAD, 0x55FFFF)
                .p("Un familier équipé t'accompagne, donne des bonus et gagne des niveaux pendant que tu pêches.")
                .fact(Items.NETHER_STAR, "Rareté et qualité", "ex. Rare · ★★☆☆☆ Bon")
                .fact(Items.EXPERIENCE_BOTTLE, "Niveau", "la barre se remplit en pêchant")
                .tip("FishingRoom QoL affiche ton familier avec son icône, sa rareté et son niveau.")
                .cmd("/pet", "Tes familiers"));

        // ------------------------------------------------------------- ÉVÉNEMENTS
        CHAPTERS.add(new Chapter("Événements", "Fabuleux, concours, tournoi", Items.CLOCK, 0xFF77EE)
                .fact(Items.HEART_OF_THE_SEA, "Poisson fabuleux", "14 h et 21 h · le premier à le pêcher gagne")
                .fact(Items.GOLDEN_HELMET, "Concours", "toutes les 4 h · 20 min · le plus long poisson d'une famille")
                .fact(Items.GOLD_BLOCK, "Tournoi", "du vendredi 17 h au dimanche 17 h")
                .fact(Items.FIREWORK_ROCKET, "Boosts", "ex. Argent ×1,5 grâce à la vote party")
                .fact(Items.TRIDENT, "Événements de zone", "Orage, Arc-en-ciel, Ruée vers l'or…")
                .tip("Le mod annonce le poisson fabuleux et le concours quelques minutes avant, et suit ta meilleure prise pendant un concours.")
                .cmd("/concours", "Concours en cours ou prochain").cmd("/vote", "Voter pour le serveur"));

        // ---------------------------------------------------------------- QUÊTES
        CHAPTERS.add(new Chapter("Quêtes", "Missions du jour et quêtes de zone", Items.WRITABLE_BOOK, 0x66DD88)
                .p("Trois missions du jour s'affichent dans le scoreboard. Les quêtes de zone se prennent dans /quetes : choisis une zone, puis une proposition Facile, Moyenne ou Difficile (certaines demandent un niveau de pêcheur).")
                .h("Places de quêtes de zone")
                .fact(Items.COD, "Sans grade", "3 quêtes en même temps")
                .fact(Items.GLOW_INK_SAC, "Glowsquid", "4 quêtes")
                .fact(Items.INK_SAC, "Octopus", "6 quêtes")
                .fact(Items.PRISMARINE_SHARD, "Shark", "8 quêtes")
                .tip("Sous les missions « Pêcher X × poisson », une ligne indique les zones où ce poisson se pêche.")
                .cmd("/quetes", "Quêtes de zone"));

        // ---------------------------------------------------------------- COMMERCE
        CHAPTERS.add(new Chapter("Commerce", "Vente, HDV, vitrines", Items.EMERALD, 0x55FF55)
                .h("Vendre")
                .p("/vendre ouvre le menu de vente, avec le bouton Tout vendre au centre. Avec le rang Shark, /vendre tout vend tout d'un coup, saccoche comprise.")
                .h("Hôtel des ventes")
                .p("Prends l'objet en main, clique sur Vendre et tape ton prix (1500, 2k, 1,5k…). Mes ventes regroupe En vente et À récupérer : une annonce invendue au bout de 24 h t'attend là. 45 annonces par page, avec un bouton Catégorie.")
                .h("Vitrines des pêcheurs")
                .p("Au séchoir à poissons du spawn (clic droit) : naturalise gratuitement jusqu'à 9 poissons remarquables (variantes, Gigantesques, Épiques ou Légendaires). Retirer un trophée te rend le poisson.")
                .tip("Le mod marque d'une ★ les poissons qui méritent ta vitrine.")
                .cmd("/hdv", "Hôtel des ventes").cmd("/vendre", "Vendre"));

        // ----------------------------------------------------------------- GRADES
        CHAPTERS.add(new Chapter("Grades", "Progression et avantages", Items.NAUTILUS_SHELL, 0xFFCC55)
                .p("Ton grade de pêcheur s'affiche devant ton pseudo (Moussaillon, Matelot…). Les grades premium Glowsquid, Octopus et Shark donnent des avantages, dont plus de places de quêtes de zone.")
                .fact(Items.GLOW_INK_SAC, "Glowsquid", "4 quêtes de zone")
                .fact(Items.INK_SAC, "Octopus", "6 quêtes de zone")
                .fact(Items.PRISMARINE_SHARD, "Shark", "8 quêtes de zone, /vendre tout"));

        // -------------------------------------------------------------- COMMANDES
        CHAPTERS.add(new Chapter("Commandes", "Tout ce qu'on peut taper", Items.COMMAND_BLOCK, 0xAAAAAA)
                .cmd("/peche", "Retour à la pêche").cmd("/vendre", "Vendre tes poissons")
                .cmd("/saccoche", "Ta saccoche").cmd("/quetes", "Quêtes de zone")
                .cmd("/stats", "Ton profil").cmd("/canne", "Ta canne")
                .cmd("/artisan", "Pièces de canne").cmd("/atelier", "Fusion et recyclage")
                .cmd("/pet", "Familiers").cmd("/hdv", "Hôtel des ventes")
                .cmd("/zones", "Zones").cmd("/concours", "Concours")
                .cmd("/codex", "Le Codex des espèces").cmd("/guilde", "Ta guilde")
                .cmd("/g <message>", "Chat de guilde").cmd("/vote", "Voter")
                .cmd("/reglages", "Réglages du serveur"));

        // ------------------------------------------------------- FISHINGROOM QOL
        CHAPTERS.add(new Chapter("FishingRoom QoL", "Le mod", Items.SPYGLASS, 0xC8B48C)
                .fact(Items.COMPASS, "Hub", "Maj droite ou /frqol")
                .fact(Items.PAINTING, "Placer le HUD", "J, ou /frqol hud")
                .fact(Items.ENDER_EYE, "Masquer le HUD", "K")
                .fact(Items.CLOCK, "Roue de raccourcis", "V (maintenir)")
                .fact(Items.SPYGLASS, "Chercher dans le hub", "Ctrl+F")
                .fact(Items.WRITABLE_BOOK, "Répondre en MP", "R")
                .fact(Items.CHEST, "Inventaire", "boutons, statistiques, recherche, Alt + clic pour verrouiller")
                .cmd("/frqol", "Ouvrir le hub")
                .cmd("/frchat mp <pseudo>", "Ouvrir une conversation"));
    }
}
