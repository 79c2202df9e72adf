/*
 * Passes each client tick on to the radio stream manager's static tick handler.
 */
package me.belnonor.openfm.client;

import me.belnonor.openfm.client.audio.RadioStreamManager;

public final class ClientEvents {
    private ClientEvents() {}

    public static void clientTick() {
        RadioStreamManager.clientTick();
    }
}
