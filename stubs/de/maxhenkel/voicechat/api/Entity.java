package de.maxhenkel.voicechat.api;

import java.util.UUID;

/**
 * Stand-in for Simple Voice Chat's view of a game entity.
 */
public interface Entity {
    UUID getUuid();
}
