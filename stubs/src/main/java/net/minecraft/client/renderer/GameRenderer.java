// Stand-in for Minecraft's game renderer: its main render target and field of view (no real game here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;

public class GameRenderer {
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public GameRenderer() {}

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    /** Field of view of the frame, in degrees (the default 70 here). */
    private float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return 70f;
    }
}
