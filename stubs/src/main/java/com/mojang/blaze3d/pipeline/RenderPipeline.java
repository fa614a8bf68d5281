// Stand-in for Minecraft's render pipeline: an opaque token (no real game here).
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    public RenderPipeline() {}
}
