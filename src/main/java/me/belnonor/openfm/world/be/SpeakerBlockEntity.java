/*
 * A speaker block links to a radio by dimension and position and mirrors that radio's stream as
 * activeUrl and activeVol. On the server, serverTick reads the radio on each tick and copies its
 * URL and volume while it plays, zeroing them otherwise. Each real change is saved and sent to
 * clients as a block update. On the client, loading that update registers this speaker as an
 * emitter for the linked radio in RadioStreamManager and sets or clears the desired stream.
 * lastClientLinkedRadioPos remembers the previous link so a relink unregisters the old radio
 * first.
 */
package me.belnonor.openfm.world.be;

import me.belnonor.openfm.client.audio.RadioStreamManager;
import me.belnonor.openfm.platform.Services;
import me.belnonor.openfm.reg.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class SpeakerBlockEntity extends BlockEntity {
    private static final String NBT_LINKED_DIM = "LinkedDim";
    private static final String NBT_LINKED_POS = "LinkedPos";
    private static final String NBT_ACTIVE_URL = "ActiveUrl";
    private static final String NBT_ACTIVE_VOL = "ActiveVol";

    private ResourceKey<Level> linkedDim = null;
    private BlockPos linkedRadioPos = null;
    private String activeUrl = "";
    private int activeVol = 0;
    /**
     * This is client-only bookkeeping of the radio position this speaker was last registered with,
     * and it is never saved.
     */
    private BlockPos lastClientLinkedRadioPos = null;

    public SpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPEAKER_BE.get(), pos, state);
    }

    public ResourceKey<Level> getLinkedDim() {
        return linkedDim;
    }

    public BlockPos getLinkedRadioPos() {
        return linkedRadioPos;
    }

    public String getActiveUrl() {
        return activeUrl;
    }

    public int getActiveVol() {
        return activeVol;
    }

    public boolean isLinked() {
        // Both parts are needed, since loading can restore one key without the other.
        return linkedDim != null && linkedRadioPos != null;
    }

    public void setLink(ResourceKey<Level> dim, BlockPos radioPos) {
        this.linkedDim = dim;
        // An immutable copy is stored so a mutable position passed in cannot change the link
        // later.
        this.linkedRadioPos = radioPos != null ? radioPos.immutable() : null;

        setChanged();
        syncToClient();
        clientRefreshEmitterRegistration();
    }

    public void clearLink() {
        this.linkedDim = null;
        this.linkedRadioPos = null;

        // setActive only syncs when the values change, so the sync that follows makes sure the
        // removed link still reaches clients when the stream was already empty.
        setActive("", 0);

        setChanged();
        syncToClient();
        clientRefreshEmitterRegistration();
    }

    private void setActive(String url, int vol) {
        String u = url == null ? "" : url;
        // Volume is clamped to 0 to 10. With no change it returns before syncing, so ticking every
        // tick sends no repeated updates.
        int v = Math.max(0, Math.min(10, vol));
        if (u.equals(this.activeUrl) && v == this.activeVol) return;

        this.activeUrl = u;
        this.activeVol = v;
        setChanged();
        syncToClient();
        clientRefreshEmitterRegistration();
    }

    private void syncToClient() {
        if (level == null) return;
        if (!level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    private static void clientRegisterEmitter(BlockPos radioPos, BlockPos speakerPos) {
        if (Services.PLATFORM.isPhysicalClient()) {
            RadioStreamManager.setEmitterForRadio(radioPos, speakerPos, Vec3.atCenterOf(speakerPos));
        }
    }

    private static void clientUnregisterEmitter(BlockPos radioPos, BlockPos speakerPos) {
        if (Services.PLATFORM.isPhysicalClient()) {
            RadioStreamManager.clearEmitterForRadio(radioPos, speakerPos);
        }
    }

    private void clientRefreshEmitterRegistration() {
        if (level == null || !level.isClientSide) return;

        // The old radio is unregistered only when the link was removed or moved to another radio.
        // Keeping the same link just registers again.
        if (lastClientLinkedRadioPos != null && (linkedRadioPos == null || !lastClientLinkedRadioPos.equals(linkedRadioPos))) {
            clientUnregisterEmitter(lastClientLinkedRadioPos, worldPosition);
        }

        if (linkedRadioPos != null) {
            clientRegisterEmitter(linkedRadioPos, worldPosition);
            // A desired stream is set only for a non-empty URL with a positive volume. Otherwise
            // it is cleared for the linked radio.
            if (activeUrl != null && !activeUrl.isEmpty() && activeVol > 0) {
                RadioStreamManager.setDesired(linkedDim, linkedRadioPos, activeUrl, activeVol, Vec3.atCenterOf(worldPosition));
            } else {
                RadioStreamManager.clearDesired(linkedRadioPos);
            }
        }

        lastClientLinkedRadioPos = linkedRadioPos;
    }

    private void clientStopEmitter() {
        if (level == null || !level.isClientSide) return;
        // Both the current and the previous link are unregistered, because they can differ if no
        // refresh ran after the link changed.
        if (linkedRadioPos != null) {
            clientUnregisterEmitter(linkedRadioPos, worldPosition);
        }
        if (lastClientLinkedRadioPos != null) {
            clientUnregisterEmitter(lastClientLinkedRadioPos, worldPosition);
        }
        lastClientLinkedRadioPos = null;
    }

    /**
     * The radio can be in another dimension, so its level is looked up through the server. A
     * missing level, a block that is not a radio, or a radio that is not playing all zero the
     * speaker.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SpeakerBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!be.isLinked()) {
            if (!be.activeUrl.isEmpty() || be.activeVol != 0) {
                be.setActive("", 0);
            }
            return;
        }

        ServerLevel radioLevel = serverLevel.getServer().getLevel(be.linkedDim);
        if (radioLevel == null) {
            be.setActive("", 0);
            return;
        }

        BlockEntity other = radioLevel.getBlockEntity(be.linkedRadioPos);
        if (other instanceof RadioBlockEntity radioBe) {
            if (radioBe.isPlaying()) {
                be.setActive(radioBe.getStreamUrl(), radioBe.getVolume());
            } else {
                be.setActive("", 0);
            }
        } else {
            be.setActive("", 0);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // The empty string that saveAdditional writes for no link is read back as null.
        String dimStr = tag.getString(NBT_LINKED_DIM);
        if (dimStr != null && !dimStr.isEmpty()) {
            this.linkedDim = ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.parse(dimStr)
            );
        } else {
            this.linkedDim = null;
        }

        if (tag.contains(NBT_LINKED_POS)) {
            this.linkedRadioPos = BlockPos.of(tag.getLong(NBT_LINKED_POS));
        } else {
            this.linkedRadioPos = null;
        }

        // The active values are read as stored, without the clamp that setActive applies.
        this.activeUrl = tag.getString(NBT_ACTIVE_URL);
        this.activeVol = tag.getInt(NBT_ACTIVE_VOL);

        clientRefreshEmitterRegistration();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The dimension is always written, as an empty string when unlinked, while the position is
        // left out when null.
        tag.putString(NBT_LINKED_DIM, linkedDim == null ? "" : linkedDim.location().toString());
        if (linkedRadioPos != null) {
            tag.putLong(NBT_LINKED_POS, linkedRadioPos.asLong());
        }
        tag.putString(NBT_ACTIVE_URL, activeUrl == null ? "" : activeUrl);
        tag.putInt(NBT_ACTIVE_VOL, activeVol);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is built from saveAdditional alone, without the id and position metadata.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void setRemoved() {
        // This runs on both sides. clientStopEmitter returns at once on the server.
        clientStopEmitter();
        super.setRemoved();
    }
}
