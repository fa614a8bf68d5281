package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.fishing.Marks;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Empêche de lâcher l'item en main tant que le slot actif de la barre est verrouillé
 * (on annule le drop avant, dans drop(boolean)).
 */
@Mixin(LocalPlayer.class)
public abstract class DropLockMixin {
    /**
     * Returning false tells the caller nothing was dropped; the lock is checked on the selected
     * hotbar index.
     */
    @Inject(method = "drop", at = @At("HEAD"), cancellable = true)
    private void qol$drop(boolean dropAll, CallbackInfoReturnable<Boolean> cir) {
        // If the check throws, the exception is swallowed and the drop goes through.
        try {
            if (Marks.hotbarLocked(((LocalPlayer) (Object) this).getInventory().getSelectedSlot())) {
                cir.setReturnValue(false);
            }
        } catch (Throwable ignored) {
        }
    }
}
