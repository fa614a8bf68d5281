/*
 * Checks the presence mark in both directions: text sent with "say" gets Presence.MARK appended,
 * and a received chat line ending in that mark records its sender in FishChat.GROUPS.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;

import org.junit.jupiter.api.Test;

/** La marque de présence : ajoutée à ce qu'on écrit, reconnue dans ce qu'on reçoit. */
class PresenceTest {

    @Test
    void marqueAjouteeEtReconnue() {
        Jeu.rejoindre();
        assertTrue(Jeu.jouer("say bonjour").contains("[sent chat] bonjour" + Presence.MARK));
        assertFalse(FishChat.GROUPS.hasMod("Quentin"));
        Jeu.jouer("chat Quentin: salut" + Presence.MARK);
        // The sender arrived capitalised but is found here in lower case, so hasMod matches names
        // whatever their case.
        assertTrue(FishChat.GROUPS.hasMod("quentin"));
    }
}
