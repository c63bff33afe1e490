/*
 * Checks capture directly on the plugin's manager, with no ticks posted. Packets from one player
 * form a single clip that is reported only after the silence timeout. A clip is cut at the
 * configured maximum length. A disconnect closes that player's decoder, so the next packets start
 * a new clip with a new decoder.
 */
package com.callefen.birdthatihate.voicechat;

import com.callefen.birdthatihate.Config;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VoiceCaptureManagerTest {
    @Test
    void packetsMakeOneClipFinishedOnlyAfterSilence() throws InterruptedException {
        TestHost host = new TestHost();
        Config.SILENCE_TIMEOUT_MS.set(500);
        VoiceCaptureManager manager = BirdVoicechatPlugin.getCaptureManager();

        host.speak(5);
        // Polled right after speaking, well inside the 500 ms timeout, so the clip is not finished
        // yet.
        assertTrue(manager.pollFinishedRecordings().isEmpty());
        // 600 ms passes the timeout. Polling also removes what it returns, so the second poll is
        // empty.
        Thread.sleep(600);
        List<Map.Entry<UUID, short[]>> finished = manager.pollFinishedRecordings();

        assertEquals(1, finished.size());
        assertEquals(host.player.getUUID(), finished.get(0).getKey());
        // 5 frames × 960 = 4800 samples, so every decoded sample is kept.
        assertEquals(5 * 960, finished.get(0).getValue().length);
        assertTrue(manager.pollFinishedRecordings().isEmpty());
    }

    @Test
    void maxClipSecondsCapsTheClip() throws InterruptedException {
        TestHost host = new TestHost();
        Config.MAX_CLIP_SECONDS.set(1.0);

        // 60 frames is 57600 samples, or 1.2 s, which the 1.0 s cap cuts to 48000. The 150 ms
        // sleep passes TestHost's 100 ms silence timeout.
        host.speak(60);
        Thread.sleep(150);

        assertEquals(48000, BirdVoicechatPlugin.getCaptureManager().pollFinishedRecordings().get(0).getValue().length);
    }

    @Test
    void disconnectClosesTheDecoderAndTheNextPacketStartsAnew() throws InterruptedException {
        TestHost host = new TestHost();
        host.speak(5);

        host.voicechat.disconnectPlayer(host.player.getUUID());
        host.speak(3);
        Thread.sleep(150);

        assertTrue(host.decoders.get(0).isClosed());
        // A second decoder exists because the packets after the disconnect started a new capture.
        assertEquals(2, host.decoders.size());
        assertFalse(host.decoders.get(1).isClosed());
        // The first finished clip is the 3 frames sent after the disconnect, 3 × 960 = 2880
        // samples, not the 5 frames sent before it.
        assertEquals(3 * 960, BirdVoicechatPlugin.getCaptureManager().pollFinishedRecordings().get(0).getValue().length);
    }
}
