// Stand-in for Minecraft's key mapping: bound key, held state and queued presses (no real game here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> BY_KEY = new HashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
            BY_KEY.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** Rebuilds the key to mapping lookup after setKey. */
    public static void resetMapping() {
        synchronized (ALL) {
            BY_KEY.clear();
            for (KeyMapping m : ALL) BY_KEY.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m);
        }
    }

    /** Host side: a key goes down (a press of every mapping bound to it) or up. */
    public static void set(InputConstants.Key key, boolean down) {
        if (key.equals(InputConstants.UNKNOWN)) return;
        List<KeyMapping> bound;
        synchronized (ALL) {
            bound = new ArrayList<>(BY_KEY.getOrDefault(key, List.of()));
        }
        for (KeyMapping m : bound) {
            // A press here both counts a click and sets the held state; the game's set only
            // changes the held state and counts clicks through a separate call.
            if (down) m.press();
            else m.release();
        }
    }

    /** Host side: one press queued for consumeClick, held until release(). */
    public void press() {
        clickCount++;
        isDown = true;
        // Also marks the key held in InputConstants, which the game's key mappings do not do.
        if (key.getType() == InputConstants.Type.KEYSYM && !isUnbound()) InputConstants.setKeyDown(key.getValue(), true);
    }

    /** Host side: the key is let go. */
    public void release() {
        isDown = false;
        if (key.getType() == InputConstants.Type.KEYSYM && !isUnbound()) InputConstants.setKeyDown(key.getValue(), false);
    }

    /** Host side: the key bound now. */
    public InputConstants.Key boundKey() {
        return key;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public boolean isDefault() {
        return key.equals(defaultKey);
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public boolean matches(InputConstants.Key key) {
        return this.key.equals(key);
    }

    public boolean matches(KeyEvent event) {
        // Only keysym bindings match here; the game also matches a scancode binding against the
        // event's scancode.
        return !isUnbound() && key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key();
    }

    public record Category(Identifier id) {
        public static final Category DEBUG = new Category(Identifier.fromNamespaceAndPath("minecraft", "debug"));

        public static Category register(Identifier id) {
            return new Category(id);
        }

        /** Host side: the translation key of its label, "key.category.<ns>.<path>". */
        public String labelKey() {
            return "key.category." + id.toString().replace(':', '.');
        }
    }
}
