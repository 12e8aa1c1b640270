/*
 * Stand-in for Minecraft's player (class_1657): a name, a UUID, a position and rotation, a sneaking
 * flag and the stack in its hand. Each message it gets and each change made to it is printed as a
 * line naming it, and kept in its log.
 */
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_1657 {
    public final String name;
    public final List<String> log = new CopyOnWriteArrayList<>();
    public boolean sneaking;
    public class_1799 mainHandStack = new class_1799(class_1802.field_8600);
    protected final class_1937 world;
    protected double x = 0.5;
    protected double y = 64;
    protected double z = 0.5;
    protected float yaw;
    protected float pitch;
    public volatile boolean removed;
    private final UUID uuid = UUID.randomUUID();

    public class_1657(class_1937 world, String name) {
        this.world = world;
        this.name = name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1799 method_5998(class_1268 hand) {
        return mainHandStack;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_1937 method_37908() {
        return world;
    }

    public boolean method_31481() {
        return removed;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        print(message.toString());
    }

    public void print(String line) {
        log.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
