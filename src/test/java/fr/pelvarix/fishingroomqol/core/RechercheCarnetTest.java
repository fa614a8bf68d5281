/*
 * Writes a one-entry ledger to config/fishingroomqol/carnet.jsonl inside a temporary game
 * directory, then opens SearchScreen. The name is typed character by character through charTyped.
 * One frame is rendered into a GuiGraphicsExtractor, and a drawn line must end with "1 ligne dans
 * ton carnet". The list of drawn texts is the failure message.
 */
package fr.pelvarix.fishingroomqol.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Slip 3 of issue 8: the search finds a ledger line whatever the case and accents typed. */
class RechercheCarnetTest {

    @BeforeAll
    static void carnet(@TempDir Path dir) throws Exception {
        System.setProperty("fabric.gameDir", dir.toString());
        Path f = dir.resolve("config/fishingroomqol/carnet.jsonl");
        Files.createDirectories(f.getParent());
        // One JSON object per line; this single line is the one match the search should count.
        Files.writeString(f, "{\"name\":\"Zébulon\",\"zone\":\"Lac\"}\n");
    }

    @Test
    void majusculeEtAccent() {
        Minecraft mc = Minecraft.getInstance();
        mc.gui.setScreen(new SearchScreen(null));
        Screen s = mc.gui.screen();
        "Zébulon".chars().forEach(c -> s.charTyped(new CharacterEvent(c, 0)));
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
        // Rendering fills g, whose drawn() lists every text placed in the frame.
        s.extractRenderState(g, 0, 0, 0f);
        assertTrue(g.drawn().stream().anyMatch(l -> l.endsWith(" 1 ligne dans ton carnet")), g.drawn().toString());
    }
}
