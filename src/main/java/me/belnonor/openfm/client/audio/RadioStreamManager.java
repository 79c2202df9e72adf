/*
 * Keeps the client-side audio for radio blocks in line with the state each radio is asked to play,
 * keyed by the radio's block position. applyState, setDesired and clearDesired record the wanted
 * URL, volume and dimension in DESIRED. clientTick, run each client tick, reconciles DESIRED with
 * PLAYERS: it drops radios whose radio and emitter chunks are all unloaded, picks the nearest of
 * the radio and its registered emitters as the sound source, and starts, updates or stops players.
 * Stream titles from a player are cached for getNowPlaying and, when they change, sent to the
 * server on the main thread. Leaving the world or changing level clears all of this state.
 */
package me.belnonor.openfm.client.audio;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.belnonor.openfm.net.C2SNowPlaying;
import me.belnonor.openfm.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RadioStreamManager {

    /**
     * Wanted state for one radio. A lastWorldPos equal to Vec3.ZERO counts as no previous
     * position, so the next tick places the sound directly instead of gliding.
     */
    private static final class Desired {
        final BlockPos pos;
        volatile ResourceKey<Level> radioDimension = Level.OVERWORLD;
        volatile String url = "";
        volatile int vol = 0;
        volatile Vec3 worldPos = Vec3.ZERO;
        volatile Vec3 lastWorldPos = Vec3.ZERO;
        /**
         * Earliest time in ms at which a new player may be started. It is set to two seconds after
         * each start, so a stream that keeps stopping is retried at most every two seconds; a URL
         * change resets it to zero.
         */
        volatile long nextRestartAtMs = 0L;

        Desired(BlockPos pos) {
            this.pos = pos.immutable();
        }
    }

    private static final Map<BlockPos, Desired> DESIRED = new ConcurrentHashMap<>();
    private static final Map<BlockPos, RadioStreamPlayer> PLAYERS = new ConcurrentHashMap<>();

    // radioPos -> (emitterPos -> worldPos)
    private static final Map<BlockPos, Map<BlockPos, Vec3>> RADIO_EMITTERS = new ConcurrentHashMap<>();

    /**
     * Level seen on the previous tick. A different non-null previous level means the world or
     * dimension changed, which triggers stopAll.
     */
    private static Level lastLevel = null;

    /**
     * Last non-empty, trimmed title per radio. It is removed whenever that radio's player is
     * stopped or its entry is dropped.
     */
    private static final Map<BlockPos, String> NOW_PLAYING = new ConcurrentHashMap<>();

    public static String getNowPlaying(BlockPos pos) {
        if (pos == null) return null;
        return NOW_PLAYING.get(pos);
    }

    private RadioStreamManager() {}

    /** Call when an emitter is placed / registered for a radio. */
    public static void setEmitterForRadio(BlockPos radioPos, BlockPos emitterPos, Vec3 worldPos) {
        if (radioPos == null || emitterPos == null) return;
        BlockPos r = radioPos.immutable();
        BlockPos e = emitterPos.immutable();
        // With no world position given, the sound source defaults to the emitter block's center.
        Vec3 wp = (worldPos == null) ? Vec3.atCenterOf(e) : worldPos;
        System.out.println("[OpenFM][Emitter] radio=" + radioPos + " + emitter=" + emitterPos);
        RADIO_EMITTERS.computeIfAbsent(r, k -> new ConcurrentHashMap<>()).put(e, wp);
    }

    /** Call when an emitter is removed / should be unregistered. */
    public static void clearEmitterForRadio(BlockPos radioPos, BlockPos emitterPos) {
        if (radioPos == null || emitterPos == null) return;
        Map<BlockPos, Vec3> m = RADIO_EMITTERS.get(radioPos);
        if (m != null) {
            m.remove(emitterPos);
            // Drops the empty inner map, so hasLoadedEmitter and clientTick treat the radio as
            // having no emitters.
            if (m.isEmpty()) RADIO_EMITTERS.remove(radioPos);
        }
    }

    /** Call when radio is removed, or to force-disconnect all emitters from a radio. */
    public static void clearAllEmittersForRadio(BlockPos radioPos) {
        if (radioPos == null) return;
        RADIO_EMITTERS.remove(radioPos);
    }

    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        long now = System.currentTimeMillis();

        // With no world or player there is nothing to hear, so every player and all state are
        // discarded.
        if (mc.level == null || mc.player == null) {
            stopAll();
            lastLevel = mc.level;
            return;
        }

        if (lastLevel != null && lastLevel != mc.level) stopAll();
        lastLevel = mc.level;

        Vec3 listener = mc.gameRenderer.getMainCamera().getPosition();

        // 1) Ensure players for desired entries
        Iterator<Map.Entry<BlockPos, Desired>> it = DESIRED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Desired> e = it.next();
            BlockPos pos = e.getKey();
            Desired d = e.getValue();

            // Only keep "visible" if radio chunk is loaded in this dimension OR any connected emitter chunk is loaded
            if (!(d.radioDimension.equals(mc.level.dimension()) && mc.level.hasChunkAt(pos)) && !hasLoadedEmitter(mc.level, pos)) {
                stopPlayer(pos);
                it.remove();
                NOW_PLAYING.remove(pos);
                clearAllEmittersForRadio(pos);
                continue;
            }

            // clearDesired sets the volume to 0 and the URL to empty, so such an entry is removed
            // here on the next tick.
            boolean shouldPlay = d.vol > 0 && d.url != null && !d.url.isEmpty();
            if (!shouldPlay) {
                stopPlayer(pos);
                it.remove();
                NOW_PLAYING.remove(pos);
                continue;
            }

            // --- RADIO + multiple emitters selection (closest wins) ---
            final boolean radioLoaded = d.radioDimension.equals(mc.level.dimension()) && mc.level.hasChunkAt(pos);

            // targetPos will be set to radio center if loaded, otherwise closest emitter
            Vec3 targetPos = blockCenter(pos);

            Map<BlockPos, Vec3> emitters = RADIO_EMITTERS.get(pos);
            if (emitters != null && !emitters.isEmpty()) {
                // Closest wins by squared distance. For example, a loaded radio at distance² 100
                // loses to an emitter at 25. If the radio is not loaded, the search starts from
                // infinity, so any emitter wins; if no emitter has a position, bestPos stays null
                // and the target stays the radio center.
                double bestDist2 = radioLoaded ? targetPos.distanceToSqr(listener) : Double.POSITIVE_INFINITY;
                Vec3 bestPos = radioLoaded ? targetPos : null;

                for (Map.Entry<BlockPos, Vec3> ee : emitters.entrySet()) {
                    BlockPos epos = ee.getKey();

                    // prune emitters whose chunk isn't loaded anymore
                    if (!mc.level.hasChunkAt(epos)) {
                        // Removing during iteration is allowed because the inner maps are
                        // ConcurrentHashMaps, whose iterators do not fail on concurrent change.
                        emitters.remove(epos);
                        continue;
                    }

                    Vec3 wp = ee.getValue();
                    if (wp == null) continue;

                    double d2 = wp.distanceToSqr(listener);
                    if (d2 < bestDist2) {
                        bestDist2 = d2;
                        bestPos = wp;
                    }
                }

                if (bestPos != null) targetPos = bestPos;

                if (emitters.isEmpty()) {
                    RADIO_EMITTERS.remove(pos);
                }
            }

            // Smooth towards the chosen target whenever there is a previous position,
            // so switching between radio and emitter doesn't jump.
            if (d.lastWorldPos != null && !d.lastWorldPos.equals(Vec3.ZERO)) {
                // Each tick moves 35% of the remaining distance. Going from x=0 to x=10 gives 3.5,
                // then 5.775, and so on, closing in on the target.
                Vec3 smooth = lerp(d.lastWorldPos, targetPos, 0.35);
                d.worldPos = smooth;
                d.lastWorldPos = smooth;
            } else {
                d.worldPos = targetPos;
                d.lastWorldPos = targetPos;
            }

            // --- player handling ---
            RadioStreamPlayer p = PLAYERS.get(pos);
            if (p == null || p.isStopped()) {
                // Inside the two-second window after the last start, nothing is restarted and the
                // player is not updated this tick.
                if (now < d.nextRestartAtMs) continue;

                // Clears any stopped player still in the map before it is replaced.
                stopPlayer(pos);
                System.out.println("[OpenFM][Player] start at " + pos + " url=" + d.url + " vol=" + d.vol);

                // Captured at start, so the title callback reports the stream this player was
                // created for, even if d changes later.
                final ResourceKey<Level> radioDimension = d.radioDimension;
                final String streamUrl = d.url;

                RadioStreamPlayer np = new RadioStreamPlayer(d.url, d.worldPos, d.vol, title -> {
                    if (title == null) return;
                    String t = title.trim();
                    if (t.isEmpty()) return;

                    // put returns the previous title, so repeated metadata with the same title
                    // sends nothing to the server.
                    String previous = NOW_PLAYING.put(pos, t);

                    if (!t.equals(previous)) {
                        reportNowPlaying(radioDimension, pos, streamUrl, t);
                    }
                });
                PLAYERS.put(pos, np);
                np.start();
                d.nextRestartAtMs = now + 2000L;
            } else {
                // A running player gets the smoothed position and current volume, then ticks with
                // the camera position as listener.
                p.setWorldPos(d.worldPos);
                p.setVolume(d.vol);
                p.tick(listener);
            }
        }

        // 2) Stop players whose DESIRED was removed or that have stopped
        Iterator<Map.Entry<BlockPos, RadioStreamPlayer>> it2 = PLAYERS.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry<BlockPos, RadioStreamPlayer> e = it2.next();
            BlockPos pos = e.getKey();
            RadioStreamPlayer p = e.getValue();
            // Catches players whose entry was removed in the first loop or elsewhere, and players
            // that ended on their own.
            if (!DESIRED.containsKey(pos) || p.isStopped()) {
                p.stop();
                it2.remove();
                NOW_PLAYING.remove(pos);
            }
        }
    }

    public static void stopAll() {
        for (RadioStreamPlayer p : PLAYERS.values()) p.stop();
        PLAYERS.clear();
        DESIRED.clear();
        NOW_PLAYING.clear();
        RADIO_EMITTERS.clear(); // wipe emitter connections too
        // Resetting lastLevel keeps the next tick from treating the current level as a change.
        lastLevel = null;
    }

    public static void applyState(BlockPos pos, String url, int volume0to10) {
        String safeUrl = url == null ? "" : url.trim();
        // Volume is clamped to 0..10: 15 becomes 10 and -3 becomes 0. An empty URL or zero volume
        // removes the radio at once rather than on the next tick.
        int vol = Math.max(0, Math.min(10, volume0to10));

        if (safeUrl.isEmpty() || vol == 0) {
            DESIRED.remove(pos);
            stopPlayer(pos);
            NOW_PLAYING.remove(pos);
            return;
        }

        Desired d = DESIRED.computeIfAbsent(pos, Desired::new);
        Level level = Minecraft.getInstance().level;
        d.radioDimension = (level == null) ? Level.OVERWORLD : level.dimension();
        setUrl(d, safeUrl);
        d.vol = vol;
        // Only worldPos is set; lastWorldPos is left as it was, so the next tick glides from the
        // previous position.
        d.worldPos = blockCenter(pos);
    }

    /**
     * A new URL starts on the next tick, also when the old stream has already ended. A player on a
     * different URL is stopped here; the tick loop then starts the new stream.
     */
    private static void setUrl(Desired d, String url) {
        // A changed URL clears the restart delay, so the new stream starts on the very next tick.
        if (!url.equals(d.url)) d.nextRestartAtMs = 0L;
        RadioStreamPlayer existing = PLAYERS.get(d.pos);
        if (existing != null && !existing.matches(url)) {
            stopPlayer(d.pos);
            NOW_PLAYING.remove(d.pos);
        }
        d.url = url;
    }

    /**
     * Removed from the map before stop, so the tick loops never see a player that is being
     * stopped.
     */
    private static void stopPlayer(BlockPos pos) {
        RadioStreamPlayer p = PLAYERS.remove(pos);
        if (p != null) p.stop();
    }

    private static Vec3 blockCenter(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /**
     * Only chunk loading in the given level is checked. Emitters carry no dimension of their own.
     */
    private static boolean hasLoadedEmitter(Level level, BlockPos radioPos) {
        Map<BlockPos, Vec3> emitters = RADIO_EMITTERS.get(radioPos);
        if (emitters == null || emitters.isEmpty()) return false;

        // treat "chunk loaded" as the only requirement
        return emitters.keySet().stream().anyMatch(level::hasChunkAt);
    }

    /**
     * Linear interpolation: t=0 gives a and t=1 gives b.
     */
    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(
                a.x + (b.x - a.x) * t,
                a.y + (b.y - a.y) * t,
                a.z + (b.z - a.z) * t
        );
    }

    /**
     * Uses the current level's dimension, or the overworld when no level is loaded.
     */
    public static void setDesired(BlockPos pos, String url, int vol, Vec3 worldPos) {
        Minecraft mc = Minecraft.getInstance();
        ResourceKey<Level> dimension = (mc.level == null) ? Level.OVERWORLD : mc.level.dimension();
        setDesired(dimension, pos, url, vol, worldPos);
    }

    /**
     * Volume is stored as given. In clientTick any value above zero with a non-empty URL counts as
     * playing. Setting lastWorldPos as well makes the sound start exactly at this position, with
     * no glide.
     */
    public static void setDesired(ResourceKey<Level> dimension, BlockPos pos, String url, int vol, Vec3 worldPos) {
        if (pos == null) return;

        Desired d = DESIRED.computeIfAbsent(pos.immutable(), Desired::new);
        d.radioDimension = (dimension == null) ? Level.OVERWORLD : dimension;
        setUrl(d, (url == null) ? "" : url);
        d.vol = vol;

        Vec3 targetPos = (worldPos == null) ? Vec3.atCenterOf(pos) : worldPos;
        d.worldPos = targetPos;
        d.lastWorldPos = targetPos;
    }

    private static void reportNowPlaying(ResourceKey<Level> dimension, BlockPos pos, String streamUrl, String title) {
        Minecraft mc = Minecraft.getInstance();
        // Runs on the client main thread. The title is sent only while the radio still wants the
        // same URL in the same dimension.
        mc.execute(() -> {
            if (mc.level == null || mc.player == null) return;

            Desired current = DESIRED.get(pos);
            if (current == null || !streamUrl.equals(current.url) || !dimension.equals(current.radioDimension)) return; // stream changed before we got back on main thread

            Net.sendToServer(new C2SNowPlaying(dimension, pos, streamUrl, title));
        });
    }

    /**
     * Only blanks the URL and volume. The player is stopped and the entry removed on the next
     * clientTick, and until then the cached title stays.
     */
    public static void clearDesired(BlockPos pos) {
        if (pos == null) return;

        Desired d = DESIRED.get(pos);
        if (d != null) {
            d.url = "";
            d.vol = 0;
        }
    }
}
