/*
 * Decodes one bundled Ogg clip once into mono signed 16-bit PCM at VoiceConstants.SAMPLE_RATE and
 * caches the result. The public getter guards load with double-checked flags under the class lock.
 * load reads the resource and converts it to little-endian PCM through convertToPcm. It then
 * splits the bytes into shorts, downmixes with AudioProcessor.toMono, and resamples only when the
 * source rate differs. A missing resource, an unsupported format or an I/O error logs a warning
 * and caches null, so later calls return null without retrying.
 */
package com.callefen.birdthatihate.voicechat;

import com.callefen.birdthatihate.ThatBirdThatIHate;
import com.callefen.birdthatihate.audio.AudioProcessor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Holds raw mono PCM (48kHz, signed 16-bit) for "special" clips bundled with the mod.
 *
 * <p>Ogg/Vorbis isn't in the JDK's own {@code javax.sound.sampled} providers, so decoding the clip needs a
 * third-party provider on the classpath. Without one {@link #getListenToMeFriendClip()} returns {@code null}.
 */
public final class SpecialAudioClips {
    private static final String CLIP_RESOURCE_PATH = "/assets/birdthatihate/sounds/listen_to_me_friend.ogg";

    private static volatile short[] cachedClip;
    /**
     * Set only after cachedClip is written; both are volatile, so a thread that sees true also
     * sees the stored clip.
     */
    private static volatile boolean loadAttempted = false;

    private SpecialAudioClips() {
    }

    /**
     * Decoded clip, or {@code null} when it couldn't be loaded (missing from the resources, or no Ogg/Vorbis
     * provider available). Loaded lazily on first call and cached, including a failed load.
     */
    public static short[] getListenToMeFriendClip() {
        if (!loadAttempted) {
            synchronized (SpecialAudioClips.class) {
                if (!loadAttempted) {
                    cachedClip = load();
                    // If load throws an unchecked exception, this flag stays false and the next
                    // call tries again.
                    loadAttempted = true;
                }
            }
        }
        return cachedClip;
    }

    private static short[] load() {
        try (InputStream resource = SpecialAudioClips.class.getResourceAsStream(CLIP_RESOURCE_PATH)) {
            if (resource == null) {
                ThatBirdThatIHate.LOGGER.warn("Special clip '{}' not found on the classpath - expected it at src/main/resources{}. Parrots will just fall back to normal mimicry.",
                    CLIP_RESOURCE_PATH, CLIP_RESOURCE_PATH);
                return null;
            }
            try (AudioInputStream vorbisStream = AudioSystem.getAudioInputStream(new BufferedInputStream(resource));
                 AudioInputStream pcmStream = convertToPcm(vorbisStream)) {
                byte[] rawBytes = pcmStream.readAllBytes();
                // Each sample takes two bytes, so an odd trailing byte is dropped.
                short[] interleaved = new short[rawBytes.length / 2];
                // Little-endian here matches the bigEndian=false format requested in convertToPcm.
                ByteBuffer.wrap(rawBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(interleaved);
                short[] mono = AudioProcessor.toMono(interleaved, pcmStream.getFormat().getChannels());
                // Source rate over target rate; for example, a 44100 Hz clip gives 44100 / 48000 =
                // 0.91875.
                double ratio = pcmStream.getFormat().getSampleRate() / (double) VoiceConstants.SAMPLE_RATE;
                // The tolerance treats a 48000 Hz source (ratio 1.0) as already at the target rate
                // and skips resampling.
                short[] resampled = Math.abs(ratio - 1.0) < 1e-6 ? mono : AudioProcessor.resample(mono, ratio);
                ThatBirdThatIHate.LOGGER.info("Loaded special clip 'listen_to_me_friend.ogg' ({} channel(s) @ {}Hz -> {} mono samples, {}s)",
                    pcmStream.getFormat().getChannels(), (int) pcmStream.getFormat().getSampleRate(),
                    resampled.length, String.format("%.2f", resampled.length / (double) VoiceConstants.SAMPLE_RATE));
                return resampled;
            }
        } catch (UnsupportedAudioFileException e) {
            ThatBirdThatIHate.LOGGER.warn("Could not decode '{}' - no Ogg/Vorbis javax.sound.sampled provider found on the classpath. "
                + "Add a dependency such as com.github.trilarion:java-vorbis-support to build.gradle.", CLIP_RESOURCE_PATH, e);
            return null;
        } catch (IOException e) {
            ThatBirdThatIHate.LOGGER.warn("Failed to read/decode special clip '{}'", CLIP_RESOURCE_PATH, e);
            return null;
        }
    }

    private static AudioInputStream convertToPcm(AudioInputStream source) {
        AudioFormat sourceFormat = source.getFormat();
        // Keeps the source rate and channel count; a frame holds two bytes per channel (stereo
        // gives 4), and false selects little-endian.
        AudioFormat targetFormat = new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED,
            sourceFormat.getSampleRate(),
            16,
            sourceFormat.getChannels(),
            sourceFormat.getChannels() * 2,
            sourceFormat.getSampleRate(),
            false
        );
        return AudioSystem.getAudioInputStream(targetFormat, source);
    }
}
