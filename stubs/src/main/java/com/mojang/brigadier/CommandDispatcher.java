// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the typed line against the tree (literals before arguments) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        Command<S> command = parse(root, reader, source, arguments, errors);
        if (command == null) {
            // The first gathered error is thrown; Brigadier throws a recorded error only when it
            // is the only one, otherwise a generic unknown command or argument error.
            if (!errors.isEmpty()) throw errors.get(0);
            throw CommandSyntaxException.create("Unknown or incomplete command", reader);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, List<CommandSyntaxException> errors) {
        if (!reader.canRead()) {
            if (node.getCommand() == null && node != root) errors.add(CommandSyntaxException.create("Unknown or incomplete command", reader));
            return node.getCommand();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>();
        // Brigadier enters only a literal matching the next word and tries arguments only when
        // none matches; here arguments are still tried after a failed literal branch.
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) children.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) children.add(child);
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (!reader.readUnquotedString().equals(literal.getLiteral())) continue;
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(reader));
                }
                if (reader.canRead()) {
                    if (reader.peek() != ' ') throw CommandSyntaxException.create("Expected whitespace to end one argument, but found trailing data", reader);
                    reader.skip();
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Command<S> command = parse(child, reader, source, arguments, errors);
            if (command != null) return command;
            arguments.remove(child.getName());
        }
        reader.setCursor(start);
        if (errors.isEmpty()) errors.add(CommandSyntaxException.create("Unknown or incomplete command", reader));
        return null;
    }
}
