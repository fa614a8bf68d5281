/*
 * Covers what happens around joining and leaving the server: one-time notices, the hub reminder,
 * saving the config and hiding the scoreboard. Each test starts offline with no screen.
 * Jeu.rejoindre joins and ticks once so join-time logic runs. Qol.CONFIG is shared by all tests,
 * so each one sets the fields it depends on before acting.
 */
package fr.pelvarix.fishingroomqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fr.pelvarix.fishingroomqol.core.Qol;

class ConnexionTest {
	/**
	 * Expected notice line, built from the running version so the check does not depend on a fixed
	 * number.
	 */
	private static final String AVIS = "[chat] [FishingRoom QoL] FishingRoom QoL est passé en " + FishingRoomQoL.version()
		+ " ! [Voir les nouveautés]";
	private static final String BIENVENUE = "[chat] [FishingRoom QoL] Bienvenue ! Appuie sur Maj droite (ou /frqol) "
		+ "pour ouvrir le hub et choisir tes modules. J pour placer tes panneaux.";

	@BeforeEach
	void horsLigne() {
		Jeu.jouer("close", "leave");
	}

	@Test
	void avisDesNouveautesUneFoisParVersion() {
		// An older announced version makes the notice due; once shown, announcedChangelog holds
		// the current version and a second join stays silent.
		Qol.CONFIG.announcedChangelog = "1.0.0";
		assertTrue(Jeu.rejoindre().contains(AVIS));
		// The second join replays the same leave, join and tick sequence, so only the stored state
		// differs from the first.
		assertFalse(Jeu.jouer("leave", "join play.lafishingroom.fr Steve", "tick").contains(AVIS));
		assertEquals(FishingRoomQoL.version(), Qol.CONFIG.announcedChangelog);
	}

	@Test
	void bienvenueUneSeuleFois() {
		// Resetting welcomed makes the message due; after one join the flag keeps it from showing
		// again.
		Qol.CONFIG.welcomed = false;
		assertTrue(Jeu.rejoindre().contains(BIENVENUE));
		assertFalse(Jeu.jouer("leave", "join play.lafishingroom.fr Steve", "tick").contains(BIENVENUE));
	}

	@Test
	void rappelDuHubALaConnexion() {
		Jeu.jouer("join rappel.lafishingroom.fr Steve", "tick");
		// HUD lines start with the panel position, so the reminder is matched by its ending.
		assertTrue(Jeu.jouer("hud").stream().anyMatch(l -> l.endsWith(" Appuie sur Maj droite pour ouvrir le hub (ou tape /frqol)")));
	}

	@Test
	void deconnexionSauveLaConfig() throws Exception {
		Jeu.rejoindre();
		// demarrer() only returns the game directory here, since the game is already running;
		// deleting the file first proves the save writes it anew.
		Path config = Jeu.demarrer().resolve("config/fishingroomqol.json");
		Files.deleteIfExists(config);
		Qol.CONFIG.zoomLevel = 7;
		Jeu.jouer("leave");
		assertTrue(Files.readString(config).contains("\"zoomLevel\": 7"));
	}

	@Test
	void arretSauveLaConfig() throws Exception {
		Path config = Jeu.demarrer().resolve("config/fishingroomqol.json");
		Files.deleteIfExists(config);
		// A value different from the leave test keeps the two checks from passing on each other's
		// file.
		Qol.CONFIG.zoomLevel = 8;
		Jeu.jouer("quit");
		assertTrue(Files.readString(config).contains("\"zoomLevel\": 8"));
	}

	@Test
	void scoreboardCacheSurLeServeurDePecheSeulement() {
		// The board title carries formatting codes, so HUD lines are matched on the plain "
		// FISHING ROOM" suffix.
		List<String> tableau = List.of("board §e§lFISHING ROOM", "line Pièces : 1 000");
		Jeu.rejoindre();
		Jeu.jouer(tableau.toArray(String[]::new));
		// On the fishing server with the module on, the game board is hidden; with "scoreboard"
		// off it shows again, and on another host with the module back on it shows too.
		assertFalse(Jeu.jouer("hud").stream().anyMatch(l -> l.endsWith(" FISHING ROOM")));
		Qol.set("scoreboard", false);
		assertTrue(Jeu.jouer("hud").stream().anyMatch(l -> l.endsWith(" FISHING ROOM")));
		Qol.set("scoreboard", true);
		Jeu.jouer("leave", "join autre.example.org Steve", "tick");
		Jeu.jouer(tableau.toArray(String[]::new));
		assertTrue(Jeu.jouer("hud").stream().anyMatch(l -> l.endsWith(" FISHING ROOM")));
	}
}
