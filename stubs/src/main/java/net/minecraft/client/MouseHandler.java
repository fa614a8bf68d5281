// Stand-in for Minecraft's mouse handler: cursor position in window pixels, button clicks and the wheel (no real game here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public MouseHandler() {}

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Host side: moves the cursor (window pixels). */
    public void setPos(double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** action: 1 press, 0 release. */
    private void onButton(long window, MouseButtonInfo info, int action) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        // With no screen open the click is dropped here; the game uses it to attack, use or pick.
        if (screen == null) return;
        Window w = mc.getWindow();
        MouseButtonEvent event = new MouseButtonEvent(xpos / w.getGuiScale(), ypos / w.getGuiScale(), info);
        if (action == 1) screen.mouseClicked(event, false);
        else if (action == 0) screen.mouseReleased(event);
    }

    /** The wheel: to the open screen, else it moves the hotbar selection one slot. */
    private void onScroll(long window, double xOffset, double yOffset) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = mc.gui.screen();
        Window w = mc.getWindow();
        if (screen != null) screen.mouseScrolled(xpos / w.getGuiScale(), ypos / w.getGuiScale(), xOffset, yOffset);
        else if (mc.player != null) {
            Inventory inv = mc.player.getInventory();
            // One slot per event here, by the sign alone; the game scales by the scroll
            // sensitivity option and accumulates fractions.
            inv.setSelectedSlot(Math.floorMod(inv.getSelectedSlot() - (int) Math.signum(yOffset), 9));
        }
    }
}
