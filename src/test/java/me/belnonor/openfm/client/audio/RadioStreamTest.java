package me.belnonor.openfm.client.audio;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.openal.AL10.*;
import static org.lwjgl.openal.ALC10.*;
import static org.lwjgl.openal.SOFTLoopback.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.config.OpenFMClientConfig;
import me.belnonor.openfm.net.C2SButtonAction;
import me.belnonor.openfm.net.C2SButtonAction.Action;
import me.belnonor.openfm.net.C2SSetFields;
import me.belnonor.openfm.net.Net;
import me.belnonor.openfm.reg.ModBlocks;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.lwjgl.BufferUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 9: a playing radio's stream is fetched, decoded and played through OpenAL on the client. */
class RadioStreamTest {
    static final BlockPos POS = new BlockPos(2, 64, 0);
    static final Map<String, List<Long>> HITS = new ConcurrentHashMap<>();
    static String base;

    @BeforeAll
    static void launch() throws Exception {
        System.setProperty("host.configDir", Files.createTempDirectory("openfm").toString());
        TestGame.launch();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            HITS.computeIfAbsent(path, k -> new Vector<>()).add(System.currentTimeMillis());
            InputStream file = RadioStreamTest.class.getResourceAsStream("/audio" + path.replace("slow", "tone"));
            // pN.m3u nests N more playlists before the stream; none.m3u has no HTTP entry.
            String list = path.equals("/none.m3u") ? "#EXTM3U\nftp://h/a.mp3\n"
                    : !path.matches("/p\\d\\.m3u") ? null
                    : "#EXTM3U\r\n\r\nftp://h/a.mp3\r\n" + (path.charAt(2) == '0' ? "tone.aac" : "p" + (char) (path.charAt(2) - 1) + ".m3u")
                            + "\r\nhttp://127.0.0.1:1/x\r\n";
            try (ex; OutputStream out = ex.getResponseBody()) {
                if (list == null && file == null) ex.sendResponseHeaders(404, -1);
                else if (list != null) {
                    ex.sendResponseHeaders(200, 0);
                    out.write(list.getBytes());
                } else {
                    // 60 s of the looped tone, with a title block after every 1000 bytes of audio.
                    ex.getResponseHeaders().add("icy-metaint", "1000");
                    ex.sendResponseHeaders(200, 0);
                    byte[] stream = icy(loop(file.readAllBytes(), 60), 1000, "StreamTitle='Tone';".getBytes());
                    // slow.mp3 stalls for 4 s after its first second, as a live stream can.
                    int head = path.startsWith("/slow") ? stream.length / 60 : 0;
                    out.write(stream, 0, head);
                    out.flush();
                    Thread.sleep(head > 0 ? 4000 : 0);
                    out.write(stream, head, stream.length - head);
                }
            } catch (Exception ignored) {
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    static byte[] loop(byte[] bytes, int n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) out.writeBytes(bytes);
        return out.toByteArray();
    }

    /** An ICY stream: after every metaInt audio bytes, a length byte and the metadata padded to 16 bytes. */
    static byte[] icy(byte[] audio, int metaInt, byte[] meta) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] block = Arrays.copyOf(meta, (meta.length + 15) / 16 * 16);
        for (int i = 0; i < audio.length; i += metaInt) {
            out.write(audio, i, Math.min(metaInt, audio.length - i));
            if (i + metaInt > audio.length) break;
            out.write(block.length / 16);
            out.writeBytes(block);
        }
        return out.toByteArray();
    }

    static byte[] resource(String name) throws Exception {
        return RadioStreamTest.class.getResourceAsStream("/audio/" + name).readAllBytes();
    }

    /** What the radio screen's buttons and fields send: an Action, or a URL. */
    static void send(Object payload) {
        Net.sendToServer(payload instanceof Action a ? new C2SButtonAction(POS, a)
                : new C2SSetFields(POS, base + payload, "", ""));
        Game.tick(2);
    }

    static Object field(Object owner, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The radio's client player, kept in RadioStreamManager; null if it has none. */
    static RadioStreamPlayer player() throws Exception {
        return (RadioStreamPlayer) ((Map<?, ?>) field(null, RadioStreamManager.class, "PLAYERS")).get(POS);
    }

    static int source(RadioStreamPlayer p) throws Exception {
        return (int) field(p, RadioStreamPlayer.class, "alSource");
    }

    /** Sets the URL (placing a radio first if none) and plays it; returns the client player once its source plays. No tick may freeze the game. */
    static RadioStreamPlayer play(String url) throws Exception {
        if (!(Game.server.overworld().getBlockEntity(POS) instanceof RadioBlockEntity radio)) {
            TestGame.placeRadio(POS);
            return play(url);
        }
        send(url);
        if (!radio.isPlaying()) send(Action.TOGGLE_PLAY);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            long start = System.currentTimeMillis();
            Game.tick(1);
            assertTrue(System.currentTimeMillis() - start < 400, "a tick took " + (System.currentTimeMillis() - start) + " ms");
            RadioStreamPlayer p = player();
            int s = p == null ? 0 : source(p);
            if (s != 0 && alGetSourcei(s, AL_SOURCE_STATE) == AL_PLAYING && alGetSourcei(s, AL_BUFFERS_QUEUED) > 0) return p;
        }
        return fail(url + " does not play");
    }

    static void assertFreed(RadioStreamPlayer p) throws Exception {
        Game.tick(1);
        assertTrue(p.isStopped());
        assertEquals(0, source(p));
        assertNotSame(p, player());
    }

    @Test
    void radioPlaysItsStream() throws Exception {
        play("slow.mp3");
        play("tone.mp3");
        assertTrue(((RadioBlockEntity) Game.server.overworld().getBlockEntity(POS)).isPlaying());
    }

    @Test
    void eachFormatIsDecodedAndQueuedAndANewUrlSwitches() throws Exception {
        RadioStreamPlayer old = null;
        for (String name : List.of("tone.mp3", "tone.aac", "tone.ogg")) {
            RadioStreamPlayer p = play(name);
            if (old != null) assertFreed(old);
            old = p;
            // The decoder is picked by the first bytes; a stream of two copies (for Ogg a chained
            // stream), read in chunks, gives every sample twice.
            PcmDecoder one = DecoderFactory.create(new ByteArrayInputStream(resource(name)), "").decoder;
            PcmDecoder two = DecoderFactory.create(new ByteArrayInputStream(loop(resource(name), 2)), "").decoder;
            assertEquals(name.substring(5), one.getClass().getSimpleName().substring(0, 3).toLowerCase());
            int sum = 0;
            for (byte[] b; (b = two.readPcmChunk(35280)) != null; ) sum += b.length;
            assertEquals(2 * one.readPcmChunk(1 << 20).length, sum, name);
            // OpenAL gets the format of the decoded PCM (this AAC decoder gives stereo).
            int buffer = alGetSourcei(source(p), AL_BUFFER);
            assertEquals(one.getChannels(), alGetBufferi(buffer, AL_CHANNELS), name);
            assertEquals(name.endsWith("aac") ? 2 : 1, one.getChannels(), name);
            assertEquals(44100, alGetBufferi(buffer, AL_FREQUENCY), name);
        }
        // An ID3 tag means MP3, unless the content type says AAC.
        byte[] aac = resource("tone.aac"), tagged = Arrays.copyOf(new byte[] {'I', 'D', '3', 3}, 10 + aac.length);
        System.arraycopy(aac, 0, tagged, 10, aac.length);
        assertInstanceOf(Mp3Decoder.class, DecoderFactory.create(new ByteArrayInputStream(tagged), "").decoder);
        assertInstanceOf(AacDecoder.class, DecoderFactory.create(new ByteArrayInputStream(tagged), "Audio/AACP").decoder);
    }

    @Test
    void playlistsAndFailedStreams() throws Exception {
        URI list = URI.create("http://h/dir/list");
        assertTrue(M3uPlaylist.isPlaylist(list, "Audio/X-MpegURL; charset=utf-8"));
        assertTrue(M3uPlaylist.isPlaylist(URI.create("http://h/a.M3U?x=1"), null));
        assertFalse(M3uPlaylist.isPlaylist(list, "audio/mpeg"));
        assertEquals(Optional.of(URI.create("http://h/dir/b.mp3")), M3uPlaylist.firstHttpEntry(list, "\uFEFF b.mp3\r\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Optional.of(URI.create("https://c/")), M3uPlaylist.firstHttpEntry(list, "#x\n\nftp://a/\n::\nhttps://c/\nhttp://d/".getBytes()));

        // Five nested playlists lead to their first HTTP entry; a sixth is too deep.
        play("p4.m3u");
        assertEquals(1, HITS.get("/p0.m3u").size());
        int aac = HITS.get("/tone.aac").size();
        // A playlist too deep or without an HTTP entry, and a 404, stop the player; it is retried 2 s later.
        for (String url : List.of("p5.m3u", "none.m3u", "missing.mp3")) {
            long start = System.currentTimeMillis();
            send(url);
            List<Long> hits = HITS.computeIfAbsent("/" + url, k -> new Vector<>());
            int want = url.startsWith("m") ? 2 : 1;
            RadioStreamPlayer p;
            do {
                Game.tick(1);
                Thread.sleep(10);
                p = player();
                assertTrue(p == null || source(p) == 0, url);
            } while ((hits.size() < want || p != null) && System.currentTimeMillis() < start + 3000);
            assertEquals(want, hits.size(), url);
            assertTrue(hits.get(0) - start < 1000, url);
            assertNull(p, url);
            assertTrue(hits.get(want - 1) - start >= 2000 * (want - 1), url);
        }
        assertEquals(aac, HITS.get("/tone.aac").size());
    }

    @Test
    void icyMetadataIsStrippedAndItsTitleKept() throws Exception {
        var icy = Class.forName(RadioStreamPlayer.class.getName() + "$IcyStrippingInputStream")
                .getDeclaredConstructor(InputStream.class, int.class, Consumer.class);
        icy.setAccessible(true);
        byte[] audio = new byte[100];
        new Random(1).nextBytes(audio);
        // Title -> metadata: a quote inside the title, UTF-8, Latin-1, no metadata.
        Map<String, byte[]> cases = Map.of("It's 'ön'", "StreamTitle='It's 'ön'';StreamUrl='x';".getBytes(StandardCharsets.UTF_8),
                "Café", "StreamTitle='Café'".getBytes(StandardCharsets.ISO_8859_1), "", new byte[0]);
        for (var c : cases.entrySet()) {
            List<String> titles = new ArrayList<>();
            InputStream in = (InputStream) icy.newInstance(new ByteArrayInputStream(icy(audio, 7, c.getValue())), 7, (Consumer<String>) titles::add);
            assertArrayEquals(audio, in.readAllBytes());
            assertEquals(c.getKey().isEmpty() ? List.of() : List.of(c.getKey()), titles);
        }
    }

    @Test
    void gainFallsWithDistanceAndTheClientVolume() throws Exception {
        RadioStreamPlayer p = play("tone.mp3");
        // distance from the camera (at the eyes, 1.62 above the feet) to the radio's centre, client volume -> gain at radio volume 5
        double[][] cases = {{1, 1, 0.5}, {17, 1, 0.125}, {17, 0.5, 0.0625}, {40, 1, 0}};
        for (double[] c : cases) {
            Game.moveTo(2.5, 64.5 - 1.62, 0.5 + c[0]);
            OpenFMClientConfig.RADIO_VOLUME.set(c[1]);
            Game.tick(60);
            assertEquals(c[2], alGetSourcef(source(p), AL_GAIN), 1e-3);
        }
        OpenFMClientConfig.RADIO_VOLUME.set(1);
        Game.moveTo(0.5, 64, 0.5);
    }

    @Test
    void stoppingVolumeZeroClearingBreakingAndLeavingFreeTheSource() throws Exception {
        List<Runnable> stops = List.of(() -> send(Action.TOGGLE_PLAY), () -> {
            for (int i = 0; i < 5; i++) send(Action.VOL_DOWN);
        }, () -> send(Action.CLEAR_URL), () -> Game.server.overworld().removeBlock(POS, false), Game::saveAndLoad);
        for (Runnable stop : stops) {
            RadioStreamPlayer p = play("tone.aac");
            stop.run();
            assertFreed(p);
            if (stop == stops.get(1)) for (int i = 0; i < 5; i++) send(Action.VOL_UP);
        }
    }

    @Test
    void chunksJoinWithoutADip() throws Exception {
        // The radio's sound is rendered through a loopback device, 50 ms of mono output per client tick.
        Game.moveTo(2.5, 64, 2.5);
        RadioStreamManager.stopAll();
        send(Action.CLEAR_URL);
        long oldContext = alcGetCurrentContext(), device = alcLoopbackOpenDeviceSOFT((ByteBuffer) null);
        long context = alcCreateContext(device, new int[] {ALC_FORMAT_CHANNELS_SOFT, ALC_MONO_SOFT, ALC_FORMAT_TYPE_SOFT, ALC_SHORT_SOFT, ALC_FREQUENCY, 44100, 0});
        alcMakeContextCurrent(context);
        short[] out = new short[44100 * 4];
        try {
            play("tone.ogg");
            // The decoder runs ahead, so rendering faster than real time never runs dry.
            Thread.sleep(1000);
            ShortBuffer buf = BufferUtils.createShortBuffer(2205);
            for (int i = 0; i < out.length; i += 2205) {
                alcRenderSamplesSOFT(device, buf.clear(), 2205);
                buf.get(out, i, 2205);
                Game.tick(1);
            }
        } finally {
            send(Action.CLEAR_URL);
            alcMakeContextCurrent(oldContext);
            alcDestroyContext(context);
            alcCloseDevice(device);
        }
        // The first chunk is read before the format is known (800 ms of mono), the others take 400 ms:
        // where two join, the tone goes on with no run of near silence.
        for (int joint = 35280; joint < out.length - 300; joint += 17640) {
            int peak = 0, run = 0, longest = 0;
            for (int i = joint - 300; i < joint + 300; i++) peak = Math.max(peak, Math.abs(out[i]));
            for (int i = joint - 300; i < joint + 300; i++) longest = Math.max(longest, run = Math.abs(out[i]) < peak / 20 ? run + 1 : 0);
            assertTrue(peak > 1000 && longest < 8, "at frame " + joint + ": peak " + peak + ", " + longest + " frames near silence");
        }
    }

    @Test
    void aLinkedSpeakerSwitchesToItsRadiosNewUrl() throws Exception {
        // A radio in the nether is heard here only through its speaker, which brings the client its URL.
        BlockPos nr = new BlockPos(2, 64, 40), s = new BlockPos(4, 64, 0);
        ServerLevel nether = Game.server.getLevel(Level.NETHER);
        nether.setBlock(nr, ModBlocks.RADIO_BLOCK.get().defaultBlockState(), 3);
        RadioBlockEntity radio = (RadioBlockEntity) nether.getBlockEntity(nr);
        TestGame.placeSpeaker(s);
        ((SpeakerBlockEntity) Game.server.overworld().getBlockEntity(s)).setLink(Level.NETHER, nr);
        for (String name : List.of("tone.mp3", "tone.ogg")) {
            radio.setStreamUrl(base + name);
            radio.setPlaying(true);
            Game.tick(3);
            RadioStreamPlayer p = (RadioStreamPlayer) ((Map<?, ?>) field(null, RadioStreamManager.class, "PLAYERS")).get(nr);
            assertTrue(p != null && p.matches(base + name), name);
        }
    }
}
