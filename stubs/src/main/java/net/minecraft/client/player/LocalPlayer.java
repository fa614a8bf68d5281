// Stand-in for the game's local player, with its connection (no real game here).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection, GameProfile profile) {
        super(profile);
        this.connection = connection;
    }

    public PlayerSkin getSkin() {
        return new PlayerSkin();
    }

    /** Drops one item of the selected hotbar stack, or the whole stack; false when it is empty. */
    public boolean drop(boolean all) {
        Inventory inv = getInventory();
        ItemStack held = inv.getItem(inv.getSelectedSlot());
        if (held.isEmpty()) return false;
        // Only edits the inventory; the game also tells the server to drop the item.
        inv.setItem(inv.getSelectedSlot(), all || held.getCount() <= 1 ? ItemStack.EMPTY : held.copyWithCount(held.getCount() - 1));
        return true;
    }
}
