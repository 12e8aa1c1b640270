/*
 * Stand-in for Minecraft's block position argument (class_2262): three coordinates, each a whole
 * number or ~ / ~N relative to the player's position.
 */
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Accepts only whole offsets after ~ and no ^ local coordinates, both of which Minecraft's block
 * position argument takes.
 */
public class class_2262 implements ArgumentType<String[]> {

    public static class_2262 method_9698() {
        return new class_2262();
    }

    @Override
    public String[] parse(StringReader reader) throws CommandSyntaxException {
        String[] coordinates = {reader.readWord(), reader.readWord(), reader.readWord()};
        for (String coordinate : coordinates) {
            coordinate(coordinate, 0);
        }
        return coordinates;
    }

    public static class_2338 method_48299(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        String[] c = context.getArgument(name, String[].class);
        class_243 pos = context.getSource().method_44023().method_19538();
        return new class_2338(coordinate(c[0], pos.field_1352), coordinate(c[1], pos.field_1351),
                coordinate(c[2], pos.field_1350));
    }

    private static int coordinate(String text, double base) throws CommandSyntaxException {
        try {
            if (text.startsWith("~")) {
                return (int) Math.floor(base + (text.length() == 1 ? 0 : Integer.parseInt(text.substring(1))));
            }
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid block position coordinate '" + text + "'");
        }
    }
}
