/*
 * Cuts the chat component's render-state extraction short at its first instruction when ChatTabs
 * reports that the selected tab hides the game's lines. No state is kept here: ChatTabs is asked
 * again on every call, so switching back to Tout restores the game's lines on the next frame.
 */
package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.chat.ChatTabs;

import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Onglets du chat : sur un autre onglet que Tout, le chat ouvert ne dessine pas les lignes du jeu (ChatTabs dessine celles de l'onglet).
 * La méthode privée est celle par où passent le dessin et les clics : les lignes cachées ne se cliquent pas non plus.
 */
@Mixin(ChatComponent.class)
public abstract class ChatLinesMixin {
    /**
     * The full descriptor picks this one overload by its parameter list; HEAD with cancellable
     * lets the cancel happen before anything is extracted.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/components/ChatComponent$ChatGraphicsAccess;IILnet/minecraft/client/gui/components/ChatComponent$DisplayMode;)V", at = @At("HEAD"), cancellable = true)
    private void qol$tabLines(CallbackInfo ci) {
        // If ChatTabs throws, the game's lines are drawn.
        try {
            // Cancelling skips the whole method, so for this frame neither the lines nor the click
            // targets built from them exist.
            if (ChatTabs.hidesGameLines()) ci.cancel();
        } catch (Throwable ignored) {
        }
    }
}
