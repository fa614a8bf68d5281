// Stand-in for Minecraft's command build context (passed to command registration, unused by the mod).
package net.minecraft.commands;

public interface CommandBuildContext {
}
