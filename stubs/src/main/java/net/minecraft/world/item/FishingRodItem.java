// Stand-in for Minecraft's fishing rod item type (no real game here).
package net.minecraft.world.item;

public class FishingRodItem extends Item {
}
