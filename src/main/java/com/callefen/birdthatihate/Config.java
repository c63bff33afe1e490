/*
 * Declares the mod's common settings: each static field adds one key, with its default and allowed
 * range, to a shared builder. SPEC is built from that builder last, and the main mod class
 * registers it. The mimic handler calls get() on these values each time it uses them, so changes
 * take effect on the next tick or clip.
 */
package com.callefen.birdthatihate;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Checked at the start of every server tick; while false, mimicry that is already scheduled
     * stays queued and does not play until this is turned back on.
     */
    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
        .comment("Whether parrots can mimic player voice chat at all")
        .define("enabled", true);

    /**
     * Rolled once per eligible parrot for each finished clip, after the cooldown check, so at 0.05
     * about one in twenty eligible parrots is scheduled.
     */
    public static final ModConfigSpec.DoubleValue MIMIC_CHANCE = BUILDER
        .comment("Chance (0.0 - 1.0) for each nearby, non-cooldown parrot to mimic a finished voice clip")
        .defineInRange("mimicChance", 0.05, 0.0, 1.0);

    public static final ModConfigSpec.DoubleValue SEARCH_RADIUS = BUILDER
        .comment("Radius (in blocks) around a talking player to look for parrots")
        .defineInRange("searchRadius", 16.0, 1.0, 128.0);

    public static final ModConfigSpec.DoubleValue MIN_CLIP_SECONDS = BUILDER
        .comment("Minimum length (in seconds) a voice clip needs to be before parrots will consider mimicking it")
        .defineInRange("minClipSeconds", 0.5, 0.1, 30.0);

    public static final ModConfigSpec.DoubleValue MAX_CLIP_SECONDS = BUILDER
        .comment("Maximum length (in seconds) of audio captured from a player before it's cut off")
        .defineInRange("maxClipSeconds", 8.0, 1.0, 30.0);

    public static final ModConfigSpec.IntValue SILENCE_TIMEOUT_MS = BUILDER
        .comment("How long (in milliseconds) a player needs to stop talking before their clip is considered finished")
        .defineInRange("silenceTimeoutMs", 500, 100, 5000);

    /**
     * Used as the resample rate, so 2.0 turns a 1 s clip into 0.5 s, and the slow default of 0.5
     * turns it into 2 s.
     */
    public static final ModConfigSpec.DoubleValue FAST_SPEED_FACTOR = BUILDER
        .comment("Playback speed/pitch multiplier for the first (sped up, high pitched) part of the mimicry")
        .defineInRange("fastSpeedFactor", 2.0, 1.0, 8.0);

    public static final ModConfigSpec.DoubleValue SLOW_SPEED_FACTOR = BUILDER
        .comment("Playback speed/pitch multiplier for the second (slowed down, low pitched) part of the mimicry. Values below 1.0 slow it down")
        .defineInRange("slowSpeedFactor", 0.5, 0.1, 1.0);

    public static final ModConfigSpec.IntValue FAST_REPEAT_COUNT = BUILDER
        .comment("How many times the sped up/high pitched part repeats back to back before the slowed down part plays")
        .defineInRange("fastRepeatCount", 2, 1, 10);

    public static final ModConfigSpec.IntValue SLOW_REPEAT_COUNT = BUILDER
        .comment("How many times the slowed down/low pitched part repeats back to back after the sped up part plays")
        .defineInRange("slowRepeatCount", 1, 1, 10);

    /**
     * With the defaults, a 1 s clip gives 0.5 + 0.15 + 0.5 + 0.15 + 2.0 = 3.3 s of playback; the
     * slow part has gaps only between its own repeats.
     */
    public static final ModConfigSpec.IntValue GAP_BETWEEN_CLIPS_MS = BUILDER
        .comment("Silence (in milliseconds) inserted between each repeat of the fast part, and before the slow part")
        .defineInRange("gapBetweenClipsMs", 150, 0, 2000);

    public static final ModConfigSpec.DoubleValue VOLUME_GAIN = BUILDER
        .comment("Volume multiplier applied to the parrot's mimicked audio. 1.0 = unchanged, >1.0 = louder, <1.0 = quieter. Values too high will clip/distort")
        .defineInRange("volumeGain", 1.3, 0.1, 4.0);

    /**
     * Converted to milliseconds and compared with the time the parrot was last scheduled; 0 lets a
     * parrot react to every clip.
     */
    public static final ModConfigSpec.DoubleValue PARROT_COOLDOWN_SECONDS = BUILDER
        .comment("Minimum time (in seconds) a single parrot must wait before mimicking again")
        .defineInRange("parrotCooldownSeconds", 10.0, 0.0, 600.0);

    /**
     * Rolled when a scheduled mimicry fires, so with the defaults a parrot plays the special sound
     * for a clip about 0.05 × 0.02 = 0.1% of the time.
     */
    public static final ModConfigSpec.DoubleValue SPECIAL_CLIP_CHANCE = BUILDER
        .comment("Chance (0.0 - 1.0) that, when a parrot decides to mimic, it instead plays a fixed 'listen_to_me_friend' sound from the parrot instead of repeating what the player said")
        .defineInRange("specialClipChance", 0.02, 0.0, 1.0);

    /**
     * Each parrot's delay is drawn uniformly from [0, value × 1000) ms, while its cooldown is
     * stamped when it is scheduled, not when playback starts.
     */
    public static final ModConfigSpec.DoubleValue MAX_MIMIC_DELAY_SECONDS = BUILDER
        .comment("Maximum random delay (in seconds) before a parrot starts mimicking after deciding to. Each parrot rolls its own delay between 0 and this value, so if several parrots all decide to mimic the same clip, their playback doesn't start in perfect unison and layer on top of each other. Set to 0 to disable and play immediately.")
        .defineInRange("maxMimicDelaySeconds", 1.5, 0.0, 10.0);

    /**
     * Must stay below every define, because build() only includes the keys already added to
     * BUILDER.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
