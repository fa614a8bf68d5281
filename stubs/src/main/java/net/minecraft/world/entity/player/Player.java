// Stand-in for the game's player: profile, position, rotation, inventory and menus (no real game here).
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.main.Seen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    /** Non-null while the line is cast. */
    public FishingHook fishing;
    public int tickCount;
    private double x, y, z;
    private float yRot, xRot;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    public UUID getUUID() { return profile.id(); }
    public String getPlainTextName() { return profile.name(); }
    public Inventory getInventory() { return inventory; }
    public ItemStack getMainHandItem() { return inventory.getItem(inventory.getSelectedSlot()); }
    public ItemStack getOffhandItem() { return inventory.getItem(Inventory.OFFHAND); }
    /**
     * Always false in this stub, whereas the game reports spectator mode.
     */
    public boolean isSpectator() { return false; }

    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    /** Horizontal facing from the yaw: 0 faces south (+Z), 90 west, 180 north, 270 east. */
    public Direction getDirection() {
        return switch (Math.floorMod(Math.round(yRot / 90f), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** Host side. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Host side: yaw (yRot) and pitch (xRot) in degrees. */
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void sendSystemMessage(Component message) {
        // Only the plain text is recorded, under "chat", so style, click and hover events are
        // dropped rather than sent to the player as in the game.
        Seen.add("chat", message.getString());
    }

    public void sendOverlayMessage(Component message) {
        Seen.add("actionbar", message.getString());
    }

    /** Closes the open menu: back to the inventory menu, and the screen closes. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
        // No close packet is sent here, unlike the game's client player.
        net.minecraft.client.Minecraft.getInstance().gui.setScreen(null);
    }
}
