/*
 * Checks that the bundled special clip decodes to 48000 samples, one second at 48 kHz mono, and
 * that a later call returns the same cached array.
 */
package com.callefen.birdthatihate.voicechat;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class SpecialAudioClipsTest {
    @Test
    void bundledClipDecodesOnceTo48kHzMono() {
        short[] clip = SpecialAudioClips.getListenToMeFriendClip();

        // The placeholder is one second long.
        assertEquals(48000, clip.length);
        assertSame(clip, SpecialAudioClips.getListenToMeFriendClip());
    }
}
