/*
 * Carries the text fields edited on a radio's screen (stream URL, screen colour and screen text)
 * from client to server and applies them to the radio. encode replaces nulls with empty strings,
 * and encode and decode both cap the fields at 2048, 64 and 256 characters. handle applies the
 * same chunk, reach, block entity and lock checks as the button packet, then writes the fields,
 * saves and syncs to tracking clients.
 */
package me.belnonor.openfm.net;

import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public class C2SSetFields implements CustomPacketPayload {

    public static final Type<C2SSetFields> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("openfm", "set_fields"));
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSetFields> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> C2SSetFields.encode(msg, buf),
                    buf -> C2SSetFields.decode(buf)
            );

    public final BlockPos pos;
    public final String url;
    public final String screenColor;
    public final String screenText;

    public C2SSetFields(BlockPos pos, String url, String screenColor, String screenText) {
        this.pos = pos;
        this.url = url;
        this.screenColor = screenColor;
        this.screenText = screenText;
    }

    public static void encode(C2SSetFields msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeUtf(msg.url == null ? "" : msg.url, 2048);
        buf.writeUtf(msg.screenColor == null ? "" : msg.screenColor, 64);
        buf.writeUtf(msg.screenText == null ? "" : msg.screenText, 256);
    }

    public static C2SSetFields decode(FriendlyByteBuf buf) {
        return new C2SSetFields(
                buf.readBlockPos(),
                buf.readUtf(2048),
                buf.readUtf(64),
                buf.readUtf(256)
        );
    }

    public static void handle(C2SSetFields msg, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // As for the buttons: only within the radio menu's reach, and in a loaded chunk.
        if (!level.isLoaded(msg.pos) || !RadioMenu.inReach(player, msg.pos)) return;
        BlockEntity be = level.getBlockEntity(msg.pos);
        if (!(be instanceof RadioBlockEntity radio)) {
            return;
        }

        boolean hasOwner = radio.getOwnerUuid() != null;
        boolean isOwner = hasOwner && radio.getOwnerUuid().equals(player.getUUID());
        // Edits are refused only when the radio is locked and owned by another player. Unlocked or
        // unowned radios accept any player in reach.
        if (radio.isLocked() && hasOwner && !isOwner) {
            return;
        }

        radio.ensureOwner(player.getUUID());
        // The URL is always written, even when empty, so an empty field clears it. Unlike
        // CLEAR_URL, this path does not stop playback.
        radio.setStreamUrl(msg.url);

        // Colour and text are written only when not blank, so an empty field keeps the current
        // value. For example, a colour of only spaces trims to empty and is skipped.
        String color = msg.screenColor == null ? "" : msg.screenColor.trim();
        if (!color.isEmpty()) {
            radio.setScreenColor(color);
        }

        // Text is tested after trimming but stored untrimmed, so spaces around real text are kept.
        String text = msg.screenText == null ? "" : msg.screenText;
        if (!text.trim().isEmpty()) {
            radio.setScreenText(text);
        }

        radio.setChanged();
        S2CSyncFields.syncToTracking(level, msg.pos, radio);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
