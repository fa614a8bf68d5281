// Stand-in for the command library's argument node (no real library here).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command) {
        super(command);
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int length(String rest) {
        return type.length(rest);
    }

    /** Host-side: the argument's value from the text it took. */
    public T parse(String text) {
        return type.parse(text);
    }
}
