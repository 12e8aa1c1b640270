/*
 * Stand-in for the start of a Minecraft server with Fabric Loader. It loads the `main`
 * entrypoints of every fabric.mod.json on the classpath, fires command registration, makes the
 * players named on the command line (operators, in survival, holding a stick) in the world folder
 * given by -Dworld (world/ by default), and reads lines: `/...` runs a command as the first player,
 * `use` makes that player sneak and use its stick, `tp X Y Z` moves it. At the end of input the
 * players leave and the server stops.
 */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class Main {

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        MinecraftServer server = new MinecraftServer(Path.of(System.getProperty("world", "world")));
        for (String name : args.length > 0 ? args : new String[] {"Steve"}) {
            server.players.add(new class_3222(server, name, 4));
        }
        CommandDispatcher<class_2168> dispatcher = loadMods();
        class_3222 player = server.players.get(0);
        class_2168 source = new class_2168(player, player.permissionLevel);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null;) {
            String[] words = line.trim().split(" +");
            if (line.startsWith("/")) {
                String command = line.substring(1);
                server.execute(() -> {
                    try {
                        dispatcher.execute(command, source);
                    } catch (CommandSyntaxException e) {
                        source.method_9213(class_2561.method_43470(e.getMessage()));
                    }
                });
            } else if (words[0].equals("use")) {
                server.execute(() -> {
                    player.sneaking = true;
                    UseItemCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.field_5808);
                });
            } else if (words[0].equals("tp") && words.length == 4) {
                try {
                    double x = Double.parseDouble(words[1]);
                    double y = Double.parseDouble(words[2]);
                    double z = Double.parseDouble(words[3]);
                    server.execute(() -> player.method_48105(server.world, x, y, z, Set.of(), player.method_36454(),
                            player.method_36455(), false));
                } catch (NumberFormatException e) {
                    System.out.println("Not a position: " + line);
                }
            } else if (!line.isBlank()) {
                System.out.println("Unknown line: " + line);
            }
        }
        server.stop();
    }

    /**
     * Creates each mod's `main` entrypoints and calls onInitialize, then fires command registration
     * with a new dispatcher.
     */
    public static CommandDispatcher<class_2168> loadMods() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) loader.loadClass(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                            .onInitialize();
                }
            }
        }
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        return dispatcher;
    }
}
