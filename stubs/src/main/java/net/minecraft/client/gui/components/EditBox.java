// Stand-in for Minecraft's text field: value, max length, responder, focus and the editing keys (no real game here).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;
    private Component hint;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        cursor = this.value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canType() {
        return visible && isFocused();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) return false;
        setFocused(true);
        // The cursor always goes to the end here; the game's field places it at the clicked
        // character.
        cursor = value.length();
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int cp = event.codepoint();
        if (!canType() || cp < ' ' || cp == 127 || cp == '§') return false;
        String typed = new String(Character.toChars(cp));
        if (value.length() + typed.length() <= maxLength) {
            value = value.substring(0, cursor) + typed + value.substring(cursor);
            cursor += typed.length();
            changed();
        }
        return true;
    }

    /** Backspace, Delete, arrows, Home and End; Enter and other keys are left to the screen. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canType()) return false;
        // There is no selection, clipboard or Ctrl word movement here, and the key's modifiers are
        // ignored, unlike the game's field.
        switch (event.key()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor > 0) {
                    int from = value.offsetByCodePoints(cursor, -1);
                    value = value.substring(0, from) + value.substring(cursor);
                    cursor = from;
                    changed();
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(value.offsetByCodePoints(cursor, 1));
                    changed();
                }
            }
            case GLFW.GLFW_KEY_LEFT -> { if (cursor > 0) cursor = value.offsetByCodePoints(cursor, -1); }
            case GLFW.GLFW_KEY_RIGHT -> { if (cursor < value.length()) cursor = value.offsetByCodePoints(cursor, 1); }
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Draws the value, or the hint while empty and not focused. */
    @Override
    protected void extractContent(GuiGraphicsExtractor graphics) {
        // Neither a border nor a cursor is drawn here, unlike the game's field.
        int textX = getX() + (bordered ? 4 : 0), textY = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && !isFocused() && hint != null) graphics.text(font, hint, textX, textY, 0xFF707070, false);
        else graphics.text(font, value, textX, textY, 0xFFE0E0E0, true);
    }
}
