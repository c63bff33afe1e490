package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

/**
 * Stand-in for Minecraft's living entity.
 */
public class LivingEntity extends Entity {
    /**
     * Minecraft's takes an entity type and level, not coordinates.
     */
    public LivingEntity(ServerLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}
