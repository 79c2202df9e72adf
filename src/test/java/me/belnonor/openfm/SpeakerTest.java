package me.belnonor.openfm;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import me.belnonor.openfm.client.audio.RadioStreamManager;
import me.belnonor.openfm.net.C2SLinkSpeaker;
import me.belnonor.openfm.net.Net;
import me.belnonor.openfm.reg.ModBlocks;
import me.belnonor.openfm.reg.ModItems;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Jobs 12 and 13: the tuner links speakers to a radio; linked speakers play its stream from the nearest emitter. */
class SpeakerTest {
    /** Nothing listens there; the sound's position needs no stream. */
    static final String URL = "http://127.0.0.1:9/stream";

    @BeforeAll
    static void launch() throws Exception {
        TestGame.launch();
    }

    static SpeakerBlockEntity speaker(Level level, BlockPos pos) {
        return (SpeakerBlockEntity) level.getBlockEntity(pos);
    }

    static RadioBlockEntity play(Level level, BlockPos pos) {
        RadioBlockEntity radio = (RadioBlockEntity) level.getBlockEntity(pos);
        radio.setStreamUrl(URL);
        radio.setPlaying(true);
        Game.tick(3);
        return radio;
    }

    /** Both sides' speakers play this URL at this volume. */
    static void assertActive(String url, int vol, BlockPos... speakers) {
        for (Level level : List.of(Game.server.overworld(), Game.client.level)) {
            for (BlockPos s : speakers) {
                assertEquals(url, speaker(level, s).getActiveUrl());
                assertEquals(vol, speaker(level, s).getActiveVol());
            }
        }
    }

    static MutableComponent lastMessage() {
        List<?> messages = Game.client.player.messages;
        return (MutableComponent) messages.get(messages.size() - 1);
    }

    /** The player stands on the block, as one within reach of it. */
    static void walkTo(BlockPos pos) {
        Game.moveTo(pos.getX() + 0.5, 64, pos.getZ() + 0.5);
    }

    /** Selects the speaker with the tuner, then clicks the radio. */
    static void link(BlockPos speaker, BlockPos radio) {
        Game.hold(new ItemStack(ModItems.TUNER.get()));
        walkTo(speaker);
        Game.use(speaker, Direction.UP);
        walkTo(radio);
        Game.use(radio, Direction.UP);
    }

    /** Sneak-uses the tuner on the speaker. */
    static void unlink(BlockPos speaker) {
        Game.hold(new ItemStack(ModItems.TUNER.get()));
        Game.client.player.setShiftKeyDown(true);
        walkTo(speaker);
        Game.use(speaker, Direction.UP);
        Game.client.player.setShiftKeyDown(false);
    }

    /** Where the client plays the radio's sound from (RadioStreamManager's Desired.worldPos); null when it plays none. */
    static Vec3 soundPos(BlockPos radio) throws Exception {
        Field desired = RadioStreamManager.class.getDeclaredField("DESIRED");
        desired.setAccessible(true);
        Object d = ((Map<?, ?>) desired.get(null)).get(radio);
        if (d == null) return null;
        Field worldPos = d.getClass().getDeclaredField("worldPos");
        worldPos.setAccessible(true);
        return (Vec3) worldPos.get(d);
    }

    /** The player walks to pos; after the sound has moved there, it is at from. */
    static void assertSoundAt(BlockPos radio, BlockPos walkTo, BlockPos from) throws Exception {
        walkTo(walkTo);
        Game.tick(40);
        Vec3 at = soundPos(radio);
        assertTrue(at != null && at.distanceTo(Vec3.atCenterOf(from)) < 0.01, "sound at " + at);
    }

    @Test
    void tunerLinksTheSelectedSpeakerToTheClickedRadio() {
        BlockPos radio = new BlockPos(0, 64, -8), speaker = new BlockPos(4, 64, -8);
        TestGame.placeRadio(radio);
        TestGame.placeSpeaker(speaker);
        Game.hold(new ItemStack(ModItems.TUNER.get()));
        walkTo(speaker);
        Game.use(speaker, Direction.UP);
        assertEquals("Speaker selected. Now click a Radio.", lastMessage().getString());
        var selection = Game.player.getMainHandItem().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        assertEquals("minecraft:overworld", selection.getString("openfm:speaker_dim"));
        assertEquals(speaker.asLong(), selection.getLong("openfm:speaker_pos"));

        walkTo(radio);
        Game.use(radio, Direction.UP);
        assertNull(Game.client.screen);
        for (Level level : List.of(Game.server.overworld(), Game.client.level)) {
            assertEquals(Level.OVERWORLD, speaker(level, speaker).getLinkedDim());
            assertEquals(radio, speaker(level, speaker).getLinkedRadioPos());
        }
        assertEquals(CustomData.EMPTY, Game.player.getMainHandItem().getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY));
    }

    @Test
    void linkedSpeakersFollowTheRadioAndSoundFromTheNearestEmitter() throws Exception {
        BlockPos r = new BlockPos(0, 64, 8), s1 = r.offset(24, 0, 0), s2 = r.offset(-24, 0, 0);
        TestGame.placeRadio(r);
        TestGame.placeSpeaker(s1);
        TestGame.placeSpeaker(s2);
        link(s1, r);
        link(s2, r);
        RadioBlockEntity radio = play(Game.server.overworld(), r);
        radio.setVolume(7);
        Game.tick(2);
        assertActive(URL, 7, s1, s2);
        assertSoundAt(r, s1, s1);
        assertSoundAt(r, s2, s2);
        assertSoundAt(r, r, r);

        radio.setPlaying(false);
        Game.tick(2);
        assertActive("", 0, s1, s2);
        assertNull(soundPos(r));
    }

    @Test
    void unlinkWrongTargetsAndWhereTheSoundComesFrom() throws Exception {
        BlockPos r = new BlockPos(0, 64, 40), s = r.offset(24, 0, 0);
        TestGame.placeRadio(r);
        TestGame.placeSpeaker(s);
        // The tuner on a radio with no speaker selected: a red message, no link.
        Game.hold(new ItemStack(ModItems.TUNER.get()));
        Game.use(r, Direction.UP);
        assertEquals("No speaker selected. Click a Speaker first.", lastMessage().getString());
        assertEquals(ChatFormatting.RED, lastMessage().getStyle());
        assertNull(speaker(Game.server.overworld(), s).getLinkedRadioPos());

        // A link whose target is not a radio clears the speaker's link.
        link(s, r);
        play(Game.server.overworld(), r);
        Net.sendToServer(C2SLinkSpeaker.link(Level.OVERWORLD, s, Level.OVERWORLD, r.offset(1, 0, 0)));
        Game.tick(2);
        assertNull(speaker(Game.server.overworld(), s).getLinkedRadioPos());
        assertActive("", 0, s);

        // Sneak-using the tuner on a speaker unlinks it: its sound goes back to the radio.
        link(s, r);
        assertSoundAt(r, s, s);
        unlink(s);
        assertNull(speaker(Game.client.level, s).getLinkedRadioPos());
        assertActive("", 0, s);
        assertSoundAt(r, s, r);

        // From more than 8 blocks away the tuner neither links nor unlinks, and a radio its owner
        // locked takes no other player's speaker.
        Game.moveTo(r.getX() + 0.5, 64, r.getZ() + 9.5);
        Net.sendToServer(C2SLinkSpeaker.link(Level.OVERWORLD, s, Level.OVERWORLD, r));
        Game.tick(2);
        assertNull(speaker(Game.server.overworld(), s).getLinkedRadioPos());
        RadioBlockEntity radio = (RadioBlockEntity) Game.server.overworld().getBlockEntity(r);
        radio.ensureOwner(Game.joinPlayer("Owner").getUUID());
        radio.setLocked(true);
        link(s, r);
        assertNull(speaker(Game.server.overworld(), s).getLinkedRadioPos());
        radio.setLocked(false);
        link(s, r);
        Game.moveTo(s.getX() + 0.5, 64, s.getZ() + 9.5);
        Net.sendToServer(C2SLinkSpeaker.unlink(Level.OVERWORLD, s));
        Game.tick(2);
        assertEquals(r, speaker(Game.server.overworld(), s).getLinkedRadioPos());
        unlink(s);

        // A radio in a dimension the server does not have: silence.
        link(s, r);
        assertActive(URL, 5, s);
        speaker(Game.server.overworld(), s).setLink(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("openfm", "gone")), BlockPos.ZERO);
        Game.tick(2);
        assertActive("", 0, s);

        // A radio in the nether: the speaker plays it, from the speaker, also where the radio would stand here.
        BlockPos nr = new BlockPos(0, 64, 80), ns = nr.offset(24, 0, 0);
        TestGame.placeSpeaker(ns);
        Game.server.getLevel(Level.NETHER).setBlock(nr, ModBlocks.RADIO_BLOCK.get().defaultBlockState(), 3);
        play(Game.server.getLevel(Level.NETHER), nr);
        speaker(Game.server.overworld(), ns).setLink(Level.NETHER, nr);
        Game.tick(2);
        assertEquals(URL, speaker(Game.client.level, ns).getActiveUrl());
        assertSoundAt(nr, nr, ns);
        unlink(ns);
        assertNull(soundPos(nr));

        // The radio's chunk unloads on the client: the sound goes on from the speaker.
        assertSoundAt(r, r, r);
        link(s, r);
        Game.client.level.unloadChunk(r.getX() >> 4, r.getZ() >> 4);
        assertSoundAt(r, r, s);

        // Breaking the speaker unregisters it: the radio's sound stops.
        Game.server.overworld().removeBlock(s, false);
        Game.tick(2);
        assertNull(soundPos(r));
    }

    @Test
    void radiosAndLinkedSpeakersPlayAgainAfterADimensionChange() throws Exception {
        BlockPos r = new BlockPos(0, 64, 120), s = r.offset(24, 0, 0), nr = new BlockPos(0, 64, 160);
        TestGame.placeRadio(r);
        TestGame.placeSpeaker(s);
        Game.server.getLevel(Level.NETHER).setBlock(nr, ModBlocks.RADIO_BLOCK.get().defaultBlockState(), 3);
        play(Game.server.overworld(), r);
        play(Game.server.getLevel(Level.NETHER), nr);
        speaker(Game.server.overworld(), s).setLink(Level.NETHER, nr);
        Game.changeDimension(Level.NETHER);
        Game.tick(2);
        assertNull(soundPos(r));
        assertSoundAt(nr, nr, nr);
        Game.changeDimension(Level.OVERWORLD);
        assertSoundAt(r, r, r);
        assertSoundAt(nr, s, s);
    }
}
