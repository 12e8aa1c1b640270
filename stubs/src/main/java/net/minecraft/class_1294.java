/*
 * Stand-in for Minecraft's status effect list (class_1294): the two effects the mod gives.
 */
package net.minecraft;

public class class_1294 {
    public static final class_1291 field_5907 = new class_1291("field_5907");
    public static final class_1291 field_5925 = new class_1291("field_5925");
}
