/*
 * While Zoom is active, sends the mouse wheel's vertical offset to Zoom.scroll and cancels the
 * game's handling, so the hotbar slot does not change. When zoom is inactive nothing is touched
 * and the wheel behaves as usual.
 */
package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.features.Zoom;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Zoom : pendant le zoom, la molette règle le niveau au lieu de changer d'emplacement de la barre. */
@Mixin(MouseHandler.class)
public abstract class ZoomScrollMixin {
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void qol$zoomScroll(long window, double xOffset, double yOffset, CallbackInfo ci) {
        // If Zoom throws, the wheel goes on to the game.
        try {
            if (Zoom.active()) {
                // Only yOffset is forwarded; any horizontal offset is dropped together with the
                // rest of the event while zooming.
                Zoom.scroll(yOffset);
                ci.cancel();
            }
        } catch (Throwable ignored) {
        }
    }
}
