/*
 * Stand-in for Minecraft's game mode (class_1934).
 */
package net.minecraft;

/**
 * Lacks Minecraft's creative and adventure modes.
 */
public enum class_1934 {
    field_9215("survival"),
    field_9219("spectator");

    private final String name;

    class_1934(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
