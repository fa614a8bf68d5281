// Stand-in for the mod API's ids of the game's own HUD elements.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier BOSS_BAR = Identifier.fromNamespaceAndPath("minecraft", "boss_bar");
    public static final Identifier SCOREBOARD = Identifier.fromNamespaceAndPath("minecraft", "scoreboard");

    private VanillaHudElements() {}
}
