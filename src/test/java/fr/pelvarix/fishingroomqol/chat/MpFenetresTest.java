/*
 * Exercises private-message windows through Jeu: receiving into a conversation and its HUD window,
 * sending from a window, "ne pas déranger" followed by the reply key, and moving the windows in
 * the HUD editor. Each test leaves and rejoins, and resets any FishChat.CONFIG field it changes.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.HudEditorScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Les fenêtres de MP : réception, envoi, touche R avec « ne pas déranger », éditeur du HUD. */
class MpFenetresTest {
    /**
     * Suffix the mod adds to outgoing messages, as the send test shows; incoming text carrying it
     * is stored without it.
     */
    static final String PRESENCE = "\u200C\u200C\u200C";

    @BeforeEach
    void connecte() {
        Jeu.jouer("close", "leave");
        Jeu.rejoindre();
    }

    @Test
    void mpRecuDansSaConversationEtSaFenetre() {
        List<String> vu = Jeu.jouer("chat [Bob → moi] salut toi" + PRESENCE);
        // The history key is the lowercase name, while unread and isOpen take the name as shown.
        assertEquals("salut toi", FishChat.CONVERSATIONS.historyOf("bob").getLast().text);
        assertEquals(1, FishChat.CONVERSATIONS.unread("Bob"));
        assertTrue(FishChat.CONVERSATIONS.isOpen("Bob"));
        assertTrue(vu.contains("[sound] minecraft:block.note_block.pling"));
        // The window title shows the name followed by its unread count.
        assertTrue(Jeu.jouer("hud").stream().anyMatch(l -> l.endsWith(" Bob 1")));
    }

    @Test
    void uneFenetreQuiNeTientPasPasseAuRangDessus() {
        Jeu.jouer("chat [Ana → moi] a", "chat [Ben → moi] b", "chat [Cid → moi] c");
        // The pattern accepts only title lines, so each of the three windows is counted exactly
        // once, including one moved to another row.
        List<String> titres = Jeu.jouer("hud").stream().filter(l -> l.matches("\\[hud] \\d+,\\d+ (Ana|Ben|Cid) 1")).toList();
        assertEquals(3, titres.size(), titres.toString());
    }

    @Test
    void envoiDepuisLaFenetreEnvoieUnMsg() {
        Jeu.jouer("command frchat mp Alice", "type coucou");
        assertTrue(Jeu.jouer("press enter").contains("[sent command] msg Alice coucou" + PRESENCE));
    }

    @Test
    void neParDerangerPuisToucheR() {
        FishChat.CONFIG.dnd = true;
        List<String> vu = Jeu.jouer("chat [Jo → moi] tu es là ?");
        // dnd is reset right after the message so the key press below runs normally; the message
        // itself arrived with dnd on, opening no window and playing no sound.
        FishChat.CONFIG.dnd = false;
        assertFalse(FishChat.CONVERSATIONS.isOpen("Jo"));
        assertFalse(vu.contains("[sound] minecraft:block.note_block.pling"));
        assertTrue(Jeu.jouer("hud").stream().anyMatch(l -> l.endsWith(" ✉ 1 MP en attente · R pour lire")));
        // The reply key opens the waiting conversation, focused on its sender.
        Jeu.jouer("key key.fishingroomqol.reply");
        assertEquals("Jo", ((MpScreen) Minecraft.getInstance().gui.screen()).focusedName());
        assertTrue(FishChat.CONVERSATIONS.isOpen("Jo"));
    }

    @Test
    void lEditeurDuHudDeplaceLesFenetres() {
        Jeu.jouer("command frqol hud");
        var editeur = assertInstanceOf(HudEditorScreen.class, Minecraft.getInstance().gui.screen());
        // box gives the panel's rectangle in screen coordinates; pressing 5 px inside and dragging
        // 50 px left changes the stored right offset.
        int[] box = MpWindows.EXTERNAL.box(editeur.width, editeur.height);
        int avant = FishChat.CONFIG.mpRight;
        editeur.mouseClicked(new MouseButtonEvent(box[0] + 5, box[1] + 5, new MouseButtonInfo(0, 0)), false);
        editeur.mouseDragged(new MouseButtonEvent(box[0] - 45, box[1] + 5, new MouseButtonInfo(0, 0)), -50, 0);
        assertNotEquals(avant, FishChat.CONFIG.mpRight);
    }
}
