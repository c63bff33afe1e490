package de.maxhenkel.voicechat.api;

/**
 * Stand-in for Simple Voice Chat's API handed to a plugin on either side.
 */
public interface VoicechatApi {
}
