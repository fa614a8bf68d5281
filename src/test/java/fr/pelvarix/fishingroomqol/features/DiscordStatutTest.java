/*
 * Runs DiscordStatus against a DiscordStandIn started in DiscordStandIn.folder() before the game;
 * each activity the module sends is kept as JSON text in discord.received. The test joins with a
 * scoreboard and a fishing hook and waits for a matching activity. It then turns off zone and time
 * and waits again. Finally it closes the DiscordStandIn, waits for NO_DISCORD and reads the status
 * line from the module's settings.
 */
package fr.pelvarix.fishingroomqol.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import discord.DiscordStandIn;

import fr.pelvarix.fishingroomqol.Jeu;
import fr.pelvarix.fishingroomqol.chat.FishChat;
import fr.pelvarix.fishingroomqol.core.Module;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.nio.file.Path;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.projectile.FishingHook;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le statut Discord, avec le stand-in de l'appli Discord dans le dossier que le module regarde. */
class DiscordStatutTest {
	private static DiscordStandIn discord;

	@BeforeAll
	static void demarrer() throws Exception {
		discord = DiscordStandIn.start(Path.of(DiscordStandIn.folder()));
		Jeu.demarrer();
	}

	@AfterAll
	static void arreter() throws Exception {
		discord.close();
	}

	/** Joue le temps qu'une activité reçue passe le test (15 s au plus). */
	private static JsonObject attendre(Predicate<JsonObject> ok) {
		// 30 rounds of 0.5 s make the 15 s limit; each round rescans every activity received so
		// far, so an earlier match also passes.
		for (int i = 0; i < 30; i++) {
			Jeu.jouer("wait 0.5");
			for (String a : discord.received) {
				JsonObject o = JsonParser.parseString(a).getAsJsonObject();
				if (ok.test(o)) return o;
			}
		}
		// On timeout the failure lists everything received.
		throw new AssertionError("reçu : " + discord.received);
	}

	private static String info() {
		// The discord module's first setting is a Module.Info whose text supplier yields the
		// connection status line.
		return ((Module.Info) Qol.module("discord").settings.get().get(0)).text().get();
	}

	@Test
	void statutPuisDiscordFerme() throws Exception {
		FishChat.CONFIG.guildName = "Brochets";
		Jeu.jouer("join play.lafishingroom.fr Steve", "board Pêche", "line Le Lac Nv.3");
		// A hook on the player marks them as fishing; details then read "Pêche au Lac", and the
		// state joins place, level and guild, from "Le Lac Nv.3" and guildName.
		Minecraft.getInstance().player.fishing = new FishingHook();
		JsonObject a = attendre(o -> o.has("details") && o.get("details").getAsString().equals("Pêche au Lac"));
		assertEquals("Le Lac · Nv.3 · Guilde Brochets", a.get("state").getAsString());
		assertEquals("✔ Connecté à Discord", info());

		// Sans la zone ni le temps.
		Qol.CONFIG.discordZone = false;
		Qol.CONFIG.discordTime = false;
		// With discordZone off only the guild is left in the state.
		a = attendre(o -> o.has("state") && o.get("state").getAsString().equals("Guilde Brochets"));
		// With discordTime off the activity carries no timestamps.
		assertFalse(a.has("timestamps"));

		// Discord se ferme : le module le dit.
		discord.close();
		Qol.CONFIG.discordActivity = false;
		// Up to 30 waits of 0.5 s, stopping as soon as the state reaches NO_DISCORD.
		for (int i = 0; i < 30 && DiscordStatus.state() != DiscordStatus.State.NO_DISCORD; i++) Jeu.jouer("wait 0.5");
		assertEquals("✘ Discord introuvable : ouvre l'appli Discord (pas la version navigateur)", info());
	}
}
