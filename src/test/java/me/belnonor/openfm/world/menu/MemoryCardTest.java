/*
 * Checks the radio's memory card slot by clicking in RadioScreen. Shift-clicks move a card between
 * the hotbar and the radio's slot. GUI buttons save a radio's settings onto the card, read them
 * into a second radio, and delete them. The second test shows that Save and Read do nothing with
 * an empty slot and that a shift-clicked tuner stays in the hotbar. It also shows that a card with
 * no saved settings changes nothing.
 */
package me.belnonor.openfm.world.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.client.screen.RadioScreen;
import me.belnonor.openfm.reg.ModItems;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 8: the memory card in the radio's slot, moved by shift-click, written and read by the GUI's buttons. */
class MemoryCardTest {
    @BeforeAll
    static void launch() throws Exception {
        TestGame.launch();
    }

    /**
     * Uses the block from its north face and fails the test unless a RadioScreen opened.
     */
    private static RadioScreen open(BlockPos pos) {
        Game.use(pos, Direction.NORTH);
        return assertInstanceOf(RadioScreen.class, Game.client.screen);
    }

    private static RadioBlockEntity radio(BlockPos pos) {
        return (RadioBlockEntity) Game.server.overworld().getBlockEntity(pos);
    }

    /**
     * Shift is held only for this click and released after, so later clicks are plain. Offsets are
     * from the GUI's corner, one pixel further in.
     */
    private static void click(RadioScreen screen, int x, int y, boolean shift) {
        Game.client.player.setShiftKeyDown(shift);
        screen.mouseClicked(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        screen.mouseReleased(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        Game.client.player.setShiftKeyDown(false);
        Game.tick(2);
    }

    /**
     * (49,6) is hotbar slot 0. In the second test, (67,6) is slot 1, 18 pixels to the right.
     */
    private static void shiftClickHotbar(RadioScreen screen) { click(screen, 49, 6, true); }

    private static void shiftClickCardSlot(RadioScreen screen) { click(screen, 45, 60, true); }

    @Test
    void settingsTravelOnTheCardFromOneRadioToAnother() {
        BlockPos a = new BlockPos(0, 64, 5), b = new BlockPos(3, 64, 5);
        TestGame.placeRadio(a);
        TestGame.placeRadio(b);
        radio(a).setStreamUrl("http://127.0.0.1/a");
        radio(a).setVolume(7);
        radio(a).setScreenColor("FF0000");
        radio(a).setScreenText("Radio A");

        // The card goes into hotbar slot 0, the slot shiftClickHotbar moves and the slot checked
        // when the card comes back.
        Game.hold(new ItemStack(ModItems.MEMORY_CARD.get()));
        RadioScreen screen = open(a);
        shiftClickHotbar(screen);
        assertTrue(radio(a).getInventory().getItem(0).is(ModItems.MEMORY_CARD.get()));
        // The button at (144,66) is Save. It writes radio A's settings onto the card in the slot.
        click(screen, 144, 66, false);
        shiftClickCardSlot(screen);
        assertTrue(radio(a).getInventory().getItem(0).isEmpty());
        assertTrue(Game.player.getInventory().getItem(0).is(ModItems.MEMORY_CARD.get()));
        click(screen, 228, 26, false);

        screen = open(b);
        shiftClickHotbar(screen);
        // The button at (33,70) is Read. It copies the card's URL, volume, colour and text into
        // radio B.
        click(screen, 33, 70, false);
        RadioBlockEntity radioB = radio(b);
        assertEquals("http://127.0.0.1/a", radioB.getStreamUrl());
        assertEquals(7, radioB.getVolume());
        assertEquals("FF0000", radioB.getScreenColor());
        assertEquals("Radio A", radioB.getScreenText());

        // Delete, then read: nothing to load, so B keeps its own settings.
        click(screen, 144, 73, false);
        // This URL is set after the delete and must survive the second Read.
        radioB.setStreamUrl("http://127.0.0.1/b");
        click(screen, 33, 70, false);
        assertEquals("http://127.0.0.1/b", radioB.getStreamUrl());
    }

    @Test
    void emptySlotAndOtherItems() {
        BlockPos c = new BlockPos(6, 64, 5);
        TestGame.placeRadio(c);
        Game.hold(ItemStack.EMPTY);
        RadioScreen screen = open(c);
        // The server and client players both get a tuner in slot 0 and a card in slot 1, so the
        // two inventories agree.
        for (var player : java.util.List.of(Game.player, Game.client.player)) {
            player.getInventory().setItem(0, new ItemStack(ModItems.TUNER.get()));
            player.getInventory().setItem(1, new ItemStack(ModItems.MEMORY_CARD.get()));
        }
        // A tuner is not moved into the card slot. It stays in hotbar slot 0.
        shiftClickHotbar(screen);
        assertTrue(radio(c).getInventory().getItem(0).isEmpty());
        assertTrue(Game.player.getInventory().getItem(0).is(ModItems.TUNER.get()));

        // Save and Read with an empty slot change nothing.
        radio(c).setStreamUrl("http://127.0.0.1/c");
        click(screen, 144, 66, false);
        click(screen, 33, 70, false);
        assertEquals("http://127.0.0.1/c", radio(c).getStreamUrl());

        // A card without saved settings loads nothing.
        click(screen, 67, 6, true);
        assertTrue(radio(c).getInventory().getItem(0).is(ModItems.MEMORY_CARD.get()));
        click(screen, 33, 70, false);
        assertEquals("http://127.0.0.1/c", radio(c).getStreamUrl());
    }
}
