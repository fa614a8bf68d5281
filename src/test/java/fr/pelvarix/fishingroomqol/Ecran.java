package fr.pelvarix.fishingroomqol;

import java.util.List;

/** Pour les tests : trouve un texte dans le dessin de l'écran courant et clique dessus. */
public final class Ecran {
	private Ecran() {}

	/** Position [x, y] du premier texte dessiné égal à {@code texte}. */
	public static int[] position(String texte) {
		List<String> vu = Jeu.jouer("screen");
		for (String l : vu) {
			int sp = l.indexOf(' ', 9);
			if (l.startsWith("[screen] ") && l.substring(sp + 1).equals(texte)) {
				String[] xy = l.substring(9, sp).split(",");
				return new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
			}
		}
		throw new AssertionError("« " + texte + " » n'est pas à l'écran : " + vu);
	}

	/** Survole le texte (décalé de dx, dy) puis clique (0 gauche, 1 droit) ; rend ce que le joueur a vu. */
	public static List<String> cliquer(String texte, int dx, int dy, int bouton) {
		int[] p = position(texte);
		String xy = (p[0] + dx) + " " + (p[1] + dy);
		Jeu.jouer("scroll " + xy + " 0", "screen");
		return Jeu.jouer("click " + xy + " " + bouton);
	}

	public static List<String> cliquer(String texte) {
		return cliquer(texte, 2, 4, 0);
	}

	/** Vrai si un texte dessiné par l'écran courant est égal à {@code texte}. */
	public static boolean montre(String texte) {
		return Jeu.jouer("screen").stream().anyMatch(l -> l.startsWith("[screen] ") && l.substring(l.indexOf(' ', 9) + 1).equals(texte));
	}
}
