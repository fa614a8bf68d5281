package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.fishing.BoardData;
import fr.pelvarix.fishingroomqol.fishing.Contest;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Cache la barre de boss du concours quand l'option « Cacher la barre du concours » est active. */
@Mixin(BossHealthOverlay.class)
public abstract class ContestBarMixin {
    /**
     * Returning y unchanged skips the bar and lets the next one take its place.
     */
    @Inject(method = "extractBar", at = @At("HEAD"), cancellable = true)
    private void qol$hideBar(GuiGraphicsExtractor graphics, int y, LerpingBossEvent event,
                             CallbackInfoReturnable<Integer> cir) {
        // If the check throws, the bar is drawn.
        try {
            // Title cleaned as Events reads it before Contest.isBar.
            if (Contest.hideBar() && Contest.isBar(BoardData.clean(event.getName().getString()))) cir.setReturnValue(y);
        } catch (Throwable ignored) {
        }
    }
}
