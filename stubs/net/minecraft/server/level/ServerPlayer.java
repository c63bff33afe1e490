package net.minecraft.server.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Minecraft's server-side player, with the tags of what sits on its shoulders.
 */
public class ServerPlayer extends LivingEntity {
    private CompoundTag shoulderEntityLeft = new CompoundTag();
    private CompoundTag shoulderEntityRight = new CompoundTag();

    /**
     * Minecraft's ServerPlayer is built from the server, level and game profile; this stub takes
     * coordinates instead.
     */
    public ServerPlayer(ServerLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public ServerLevel serverLevel() {
        return level();
    }

    public CompoundTag getShoulderEntityLeft() {
        return shoulderEntityLeft;
    }

    public void setShoulderEntityLeft(CompoundTag tag) {
        shoulderEntityLeft = tag;
    }

    public CompoundTag getShoulderEntityRight() {
        return shoulderEntityRight;
    }

    public void setShoulderEntityRight(CompoundTag tag) {
        shoulderEntityRight = tag;
    }
}
