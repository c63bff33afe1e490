package com.callefen.birdthatihate.voicechat;

import com.callefen.birdthatihate.Config;
import com.callefen.birdthatihate.ModSounds;
import com.callefen.birdthatihate.ThatBirdThatIHate;
import com.callefen.birdthatihate.audio.AudioProcessor;

import de.maxhenkel.voicechat.api.Entity;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Each server tick, checks for player voice clips that have finished recording and, for each one,
 * rolls per-parrot chance to mimic it. Mimicking playback is scheduled after a small random delay
 * (per parrot) so multiple parrots reacting to the same clip don't all start at the exact same tick,
 * which would otherwise stack their audio on top of each other and sound louder/garbled.
 *
 * <p>Parrots are sourced both from the world near the speaking player, and from any parrots
 * currently sitting on that player's own shoulders (which live in the player's NBT, not the
 * world, so need to be read directly off the {@link ServerPlayer}).
 */
public class ParrotMimicHandler {
    /**
     * Both collections are touched only from onServerTick and the methods it calls, so they are
     * plain unsynchronised collections.
     */
    private static final Map<UUID, Long> PARROT_LAST_MIMIC_MS = new HashMap<>();
    private static final List<PendingMimicry> PENDING_MIMICRY = new ArrayList<>();

    private ParrotMimicHandler() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Disabling also freezes mimicry that is already scheduled. It stays queued and plays once
        // the mod is re-enabled.
        if (!Config.ENABLED.get()) {
            return;
        }

        // Runs before new recordings are handled, so even a zero-delay mimicry plays on the
        // following tick at the earliest.
        processPendingMimicry();

        VoiceCaptureManager captureManager = BirdVoicechatPlugin.getCaptureManager();
        if (captureManager == null) {
            return;
        }

        List<Map.Entry<UUID, short[]>> finishedRecordings = captureManager.pollFinishedRecordings();
        if (finishedRecordings.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        for (Map.Entry<UUID, short[]> entry : finishedRecordings) {
            handleFinishedRecording(server, entry.getKey(), entry.getValue());
        }
    }

    /** Plays any previously-deferred mimicry whose randomized delay has now elapsed. */
    private static void processPendingMimicry() {
        if (PENDING_MIMICRY.isEmpty()) {
            return;
        }

        // Uses wall-clock milliseconds rather than ticks, so delays keep their length when the
        // server lags.
        long now = System.currentTimeMillis();
        Iterator<PendingMimicry> iterator = PENDING_MIMICRY.iterator();
        while (iterator.hasNext()) {
            PendingMimicry pending = iterator.next();
            if (now >= pending.playAtMs()) {
                // Removed before playing so the entry can never be played twice.
                iterator.remove();
                playMimicry(pending.target(), pending.clip());
            }
        }
    }

    private static void handleFinishedRecording(MinecraftServer server, UUID playerUuid, short[] clip) {
        // Mono at 48 kHz: 24000 samples is 0.5 s, which equals the default minimum and passes.
        double clipSeconds = (double) clip.length / VoiceConstants.SAMPLE_RATE;
        if (clipSeconds < Config.MIN_CLIP_SECONDS.get()) {
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
        // The speaker may have left since the clip finished.
        if (player == null) {
            return;
        }

        ServerLevel level = player.serverLevel();
        double radius = Config.SEARCH_RADIUS.get();
        // A box grown by the radius on every side, measured from the hitbox, not a sphere.
        AABB searchBox = player.getBoundingBox().inflate(radius);

        List<Parrot> nearbyParrots = level.getEntitiesOfClass(Parrot.class, searchBox,
            LivingEntity::isAlive);

        List<MimicTarget> targets = new ArrayList<>();
        for (Parrot parrot : nearbyParrots) {
            targets.add(MimicTarget.forWorldParrot(parrot));
        }
        // Shoulder parrots are not world entities, so the entity query above never finds them.
        targets.addAll(MimicTarget.forShoulderParrots(player));
        if (targets.isEmpty()) {
            return;
        }

        double chance = Config.MIMIC_CHANCE.get();
        // 10.0 s becomes 10000 ms. At 0 the cooldown never blocks.
        long cooldownMs = (long) (Config.PARROT_COOLDOWN_SECONDS.get() * 1000);
        double maxDelaySeconds = Config.MAX_MIMIC_DELAY_SECONDS.get();
        long now = System.currentTimeMillis();
        RandomSource random = level.getRandom();

        for (MimicTarget target : targets) {
            Long lastMimicMs = PARROT_LAST_MIMIC_MS.get(target.cooldownKey());
            // The cooldown is checked before the chance roll, so a parrot on cooldown uses no
            // random draw.
            if (lastMimicMs != null && (now - lastMimicMs) < cooldownMs) {
                continue;
            }

            if (random.nextDouble() >= chance) {
                continue;
            }

            // Stamped at scheduling time, so a parrot waiting out its delay is already on cooldown
            // for further clips.
            PARROT_LAST_MIMIC_MS.put(target.cooldownKey(), now);
            // With 1.5 s the delay falls anywhere from 0 to 1499 ms, drawn independently per
            // parrot.
            long delayMs = maxDelaySeconds > 0
                ? (long) (ThreadLocalRandom.current().nextDouble() * maxDelaySeconds * 1000)
                : 0;
            // Every target shares the same clip array. It is only read, never written.
            PENDING_MIMICRY.add(new PendingMimicry(target, clip, now + delayMs));
        }
    }

    private static void playMimicry(MimicTarget target, short[] clip) {
        // The special sound needs no voice chat API, so it still plays when the API is null.
        if (rollSpecialClip()) {
            playSpecialClip(target.audioEntity());
            return;
        }

        VoicechatServerApi api = BirdVoicechatPlugin.getServerApi();
        if (api == null) {
            return;
        }

        short[] combined = buildMimicryClip(clip);
        // 960 samples is 20 ms at 48 kHz.
        List<short[]> frames = AudioProcessor.toFrames(combined, VoiceConstants.FRAME_SIZE);
        Iterator<short[]> frameIterator = frames.iterator();

        Entity entity = api.fromEntity(target.audioEntity());
        // Each playback gets a new random channel id, so parrots playing at the same time never
        // share a channel.
        EntityAudioChannel channel = api.createEntityAudioChannel(UUID.randomUUID(), entity);
        if (channel == null) {
            ThatBirdThatIHate.LOGGER.warn("Failed to create audio channel for parrot mimicry");
            return;
        }

        OpusEncoder encoder = api.createEncoder();
        AudioPlayer audioPlayer = api.createAudioPlayer(channel, encoder,
            () -> frameIterator.hasNext() ? frameIterator.next() : null);

        // The encoder is tied to this one playback and closed when it stops.
        audioPlayer.setOnStopped(encoder::close);
        audioPlayer.startPlaying();
    }

    /**
     * Builds the mimicry sequence: N repeats of a fast/high-pitched version of the clip,
     * (with small silent gaps between repeats), followed by M repeats of a slow/low-pitched
     * version of it. The entire sequence comes from a single parrot's mouth/audio entity.
     */
    private static short[] buildMimicryClip(short[] clip) {
        short[] fastClip = AudioProcessor.resample(clip, Config.FAST_SPEED_FACTOR.get());
        short[] slowClip = AudioProcessor.resample(clip, Config.SLOW_SPEED_FACTOR.get());

        // 150 ms becomes 7200 samples.
        int gapSamples = (int) (VoiceConstants.SAMPLE_RATE * (Config.GAP_BETWEEN_CLIPS_MS.get() / 1000.0));
        short[] gap = AudioProcessor.silence(gapSamples);

        int fastRepeatCount = Math.max(1, Config.FAST_REPEAT_COUNT.get());
        int slowRepeatCount = Math.max(1, Config.SLOW_REPEAT_COUNT.get());

        List<short[]> pieces = new ArrayList<>();
        // Every fast repeat is followed by a gap, including the last, which separates it from the
        // slow part. With 2 and 1 the result is fast, gap, fast, gap, slow.
        for (int i = 0; i < fastRepeatCount; i++) {
            pieces.add(fastClip);
            pieces.add(gap);
        }
        for (int i = 0; i < slowRepeatCount; i++) {
            pieces.add(slowClip);
            // Slow repeats get gaps only between them, so the sequence ends on audio.
            if (i < slowRepeatCount - 1) {
                pieces.add(gap);
            }
        }

        short[] combined = AudioProcessor.concat(pieces.toArray(new short[0][]));
        // Gain is applied once to the whole sequence. At 1.0 the concatenated array is returned as
        // is.
        return AudioProcessor.amplify(combined, Config.VOLUME_GAIN.get());
    }

    /** Rolls once per scheduled mimicry whether the fixed special sound plays instead. */
    private static boolean rollSpecialClip() {
        double chance = Config.SPECIAL_CLIP_CHANCE.get();
        return chance > 0.0 && ThreadLocalRandom.current().nextDouble() < chance;
    }

    private static void playSpecialClip(net.minecraft.world.entity.Entity entity) {
        // Targets come only from a ServerLevel query or a ServerPlayer, so the entity's level is
        // server-side.
        ServerLevel level = (ServerLevel) entity.level();
        // A null player sends the sound to everyone in range, the speaker included.
        level.playSound(null, entity, ModSounds.LISTEN_TO_ME_FRIEND.get(),
            SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    /**
     * A parrot that could mimic the current clip. {@code audioEntity()} is used as the mouth/source
     * for playback (the world {@link Parrot} itself, or the {@link ServerPlayer} when the "parrot"
     * is actually sitting on that player's shoulder). {@code cooldownKey()} tracks rate-limiting
     * independently per individual parrot.
     */
    private record MimicTarget(UUID cooldownKey, net.minecraft.world.entity.Entity audioEntity) {
        static MimicTarget forWorldParrot(Parrot parrot) {
            return new MimicTarget(parrot.getUUID(), parrot);
        }

        /**
         * Parrots perched on a player's shoulder are stored in {@link ServerPlayer#getShoulderEntityLeft}
         * /{@link ServerPlayer#getShoulderEntityRight} (an NBT tag on the player, not a real entity in the
         * world), so they aren't found by world-entity queries. The "UUID" field of that NBT is used to
         * track their per-parrot mimic cooldown. If the tag has no UUID, the cooldown is keyed off the
         * owning player + side instead.
         */
        static List<MimicTarget> forShoulderParrots(ServerPlayer player) {
            List<MimicTarget> targets = new ArrayList<>();
            addIfParrot(targets, player, player.getShoulderEntityLeft(), "left");
            addIfParrot(targets, player, player.getShoulderEntityRight(), "right");
            return targets;
        }

        private static void addIfParrot(List<MimicTarget> targets, ServerPlayer player,
                                        CompoundTag shoulderTag, String side) {
            // An empty tag means nothing is perched on that side. Only parrots count.
            if (shoulderTag.isEmpty() || !"minecraft:parrot".equals(shoulderTag.getString("id"))) {
                return;
            }

            UUID cooldownKey = shoulderTag.hasUUID("UUID")
                ? shoulderTag.getUUID("UUID")
                : UUID.nameUUIDFromBytes((player.getUUID() + ":shoulder:" + side).getBytes(StandardCharsets.UTF_8));
            // Audio comes from the player, since a shoulder parrot has no entity of its own.
            targets.add(new MimicTarget(cooldownKey, player));
        }
    }

    /**
     * playAtMs is an absolute System.currentTimeMillis value.
     */
    private record PendingMimicry(MimicTarget target, short[] clip, long playAtMs) {}
}
