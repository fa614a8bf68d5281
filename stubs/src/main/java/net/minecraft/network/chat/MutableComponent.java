// Stand-in for Minecraft's mutable chat component: literal or translated text, a style, children (no real game here).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    final String text;
    final String key;
    Style style = Style.EMPTY;
    final List<Component> siblings = new ArrayList<>();

    /** Either a literal text or a translation key. */
    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** The given style's set fields over this one's. */
    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** Own text first, then the children depth-first; each child's style inherits unset fields from this one. */
    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        String own = key != null ? I18n.get(key) : text;
        if (!own.isEmpty()) {
            Optional<T> found = consumer.accept(merged, own);
            if (found.isPresent()) return found;
        }
        for (Component sibling : siblings) {
            Optional<T> found = sibling.visit(consumer, merged);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }
}
