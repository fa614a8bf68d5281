// Stand-in for the game's player inventory: 36 main slots (0-8 hotbar), then 4 armour and the offhand (no real game here).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int OFFHAND = 40;

    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    @Override
    public int getContainerSize() {
        return items.size() + equipment.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < items.size() ? items.get(slot) : equipment.get(slot - items.size());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else equipment.set(slot - items.size(), stack);
    }

    public int getSelectedSlot() {
        return selected;
    }

    /** Host side: the hotbar slot held in the main hand (0-8). */
    public void setSelectedSlot(int slot) {
        // There is no range check here, whereas the game throws for a slot outside the hotbar.
        selected = slot;
    }
}
