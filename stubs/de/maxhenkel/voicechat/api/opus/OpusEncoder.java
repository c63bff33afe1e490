/*
 * close only sets a flag and encode still works after it, unlike Simple Voice Chat's encoder,
 * which frees its native codec.
 */
package de.maxhenkel.voicechat.api.opus;

import java.util.Arrays;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

/**
 * Stand-in for Simple Voice Chat's Opus encoder: real Opus through Concentus, 48 kHz mono, one
 * 960-sample frame a packet.
 */
public class OpusEncoder {
    private final io.github.jaredmdobson.concentus.OpusEncoder encoder;
    private volatile boolean closed;

    public OpusEncoder() {
        try {
            encoder = new io.github.jaredmdobson.concentus.OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encode(short[] frame) {
        byte[] packet = new byte[1275];
        try {
            return Arrays.copyOf(packet, encoder.encode(frame, 0, frame.length, packet, 0, packet.length));
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
