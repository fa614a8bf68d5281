// Stand-in for the game's own inventory menu, container id 0 (no real game here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        // There are no crafting or armour slots, so the main slots start at menu index 0 rather
        // than 9 as in the game.
        addPlayerSlots(inventory, 84);
        addSlot(new Slot(inventory, Inventory.OFFHAND, 77, 62));
    }
}
