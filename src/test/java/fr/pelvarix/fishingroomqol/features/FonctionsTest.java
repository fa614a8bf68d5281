/*
 * Plays the feature modules on a game joined once for the whole class, through Jeu commands. It
 * covers automatic profile switching, coordinates and FPS panels, macros and their editor, and
 * swapped clicks. It also covers the shortcut wheel, the inventory buttons editor, and
 * resource-pack cleanup with options.txt repair. Config changes made by one test stay for the
 * tests after it. The cliquer helper finds the n-th matching text in the "screen" dump and clicks
 * just inside it.
 */
package fr.pelvarix.fishingroomqol.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.QolConfig;
import fr.pelvarix.fishingroomqol.fishing.Inventaire;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les fonctions de features, jouées sur le serveur de pêche depuis le démarrage du jeu avec le mod. */
class FonctionsTest {

	@BeforeAll
	static void demarrer() {
		Jeu.rejoindre();
	}

	private static Minecraft mc() {
		return Minecraft.getInstance();
	}

	/** Clique sur le n-ième texte dessiné par l'écran ouvert. */
	private static List<String> cliquer(String texte, int n) {
		String l = Jeu.jouer("screen").stream().filter(d -> d.endsWith(" " + texte)).skip(n).findFirst().orElseThrow();
		// "screen" lines begin with a nine-character prefix, then "x,y" up to the next space, then
		// the text.
		String[] p = l.substring(9, l.indexOf(' ', 9)).split(",");
		// Adding 1 on both axes clicks inside the text rather than on its top-left corner; the
		// output of the click is returned.
		return Jeu.jouer("click " + (Integer.parseInt(p[0]) + 1) + " " + (Integer.parseInt(p[1]) + 1));
	}

	@Test
	void profilAutomatique() {
		// AWAY and CONTEST are added so the automatic switch has them to pick; FISHING is used
		// without being added here.
		Qol.CONFIG.customProfiles.addAll(List.of(AutoProfile.AWAY, AutoProfile.CONTEST));
		// A cod held in slot 0 means no rod, so after 4 s the profile is AWAY; a rod switches to
		// FISHING, and a contest announcement switches to CONTEST.
		Jeu.jouer("inv 0 cod", "hold 0", "wait 4");
		assertEquals(AutoProfile.AWAY, Qol.CONFIG.activeProfile);
		Jeu.jouer("inv 0 fishing_rod", "wait 4");
		assertEquals(AutoProfile.FISHING, Qol.CONFIG.activeProfile);
		Jeu.jouer("chat Le concours de la famille Carpe commence !", "wait 4");
		assertEquals(AutoProfile.CONTEST, Qol.CONFIG.activeProfile);
	}

	@Test
	void panneauxCoordonneesEtFps() {
		Qol.set("coords", true);
		Qol.set("fps", true);
		mc().player.setPos(10.5, 64, -3.2);
		mc().player.setRot(90, 12.5f);
		List<String> vu = Jeu.jouer("hud");
		// Position (10.5, 64, -3.2) shows as "10 64 -4", floored so -3.2 gives -4; yaw 90 reads as
		// west (−x), angles use a decimal comma, and 60 fps is expected.
		for (String t : List.of(" xʏᴢ 10  64  -4", " ᴅɪʀᴇᴄᴛɪᴏɴ ᴏᴜᴇsᴛ (−x)", " ᴀɴɢʟᴇs 90,0° / 12,5°", " 60 ꜰᴘs"))
			assertTrue(vu.stream().anyMatch(l -> l.endsWith(t)), t + " " + vu);
		Qol.CONFIG.coordsDirection = false;
		Qol.CONFIG.coordsAngles = false;
		vu = Jeu.jouer("hud");
		// With direction and angles off, neither of those lines is drawn any more.
		assertTrue(vu.stream().noneMatch(l -> l.contains("ᴅɪʀᴇᴄᴛɪᴏɴ") || l.contains("ᴀɴɢʟᴇs")), vu::toString);
	}

	@Test
	void macrosEtEditeur() {
		Qol.set("macros", true);
		mc().gui.setScreen(new MacrosScreen(null));
		cliquer("Choisir la touche", 0);
		Jeu.jouer("press ctrl+j");
		cliquer("/commande ou message", 0);
		Jeu.jouer("type /spawn");
		cliquer("+ Ajouter", 0);
		// The first row's button now shows its captured key, so index 0 is the new row's "Choisir
		// la touche"; the placeholder on the next line works the same way.
		cliquer("Choisir la touche", 0);
		Jeu.jouer("press k");
		cliquer("/commande ou message", 0);
		Jeu.jouer("type bonjour");
		cliquer("Enregistrer", 0);
		// J without Ctrl matches no macro, so the key is not consumed.
		assertFalse(Macros.onKey(new KeyEvent(GLFW.GLFW_KEY_J, 0, 0))); // sans Ctrl
		assertTrue(Macros.onKey(new KeyEvent(GLFW.GLFW_KEY_J, 0, GLFW.GLFW_MOD_CONTROL)));
		assertTrue(Macros.onKey(new KeyEvent(GLFW.GLFW_KEY_K, 0, 0)));
		assertTrue(Macros.onKey(new KeyEvent(GLFW.GLFW_KEY_K, 0, 0))); // répétition : avalée, rien d'envoyé
		// Called with no commands, jouer only collects what was produced: exactly two sends.
		List<String> vu = Jeu.jouer();
		assertEquals(2, vu.size(), vu::toString);
		// "/spawn" goes out as the command "spawn", without its slash.
		assertEquals("[sent command] spawn", vu.get(0));
		// Only the start is compared because sent chat can carry a suffix, as the presence mark in
		// PresenceTest shows.
		assertTrue(vu.get(1).startsWith("[sent chat] bonjour"), vu::toString);
	}

	@Test
	void clicsInverses() {
		assertEquals(List.of("[actionbar] ⇄ Clics inversés"), Jeu.jouer("key key.fishingroomqol.swap_clicks"));
		MouseButtonInfo gauche = new MouseButtonInfo(GLFW.GLFW_MOUSE_BUTTON_LEFT, 0);
		// While clicks are swapped, both the press and the release of the left button map to the
		// right button.
		assertEquals(GLFW.GLFW_MOUSE_BUTTON_RIGHT, SwapClicks.map(gauche, GLFW.GLFW_PRESS).button());
		assertEquals(GLFW.GLFW_MOUSE_BUTTON_RIGHT, SwapClicks.map(gauche, GLFW.GLFW_RELEASE).button());
		assertEquals(List.of("[actionbar] Clics normaux"), Jeu.jouer("key key.fishingroomqol.swap_clicks"));
		// Once toggled back, map returns the very same MouseButtonInfo instance.
		assertSame(gauche, SwapClicks.map(gauche, GLFW.GLFW_PRESS));
	}

	@Test
	void roueDeRaccourcis() {
		assertEquals(List.of("[open] WheelScreen Raccourcis"), Jeu.jouer("key key.fishingroomqol.wheel"));
		int w = mc().gui.screen().width, h = mc().gui.screen().height;
		// The wheel closes after the choice, and the command sent is that inventory button's
		// command without its leading slash.
		List<String> vu = Jeu.jouer("click " + (w / 2 + 60) + " " + (h / 2)); // à droite : le 3e des 8
		assertEquals("[sent command] " + Inventaire.buttons().get(2).command.substring(1), vu.getLast());
		assertNull(mc().gui.screen());
	}

	@Test
	void editeurDeBoutons() {
		mc().gui.setScreen(new InvButtonsScreen(null));
		// "▼" on the first row moves it down one place, so the saved list starts "/canne",
		// "/vendre" while the defaults start the other way round.
		cliquer("▼", 0);
		cliquer("+ Ajouter", 0); // commande « / » : pas gardée
		cliquer("Enregistrer", 0);
		List<QolConfig.InvButton> b = QolConfig.load().invButtons;
		// The added row was dropped, so the count equals the defaults.
		assertEquals(Inventaire.defaults().size(), b.size());
		assertEquals(List.of("/canne", "/vendre"), List.of(b.get(0).command, b.get(1).command));
		mc().gui.setScreen(new InvButtonsScreen(null));
		// "Par défaut" puts the default order back, which the saved first command confirms.
		cliquer("Par défaut", 0);
		cliquer("Enregistrer", 0);
		assertEquals("/vendre", QolConfig.load().invButtons.get(0).command);
	}

	@Test
	void packGardeNettoyeEtOptionsReparees() throws Exception {
		Path jeu = Jeu.demarrer();
		Path packs = Files.createDirectories(jeu.resolve("resourcepacks"));
		// Two packs named like the server's and one unrelated file; only the first server pack is
		// listed in options.resourcePacks.
		for (String f : List.of("FishingRoom-pack-aaaaaaaaaaaa.zip", "FishingRoom-pack-bbbbbbbbbbbb.zip", "autre.zip"))
			Files.writeString(packs.resolve(f), "");
		mc().options.resourcePacks.add("file/FishingRoom-pack-aaaaaaaaaaaa.zip");
		// The server pack that no option lists is deleted; the listed one and the unrelated file
		// remain.
		ServerPack.cleanup(mc());
		try (Stream<Path> s = Files.list(packs)) {
			assertEquals(List.of("FishingRoom-pack-aaaaaaaaaaaa.zip", "autre.zip"),
				s.map(p -> p.getFileName().toString()).sorted().toList());
		}
		Path options = jeu.resolve("options.txt");
		// repairOptions removes the server pack from incompatibleResourcePacks and leaves the
		// other entry and the other lines as they were.
		Files.writeString(options, "lang:fr_fr\nincompatibleResourcePacks:[\"file/FishingRoom-pack-aaaaaaaaaaaa.zip\",\"file/autre.zip\"]\n");
		ServerPack.repairOptions(jeu);
		assertEquals(List.of("lang:fr_fr", "incompatibleResourcePacks:[\"file/autre.zip\"]"), Files.readAllLines(options));
	}
}
