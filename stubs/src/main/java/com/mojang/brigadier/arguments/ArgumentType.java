// Stand-in for the command library's argument type (no real library here).
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Host-side: how many characters at the start of rest this argument takes (0: it does not match). */
    int length(String rest);

    /** Host-side: the value of the text taken. */
    T parse(String text);
}
