/*
 * Stand-in for Minecraft's server: a world folder, its players, one world, and a server thread that
 * runs the tasks given to execute in order. A player who leaves is saved, which here prints the
 * game mode and position it would come back with.
 */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5218;

public class MinecraftServer implements Executor {
    public final class_3218 world = new class_3218(this);
    public final List<class_3222> players = new ArrayList<>();
    private final Path worldFolder;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Thread thread = new Thread(this::runTasks, "Server thread");
    private boolean running = true;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        thread.start();
    }

    public Path method_27050(class_5218 savePath) {
        return worldFolder.resolve(savePath.relativePath());
    }

    /**
     * Queues the task. Everything on the server thread here runs as such a task, and the real
     * server queues a task given while another runs, so it never runs at once.
     */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Fires the disconnect event, then saves the player and marks it removed. Call it on the
     * server thread.
     */
    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
        class_243 pos = player.method_19538();
        player.print(String.format("saved in game mode %s at %.2f %.2f %.2f", player.field_13974.method_14257(),
                pos.field_1352, pos.field_1351, pos.field_1350));
        player.removed = true;
        players.remove(player);
    }

    /**
     * Disconnects the players once what is queued before has run, then ends the server thread.
     */
    public void stop() throws InterruptedException {
        execute(() -> {
            new ArrayList<>(players).forEach(this::disconnect);
            running = false;
        });
        thread.join();
    }

    private void runTasks() {
        while (running) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
