/*
 * Drives the mod end to end from the command line. Each WAV argument is read into 48 kHz mono
 * samples, and the mod, its client side and its voice chat plugin are built on one container and
 * one voice chat server. Every clip is then sent as Opus microphone packets from a single player.
 * After each clip, server ticks are posted until a quiet period has passed and every audio player
 * has stopped, so whatever the mod does on ticks finishes before the next clip. Each entity
 * channel is then decoded back to PCM and written as a numbered WAV under out/, with entity UUIDs
 * mapped to labels by names.
 */
import com.callefen.birdthatihate.Config;
import com.callefen.birdthatihate.ThatBirdThatIHate;
import com.callefen.birdthatihate.ThatBirdThatIHateClient;
import com.callefen.birdthatihate.audio.AudioProcessor;
import com.callefen.birdthatihate.voicechat.BirdVoicechatPlugin;
import com.callefen.birdthatihate.voicechat.VoiceConstants;

import de.maxhenkel.voicechat.VoicechatServer;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Parrot;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Plays the hosts' part that NeoForge, Minecraft and Simple Voice Chat play in a game, on the
 * stand-ins in stubs/: loads the mod and its voice chat plugin, opens the config screen, speaks each
 * WAV file given as a player with a parrot on its shoulder and parrots 5 and 30 blocks away, ticks
 * the server until the parrots are done, and writes what each parrot said to out/.
 */
public final class HostExample {
    /**
     * Signed, little-endian, 16-bit mono at the voice chat sample rate. readWav accepts only files
     * that match this, and the output files are written in it, so input and output share one
     * layout.
     */
    private static final AudioFormat FORMAT = new AudioFormat(VoiceConstants.SAMPLE_RATE, 16, 1, true, false);

    private HostExample() {}

    public static void main(String[] args) throws Exception {
        List<short[]> clips = new ArrayList<>();
        for (String arg : args) {
            short[] clip = readWav(new File(arg));
            // readWav returns null both for a format mismatch and for any read error, so this
            // message covers both cases. All clips are read before any mod state exists.
            if (clip == null) {
                System.out.println(arg + ": wanted a 48 kHz mono 16-bit PCM WAV file");
                System.exit(1);
            }
            clips.add(clip);
        }

        // Both constructors get the same container, and the config screen factory is read back
        // from it below, so both must run before that lookup.
        ModContainer container = new ModContainer(ThatBirdThatIHate.MODID);
        new ThatBirdThatIHate(BusBuilder.builder().build(), container);
        new ThatBirdThatIHateClient(container);
        VoicechatServer voicechat = new VoicechatServer();
        BirdVoicechatPlugin plugin = new BirdVoicechatPlugin();
        // The server is both the API given to initialize and the registration given to
        // registerEvents. The plugin therefore creates its channels on this server and also
        // receives this server's packet events.
        plugin.initialize(voicechat);
        plugin.registerEvents(voicechat);

        // orElseThrow ends the run if no config screen factory was registered. null is passed as
        // the parent screen.
        System.out.println("Config screen: " + container.getCustomExtension(IConfigScreenFactory.class)
            .orElseThrow().createScreen(container, null));

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel();
        ServerPlayer player = new ServerPlayer(level, 0, 0, 0);
        // The shoulder parrot exists only as the player's left-shoulder tag, holding an id and a
        // UUID. Any channel it speaks on is at the player, so its output is labelled through the
        // player's UUID.
        CompoundTag shoulderParrot = new CompoundTag();
        shoulderParrot.putString("id", "minecraft:parrot");
        shoulderParrot.putUUID("UUID", UUID.randomUUID());
        player.setShoulderEntityLeft(shoulderParrot);
        server.getPlayerList().getPlayers().add(player);
        Map<UUID, String> names = new HashMap<>();
        names.put(player.getUUID(), "shoulder");
        // Parrots 5 and 30 blocks along x from the player at the origin. Whether each one is in
        // reach depends on the configured search radius.
        names.put(addParrot(level, 5).getUUID(), "near");
        names.put(addParrot(level, 30).getUUID(), "far");

        // Quiet long enough for the clip to finish and for the longest delay to pass, then until
        // every parrot has stopped talking.
        long quietMs = Config.SILENCE_TIMEOUT_MS.get() + (long) (Config.MAX_MIMIC_DELAY_SECONDS.get() * 1000) + 200;
        // One encoder is used for every clip, so the packets form one continuous Opus stream, as
        // from a single client.
        OpusEncoder microphone = voicechat.createEncoder();
        for (short[] clip : clips) {
            // toFrames zero-pads the last frame to FRAME_SIZE, so a clip whose length is not a
            // multiple of the frame size gains a short silent tail.
            for (short[] frame : AudioProcessor.toFrames(clip, VoiceConstants.FRAME_SIZE)) {
                // All frames are sent at once with no 20 ms spacing. The capture is timed by the
                // silence after the last packet, which the loop below waits out.
                voicechat.receiveMicrophonePacket(player.getUUID(), microphone.encode(frame));
            }
            // Measured from the end of sending. For example, a 500 ms silence timeout and a 2.0 s
            // maximum delay give 500 + 2000 + 200 = 2700 ms.
            long quietUntil = System.currentTimeMillis() + quietMs;
            // Both conditions are needed. The time bound covers the period before any audio player
            // exists. allMatch on an empty list is true, so with no mimicry at all the loop ends
            // at quietUntil.
            while (System.currentTimeMillis() < quietUntil
                || !voicechat.getAudioPlayers().stream().allMatch(AudioPlayer::isStopped)) {
                // Ticks are posted 50 ms apart, as on a server running at 20 ticks a second.
                NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                Thread.sleep(50);
            }
        }

        // The result of mkdirs is ignored when out/ already exists, and any file with the same
        // name is written over.
        new File("out").mkdirs();
        Map<String, Integer> counts = new HashMap<>();
        // Files are numbered per label with counts.merge, so a second channel at the same parrot
        // becomes near-2.wav instead of replacing near-1.wav.
        for (EntityAudioChannel channel : voicechat.getChannels()) {
            // An entity with no entry in names gives a null label, and its file is then named
            // null-1.wav.
            String name = names.get(channel.getEntity().getUuid());
            // Each channel gets a fresh decoder, because each channel's packets come from their
            // own encoder and Opus decoding keeps state from packet to packet.
            OpusDecoder speaker = voicechat.createDecoder();
            List<short[]> frames = new ArrayList<>();
            for (byte[] packet : channel.getPackets()) {
                frames.add(speaker.decode(packet));
            }
            short[] audio = AudioProcessor.concat(frames.toArray(new short[0][]));
            // Two bytes per sample, little-endian to match FORMAT.
            ByteBuffer pcm = ByteBuffer.allocate(audio.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            pcm.asShortBuffer().put(audio);
            File file = new File("out", name + "-" + counts.merge(name, 1, Integer::sum) + ".wav");
            // The length passed to AudioInputStream counts frames, and one frame here is one
            // 16-bit mono sample, so it equals audio.length.
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), FORMAT, audio.length),
                AudioFileFormat.Type.WAVE, file);
            // Seconds are samples over 48000. For example, 55 packets of 960 samples is 52800
            // samples, which prints as 1.10 s.
            System.out.printf("%s: %.2f s%n", file, audio.length / (double) VoiceConstants.SAMPLE_RATE);
        }
        // A mimicry played as a level sound at the parrot uses no channel, so it shows up only in
        // this list and not among the WAV files.
        for (ServerLevel.PlayedSound sound : level.getPlayedSounds()) {
            System.out.println(names.get(sound.entity().getUUID()) + " parrot played " + sound.sound().getLocation());
        }
    }

    private static Parrot addParrot(ServerLevel level, double x) {
        Parrot parrot = new Parrot(level, x, 0, 0);
        level.addFreshEntity(parrot);
        return parrot;
    }

    /** The file's samples, or null when it is not 48 kHz mono 16-bit PCM. */
    private static short[] readWav(File file) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            // matches compares encoding, rate, channels, sample size and byte order with FORMAT. A
            // 44.1 kHz, stereo or big-endian file is therefore refused, not converted.
            if (!in.getFormat().matches(FORMAT)) {
                return null;
            }
            byte[] bytes = in.readAllBytes();
            // The integer division drops an odd trailing byte.
            short[] samples = new short[bytes.length / 2];
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            return samples;
        } catch (UnsupportedAudioFileException | IOException e) {
            return null;
        }
    }
}
