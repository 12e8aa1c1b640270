/*
 * Stand-in for Minecraft's server: a world folder, its players, one world, and a server thread that
 * runs the tasks given to execute in order.
 */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.class_3218;
import net.minecraft.class_3222;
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
     * Runs the task at once on the server thread, else queues it there.
     */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /**
     * Marks the players removed once what is queued before has run, then ends the server thread.
     */
    public void stop() throws InterruptedException {
        execute(() -> {
            players.forEach(player -> player.removed = true);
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
