// Stand-in for Minecraft's item type: an identity, named by its id in BuiltInRegistries.ITEM (no real game here).
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public interface TooltipContext {
    }
}
