/*
 * Tests the HUD panels under profiles, and the HUD editor opened by "/frqol hud". Setup rejoins,
 * feeds a scoreboard title and a level line, then ticks once so the mod reads them. It then clears
 * hudOff and selects the "Pêche" profile. Only the first test puts back the visibility it changed,
 * so the others leave their moved panel or new profile in the config.
 */
package fr.pelvarix.fishingroomqol.core;

import static fr.pelvarix.fishingroomqol.Ecran.cliquer;
import static fr.pelvarix.fishingroomqol.Ecran.montre;
import static fr.pelvarix.fishingroomqol.Ecran.position;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fr.pelvarix.fishingroomqol.Jeu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

class HudTest {

	@BeforeEach
	void enJeu() {
		Jeu.jouer("close", "leave");
		Jeu.rejoindre();
		Jeu.jouer("board §e§lFISHING ROOM", "line Niveau : 12", "tick");
		Qol.CONFIG.hudOff = false;
		Hud.switchProfile("Pêche");
	}

	private static boolean sessionAuHud() {
		// Looks for the session panel's title in the "hud" dump of drawn lines.
		return Jeu.jouer("hud").stream().anyMatch(l -> l.contains("ᴍᴀ sᴇssɪᴏɴ"));
	}

	@Test
	void panneauxDuProfilActifMasquesParHudOff() {
		assertTrue(sessionAuHud());
		Hud.setVisible("session", false);
		assertFalse(sessionAuHud());
		// Visibility is stored per profile: the panel hidden under "Pêche" shows again after
		// switching to "Hors pêche".
		Hud.switchProfile("Hors pêche");
		assertTrue(sessionAuHud());
		// hudOff hides the panels whatever the active profile's visibility says.
		Qol.CONFIG.hudOff = true;
		assertFalse(sessionAuHud());
		// Restores the profile and visibility so the setup of later tests finds the panel shown.
		Hud.switchProfile("Pêche");
		Hud.setVisible("session", true);
	}

	@Test
	void editeurDeplaceUnPanneau() {
		Jeu.jouer("command frqol hud");
		int[] avant = position("Lieu (vide pour l'instant)");
		Screen ecran = Minecraft.getInstance().gui.screen();
		// The editor is driven through the screen's own mouse handlers: press 2 px inside the
		// panel's text, drag to (150, 120) with the full delta, then release there.
		ecran.mouseClicked(new MouseButtonEvent(avant[0] + 2, avant[1] + 2, new MouseButtonInfo(0, 0)), false);
		MouseButtonEvent fin = new MouseButtonEvent(150, 120, new MouseButtonInfo(0, 0));
		ecran.mouseDragged(fin, 150 - avant[0], 120 - avant[1]);
		ecran.mouseReleased(fin);
		int[] apres = position("Lieu (vide pour l'instant)");
		// A 10 px margin on each axis allows for the gap between the drop point and where the
		// panel's text is redrawn.
		assertTrue(Math.abs(apres[0] - 150) < 10 && Math.abs(apres[1] - 120) < 10, apres[0] + "," + apres[1]);
		assertEquals(3, Hud.layout("lieu").ax); // position libre, plus ancrée au coin

	}

	@Test
	void editeurChangeEtAjouteUnProfil() {
		Jeu.jouer("command frqol hud");
		// ">" steps to the next profile, which after "Pêche" is "Hors pêche".
		cliquer(">");
		assertEquals("Hors pêche", Qol.CONFIG.activeProfile);
		assertTrue(montre("Profil : Hors pêche"));
		int avant = Hud.profileNames().size();
		// The new profile is named after the new count, for example 2 existing profiles give
		// "Profil 3", and it becomes active.
		cliquer("+ Profil");
		assertEquals(avant + 1, Hud.profileNames().size());
		assertEquals("Profil " + (avant + 1), Qol.CONFIG.activeProfile);
		assertTrue(montre("Profil : Profil " + (avant + 1)));
	}
}
