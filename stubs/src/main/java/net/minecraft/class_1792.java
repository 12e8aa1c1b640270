/*
 * Stand-in for Minecraft's item (class_1792): compared by identity.
 */
package net.minecraft;

public class class_1792 {
}
