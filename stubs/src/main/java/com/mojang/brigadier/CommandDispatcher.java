/*
 * Stand-in for Brigadier's CommandDispatcher: holds the registered commands, follows a typed line
 * down their tree and runs the command where it ends.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> commands = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(commands, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Takes the first node the source may reach that reads the next part of the line, and goes on
     * from it; a node a source may not reach is as if it were not there.
     */
    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            try {
                if (!node.parse(reader, arguments)) {
                    continue;
                }
            } catch (CommandSyntaxException e) {
                error = e;
                continue;
            }
            if (reader.canRead()) {
                return find(node.getArguments(), reader, source, arguments);
            }
            if (node.getCommand() != null) {
                return node.getCommand();
            }
            break;
        }
        throw error;
    }
}
