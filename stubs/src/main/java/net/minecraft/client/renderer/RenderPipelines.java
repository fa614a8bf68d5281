// Stand-in for Minecraft's render pipeline constants: opaque tokens (no real game here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    /**
     * An empty token, unlike the game's configured pipeline.
     */
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline();

    private RenderPipelines() {}
}
