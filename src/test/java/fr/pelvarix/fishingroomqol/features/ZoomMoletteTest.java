/*
 * Checks Zoom.factor through one cycle: 4 while the key is held, 5 after one wheel notch up, and
 * back to 1 once the key is released.
 */
package fr.pelvarix.fishingroomqol.features;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;

import org.junit.jupiter.api.Test;

/** Issue 7 : le facteur que le mixin du champ de vision applique, touche tenue puis molette. */
class ZoomMoletteTest {

	@Test
	void zoomTenuPuisMolette() {
		Jeu.demarrer();
		Qol.set("zoom", true);
		// With smoothing off the factor jumps straight to its target, so exact float values can be
		// asserted.
		Qol.CONFIG.zoomSmooth = false;
		Jeu.jouer("key key.fishingroomqol.zoom"); // le tick voit la touche enfoncée
		assertEquals(4f, Zoom.factor());
		Zoom.scroll(1); // ce que le mixin de la molette fait pendant le zoom
		assertEquals(5f, Zoom.factor());
		Jeu.jouer("tick"); // touche relâchée
		assertEquals(1f, Zoom.factor());
	}
}
