/*
 * Hands each posted event to every handler registered for its class, one after another on the
 * caller's thread, and keeps every channel and audio player created.
 */
package de.maxhenkel.voicechat;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import de.maxhenkel.voicechat.api.Entity;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/**
 * Stand-in for the Simple Voice Chat server: it hands players' packets and disconnects to the
 * plugins' handlers, and keeps the audio channels and players that plugins create, in place of a
 * network.
 */
public class VoicechatServer implements VoicechatServerApi, EventRegistration {
    private final Map<Class<?>, List<Consumer<?>>> handlers = new ConcurrentHashMap<>();
    private final List<EntityAudioChannel> channels = new CopyOnWriteArrayList<>();
    private final List<AudioPlayer> audioPlayers = new CopyOnWriteArrayList<>();

    @Override
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        handlers.computeIfAbsent(eventClass, k -> new CopyOnWriteArrayList<>()).add(onEvent);
    }

    /** A player's client sent this Opus packet from its microphone. */
    public void receiveMicrophonePacket(UUID player, byte[] opusData) {
        VoicechatConnection connection = () -> () -> player;
        MicrophonePacket packet = () -> opusData;
        post(MicrophonePacketEvent.class, new MicrophonePacketEvent() {
            @Override
            public VoicechatConnection getSenderConnection() {
                return connection;
            }

            @Override
            public MicrophonePacket getPacket() {
                return packet;
            }
        });
    }

    /** A player left voice chat. */
    public void disconnectPlayer(UUID player) {
        post(PlayerDisconnectedEvent.class, () -> player);
    }

    @SuppressWarnings("unchecked")
    private <T> void post(Class<T> eventClass, T event) {
        for (Consumer<?> handler : handlers.getOrDefault(eventClass, List.of())) {
            ((Consumer<T>) handler).accept(event);
        }
    }

    @Override
    public Entity fromEntity(Object entity) {
        UUID uuid = ((net.minecraft.world.entity.Entity) entity).getUUID();
        return () -> uuid;
    }

    @Override
    public EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity) {
        EntityAudioChannel channel = new EntityAudioChannel(entity);
        channels.add(channel);
        return channel;
    }

    @Override
    public OpusEncoder createEncoder() {
        return new OpusEncoder();
    }

    @Override
    public OpusDecoder createDecoder() {
        return new OpusDecoder();
    }

    @Override
    public AudioPlayer createAudioPlayer(EntityAudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier) {
        AudioPlayer player = new AudioPlayer(channel, encoder, audioSupplier);
        audioPlayers.add(player);
        return player;
    }

    public List<EntityAudioChannel> getChannels() {
        return channels;
    }

    public List<AudioPlayer> getAudioPlayers() {
        return audioPlayers;
    }
}
