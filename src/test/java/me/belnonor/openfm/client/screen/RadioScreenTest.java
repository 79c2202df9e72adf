/*
 * Opens the radio screen as the local player would and drives its fields and buttons with clicks
 * and key presses at fixed points of the GUI image. It then checks the RadioBlockEntity on the
 * server and the client. open places a radio and uses it with an empty hand; click and type feed
 * mouse and key events to the screen, and the ticks let packets reach the server and come back.
 * The lock and server-rule tests call C2SSetFields.handle and C2SButtonAction.handle directly, to
 * act as another player or to send values the GUI would not.
 */
package me.belnonor.openfm.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.net.C2SButtonAction;
import me.belnonor.openfm.net.C2SSetFields;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Jobs 4 to 7: the radio GUI as a player drives it, through the loader's network. */
class RadioScreenTest {
    @BeforeAll
    static void launch() throws Exception {
        TestGame.launch();
    }

    /** The local player stands two blocks in front of the radio, places it and uses it. */
    private static RadioScreen open(BlockPos pos) {
        // Standing two blocks south, the player places the radio facing it, then uses its north
        // face with an empty hand rather than with the radio item that placeRadio left in hand.
        Game.moveTo(pos.getX() + 0.5, 64, pos.getZ() + 2.5);
        TestGame.placeRadio(pos);
        Game.hold(ItemStack.EMPTY);
        Game.use(pos, Direction.NORTH);
        return assertInstanceOf(RadioScreen.class, Game.client.screen);
    }

    private static RadioBlockEntity serverRadio(BlockPos pos) {
        return (RadioBlockEntity) Game.server.overworld().getBlockEntity(pos);
    }

    private static RadioBlockEntity clientRadio(BlockPos pos) {
        return (RadioBlockEntity) Game.client.level.getBlockEntity(pos);
    }

    /** Clicks at a point of the 256x166 GUI image, then ticks so the server handles it. */
    private static void click(RadioScreen screen, int x, int y) {
        // The +1 puts the point inside the widget whose corner is at (x, y).
        screen.mouseClicked(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        screen.mouseReleased(screen.getGuiLeft() + x + 1, screen.getGuiTop() + y + 1, 0);
        Game.tick(2);
    }

    private static List<EditBox> fields(RadioScreen screen) {
        // The screen's text boxes in child order, which the tests take as URL, colour, then text.
        return screen.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
    }

    private static void type(RadioScreen screen, EditBox box, String text) {
        // Focuses the box, then presses key 259 until the box is empty, so the typed characters
        // replace what was there.
        screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        while (!box.getValue().isEmpty()) screen.keyPressed(259, 0, 0);
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
    }

    @Test
    void openingTheRadioFillsTheFieldsFromTheServer() {
        BlockPos pos = new BlockPos(0, 64, -3);
        TestGame.placeRadio(pos);
        // Set on the server only, so the field can show it only if the screen is filled from the
        // server's data.
        serverRadio(pos).setStreamUrl("http://127.0.0.1/live");
        RadioScreen screen = open(pos);
        Game.tick(1);
        // 0AFF0A and OpenFM are the colour and text a new radio starts with.
        assertEquals(List.of("http://127.0.0.1/live", "0AFF0A", "OpenFM"), fields(screen).stream().map(EditBox::getValue).toList());
        // Drawing fails on a texture missing from assets/.
        Game.client.renderFrame(0, new standin.DrawnText());
        // The open menu holds the server's own block entity for this position.
        assertEquals(serverRadio(pos), Game.player.containerMenu instanceof me.belnonor.openfm.world.menu.RadioMenu m ? m.radio : null);
    }

    @Test
    void typedFieldsReachTheServerAndEveryClient() {
        BlockPos pos = new BlockPos(3, 64, -3);
        RadioScreen screen = open(pos);
        List<EditBox> fields = fields(screen);
        type(screen, fields.get(0), "http://127.0.0.1:9/a/1");
        // Key 257 sends the URL without leaving the field; the server and the client copies must
        // both hold it afterwards.
        screen.keyPressed(257, 0, 0);
        Game.tick(2);
        assertEquals("http://127.0.0.1:9/a/1", serverRadio(pos).getStreamUrl());
        assertEquals("http://127.0.0.1:9/a/1", clientRadio(pos).getStreamUrl());

        // Leaving a field sends all three.
        type(screen, fields.get(1), "ff8000");
        type(screen, fields.get(2), "Jazz");
        Game.tick(1);
        // Clicking back into the URL field takes focus from the text field, which sends all three;
        // the server stores the colour uppercased, and the text reaches the client.
        screen.mouseClicked(fields.get(0).getX() + 1, fields.get(0).getY() + 1, 0);
        Game.tick(3);
        assertEquals("FF8000", serverRadio(pos).getScreenColor());
        assertEquals("Jazz", clientRadio(pos).getScreenText());

        Game.client.keyboardHandler.setClipboard("http://127.0.0.1:9/b/2");
        // The button at (65, 74) puts the clipboard into the URL and sends it.
        click(screen, 65, 74);
        Game.tick(1);
        assertEquals("http://127.0.0.1:9/b/2", serverRadio(pos).getStreamUrl());
    }

    @Test
    void volumePlayAndClearButtons() {
        BlockPos pos = new BlockPos(6, 64, -3);
        RadioScreen screen = open(pos);
        // Seven presses up from the starting volume 5 end at 10, so the volume stops there; twelve
        // presses down likewise stop at 0. The menu's copy follows the server's.
        for (int i = 0; i < 7; i++) click(screen, 145, 26);
        assertEquals(10, serverRadio(pos).getVolume());
        assertEquals(10, screen.getMenu().getVolume());
        for (int i = 0; i < 12; i++) click(screen, 103, 26);
        assertEquals(0, screen.getMenu().getVolume());
        // Reopened, the screen shows the radio's volume 0.
        click(screen, 228, 26);
        Game.use(pos, Direction.NORTH);
        screen = assertInstanceOf(RadioScreen.class, Game.client.screen);
        assertEquals(0, screen.getMenu().getVolume());
        // Back to volume 1, since a play press is refused at volume 0, so the next check tests
        // only the missing URL.
        click(screen, 145, 26);

        // Play is refused without a URL; a typed URL plays on the first press.
        click(screen, 116, 61);
        assertFalse(serverRadio(pos).isPlaying());
        type(screen, fields(screen).get(0), "http://127.0.0.1:9/a/1");
        click(screen, 116, 61);
        assertTrue(serverRadio(pos).isPlaying());
        assertTrue(clientRadio(pos).isPlaying());
        click(screen, 116, 61);
        assertFalse(serverRadio(pos).isPlaying());

        // Plays again; then (66, 64) clears the URL, which also stops playing.
        click(screen, 116, 61);
        click(screen, 66, 64);
        assertEquals("", serverRadio(pos).getStreamUrl());
        assertFalse(serverRadio(pos).isPlaying());

        click(screen, 228, 26);
        // Closing leaves no screen on the client and no open menu on the player.
        assertNull(Game.client.screen);
        assertNull(Game.player.containerMenu);
    }

    @Test
    void lockKeepsOtherPlayersOut() {
        BlockPos pos = new BlockPos(9, 64, -3);
        RadioScreen screen = open(pos);
        // (224, 68) toggles the lock; locking also makes this player the owner.
        click(screen, 224, 68);
        RadioBlockEntity radio = serverRadio(pos);
        assertTrue(radio.isLocked());
        assertTrue(screen.getMenu().isLocked());
        assertEquals(Game.player.getUUID(), radio.getOwnerUuid());

        ServerPlayer other = Game.joinPlayer("Other");
        // While locked, the other player's URL, volume and lock changes are all refused: the URL
        // stays empty and the volume at 5.
        C2SSetFields.handle(new C2SSetFields(pos, "http://127.0.0.1:9/other", "", ""), other);
        C2SButtonAction.handle(new C2SButtonAction(pos, C2SButtonAction.Action.VOL_UP), other);
        C2SButtonAction.handle(new C2SButtonAction(pos, C2SButtonAction.Action.TOGGLE_LOCK), other);
        assertEquals("", radio.getStreamUrl());
        assertEquals(5, radio.getVolume());
        assertTrue(radio.isLocked());

        click(screen, 224, 68);
        assertFalse(radio.isLocked());
        // Unlocked, the radio takes the other player's fields and buttons only within 8 blocks of it.
        other.setPos(pos.getX() + 0.5, 64, pos.getZ() + 9.5);
        C2SSetFields.handle(new C2SSetFields(pos, "http://127.0.0.1:9/other", "", ""), other);
        C2SButtonAction.handle(new C2SButtonAction(pos, C2SButtonAction.Action.VOL_UP), other);
        assertEquals("", radio.getStreamUrl());
        assertEquals(5, radio.getVolume());
        other.setPos(pos.getX() + 0.5, 64, pos.getZ() + 7.5);
        C2SSetFields.handle(new C2SSetFields(pos, "http://127.0.0.1:9/other", "", ""), other);
        assertEquals("http://127.0.0.1:9/other", radio.getStreamUrl());
        // The first player to change the radio stays its owner.
        assertEquals(Game.player.getUUID(), radio.getOwnerUuid());
    }

    @Test
    void serverRulesForFieldsAndButtons() {
        BlockPos pos = new BlockPos(12, 64, -3);
        Game.moveTo(pos.getX() + 0.5, 64, pos.getZ() + 2.5);
        TestGame.placeRadio(pos);
        RadioBlockEntity radio = serverRadio(pos);
        // The server trims the URL, drops the '#' and uppercases the colour.
        C2SSetFields.handle(new C2SSetFields(pos, " http://127.0.0.1:9/x ", "#0aff0a", "Rock"), Game.player);
        assertEquals("http://127.0.0.1:9/x", radio.getStreamUrl());
        assertEquals("0AFF0A", radio.getScreenColor());
        // An invalid colour and a blank text are ignored and keep the previous values, while the
        // URL is still taken.
        C2SSetFields.handle(new C2SSetFields(pos, "http://127.0.0.1:9/x", "GG0000", "   "), Game.player);
        assertEquals("0AFF0A", radio.getScreenColor());
        assertEquals("Rock", radio.getScreenText());

        // At volume 0 a play press is refused.
        radio.setVolume(0);
        C2SButtonAction.handle(new C2SButtonAction(pos, C2SButtonAction.Action.TOGGLE_PLAY), Game.player);
        assertFalse(radio.isPlaying());

        // 99 lies outside the Action values; the codec decodes it as VOL_DOWN rather than failing.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        buf.writeBlockPos(pos);
        buf.writeVarInt(99);
        assertEquals(C2SButtonAction.Action.VOL_DOWN, C2SButtonAction.STREAM_CODEC.decode(buf).action);
    }
}
