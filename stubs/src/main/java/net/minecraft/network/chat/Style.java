// Stand-in for Minecraft's text style: immutable, unset fields (null) are taken from the parent (no real game here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.Identifier;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);
    private static final FontDescription DEFAULT_FONT =
            new FontDescription.Resource(Identifier.fromNamespaceAndPath("minecraft", "default"));

    final TextColor color;
    final Boolean bold;
    final Boolean italic;
    final Boolean underlined;
    final Boolean strikethrough;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;
    final FontDescription font;

    Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
          ClickEvent clickEvent, HoverEvent hoverEvent, FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    /** Null when uncoloured. */
    public TextColor getColor() {
        return color;
    }

    public FontDescription getFont() {
        return font != null ? font : DEFAULT_FONT;
    }

    public Style withColor(int rgb) {
        return new Style(new TextColor(rgb), bold, italic, underlined, strikethrough, clickEvent, hoverEvent, font);
    }

    /** A colour code sets the colour; a format code leaves the style as it is. */
    public Style withColor(ChatFormatting formatting) {
        // Minecraft's version takes the colour from the code, so a non-colour code clears the
        // colour instead of keeping it.
        return formatting.getColor() == null ? this : withColor(formatting.getColor());
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent, font);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent, font);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, bold, italic, underlined, strikethrough, clickEvent, hoverEvent, font);
    }

    /** Colour codes set the colour, BOLD/ITALIC/STRIKETHROUGH their flag, RESET clears everything. */
    Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, clickEvent, hoverEvent, font);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, clickEvent, hoverEvent, font);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, clickEvent, hoverEvent, font);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    /** This style's set fields over the parent's. */
    Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent,
                font != null ? font : parent.font);
    }
}
