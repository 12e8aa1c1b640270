/*
 * Stand-in for Minecraft's players argument (class_2186): @a, @s or a player's name.
 */
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

public class class_2186 implements ArgumentType<String> {

    public static class_2186 method_9308() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readWord();
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        // Only @a, @s and exact names resolve here; Minecraft's other selectors, such as @p or @r,
        // become name lookups and match nobody.
        List<class_3222> players = switch (selector) {
            case "@a" -> List.copyOf(source.method_9211().players);
            case "@s" -> List.of(source.method_44023());
            default -> source.method_9211().players.stream().filter(p -> p.name.equals(selector)).toList();
        };
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }
}
