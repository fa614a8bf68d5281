// Stand-in for Minecraft's chat component: a text with a style and child components (no real game here).
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** Its text is the translation of the key, or the key itself. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    /** A new component with the same text, style and children. */
    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }
}
