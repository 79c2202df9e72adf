/*
 * Lets a client report the song title it hears from a radio stream, and lets the server store it
 * on the radio only if the report is believable. The constructor turns a null URL or title into an
 * empty string and cleans the title. The codec caps the URL at 2048 and the title at 256
 * characters when writing and reading. handle rate-limits reports per player through a shared
 * static map of last report times. It then requires a loaded, playing radio with volume above zero
 * whose current URL equals the reported one. Last, the player must be within 48 blocks of the
 * radio or of a speaker linked to it.
 */
package me.belnonor.openfm.net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class C2SNowPlaying implements CustomPacketPayload {

    private static final int MAX_TITLE_LENGTH = 256;
    private static final int MAX_URL_LENGTH = 2048;
    /**
     * Squared to 2304 in canHearRadio so distances compare without a square root; divided by 16
     * and rounded up it gives a chunk radius of 3.
     */
    private static final double HEARING_VALIDATION_RANGE = 48.0D;
    /**
     * 250 ms, in the nanosecond units of System.nanoTime.
     */
    private static final long MIN_REPORT_INTERVAL_NANOS = 250_000_000L;

    /**
     * Shared by all handle calls, with one entry per player who has reported. A plain HashMap, so
     * handle must run on a single thread.
     */
    private static final Map<UUID, Long> LAST_REPORT_TIME = new HashMap<>();

    public static final Type<C2SNowPlaying> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("openfm", "now_playing"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SNowPlaying> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> C2SNowPlaying.encode(msg, buf),
                    buf -> C2SNowPlaying.decode(buf)
            );

    private final ResourceKey<Level> radioDimension;
    private final BlockPos radioPos;
    private final String streamUrl;
    private final String title;

    public C2SNowPlaying(ResourceKey<Level> radioDimension, BlockPos radioPos, String streamUrl, String title) {
        this.radioDimension = radioDimension;
        // immutable() stops a mutable position passed by the caller from changing the message
        // afterwards.
        this.radioPos = radioPos.immutable();
        this.streamUrl = streamUrl == null ? "" : streamUrl;
        this.title = sanitizeTitle(title == null ? "" : title);
    }

    private static C2SNowPlaying decode(FriendlyByteBuf buf) {
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, buf.readResourceLocation());
        BlockPos radioPos = buf.readBlockPos();
        String url = buf.readUtf(MAX_URL_LENGTH);
        String songTitle = buf.readUtf(MAX_TITLE_LENGTH);
        return new C2SNowPlaying(dimension, radioPos, url, songTitle);
    }

    private static void encode(C2SNowPlaying msg, FriendlyByteBuf buf) {
        buf.writeResourceLocation(msg.radioDimension.location());
        buf.writeBlockPos(msg.radioPos);
        buf.writeUtf(msg.streamUrl, MAX_URL_LENGTH);
        buf.writeUtf(msg.title, MAX_TITLE_LENGTH);
    }

    public static void handle(C2SNowPlaying msg, ServerPlayer player) {
        // nanoTime suits intervals because it does not follow wall-clock changes. For example,
        // reports at 0 ms and 200 ms give 200,000,000 < 250,000,000, so the second is dropped and
        // the stored time stays at 0.
        long now = System.nanoTime();
        Long previousTime = LAST_REPORT_TIME.get(player.getUUID());
        if (previousTime != null && now - previousTime < MIN_REPORT_INTERVAL_NANOS) {
            return;
        }
        // The time is stored before any of the checks below, so a report that is later rejected
        // still opens a new 250 ms window.
        LAST_REPORT_TIME.put(player.getUUID(), now);

        ServerLevel radioLevel = player.level().getServer().getLevel(msg.radioDimension);
        if (radioLevel == null || !radioLevel.isLoaded(msg.radioPos)) {
            return;
        }

        BlockEntity blockEntity = radioLevel.getBlockEntity(msg.radioPos);
        if (!(blockEntity instanceof RadioBlockEntity radio)) {
            return;
        }
        if (!radio.isPlaying() || radio.getVolume() <= 0) {
            return;
        }

        // A title for a stream the radio is no longer playing is ignored, for example one sent for
        // the old URL just after the URL changed.
        if (!radio.getStreamUrl().equals(msg.streamUrl)) {
            return;
        }

        if (!canHearRadio(player, msg.radioDimension, msg.radioPos)) {
            return;
        }

        // An empty title, including one that was only whitespace before trimming, leaves the
        // radio's current title untouched.
        if (!msg.title.isEmpty()) {
            radio.acceptNowPlaying(msg.title);
        }
    }

    private static boolean canHearRadio(ServerPlayer player, ResourceKey<Level> radioDimension, BlockPos radioPos) {
        double maxDistanceSquared = HEARING_VALIDATION_RANGE * HEARING_VALIDATION_RANGE;
        // Direct hearing needs the same dimension and a distance of at most 48 from the radio
        // block's centre.
        if (player.level().dimension().equals(radioDimension)
                && Vec3.atCenterOf(radioPos).distanceToSqr(player.position()) <= maxDistanceSquared) {
            return true;
        }

        // Otherwise look for a nearby speaker linked to this radio
        ServerLevel playerLevel = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        // ceil(48 / 16) = 3, so a 7 by 7 square of chunks around the player's chunk is searched.
        // Each speaker's own distance check still applies.
        int chunkRadius = (int) Math.ceil(HEARING_VALIDATION_RANGE / 16.0D);
        int centerChunkX = SectionPos.blockToSectionCoord(playerPos.getX());
        int centerChunkZ = SectionPos.blockToSectionCoord(playerPos.getZ());

        for (int chunkX = centerChunkX - chunkRadius; chunkX <= centerChunkX + chunkRadius; chunkX++) {
            for (int chunkZ = centerChunkZ - chunkRadius; chunkZ <= centerChunkZ + chunkRadius; chunkZ++) {
                // getChunkNow returns only chunks that are already loaded, so this search never
                // loads chunks; missing ones are skipped.
                LevelChunk chunk = playerLevel.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) {
                    continue;
                }

                for (BlockEntity nearby : chunk.getBlockEntities().values()) {
                    // Speakers are searched in the player's own level, while their link may name
                    // another dimension. This lets a linked speaker make a radio in another
                    // dimension audible.
                    if (nearby instanceof SpeakerBlockEntity speaker
                            && radioDimension.equals(speaker.getLinkedDim())
                            && radioPos.equals(speaker.getLinkedRadioPos())
                            && Vec3.atCenterOf(speaker.getBlockPos()).distanceToSqr(player.position()) <= maxDistanceSquared) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private static String sanitizeTitle(String title) {
        // Trimming runs before line breaks become spaces, so a trailing newline is removed rather
        // than turned into a trailing space.
        String sanitized = title.trim().replace('\r', ' ').replace('\n', ' ');
        if (sanitized.length() > MAX_TITLE_LENGTH) {
            int end = MAX_TITLE_LENGTH;
            // If the cut at 256 would split a surrogate pair, because char 255 is a high
            // surrogate, the cut moves to 255 so no lone half is kept.
            if (Character.isHighSurrogate(sanitized.charAt(end - 1))) {
                end--;
            }
            sanitized = sanitized.substring(0, end);
        }
        return sanitized;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
