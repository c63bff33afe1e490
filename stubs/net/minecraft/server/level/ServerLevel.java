package net.minecraft.server.level;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;

/**
 * Stand-in for Minecraft's server level: it holds its entities and keeps each sound it played, in
 * place of sending it to clients.
 */
public class ServerLevel {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<Entity> entities = new ArrayList<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public boolean addFreshEntity(Entity entity) {
        // This is always true here, even for a repeat, while Minecraft refuses an entity whose
        // UUID is already present.
        return entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)
                && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public RandomSource getRandom() {
        return random;
    }

    public void playSound(ServerPlayer except, Entity entity, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        LOGGER.info("Playing sound {} ({}) at {}", sound.getLocation(), source, entity);
        // Volume, pitch and the excluded player are dropped here.
        playedSounds.add(new PlayedSound(sound, source, entity));
    }

    public List<PlayedSound> getPlayedSounds() {
        return playedSounds;
    }

    /** A sound the level played, as clients in range would hear it. */
    public record PlayedSound(SoundEvent sound, SoundSource source, Entity entity) {}
}
