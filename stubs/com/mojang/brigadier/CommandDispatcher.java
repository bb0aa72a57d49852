// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses an input and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> last = parseChildren(root, new StringReader(input), source, arguments);
        if (last.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return last.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Parses the rest of the input among parent's children and returns the node it ends on. */
    private CommandNode<S> parseChildren(CommandNode<S> parent, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        List<CommandNode<S>> candidates = candidates(parent, reader, source);
        if (candidates.isEmpty()) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // First parsing candidate wins, in the order children were added; Brigadier parses all of
        // them and keeps the best result.
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> attempt = new LinkedHashMap<>(arguments);
            try {
                CommandNode<S> last = parseNode(child, reader, source, attempt);
                arguments.putAll(attempt);
                return last;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        // Brigadier may instead report "Incorrect argument for command"; this stub never does.
        throw candidates.size() == 1 ? failure : new CommandSyntaxException(UNKNOWN);
    }

    private CommandNode<S> parseNode(CommandNode<S> node, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        if (node instanceof ArgumentCommandNode<S, ?> argument) {
            Object value = argument.getType().parse(reader);
            if (reader.canRead() && reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            }
            arguments.put(argument.getName(), value);
        } else {
            reader.setCursor(reader.getCursor() + node.getName().length());
        }
        if (!reader.canRead()) {
            return node;
        }
        reader.skip();
        // Arguments stay in one map across a redirect; Brigadier starts the target with a fresh
        // child context.
        CommandNode<S> next = node.getRedirect() != null ? node.getRedirect() : node;
        return parseChildren(next, reader, source, arguments);
    }

    /** The visible children that may take the next word: a literal of that word, else every argument. */
    private List<CommandNode<S>> candidates(CommandNode<S> parent, StringReader reader, S source) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        if (!reader.canRead() || reader.peek() == ' ') {
            return arguments;
        }
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        for (CommandNode<S> child : parent.getChildren()) {
            // Unusable children are skipped before the word is matched, so arguments get tried;
            // Brigadier keeps a matched unusable literal and tries nothing else.
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().equals(word)) {
                    return List.of(child);
                }
            } else if (child instanceof ArgumentCommandNode) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
