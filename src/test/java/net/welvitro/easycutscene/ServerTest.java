package net.welvitro.easycutscene;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.welvitro.easycutscene.util.CutscenePlayer;
import net.welvitro.easycutscene.util.CutsceneStorage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod as the host joins it: loaded once through fabric.mod.json, then a new stand-in server
 * with an operator player, Steve, in a temporary world folder for each test.
 */
abstract class ServerTest {
    static final CommandDispatcher<class_2168> DISPATCHER = load();

    @TempDir
    Path world;
    MinecraftServer server;
    class_3222 steve;

    private static CommandDispatcher<class_2168> load() {
        try {
            return Main.loadMods();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(world);
        steve = join("Steve", 4);
    }

    @AfterEach
    void stopServer() throws Exception {
        onServer(() -> {
            CutscenePlayer.stopAll();
            CutsceneStorage.clearTempCutscenes();
            CutsceneStorage.clearPlayerEditing();
            return null;
        });
        server.stop();
    }

    class_3222 join(String name, int permissionLevel) {
        class_3222 player = new class_3222(server, name, permissionLevel);
        server.players.add(player);
        return player;
    }

    /** Runs a typed command (without the slash) as the player, on the server thread. */
    int run(class_3222 player, String command) throws Exception {
        return onServer(() -> DISPATCHER.execute(command, new class_2168(player, player.permissionLevel)));
    }

    <V> V onServer(Callable<V> task) throws Exception {
        FutureTask<V> future = new FutureTask<>(task);
        server.execute(future);
        try {
            return future.get(5, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** The points of a cutscene in memory, as the mod writes them out. */
    static List<String> points(String name) {
        return CutsceneStorage.getPoints(name).stream().map(Object::toString).toList();
    }

    String last(class_3222 player) {
        return player.log.get(player.log.size() - 1);
    }

    /** Creates a cutscene, runs the commands that fill it, and saves it. */
    void save(String name, String... commands) throws Exception {
        run(steve, "cutscene create " + name);
        for (String command : commands) {
            run(steve, command);
        }
        run(steve, "cutscene save " + name);
    }

    /** Waits until the player's cutscene has ended and the player has been put back. */
    void awaitFinished(class_3222 player) throws Exception {
        for (int i = 0; i < 200 && onServer(() -> CutscenePlayer.isInCutscene(player)); i++) {
            Thread.sleep(25);
        }
        assertFalse(onServer(() -> CutscenePlayer.isInCutscene(player)), "the cutscene did not finish");
    }
}
