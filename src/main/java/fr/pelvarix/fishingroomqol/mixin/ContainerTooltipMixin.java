/*
 * Gives Inventaire a hook into the container screen's tooltip pass: its code runs first with the
 * screen, graphics and mouse position, then the normal tooltip draws.
 */
package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.fishing.Inventaire;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tooltip du conteneur : appelle {@link Inventaire#beforeTooltip} juste avant
 * l'affichage du tooltip.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class ContainerTooltipMixin {

    /**
     * Not cancellable, so this hook can act before the tooltip but cannot stop it.
     */
    @Inject(method = "extractTooltip", at = @At("HEAD"))
    private void qol$beforeTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                   CallbackInfo ci) {
        try {
            // The cast through Object is how a mixin reaches its target; at runtime this is the
            // screen.
            Inventaire.beforeTooltip((AbstractContainerScreen<?>) (Object) this, graphics,
                    mouseX, mouseY);
        } catch (Throwable ignored) {
        }
    }
}
