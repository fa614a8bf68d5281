/*
 * Passes the item in each clicked slot to Artisan and then to Hdv, before the screen's own click
 * handling runs.
 */
package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.fishing.Artisan;
import fr.pelvarix.fishingroomqol.fishing.Hdv;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Détection des clics sur les slots : transmet l'item du slot cliqué
 * à Artisan puis à Hdv.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class SlotClickMixin {
    /**
     * This injection never cancels; whether the click goes through is left to the screen and other
     * hooks.
     */
    @Inject(method = "slotClicked", at = @At("HEAD"))
    private void qol$slotClicked(Slot slot, int index, int button, ContainerInput type, CallbackInfo ci) {
        if (slot == null) return; // aucun slot cliqué
        try {
            Artisan.onSlotClick((AbstractContainerScreen<?>) (Object) this, slot.getItem());
            // Shares one try block with Artisan, so if Artisan throws, Hdv is not called for this
            // click and the error is dropped.
            Hdv.onSlotClick((AbstractContainerScreen<?>) (Object) this, slot.getItem());
        } catch (Throwable ignored) {
        }
    }
}
