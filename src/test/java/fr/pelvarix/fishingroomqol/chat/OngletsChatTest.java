/*
 * Covers the chat tabs and their settings through Jeu and the Ecran helpers: how lines are sorted
 * into tabs and counted unread, what the open chat draws under a tab, the chat buttons and the
 * movable tab bar, ignoring, merging repeats, alert sounds, and the ◈ and ✦ prefixes. Each test
 * closes any screen and rejoins; settings changed inside a test are put back.
 */
package fr.pelvarix.fishingroomqol.chat;

import static fr.pelvarix.fishingroomqol.Ecran.cliquer;
import static fr.pelvarix.fishingroomqol.Ecran.montre;
import static fr.pelvarix.fishingroomqol.Ecran.position;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.chat.ChatClassifier.Category;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Les onglets du chat et ses réglages : classement, pastilles, filtres, sons, annonces, badge ◈. */
class OngletsChatTest {

    @BeforeEach
    void connecte() {
        Jeu.jouer("close");
        Jeu.rejoindre();
        // Without timestamps the stored plain text equals the line sent, which ligne relies on.
        FishChat.CONFIG.showTime = false;
        FishChat.CONFIG.mpInChat = true;
    }

    /**
     * Sends one chat line and checks it became the last line of the expected tab and raised that
     * tab's unread count by exactly one.
     */
    private static void ligne(String texte, Category onglet) {
        int avant = ChatTabs.unread(onglet);
        Jeu.jouer("chat " + texte);
        assertEquals(texte, ChatTabs.lines(onglet).getLast().plain);
        assertEquals(avant + 1, ChatTabs.unread(onglet));
    }

    @Test
    void chaqueLigneDansSonOngletAvecSaPastille() {
        ligne("Bob: salut", Category.JOUEURS);
        // A line that contains the player's own name goes to Mentions rather than Joueurs.
        ligne("Zoe: Steve tu viens ?", Category.MENTIONS);
        ligne("[Lea → moi] coucou", Category.PRIVE);
        // Both arrow forms, received and sent, go to Privé.
        ligne("[moi->Lou] j'arrive", Category.PRIVE);
        // A non-breaking space before the colon is still read as player chat.
        ligne("Ana\u00a0: bonjour", Category.JOUEURS);
        ligne("[Guilde] Noe : yo", Category.GUILDE);
        ligne("[Annonce] Double XP ce soir", Category.ANNONCES);
        ligne("Bienvenue sur le serveur", Category.SERVEUR);
        Jeu.jouer("open chat");
        cliquer("Joueurs");
        // Opening a tab clears its unread count; its lines are then drawn twice, while a server
        // line is drawn only once.
        assertEquals(0, ChatTabs.unread(Category.JOUEURS));
        assertEquals(2, fois("Bob: salut")); // celle du jeu et celle de l'onglet
        assertEquals(1, fois("Bienvenue sur le serveur"));
        cliquer("Guilde");
        // Text typed under Guilde is sent as a "g" command.
        assertTrue(Jeu.jouer("type on y va", "press enter").contains("[sent command] g on y va"));
    }

    @Test
    void mpHorsDuChatDansLOngletPrive() {
        FishChat.CONFIG.mpInChat = false;
        ligne("[Mia → moi] tu pêches où ?", Category.PRIVE);
        // Sur Tout, le chat du jeu ne montre pas ce MP : il reste à lire dans Privé.
        Jeu.jouer("open chat");
        cliquer("Tout");
        // Adding a second MP while Tout is selected still raises Privé's unread count.
        ligne("[Lea → moi] tu es où ?", Category.PRIVE);
    }

    @Test
    void sousUnOngletLesLignesDuJeuLaissentLaPlace() {
        // L'écran du chat dessine les lignes du jeu ; ChatLinesMixin (pas appliqué ici) les retire quand hidesGameLines().
        Jeu.jouer("chat Bob: on pêche ?", "chat Bienvenue au lac", "open chat");
        cliquer("Joueurs");
        assertTrue(ChatTabs.hidesGameLines());
        assertEquals(2, fois("Bob: on pêche ?")); // la ligne du jeu et celle de l'onglet
        cliquer("Tout");
        assertFalse(ChatTabs.hidesGameLines());
        assertEquals(1, fois("Bob: on pêche ?")); // sur Tout, seulement celle du jeu
    }

    private static long fois(String texte) {
        // Counts screen lines that end with the text, so copies drawn by the game chat and by the
        // tab are both counted.
        return Jeu.jouer("screen").stream().filter(l -> l.endsWith(" " + texte)).count();
    }

    @Test
    void boutonsConversationsEtAmisDuChat() {
        Jeu.jouer("open chat");
        // ✉ opens the conversations screen and ★ the friends screen; escape returns to the chat
        // screen each time.
        cliquer("✉");
        assertInstanceOf(ConversationsScreen.class, Minecraft.getInstance().gui.screen());
        Jeu.jouer("press escape");
        cliquer("★");
        assertInstanceOf(FriendsScreen.class, Minecraft.getInstance().gui.screen());
        Jeu.jouer("press escape");
        assertInstanceOf(ChatScreen.class, Minecraft.getInstance().gui.screen());
    }

    @Test
    void barreDeplaceeResteEntiereALEcran() {
        Jeu.jouer("open chat");
        cliquer("⠿");
        // The handle is grabbed, then a click near the right edge drops the bar; the ★ must still
        // end at or before x 427.
        Jeu.jouer("click 420 50");
        assertTrue(position("★")[0] + 10 <= 427);
        // Resets the stored bar position so later tests find it unmoved.
        FishChat.CONFIG.tabX = FishChat.CONFIG.tabY = -1;
    }

    @Test
    void joueurIgnoreCache() {
        Jeu.jouer("command frchat ignorer Paul");
        assertFalse(Jeu.jouer("chat Paul: coucou").contains("[chat] Paul: coucou"));
        // The second call removes the name again, putting the shared ignore list back.
        Jeu.jouer("command frchat ignorer Paul");
    }

    @Test
    void ligneRepeteeRegroupee() {
        // The repeat produces no second chat line; the tab's last line counts 2 and is drawn with
        // "×2".
        assertEquals(List.of("[chat] Max: achetez mon thon"), Jeu.jouer("chat Max: achetez mon thon", "chat Max: achetez mon thon"));
        assertEquals(2, ChatTabs.lines(Category.JOUEURS).getLast().count);
        Jeu.jouer("open chat");
        cliquer("Joueurs");
        assertTrue(montre("Max: achetez mon thon ×2"));
    }

    @Test
    void motSurveilleEtMentionSonnent() {
        Jeu.jouer("command frchat alerte ajouter légendaire");
        // A watched word plays the chime, and the player's own name plays the bell.
        assertTrue(Jeu.jouer("chat Ines: un légendaire ici").contains("[sound] minecraft:block.amethyst_block.chime"));
        assertTrue(Jeu.jouer("chat Ines: Steve regarde").contains("[sound] minecraft:block.note_block.bell"));
    }

    @Test
    void annonceMiseEnAvant() {
        // A catch announcement is shown with a ✦ prefix.
        assertTrue(Jeu.jouer("chat Bob a pêché le poisson fabuleux : Thon !")
                .contains("[chat] ✦ Bob a pêché le poisson fabuleux : Thon !"));
    }

    @Test
    void badgeDevantUnJoueurDuMod() {
        // A line carrying Presence.MARK is shown with a ◈ prefix and the mark kept in the text.
        assertTrue(Jeu.jouer("chat Quentin: salut" + Presence.MARK).contains("[chat] ◈ Quentin: salut" + Presence.MARK));
    }
}
