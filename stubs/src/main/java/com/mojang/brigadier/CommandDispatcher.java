// Stand-in for Brigadier's CommandDispatcher: keeps the command tree and runs typed input through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        // A second registration of the same literal is added as another root here, and only the
        // first one is ever matched; Brigadier merges it into the existing node.
        roots.add(command);
    }

    /** Splits the input at spaces and walks the nodes that the source may use; a literal that equals the word wins over an argument. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split(" +")) {
            node = child(children.stream().filter(child -> child.canUse(source)).toList(), word);
            if (node == null) {
                throw new CommandSyntaxException("Unknown command: " + input);
            }
            if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
                arguments.put(argument.getName(), argument.getType().parse(word));
            }
            children = node.getArguments();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> child(List<ArgumentBuilder<S, ?>> children, String word) {
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                return child;
            }
        }
        // The first argument node is taken without checking that the word parses. Brigadier tries
        // each argument and keeps one that parses.
        return children.stream().filter(child -> child instanceof RequiredArgumentBuilder).findFirst().orElse(null);
    }
}
