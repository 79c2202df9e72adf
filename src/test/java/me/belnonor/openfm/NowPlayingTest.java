/*
 * Checks that a stream's ICY title reaches the server radio, the ComputerCraft computer attached
 * to it, and the text drawn on the radio. A local HTTP server streams a looped MP3 with ICY
 * metadata. until() ticks and sleeps until a condition holds, and drawn() renders one frame and
 * keeps the text drawn in one colour. Other tests drive C2SNowPlaying reports through the server's
 * acceptance rules and check the screen text shown without a title.
 */
package me.belnonor.openfm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;
import dan200.computercraft.shared.computer.Computer;
import me.belnonor.openfm.net.C2SNowPlaying;
import me.belnonor.openfm.net.Net;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.DrawnText;
import standin.Game;

/** Jobs 10 and 11: a stream's ICY title reaches the server radio, its computers and the radio's display. */
class NowPlayingTest {
    /**
     * The metadata built from this is "StreamTitle='Artist - Song';", 13 + 13 + 2 = 28 bytes,
     * which has to fit in the 32-byte block written below.
     */
    static final String TITLE = "Artist - Song";
    static String url;

    @BeforeAll
    static void launch() throws Exception {
        System.setProperty("host.mods", "computercraft");
        TestGame.launch();
        url = serveIcyStream();
    }

    /** A local ICY stream: tone.mp3 over and over for about a minute, the title after every 1000 audio bytes. */
    static String serveIcyStream() throws IOException {
        byte[] tone = NowPlayingTest.class.getResourceAsStream("/audio/tone.mp3").readAllBytes();
        byte[] meta = ("StreamTitle='" + TITLE + "';").getBytes();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Writes 60 copies of the tone and inserts a metadata block after every 1000th audio byte,
        // matching icy-metaint 1000: the first one goes after bytes 0 to 999, when i is 999.
        for (int i = 0; i < 60 * tone.length; i++) {
            body.write(tone[i % tone.length]);
            if (i % 1000 == 999) {
                // The length byte counts 16-byte units, so 2 announces 32 bytes of metadata.
                body.write(2);
                body.write(meta, 0, meta.length);
                // Pads with zeros from 28 to 32 bytes; a title over 32 bytes would make this array
                // size negative.
                body.write(new byte[32 - meta.length], 0, 32 - meta.length);
            }
        }
        // Port 0 takes any free port, and the URL returned below uses the port actually bound.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            ex.getResponseHeaders().add("content-type", "audio/mpeg");
            ex.getResponseHeaders().add("icy-metaint", "1000");
            // A response length of 0 makes HttpServer send the body in chunks of unknown total
            // length.
            ex.sendResponseHeaders(200, 0);
            try (var out = ex.getResponseBody()) {
                out.write(body.toByteArray());
            } catch (IOException closedByPlayer) {
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    static RadioBlockEntity radio(BlockPos pos) {
        return (RadioBlockEntity) Game.server.overworld().getBlockEntity(pos);
    }

    /** Ticks until done, for at most ten seconds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of one tick plus 20 ms of sleep, about ten seconds, after which the
        // assertion fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Game.tick(1);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The texts that one frame draws in this colour. */
    static List<String> drawn(int argb) {
        DrawnText frame = new DrawnText();
        Game.client.renderFrame(0, frame);
        // Matches the full ARGB value, alpha included, so 0xFF12AB9F and 0x0012AB9F count as
        // different colours.
        return frame.lines.stream().filter(l -> l.color() == argb).map(DrawnText.Line::text).toList();
    }

    @Test
    void streamTitleReachesTheServerRadioAndItsComputer() throws Exception {
        BlockPos pos = new BlockPos(0, 64, 3);
        TestGame.placeRadio(pos);
        // The computer stands west of the radio and attaches through its east side, the side
        // facing the radio.
        Computer computer = new Computer(Game.server.overworld(), pos.relative(Direction.WEST));
        computer.attach(Direction.EAST);
        RadioBlockEntity radio = radio(pos);
        radio.setStreamUrl(url);
        radio.setPlaying(true);

        until(() -> TITLE.equals(radio.getNowPlaying()));
        assertArrayEquals(new Object[]{TITLE}, computer.call("getNowPlaying"));
        // The event must be openfm_now_playing with the title as its argument at index 3.
        assertTrue(computer.events().stream().anyMatch(e -> e.name().equals("openfm_now_playing") && TITLE.equals(e.arguments()[3])));
        // Stopping through the computer clears the now-playing title to an empty string.
        computer.call("stop");
        assertArrayEquals(new Object[]{""}, computer.call("getNowPlaying"));
    }

    @Test
    void displayScrollsTheTitleInTheScreenColour() throws Exception {
        BlockPos pos = new BlockPos(-3, 64, 3);
        TestGame.placeRadio(pos);
        RadioBlockEntity radio = radio(pos);
        radio.setScreenColor("FF8000");
        radio.setStreamUrl(url);
        radio.setPlaying(true);

        // Any window of a title scrolling in a loop is a substring of two copies joined by the
        // three-space gap.
        String loop = TITLE + "   " + TITLE;
        // Waits until exactly one orange line is drawn and it is not the idle "OpenFM" label,
        // meaning the title has replaced it.
        until(() -> drawn(0xFFFF8000).size() == 1 && !drawn(0xFFFF8000).contains("OpenFM"));
        String first = drawn(0xFFFF8000).get(0);
        // Ten ticks later the visible window has moved, so the two strings must differ.
        Game.tick(10);
        String later = drawn(0xFFFF8000).get(0);
        // Once playback stops the display falls back to "OpenFM" within a tick.
        radio.setPlaying(false);
        Game.tick(1);
        assertEquals(List.of("OpenFM"), drawn(0xFFFF8000));
        assertTrue(loop.contains(first) && loop.contains(later) && !first.equals(later), first + " / " + later);
    }

    /** The local player reports a title through the loader's network, past the 250 ms since its last one. */
    static void report(BlockPos pos, String streamUrl, String title) throws InterruptedException {
        // Sleeping 260 ms before each report keeps it past the 250 ms interval since the previous
        // one.
        Thread.sleep(260);
        Net.sendToServer(new C2SNowPlaying(Level.OVERWORLD, pos, streamUrl, title));
        Game.tick(1);
    }

    @Test
    void serverTakesReportsOnlyFromPlayersWhoCanHearTheRadio() throws Exception {
        // The speaker sits 100 blocks east of the radio, far from it, so being near the speaker
        // only counts once it is linked.
        BlockPos pos = new BlockPos(0, 64, -3), speaker = new BlockPos(100, 64, 0);
        TestGame.placeRadio(pos);
        TestGame.placeSpeaker(speaker);
        RadioBlockEntity radio = radio(pos);
        String u = "http://127.0.0.1:9/stream";
        radio.setStreamUrl(u);
        radio.setPlaying(true);

        // Each of these three reports breaks one rule: a different URL, the nether instead of the
        // overworld, and a spot about 100 blocks away. So the title stays empty.
        report(pos, u + "2", "Another URL");
        Game.changeDimension(Level.NETHER);
        Game.moveTo(0.5, 64, -3);
        report(pos, u, "Another dimension");
        Game.changeDimension(Level.OVERWORLD);
        Game.moveTo(100.5, 64, -3);
        report(pos, u, "Too far");
        assertEquals("", radio.getNowPlaying());

        ((SpeakerBlockEntity) Game.server.overworld().getBlockEntity(speaker)).setLink(Level.OVERWORLD, pos);
        // The player stays at (100.5, 64, -3), near the now linked speaker, so this report is
        // taken.
        report(pos, u, "Near a linked speaker");
        // Only about 100 ms after the last report, under the 250 ms interval, so "Too soon" is
        // dropped.
        Thread.sleep(100);
        Net.sendToServer(new C2SNowPlaying(Level.OVERWORLD, pos, u, "Too soon"));
        Game.tick(1);
        assertEquals("Near a linked speaker", radio.getNowPlaying());

        // With the volume at 0 a report is not taken, and changing the URL clears the stored
        // title.
        radio.setVolume(0);
        report(pos, u, "Volume 0");
        assertEquals("Near a linked speaker", radio.getNowPlaying());
        radio.setStreamUrl(u + "2");
        assertEquals("", radio.getNowPlaying());
        // Moves the player back near the origin, because the tests share one game and the other
        // tests expect the player there.
        Game.moveTo(0.5, 64, 0.5);
    }

    @Test
    void displayShowsTheScreenTextWithoutATitleInItsColour() {
        BlockPos pos = new BlockPos(3, 64, -3);
        TestGame.placeRadio(pos);
        RadioBlockEntity radio = radio(pos);
        // A lowercase hex colour with a leading # is expected to draw as 0xFF12AB9F, with full
        // alpha added, just as "FF8000" drew as 0xFFFF8000.
        radio.setScreenColor("#12ab9f");
        // The line break in the screen text is drawn as a space, so "Hi\nYou" shows as "Hi You".
        radio.cc_setScreenText("Hi\nYou");
        Game.tick(1);
        assertEquals(List.of("Hi You"), drawn(0xFF12AB9F));
        // After setScreenColor("orange") the text is expected in 0xFF0AFF0A, no longer in the
        // earlier colour.
        radio.setScreenColor("orange");
        Game.tick(1);
        assertTrue(drawn(0xFF0AFF0A).contains("Hi You"));
    }
}
