// Stand-in for Minecraft's render-order text: here it only carries its plain text (no real game here).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** Host-side: the plain text. */
    String text();
}
