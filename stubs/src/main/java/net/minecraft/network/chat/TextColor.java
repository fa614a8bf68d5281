// Stand-in for Minecraft's text colour: a 24-bit RGB value (no real game here).
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public int getValue() {
        return value;
    }
}
