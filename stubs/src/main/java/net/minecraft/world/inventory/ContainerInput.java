// Stand-in for the game's kinds of container click (no real game here).
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP
}
