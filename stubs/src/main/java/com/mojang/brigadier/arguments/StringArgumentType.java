// Stand-in for the command library's string arguments: one unquoted word, or the rest of the line (no real library here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringArgumentType implements ArgumentType<String> {
    /** What an unquoted word may hold: any other character ends it, so a word holding one is refused. */
    private static final Pattern UNQUOTED = Pattern.compile("[0-9A-Za-z_.+-]*");

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int length(String rest) {
        if (greedy) return rest.length();
        Matcher word = UNQUOTED.matcher(rest);
        word.lookingAt();
        return word.end();
    }

    @Override
    public String parse(String text) {
        return text;
    }
}
