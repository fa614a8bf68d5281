// Stand-in for the game's fishing bobber; Player.fishing holds one while the line is cast (no real game here).
package net.minecraft.world.entity.projectile;

public class FishingHook {
}
