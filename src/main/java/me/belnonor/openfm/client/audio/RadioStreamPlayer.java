/*
 * Streams an internet radio URL into one positional OpenAL source. A daemon decoder thread fetches
 * the URL, follows M3U playlists up to a fixed depth, strips interleaved ICY metadata to report
 * titles, and decodes the audio into 16-bit PCM chunks of about 400 ms. It pushes those chunks
 * into a bounded queue that the OpenAL side reads. Once the first chunk reveals the stream format,
 * OpenAL setup is posted to the Minecraft client thread and primes buffers from the queue. Each
 * tick then refills played buffers, repeats the last chunk with fades when data runs short, and
 * eases the gain toward a target set by distance and volume. stopInternal takes effect once: it
 * interrupts the decoder and frees the source, buffers and pooled native memory through a
 * client-thread task.
 */
package me.belnonor.openfm.client.audio;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import me.belnonor.openfm.config.OpenFMClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.openal.AL10;
import org.lwjgl.system.MemoryUtil;

/**
 * One instance plays one URL; start, tick and stop drive it, and matches lets a caller reuse a
 * player for the same URL.
 */
public final class RadioStreamPlayer {

    /**
     * Gates every log call; alCheck and the low-queue warning in tick print regardless.
     */
    private static final boolean DEBUG = true;

    /**
     * Counts playlist hops, not requests: openAudioResponse tries depth 0 through 5, so at most
     * six GETs are made.
     */
    private static final int MAX_PLAYLIST_DEPTH = 5;

    /**
     * Target length of each PCM chunk and OpenAL buffer; with six buffers, about 2.4 s of audio is
     * queued at most.
     */
    private static final int BUFFER_MS = 400;
    private static final int NUM_AL_BUFFERS = 6;

    /**
     * Within 2 blocks the distance factor is 1, beyond 32 it is 0, and in between computeGain
     * applies a squared linear falloff.
     */
    private static final double REF_DISTANCE = 2.0;
    private static final double MAX_DISTANCE = 32.0;

    // Smooth gain changes so the level doesn't hard-step
    private static final float GAIN_SMOOTH = 0.18f;

    private final String url;
    /**
     * Written by setWorldPos and read by tick and OpenAL setup, so it is volatile; each read takes
     * one snapshot so x, y and z come from the same vector.
     */
    private volatile Vec3 worldPos;
    private volatile int volume0to10;

    /**
     * running means start has been called and not yet undone; stopped flips once to true and stays
     * there, and every loop and tick checks it.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Zero means no source exists yet or it has been deleted; tick and OpenAL setup both test for
     * this.
     */
    private int alSource = 0;
    private int[] alBuffers; // size = NUM_AL_BUFFERS

    /**
     * These defaults are replaced by the decoder thread after the first chunk, before OpenAL setup
     * is posted, so the buffers are filled with the detected format.
     */
    private volatile int sampleRate = 44100;
    private volatile int channels = 2;
    private volatile int alFormat = AL10.AL_FORMAT_STEREO16;

    /**
     * Initial guess of 44100 Hz stereo 16-bit over 400 ms, which is 44100*2*2*400/1000 = 70560
     * bytes; it is recomputed from the decoded format.
     */
    private volatile int pcmBytesPerBuffer = 44100 * 2 * 2 * BUFFER_MS / 1000; // init guess

    /**
     * Holds up to 32 decoded chunks, about 12.8 s at 400 ms each, between the decoder thread and
     * the OpenAL side; a full queue makes the decoder wait up to a second per offer.
     */
    private final ArrayBlockingQueue<byte[]> pcmQueue = new ArrayBlockingQueue<>(32);
    private Thread decodeThread;

    // NIO pool
    private final Deque<ByteBuffer> directPool = new ArrayDeque<>();
    /**
     * Size that every pooled direct buffer shares; recycleDirect returns only buffers of exactly
     * this capacity to the pool.
     */
    private int pooledCapacity = 0;

    /**
     * Last fresh chunk taken from the queue; tick replays a clone of it when no new chunk arrives
     * in time.
     */
    private volatile byte[] lastPcm = null;

    /**
     * Starts at 0 so playback fades in over the first ticks instead of starting at full level.
     */
    private float currentGain = 0.0f;

    /** Buffers queued at setup; tick queues the rest as their first chunks arrive. */
    private int primedBuffers = 0;

    /**
     * Crossfade length: at 44100 Hz, 6 ms is 264 frames, limited to half a chunk.
     */
    private static final double XFADE_MS = 6.0;
    /**
     * Interleaved samples, channels per frame, so the array length is prevTailFrames * channels.
     */
    private short[] prevTail = null;              // tail of the last buffer
    private int prevTailFrames = 0;               // frames stored in prevTail

    /**
     * Most recent distinct ICY title, written by the decoder thread and read through
     * getNowPlaying.
     */
    private volatile String nowPlaying = null;
    /**
     * May be null; it is called on the decoder thread, and anything it throws is swallowed.
     */
    private final Consumer<String> onMetadataTitle;

    public RadioStreamPlayer(String url, Vec3 worldPos, int volume0to10) {
        this(url, worldPos, volume0to10, null);
    }

    /**
     * The volume is clamped to 0..10 here and in setVolume, so computeGain never sees a value
     * outside that range.
     */
    public RadioStreamPlayer(String url, Vec3 worldPos, int volume0to10, Consumer<String> onMetadataTitle) {
        this.url = url;
        this.worldPos = worldPos;
        this.volume0to10 = clamp0to10(volume0to10);
        this.onMetadataTitle = onMetadataTitle;
    }

    public boolean matches(String url) { return this.url.equals(url); }
    public void setWorldPos(Vec3 pos) { this.worldPos = pos; }
    public void setVolume(int v) { this.volume0to10 = clamp0to10(v); }
    public boolean isStopped() { return stopped.get(); }
    public String getNowPlaying() { return nowPlaying; }

    /**
     * The compare-and-set makes repeated calls start only one decoder thread; OpenAL is set up
     * later, once audio is decoded.
     */
    public void start() {
        if (!running.compareAndSet(false, true)) return;
        log("start() url=" + url);
        startDecoderThread();
    }

    public void stop() {
        stopInternal();
    }

    /**
     * Does nothing until OpenAL setup has created a source. It then updates the position, queues
     * any still-unprimed buffers, and eases the gain. Each played buffer is refilled with a fresh
     * or repeated chunk, and an idle source is restarted.
     */
    public void tick(Vec3 listenerPos) {
        if (!running.get() || stopped.get() || alSource == 0) return;

        double dist = listenerPos.distanceTo(worldPos);
        Vec3 p = worldPos;
        AL10.alSource3f(alSource, AL10.AL_POSITION, (float) p.x, (float) p.y, (float) p.z);

        // Buffers left empty at setup are queued as their first chunks arrive.
        byte[] next;
        // Polls with no wait, so buffers left out at setup are queued in order by index as chunks
        // become available, without blocking the tick.
        while (primedBuffers < NUM_AL_BUFFERS && (next = pollPcm(0)) != null) {
            lastPcm = next;
            ByteBuffer bb = toDirect(next);
            AL10.alBufferData(alBuffers[primedBuffers], alFormat, bb, sampleRate);
            recycleDirect(bb);
            AL10.alSourceQueueBuffers(alSource, alBuffers[primedBuffers++]);
        }

        float targetGain = computeGain(dist, volume0to10);
        // Exponential approach: with a target of 1.0 from 0, the gain is 0.18 after one tick,
        // 0.3276 after two, and so on.
        currentGain += (targetGain - currentGain) * GAIN_SMOOTH;
        AL10.alSourcef(alSource, AL10.AL_GAIN, currentGain);

        // Each processed buffer has finished playing and can be refilled and queued again, which
        // keeps the same buffer count circulating.
        int processed = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_PROCESSED);
        while (processed-- > 0) {
            int buf = AL10.alSourceUnqueueBuffers(alSource);
            if (buf == 0) continue;

            // Waits up to 10 ms per buffer; with several processed buffers and an empty queue,
            // this can add tens of milliseconds to one tick.
            byte[] pcm = pollPcm(10);

            if (pcm == null) {
                pcm = lastPcm == null ? null : lastPcm.clone(); // repeat
            } else {
                lastPcm = pcm; // update only when we got fresh data
            }
            if (pcm == null) continue; // nothing to feed yet

            // Fresh chunks join seamlessly; only a repeated copy, which joins neither neighbour,
            // fades in and out.
            if (pcm != lastPcm) applyRamp16le(pcm, channels, sampleRate);

            ByteBuffer bb = toDirect(pcm);
            AL10.alBufferData(buf, alFormat, bb, sampleRate);
            recycleDirect(bb);

            AL10.alSourceQueueBuffers(alSource, buf);
        }

        // A source that runs out of queued buffers stops by itself, so it is restarted here once
        // any buffer is queued again.
        int state = AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE);
        if (state != AL10.AL_PLAYING) {
            int queued = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_QUEUED);
            if (queued <= 2) {
                System.out.println("[OpenFM][AL] LOW QUEUED=" + queued + " pcmQueue=" + pcmQueue.size());
            }
            if (queued > 0) AL10.alSourcePlay(alSource);
        }
    }

    private static int clamp0to10(int v) { return Math.max(0, Math.min(10, v)); }

    /**
     * Example with a client multiplier of 1.0: at distance 17, t = (17-2)/30 = 0.5 and dg = 0.25;
     * volume 8 gives 0.8 * 0.25 = 0.2. The result is clamped to 0..1.
     */
    private static float computeGain(double dist, int volume0to10) {
        if (volume0to10 <= 0) return 0.0f;

        double user = volume0to10 / 10.0;
        double clientMul = OpenFMClientConfig.RADIO_VOLUME.get();

        double dg;
        if (dist <= REF_DISTANCE) dg = 1.0;
        else if (dist >= MAX_DISTANCE) dg = 0.0;
        else {
            double t = (dist - REF_DISTANCE) / (MAX_DISTANCE - REF_DISTANCE);
            double g = 1.0 - t;
            dg = g * g;
        }

        double gain = user * dg * clientMul;
        if (gain <= 0.0) return 0.0f;
        if (gain >= 1.0) return 1.0f;
        return (float) gain;
    }

    /**
     * Fades a 16-bit little-endian chunk in over its first 4 ms and out over its last 4 ms, in
     * place. Each sample in a frame gets the same linear factor.
     */
    private static void applyRamp16le(byte[] pcm, int channels, int sampleRate) {
        if (pcm == null || pcm.length < 4) return;

        // bytes per sample-frame(1프레임 = channels개의 16-bit 샘플)
        final int bytesPerSampleFrame = channels * 2;

        // 전체 sample-frame 수
        final int totalFrames = pcm.length / bytesPerSampleFrame;
        if (totalFrames <= 0) return;

        // 앞/뒤 ramp 길이(ms) → frame 수
        final double rampMs = 4;
        // At 44100 Hz this is 176 frames; the cap at half the chunk keeps the fade-in and fade-out
        // ranges from overlapping on short chunks.
        int rampFrames = (int) (sampleRate * (rampMs / 1000.0));
        rampFrames = Math.min(rampFrames, totalFrames / 2); // 충돌 방지
        if (rampFrames <= 0) return;

        // ---- Fade-in ----
        for (int f = 0; f < rampFrames; f++) {
            // The factor runs from 0 up to (rampFrames-1)/rampFrames, so the first frame is silent
            // and the fade never quite reaches full level.
            float g = (float) f / (float) rampFrames;
            int base = f * bytesPerSampleFrame;

            for (int c = 0; c < channels; c++) {
                int i = base + c * 2;

                int lo = pcm[i] & 0xFF;
                // The high byte keeps its sign, so combining it with the masked low byte rebuilds
                // the signed 16-bit sample.
                int hi = pcm[i + 1];
                short s = (short) (lo | (hi << 8));

                int v = (int) (s * g);
                pcm[i] = (byte) (v & 0xFF);
                pcm[i + 1] = (byte) ((v >> 8) & 0xFF);
            }
        }

        // ---- Fade-out ----
        for (int f = 0; f < rampFrames; f++) {
            // Mirrors the fade-in: the factor falls from (rampFrames-1)/rampFrames to 0, so the
            // chunk's final frame is silent.
            float g = (float) (rampFrames - 1 - f) / (float) rampFrames;
            int frameIndex = totalFrames - rampFrames + f;
            int base = frameIndex * bytesPerSampleFrame;

            for (int c = 0; c < channels; c++) {
                int i = base + c * 2;

                int lo = pcm[i] & 0xFF;
                int hi = pcm[i + 1];
                short s = (short) (lo | (hi << 8));

                int v = (int) (s * g);
                pcm[i] = (byte) (v & 0xFF);
                pcm[i + 1] = (byte) ((v >> 8) & 0xFF);
            }
        }
    }

    /**
     * Blends the head of this chunk with the stored tail of the previous chunk using linear
     * weights. It then saves this chunk's last xfadeFrames frames as the next tail. The state
     * lives in prevTail and prevTailFrames, and stopInternal resets it.
     */
    private void applyCrossfade16le(byte[] pcm) {
        if (pcm == null || pcm.length < 4) return;
        if (channels < 1) return;

        final int bytesPerFrame = channels * 2;
        final int totalFrames = pcm.length / bytesPerFrame;
        if (totalFrames <= 0) return;

        // Example at 44100 Hz with a 17640-frame chunk: min(8820, 264.6) gives 264 frames; the
        // floor of 1 keeps a tiny chunk from getting a zero-length fade.
        int xfadeFrames = (int)Math.max(1, Math.min(totalFrames / 2, sampleRate * (XFADE_MS / 1000.0)));

        final int neededTailSamples = xfadeFrames * channels;

        // 이전 tail이 있으면: 이번 버퍼의 head와 blend
        if (prevTail != null && prevTailFrames > 0) {
            // The previous tail may have been stored at a different length, so only the frames
            // both sides have are blended.
            int blendFrames = Math.min(xfadeFrames, prevTailFrames);

            for (int f = 0; f < blendFrames; f++) {
                float t = (float) f / (float) blendFrames;
                float a = 1.0f - t;

                int baseByte = f * bytesPerFrame;
                int baseTail = f * channels;

                for (int c = 0; c < channels; c++) {
                    int i = baseByte + c * 2;

                    // current sample (s16le)
                    short cur = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
                    short tail = prevTail[baseTail + c];

                    // At f = 0 the output is all tail; the weight then shifts linearly toward the
                    // current sample.
                    int mixed = (int) (tail * a + cur * t);

                    pcm[i]     = (byte) (mixed & 0xFF);
                    pcm[i + 1] = (byte) ((mixed >> 8) & 0xFF);
                }
            }
        }

        // 다음 crossfade를 위해 이번 버퍼의 tail 저장
        if (prevTail == null || prevTail.length != neededTailSamples) {
            // The tail array is reused unless the frame count or channel count changes its needed
            // length.
            prevTail = new short[neededTailSamples];
        }
        prevTailFrames = xfadeFrames;

        int startFrame = totalFrames - xfadeFrames;
        for (int f = 0; f < xfadeFrames; f++) {
            int frameIndex = startFrame + f;
            int baseByte = frameIndex * bytesPerFrame;
            int baseTail = f * channels;

            for (int c = 0; c < channels; c++) {
                int i = baseByte + c * 2;
                short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
                prevTail[baseTail + c] = s;
            }
        }
    }


    /**
     * Posted to the client thread, where all the OpenAL work in this class is done. It creates the
     * source and six buffers, fills the pool, and primes as many buffers as there are queued
     * chunks. It then sets the position and a zero gain and starts playback; any failure stops the
     * player.
     */
    private void initOpenALOnRenderThread() {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // Guards against a stop that happened before this task ran, and against setup running
            // twice.
            if (stopped.get() || alSource != 0) return;

            try {
                alSource = AL10.alGenSources();
                alCheck("init: alGenSources");
                log("OpenAL source=" + alSource);

                // OpenAL's own distance attenuation is turned off, so loudness comes only from
                // computeGain and the position affects only direction.
                AL10.alDistanceModel(AL10.AL_NONE);

                // Generate multiple buffers
                alBuffers = new int[NUM_AL_BUFFERS];
                for (int i = 0; i < NUM_AL_BUFFERS; i++) {
                    alBuffers[i] = AL10.alGenBuffers();
                }
                alCheck("init: alGenBuffers");

                // Pre-allocates ten native buffers of the detected chunk size, so the uploads in
                // setup and tick usually reuse memory.
                ensurePoolCapacity(pcmBytesPerBuffer, 10);

                // Prime each buffer with its own chunk. Only the first waits for one; tick queues
                // the buffers whose chunks are not decoded yet.
                for (int i = 0; i < NUM_AL_BUFFERS; i++) {
                    // Only the first buffer waits, up to 500 ms and then up to 500 ms more. Later
                    // buffers take only chunks already queued and stop at the first gap, leaving
                    // the rest to tick.
                    byte[] pcm = pollPcm(i == 0 ? 500 : 0);
                    if (pcm == null && i > 0) break;
                    if (pcm == null) {
                        pcm = pollPcm(500);
                    }
                    if (pcm == null) {
                        log("OpenAL init aborted: no PCM available to prime buffers.");
                        stopInternal();
                        return;
                    }

                    lastPcm = pcm;
                    ByteBuffer bb = toDirect(pcm);
                    AL10.alBufferData(alBuffers[i], alFormat, bb, sampleRate);
                    recycleDirect(bb);
                    applyCrossfade16le(pcm);
                    AL10.alSourceQueueBuffers(alSource, alBuffers[i]);
                    // Records how many buffers are queued so tick can continue priming from this
                    // index.
                    primedBuffers = i + 1;
                }

                Vec3 p = worldPos;
                AL10.alSource3f(alSource, AL10.AL_POSITION, (float) p.x, (float) p.y, (float) p.z);

                currentGain = 0.0f;
                AL10.alSourcef(alSource, AL10.AL_GAIN, currentGain);

                AL10.alSourcePlay(alSource);
                log("OpenAL started: format=" + alFormat + " rate=" + sampleRate + " ch=" + channels +
                        " bufBytes=" + pcmBytesPerBuffer);
            } catch (Throwable t) {
                log("OpenAL init failed: " + t);
                t.printStackTrace();
                stopInternal();
            }
        });
    }

    /**
     * Returns null both on timeout and on interrupt; the interrupt flag is restored so the
     * caller's thread still sees it.
     */
    private byte[] pollPcm(long ms) {
        try {
            return pcmQueue.poll(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Runs the whole network and decode pipeline on one daemon thread named after the URL's hash.
     * The finally block closes the decoder and stops the player on EOF, error or early return.
     */
    private void startDecoderThread() {
        decodeThread = new Thread(() -> {
            HttpClient client = HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

            PcmDecoder decoder = null;
            try {
                // A null response means a non-2xx status, a bad playlist or excessive nesting, and
                // ends the thread, which then stops the player.
                HttpResponse<InputStream> resp = openAudioResponse(client, URI.create(url));
                if (resp == null) return;

                int metaInt = parseIcyMetaInt(resp.headers().firstValue("icy-metaint"));
                String contentType = resp.headers().firstValue("content-type").orElse("");

                log("Content-Type=" + contentType);

                try (InputStream raw = resp.body();
                     BufferedInputStream bufferedRaw = new BufferedInputStream(raw, 65536)) {

                    InputStream audioIn = bufferedRaw;

                    if (metaInt > 0) {
                        log("ICY: metaint=" + metaInt);
                        // Title changes are checked against nowPlaying here, in addition to the
                        // stream's own check, before the callback runs.
                        audioIn = new IcyStrippingInputStream(bufferedRaw, metaInt, title -> {
                            if (title == null || title.isBlank()) return;

                            String prev = nowPlaying;
                            if (prev != null && prev.equals(title)) return;

                            nowPlaying = title;
                            log("ICY StreamTitle=" + title);

                            if (onMetadataTitle != null) {
                                try { onMetadataTitle.accept(title); } catch (Throwable ignored) {}
                            }
                        });
                        // A second buffer sits over the stripping stream so that the decoder's
                        // small reads do not each go through the metadata bookkeeping.
                        audioIn = new BufferedInputStream(audioIn, 65536);
                    }

                    DecoderFactory.DecoderWithStream created = DecoderFactory.create(audioIn, contentType);
                    decoder = created.decoder;

                    log("Decoder=" + decoder.getClass().getSimpleName());

                    // The MP3 decoder knows the stream's format only after its first frame.
                    byte[] first = decoder.readPcmChunk(pcmBytesPerBuffer);
                    // A null first chunk means the stream ended before any audio.
                    if (first == null) {
                        log("Decoder produced EOF immediately (first chunk null).");
                        return;
                    }

                    // The sample rate is raised to at least 8000 Hz and the channel count is
                    // clamped to 1..2, because only the mono and stereo 16-bit OpenAL formats are
                    // used.
                    sampleRate = Math.max(8000, decoder.getSampleRate());
                    channels = Math.max(1, Math.min(2, decoder.getChannels()));
                    alFormat = (channels == 1) ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;

                    // At 48000 Hz stereo this gives 48000*2*2*400/1000 = 76800 bytes per chunk.
                    pcmBytesPerBuffer = sampleRate * channels * 2 * BUFFER_MS / 1000;
                    log("Detected: rate=" + sampleRate + " channels=" + channels + " bufBytes=" + pcmBytesPerBuffer);

                    log("First chunk bytes=" + first.length);
                    // offer returns false if the queue stays full for one second; that chunk is
                    // then not queued and the loop moves on.
                    pcmQueue.offer(first, 1, TimeUnit.SECONDS);

                    // Posted only after the format fields are set and the first chunk is queued,
                    // so setup uses the real format and has a chunk to prime with.
                    initOpenALOnRenderThread();

                    while (running.get() && !stopped.get()) {
                        byte[] pcm = decoder.readPcmChunk(pcmBytesPerBuffer);
                        if (pcm == null) {
                            log("Decoder EOF.");
                            return;
                        }
                        try {
                            pcmQueue.offer(pcm, 1, TimeUnit.SECONDS);
                        } catch (InterruptedException ie) {
                            if (!stopped.get() && running.get()) {
                                log("Decoder thread interrupted unexpectedly: " + ie);
                                Thread.currentThread().interrupt();
                            } else {
                                Thread.currentThread().interrupt();
                            }
                            return;
                        }
                    }
                }
            } catch (InterruptedException ie) {
                if (!stopped.get() && running.get()) {
                    log("Decoder thread interrupted unexpectedly: " + ie);
                    Thread.currentThread().interrupt();
                } else {
                    Thread.currentThread().interrupt();
                }
            } catch (Throwable t) {
                if (!stopped.get() && running.get()) {
                    log("Decoder thread exception: " + t);
                    t.printStackTrace();
                } else {
                    Thread.currentThread().interrupt();
                }
            } finally {
                // stopInternal is skipped if a stop already happened, since it was set to run only
                // once.
                if (decoder != null) try { decoder.close(); } catch (Throwable ignored) {}
                if (!stopped.get()) stopInternal();
            }
        }, "OpenFM-Decode-" + url.hashCode());

        decodeThread.setDaemon(true);
        decodeThread.start();
    }

    /**
     * Follows M3U playlists until a non-playlist response is reached. The first HTTP entry of each
     * playlist is fetched next. Returns the open audio response, or null after closing or draining
     * the body.
     */
    private static HttpResponse<InputStream> openAudioResponse(HttpClient client, URI initialUri) throws Exception {
        URI currentUri = initialUri;

        // depth runs from 0 to MAX_PLAYLIST_DEPTH inclusive; if six responses in a row are
        // playlists, the method gives up.
        for (int depth = 0; depth <= MAX_PLAYLIST_DEPTH; depth++) {
            log("HTTP GET " + currentUri);
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(currentUri)
                    .GET()
                    .header("User-Agent", "OpenFM")
                    .header("Icy-MetaData", "1")
                    .build();

            // The Icy-MetaData header asks the server to interleave ICY metadata; the server
            // signals this with the icy-metaint header, which the decoder thread reads.
            HttpResponse<InputStream> resp = client.send(req, HttpResponse.BodyHandlers.ofInputStream());
            log("HTTP status=" + resp.statusCode());

            if (resp.statusCode() < 200 || resp.statusCode() >= 300) {
                resp.body().close();
                return null;
            }

            String contentType = resp.headers().firstValue("content-type").orElse("");
            if (!M3uPlaylist.isPlaylist(currentUri, contentType)) {
                return resp;
            }

            byte[] contents;
            try (InputStream body = resp.body()) {
                // Reading one byte past the limit is how an oversized playlist is told apart from
                // one exactly at the limit.
                contents = body.readNBytes(M3uPlaylist.MAX_BYTES + 1);
            }

            if (contents.length > M3uPlaylist.MAX_BYTES) {
                log("M3U playlist exceeds " + M3uPlaylist.MAX_BYTES + " bytes.");
                return null;
            }

            Optional<URI> entry = M3uPlaylist.firstHttpEntry(currentUri, contents);
            if (entry.isEmpty()) {
                log("M3U playlist contains no HTTP stream URL.");
                return null;
            }

            URI nextUri = entry.get();
            log("M3U resolved to " + nextUri);
            currentUri = nextUri;
        }

        log("M3U playlist nesting exceeds " + MAX_PLAYLIST_DEPTH + ".");
        return null;
    }

    /**
     * A missing, unparsable or negative value gives 0, which means no metadata stripping.
     */
    private static int parseIcyMetaInt(Optional<String> v) {
        if (v.isEmpty()) return 0;
        try { int n = Integer.parseInt(v.get().trim()); return Math.max(0, n); }
        catch (Exception ignored) { return 0; }
    }

    /**
     * getAndSet makes only the first call act. The thread interrupt and the tail reset happen
     * right away on the calling thread. Releasing the OpenAL objects and native memory is posted
     * to the client thread.
     */
    private void stopInternal() {
        if (stopped.getAndSet(true)) return;
        running.set(false);

        if (decodeThread != null) {
            decodeThread.interrupt();
            decodeThread = null;
        }
        prevTail = null;
        prevTailFrames = 0;

        Minecraft.getInstance().execute(() -> {
            try {
                if (alSource != 0) {
                    AL10.alSourceStop(alSource);

                    // unqueue all queued buffers
                    int queued = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_QUEUED);
                    while (queued-- > 0) AL10.alSourceUnqueueBuffers(alSource);

                    AL10.alDeleteSources(alSource);
                    alSource = 0;
                }

                if (alBuffers != null) {
                    for (int b : alBuffers) {
                        if (b != 0) AL10.alDeleteBuffers(b);
                    }
                    alBuffers = null;
                }
            } catch (Throwable ignored) {
            } finally {
                // Runs even if an OpenAL call throws, so pooled native memory is always freed once
                // the stop task runs.
                clearPool();
            }
        });
    }

    /**
     * A change in size frees the whole pool first, so all pooled buffers share one capacity.
     */
    private void ensurePoolCapacity(int neededCapacity, int desiredCount) {
        if (pooledCapacity != neededCapacity) {
            clearPool();
            pooledCapacity = neededCapacity;
        }
        while (directPool.size() < desiredCount) {
            directPool.add(MemoryUtil.memAlloc(pooledCapacity));
        }
    }

    /**
     * Copies a chunk into a pooled native buffer, ready for alBufferData. If the pooled buffer is
     * missing or too small, it is freed and a buffer of max(pooledCapacity, chunk length) is
     * allocated instead.
     */
    private ByteBuffer toDirect(byte[] pcm) {
        ByteBuffer bb = directPool.pollFirst();
        if (bb == null || bb.capacity() < pcm.length) {
            if (bb != null) MemoryUtil.memFree(bb);
            bb = MemoryUtil.memAlloc(Math.max(pooledCapacity, pcm.length));
        }
        bb.clear();
        bb.put(pcm);
        bb.flip();
        return bb;
    }

    private void recycleDirect(ByteBuffer bb) {
        if (bb == null) return;
        // Off-size buffers, such as ones allocated for a larger chunk, are freed instead of
        // pooled, so the pool's shared capacity holds.
        if (pooledCapacity > 0 && bb.capacity() == pooledCapacity) directPool.addLast(bb);
        else MemoryUtil.memFree(bb);
    }

    private void clearPool() {
        ByteBuffer b;
        while ((b = directPool.pollFirst()) != null) MemoryUtil.memFree(b);
        pooledCapacity = 0;
    }

    private static void alCheck(String where) {
        int err = AL10.alGetError();
        if (err != AL10.AL_NO_ERROR) System.out.println("[OpenFM][AL] " + where + " err=" + err);
    }

    private static void log(String s) {
        if (DEBUG) System.out.println("[OpenFM][Stream] " + s);
    }

    /**
     * Removes SHOUTcast-style metadata from the audio stream. After every metaInt audio bytes
     * comes one length byte, and then length*16 bytes of metadata text. The caller sees only
     * audio, and the StreamTitle value is passed to onTitle.
     */
    private static final class IcyStrippingInputStream extends InputStream {
        private final InputStream in;
        private final int metaInt;
        /**
         * Counts audio bytes left before the next metadata block; it stays at 0 only if consuming
         * a block threw.
         */
        private int remainingUntilMeta;
        private final Consumer<String> onTitle;
        private String lastTitle = null;

        IcyStrippingInputStream(InputStream in, int metaInt, Consumer<String> onTitle) {
            this.in = in;
            this.metaInt = metaInt;
            this.remainingUntilMeta = metaInt;
            this.onTitle = onTitle;
        }

        @Override public int read() throws IOException {
            byte[] b = new byte[1];
            int n = read(b, 0, 1);
            return (n <= 0) ? -1 : (b[0] & 0xFF);
        }

        /**
         * A read is capped at the bytes left before the next metadata block, so returned data
         * never spans one. With metaInt 16000 and a 65536-byte request, at most 16000 bytes come
         * back.
         */
        @Override public int read(byte[] b, int off, int len) throws IOException {
            if (len <= 0) return 0;

            // Catches a boundary that was reached when an earlier consumeMetadataBlock threw
            // before the counter was reset.
            if (metaInt > 0 && remainingUntilMeta == 0) {
                consumeMetadataBlock();
                remainingUntilMeta = metaInt;
            }

            int maxAudio = len;
            if (metaInt > 0) maxAudio = Math.min(len, remainingUntilMeta);

            int n = in.read(b, off, maxAudio);
            if (n < 0) return -1;

            if (metaInt > 0) {
                remainingUntilMeta -= n;
                // The block is consumed right at the boundary, so the next read starts on audio.
                if (remainingUntilMeta == 0) {
                    consumeMetadataBlock();
                    remainingUntilMeta = metaInt;
                }
            }
            return n;
        }

        private void consumeMetadataBlock() throws IOException {
            int lenByte = in.read();
            if (lenByte < 0) return;

            // A length byte of 0 means no metadata in this interval; a byte of 3 means 48 bytes
            // follow.
            int metaLen = lenByte * 16;
            if (metaLen <= 0) return;

            byte[] meta = in.readNBytes(metaLen);
            // On a short read at end of stream the block is dropped without reporting a title.
            if (meta.length != metaLen) return;

            String metaStr = decodeMetadata(meta);

            String title = extractStreamTitle(metaStr);
            if (title == null || title.isBlank()) return;

            if (lastTitle != null && lastTitle.equals(title)) return;

            lastTitle = title;
            if (onTitle != null) onTitle.accept(title);
        }

        /**
         * Trailing zero padding is removed first. Strict UTF-8 is tried, and on malformed input it
         * falls back to ISO-8859-1, which maps every byte to a character.
         */
        private static String decodeMetadata(byte[] meta) {
            int length = meta.length;
            while (length > 0 && meta[length - 1] == 0) {
                length--;
            }

            try {
                return StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(meta, 0, length))
                        .toString()
                        .trim();
            } catch (CharacterCodingException ignored) {
                return new String(meta, 0, length, StandardCharsets.ISO_8859_1).trim();
            }
        }

        /**
         * Example: for StreamTitle='Don't Stop';StreamUrl=''; the search for the closing quote
         * followed by a semicolon gives Don't Stop. A bare quote is used only when that pair is
         * absent.
         */
        private static String extractStreamTitle(String meta) {
            int idx = meta.indexOf("StreamTitle='");
            if (idx < 0) return null;
            idx += "StreamTitle='".length();

            int end = meta.indexOf("';", idx);
            if (end < 0) end = meta.indexOf("'", idx);
            if (end < 0) return null;

            String title = meta.substring(idx, end).trim();
            if (title.isEmpty()) return null;

            // Line breaks become spaces so the title stays on one line.
            title = title.replace("\r", " ").replace("\n", " ");
            return title;
        }

        @Override public void close() throws IOException { in.close(); }
    }
}
