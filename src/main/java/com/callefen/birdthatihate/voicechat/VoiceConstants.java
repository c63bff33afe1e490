package com.callefen.birdthatihate.voicechat;

/**
 * Shared audio format constants.
 */
public final class VoiceConstants {
    private VoiceConstants() {}

    public static final int SAMPLE_RATE = 48000;   // Opus standard sample rate
    public static final int FRAME_SIZE_MS = 20;    // Opus decode frame size in milliseconds
    /**
     * 48000 × 20 / 1000 = 960. Multiplying first keeps integer division exact.
     */
    public static final int FRAME_SIZE = SAMPLE_RATE * FRAME_SIZE_MS / 1000; // 960 samples per decoded frame
}
