/*
 * Opens a chat screen directly with menuTab on and hovers the tab 10 px from its right edge at
 * mid-height. Clicking that tab opens the hub. A click 10 px left of the hub's frame, at its
 * vertical middle, must then bring back the very same chat screen instance.
 */
package fr.pelvarix.fishingroomqol.core;

import static fr.pelvarix.fishingroomqol.Ecran.montre;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.pelvarix.fishingroomqol.Jeu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import org.junit.jupiter.api.Test;

/** La languette du menu sur le bord droit du chat. */
class LanguetteTest {

	@Test
	void languetteDuChatOuvreLeHubEtSaLanguetteRameneLeChat() {
		Jeu.rejoindre();
		Qol.CONFIG.menuTab = true;
		Minecraft mc = Minecraft.getInstance();
		ChatScreen chat = new ChatScreen("", false);
		mc.gui.setScreen(chat);
		String tab = (chat.width - 10) + " " + (chat.height / 2);
		// A scroll of 0 at the tab's point only serves to place the pointer over it.
		Jeu.jouer("scroll " + tab + " 0");
		assertTrue(montre("FishingRoom QoL")); // la bulle au survol
		assertTrue(Jeu.jouer("click " + tab).contains("[open] HubScreen FishingRoom QoL"));
		HubScreen hub = (HubScreen) mc.gui.screen();
		// The hub's fx, fy and fh are read after this wait, not at the moment it opened.
		Jeu.jouer("wait 0.4", "screen");
		Jeu.jouer("click " + (hub.fx - 10) + " " + (hub.fy + hub.fh / 2), "wait 0.4", "screen");
		assertSame(chat, mc.gui.screen());
	}
}
