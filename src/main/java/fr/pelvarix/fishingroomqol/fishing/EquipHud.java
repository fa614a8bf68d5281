package fr.pelvarix.fishingroomqol.fishing;

import fr.pelvarix.fishingroomqol.core.Qol;
import fr.pelvarix.fishingroomqol.core.Small;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Rappel des deux slots d'équipement utiles : les pièces de la canne et
 * l'appât actif. Chacun s'escamote seul quand il ne s'applique pas, donc l'HUD
 * peut être laissé visible en permanence.
 *
 * <p>Placement : les pièces au-dessus de la hotbar, côté gauche ; l'appât à
 * gauche de la hotbar, décalé si l'offhand est occupée.
 */
public final class EquipHud {

    private EquipHud() {
    }

    private static final Identifier GEAR =
            Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/hud/gear.png");
    private static final Identifier SLOT =
            Identifier.fromNamespaceAndPath("fishingroomqol", "textures/gui/hud/slot.png");

    /**
     * Draws nothing unless the feature is on, a player exists, it is on the fishing room and not
     * in spectator mode.
     */
    public static void draw(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!Qol.on("equipement") || client.player == null
                || !Fishing.onFishingRoom(client) || client.player.isSpectator()) {
            return;
        }
        var data = Canne.data();
        // The hotbar is 182 px wide and centred, so its left edge is centerX - 91.
        int centerX = graphics.guiWidth() / 2;
        int y = graphics.guiHeight();

        // Au-dessus de la hotbar, à gauche : les pièces de la canne.
        int barLeft = centerX - 91;
        if (!data.parts.isEmpty()) {
            int x = barLeft + 10;
            // Hotbar height 22, a gap of 8, and the 24-px panel above them.
            int top = y - 22 - 8 - 24;
            graphics.blit(RenderPipelines.GUI_TEXTURED, GEAR, x, top, 0f, 0f, 60, 24, 60, 24, 60, 24, -1);
            // Cells are 18 px apart in Canne.TYPES order. A missing part leaves its cell empty.
            for (int slot = 0; slot < Canne.TYPES.length; slot++) {
                var part = data.parts.get(Canne.TYPES[slot]);
                if (part != null) {
                    graphics.item(part.stack(), x + 4 + slot * 18, top + 4);
                }
            }
        }

        // À gauche de la hotbar : l'appât, décalé au-delà de l'offhand si elle est occupée.
        var bait = Canne.activeBait();
        // Stays hidden while baitsAt is still 0.
        if (bait != null && data.baitsAt != 0L) {
            // 29 px moves the bait past the offhand slot.
            int gap = client.player.getOffhandItem().isEmpty() ? 0 : 29;
            int x = barLeft - 26 - gap;
            int top = y - 23;
            graphics.blit(RenderPipelines.GUI_TEXTURED, SLOT, x, top, 0f, 0f, 24, 24, 24, 24, 24, 24, -1);
            ItemStack stack = bait.stack();
            if (!stack.isEmpty()) {
                graphics.item(stack, x + 4, top + 4);
            }
            // Quantité : affichée à partir de deux, ou quand il en reste peu (en rouge).
            if (bait.count > 1 || bait.count <= Qol.CONFIG.baitLow) {
                var count = Component.literal(Small.caps(FishPanels.compact(bait.count)));
                graphics.text(client.font, count, x + 21 - client.font.width(count),
                        top + 15 - client.font.lineHeight / 2, bait.count <= Qol.CONFIG.baitLow ? 0xFFFF5555 : 0xFFFFFFFF, true);
            }
        }
    }
}
