/*
 * Client entry point that wires the mod's features into Fabric: it registers key bindings and
 * modules, adds the mod's HUD layers, wraps the vanilla scoreboard and boss bar renderers, and
 * routes incoming game messages, sent commands, join, disconnect and shutdown events to the
 * feature classes. One end-of-tick handler polls every key binding and drives the per-tick
 * features, while join work is queued onto the client thread by welcome. Keys.register runs first
 * in onInitializeClient, before the tick handler that reads the Keys fields is registered. The
 * shared Qol config is saved on HUD toggle, first welcome, disconnect and shutdown.
 */
package fr.pelvarix.fishingroomqol;

import fr.pelvarix.fishingroomqol.chat.FishChat;
import fr.pelvarix.fishingroomqol.core.Changelog;
import fr.pelvarix.fishingroomqol.core.HubBase;
import fr.pelvarix.fishingroomqol.core.HubScreen;
import fr.pelvarix.fishingroomqol.core.Hud;
import fr.pelvarix.fishingroomqol.core.HudEditorScreen;
import fr.pelvarix.fishingroomqol.core.Log;
import fr.pelvarix.fishingroomqol.core.MenuTab;
import fr.pelvarix.fishingroomqol.core.Noel;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Streamer;
import fr.pelvarix.fishingroomqol.features.AutoProfile;
import fr.pelvarix.fishingroomqol.features.DiscordStatus;
import fr.pelvarix.fishingroomqol.features.Music;
import fr.pelvarix.fishingroomqol.features.MusicHud;
import fr.pelvarix.fishingroomqol.features.ServerPack;
import fr.pelvarix.fishingroomqol.features.SwapClicks;
import fr.pelvarix.fishingroomqol.features.UpdateCheck;
import fr.pelvarix.fishingroomqol.features.WheelScreen;
import fr.pelvarix.fishingroomqol.features.Zoom;
import fr.pelvarix.fishingroomqol.fishing.AutoRead;
import fr.pelvarix.fishingroomqol.fishing.Events;
import fr.pelvarix.fishingroomqol.fishing.Fishing;
import fr.pelvarix.fishingroomqol.fishing.Hdv;
import fr.pelvarix.fishingroomqol.fishing.Inventaire;
import fr.pelvarix.fishingroomqol.fishing.Profile;
import fr.pelvarix.fishingroomqol.fishing.Tooltips;
import fr.pelvarix.fishingroomqol.invfull.MineriteInvFull;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class FishingRoomQoL implements ClientModInitializer {

	/**
	 * Cached after the first call to version(); null only means it has not been looked up yet.
	 */
	private static String version;

	//version du mod depuis la metadata, ex "1.0.0"
	public static String version() {
		if (version == null) {
			// Looks the container up by the mod id; when none matches, "?" is stored, so later
			// calls return it without another lookup.
			version = FabricLoader.getInstance().getModContainer("fishingroomqol")
				.map(m -> m.getMetadata().getVersion().getFriendlyString())
				.orElse("?");
		}
		return version;
	}

	//scoreboard masque uniquement sur le fishingroom + toggle, dans notre propre hook
	private static boolean hideScoreboard() {
		Minecraft mc = Minecraft.getInstance();
		return Qol.on("scoreboard") && Fishing.onFishingRoom(mc);
	}

	@Override
	public void onInitializeClient() {
		new MineriteInvFull().onInitializeClient();

		Keys.register();
		Modules.registerAll();
		Streamer.init();
		MenuTab.init();
		Qol.rememberStates();

		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("fishingroomqol", "hud"), new Hud());
		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("fishingroomqol", "music_art"), new MusicHud());
		HudElementRegistry.addLast(
			Identifier.fromNamespaceAndPath("fishingroomqol", "update_notice"), new UpdateCheck());
		MusicHud.register();
		// The wrapper receives the vanilla element and draws it only when hideScoreboard is false;
		// that test runs on every render, so flipping the toggle or leaving the fishing room takes
		// effect on the next frame.
		HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, element -> (gfx, tick) -> {
			if (!hideScoreboard()) {
				element.extractRenderState(gfx, tick);
			}
		});
		// Wraps the vanilla boss bar element the same way: while Contest hides its bar, the others
		// are drawn without it.
		HudElementRegistry.replaceElement(VanillaHudElements.BOSS_BAR, element -> (gfx, tick) ->
			Events.withoutContestBar(() -> element.extractRenderState(gfx, tick)));

		// Runs at the end of every client tick, even with no world loaded, which is why tick
		// checks mc.player itself.
		ClientTickEvents.END_CLIENT_TICK.register(FishingRoomQoL::tick);

		//messages du jeu : barre d'action (overlay) ou chat systeme
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
			// The overlay flag splits action-bar text from system chat; any throwable from the
			// parsers is logged here rather than passed on to the message event.
			try {
				if (overlay) Fishing.onOverlay(message);
				else Fishing.onSystemChat(message);
			} catch (Throwable e) {
				Log.warn("FishingRoomQoL.chat", e);
			}
		});

		ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> welcome(mc));

		ClientSendMessageEvents.COMMAND.register(cmd -> {
			// Any throwable from the command hook is discarded, so it never leaves the send event.
			try { Events.onCommand(cmd); } catch (Throwable ignored) {}
		});

		Inventaire.init();
		new FishChat().onInitializeClient();
		Tooltips.init();

		ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> {
			// Fishing.close is queued onto the client thread with execute, while the config is
			// saved right away.
			mc.execute(Fishing::close);
			Qol.CONFIG.save();
		});

		//nettoyage du resource pack serveur au demarrage
		ClientLifecycleEvents.CLIENT_STARTED.register(ServerPack::cleanup);
		//reparation des options a la fermeture et des maintenant
		ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> ServerPack.repairOptions(mc.gameDirectory.toPath()));
		// Options are repaired once now, using the loader's game directory, and again at shutdown
		// through the client's own gameDirectory.
		ServerPack.repairOptions(FabricLoader.getInstance().getGameDir());
		// Shutdown: closes the fishing session, saves config, then stops music and the Discord
		// status.
		ClientLifecycleEvents.CLIENT_STOPPING.register(mc -> {
			Fishing.close();
			Qol.CONFIG.save();
			Music.stop();
			DiscordStatus.stop();
		});

		ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
			ClientCommands.literal("frqol")
				.executes(c -> {
					Minecraft mc = c.getSource().getClient();
					// The screen is set inside execute, so it opens on the client thread after the
					// command returns; returning 1 reports success to the dispatcher.
					mc.execute(() -> mc.gui.setScreen(new HubScreen(null)));
					return 1;
				})
				.then(ClientCommands.literal("nouveautes").executes(c -> {
					Minecraft mc = c.getSource().getClient();
					mc.execute(() -> mc.gui.setScreen(HubScreen.open(HubBase.Page.NEWS)));
					return 1;
				}))
				.then(ClientCommands.literal("hud").executes(c -> {
					Minecraft mc = c.getSource().getClient();
					mc.execute(() -> mc.gui.setScreen(new HudEditorScreen(null)));
					return 1;
				}))
				.then(ClientCommands.literal("noel")
					.then(ClientCommands.literal("on").executes(c -> {
						Noel.set(true);
						return 1;
					}))
					.then(ClientCommands.literal("off").executes(c -> {
						Noel.set(false);
						return 1;
					}))
				)
		));
	}

	/**
	 * Each key is read with a while loop over consumeClick so every press queued since the last
	 * tick is drained; presses that arrive while a screen is open or a module is off are consumed
	 * and dropped, not kept for later.
	 */
	private static void tick(Minecraft mc) {
		//hors monde aussi
		DiscordStatus.tick(mc);

		if (mc.player != null) {
			// ServerPack needs a player; DiscordStatus above and AutoProfile below run with or
			// without one.
			ServerPack.tick(mc);
		}
		AutoProfile.tick(mc);
		while (Keys.hub.consumeClick()) {
			if (mc.gui.screen() == null) mc.gui.setScreen(new HubScreen(null));
		}
		while (Keys.wheel.consumeClick()) {
			if (mc.gui.screen() == null && mc.player != null && Qol.on("inventaire")) {
				mc.gui.setScreen(new WheelScreen());
			}
		}
		while (Keys.hudEditor.consumeClick()) {
			if (mc.gui.screen() == null) mc.gui.setScreen(new HudEditorScreen(null));
		}
		while (Keys.hudToggle.consumeClick()) {
			// Flips the global HUD switch, persists it at once, and confirms on the action bar
			// without marking it as narrated.
			Qol.CONFIG.hudOff = !Qol.CONFIG.hudOff;
			Qol.CONFIG.save();
			mc.gui.hud.setOverlayMessage(Component.literal(
					Qol.CONFIG.hudOff ? "HUD du mod masqué (K pour le remettre)" : "HUD du mod affiché")
					.withStyle(ChatFormatting.AQUA), false);
		}
		while (Keys.streamer.consumeClick()) {
			if (Qol.on("streamer")) Streamer.toggle();
		}
		while (Keys.profile.consumeClick()) {
			Hud.nextProfile();
			Qol.say("Profil du HUD : " + Qol.CONFIG.activeProfile);
		}
		SwapClicks.tick(mc);
		//zoom : seulement quand aucun ecran n'est ouvert
		Zoom.setHeld(Keys.zoom.isDown() && mc.gui.screen() == null);
		Music.tick(mc);
		// Music keys are drained even when the music module is off, so presses made while off
		// never fire once it is turned on.
		while (Keys.musicToggle.consumeClick()) { if (Qol.on("music")) Music.toggle(); }
		while (Keys.musicNext.consumeClick())   { if (Qol.on("music")) Music.next(); }
		while (Keys.musicPrev.consumeClick())   { if (Qol.on("music")) Music.previous(); }
		// Fishing.tick runs last and under its own catch, so an exception there is logged without
		// undoing the steps already done this tick.
		try {
			Fishing.tick(mc);
		} catch (Throwable e) {
			Log.warn("FishingRoomQoL.tick", e);
		}
	}

	private static void welcome(Minecraft mc) {
		// Every join step runs inside execute, on the client thread, in this fixed order.
		mc.execute(() -> {
			Changelog.onJoin();
			Noel.onJoin();
			Events.onJoin();
			Hdv.show();
			Profile.onJoin();
			AutoRead.onJoin();
			UpdateCheck.onJoin();
			if (Qol.CONFIG.joinHint) {
				net.minecraft.client.multiplayer.ServerData data = mc.getCurrentServer();
				// With no current server, as in singleplayer, the hint shows "solo" in place of an
				// address.
				Hud.showJoinHint(data != null ? data.ip : "solo");
			}
			// The flag is set and saved before the greeting is sent, so the message appears only
			// once per config, even if a later join happens before shutdown.
			if (!Qol.CONFIG.welcomed) {
				Qol.CONFIG.welcomed = true;
				Qol.CONFIG.save();
				Qol.say(Component.literal(
						"Bienvenue ! Appuie sur " + Keys.name(Keys.hub) + " (ou /frqol) pour ouvrir le hub et choisir tes modules. "
						+ Keys.name(Keys.hudEditor) + " pour placer tes panneaux.")
					.withStyle(ChatFormatting.GREEN));
			}
		});
	}
}
