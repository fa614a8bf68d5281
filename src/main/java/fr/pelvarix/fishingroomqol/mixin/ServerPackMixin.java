/*
 * Intercepts every resource-pack push before the game's handler runs. ServerPack.onPush receives
 * the packet and a callback that sends a reply packet through this same listener. When it returns
 * true it has already answered the server and the game's download is cancelled; when it returns
 * false the push goes on to the game as usual.
 */
package fr.pelvarix.fishingroomqol.mixin;

import fr.pelvarix.fishingroomqol.features.ServerPack;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.common.ClientboundResourcePackPushPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pack du serveur : l'envoi du pack passe d'abord par {@link ServerPack#onPush} ; s'il a déjà
 * répondu au serveur (pack gardé), le téléchargement du jeu n'a pas lieu.
 */
@Mixin(ClientCommonPacketListenerImpl.class)
public abstract class ServerPackMixin {
    @Inject(method = "handleResourcePackPush", at = @At("HEAD"), cancellable = true)
    private void qol$push(ClientboundResourcePackPushPacket packet, CallbackInfo ci) {
        // If ServerPack throws, the game handles the push as usual.
        try {
            // Casting through Object is the usual mixin way to reach the target instance, here so
            // replies leave on the connection that received the push.
            if (ServerPack.onPush(packet, reply -> ((ClientCommonPacketListenerImpl) (Object) this).send(reply))) ci.cancel();
        } catch (Throwable ignored) {
        }
    }
}
