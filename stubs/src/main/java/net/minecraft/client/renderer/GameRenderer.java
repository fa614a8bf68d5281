// Stand-in for Minecraft's game renderer: its main render target (no real game here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class GameRenderer {
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public GameRenderer() {}

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
