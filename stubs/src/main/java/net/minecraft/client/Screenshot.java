// Stand-in for Minecraft's screenshot taker: nothing to capture here, so it does nothing (no real game here).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    /**
     * Never calls callback here; the game saves an image and reports through it.
     */
    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> callback) {
    }
}
