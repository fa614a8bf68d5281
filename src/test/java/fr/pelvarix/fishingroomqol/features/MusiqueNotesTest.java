/*
 * Checks two HUD features against the running game started once in demarrer. Music control is
 * tried through its keys, the hub page and its buttons, and must stay inert on this platform.
 * Notes are added and removed through NotesScreen, and saving and cancelling are checked against
 * the config file and the HUD. The two tests share Qol.CONFIG, so each test sets the options it
 * relies on before acting.
 */
package fr.pelvarix.fishingroomqol.features;

import static fr.pelvarix.fishingroomqol.Ecran.cliquer;
import static fr.pelvarix.fishingroomqol.Ecran.montre;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.HubBase;
import fr.pelvarix.fishingroomqol.core.HubScreen;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig;
import fr.pelvarix.fishingroomqol.core.Small;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La musique hors Windows et le pense-bête, joués depuis le démarrage du jeu avec le mod. */
class MusiqueNotesTest {

	@BeforeAll
	static void demarrer() {
		Jeu.rejoindre();
	}

	@Test
	void horsWindowsLaMusiqueResteIndisponible() {
		// The option is switched on first so that the empty output below comes from the platform
		// check and not from a disabled feature.
		Qol.set("music", true);
		List<String> vu = Jeu.jouer("key key.fishingroomqol.music_toggle", "key key.fishingroomqol.music_next",
			"key key.fishingroomqol.music_prev", "tick 5");
		// Toggle, next, previous and five ticks must produce no output line at all.
		assertEquals(List.of(), vu);
		Minecraft.getInstance().gui.setScreen(HubScreen.open(HubBase.Page.MUSIC));
		assertTrue(montre("Windows seulement pour l'instant"));
		cliquer("▶ Lecture");
		cliquer("Suivant ⏭");
		assertEquals(Music.Status.UNSUPPORTED, Music.status());
		// No live thread may carry the name FishingRoomQoL-music, so neither the keys nor the play
		// button started playback in the background.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FishingRoomQoL-music")));
		Jeu.jouer("close");
		assertTrue(Jeu.jouer("hud").stream().noneMatch(l -> l.contains(Small.caps("En lecture"))));
	}

	@Test
	void notesEnregistreesAuPanneauEtAnnulerGardeLesAnciennes() {
		Qol.set("notes", true);
		// A mutable list is installed because the screen edits it, and starting from one note lets
		// the cancel step below show that earlier entries survive.
		Qol.CONFIG.notes = new ArrayList<>(List.of("appâts"));
		Minecraft.getInstance().gui.setScreen(new NotesScreen(null));
		cliquer("+ Ajouter");
		cliquer("note");
		Jeu.jouer("type vendre les carpes");
		cliquer("Enregistrer");
		// Reading through QolConfig.load() checks what was written to the config file, not only
		// the list in memory.
		assertEquals(List.of("appâts", "vendre les carpes"), QolConfig.load().notes);
		List<String> hud = Jeu.jouer("hud");
		assertTrue(hud.stream().anyMatch(l -> l.endsWith(" " + Small.caps("• vendre les carpes"))), hud::toString);

		Minecraft.getInstance().gui.setScreen(new NotesScreen(null));
		// Removing a note with ✕ and then cancelling must leave both the stored list and the HUD
		// as they were saved.
		cliquer("✕");
		cliquer("Annuler");
		assertEquals(List.of("appâts", "vendre les carpes"), Qol.CONFIG.notes);
		assertTrue(Jeu.jouer("hud").stream().anyMatch(l -> l.endsWith(" " + Small.caps("• appâts"))));
	}
}
