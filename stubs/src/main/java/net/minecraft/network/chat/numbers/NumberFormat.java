// Stand-in for the game's score number format (no real game here).
package net.minecraft.network.chat.numbers;

public interface NumberFormat {
}
