package fr.pelvarix.fishingroomqol.core;

import java.text.Normalizer;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Petites capitales : chaque lettre est remplacée par sa petite capitale Unicode. */
public final class Small {
    private Small() {
    }

    /**
     * FROM and TO are matched by index, so both must keep 26 single chars in the same order.
     */
    private static final String FROM = "abcdefghijklmnopqrstuvwxyz";
    private static final String TO = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘꞯʀsᴛᴜᴠᴡxʏᴢ";

    /** Bascule le texte en petites capitales. Les lettres accentuées retombent sur leur base,
     *  les icônes de la police (zone privée U+E000..U+F8FF) et la ponctuation restent intactes. */
    public static String caps(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0xE000 && c <= 0xF8FF) { // icône : jamais convertie
                sb.append(c);
                continue;
            }
            // Uppercase is lowered first, so "Pêche" and "PECHE" give the same output.
            char lc = Character.toLowerCase(c);
            if (lc > 'z') { // accentuée → lettre de base via NFD
                String norm = Normalizer.normalize(String.valueOf(lc), Normalizer.Form.NFD);
                // The base letter is kept only when it falls in the ASCII range: "é" becomes "e".
                // Any other letter stays as it is.
                if (!norm.isEmpty() && norm.charAt(0) <= 'z') {
                    lc = norm.charAt(0);
                }
            }
            int idx = FROM.indexOf(lc);
            // Characters outside a–z, such as digits, keep their original form, not the lowered
            // one.
            sb.append(idx >= 0 ? TO.charAt(idx) : c);
        }
        return sb.toString();
    }

    /** Variante pour les Component : conserve les styles. */
    public static Component caps(Component in) {
        if (in == null) {
            return null;
        }
        MutableComponent out = Component.empty();
        // Each styled segment is converted on its own and keeps its style. Returning empty keeps
        // the visit going.
        in.visit((style, text) -> {
            out.append(Component.literal(caps(text)).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }
}
