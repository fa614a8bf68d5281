// Stand-in for the command library's dispatcher: a command tree and its execution (no real library here).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Runs input (without '/'): words separated by spaces walk the tree from the root, literals before
     * arguments; the last node's command runs. Throws when no path ends on a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> end = walk(root, input, args);
        if (end == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return end.getCommand().run(new CommandContext<>(source, args));
    }

    private CommandNode<S> walk(CommandNode<S> node, String rest, Map<String, Object> args) {
        if (rest.isEmpty()) return node.getCommand() != null ? node : null;
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                // A literal that matches but leads to no command falls back to the arguments here,
                // unlike Brigadier, which considers only the matching literal once one matches.
                if ((child instanceof LiteralCommandNode) != literals) continue;
                int n = child.length(rest);
                if (n <= 0 || n < rest.length() && rest.charAt(n) != ' ') continue;
                Map<String, Object> next = new HashMap<>(args);
                if (child instanceof ArgumentCommandNode<S, ?> a) next.put(a.getName(), a.parse(rest.substring(0, n)));
                CommandNode<S> end = walk(child, n < rest.length() ? rest.substring(n + 1) : "", next);
                if (end != null) {
                    args.putAll(next);
                    return end;
                }
            }
        }
        return null;
    }
}
