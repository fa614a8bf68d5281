/*
 * Checks each key binding by sending "key <name>" events, then comparing what the player saw and
 * the config fields that changed. Every test leaves any previous session and rejoins, so join-time
 * state is fresh.
 */
package fr.pelvarix.fishingroomqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.features.Zoom;

class TouchesTest {

	@BeforeEach
	void enJeu() {
		Jeu.jouer("close", "leave");
		Jeu.rejoindre();
	}

	@Test
	void toucheDuHub() {
		assertTrue(Jeu.jouer("key key.fishingroomqol.hub").contains("[open] HubScreen FishingRoom QoL"));
	}

	@Test
	void toucheDeLEditeurDuHud() {
		assertEquals(List.of("[open] HudEditorScreen Modifier le HUD"), Jeu.jouer("key key.fishingroomqol.hud_editor"));
	}

	@Test
	void toucheHudMasqueEtAffiche() {
		// Two presses check the toggle both ways, and that hudOff follows each message.
		assertEquals(List.of("[actionbar] HUD du mod masqué (K pour le remettre)"), Jeu.jouer("key key.fishingroomqol.hud_toggle"));
		assertTrue(Qol.CONFIG.hudOff);
		assertEquals(List.of("[actionbar] HUD du mod affiché"), Jeu.jouer("key key.fishingroomqol.hud_toggle"));
		assertFalse(Qol.CONFIG.hudOff);
	}

	@Test
	void toucheStreamer() {
		// The module is switched on first; each press then flips the mode, on and then off.
		Qol.set("streamer", true);
		assertEquals(List.of("[chat] [FishingRoom QoL] Mode streamer activé : tes infos personnelles sont cachées."),
			Jeu.jouer("key key.fishingroomqol.streamer"));
		assertEquals(List.of("[chat] [FishingRoom QoL] Mode streamer désactivé."), Jeu.jouer("key key.fishingroomqol.streamer"));
	}

	@Test
	void toucheProfilPasseAuSuivant() {
		// Starting from "Pêche", the next profile is "Hors pêche"; both the message and the stored
		// active profile are checked.
		Qol.CONFIG.activeProfile = "Pêche";
		assertEquals(List.of("[chat] [FishingRoom QoL] Profil du HUD : Hors pêche"), Jeu.jouer("key key.fishingroomqol.profile"));
		assertEquals("Hors pêche", Qol.CONFIG.activeProfile);
	}

	@Test
	void roueSeulementEnJeuAvecInventaire() {
		// The wheel opens in game with the inventory module on; with the module off, or after
		// leaving, the key produces nothing.
		assertEquals(List.of("[open] WheelScreen Raccourcis"), Jeu.jouer("key key.fishingroomqol.wheel"));
		Jeu.jouer("close");
		Qol.set("inventaire", false);
		assertEquals(List.of(), Jeu.jouer("key key.fishingroomqol.wheel"));
		Qol.set("inventaire", true);
		assertEquals(List.of(), Jeu.jouer("leave", "key key.fishingroomqol.wheel"));
	}

	@Test
	void zoomTantQueLaToucheEstTenueSansEcran() {
		Qol.set("zoom", true);
		// After the key event zoom is active; one tick with no new key event turns it off, and
		// with the hub open the key does not start it.
		Jeu.jouer("key key.fishingroomqol.zoom");
		assertTrue(Zoom.active());
		Jeu.jouer("tick");
		assertFalse(Zoom.active());
		Jeu.jouer("command frqol", "key key.fishingroomqol.zoom");
		assertFalse(Zoom.active());
	}
}
