/*
 * Stand-in for Minecraft's action result (class_1269): the use succeeded, or passes on.
 */
package net.minecraft;

public enum class_1269 {
    field_5812,
    field_5811
}
