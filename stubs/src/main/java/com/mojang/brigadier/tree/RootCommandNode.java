// Stand-in for the command library's root of a command tree (no real library here).
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public int length(String rest) {
        return 0;
    }
}
