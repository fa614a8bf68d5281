/*
 * Exercises the hub screen opened by "/frqol" with the Ecran helpers, which find drawn text and
 * click on it. The tests cover toggling and favouriting a module card, the zoom slider, search,
 * theme choice under scrolling, and key rebinding. Each test first closes any screen and leaves
 * the server, then joins again. Module and theme choices made in one test are therefore not reset
 * by this setup.
 */
package fr.pelvarix.fishingroomqol.core;

import static fr.pelvarix.fishingroomqol.Ecran.cliquer;
import static fr.pelvarix.fishingroomqol.Ecran.montre;
import static fr.pelvarix.fishingroomqol.Ecran.position;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.Keys;

class HubTest {

	/** Le hub ouvert en jeu, sans animation : les textes restent là où on les a vus. */
	@BeforeEach
	void ouvrir() {
		Qol.CONFIG.animations = false;
		Jeu.jouer("close", "leave");
		Jeu.rejoindre();
		Jeu.jouer("command frqol");
	}

	/** Catégorie Outils, puis la carte du Zoom : son détail s'affiche. */
	private static void carteZoom() {
		cliquer("Outils");
		cliquer("Zoom");
	}

	@Test
	void moduleActiveEtDesactiveEtSauve() throws Exception {
		carteZoom();
		// The button's label shows the current state, so clicking "○ Module désactivé" turns zoom
		// on and the same button then reads "● Module activé".
		cliquer("○ Module désactivé");
		assertTrue(Qol.on("zoom"));
		// Jeu.demarrer() returns the game directory; reading the file proves the toggle was saved,
		// not only held in memory.
		assertTrue(Files.readString(Jeu.demarrer().resolve("config/fishingroomqol.json")).contains("\"zoom\": true"));
		cliquer("● Module activé");
		assertFalse(Qol.on("zoom"));
		assertTrue(Files.readString(Jeu.demarrer().resolve("config/fishingroomqol.json")).contains("\"zoom\": false"));
	}

	@Test
	void retourQuitteLeDetailCompact() {
		carteZoom();
		cliquer("← Retour");
		assertFalse(montre("○ Module désactivé"));
		assertTrue(montre("Zoom"));
	}

	@Test
	void clicDroitMetEnFavori() {
		cliquer("Outils");
		// The last argument selects mouse button 1 (right in GLFW numbering), which marks the
		// module as a favourite.
		cliquer("Zoom", 2, 4, 1);
		assertTrue(Qol.favorite("zoom"));
		cliquer("Favoris");
		assertTrue(montre("Zoom"));
	}

	@Test
	void curseurRegleLeGrossissement() {
		carteZoom();
		cliquer("Grossissement", 0, 14, 0);
		assertEquals(2, Qol.CONFIG.zoomLevel);
		assertTrue(montre("x2"));
	}

	@Test
	void rechercheTrouveUnModuleEtLeWiki() {
		assertTrue(Jeu.jouer("press ctrl+f").contains("[open] SearchScreen Recherche"));
		Jeu.jouer("type zoom");
		assertTrue(montre("Zoom en maintenant une touche, molette pour régler."));
		// Four backspaces erase the four letters of "zoom" before the new query is typed.
		Jeu.jouer("press backspace", "press backspace", "press backspace", "press backspace", "type appât");
		assertTrue(montre("ᴡɪᴋɪ"));
		assertTrue(montre("Appâts"));
	}

	@Test
	void reglagesChangentLeTheme() {
		cliquer("Réglages");
		// The position of "Sombre" is taken before anything scrolls, so the later click can aim at
		// where that box used to be.
		int[] sombre = position("Sombre");
		cliquer("Clair");
		assertEquals(Theme.CLAIR, Theme.current());
		// Choosing a theme both switches Theme.current() and stores its lower-case name in the
		// config.
		assertEquals("clair", Qol.CONFIG.theme);
		// Trois crans plus bas, la case Sombre passe sous l'en-tête : un clic là ne la choisit plus.
		Jeu.jouer("scroll " + sombre[0] + " " + sombre[1] + " -3", "screen", "click " + sombre[0] + " " + (sombre[1] - 62));
		assertEquals(Theme.CLAIR, Theme.current());
	}

	@Test
	void raccourcisChangentUneTouche() {
		cliquer("Raccourcis");
		// "J" is the key currently bound to the HUD editor; clicking it starts a capture, and the
		// next key pressed becomes the new binding.
		cliquer("J");
		assertTrue(montre("Appuie sur une touche…"));
		Jeu.jouer("press h");
		assertEquals("H", Keys.name(Keys.hudEditor));
		assertTrue(montre("H"));
	}
}
