/*
 * Carries a request to link a speaker block to a radio, possibly in another dimension, or to clear
 * the speaker's link, and applies it on the server. The factory methods link and unlink are the
 * only ways to build one. unlink fills the radio fields with the overworld and the origin, so
 * encode can write all five fields in one fixed order: flag, speaker dimension and position, radio
 * dimension and position. handle resolves the speaker first and, for a link, then the radio. After
 * any change it sends a block update for the speaker so clients see the new link state.
 */
package me.belnonor.openfm.net;

import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class C2SLinkSpeaker implements CustomPacketPayload {

    public static final Type<C2SLinkSpeaker> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("openfm", "link_speaker"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SLinkSpeaker> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> C2SLinkSpeaker.encode(msg, buf),
                    buf -> C2SLinkSpeaker.decode(buf)
            );

    /**
     * True for an unlink request; handle then returns before it reads either radio field.
     */
    private final boolean unlink;
    private final ResourceKey<Level> speakerDim;
    private final BlockPos speakerPos;
    private final ResourceKey<Level> radioDim;
    private final BlockPos radioPos;

    private C2SLinkSpeaker(boolean unlink,
                           ResourceKey<Level> speakerDim,
                           BlockPos speakerPos,
                           ResourceKey<Level> radioDim,
                           BlockPos radioPos) {
        this.unlink = unlink;
        this.speakerDim = speakerDim;
        this.speakerPos = speakerPos;
        this.radioDim = radioDim;
        this.radioPos = radioPos;
    }

    public static C2SLinkSpeaker link(ResourceKey<Level> speakerDim,
                                      BlockPos speakerPos,
                                      ResourceKey<Level> radioDim,
                                      BlockPos radioPos) {
        return new C2SLinkSpeaker(false, speakerDim, speakerPos, radioDim, radioPos);
    }

    public static C2SLinkSpeaker unlink(ResourceKey<Level> speakerDim,
                                        BlockPos speakerPos) {
        return new C2SLinkSpeaker(true, speakerDim, speakerPos, Level.OVERWORLD, BlockPos.ZERO);
    }

    public static void encode(C2SLinkSpeaker msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.unlink);
        buf.writeResourceLocation(msg.speakerDim.location());
        buf.writeBlockPos(msg.speakerPos);
        buf.writeResourceLocation(msg.radioDim.location());
        buf.writeBlockPos(msg.radioPos);
    }
    
    public static C2SLinkSpeaker decode(FriendlyByteBuf buf) {
        boolean unlink = buf.readBoolean();
        // Dimension keys are rebuilt from the raw location without checking that such a dimension
        // exists. handle drops unknown ones when getLevel returns null.
        ResourceKey<Level> speakerDim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
        BlockPos speakerPos = buf.readBlockPos();
        ResourceKey<Level> radioDim = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
        BlockPos radioPos = buf.readBlockPos();
        return new C2SLinkSpeaker(unlink, speakerDim, speakerPos, radioDim, radioPos);
    }

    public static void handle(C2SLinkSpeaker msg, ServerPlayer player) {
        // The speaker is looked up in the dimension named by the packet, not the player's own. For
        // a link, only the radio's position is reach-checked, not the speaker's.
        ServerLevel speakerLevel = player.server.getLevel(msg.speakerDim);
        if (speakerLevel == null) return;
        if (!speakerLevel.isLoaded(msg.speakerPos)) return;

        BlockEntity be = speakerLevel.getBlockEntity(msg.speakerPos);
        if (!(be instanceof SpeakerBlockEntity speakerBe)) return;

        if (msg.unlink) {
            // Unlinking is sneak-using the tuner on the speaker, so the player must be within 8
            // blocks of it.
            if (speakerLevel != player.serverLevel() || !RadioMenu.inReach(player, msg.speakerPos)) return;
            speakerBe.clearLink();
            sendSpeakerUpdate(speakerLevel, msg.speakerPos);
            return;
        }

        ServerLevel radioLevel = player.server.getLevel(msg.radioDim);
        if (radioLevel == null) return;
        if (!radioLevel.isLoaded(msg.radioPos)) return;
        // Linking is using the tuner on the radio, so the player must be within 8 blocks of it.
        if (radioLevel != player.serverLevel() || !RadioMenu.inReach(player, msg.radioPos)) return;

        BlockEntity radioBe = radioLevel.getBlockEntity(msg.radioPos);
        // If the target position holds no radio, the speaker's current link is cleared rather than
        // kept.
        if (!(radioBe instanceof RadioBlockEntity radio)) {
            speakerBe.clearLink();
            sendSpeakerUpdate(speakerLevel, msg.speakerPos);
            return;
        }
        // A radio locked by its owner takes no speaker from other players, as it takes no other
        // change from them.
        if (radio.isLocked() && radio.getOwnerUuid() != null && !radio.getOwnerUuid().equals(player.getUUID())) return;

        // Reached only when the radio is unlocked, unowned or owned by this player, and in the
        // player's own level within reach.
        speakerBe.setLink(msg.radioDim, msg.radioPos);
        sendSpeakerUpdate(speakerLevel, msg.speakerPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The old and new state passed here are the same block state. UPDATE_ALL makes the level
     * report the block as changed to clients tracking it, which is how the speaker's new link data
     * reaches them.
     */
    private static void sendSpeakerUpdate(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
    }
}
