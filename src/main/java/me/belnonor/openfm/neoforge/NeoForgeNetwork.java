/*
 * Declares OpenFM's network protocol to NeoForge. It registers four client-to-server payloads and
 * one server-to-client sync payload, each paired with its type and stream codec. Every handler
 * queues the payload's shared handle method onto the main thread instead of running it where the
 * packet arrives.
 */
package me.belnonor.openfm.neoforge;

import me.belnonor.openfm.net.C2SButtonAction;
import me.belnonor.openfm.net.C2SLinkSpeaker;
import me.belnonor.openfm.net.C2SNowPlaying;
import me.belnonor.openfm.net.C2SSetFields;
import me.belnonor.openfm.net.S2CSyncFields;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers OpenFM's payload types with NeoForge's payload framework, with each
 * handler deferred to the main thread.
 */
final class NeoForgeNetwork {
    private NeoForgeNetwork() {}

    static void register(RegisterPayloadHandlersEvent evt) {
        // One registrar with protocol version "1" for every payload type.
        PayloadRegistrar registrar = evt.registrar("1");
        // Payloads registered with playToServer are handled on the server, so each of these
        // handlers casts the context player to ServerPlayer.
        registrar.playToServer(C2SButtonAction.TYPE, C2SButtonAction.STREAM_CODEC, (msg, ctx) ->
                ctx.enqueueWork(() -> C2SButtonAction.handle(msg, (ServerPlayer) ctx.player())));
        registrar.playToServer(C2SSetFields.TYPE, C2SSetFields.STREAM_CODEC, (msg, ctx) ->
                ctx.enqueueWork(() -> C2SSetFields.handle(msg, (ServerPlayer) ctx.player())));
        registrar.playToServer(C2SLinkSpeaker.TYPE, C2SLinkSpeaker.STREAM_CODEC, (msg, ctx) ->
                ctx.enqueueWork(() -> C2SLinkSpeaker.handle(msg, (ServerPlayer) ctx.player())));
        registrar.playToServer(C2SNowPlaying.TYPE, C2SNowPlaying.STREAM_CODEC, (msg, ctx) ->
                ctx.enqueueWork(() -> C2SNowPlaying.handle(msg, (ServerPlayer) ctx.player())));
        // The client sync handler passes only the message, with no player.
        registrar.playToClient(S2CSyncFields.TYPE, S2CSyncFields.STREAM_CODEC, (msg, ctx) ->
                ctx.enqueueWork(() -> S2CSyncFields.handle(msg)));
    }
}
