// Stand-in for Minecraft's item lore: one component per tooltip line (no real game here).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Only lines here; Minecraft's record also carries styledLines.
 */
public record ItemLore(List<Component> lines) {
}
