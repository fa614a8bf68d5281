/*
 * Drives a wizz round trip through the Jeu command harness. Opening a private conversation puts a
 * button ending in ⚡ in the window header. Clicking it sends a private message tagged with
 * Wizz.MARK and logs a sent notice. A received message carrying the mark then shows a chat notice,
 * rings a bell and becomes the conversation's latest entry.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Le wizz, envoyé depuis l'en-tête de la fenêtre, puis reçu. */
class WizzTest {

    @Test
    void wizzEnvoyePuisRecu() {
        Jeu.rejoindre();
        Jeu.jouer("chat [moi → Carl] tu es là ?", "command frchat mp Carl");
        String wizz = Jeu.jouer("hud").stream().filter(l -> l.endsWith(" ⚡")).findFirst().orElseThrow();
        // Lines from "hud" read "[hud] x,y text": the six-character prefix is skipped and the
        // coordinates run up to the next space, and the click adds 1 and 3 pixels so it lands
        // inside the glyph.
        String[] xy = wizz.substring(6, wizz.indexOf(' ', 6)).split(",");
        Jeu.jouer("click " + (Integer.parseInt(xy[0]) + 1) + " " + (Integer.parseInt(xy[1]) + 3));
        assertTrue(Jeu.jouer("tick 2").contains("[sent command] msg Carl Wizz !" + Wizz.MARK));
        assertEquals("⚡ Tu as envoyé un wizz", FishChat.CONVERSATIONS.historyOf("Carl").getLast().text);

        List<String> vu = Jeu.jouer("close", "chat [Carl → moi] Wizz !" + Wizz.MARK);
        assertTrue(vu.contains("[chat] ⚡ Carl t'a envoyé un wizz !"));
        assertTrue(vu.contains("[sound] minecraft:block.note_block.bell"));
        assertEquals("⚡ Carl t'a envoyé un wizz !", FishChat.CONVERSATIONS.historyOf("Carl").getLast().text);
    }
}
