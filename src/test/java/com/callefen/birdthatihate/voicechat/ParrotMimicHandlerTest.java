/*
 * Runs mimicry through TestHost. The player speaks Opus frames, ticks are posted until a condition
 * holds, and the test then reads which channels, audio players, encoders and level sounds the mod
 * left behind. Settings are static Config values. TestHost's constructor sets seven of them, so
 * another value a test changes, such as the search radius or the cooldown, is not put back by the
 * next TestHost.
 */
package com.callefen.birdthatihate.voicechat;

import com.callefen.birdthatihate.Config;

import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Parrot;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParrotMimicHandlerTest {
    @Test
    void nearAndShoulderParrotsRepeatTheClipFastThenSlow() throws InterruptedException {
        TestHost host = new TestHost();
        // A 16-block radius puts the parrot at 5 inside it and the one at 30 outside, so only near
        // and the shoulder parrot should answer.
        Config.SEARCH_RADIUS.set(16.0);
        Config.GAP_BETWEEN_CLIPS_MS.set(100);
        Parrot near = host.parrot(5);
        host.parrot(30);
        // The shoulder parrot is only an NBT tag, and its channel is at the player, which is why
        // heardAt expects the player's UUID.
        CompoundTag shoulderParrot = TestHost.shoulderTag("minecraft:parrot");
        shoulderParrot.putUUID("UUID", UUID.randomUUID());
        host.player.setShoulderEntityLeft(shoulderParrot);

        // 15 frames of 960 samples is 14400 samples, or 0.3 s, above the 0.1 s minimum that
        // TestHost sets.
        host.speak(15);
        // The wait checks the count as well as isStopped, because allMatch is already true while
        // no audio player exists yet.
        host.tickUntil(() -> host.voicechat.getAudioPlayers().size() == 2
            && host.voicechat.getAudioPlayers().stream().allMatch(AudioPlayer::isStopped));

        Set<UUID> heardAt = host.voicechat.getChannels().stream()
            .map(channel -> channel.getEntity().getUuid()).collect(Collectors.toSet());
        assertEquals(Set.of(near.getUUID(), host.player.getUUID()), heardAt);
        // 14400 samples: 2 × (7200 at 2.0 + 4800 gap) + 28800 at 0.5 = 52800, 55 frames of 960.
        for (EntityAudioChannel channel : host.voicechat.getChannels()) {
            assertEquals(55, channel.getPackets().size());
        }
        // One encoder per audio player, and each one must be closed once its playback has ended.
        assertEquals(2, host.encoders.size());
        assertTrue(host.encoders.stream().allMatch(OpusEncoder::isClosed));
    }

    @Test
    void specialClipPlaysTheSoundAtTheParrotInstead() throws InterruptedException {
        TestHost host = new TestHost();
        // A chance of 1.0 makes every mimicry the special clip. It is played as a level sound at
        // the parrot, so no voice channel is made.
        Config.SPECIAL_CLIP_CHANCE.set(1.0);
        Parrot parrot = host.parrot(3);

        host.speak(10);
        host.tickUntil(() -> !host.level.getPlayedSounds().isEmpty());

        ServerLevel.PlayedSound sound = host.level.getPlayedSounds().get(0);
        assertEquals(ResourceLocation.fromNamespaceAndPath("birdthatihate", "listen_to_me_friend"), sound.sound().getLocation());
        assertSame(parrot, sound.entity());
        assertTrue(host.voicechat.getChannels().isEmpty());
    }

    @Test
    void shortClipZeroChanceAndDeadParrotGiveNothing() throws InterruptedException {
        TestHost shortClip = new TestHost();
        shortClip.parrot(3);
        // A 0.5 s minimum against 20 frames, which is 19200 samples or 0.4 s, rejects the clip as
        // too short.
        Config.MIN_CLIP_SECONDS.set(0.5);
        shortClip.speak(20);
        assertNothingHeard(shortClip);

        TestHost noChance = new TestHost();
        noChance.parrot(3);
        // The new TestHost put the minimum back to 0.1 s, so only the zero chance can stop this
        // clip.
        Config.MIMIC_CHANCE.set(0.0);
        noChance.speak(20);
        assertNothingHeard(noChance);

        TestHost deadParrot = new TestHost();
        // The parrot is killed before the clip, so it must not be picked even though it was added
        // to the level.
        deadParrot.parrot(3).kill();
        deadParrot.speak(20);
        assertNothingHeard(deadParrot);
    }

    @Test
    void parrotOnCooldownSkipsTheNextClip() throws InterruptedException {
        TestHost host = new TestHost();
        // A 10 s cooldown far outlasts the 300 ms of ticks after the second clip, so the parrot
        // that answered the first clip stays silent.
        Config.PARROT_COOLDOWN_SECONDS.set(10.0);
        host.parrot(3);
        host.speak(10);
        host.tickUntil(() -> host.voicechat.getChannels().size() == 1);

        host.speak(10);
        host.tickFor(300);

        assertEquals(1, host.voicechat.getChannels().size());
    }

    @Test
    void onlyParrotShoulderTagsMimicWithOrWithoutUuid() throws InterruptedException {
        TestHost host = new TestHost();
        // The chicken on the left and the UUID-less parrot on the right show that the id decides,
        // not the side or a UUID. Exactly one channel, at the player, is expected.
        host.player.setShoulderEntityLeft(TestHost.shoulderTag("minecraft:chicken"));
        host.player.setShoulderEntityRight(TestHost.shoulderTag("minecraft:parrot"));

        host.speak(10);
        host.tickUntil(() -> !host.voicechat.getChannels().isEmpty());
        // The extra ticks give any further channel time to appear before the count is checked.
        host.tickFor(200);

        assertEquals(1, host.voicechat.getChannels().size());
        assertEquals(host.player.getUUID(), host.voicechat.getChannels().get(0).getEntity().getUuid());
    }

    @Test
    void disabledIgnoresPacketsAndHoldsScheduledMimicry() throws InterruptedException {
        TestHost host = new TestHost();
        host.parrot(3);
        Config.ENABLED.set(false);
        // The packets arrive while the mod is off, so they must be dropped outright. Turning it
        // back on afterwards must bring no mimicry.
        host.speak(10);
        host.tickFor(200);
        Config.ENABLED.set(true);
        assertNothingHeard(host);

        host.speak(10);
        // 150 ms passes the 100 ms silence timeout, so the clip is already finished when this tick
        // runs.
        Thread.sleep(150);
        host.tick();
        Config.ENABLED.set(false);
        host.tickFor(200);
        assertTrue(host.voicechat.getChannels().isEmpty());
        Config.ENABLED.set(true);
        // A single tick after re-enabling is enough to start the mimicry, so it was held while
        // disabled rather than discarded.
        host.tick();
        assertEquals(1, host.voicechat.getChannels().size());
    }

    /**
     * Ticks for 300 ms, well past the 100 ms silence timeout and the zero delay, so a mimicry that
     * was going to happen would have made its channel.
     */
    private static void assertNothingHeard(TestHost host) throws InterruptedException {
        host.tickFor(300);
        assertTrue(host.voicechat.getChannels().isEmpty());
    }
}
