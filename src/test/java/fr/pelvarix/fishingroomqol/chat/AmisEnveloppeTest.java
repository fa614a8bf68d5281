/*
 * Adds a friend, opens the friends screen and renders it twice: first with the mouse at the origin
 * to find the name, then hovering that name so its ✉ button is drawn. Clicking the envelope must
 * open an MpScreen and leave the friend in the list.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import static fr.pelvarix.fishingroomqol.Ecran.ou;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Slip 5 of issue 8: the ✉ of a hovered friend opens the conversation and arms no removal. */
class AmisEnveloppeTest {

    @BeforeAll
    static void dossier(@TempDir Path dir) {
        System.setProperty("fabric.gameDir", dir.toString());
    }

    @Test
    void enveloppeOuvreLaConversation() {
        Minecraft mc = Minecraft.getInstance();
        // toggle flips membership; the isFriend check at the end confirms the name is still a
        // friend after the click.
        Friends.toggle("Bob");
        mc.gui.setScreen(new FriendsScreen(null));
        Screen s = mc.gui.screen();
        int[] nom = ou(s, 0, 0, "Bob");
        // The envelope only appears on the hovered row, so its position comes from this second
        // render.
        int[] lettre = ou(s, nom[0], nom[1], "✉");
        s.mouseClicked(new MouseButtonEvent(lettre[0] + 1, lettre[1] + 1, new MouseButtonInfo(0, 0)), false);
        assertTrue(Friends.isFriend("Bob"));
        assertInstanceOf(MpScreen.class, mc.gui.screen());
    }
}
