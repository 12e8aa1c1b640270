/*
 * Stand-in for Minecraft's world (class_1937); every world here is the server's.
 */
package net.minecraft;

public class class_1937 {
    public final boolean field_9236 = false;
}
