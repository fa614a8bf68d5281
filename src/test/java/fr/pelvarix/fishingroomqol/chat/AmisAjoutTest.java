/*
 * Opens the friends screen directly, types a name into it, finds where "+ Ajouter" was drawn and
 * clicks it. The name must not be added, and a chat message must explain the refusal. This class
 * uses its own temporary game directory and calls Main.run and screen methods directly instead of
 * going through Jeu.
 */
package fr.pelvarix.fishingroomqol.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.main.Main;
import net.minecraft.client.main.Seen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Slip 6 of issue 8: "+ Ajouter" refuses a player without the mod, and says so. */
class AmisAjoutTest {

    @BeforeAll
    static void dossier(@TempDir Path dir) {
        // The directory property is set before any game call in this class.
        System.setProperty("fabric.gameDir", dir.toString());
    }

    @Test
    void ajoutSansLeModRefuse() {
        // The name typed below has never appeared in chat with Presence.MARK, unlike the accepted
        // case in FrchatTest.
        Main.run("join localhost Moi");
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(new FriendsScreen(null));
        Screen s = mc.gui.screen();
        "bob".chars().forEach(c -> s.charTyped(new CharacterEvent(c, 0)));
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
        s.extractRenderState(g, 0, 0, 0f);
        String l = g.drawn().stream().filter(d -> d.endsWith(" + Ajouter")).findFirst().orElseThrow();
        // The drawn entry starts with "x,y"; clicking one pixel inside keeps the click off the
        // label's edge.
        String[] p = l.substring(0, l.indexOf(' ')).split(",");
        // Draining before the click leaves only the click's own output for the final check.
        Seen.drain();
        s.mouseClicked(new MouseButtonEvent(Integer.parseInt(p[0]) + 1, Integer.parseInt(p[1]) + 1, new MouseButtonInfo(0, 0)), false);
        assertFalse(Friends.isFriend("bob"));
        assertTrue(Seen.drain().stream().anyMatch(d -> d.startsWith("[chat] ")));
    }
}
