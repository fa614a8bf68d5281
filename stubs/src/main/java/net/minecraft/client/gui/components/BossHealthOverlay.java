// Stand-in for Minecraft's boss bar overlay: the bars shown, in the private map the mod reads, and their names drawn (no real game here).
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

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

    /** Draws each bar's name, one under the other at the top centre of the screen. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        // Only each name is drawn; the game also draws the bar under it and stops once past a
        // third of the screen height.
        int y = 3;
        for (LerpingBossEvent event : events.values()) {
            graphics.centeredText(Minecraft.getInstance().font, event.getName(), graphics.guiWidth() / 2, y, 0xFFFFFFFF);
            y += 19;
        }
    }
}
