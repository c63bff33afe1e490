/*
 * Five server calls only; Simple Voice Chat's server API has many more.
 */
package de.maxhenkel.voicechat.api;

import java.util.UUID;
import java.util.function.Supplier;

import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

/**
 * Stand-in for Simple Voice Chat's server-side API.
 */
public interface VoicechatServerApi extends VoicechatApi {
    Entity fromEntity(Object entity);

    EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity);

    OpusEncoder createEncoder();

    OpusDecoder createDecoder();

    AudioPlayer createAudioPlayer(EntityAudioChannel channel, OpusEncoder encoder, Supplier<short[]> audioSupplier);
}
