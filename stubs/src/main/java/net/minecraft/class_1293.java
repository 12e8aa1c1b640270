/*
 * Stand-in for Minecraft's status effect instance (class_1293).
 */
package net.minecraft;

/**
 * Ignores the ambient, particle and icon flags, which Minecraft keeps.
 */
public class class_1293 {
    public final class_1291 type;
    public final int duration;
    public final int amplifier;

    public class_1293(class_1291 type, int duration, int amplifier, boolean ambient, boolean showParticles,
            boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    @Override
    public String toString() {
        return type + " " + duration + " ticks, amplifier " + amplifier;
    }
}
