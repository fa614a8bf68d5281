/*
 * Divides the field of view the camera computes by Zoom.factor() once the game's own calculation
 * has returned. The result replaces the game's value for that call only, so nothing is stored and
 * a factor of 1 leaves the view exactly as the game set it.
 */
package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.features.Zoom;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Zoom : le champ de vision calculé par le jeu est divisé par {@link Zoom#factor()}. */
@Mixin(Camera.class)
public abstract class ZoomFovMixin {
    /**
     * RETURN, so the game's own FOV (settings, effects) is computed first; factor() is called on
     * every frame, which also drives the smooth zoom.
     */
    @Inject(method = "calculateFov", at = @At("RETURN"), cancellable = true)
    private void qol$zoom(CallbackInfoReturnable<Float> cir) {
        // If Zoom throws, the game's FOV is kept.
        try {
            // For example a game FOV of 70 with a factor of 2 becomes 35, halving the visible
            // angle.
            cir.setReturnValue(cir.getReturnValue() / Zoom.factor());
        } catch (Throwable ignored) {
        }
    }
}
