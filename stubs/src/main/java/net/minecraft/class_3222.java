/*
 * Stand-in for Minecraft's server player (class_3222): its server, operator level, game mode and
 * status effects; teleporting sets its position and rotation.
 */
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Teleport ignores the world, flags and camera argument, and a new effect always replaces one of
 * its type, where Minecraft keeps the stronger or longer one.
 */
public class class_3222 extends class_1657 {
    public final class_3225 field_13974 = new class_3225();
    public final Map<class_1291, class_1293> effects = new ConcurrentHashMap<>();
    public final int permissionLevel;
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, String name, int permissionLevel) {
        super(server.world, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public boolean method_64475(int level) {
        return permissionLevel >= level;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw,
            float pitch, boolean resetCamera) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        print(String.format("teleport %.2f %.2f %.2f yaw %.1f pitch %.1f", x, y, z, yaw, pitch));
        return true;
    }

    public void method_7336(class_1934 gameMode) {
        field_13974.gameMode = gameMode;
        print("game mode " + gameMode);
    }

    public void method_6092(class_1293 effect) {
        effects.put(effect.type, effect);
        print("effect added " + effect);
    }

    public void method_6016(class_1291 type) {
        effects.remove(type);
        print("effect removed " + type);
    }
}
