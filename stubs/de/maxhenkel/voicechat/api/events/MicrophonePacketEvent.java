package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/**
 * Stand-in for Simple Voice Chat's event of a microphone packet reaching the server.
 */
public interface MicrophonePacketEvent {
    VoicechatConnection getSenderConnection();

    MicrophonePacket getPacket();
}
