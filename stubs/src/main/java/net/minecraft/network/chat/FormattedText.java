// Stand-in for Minecraft's formatted text: styled runs walked by visit (no real game here).
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Calls the consumer for each non-empty run with its merged style; stops at the first non-empty result. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        visit((style, text) -> {
            out.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                return text.isEmpty() ? Optional.empty() : consumer.accept(style, text);
            }
        };
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
