// Stand-in for Minecraft's "something an item stack can be made from" (no real game here).
package net.minecraft.world.level;

/**
 * No asItem() here, unlike Minecraft's interface.
 */
public interface ItemLike {
}
