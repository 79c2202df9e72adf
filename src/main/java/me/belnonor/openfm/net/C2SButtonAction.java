/*
 * Carries a client's press of one radio-screen button to the server as a block position plus an
 * action index, and applies it there. STREAM_CODEC routes through encode and decode, which write
 * and read the position and then the enum ordinal as a VarInt. handle checks chunk, reach, block
 * entity type and lock ownership before changing the radio. Each change that goes through ends
 * with setChanged and a sync to tracking clients.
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

public class C2SButtonAction implements CustomPacketPayload {

    /**
     * The ordinal is what crosses the wire, so client and server need the same constant order;
     * decode maps an out-of-range value to VOL_DOWN.
     */
    public enum Action { VOL_DOWN, VOL_UP, TOGGLE_LOCK, TOGGLE_PLAY, CLEAR_URL, SAVE_TO_CARD, LOAD_FROM_CARD, DELETE_SAVED }

    public static final Type<C2SButtonAction> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("openfm", "button_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SButtonAction> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> C2SButtonAction.encode(msg, buf),
                    buf -> C2SButtonAction.decode(buf)
            );

    public final BlockPos pos;
    public final Action action;

    public C2SButtonAction(BlockPos pos, Action action) {
        this.pos = pos;
        this.action = action;
    }

    public static void encode(C2SButtonAction msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeVarInt(msg.action.ordinal());
    }

    public static C2SButtonAction decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int ord = buf.readVarInt();
        Action[] vals = Action.values();
        // Unknown ordinals fall back to the first action
        if (ord < 0 || ord >= vals.length) {
            ord = 0;
        }
        return new C2SButtonAction(pos, vals[ord]);
    }

    public static void handle(C2SButtonAction msg, ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Only a player within the radio menu's reach (8 blocks) presses its buttons, and a
        // position in an unloaded chunk is ignored instead of loading the chunk.
        if (!level.isLoaded(msg.pos) || !RadioMenu.inReach(player, msg.pos)) return;
        BlockEntity be = level.getBlockEntity(msg.pos);
        if (!(be instanceof RadioBlockEntity radio)) {
            return;
        }

        // isOwner is false whenever no owner is recorded, so an unowned radio makes every player
        // neither owner nor outsider.
        boolean hasOwner = radio.getOwnerUuid() != null;
        boolean isOwner = hasOwner && radio.getOwnerUuid().equals(player.getUUID());

        // Locking is settled before the general lock check below: any player in reach may lock an
        // unlocked radio, with ensureOwner called first, but only the recorded owner may unlock. A
        // radio that is locked with no owner therefore stays locked through this path.
        if (msg.action == Action.TOGGLE_LOCK) {
            if (!radio.isLocked()) {
                radio.ensureOwner(player.getUUID());
                radio.setLocked(true);
            } else {
                if (!isOwner) return;
                radio.setLocked(false);
            }
            radio.setChanged();
            S2CSyncFields.syncToTracking(level, msg.pos, radio);
            return;
        }

        // Other actions are refused only when the radio is locked and owned by someone else; a
        // locked radio with no owner still accepts them.
        if (radio.isLocked() && hasOwner && !isOwner) return;

        radio.ensureOwner(player.getUUID());

        switch (msg.action) {
            case VOL_DOWN -> radio.setVolume(radio.getVolume() - 1);
            case VOL_UP -> radio.setVolume(radio.getVolume() + 1);
            // Starting playback needs a non-empty URL and a volume above zero. At volume 0 the
            // press returns before the sync and changes nothing. Stopping is never refused.
            case TOGGLE_PLAY -> {
                boolean canPlay = radio.getStreamUrl() != null
                        && !radio.getStreamUrl().isEmpty()
                        && radio.getVolume() > 0;

                if (!radio.isPlaying()) {
                    if (!canPlay) return;
                    radio.setPlaying(true);
                } else {
                    radio.setPlaying(false);
                }
            }
            // Clearing the URL also stops playback, in line with the rule that playing needs a
            // URL.
            case CLEAR_URL -> {
                radio.setStreamUrl("");
                radio.setPlaying(false);
            }
            // Card actions work on the item in slot 0 of the radio's inventory; an empty slot
            // makes them do nothing.
            case SAVE_TO_CARD -> MemoryCardLogic.saveToCard(radio);
            case LOAD_FROM_CARD -> MemoryCardLogic.loadFromCard(radio);
            case DELETE_SAVED -> MemoryCardLogic.deleteFromCard(radio);
        }

        radio.setChanged();
        S2CSyncFields.syncToTracking(level, msg.pos, radio);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
