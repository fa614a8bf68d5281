// Stand-in for Minecraft's tooltip flag (advanced tooltips or not), unused here (no real game here).
package net.minecraft.world.item;

/**
 * Empty here, unlike Minecraft, whose flag reports isAdvanced().
 */
public interface TooltipFlag {
}
