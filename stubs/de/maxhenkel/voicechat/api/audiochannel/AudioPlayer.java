package de.maxhenkel.voicechat.api.audiochannel;

import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import de.maxhenkel.voicechat.api.opus.OpusEncoder;

/**
 * Stand-in for Simple Voice Chat's audio player: once started, it takes a frame from the supplier
 * every 20 ms on its own thread, encodes it and sends it on the channel, until the supplier gives
 * null.
 */
public class AudioPlayer {
    private final EntityAudioChannel channel;
    private final OpusEncoder encoder;
    private final Supplier<short[]> audioSupplier;
    private volatile Runnable onStopped = () -> {};
    private volatile boolean stopped;

    public AudioPlayer(EntityAudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier) {
        this.channel = channel;
        this.encoder = encoder;
        this.audioSupplier = audioSupplier;
    }

    public void setOnStopped(Runnable onStopped) {
        this.onStopped = onStopped;
    }

    public void startPlaying() {
        Thread thread = new Thread(this::play, "voicechat-audio-player");
        thread.setDaemon(true);
        thread.start();
    }

    /** True once the supplier ran out and the stop action has run. */
    public boolean isStopped() {
        return stopped;
    }

    private void play() {
        long nextFrameNanos = System.nanoTime();
        for (short[] frame = audioSupplier.get(); frame != null; frame = audioSupplier.get()) {
            channel.send(encoder.encode(frame));
            nextFrameNanos += 20_000_000L;
            LockSupport.parkNanos(nextFrameNanos - System.nanoTime());
        }
        onStopped.run();
        stopped = true;
    }
}
