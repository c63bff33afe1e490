/*
 * Gives each test a fresh voice chat server, level and player at the origin. The mod itself is
 * constructed only once, in the static block, when the class loads. The constructor initialises a
 * new plugin against this server and writes quick values into the static config. speak delivers
 * packets synchronously through the server, and the tick helpers post server tick events from the
 * test thread. BirdVoicechatPlugin.getCaptureManager() is static, so tests read it right after
 * creating their TestHost.
 */
package com.callefen.birdthatihate.voicechat;

import com.callefen.birdthatihate.Config;
import com.callefen.birdthatihate.ThatBirdThatIHate;

import de.maxhenkel.voicechat.VoicechatServer;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Parrot;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * The mod and its plugin on the stand-in hosts, joined as the game joins them, with a player at
 * the origin. Settings are made quick; each test sets the ones it is about.
 */
final class TestHost {
    static {
        // Runs once, however many TestHosts are made, while each instance still gets its own
        // server, level and player.
        new ThatBirdThatIHate(BusBuilder.builder().build(), new ModContainer(ThatBirdThatIHate.MODID));
    }

    /**
     * Thread-safe lists, so a test can read them while the mod adds to them from another thread.
     */
    final List<OpusEncoder> encoders = new CopyOnWriteArrayList<>();
    final List<OpusDecoder> decoders = new CopyOnWriteArrayList<>();
    /**
     * A subclass that records every encoder and decoder the mod asks for, so tests can count them
     * and check isClosed.
     */
    final VoicechatServer voicechat = new VoicechatServer() {
        @Override
        public OpusEncoder createEncoder() {
            OpusEncoder encoder = super.createEncoder();
            encoders.add(encoder);
            return encoder;
        }

        @Override
        public OpusDecoder createDecoder() {
            OpusDecoder decoder = super.createDecoder();
            decoders.add(decoder);
            return decoder;
        }
    };
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = new ServerLevel();
    final ServerPlayer player = new ServerPlayer(level, 0, 0, 0);
    /**
     * Made directly rather than through voicechat, so the test's own microphone is never counted
     * in encoders.
     */
    private final OpusEncoder microphone = new OpusEncoder();

    TestHost() {
        BirdVoicechatPlugin plugin = new BirdVoicechatPlugin();
        // The server is passed as the API, so the plugin sees a server API and sets up capture,
        // unlike the bare VoicechatApi in ModLoadTest.
        plugin.initialize(voicechat);
        plugin.registerEvents(voicechat);
        server.getPlayerList().getPlayers().add(player);
        // Written on every TestHost, overwriting earlier tests. A chance of 1.0, no special clip
        // and zero delay make every clip mimicked as soon as possible, and a 0.1 s minimum with a
        // 100 ms silence timeout keeps clips short and quick to finish.
        Config.ENABLED.set(true);
        Config.MIMIC_CHANCE.set(1.0);
        Config.SPECIAL_CLIP_CHANCE.set(0.0);
        Config.MIN_CLIP_SECONDS.set(0.1);
        Config.SILENCE_TIMEOUT_MS.set(100);
        Config.GAP_BETWEEN_CLIPS_MS.set(0);
        Config.MAX_MIMIC_DELAY_SECONDS.set(0.0);
    }

    Parrot parrot(double x) {
        Parrot parrot = new Parrot(level, x, 0, 0);
        level.addFreshEntity(parrot);
        return parrot;
    }

    /**
     * The tag holds only an id. A caller adds a UUID when one is wanted.
     */
    static CompoundTag shoulderTag(String id) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        return tag;
    }

    /** Speaks a tone of this many 20 ms frames as the player, Opus-encoded as a client sends it. */
    void speak(int frames) {
        // One 960-sample frame of a 1 kHz sine at amplitude 8000. There are 48 samples per period
        // at 48 kHz, so the frame holds exactly 20 whole periods and repeats without a jump.
        short[] frame = new short[VoiceConstants.FRAME_SIZE];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (short) (8000 * Math.sin(i * 2 * Math.PI / 48));
        }
        for (int i = 0; i < frames; i++) {
            // The same frame goes through one encoder each time. Each packet is handled
            // synchronously before the next is sent.
            voicechat.receiveMicrophonePacket(player.getUUID(), microphone.encode(frame));
        }
    }

    void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    void tickFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            // The sleep lets audio player threads and wall-clock timeouts progress, so the number
            // of ticks in a given time is not fixed.
            Thread.sleep(10);
        }
    }

    void tickUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before the first tick, so one that already holds costs no tick.
        // fail throws, so the loop ends at most about 10 s in.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            tick();
            Thread.sleep(10);
        }
    }
}
