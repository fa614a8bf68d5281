// Stand-in for Minecraft's loading overlay, never shown here (no real game here).
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
