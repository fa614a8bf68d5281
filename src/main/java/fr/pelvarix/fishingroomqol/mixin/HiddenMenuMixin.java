/*
 * Lets Menus.hide veto any screen about to be set on the Gui, before the method body runs.
 */
package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.fishing.Menus;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cache les menus que Menus.hide désigne : l'ouverture de l'écran est annulée. */
@Mixin(Gui.class)
public abstract class HiddenMenuMixin {
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void qol$hide(Screen screen, CallbackInfo ci) {
        try {
            // Cancelling at HEAD skips the whole method, so the screen already shown stays in
            // place; if Menus.hide throws, the screen opens normally.
            if (Menus.hide(screen)) ci.cancel();
        } catch (Throwable ignored) {
        }
    }
}
