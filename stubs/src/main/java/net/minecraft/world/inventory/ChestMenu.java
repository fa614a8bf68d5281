// Stand-in for the game's chest menu: rows*9 slots on its own container, then the player's 36 (no real game here).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    public ChestMenu(int containerId, Inventory playerInventory, int rows) {
        super(containerId);
        SimpleContainer chest = new SimpleContainer(rows * 9);
        for (int i = 0; i < rows * 9; i++) addSlot(new Slot(chest, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        addPlayerSlots(playerInventory, 31 + rows * 18);
    }
}
