// Stand-in for Minecraft's player skin, opaque to the mod; new PlayerSkin() is the default skin (no real game here).
package net.minecraft.world.entity.player;

public record PlayerSkin() {
}
