package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.features.SwapClicks;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Échange de boutons : on intercepte le clic au niveau souris et, si
 * {@link SwapClicks#map} renvoie un autre bouton, on rejoue le clic avec celui-ci
 * et on annule l'original.
 */
@Mixin(MouseHandler.class)
public abstract class SwapClicksMixin {
    /**
     * Shadow stub: the body never runs, and calls reach the real onButton, this injection
     * included.
     */
    @Shadow
    private void onButton(long handle, MouseButtonInfo mode, int input) {}

    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void qol$swap(long handle, MouseButtonInfo mode, int input, CallbackInfo ci) {
        // The replayed call re-enters this hook; busy lets it through instead of looping.
        if (SwapClicks.busy) return; // notre appel sortant (déjà inversé)
        MouseButtonInfo swapped = SwapClicks.map(mode, input);
        // Identity check: map returns the same instance when no swap applies.
        if (swapped == mode) return;

        // The finally block clears busy even if the replay throws; otherwise every later click
        // would skip mapping.
        SwapClicks.busy = true;
        try {
            onButton(handle, swapped, input);
        } finally {
            SwapClicks.busy = false;
        }
        ci.cancel();
    }
}
