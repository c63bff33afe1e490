/*
 * Pins the static audio helpers on small hand-made arrays: resampling by a speed factor, framing
 * with zero padding, clamped gain, averaging interleaved channels to mono, and concatenation.
 */
package com.callefen.birdthatihate.audio;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class AudioProcessorTest {
    @Test
    void resampleScalesLengthInterpolatesAndHoldsTheLastSample() {
        short[] input = {0, 100, 200, 300};

        // A factor of 2.0 keeps every second sample. A factor of 0.5 doubles the length with
        // midpoints between neighbours, and the step past 300 repeats 300 because there is no next
        // sample.
        assertArrayEquals(new short[] {0, 200}, AudioProcessor.resample(input, 2.0));
        assertArrayEquals(new short[] {0, 50, 100, 150, 200, 250, 300, 300}, AudioProcessor.resample(input, 0.5));
    }

    @Test
    void toFramesZeroPadsTheLastFrame() {
        List<short[]> frames = AudioProcessor.toFrames(new short[] {1, 2, 3}, 2);

        assertEquals(2, frames.size());
        assertArrayEquals(new short[] {1, 2}, frames.get(0));
        assertArrayEquals(new short[] {3, 0}, frames.get(1));
    }

    @Test
    void amplifyClampsAndKeepsTheArrayAtGainOne() {
        short[] input = {20000, -20000, 100};

        // 20000 × 2 = 40000 clamps to 32767, and −40000 clamps to −32768. Gain 1.0 returns the
        // input array itself, so callers cannot count on a copy.
        assertArrayEquals(new short[] {32767, -32768, 200}, AudioProcessor.amplify(input, 2.0));
        assertSame(input, AudioProcessor.amplify(input, 1.0));
    }

    @Test
    void toMonoAveragesAndDropsAPartialFrame() {
        // The pairs (10, 20) and (−5, −15) average to 15 and −10. The lone 7 is not a whole
        // two-channel frame and is dropped.
        assertArrayEquals(new short[] {15, -10}, AudioProcessor.toMono(new short[] {10, 20, -5, -15, 7}, 2));
    }

    @Test
    void concatJoinsInOrder() {
        assertArrayEquals(new short[] {1, 2, 3}, AudioProcessor.concat(new short[] {1}, new short[0], new short[] {2, 3}));
    }
}
