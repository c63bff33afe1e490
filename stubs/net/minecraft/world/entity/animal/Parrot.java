package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Minecraft's parrot.
 */
public class Parrot extends LivingEntity {
    /**
     * Minecraft's Parrot takes an entity type and level, not coordinates.
     */
    public Parrot(ServerLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
