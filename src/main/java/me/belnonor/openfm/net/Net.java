/*
 * Sends a payload from the client to the server through the platform service in Services.PLATFORM,
 * so the packet classes need no loader-specific networking code.
 */
package me.belnonor.openfm.net;

import me.belnonor.openfm.platform.Services;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class Net {
    public static void sendToServer(CustomPacketPayload payload) {
        Services.PLATFORM.sendToServer(payload);
    }

    private Net() {
    }
}
