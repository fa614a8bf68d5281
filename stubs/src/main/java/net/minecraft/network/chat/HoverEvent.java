// Stand-in for Minecraft's chat hover events: stored only (no real game here).
package net.minecraft.network.chat;

public sealed interface HoverEvent permits HoverEvent.ShowText {
    record ShowText(Component value) implements HoverEvent {}
}
