package de.maxhenkel.voicechat.api.opus;

import java.util.Arrays;

import io.github.jaredmdobson.concentus.OpusException;

/**
 * Stand-in for Simple Voice Chat's Opus decoder: real Opus through Concentus, 48 kHz mono.
 */
public class OpusDecoder {
    private final io.github.jaredmdobson.concentus.OpusDecoder decoder;
    private volatile boolean closed;

    public OpusDecoder() {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public short[] decode(byte[] packet) {
        short[] frame = new short[960];
        try {
            return Arrays.copyOf(frame, decoder.decode(packet, 0, packet.length, frame, 0, frame.length, false));
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Here close only sets the flag. Nothing is freed, and decode keeps working afterwards.
     */
    public void close() {
        closed = true;
    }
}
