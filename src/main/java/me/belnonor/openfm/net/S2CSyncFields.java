/*
 * Carries a radio block entity's stream URL, screen color, screen text, volume, lock flag and
 * playing flag from the server to clients. On the server, syncToTracking or syncToPlayer builds a
 * packet from the radio's getters and hands it to the platform service to send. STREAM_CODEC reads
 * and writes the fields through encode and decode in one fixed order. On the client, handle writes
 * the values into the block entity at pos and also passes the packet to an open RadioScreen, so
 * players who are not using the GUI still see the new state.
 */
package me.belnonor.openfm.net;

import me.belnonor.openfm.client.screen.RadioScreen;
import me.belnonor.openfm.platform.Services;
import me.belnonor.openfm.world.be.RadioBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * サーバー → クライアントへ 電波ラジオのフィールド値を同期するパケット。
 * GUI を開いていない他プレイヤーの画面も更新できる。
 */
public class S2CSyncFields implements CustomPacketPayload {
    /**
     * The id openfm:sync_fields ties this payload to its codec, so both sides must register the
     * same type.
     */
    public static final Type<S2CSyncFields> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("openfm", "sync_fields"));

    /**
     * Delegates to encode and decode, so the wire order of the fields is defined in those two
     * methods only.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CSyncFields> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(msg, buf), buf -> decode(buf));

    public final BlockPos pos;
    public final String url;
    public final String screenColor;
    public final String screenText;
    public final int volume;
    public final boolean locked;
    public final boolean playing;

    public S2CSyncFields(BlockPos pos, String url, String screenColor, String screenText,
                         int volume, boolean locked, boolean playing) {
        this.pos = pos;
        this.url = url;
        this.screenColor = screenColor;
        this.screenText = screenText;
        this.volume = volume;
        this.locked = locked;
        this.playing = playing;
    }

    /**
     * The write order and the string limits here must match decode exactly: url up to 2048,
     * screenColor 64 and screenText 256. A mismatch shifts every later field. Volume goes out as a
     * VarInt, so a value such as 50 takes a single byte.
     */
    public static void encode(S2CSyncFields msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeUtf(msg.url, 2048);
        buf.writeUtf(msg.screenColor, 64);
        buf.writeUtf(msg.screenText, 256);
        buf.writeVarInt(msg.volume);
        buf.writeBoolean(msg.locked);
        buf.writeBoolean(msg.playing);
    }

    /**
     * Java evaluates arguments left to right, so the reads happen in encode's order and line up
     * with the constructor parameters pos, url, screenColor, screenText, volume, locked, playing.
     */
    public static S2CSyncFields decode(FriendlyByteBuf buf) {
        return new S2CSyncFields(
                buf.readBlockPos(),
                buf.readUtf(2048),
                buf.readUtf(64),
                buf.readUtf(256),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    /**
     * クライアント側ハンドラ：
     *   1. RadioBlockEntity のフィールドを更新
     *   2. RadioScreen を開いているなら applyServerSync() を呼び UI を同期
     */
    public static void handle(S2CSyncFields msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no client level loaded there is nothing to update, so the packet is dropped.
        if (mc.level == null) return;

        BlockEntity be = mc.level.getBlockEntity(msg.pos);
        // If no radio block entity is at pos, for example because the chunk is unloaded or the
        // block was replaced, the field update is skipped but the screen step below still runs.
        if (be instanceof RadioBlockEntity radio) {
            radio.applyClientSync(
                    msg.url, msg.screenColor, msg.screenText,
                    msg.volume, msg.locked, msg.playing
            );
        }

        // This step only checks that the open screen is a RadioScreen, not that it belongs to pos.
        // The whole message, including pos, is passed to the screen.
        if (mc.screen instanceof RadioScreen screen) {
            screen.applyServerSync(msg);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * サーバー側：BE のチャンクを追跡している全プレイヤーに同期パケットを送る。
     */
    public static void syncToTracking(ServerLevel level, BlockPos pos, RadioBlockEntity radio) {
        // Snapshots the radio's current values. The position comes from the pos argument rather
        // than from the radio itself.
        S2CSyncFields pkt = new S2CSyncFields(
                pos,
                radio.getStreamUrl(),
                radio.getScreenColor(),
                radio.getScreenText(),
                radio.getVolume(),
                radio.isLocked(),
                radio.isPlaying()
        );
        // The platform implementation picks the clients tracking the chunk at pos, in level.
        Services.PLATFORM.sendToTracking(level, pos, pkt);
    }

    /**
     * サーバー側：特定プレイヤーにのみ送信。
     */
    public static void syncToPlayer(ServerPlayer player, BlockPos pos, RadioBlockEntity radio) {
        S2CSyncFields pkt = new S2CSyncFields(
                pos,
                radio.getStreamUrl(),
                radio.getScreenColor(),
                radio.getScreenText(),
                radio.getVolume(),
                radio.isLocked(),
                radio.isPlaying()
        );
        // Unlike syncToTracking, only this one player receives the snapshot.
        Services.PLATFORM.sendToPlayer(player, pkt);
    }
}
