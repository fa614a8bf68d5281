// Stand-in for Minecraft's creative inventory screen, only tested for with instanceof (no real game here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    /**
     * This uses the player's inventory menu, unlike the game's item picker menu.
     */
    public CreativeModeInventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.literal("Creative"));
    }
}
