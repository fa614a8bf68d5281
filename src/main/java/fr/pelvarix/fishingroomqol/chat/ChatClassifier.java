package fr.pelvarix.fishingroomqol.chat;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/** Classification pure des lignes du (re)log de chat — aucune dépendance Minecraft, donc
 *  testable hors-jeu. Sert à ranger les lignes dans des catégories et à extraire l'auteur. */
public final class ChatClassifier {

    private ChatClassifier() {}

    /** Catégories de classement ; TOUT est la vue qui montre tout. */
    public enum Category {
        TOUT, MENTIONS, JOUEURS, PRIVE, GUILDE, ANNONCES, SERVEUR
    }

    /** Marque de début de ligne de guilde. */
    public static final String GUILD_MARK = "\u258d";

    /** Un message privé saisi/reçu entre 2 joueurs (auteur+destinataire entre crochets). */
    public record PrivateMessage(String otherPlayer, boolean fromMe, String text) {}

    /**
     * The order of the tests decides the category when several formats fit: guild, then private
     * message, then broadcast, then player chat, then announcement. Anything left is SERVEUR. The
     * input must not be null, since startsWith is called on it directly.
     */
    public static Category classify(String plain) {
        // Préfixes exacts de guilde (texte « [Guilde] » ou marque ▍).
        if (plain.startsWith("[Guilde] ") || plain.startsWith("▍")) return Category.GUILDE;
        if (isGuildChat(plain) || normalize(plain).startsWith("mode chat de guilde")) return Category.GUILDE;
        // A bracketed exchange where neither side is "moi/toi/vous/me/you" gives null here and
        // falls through. Because it starts with '[', PLAYER cannot match it either.
        if (privateMessage(plain) != null) return Category.PRIVE;
        // Diffusion AVANT la détection de joueur : « Network Broadcast » a la forme « Mot : … »
        // comme <Joueur>, et les diffusions doivent atterrir dans ANNONCES, pas Joueurs.
        if (isBroadcast(plain)) return Category.ANNONCES;
        // PLAYER needs whitespace after ':' or '»'. So "Bob:salut" is not player chat, while "VIP
        // Bob: salut" is, with Bob as the author.
        if (PLAYER.matcher(plain).matches()) return Category.JOUEURS;
        if (isAnnouncement(normalize(plain))) return Category.ANNONCES;
        return Category.SERVEUR;
    }

    /** Espaces « insécables » (U+00A0, U+202F, U+2007) normalisées en espace simple pour que les
     *  regex matchent même quand le serveur les utilise dans « joueur → joueur ». */
    public static String spaces(String plain) {
        // Null passes through unchanged. Each replacement swaps one char for one char, so the
        // length stays the same.
        return plain == null ? null : plain.replace('\u00a0', ' ').replace('\u202f', ' ').replace('\u2007', ' ');
    }

    // Format « [joueur → destinataire] message ». Tolère les crochets collés (« [A→B]msg »),
    // les espaces autour de la flèche, et d'autres flèches (->, ➜, », >). Le premier nom s'arrête
    // à la première flèche, pour que « [moi->Bob] » ne lui donne pas le tiret.
    private static final Pattern MP = Pattern.compile(
            "^\\s*\\[\\s*([^\\]\\s]+?)\\s*(?:→|->|➜|»|>)\\s*([^\\]\\s]+)\\s*\\]\\s?(.*)$",
            Pattern.DOTALL);
    // Format « joueur → destinataire: message » (préfixe de symboles possible).
    private static final Pattern MP_FR = Pattern.compile(
            "^[^A-Za-z0-9_\\[]*([A-Za-z0-9_]{2,16})\\s*(?:→|->|➜)\\s*([A-Za-z0-9_]{2,16})\\s*:\\s?(.*)$",
            Pattern.DOTALL);

    // Ligne de joueur : préfixes (symboles ou rangs en majuscules suivis d'une espace), puis le
    // pseudo suivi de ':' ou '»' et du message. Une ligne commençant par '[' (« [A→B] msg »)
    // ne matche pas. Les espaces insécables (U+00A0, U+202F…) y comptent comme des espaces.
    private static final Pattern PLAYER = Pattern.compile(
            "^(?:[^A-Za-z0-9_\\[]|[A-Z]{2,12}\\s)*?([A-Za-z0-9_]{2,16})\\s*(?::|»)\\s(.*)$",
            Pattern.DOTALL | Pattern.UNICODE_CHARACTER_CLASS);

    // Format guilde : « [Abcd:Nom (42h)] Joueur : message » (le nom peut contenir des
    // espaces). Pseudo de 2 à 16 caractères.
    private static final Pattern GUILD_CHAT = Pattern.compile(
            "^\\s*\\[([^\\]:]{1,32}):([^\\]]{1,32})\\]\\s*([A-Za-z0-9_]{2,16})\\s*:\\s?(.*)$",
            Pattern.DOTALL);
    // Format coloré : « [TAG] Rang Joueur » msg » — porte les 3 infos (tag, rang, auteur).
    private static final Pattern GUILD_FR = Pattern.compile(
            "^[^A-Za-z0-9_\\[]*\\[([A-Za-z0-9]{2,8})\\]\\s+([A-ZÀ-Ý][a-zà-ÿ]+)\\s+([A-Za-z0-9_]{2,16})\\s*»\\s?(.*)$",
            Pattern.DOTALL);

    /** Groupes [tag, rang?, auteur, texte] pour une ligne de guilde, sinon null. */
    private static java.util.regex.Matcher guild(String plain) {
        // Both patterns put the author in group 3 and the text in group 4, so callers read those
        // groups without knowing which one matched. The colored format is tried first.
        String s = spaces(plain);
        java.util.regex.Matcher m = GUILD_FR.matcher(s);
        if (m.matches()) return m;
        m = GUILD_CHAT.matcher(s);
        return m.matches() ? m : null;
    }

    /** Morceaux [tag, rang?, auteur, texte] d'une ligne de guilde (format coloré), ou null. */
    public static String[] guildParts(String plain) {
        // Only the colored format is accepted here. A "[Abcd:Nom] Joueur : msg" line counts as
        // guild chat yet gives null.
        java.util.regex.Matcher m = GUILD_FR.matcher(spaces(plain));
        return m.matches() ? new String[] {m.group(1), m.group(2), m.group(3), m.group(4)} : null;
    }

    public static boolean isGuildChat(String plain) {
        return guild(plain) != null;
    }

    /** Décompose une ligne MP (format [A→B] ou français « A → B: msg ») en pair + sens + message. */
    public static PrivateMessage privateMessage(String plain) {
        String s = spaces(plain);
        java.util.regex.Matcher m = MP.matcher(s);
        if (!m.matches()) m = MP_FR.matcher(s);
        if (!m.matches()) return null;
        String from = m.group(1);
        String to = m.group(2);
        String text = m.group(3).strip();
        // Exactly one side must be the local player, so "[moi → toi]" or two other names give
        // null. The text is stripped: "[moi→Bob]  salut " gives "salut" with fromMe true.
        if (isSelf(from) && !isSelf(to)) return new PrivateMessage(to, true, text);
        if (isSelf(to) && !isSelf(from)) return new PrivateMessage(from, false, text);
        return null; // illisible : ni envoyé ni reçu par moi
    }

    private static boolean isSelf(String name) {
        // The name is compared after normalize, so "Moi" and " VOUS " also count.
        String n = normalize(name);
        return n.equals("toi") || n.equals("moi") || n.equals("vous") || n.equals("me") || n.equals("you");
    }
    /** Messages TOUJOURS conservés : captures d'écran et messages « [chat] ». */
    public static boolean alwaysVisible(String plain) {
        String s = normalize(plain);
        return s.startsWith("saved screenshot")
                || s.startsWith("capture d'ecran")
                || s.startsWith("[chat]");
    }

    /** Annonce « spéciale » du serveur (pêche fabuleuse, niveau atteint, événement, concours).
     *  Attend un texte déjà normalisé. */
    public static boolean isAnnouncement(String s) {
        // The needles are lowercase and unaccented because the input is expected to come from
        // normalize. The leading space requires a word before "a peche".
        return s.contains(" a peche le poisson fabuleux")
                || s.contains(" vient d'atteindre ")
                || (s.startsWith("[") && (s.contains("evenement]") || s.contains("fin]")))
                || s.contains(" a remporte le concours")
                || s.contains(" a gagne le concours");
    }

    /** Diffusion officielle du serveur (« Network Broadcast », « [Broadcast] », « Broadcast … »,
     *  « [Annonce] »). Forme « Mot : … » comme un chat joueur mais attribuée au
     *  serveur : jamais d'auteur, classée dans ANNONCES. */
    public static boolean isBroadcast(String plain) {
        String s = normalize(plain);
        return s.startsWith("network broadcast") || s.startsWith("broadcast")
                || s.startsWith("[broadcast]") || s.startsWith("[annonce]");
    }

    /** Auteur d'une ligne, ou null si c'est du texte « général » du serveur. */
    public static String speaker(String plain) {
        if (isBroadcast(plain)) return null; // l'auteur est le serveur, pas « Broadcast : »
        java.util.regex.Matcher g = guild(plain);
        if (g != null) return g.group(3);
        java.util.regex.Matcher m = PLAYER.matcher(plain);
        if (m.matches()) return m.group(1);
        // Annonce spéciale (le nom joueur est en tête) → on compte ce joueur « parlant ». Une
        // annonce qui commence par une étiquette « [Événement] » n'a pas de joueur en tête.
        if (isAnnouncement(normalize(plain)) && !plain.strip().startsWith("[")) return plain.strip().split("\\s+", 2)[0].replaceAll("[^A-Za-z0-9_]", "");
        return null;
    }

    /** Texte dit par la personne (sans son nom).
     *  Ex : « Joueur: blabla » → « blabla ». null si ce n'est pas du chat joueur. */
    public static String playerText(String plain) {
        if (isBroadcast(plain)) return null; // ce n'est pas une personne qui « dit » ce texte
        java.util.regex.Matcher g = guild(plain);
        if (g != null) return g.group(4);
        java.util.regex.Matcher m = PLAYER.matcher(plain);
        return m.matches() ? m.group(2) : null;
    }

    public static String normalize(String s) {
        // NFD splits "é" into "e" plus a combining mark, which \p{M} then removes. Only U+00A0
        // becomes a space here, not U+202F or U+2007. Locale.ROOT keeps lowercasing identical
        // whatever the system language.
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('\u00A0', ' ').toLowerCase(Locale.ROOT).strip();
    }

    /** Mot entier (le mot cherché est normalisé, le message doit l'être déjà), limites = tout sauf
     *  lettre/chiffre/_ (pour que « salut, » compte, mais pas « guilde » dans « aguilde »). */
    public static boolean containsWord(String msg, String word) {
        // The lookarounds only know lowercase letters, so msg must already be normalized. In a raw
        // "Aguilde", the 'A' would not block a match on "guilde". The pattern is compiled on every
        // call.
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(
                "(?<![a-z0-9_])" + java.util.regex.Pattern.quote(normalize(word)) + "(?![a-z0-9_])");
        return p.matcher(msg).find();
    }
}
