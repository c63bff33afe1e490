package de.maxhenkel.voicechat.api.packets;

/**
 * Stand-in for Simple Voice Chat's microphone packet.
 */
public interface MicrophonePacket {
    byte[] getOpusEncodedData();
}
