/*
 * Builds the lines of the text panel from the local player and the client. `coords` always returns
 * a block-coordinates line. It adds a facing line with its axis sign when `coordsDirection` is
 * set, and a view-angles line when `coordsAngles` is set. `fps` returns one frame-rate line whose
 * colour depends on thresholds. Each call builds new components from the current state.
 */
package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.core.Panel;
import fr.pelvarix.fishingroomqol.core.Qol;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Infos pour le panneau de texte — coordonnées, direction, angles de vue. */
public final class Info {
	private Info() {}

	public static List<Panel.Line> coords(boolean label) {
		List<Panel.Line> out = new ArrayList<>();
		LocalPlayer p = Minecraft.getInstance().player;
		// Before a world is loaded there is no player, so the list stays empty and the panel shows
		// nothing for this entry.
		if (p == null) return out;
		out.add(Panel.Line.of(Component.literal("XYZ ").withStyle(ChatFormatting.GOLD)
			.append(Component.literal(p.getBlockX() + "  " + p.getBlockY() + "  " + p.getBlockZ())
				.withStyle(ChatFormatting.WHITE))));
		if (Qol.CONFIG.coordsDirection) {
			Direction dir = p.getDirection();
			// Each horizontal facing maps to the sign of the axis it points along, so north is
			// "−Z". Any other direction gets an empty axis.
			String axe = switch (dir) {
				case NORTH -> "−Z";
				case SOUTH -> "+Z";
				case EAST -> "+X";
				case WEST -> "−X";
				default -> "";
			};
			out.add(Panel.Line.of(Component.literal("Direction ").withStyle(ChatFormatting.GRAY)
				.append(Component.literal(name(dir) + " (" + axe + ")").withStyle(ChatFormatting.WHITE))));
		}
		if (Qol.CONFIG.coordsAngles) {
			// `wrapDegrees` brings the yaw into −180..180. `Locale.ROOT` makes the decimal
			// separator a point, which is then swapped for a comma. For example, yaw 450 and pitch
			// −12.5 give "90,0° / -12,5°".
			out.add(Panel.Line.of(Component.literal("Angles ").withStyle(ChatFormatting.GRAY)
				.append(Component.literal(String.format(Locale.ROOT, "%.1f° / %.1f°",
						Mth.wrapDegrees(p.getYRot()), p.getXRot()).replace('.', ','))
					.withStyle(ChatFormatting.WHITE))));
		}
		return out;
	}

	/**
	 * Gives French names for the four horizontal directions. Any other direction falls back to
	 * `Direction.getName()`.
	 */
	private static String name(Direction d) {
		return switch (d) {
			case NORTH -> "Nord";
			case SOUTH -> "Sud";
			case EAST -> "Est";
			case WEST -> "Ouest";
			default -> d.getName();
		};
	}

	/** Images par seconde selon la couleur (vert ≥ 60, jaune ≥ 30, rouge < 30). */
	public static List<Panel.Line> fps(boolean label) {
		int n = Minecraft.getInstance().getFps();
		// The colour is chosen by thresholds: 75 gives green, 45 gives yellow, and 29 gives red.
		ChatFormatting c = n >= 60 ? ChatFormatting.GREEN : n >= 30 ? ChatFormatting.YELLOW : ChatFormatting.RED;
		return List.of(Panel.Line.of(Component.literal(n + " FPS").withStyle(c)));
	}
}
