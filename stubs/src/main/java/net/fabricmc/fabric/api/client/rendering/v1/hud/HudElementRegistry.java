// Stand-in for the mod API's HUD element registry: ordered elements, starting with the game's boss bars and sidebar.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        // Only the boss bar and sidebar exist here; the real registry holds every vanilla HUD
        // layer, such as hotbar and chat, so placement relative to them differs.
        ELEMENTS.put(VanillaHudElements.BOSS_BAR, (g, tick) -> Minecraft.getInstance().gui.hud.getBossOverlay().extractRenderState(g));
        ELEMENTS.put(VanillaHudElements.SCOREBOARD, (g, tick) -> sidebar(g));
    }

    private HudElementRegistry() {}

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** The element under id becomes fn(old element), in the same place. */
    public static void replaceElement(Identifier id, Function<HudElement, HudElement> fn) {
        ELEMENTS.computeIfPresent(id, (k, old) -> fn.apply(old));
    }

    /** Host-side: the elements in drawing order, by id. */
    public static Map<Identifier, HudElement> elements() {
        return new LinkedHashMap<>(ELEMENTS);
    }

    // The game's sidebar: title then lines (score high to low), right-aligned at mid height.
    private static void sidebar(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Scoreboard board = mc.level.getScoreboard();
        Objective obj = board.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (obj == null) return;
        List<Component> lines = new ArrayList<>();
        lines.add(obj.getDisplayName());
        // Every visible entry is listed here, with no score numbers and no background; the game
        // shows at most 15 lines with their scores.
        board.listPlayerScores(obj).stream().filter(e -> !e.isHidden())
            .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed()
                .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER))
            .forEach(e -> lines.add(PlayerTeam.formatNameForTeam(board.getPlayersTeam(e.owner()), e.ownerName())));
        int width = 0;
        for (Component line : lines) width = Math.max(width, mc.font.width(line));
        int y = g.guiHeight() / 2 - lines.size() * mc.font.lineHeight / 2;
        for (Component line : lines) {
            g.text(mc.font, line, g.guiWidth() - width - 1, y, 0xFFFFFFFF, false);
            y += mc.font.lineHeight;
        }
    }
}
