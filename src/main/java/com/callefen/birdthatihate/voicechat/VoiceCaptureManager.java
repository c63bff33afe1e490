package com.callefen.birdthatihate.voicechat;

import com.callefen.birdthatihate.Config;

import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Buffers and decodes microphone audio for all connected players.
 * Thread-safe: each player's recording is accessed under its own lock.
 */
public class VoiceCaptureManager {

    private final VoicechatServerApi api;
    private final Map<UUID, PlayerRecording> recordings = new ConcurrentHashMap<>();

    public VoiceCaptureManager(VoicechatServerApi api) {
        this.api = api;
    }

    /**
     * Decodes the Opus packet immediately and appends it to the player's recording.
     */
    public void onMicrophonePacket(UUID playerUuid, byte[] opusData) {
        if (!Config.ENABLED.get()) return;

        // One decoder per player, created on the first packet. Opus decoding keeps state between
        // packets, so players must not share one.
        PlayerRecording rec = recordings.computeIfAbsent(playerUuid,
            k -> new PlayerRecording(api.createDecoder()));

        // Per-recording lock so decode, append and timestamp happen together relative to
        // pollFinishedRecordings.
        synchronized (rec) {
            // A disconnect may have removed and closed this recording since it was fetched.
            if (rec.decoder.isClosed()) return;
            short[] pcm = rec.decoder.decode(opusData);
            rec.append(pcm);
            rec.lastPacketTimeMs = System.currentTimeMillis();
        }
    }

    /**
     * Returns completed recordings where the player stopped talking.
     * Recordings are reset after being returned.
     */
    public List<Map.Entry<UUID, short[]>> pollFinishedRecordings() {
        List<Map.Entry<UUID, short[]>> finished = new ArrayList<>();
        long now = System.currentTimeMillis();
        int silenceTimeout = Config.SILENCE_TIMEOUT_MS.get();

        for (Map.Entry<UUID, PlayerRecording> entry : recordings.entrySet()) {
            PlayerRecording rec = entry.getValue();
            synchronized (rec) {
                // Players with nothing recorded are skipped, so a clip is never empty.
                if (rec.sampleCount() == 0) continue;

                // Clip is done when silence exceeded the configured timeout
                if (now - rec.lastPacketTimeMs >= silenceTimeout) {
                    // Copy before reset: later appends overwrite the same buffer, which reset only
                    // rewinds.
                    finished.add(new AbstractMap.SimpleEntry<>(entry.getKey(), rec.toArray()));
                    rec.reset();
                }
            }
        }
        return finished;
    }

    public void onPlayerDisconnected(UUID playerUuid) {
        // Removed first, so a later packet from this player starts a fresh recording with a new
        // decoder.
        PlayerRecording rec = recordings.remove(playerUuid);
        if (rec != null) {
            synchronized (rec) {
                rec.decoder.close();
            }
        }
    }

    /** Per-player state: decoder + PCM sample buffer. */
    private static class PlayerRecording {
        private final OpusDecoder decoder;
        private short[] buffer;
        private int writePos = 0;
        private volatile long lastPacketTimeMs;

        PlayerRecording(OpusDecoder decoder) {
            this.decoder = decoder;
            this.buffer = new short[maxSamples()];
        }

        /**
         * E.g. 10 seconds gives 48000 × 10 = 480000 samples; a fractional result is truncated.
         */
        private static int maxSamples() {
            return (int)(VoiceConstants.SAMPLE_RATE * Config.MAX_CLIP_SECONDS.get());
        }

        void append(short[] samples) {
            if (samples == null || samples.length == 0) return;
            int max = maxSamples();
            // MAX_CLIP_SECONDS can change while running. Growing keeps every sample, while
            // shrinking cuts off samples already recorded past the new cap.
            if (max != buffer.length) {
                buffer = Arrays.copyOf(buffer, max);
                if (writePos > max) writePos = max;
            }
            int remaining = buffer.length - writePos;
            // Once full, samples are dropped until the next reset; the packet that fills the
            // buffer is cut short.
            if (remaining <= 0) return; // buffer full (MAX_CLIP_SECONDS reached) - silently drop
            int toCopy = Math.min(remaining, samples.length);
            System.arraycopy(samples, 0, buffer, writePos, toCopy);
            writePos += toCopy;
        }

        int sampleCount() { return writePos; }

        short[] toArray() {
            return Arrays.copyOf(buffer, writePos);
        }

        void reset() {
            writePos = 0;
        }
    }
}
