/*
 * Exposes the container screen's private menu position and width, so drawing code can place
 * elements relative to the menu's top-left corner.
 */
package fr.pelvarix.fishingroomqol.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface ContainerScreenAccessor {
    /** Coin gauche du menu. */
    @Accessor("leftPos")
    int qol$left();

    /** Coin haut du menu. */
    @Accessor("topPos")
    int qol$top();

    @Accessor("imageWidth")
    int qol$width();
}
