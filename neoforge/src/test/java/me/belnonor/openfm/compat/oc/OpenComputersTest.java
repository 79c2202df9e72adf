/*
 * Checks how OpenComputers machines drive a radio through the openfm_radio component and receive
 * its signals. machine() builds a machine beside the radio and connects it, checking the node's
 * name and visibility. The first test plays a URL, then clicks a radio screen button and follows
 * the volume signal until the machine disconnects. The second covers argument errors, refusals to
 * start, a lock with two machines attached, and a position without a radio.
 */
package me.belnonor.openfm.compat.oc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import li.cil.oc.api.network.Node;
import li.cil.oc.api.network.Visibility;
import li.cil.oc.server.machine.Machine;
import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.client.screen.RadioScreen;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 16: a machine next to a radio drives it through component openfm_radio and gets its signals. */
class OpenComputersTest {
    @BeforeAll
    static void launch() throws Exception {
        System.setProperty("host.mods", "opencomputers");
        TestGame.launch();
    }

    /**
     * The machine stands on the far side from side and connects through side, so with EAST and a
     * radio at (0, 64, 9) it sits at (-1, 64, 9) facing the radio.
     */
    private static Machine machine(BlockPos radio, Direction side) {
        Machine machine = new Machine(Game.server.overworld(), radio.relative(side.getOpposite()));
        Node node = machine.connect(side).node();
        assertEquals("openfm_radio", node.name());
        assertEquals(Visibility.Network, node.reachability());
        return machine;
    }

    /**
     * Presses and releases one pixel inside the given offset from the GUI's top left, then runs
     * two game ticks so the click's effect is processed before the caller checks it.
     */
    private static void click(RadioScreen screen, int x, int y) {
        screen.mouseClicked(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        screen.mouseReleased(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        Game.tick(2);
    }

    @Test
    void machineDrivesTheRadioAndGetsItsSignals() {
        BlockPos pos = new BlockPos(0, 64, 9);
        TestGame.placeRadio(pos);
        Machine machine = machine(pos, Direction.EAST);
        // Port 9 on the local host serves as the URL; the calls only need a non-blank URL to
        // return true.
        assertArrayEquals(new Object[]{true}, machine.invoke("setURL", "http://127.0.0.1:9/a/1"));
        assertArrayEquals(new Object[]{true}, machine.invoke("start"));
        assertArrayEquals(new Object[]{true}, machine.invoke("isPlaying"));

        Game.hold(ItemStack.EMPTY);
        Game.moveTo(0.5, 64, 11.5);
        // Using the radio with an empty hand from just south of it opens the radio screen, which
        // the cast on the next line relies on.
        Game.use(pos, Direction.NORTH);
        RadioScreen screen = (RadioScreen) Game.client.screen;
        // The button at (145, 26) raises the volume. Three signals exist afterwards, and index 2
        // carries the radio's x, y, z and the new volume 6.
        click(screen, 145, 26);
        assertEquals(3, machine.signals().size());
        assertArrayEquals(new Object[]{"openfm_volume_changed", 0, 64, 9, 6}, machine.signals().get(2));

        // After the disconnect the same click still reaches the radio, raising the volume to 7,
        // but the machine's signal count stays at 3.
        machine.disconnect();
        click(screen, 145, 26);
        assertEquals(7, ((RadioBlockEntity) Game.server.overworld().getBlockEntity(pos)).getVolume());
        assertEquals(3, machine.signals().size());
    }

    @Test
    void driverBranches() {
        BlockPos pos = new BlockPos(3, 64, 9);
        TestGame.placeRadio(pos);
        RadioBlockEntity radio = (RadioBlockEntity) Game.server.overworld().getBlockEntity(pos);
        Machine machine = machine(pos, Direction.EAST);
        Machine other = machine(pos, Direction.WEST);

        // A missing argument raises an IllegalArgumentException whose message names the argument
        // position and the expected type.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> machine.invoke("setURL"));
        assertEquals("bad argument #1 (string expected, got no value)", error.getMessage());
        // A URL of one space counts as missing.
        assertArrayEquals(new Object[]{false, "missing url"}, machine.invoke("play", " "));
        machine.invoke("setURL", "http://127.0.0.1:9/a/1");
        // Five volDown calls bring the volume to 0, which getVol confirms below, so start refuses
        // even with a URL set.
        for (int i = 0; i < 5; i++) machine.invoke("volDown");
        assertArrayEquals(new Object[]{false, "missing url or volume is 0"}, machine.invoke("start"));
        assertArrayEquals(new Object[]{0}, machine.invoke("getVol"));

        // Disconnecting one machine leaves the other's environment in place.
        other.disconnect();
        // Giving the radio an owner before locking it lets setScreenText report "locked". Locking
        // sends the still connected machine an openfm_lock_changed signal at index 1, while the
        // disconnected one keeps only its single earlier signal.
        radio.ensureOwner(Game.player.getUUID());
        radio.setLocked(true);
        assertArrayEquals(new Object[]{false, "locked"}, machine.invoke("setScreenText", "x"));
        assertArrayEquals(new Object[]{"openfm_lock_changed", 3, 64, 9, true}, machine.signals().get(1));
        assertEquals(1, other.signals().size());

        // The block above the radio holds no radio, so the driver creates no environment there.
        assertNull(new OpenFMRadioDriver().createEnvironment(Game.server.overworld(), pos.relative(Direction.UP), Direction.DOWN));
    }
}
