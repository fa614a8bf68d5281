/*
 * Swaps the left and right mouse buttons while the option is on and no screen is open. map() is
 * called for both the press and the release of a button: it remembers what each press became, so
 * the release always reports that same button, even if the option or the open screen changed in
 * between. tick() switches the option from its key binding. init() registers the module and a
 * small marker drawn next to the crosshair while the swap is active.
 */
package fr.pelvarix.fishingroomqol.features;

import fr.pelvarix.fishingroomqol.Keys;
import fr.pelvarix.fishingroomqol.core.Module;
import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Tex;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

/** Inverse le clic gauche et le clic droit de la souris. */
public final class SwapClicks {

    private SwapClicks() {}

    /** Bouton émis à l'appui de chaque bouton, pour émettre le même au relâché. */
    private static final int[] pressedAs = {-1, -1};
    public static boolean busy;

    public static boolean active() {
        return Qol.on("swapclicks");
    }

    /** Remappe le bouton de la souris demandé, cohérent de l'appui au relâché. */
    public static MouseButtonInfo map(MouseButtonInfo click, int action) {
        // GLFW numbers left as 0 and right as 1, so only these two buttons are handled; 1 - b
        // swaps them, and b also indexes pressedAs.
        int b = click.button();
        if (b != GLFW.GLFW_MOUSE_BUTTON_LEFT && b != GLFW.GLFW_MOUSE_BUTTON_RIGHT) return click;
        if (action == GLFW.GLFW_PRESS) {
            // Inside menus the buttons stay as they are. Example: a left press (0) with no screen
            // open becomes a right press (1).
            int mapped = active() && Minecraft.getInstance().gui.screen() == null ? 1 - b : b;
            pressedAs[b] = mapped;
            return mapped == b ? click : new MouseButtonInfo(mapped, click.modifiers());
        }
        if (action == GLFW.GLFW_RELEASE) {
            // A release with no recorded press gives -1 and passes the click through unchanged;
            // the slot is reset so a stale value is never reused.
            int mapped = pressedAs[b];
            pressedAs[b] = -1;
            return mapped >= 0 && mapped != b ? new MouseButtonInfo(mapped, click.modifiers()) : click;
        }
        // Any other action, such as a repeat, is not remapped.
        return click;
    }

    public static void tick(Minecraft mc) {
        // Each queued key press toggles once, so two presses in the same tick cancel each other
        // out.
        while (Keys.swapClicks.consumeClick()) {
            boolean on = !active();
            Qol.set("swapclicks", on);
            if (mc.player != null) {
                mc.player.sendOverlayMessage(on
                    ? Component.literal("⇄ Clics inversés").withStyle(ChatFormatting.YELLOW)
                    : Component.literal("Clics normaux").withStyle(ChatFormatting.GRAY));
            }
        }
    }

    public static void init() {
        Qol.register(new Module("swapclicks", "Clics inversés",
                "Inverse le clic gauche et droit de ta souris sans passer par les paramètres. Idée de Tollen.",
                Module.Category.OUTILS, () -> Items.LEVER, false)
                .iconTex(Tex.tex("mod_clics"))
                .settings(() -> List.of(Module.info(() -> "Touche : " + Keys.describe(Keys.swapClicks) + ".")))
        );

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("fishingroomqol", "swap_clicks"), (gg, tracker) -> {
            Minecraft mc = Minecraft.getInstance();
            if (!active() || mc.gui.screen() != null || mc.gui.hud.isHidden()) return;
            // Drawn just right of the screen centre, near the crosshair, and only when no screen
            // is open and the HUD is shown.
            int x = gg.guiWidth() / 2 + 7;
            int y = gg.guiHeight() / 2 - 4;
            gg.text(mc.font, Component.literal("⇄"), x, y, 0xFFFFE046, true);
        });
    }
}
