package fr.pelvarix.fishingroomqol.core;

import java.util.Optional;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Mode streamer : cache à l'écran l'argent, les coordonnées, la guilde, l'inactivité et les MP
 * selon les réglages, et masque les coordonnées dans le chat.
 */
public final class Streamer {
    private Streamer() {
    }

    /**
     * Off at every launch. Only toggle changes it.
     */
    private static boolean actif;

    /** Vrai si le mode streamer est activé et que le module est actif. */
    public static boolean on() {
        return actif && Qol.on("streamer");
    }

    /**
     * Le contenu désigné par cette clé doit-il être caché ? Clés reconnues : {@code pecheur},
     * {@code session}, {@code coords}, {@code guilde}, {@code idle}.
     */
    public static boolean hides(String ecran) {
        if (!on()) {
            return false;
        }
        QolConfig c = Qol.CONFIG;
        return switch (ecran) {
            // Money settings hide both the fisher and session content.
            case "pecheur", "session" -> c.streamMoney;
            case "coords" -> c.streamCoords;
            case "guilde" -> c.streamGuild;
            case "idle" -> c.streamIdle;
            // Unknown keys are never hidden.
            default -> false;
        };
    }

    /** Vrai si les MP doivent être cachés. */
    public static boolean hidesMp() {
        return on() && Qol.CONFIG.streamMp;
    }

    /** Bascule le mode streamer et l'annonce. */
    public static void toggle() {
        actif = !actif;
        Qol.say(actif ? "Mode streamer activé : tes infos personnelles sont cachées."
                : "Mode streamer désactivé.");
    }

    /**
     * Les coordonnées en ligne de chat. Deux formes : les axes étiquetés ({@code x : 1470}) et le
     * triplet nu ({@code 391 / 130 / 492}).
     */
    private static final Pattern AXE =
            Pattern.compile("(?i)\\b([xyz])\\s*([:=])\\s*-?\\d+(?:[.,]\\d+)?");
    /**
     * Each separator must be followed by a space, and the middle number may have at most 4 digits.
     * So "12,3,4" is not taken for coordinates.
     */
    private static final Pattern TRIPLE =
            Pattern.compile("-?\\d{1,8}(?:\\.\\d+)?\\s*[,/;]\\s+-?\\d{1,4}(?:\\.\\d+)?"
                    + "\\s*[,/;]\\s+-?\\d{1,8}(?:\\.\\d+)?");

    /** Texte de remplacement d'un nombre masqué. */
    private static final String TROIS = "•••";

    static String maskText(String texte) {
        // An axis label keeps its letter and separator and loses the number: "x : 1470" becomes
        // "x: •••", and \b leaves "max: 5" alone. Triplets then go: "391 / 130 / 492" becomes "•••
        // ••• •••".
        String masque = AXE.matcher(texte).replaceAll("$1$2 " + TROIS);
        return TRIPLE.matcher(masque).replaceAll(TROIS + " " + TROIS + " " + TROIS);
    }

    /** Masque les coordonnées d'un message de chat en préservant les styles. */
    private static Component mask(Component message) {
        if (!on() || !Qol.CONFIG.streamChatCoords) {
            return message;
        }
        String brut = message.getString();
        // Checking the flat text first avoids rebuilding messages that have no coordinates.
        if (maskText(brut).equals(brut)) {
            return message; // sans coordonnées : on rend l'original, intact
        }
        MutableComponent out = Component.empty();
        // Each styled segment is masked on its own so its style survives.
        message.visit((style, texte) -> {
            out.append(Component.literal(maskText(texte)).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** Branche le masquage sur les messages de jeu reçus. */
    public static void init() {
        // The overlay flag is ignored, so action-bar messages are masked too.
        ClientReceiveMessageEvents.MODIFY_GAME
                .register((message, overlay) -> mask(message));
    }
}
