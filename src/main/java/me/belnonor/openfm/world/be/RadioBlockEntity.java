/*
 * Holds a radio block's lasting state (owner, lock, play flag, volume, stream URL, screen color
 * and text, and a one-slot inventory) and keeps the server, clients and attached computers in
 * step. Most setters normalize their input, return early when nothing changes, queue a computer
 * event, then mark the entity dirty and push a block update. The cc_ variants also push fields
 * through S2CSyncFields. On the client, loading an update or receiving a sync turns the state into
 * a RadioStreamManager.applyState call for this position. The now-playing title lives only in
 * memory and is never written to the tag.
 */
package me.belnonor.openfm.world.be;

import java.lang.reflect.Method;
import java.util.UUID;

import me.belnonor.openfm.client.audio.RadioStreamManager;
import me.belnonor.openfm.net.S2CSyncFields;
import me.belnonor.openfm.platform.Services;
import me.belnonor.openfm.reg.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RadioBlockEntity extends BlockEntity {
    public static final String DEFAULT_COLOR = "0AFF0A";
    public static final String DEFAULT_TEXT = "OpenFM";

    private UUID ownerUuid = null;
    private boolean locked = false;

    private boolean playing = false;
    private String nowPlaying = "";

    private int volume = 5;
    private String streamUrl = "";

    private String screenColor = DEFAULT_COLOR;
    private String screenText = DEFAULT_TEXT;

    /**
     * Overriding setChanged sends every slot change, including the setItem calls made while
     * loading, through markDirtyAndSync. Before a level is attached, only the dirty mark is
     * attempted and no update is sent.
     */
    private final SimpleContainer inv = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            markDirtyAndSync();
        }
    };

    public RadioBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIO_BE.get(), pos, state);
    }

    /**
     * The block update only goes out on the server, and getUpdatePacket and getUpdateTag carry the
     * full saved state to clients.
     */
    private void markDirtyAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Only null and surrounding whitespace are handled. The URL itself is not checked.
     */
    private static String sanitizeUrl(String url) {
        return url == null ? "" : url.trim();
    }

    /**
     * For example, " #0aff0a " becomes "0AFF0A", while "FFF" or "GGGGGG" fail the six-hex-digit
     * check and fall back to DEFAULT_COLOR.
     */
    private static String sanitizeColor(String c) {
        String s = c == null ? "" : c.trim();
        if (s.isEmpty()) return DEFAULT_COLOR;
        if (s.startsWith("#")) s = s.substring(1);
        s = s.toUpperCase();
        if (!s.matches("^[0-9A-F]{6}$")) return DEFAULT_COLOR;
        return s;
    }

    /**
     * Text that is only whitespace becomes DEFAULT_TEXT. Any other text is kept untrimmed, so "
     * Hi " stays as it is.
     */
    private static String sanitizeScreenText(String t) {
        String s = t == null ? "" : t;
        if (s.trim().isEmpty()) {
            return DEFAULT_TEXT;
        }
        return s;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    /**
     * Ownership is claimed once. Later calls with another UUID are ignored, and a null UUID never
     * clears it.
     */
    public void ensureOwner(UUID uuid) {
        if (ownerUuid == null && uuid != null) {
            ownerUuid = uuid;
            markDirtyAndSync();
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * There is no unchanged-value check here, so the event and the sync fire even when the lock
     * state is the same.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        computer_event("openfm_lock_changed", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), this.locked);
        markDirtyAndSync();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * A repeated value returns at once, so no duplicate start or stop event is queued.
     */
    public void setPlaying(boolean playing) {
        if (this.playing == playing) return;
        boolean wasPlaying = this.playing;
        this.playing = playing;

        if (!wasPlaying && this.playing) {
            // The start event reports the URL and volume in effect at that moment.
            computer_event("openfm_start", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), this.cc_getStreamUrl(), this.volume);
        } else if (wasPlaying && !this.playing) {
            computer_event("openfm_stop", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
            // Stopping also drops the title, which queues its own empty openfm_now_playing event.
            clearNowPlaying();
        }

        markDirtyAndSync();
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int v) {
        // For example, 15 becomes 10 and -3 becomes 0. If the clamped value equals the current
        // one, no event or sync follows.
        int nv = clamp(v, 0, 10);
        if (nv == this.volume) return;
        this.volume = nv;
        computer_event("openfm_volume_changed", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), this.volume);
        markDirtyAndSync();
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String url) {
        String nu = sanitizeUrl(url);
        if (nu.equals(this.streamUrl)) return;

        this.streamUrl = nu;
        // A new URL makes the old title meaningless, so it is cleared before the url-changed event
        // is queued.
        clearNowPlaying();
        computer_event("openfm_url_changed", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), this.cc_getStreamUrl());
        markDirtyAndSync();
    }

    public String getScreenColor() {
        return screenColor;
    }

    public void setScreenColor(String c) {
        String nc = sanitizeColor(c);
        if (nc.equals(this.screenColor)) return;
        this.screenColor = nc;
        computer_event("openfm_screen_changed", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), this.screenColor, this.screenText);
        markDirtyAndSync();
    }

    public String getScreenText() {
        return screenText;
    }

    public void setScreenText(String t) {
        String nt = sanitizeScreenText(t);
        if (nt.equals(this.screenText)) return;
        this.screenText = nt;
        computer_event("openfm_screen_changed", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), this.screenColor, this.screenText);
        markDirtyAndSync();
    }

    public SimpleContainer getInventory() {
        return inv;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        // Owner is written only when set, which is why loadAdditional checks hasUUID instead of
        // reading it blindly.
        if (ownerUuid != null) tag.putUUID("Owner", ownerUuid);
        tag.putBoolean("Locked", locked);

        tag.putBoolean("Playing", playing);

        tag.putInt("Volume", volume);
        tag.putString("StreamUrl", streamUrl);

        tag.putString("ScreenColor", screenColor);
        tag.putString("ScreenText", screenText);

        CompoundTag invTag = new CompoundTag();
        ItemStack stack = inv.getItem(0);
        if (!stack.isEmpty()) {
            // An empty slot leaves "Inv" as an empty compound with no "MemoryCard" key.
            invTag.put("MemoryCard", stack.save(registries));
        }
        tag.put("Inv", invTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // Missing keys read as false, 0 or "". Volume, color and text are normalized again, so
        // out-of-range or absent saved values come back as 0 to 10, DEFAULT_COLOR and
        // DEFAULT_TEXT.
        ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        locked = tag.getBoolean("Locked");

        playing = tag.getBoolean("Playing");

        volume = clamp(tag.getInt("Volume"), 0, 10);
        streamUrl = sanitizeUrl(tag.getString("StreamUrl"));

        screenColor = sanitizeColor(tag.getString("ScreenColor"));
        screenText = sanitizeScreenText(tag.getString("ScreenText"));

        // The slot is emptied first, so a tag without a card clears any item left from the
        // previous state.
        inv.setItem(0, ItemStack.EMPTY);
        if (tag.contains("Inv")) {
            CompoundTag invTag = tag.getCompound("Inv");
            if (invTag.contains("MemoryCard")) {
                inv.setItem(0, ItemStack.parseOptional(registries, invTag.getCompound("MemoryCard")));
            }
        }

        // On the server this returns at once. On a client it applies the freshly loaded state to
        // the stream.
        clientApplyAudioState();
    }

    /**
     * Not playing, an empty URL or a volume of 0 each map to an empty URL with volume 0. Only a
     * playing radio with both a URL and a positive volume passes its stream on.
     */
    private void clientApplyAudioState() {
        if (level == null || !level.isClientSide) return;

        if (!playing) {
            RadioStreamManager.applyState(worldPosition, "", 0);
            return;
        }

        if (streamUrl == null || streamUrl.isEmpty() || volume <= 0) {
            RadioStreamManager.applyState(worldPosition, "", 0);
            return;
        }

        RadioStreamManager.applyState(worldPosition, streamUrl, volume);
    }

    /**
     * This is the client-side target of field syncs. It overwrites the fields with no change
     * check, events or dirty mark, and leaves owner, title and inventory untouched.
     */
    public void applyClientSync(String url, String color, String text, int volume, boolean locked, boolean playing) {
        this.streamUrl = url == null ? "" : url.trim();
        this.screenColor = sanitizeColor(color);
        this.screenText = sanitizeScreenText(text);
        this.volume = clamp(volume, 0, 10);
        this.locked = locked;
        this.playing = playing;

        if (level != null && level.isClientSide) {
            clientApplyAudioState();
        }
    }

    @Override
    public void setRemoved() {
        // This stops the client stream for this position before the entity goes away. When its
        // chunk unloads instead, the stream is left to RadioStreamManager, which keeps it while a
        // linked speaker's chunk is loaded.
        if (level != null && level.isClientSide && level.hasChunkAt(worldPosition)) {
            RadioStreamManager.applyState(worldPosition, "", 0);
        }
        super.setRemoved();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full save data, including owner, lock and inventory, is what clients receive.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * The lock only counts once an owner exists, so a locked radio with no owner reports false.
     */
    public boolean cc_isLockedForCC() { return this.locked && this.ownerUuid != null; }

    public void cc_setStreamUrl(String url) {
        setStreamUrl(url);
        // An empty URL cannot play, so playback stops here, with its event. cc_sync then pushes the
        // new state.
        if ((this.streamUrl == null || this.streamUrl.isEmpty()) && this.playing) setPlaying(false);
        cc_sync();
    }

    /**
     * This returns true even when the radio is already playing. An empty URL or zero volume
     * returns false and changes nothing.
     */
    public boolean cc_start() {
        boolean canPlay = this.streamUrl != null && !this.streamUrl.isEmpty() && this.volume > 0;
        if (!canPlay) return false;

        if (!this.playing) {
            setPlaying(true);
            cc_sync();
        }
        return true;
    }

    public void cc_stop() {
        if (this.playing) {
            // setPlaying sends the stop event and clears the title.
            setPlaying(false);
            cc_sync();
        }
    }


    public int cc_getVolume() { return this.volume; }

    /**
     * This clamps like setVolume but writes the field directly, so no volume-changed event is
     * queued. Dropping to 0 while playing goes through setPlaying and does queue the stop event.
     */
    public void cc_setVolume(int vol) {
        int nv = Math.max(0, Math.min(10, vol));
        if (nv == this.volume) return;
        this.volume = nv;
        if (this.volume <= 0 && this.playing) setPlaying(false);
        cc_sync();
    }

    public int cc_getScreenColor() {
        // The stored six hex digits become an int, so "0AFF0A" gives 720650.
        return Integer.parseInt(this.screenColor, 16);
    }

    public void cc_setScreenColor(int rgb) {
        // Masking keeps the low 24 bits, so 0x1FF0000 becomes "FF0000" and -1 becomes "FFFFFF".
        // The field is set directly, with no screen-changed event.
        this.screenColor = String.format("%06X", rgb & 0xFFFFFF);
        cc_sync();
    }


    public String cc_getScreenText() { return this.screenText; }

    public void cc_setScreenText(String text) {
        // This applies the same rule as sanitizeScreenText, but no screen-changed event is queued.
        this.screenText = (text == null || text.trim().isEmpty()) ? DEFAULT_TEXT : text;
        cc_sync();
    }

    /**
     * Works like markDirtyAndSync, and also sends the fields to players tracking this block
     * through S2CSyncFields.
     */
    private void cc_sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            if (level instanceof ServerLevel serverLevel) {
                S2CSyncFields.syncToTracking(serverLevel, worldPosition, this);
            }
        }
    }


    public String cc_getStreamUrl() { return this.streamUrl == null ? "" : this.streamUrl; }

    public String getNowPlaying() { return nowPlaying; }

    public void acceptNowPlaying(String title) {
        // The title is trimmed and line breaks become spaces, so "A\r\nB" becomes "A  B". It is
        // neither marked dirty nor synced, only reported to computers.
        String next = title == null ? "" : title.trim().replace('\r', ' ').replace('\n', ' ');
        if (next.equals(this.nowPlaying)) return;
        this.nowPlaying = next;
        computer_event("openfm_now_playing", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), this.nowPlaying);
    }

    private void clearNowPlaying() {
        if (this.nowPlaying.isEmpty()) return;
        this.nowPlaying = "";
        computer_event("openfm_now_playing", worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), "");
    }

    private void computer_event(String event, Object... args) {
        // Events leave only from a server level. Each computer mod is checked on its own, so when
        // both are loaded, both receive the same event.
        if (level == null || level.isClientSide) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        if (Services.PLATFORM.isModLoaded("computercraft")) {
            invokeComputerEvent("me.belnonor.openfm.compat.cc.CCEvents", serverLevel, event, args);
        }
        if (Services.PLATFORM.isModLoaded("opencomputers")) {
            invokeComputerEvent("me.belnonor.openfm.compat.oc.OpenFMRadioDriver", serverLevel, event, args);
        }
    }

    private void invokeComputerEvent(String className, ServerLevel serverLevel, String event, Object[] args) {
        try {
            // The compat class is found by name at call time, so this class never refers to it
            // directly. Any failure, such as a missing class or queue method, is swallowed and the
            // event is dropped.
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod("queue", ServerLevel.class, BlockPos.class, String.class, Object[].class);
            method.invoke(null, serverLevel, worldPosition, event, args);
        } catch (Throwable ignored) {
        }
    }

}
