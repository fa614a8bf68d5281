// Stand-in for the mod API's client command source (no real game here).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;

@FunctionalInterface
public interface FabricClientCommandSource {
    /**
     * Only the client is offered here; the real source also gives the player and sends feedback
     * and error messages.
     */
    Minecraft getClient();
}
