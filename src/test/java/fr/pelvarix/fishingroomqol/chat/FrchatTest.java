/*
 * Runs each /frchat sub-command through Jeu and checks the resulting screen, chat output or
 * FishChat config field. Every test leaves and rejoins first. Toggling commands are compared with
 * the prior value, and ignore runs twice, so the shared config ends where it started.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Chaque sous-commande de /frchat. */
class FrchatTest {

    @BeforeEach
    void connecte() {
        Jeu.jouer("close", "leave");
        Jeu.rejoindre();
    }

    @Test
    void mpOuvreLaConversation() {
        Jeu.jouer("command frchat mp Lea");
        // assertInstanceOf returns the cast screen, so the focused name is read in the same
        // expression.
        assertEquals("Lea", assertInstanceOf(MpScreen.class, Minecraft.getInstance().gui.screen()).focusedName());
        assertTrue(FishChat.CONVERSATIONS.isOpen("Lea"));
    }

    @Test
    void chercherTrouveDansLesConversations() {
        // The chat line creates the conversation the search scans; the result line has the form "
        // name · time · name : text", and the time is left unchecked by matching only start and
        // end.
        List<String> vu = Jeu.jouer("chat [Noe → moi] rendez-vous au port", "command frchat chercher port");
        assertTrue(vu.contains("[chat] [Chat] 1 résultat(s) pour « port »."));
        assertTrue(vu.stream().anyMatch(l -> l.startsWith("[chat]   Noe · ") && l.endsWith(" · Noe : rendez-vous au port")));
    }

    @Test
    void nepasderangerBascule() {
        // Compared with the earlier value rather than a constant, so the test holds whatever dnd
        // state earlier tests left.
        boolean avant = FishChat.CONFIG.dnd;
        Jeu.jouer("command frchat nepasderanger");
        assertEquals(!avant, FishChat.CONFIG.dnd);
        Jeu.jouer("command frchat nepasderanger");
        assertEquals(avant, FishChat.CONFIG.dnd);
    }

    @Test
    void alerteAjouterGardeLeMot() {
        Jeu.jouer("command frchat alerte ajouter fabuleux");
        assertTrue(FishChat.CONFIG.keywords.contains("fabuleux"));
    }

    @Test
    void amiRefuseSansLeModPuisAjoute() {
        // Without the mark the refusal text comes from Groups.noModMessage; once the player has
        // chatted with Presence.MARK the same command adds him, and isFriend finds him in
        // lowercase.
        assertTrue(Jeu.jouer("command frchat ami Oscar").contains("[chat] [Chat] " + Groups.noModMessage("Oscar")));
        Jeu.jouer("chat Oscar: salut" + Presence.MARK, "command frchat ami Oscar");
        assertTrue(Friends.isFriend("oscar"));
    }

    @Test
    void amisOuvreLaListe() {
        assertTrue(Jeu.jouer("command frchat amis").contains("[open] FriendsScreen Mes amis"));
    }

    @Test
    void ignorerBascule() {
        Jeu.jouer("command frchat ignorer Paul");
        assertTrue(FishChat.CONFIG.ignored.contains("Paul"));
        // A different case removes the name again, so matching ignores case and the list ends
        // empty.
        Jeu.jouer("command frchat ignorer paul");
        assertTrue(FishChat.CONFIG.ignored.isEmpty());
    }
}
