package com.callefen.birdthatihate.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure, stateless PCM manipulation helpers. Operates on 16-bit signed PCM sample buffers
 * at the Simple Voice Chat native pipeline rate of 48kHz mono.
 */
public final class AudioProcessor {
    private AudioProcessor() {}

    /**
     * Changes the playback speed/pitch of the input audio by resampling via linear interpolation.
     * A {@code playbackRate} of 2.0 plays a given buffer in half as many samples (doubled speed/pitch);
     * 0.5 plays it in double as many samples (halved speed/pitch).
     */
    public static short[] resample(short[] input, double playbackRate) {
        // Returns an empty array instead of null, so callers can concat the result without checks.
        if (input == null || input.length == 0 || playbackRate <= 0) {
            return new short[0];
        }

        // 48000 samples at rate 2.0 give 24000. The max(1) keeps at least one sample for very
        // short input.
        int outputLength = Math.max(1, (int) Math.round(input.length / playbackRate));
        short[] output = new short[outputLength];

        for (int i = 0; i < outputLength; i++) {
            double srcPos = i * playbackRate;
            int idx0 = (int) Math.floor(srcPos);

            // There is no right-hand neighbour to interpolate with, so the last sample is held.
            if (idx0 >= input.length - 1) {
                output[i] = input[input.length - 1];
                continue;
            }

            int idx1 = idx0 + 1;
            double frac = srcPos - idx0;
            double sample = input[idx0] * (1.0 - frac) + input[idx1] * frac;
            output[i] = clampToShort(sample);
        }

        return output;
    }

    /**
     * Splits a PCM buffer into consecutive frames of {@code frameSize} samples, suitable for
     * feeding an {@link de.maxhenkel.voicechat.api.audiochannel.AudioPlayer}. The last frame is
     * zero-padded to a full frame size.
     */
    public static List<short[]> toFrames(short[] audio, int frameSize) {
        List<short[]> frames = new ArrayList<>();
        if (audio == null || audio.length == 0) {
            return frames;
        }

        // 2000 samples with a frameSize of 960 make three frames. The last one holds 80 samples
        // followed by 880 zeros.
        for (int pos = 0; pos < audio.length; pos += frameSize) {
            short[] frame = new short[frameSize];
            int len = Math.min(frameSize, audio.length - pos);
            System.arraycopy(audio, pos, frame, 0, len);
            frames.add(frame);
        }

        return frames;
    }

    /** Returns a buffer of {@code sampleCount} silent (zero) samples. */
    public static short[] silence(int sampleCount) {
        return new short[Math.max(0, sampleCount)];
    }

    /** Multiplies all samples by {@code gain}, clamping to the 16-bit range to avoid overflow/distortion. */
    public static short[] amplify(short[] input, double gain) {
        // Here the same array is returned, not a copy.
        if (input == null || input.length == 0 || gain == 1.0) {
            return input;
        }

        short[] output = new short[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = clampToShort(input[i] * gain);
        }

        return output;
    }

    /**
     * Averages an interleaved multi-channel PCM buffer down to mono. If {@code channels} is 1
     * (already mono) or the input is empty, returns the input unchanged.
     */
    public static short[] toMono(short[] interleaved, int channels) {
        if (interleaved == null || interleaved.length == 0 || channels <= 1) {
            return interleaved;
        }

        // Trailing samples that don't fill a whole frame are dropped. Division truncates toward
        // zero.
        int frameCount = interleaved.length / channels;
        short[] mono = new short[frameCount];

        for (int i = 0; i < frameCount; i++) {
            int base = i * channels;
            long sum = 0;
            for (int c = 0; c < channels; c++) {
                sum += interleaved[base + c];
            }
            mono[i] = (short) (sum / channels);
        }

        return mono;
    }

    /** Concatenates two or more PCM buffers into a single new buffer. */
    public static short[] concat(short[]... arrays) {
        // No element may be null. Empty arrays are fine.
        int total = 0;
        for (short[] array : arrays) {
            total += array.length;
        }

        short[] result = new short[total];
        int pos = 0;
        for (short[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }

        return result;
    }

    private static short clampToShort(double value) {
        // Rounds first, then clamps, so 32767.6 still maps to Short.MAX_VALUE.
        long rounded = Math.round(value);
        if (rounded > Short.MAX_VALUE) return Short.MAX_VALUE;
        if (rounded < Short.MIN_VALUE) return Short.MIN_VALUE;
        return (short) rounded;
    }
}
