// Stand-in for the game's client-side game mode: container clicks are recorded, not played (no real game here).
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Seen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        // Only recorded; the game sends the click to the server.
        Seen.add("click", containerId + " " + slot + " " + button + " " + input);
    }
}
