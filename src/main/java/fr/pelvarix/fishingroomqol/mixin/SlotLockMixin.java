package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.fishing.Marks;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Verrouillage de slot : on annule les clics touchant un slot marqué et les échanges
 * par touche chiffre vers un slot verrouillé de la barre, et on dessine le cadenas
 * par-dessus le slot.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class SlotLockMixin {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void qol$lock(Slot slot, int index, int button, ContainerInput type, CallbackInfo ci) {
        try {
            // For SWAP, button holds the hotbar index of the number key, so a locked hotbar slot
            // is guarded even when the clicked slot is not marked.
            if (Marks.onSlotClick(slot)
                    || (type == ContainerInput.SWAP && Marks.hotbarLocked(button))) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * TAIL so the padlock is drawn over the item already drawn in the slot.
     */
    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void qol$lockIcon(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY,
                              CallbackInfo ci) {
        try {
            Marks.decorate(graphics, slot.getItem(), slot.x, slot.y); // marques du poisson, sous le cadenas
            Marks.drawLock(graphics, slot);
        } catch (Throwable ignored) {
        }
    }
}
