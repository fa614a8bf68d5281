// Stand-in for Minecraft's render target: an opaque token (no real game here).
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public RenderTarget() {}
}
