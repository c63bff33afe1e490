package net.minecraft.util;

import java.util.Random;

/**
 * Stand-in for Minecraft's random source.
 */
public interface RandomSource {
    double nextDouble();

    static RandomSource create() {
        return new Random()::nextDouble;
    }
}
