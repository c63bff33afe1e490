package de.maxhenkel.voicechat.api;

/**
 * Stand-in for Simple Voice Chat's connection of one player.
 */
public interface VoicechatConnection {
    Entity getPlayer();
}
