/*
 * Test helpers that locate drawn text on screen and click on it. position and montre parse the
 * lines returned for a "screen" event, shaped "[screen] x,y text". cliquer first hovers the point
 * with a zero scroll and redraws, so hover-dependent targets exist, then clicks. ou renders a
 * given Screen directly into a GuiGraphicsExtractor and parses its "x,y text" entries.
 */
package fr.pelvarix.fishingroomqol;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/** Pour les tests : trouve un texte dans le dessin de l'écran courant et clique dessus. */
public final class Ecran {
	private Ecran() {}

	/** Position [x, y] du premier texte dessiné égal à {@code texte}. */
	public static int[] position(String texte) {
		List<String> vu = Jeu.jouer("screen");
		for (String l : vu) {
			// "[screen] " is 9 characters, so coordinates start at index 9 and end at the next
			// space; for "[screen] 12,40 Tout", sp is 14 and the text compared is "Tout".
			int sp = l.indexOf(' ', 9);
			// Only an exact text match counts, so a longer label containing the text is not taken.
			if (l.startsWith("[screen] ") && l.substring(sp + 1).equals(texte)) {
				String[] xy = l.substring(9, sp).split(",");
				return new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
			}
		}
		// Listing everything seen makes a missing label easy to diagnose.
		throw new AssertionError("« " + texte + " » n'est pas à l'écran : " + vu);
	}

	/** Survole le texte (décalé de dx, dy) puis clique (0 gauche, 1 droit) ; rend ce que le joueur a vu. */
	public static List<String> cliquer(String texte, int dx, int dy, int bouton) {
		int[] p = position(texte);
		String xy = (p[0] + dx) + " " + (p[1] + dy);
		// A scroll of 0 moves the pointer without scrolling; the following "screen" redraw applies
		// the hover before the click.
		Jeu.jouer("scroll " + xy + " 0", "screen");
		return Jeu.jouer("click " + xy + " " + bouton);
	}

	public static List<String> cliquer(String texte) {
		// The default offsets of 2 and 4 aim inside the label rather than at its top-left corner.
		return cliquer(texte, 2, 4, 0);
	}

	/** Vrai si un texte dessiné par l'écran courant est égal à {@code texte}. */
	public static boolean montre(String texte) {
		return Jeu.jouer("screen").stream().anyMatch(l -> l.startsWith("[screen] ") && l.substring(l.indexOf(' ', 9) + 1).equals(texte));
	}

	/** Dessine l'écran avec la souris en (mx, my) et rend où {@code texte} a été dessiné (fin de ligne). */
	public static int[] ou(Screen s, int mx, int my, String texte) {
		GuiGraphicsExtractor g = new GuiGraphicsExtractor(s.width, s.height);
		s.extractRenderState(g, mx, my, 0f);
		// The first drawn entry ending in " texte" wins; its coordinates are the part before the
		// first space.
		String l = g.drawn().stream().filter(d -> d.endsWith(" " + texte)).findFirst()
				.orElseThrow(() -> new AssertionError(texte + " absent : " + g.drawn()));
		String[] p = l.substring(0, l.indexOf(' ')).split(",");
		return new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1])};
	}
}
