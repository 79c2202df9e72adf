/*
 * Forwards a payload from client code to the server through Fabric's client play networking; the
 * class is loaded only in the client environment.
 */
package me.belnonor.openfm.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@Environment(EnvType.CLIENT)
final class FabricClientBridge {
    static void send(CustomPacketPayload payload) {
        ClientPlayNetworking.send(payload);
    }

    private FabricClientBridge() {
    }
}
