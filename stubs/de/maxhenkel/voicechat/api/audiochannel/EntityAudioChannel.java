package de.maxhenkel.voicechat.api.audiochannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.maxhenkel.voicechat.api.Entity;

/**
 * Stand-in for Simple Voice Chat's audio channel at an entity: it keeps every packet sent on it,
 * in place of sending them to the clients nearby.
 */
public class EntityAudioChannel {
    private final Entity entity;
    private final List<byte[]> packets = new CopyOnWriteArrayList<>();

    public EntityAudioChannel(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public void send(byte[] opusData) {
        packets.add(opusData);
    }

    public List<byte[]> getPackets() {
        return packets;
    }
}
