package fr.pelvarix.fishingroomqol.invfull;

import fr.pelvarix.fishingroomqol.core.Qol;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Alerte de pêche : dès qu'il ne reste plus qu'une case libre dans l'inventaire,
 * grosse notification à l'écran. Le titre (et le son s'il est activé) se déclenchent à la
 * transition libre>1 -> 1 et ne se déclenchent pas à nouveau tant que l'inventaire n'est pas
 * revenu au-dessus d'une case libre : une alerte par remplissage.
 */
public class MineriteInvFull implements ClientModInitializer {
	public static final String MOD_ID = "fishingroomqol_invfull";

	/** Alerte dès qu'il ne reste plus que cette case libre. */
	private static final int ALERT_FREE = 1;

	public static final InvFullConfig CONFIG = InvFullConfig.load();

	/** État de la transition, remis à zéro dès que l'inventaire a une case libre de plus que le seuil. */
	private static boolean nearlyFull;

	@Override
	public void onInitializeClient() {
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (Qol.on("invfull")) tick(client);
		});
	}

	private static void tick(Minecraft client) {
		LocalPlayer player = client.player;
		// With no player, the flag resets, so the next world starts with a fresh alert instead of
		// staying silent.
		if (player == null) { nearlyFull = false; return; }

		int freeSlots = 0;
		// Only non-equipment slots are counted, so empty armour or offhand slots never hold the
		// alert off.
		for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
			if (stack.isEmpty()) freeSlots++;
		}

		// With ALERT_FREE at 1, both one and zero free slots count; going from two free straight
		// to zero fires once with zero.
		if (freeSlots <= ALERT_FREE) {
			if (!nearlyFull) { // transition : une seule fois par remplissage
				nearlyFull = true;
				show(client, freeSlots);
			}
		} else {
			nearlyFull = false; // réinitialise dès qu'une autre case se libère
		}
	}

	private static void show(Minecraft client, int freeSlots) {
		Hud hud = client.gui.hud;
		// 5 + 40 + 15 = 60 ticks, about three seconds at 20 ticks per second.
		hud.setTimes(5, 40, 15); // apparition 5, maintien 40, disparition 15 (en ticks)
		hud.setTitle(Component.literal("Inventaire plein").withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
		hud.setSubtitle(Component.literal(freeSlots == 0
			? "Plus aucune case libre" : "Plus qu'une case libre").withStyle(ChatFormatting.GOLD));

		if (CONFIG.alertSound) {
			client.getSoundManager().play(
				SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_PLING, 1.5F));
		}
	}

	/** Aperçu de l'alerte. */
	public static void preview() {
		Minecraft client = Minecraft.getInstance();
		// The preview uses ALERT_FREE, so it shows the one-free-slot subtitle and leaves
		// nearlyFull untouched.
		if (client.player != null) show(client, ALERT_FREE);
	}
}
