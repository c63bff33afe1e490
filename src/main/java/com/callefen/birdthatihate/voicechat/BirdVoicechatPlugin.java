/*
 * Bridges Simple Voice Chat to the mod. When voice chat initializes it with a server API, the
 * plugin stores that API and a new capture manager in static fields. It then forwards each
 * microphone packet's sender UUID and Opus bytes, and each disconnect, to that manager. The mimic
 * tick handler reads both fields through the getters.
 */
package com.callefen.birdthatihate.voicechat;

import com.callefen.birdthatihate.ThatBirdThatIHate;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;

import java.util.UUID;

/**
 * Hooks into Simple Voice Chat to receive raw microphone packets per player
 * and route them into a {@link VoiceCaptureManager} for parrot mimicry.
 */
@ForgeVoicechatPlugin
public class BirdVoicechatPlugin implements VoicechatPlugin {
    /**
     * Volatile, so values written in initialize are visible to whichever threads later call the
     * getters or handlers; both stay null until a server API arrives.
     */
    private static volatile VoicechatServerApi serverApi;
    private static volatile VoiceCaptureManager captureManager;

    public static VoicechatServerApi getServerApi() {
        return serverApi;
    }

    public static VoiceCaptureManager getCaptureManager() {
        return captureManager;
    }

    @Override
    public String getPluginId() {
        return ThatBirdThatIHate.MODID;
    }

    @Override
    public void initialize(VoicechatApi api) {
        // A non-server API leaves both fields null, so the handlers below return early and no
        // mimicry happens.
        if (api instanceof VoicechatServerApi voicechatServerApi) {
            serverApi = voicechatServerApi;
            captureManager = new VoiceCaptureManager(voicechatServerApi);
            ThatBirdThatIHate.LOGGER.info("Hooked into Simple Voice Chat for parrot mimicry");
        }
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
        registration.registerEvent(PlayerDisconnectedEvent.class, this::onPlayerDisconnected);
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        // Read into a local once, so the null check and the call use the same reference even if
        // the field changes.
        VoiceCaptureManager manager = captureManager;
        if (manager == null) {
            return;
        }

        VoicechatConnection sender = event.getSenderConnection();
        // Packets with no sender connection are skipped, because no player UUID can be read from
        // them.
        if (sender == null) {
            return;
        }

        UUID playerUuid = sender.getPlayer().getUuid();
        byte[] opusData = event.getPacket().getOpusEncodedData();
        manager.onMicrophonePacket(playerUuid, opusData);
    }

    private void onPlayerDisconnected(PlayerDisconnectedEvent event) {
        VoiceCaptureManager manager = captureManager;
        if (manager == null) {
            return;
        }

        manager.onPlayerDisconnected(event.getPlayerUuid());
    }
}
