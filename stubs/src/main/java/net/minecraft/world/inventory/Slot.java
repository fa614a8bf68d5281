// Stand-in for the game's menu slot: one place of a container shown in a menu (no real game here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    /** Index in the menu, set when the menu adds the slot. */
    public int index;
    public final int x;
    public final int y;
    private final int slot;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    /** Host side: stores the stack in the container. */
    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }
}
