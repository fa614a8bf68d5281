/*
 * Checks the /frqol command and its sub-commands by playing event lines through Jeu and reading
 * what the player saw. Each test starts joined with no screen open, because the game is shared by
 * every test in the JVM.
 */
package fr.pelvarix.fishingroomqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fr.pelvarix.fishingroomqol.core.Noel;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Theme;

class CommandesTest {

	@BeforeEach
	void enJeu() {
		Jeu.rejoindre();
		// Closing after the join removes any screen an earlier test left open, so the open events
		// below are this test's own.
		Jeu.jouer("close");
	}

	@Test
	void frqolOuvreLeHub() {
		assertTrue(Jeu.jouer("command frqol").contains("[open] HubScreen FishingRoom QoL"));
		// The hub's default page is confirmed by a label drawn on the current screen, not only by
		// the open event.
		assertTrue(Ecran.montre("Modules · Favoris"));
	}

	@Test
	void nouveautesOuvreLaPageDesNouveautes() {
		assertTrue(Jeu.jouer("command frqol nouveautes").contains("[open] HubScreen FishingRoom QoL"));
		assertTrue(Ecran.montre("Nouveautés"));
		assertTrue(Ecran.montre("Version " + FishingRoomQoL.version()));
	}

	@Test
	void hudOuvreLEditeur() {
		assertTrue(Jeu.jouer("command frqol hud").contains("[open] HudEditorScreen Modifier le HUD"));
	}

	@Test
	void noelOnPuisOff() {
		// A known theme is set first so that "noel off" has something definite to restore and name
		// in its message.
		Qol.CONFIG.theme = "sombre";
		List<String> vu = Jeu.jouer("command frqol noel on");
		// The result of "noel on" depends on Noel.available(), which the test reads rather than
		// forces, so either branch is accepted; the "off" step is checked in both cases.
		if (Noel.available()) {
			assertEquals(List.of("[chat] [FishingRoom QoL] ❄ Thème de Noël activé."), vu);
			assertEquals(Theme.NOEL, Theme.current());
		} else {
			assertEquals(List.of("[chat] [FishingRoom QoL] Le thème de Noël n'est disponible qu'en novembre et jusqu'au 30 décembre."), vu);
		}
		assertEquals(List.of("[chat] [FishingRoom QoL] Thème « Sombre » remis."), Jeu.jouer("command frqol noel off"));
		assertEquals(Theme.SOMBRE, Theme.current());
	}
}
