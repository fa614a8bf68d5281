/*
 * Adds three macros "/a", "/b" and "/c" straight to Macros.cfg().list and opens MacrosScreen. The
 * clic helper renders a frame and clicks the n-th matching text through mouseClicked. A capture is
 * started on the second row, then the first row is deleted. K is pressed and the list is saved.
 * "/b" must now come first and hold K.
 */
package fr.pelvarix.fishingroomqol.features;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Slip 7 of issue 8: deleting a row above the capturing one keeps the capture on its macro. */
class MacrosCaptureTest {

	@BeforeAll
	static void dossier(@TempDir Path dir) {
		// The macros this test saves land in a temporary game directory.
		System.setProperty("fabric.gameDir", dir.toString());
	}

	/** Draws a frame and clicks the n-th text drawn as texte. */
	private static void clic(Screen s, String texte, int n) {
		GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
		s.extractRenderState(g, 0, 0, 0f);
		String l = g.drawn().stream().filter(d -> d.endsWith(" " + texte)).skip(n).findFirst().orElseThrow();
		// Entries from drawn() start straight with "x,y", without the prefix seen in the "screen"
		// dump.
		String[] p = l.substring(0, l.indexOf(' ')).split(",");
		// One pixel inside the text, with button 0, the left button.
		s.mouseClicked(new MouseButtonEvent(Integer.parseInt(p[0]) + 1, Integer.parseInt(p[1]) + 1, new MouseButtonInfo(0, 0)), false);
	}

	@Test
	void suppressionAuDessusDeLaCapture() {
		for (String t : new String[] {"/a", "/b", "/c"}) {
			Macros.Entry e = new Macros.Entry();
			e.text = t;
			Macros.cfg().list.add(e);
		}
		Minecraft mc = Minecraft.getInstance();
		mc.gui.setScreen(new MacrosScreen(null));
		Screen s = mc.gui.screen();
		clic(s, "Choisir la touche", 1); // capture sur "/b"
		clic(s, "✕", 0); // supprime "/a"
		s.keyPressed(new KeyEvent(GLFW.GLFW_KEY_K, 0, 0));
		clic(s, "Enregistrer", 0);
		assertEquals("/b", Macros.cfg().list.get(0).text);
		// K on "/b", now at index 0, shows the capture followed its macro instead of staying on
		// row 1, where "/c" now sits.
		assertEquals(GLFW.GLFW_KEY_K, Macros.cfg().list.get(0).key);
	}
}
