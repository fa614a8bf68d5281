// Stand-in for Minecraft's camera: its field of view, the target of ZoomFovMixin (no real game here).
package net.minecraft.client;

public class Camera {
    /** Field of view of the frame, in degrees (the default 70 here). */
    private float calculateFov(float partialTicks) {
        // Always 70 here; the game derives the field of view from the FOV option and effects.
        return 70f;
    }
}
