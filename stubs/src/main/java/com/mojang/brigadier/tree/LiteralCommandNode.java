// Stand-in for the command library's literal word node (no real library here).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command) {
        super(command);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public int length(String rest) {
        // The start of "foobar" also matches "foo" here; the real library needs a space or the end
        // of input after the word.
        return rest.startsWith(literal) ? literal.length() : 0;
    }
}
