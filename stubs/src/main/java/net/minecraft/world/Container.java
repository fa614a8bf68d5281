// Stand-in for the game's item container (no real game here).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    /** Host side: what Slot.set stores into. */
    void setItem(int slot, ItemStack stack);
}
