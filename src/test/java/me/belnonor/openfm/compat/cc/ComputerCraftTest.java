/*
 * Checks that a radio's openfm_radio peripheral, driven from a Computer on the block west of it,
 * returns the results and refusal reasons shown and queues events for URL, start, stop,
 * now-playing and lock changes. It also checks that a detached computer stops getting those
 * events. TestGame.launch runs once before both tests, with host.mods set to computercraft first.
 * Each test places its own radio at a different x on z 6. RadioScreen clicks act as a player
 * would, and events they raise reach the computer too.
 */
package me.belnonor.openfm.compat.cc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import dan200.computercraft.shared.computer.Computer;
import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.client.screen.RadioScreen;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 15: a computer next to a radio drives it through peripheral openfm_radio and gets its events. */
class ComputerCraftTest {
    @BeforeAll
    static void launch() throws Exception {
        System.setProperty("host.mods", "computercraft");
        TestGame.launch();
    }

    /**
     * Puts the computer one block west of the radio and attaches its east side, which is the
     * radio. Example: a radio at (0,64,6) gives a computer at (-1,64,6). If no peripheral is
     * found, getType throws; a wrong type fails the assert.
     */
    private static Computer computerWestOf(BlockPos radio) {
        Computer computer = new Computer(Game.server.overworld(), radio.relative(Direction.WEST));
        assertEquals("openfm_radio", computer.attach(Direction.EAST).getType());
        return computer;
    }

    /**
     * x and y are offsets from the GUI's top-left corner, moved one pixel further in, pressed and
     * released with button 0. The two ticks let the click's effect show before the caller checks
     * it.
     */
    private static void click(RadioScreen screen, int x, int y) {
        screen.mouseClicked(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        screen.mouseReleased(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        Game.tick(2);
    }

    private static List<String> names(Computer computer) {
        return computer.events().stream().map(Computer.Event::name).toList();
    }

    @Test
    void computerDrivesTheRadioAndGetsItsEvents() {
        BlockPos pos = new BlockPos(0, 64, 6);
        TestGame.placeRadio(pos);
        Computer computer = computerWestOf(pos);
        // A play that is accepted returns {true}, and getURL below shows the URL was stored.
        assertArrayEquals(new Object[]{true}, computer.call("play", "http://127.0.0.1:9/a/1"));
        assertArrayEquals(new Object[]{true}, computer.call("isPlaying"));
        assertArrayEquals(new Object[]{"http://127.0.0.1:9/a/1"}, computer.call("getURL"));
        // Event 0 is openfm_url_changed, with the radio's x, y and z, then the new URL.
        assertArrayEquals(new Object[]{0, 64, 6, "http://127.0.0.1:9/a/1"}, computer.events().get(0).arguments());
        // An empty URL gives false and a reason instead of throwing.
        assertArrayEquals(new Object[]{false, "missing url"}, computer.call("play", ""));
        // Eleven volUp calls end on 10, so volume stops rising at 10.
        for (int i = 0; i < 11; i++) computer.call("volUp");
        assertArrayEquals(new Object[]{10}, computer.call("getVol"));
        // 0x1FF0000 has a bit above the low 24. getScreenColor gives 0xFF0000, so only 24 bits are
        // kept.
        computer.call("setScreenColor", 0x1FF0000);
        assertArrayEquals(new Object[]{0xFF0000}, computer.call("getScreenColor"));
        computer.call("stop");

        // The empty hand lets use on the radio open the RadioScreen that the cast below expects.
        Game.hold(ItemStack.EMPTY);
        Game.use(pos, Direction.NORTH);
        RadioScreen screen = (RadioScreen) Game.client.screen;
        // The GUI button at (116,61) starts the radio again. It queues event 3, openfm_start, with
        // x, y, z, the URL and the volume 10.
        click(screen, 116, 61);
        assertArrayEquals(new Object[]{0, 64, 6, "http://127.0.0.1:9/a/1", 10}, computer.events().get(3).arguments());
        // The button at (224,68) toggles the lock and queues openfm_lock_changed. After it, setURL
        // is refused and the old URL stays.
        click(screen, 224, 68);
        assertArrayEquals(new Object[]{false, "locked"}, computer.call("setURL", "http://127.0.0.1:9/b/2"));
        assertArrayEquals(new Object[]{"http://127.0.0.1:9/a/1"}, computer.call("getURL"));
        assertEquals(List.of("openfm_url_changed", "openfm_start", "openfm_stop", "openfm_start", "openfm_lock_changed"), names(computer));

        // After detach, the same start click adds no event, so the count stays at the five listed
        // above.
        computer.detach();
        click(screen, 116, 61);
        assertEquals(5, computer.events().size());
    }

    @Test
    void peripheralBranches() {
        BlockPos pos = new BlockPos(3, 64, 6);
        TestGame.placeRadio(pos);
        RadioBlockEntity radio = (RadioBlockEntity) Game.server.overworld().getBlockEntity(pos);
        Computer computer = computerWestOf(pos);
        // A second computer east of the radio, attached through its west side, gets the same
        // events until it detaches.
        Computer other = new Computer(Game.server.overworld(), pos.relative(Direction.EAST));
        other.attach(Direction.WEST);

        // Refused starts and plays keep the URL; volume 0 stops the radio; colours keep 24 bits.
        assertArrayEquals(new Object[]{false, "missing url or volume is 0"}, computer.call("start"));
        computer.call("play", "http://127.0.0.1:9/a/1");
        // A URL of one space counts as missing too.
        assertArrayEquals(new Object[]{false, "missing url"}, computer.call("play", " "));
        // Six volDown calls reach 0. At volume 0 the radio stops, so isPlaying is false even after
        // the play above.
        for (int i = 0; i < 6; i++) computer.call("volDown");
        assertArrayEquals(new Object[]{0}, computer.call("getVol"));
        assertArrayEquals(new Object[]{false}, computer.call("isPlaying"));
        // A play refused for volume 0 still stores its URL, as getURL shows. It queues
        // openfm_url_changed but no start.
        assertArrayEquals(new Object[]{false, "volume is 0"}, computer.call("play", "http://127.0.0.1:9/a/2"));
        assertArrayEquals(new Object[]{"http://127.0.0.1:9/a/2"}, computer.call("getURL"));
        // -1 has all bits set, and keeping the low 24 gives 0xFFFFFF.
        computer.call("setScreenColor", -1);
        assertArrayEquals(new Object[]{0xFFFFFF}, computer.call("getScreenColor"));

        // A new URL clears the title first; the same URL again sends nothing.
        computer.call("volUp");
        computer.call("start");
        // The title is pushed straight into the server-side entity and queues openfm_now_playing.
        radio.acceptNowPlaying("Song");
        // Changing the URL queues openfm_now_playing with an empty title (event 6) before
        // openfm_url_changed (event 7).
        computer.call("setURL", "http://127.0.0.1:9/b/3");
        computer.call("setURL", "http://127.0.0.1:9/b/3");
        List<Computer.Event> events = computer.events();
        assertEquals(List.of("openfm_url_changed", "openfm_start", "openfm_stop", "openfm_url_changed", "openfm_start",
                "openfm_now_playing", "openfm_now_playing", "openfm_url_changed"), names(computer));
        assertArrayEquals(new Object[]{3, 64, 6, ""}, events.get(6).arguments());
        assertEquals(names(computer), names(other));

        // Detaching one computer leaves the other attached.
        other.detach();
        // A lock with no owner refuses nothing, so setScreenText still returns {true}.
        radio.setLocked(true);
        assertArrayEquals(new Object[]{true}, computer.call("setScreenText", "No owner, no lock"));
        // Between setLocked and setScreenText only one event is added, and it goes only to the
        // computer still attached: 9 against 8.
        assertEquals(9, computer.events().size());
        assertEquals(8, other.events().size());

        // With an owner the lock refuses every change.
        radio.ensureOwner(Game.player.getUUID());
        // setScreenColor gets the number 1, and every other call gets the string x. Calls with no
        // parameters ignore it, because Computer.call converts only as many arguments as the
        // method declares. The call name is the assert message.
        for (String call : List.of("start", "stop", "volUp", "volDown", "setScreenColor", "setScreenText", "play", "setURL")) {
            assertArrayEquals(new Object[]{false, "locked"}, computer.call(call, call.equals("setScreenColor") ? 1 : "x"), call);
        }
    }
}
