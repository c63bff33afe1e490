package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

/**
 * Stand-in for Simple Voice Chat's event of a player leaving voice chat.
 */
public interface PlayerDisconnectedEvent {
    UUID getPlayerUuid();
}
