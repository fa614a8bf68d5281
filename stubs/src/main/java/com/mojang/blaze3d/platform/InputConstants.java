// Stand-in for Minecraft's input constants and key values: GLFW codes and English key names (no real game here).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_F = 70;
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_TAB = 258;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    /** Host side: the keyboard keys held down now. */
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    public static Key getKey(KeyEvent event) {
        // Always a KEYSYM key from the key code, unlike the game, which falls back to a SCANCODE
        // key from the scancode when the key code is -1.
        return Type.KEYSYM.getOrCreate(event.key());
    }

    /**
     * The window argument is ignored and the answer comes from the keys set by setKeyDown, unlike
     * the game, which asks GLFW for the window's key state.
     */
    public static boolean isKeyDown(Window window, int key) {
        synchronized (HELD) {
            return HELD.contains(key);
        }
    }

    /** Host side: a keyboard key goes down or up. */
    public static void setKeyDown(int key, boolean down) {
        synchronized (HELD) {
            if (down) HELD.add(key);
            else HELD.remove(key);
        }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public synchronized Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }

    /** One per type and code (cached), so == and equals agree. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /**
         * Gives a fixed English literal, unlike the game, which gives a translatable component or
         * the keyboard layout's key name from GLFW.
         */
        public Component getDisplayName() {
            return Component.literal(name());
        }

        private String name() {
            if (value == -1) return "Not Bound";
            if (type == Type.MOUSE) {
                return switch (value) {
                    case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "Left Button";
                    case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "Right Button";
                    case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "Middle Button";
                    default -> "Button " + (value + 1);
                };
            }
            if (type == Type.SCANCODE) return "Scancode " + value;
            if (value >= GLFW.GLFW_KEY_A && value <= GLFW.GLFW_KEY_Z
                    || value >= GLFW.GLFW_KEY_0 && value <= GLFW.GLFW_KEY_9) return String.valueOf((char) value);
            if (value >= GLFW.GLFW_KEY_F1 && value <= GLFW.GLFW_KEY_F25) return "F" + (value - GLFW.GLFW_KEY_F1 + 1);
            if (value >= GLFW.GLFW_KEY_KP_0 && value <= GLFW.GLFW_KEY_KP_9) return "Keypad " + (value - GLFW.GLFW_KEY_KP_0);
            return switch (value) {
                case GLFW.GLFW_KEY_SPACE -> "Space";
                case GLFW.GLFW_KEY_APOSTROPHE -> "'";
                case GLFW.GLFW_KEY_COMMA -> ",";
                case GLFW.GLFW_KEY_MINUS -> "-";
                case GLFW.GLFW_KEY_PERIOD -> ".";
                case GLFW.GLFW_KEY_SLASH -> "/";
                case GLFW.GLFW_KEY_SEMICOLON -> ";";
                case GLFW.GLFW_KEY_EQUAL -> "=";
                case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
                case GLFW.GLFW_KEY_BACKSLASH -> "\\";
                case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
                case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
                case GLFW.GLFW_KEY_ESCAPE -> "Escape";
                case GLFW.GLFW_KEY_ENTER -> "Enter";
                case GLFW.GLFW_KEY_TAB -> "Tab";
                case GLFW.GLFW_KEY_BACKSPACE -> "Backspace";
                case GLFW.GLFW_KEY_INSERT -> "Insert";
                case GLFW.GLFW_KEY_DELETE -> "Delete";
                case GLFW.GLFW_KEY_RIGHT -> "Right";
                case GLFW.GLFW_KEY_LEFT -> "Left";
                case GLFW.GLFW_KEY_DOWN -> "Down";
                case GLFW.GLFW_KEY_UP -> "Up";
                case GLFW.GLFW_KEY_PAGE_UP -> "Page Up";
                case GLFW.GLFW_KEY_PAGE_DOWN -> "Page Down";
                case GLFW.GLFW_KEY_HOME -> "Home";
                case GLFW.GLFW_KEY_END -> "End";
                case GLFW.GLFW_KEY_CAPS_LOCK -> "Caps Lock";
                case GLFW.GLFW_KEY_SCROLL_LOCK -> "Scroll Lock";
                case GLFW.GLFW_KEY_NUM_LOCK -> "Num Lock";
                case GLFW.GLFW_KEY_PRINT_SCREEN -> "Print Screen";
                case GLFW.GLFW_KEY_PAUSE -> "Pause";
                case GLFW.GLFW_KEY_KP_DECIMAL -> "Keypad .";
                case GLFW.GLFW_KEY_KP_DIVIDE -> "Keypad /";
                case GLFW.GLFW_KEY_KP_MULTIPLY -> "Keypad *";
                case GLFW.GLFW_KEY_KP_SUBTRACT -> "Keypad -";
                case GLFW.GLFW_KEY_KP_ADD -> "Keypad +";
                case GLFW.GLFW_KEY_KP_ENTER -> "Keypad Enter";
                case GLFW.GLFW_KEY_KP_EQUAL -> "Keypad =";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
                case GLFW.GLFW_KEY_LEFT_ALT -> "Left Alt";
                case GLFW.GLFW_KEY_LEFT_SUPER -> "Left Super";
                case GLFW.GLFW_KEY_RIGHT_SHIFT -> "Right Shift";
                case GLFW.GLFW_KEY_RIGHT_CONTROL -> "Right Control";
                case GLFW.GLFW_KEY_RIGHT_ALT -> "Right Alt";
                case GLFW.GLFW_KEY_RIGHT_SUPER -> "Right Super";
                case GLFW.GLFW_KEY_MENU -> "Menu";
                default -> "Key " + value;
            };
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
