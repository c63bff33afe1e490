package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.EventRegistration;

/**
 * Stand-in for Simple Voice Chat's plugin entry point.
 */
public interface VoicechatPlugin {
    String getPluginId();

    void initialize(VoicechatApi api);

    void registerEvents(EventRegistration registration);
}
