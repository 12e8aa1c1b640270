/*
 * Stand-in for Minecraft's status effect type (class_1291), known by its field name in class_1294.
 */
package net.minecraft;

public class class_1291 {
    private final String name;

    public class_1291(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
