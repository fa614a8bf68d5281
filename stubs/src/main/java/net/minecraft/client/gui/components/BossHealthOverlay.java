// Stand-in for Minecraft's boss bar overlay: the bars shown, in the private map the mod reads (no real game here).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BossHealthOverlay {
    private final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();

    public BossHealthOverlay() {}

    /** Host side: a boss bar appears. */
    public void add(LerpingBossEvent event) {
        events.put(event.getId(), event);
    }

    /** Host side: every boss bar goes. */
    public void clear() {
        events.clear();
    }
}
