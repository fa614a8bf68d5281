// Stand-in for Minecraft's typed-character event (no real game here).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
