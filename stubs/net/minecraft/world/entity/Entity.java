package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's entity: a UUID, a level, a position and a 0.6 × 1.8 × 0.6 hitbox.
 */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final ServerLevel level;
    private final double x;
    private final double y;
    private final double z;
    private boolean alive = true;

    public Entity(ServerLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ServerLevel level() {
        return level;
    }

    public AABB getBoundingBox() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public boolean isAlive() {
        return alive;
    }

    public void kill() {
        // This only clears the flag and leaves the entity in its level's list, while Minecraft's
        // kill removes the entity from its level.
        alive = false;
    }

    @Override
    public String toString() {
        return String.format("%s[%s] at (%.1f, %.1f, %.1f)", getClass().getSimpleName(), uuid, x, y, z);
    }
}
