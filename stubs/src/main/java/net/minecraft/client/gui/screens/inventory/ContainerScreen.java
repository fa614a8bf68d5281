// Stand-in for Minecraft's chest screen, the screen of a server menu (no real game here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // rows of 18 px over the 36 player slots
        imageHeight = 114 + (menu.slots.size() - 36) / 9 * 18;
    }
}
