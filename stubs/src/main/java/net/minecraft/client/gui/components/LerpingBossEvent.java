// Stand-in for Minecraft's client boss bar: an id and its title (no real game here).
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * There is no progress, colour or style here, unlike the game's boss bar.
 */
public class LerpingBossEvent {
    private final UUID id;
    private final Component name;

    public LerpingBossEvent(UUID id, Component name) {
        this.id = id;
        this.name = name;
    }

    /** Host side. */
    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }
}
