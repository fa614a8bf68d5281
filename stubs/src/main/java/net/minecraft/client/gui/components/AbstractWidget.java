// Stand-in for Minecraft's base widget: bounds, label, focus, visibility and tooltip (no real game here).
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    public boolean active = true;
    public boolean visible = true;
    private int x;
    private int y;
    private int width;
    private final int height;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Checks visible only; the game also requires active, so a disabled widget is never under
        // the mouse there.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Always false here; the game's default takes a left click inside the widget, plays the
        // click sound and calls onClick.
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** Host side. */
    public Component getMessage() {
        return message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Host side. */
    public int getX() {
        return x;
    }

    /** Host side. */
    public int getY() {
        return y;
    }

    /** Host side. */
    public int getWidth() {
        return width;
    }

    /** Host side. */
    public int getHeight() {
        return height;
    }

    /** Draws the widget, and its tooltip while the mouse is over it. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContent(graphics);
        if (tooltip != null && isMouseOver(mouseX, mouseY))
            graphics.setTooltipForNextFrame(Minecraft.getInstance().font, tooltip.message, mouseX, mouseY);
    }

    /** Host side: the label, centred. */
    protected void extractContent(GuiGraphicsExtractor graphics) {
        Font font = Minecraft.getInstance().font;
        graphics.centeredText(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
