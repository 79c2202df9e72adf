/*
 * Registers the mod's packet types with Fabric and wires up their handlers: four client-to-server
 * messages and one server-to-client sync. registerServer records all five payload codecs, the S2C
 * one included, so it must run before any of these packets are sent. registerClient only adds the
 * receiver for the sync packet and relies on that type registration having already happened.
 */
package me.belnonor.openfm.fabric;

import me.belnonor.openfm.net.C2SButtonAction;
import me.belnonor.openfm.net.C2SLinkSpeaker;
import me.belnonor.openfm.net.C2SNowPlaying;
import me.belnonor.openfm.net.C2SSetFields;
import me.belnonor.openfm.net.S2CSyncFields;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

final class FabricNetwork {
    static void registerServer() {
        PayloadTypeRegistry.playC2S().register(C2SButtonAction.TYPE, C2SButtonAction.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SSetFields.TYPE, C2SSetFields.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SLinkSpeaker.TYPE, C2SLinkSpeaker.STREAM_CODEC);
        PayloadTypeRegistry.playC2S().register(C2SNowPlaying.TYPE, C2SNowPlaying.STREAM_CODEC);
        PayloadTypeRegistry.playS2C().register(S2CSyncFields.TYPE, S2CSyncFields.STREAM_CODEC);

        // Receivers run on the network thread, so each handler is passed to the server's main
        // thread through execute before it touches world state with the sending player.
        ServerPlayNetworking.registerGlobalReceiver(C2SButtonAction.TYPE, (message, context) ->
            context.server().execute(() -> C2SButtonAction.handle(message, context.player())));
        ServerPlayNetworking.registerGlobalReceiver(C2SSetFields.TYPE, (message, context) ->
            context.server().execute(() -> C2SSetFields.handle(message, context.player())));
        ServerPlayNetworking.registerGlobalReceiver(C2SLinkSpeaker.TYPE, (message, context) ->
            context.server().execute(() -> C2SLinkSpeaker.handle(message, context.player())));
        ServerPlayNetworking.registerGlobalReceiver(C2SNowPlaying.TYPE, (message, context) ->
            context.server().execute(() -> C2SNowPlaying.handle(message, context.player())));
    }

    static void registerClient() {
        // The client uses the same hand-off: the sync is applied on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(S2CSyncFields.TYPE, (message, context) ->
            context.client().execute(() -> S2CSyncFields.handle(message)));
    }

    private FabricNetwork() {
    }
}
