// Stand-in for Minecraft's container screen: its menu, slot drawing and slot clicks sent to the game mode (no real game here).
package net.minecraft.client.gui.screens.inventory;

import fr.pelvarix.fishingroomqol.mixin.ContainerScreenAccessor;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

/** Implements the mod's accessor interface, as its accessor mixin makes it do in the game. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen
        implements ContainerScreenAccessor {
    protected final T menu;
    protected int leftPos;
    protected int topPos;
    protected int imageWidth = 176;
    protected int imageHeight = 166;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        for (Slot slot : menu.slots) extractSlot(graphics, slot, mouseX, mouseY);
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
    }

    /** The name of the item under the mouse. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        if (slot != null && !slot.getItem().isEmpty())
            graphics.setTooltipForNextFrame(font, slot.getItem().getHoverName(), mouseX, mouseY);
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x, y = mouseY - topPos - slot.y;
            // Only the 16x16 item square counts here; the game's hover test takes a one-pixel
            // margin around it.
            if (x >= 0 && y >= 0 && x < 16 && y < 16) return slot;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null) return false;
        // Every slot click is a plain PICKUP here, even with Shift held, and a click outside the
        // window drops nothing; the game's screen picks quick-move, throw and drag modes.
        slotClicked(slot, slot.index, event.button(), ContainerInput.PICKUP);
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        if (minecraft.gameMode != null && minecraft.player != null)
            minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
    }

    /** Host side: a click on the menu's slot slotId (0 left button, 1 right). */
    public void clickSlot(int slotId, int button) {
        slotClicked(menu.slots.get(slotId), slotId, button, ContainerInput.PICKUP);
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        else super.onClose();
    }

    @Override
    public int qol$left() {
        return leftPos;
    }

    @Override
    public int qol$top() {
        return topPos;
    }

    @Override
    public int qol$width() {
        return imageWidth;
    }
}
