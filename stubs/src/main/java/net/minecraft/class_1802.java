/*
 * Stand-in for Minecraft's item list (class_1802): only the stick.
 */
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8600 = new class_1792();
}
