/*
 * Drives events through the chat tick: a friend's connection announcement and the reading of the
 * guild member menu. Both tests join first and use Jeu, so they share the running game's chat
 * config.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Ce que le tick du chat fait tourner : la connexion d'un ami, le menu des membres de la guilde. */
class AmisGuildeTest {

    @Test
    void unAmiQuiSeConnecteEstAnnonce() {
        Jeu.rejoindre();
        // The friend must first be seen with Presence.MARK before "frchat ami" accepts the name;
        // the 120 ticks run the tick logic before the online event.
        Jeu.jouer("chat Fanny: coucou" + Presence.MARK, "command frchat ami Fanny", "tick 120");
        List<String> vu = Jeu.jouer("online Fanny", "tick 20");
        assertTrue(vu.contains("[chat] [Chat] ● Fanny vient de se connecter"));
        assertTrue(vu.contains("[sound] minecraft:block.note_block.bit"));
    }

    @Test
    void laGuildeEstLueDansSonMenuDesMembres() {
        Jeu.rejoindre();
        // Each item line gives a slot, an item and a name followed by " | Grade"; the stored
        // members are the names before the separator, in slot order.
        List<String> vu = Jeu.jouer("menu Membres de Les Pêcheurs",
                "item 0 paper Gus | Grade : Membre", "item 1 paper Hugo | Grade : Officier", "tick");
        assertTrue(vu.contains("[chat] [Chat] Guilde Les Pêcheurs : 2 membre(s) enregistré(s)."));
        assertEquals("Les Pêcheurs", FishChat.CONFIG.guildName);
        assertEquals(List.of("Gus", "Hugo"), FishChat.CONFIG.guildMembers);
    }
}
