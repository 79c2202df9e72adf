/*
 * Checks that a radio's and a speaker's state survives Game.saveAndLoad and reaches the client. It
 * also checks that loading a radio from a damaged or bare tag falls back to fixed values. The
 * first test sets every checked field, links a speaker, reloads the world, then compares the new
 * server entities and the client's radio. The second test builds entities directly with
 * BlockEntity.loadStatic from edited tags, without saving the world.
 */
package me.belnonor.openfm.world.be;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import me.belnonor.openfm.TestGame;
import me.belnonor.openfm.client.audio.RadioStreamManager;
import me.belnonor.openfm.reg.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 17: radios and speakers saved with the world, loaded again, and sent to the client. */
class SaveLoadTest {
    @BeforeAll
    static void launch() throws Exception {
        TestGame.launch();
    }

    private static BlockEntity server(BlockPos pos) {
        return Game.server.overworld().getBlockEntity(pos);
    }

    @Test
    void radioAndSpeakerComeBackAfterSaveAndLoad() throws Exception {
        BlockPos r = new BlockPos(0, 64, 8), s = new BlockPos(3, 64, 8);
        TestGame.placeRadio(r);
        TestGame.placeSpeaker(s);
        RadioBlockEntity radio = (RadioBlockEntity) server(r);
        // The owner is set before the lock, and both must come back after loading.
        radio.ensureOwner(Game.player.getUUID());
        radio.setLocked(true);
        radio.setStreamUrl("http://127.0.0.1:9/live");
        radio.setVolume(6);
        radio.setScreenColor("FF8000");
        radio.setScreenText("Saved");
        radio.setPlaying(true);
        ItemStack card = new ItemStack(ModItems.MEMORY_CARD.get());
        // Puts a marker string in the card's custom data so the loaded card's component can be
        // compared with it.
        CustomData.update(DataComponents.CUSTOM_DATA, card, tag -> tag.putString("OpenFMCard", "x"));
        radio.getInventory().setItem(0, card);
        ((SpeakerBlockEntity) server(s)).setLink(Level.OVERWORLD, r);
        Game.tick(2);

        Game.saveAndLoad();
        Game.tick(2);
        RadioBlockEntity loaded = (RadioBlockEntity) server(r);
        // A different object at r shows the world was really reloaded, not just read back from
        // memory.
        assertNotSame(radio, loaded);
        assertEquals(Game.player.getUUID(), loaded.getOwnerUuid());
        assertTrue(loaded.isLocked() && loaded.isPlaying());
        assertEquals(6, loaded.getVolume());
        assertEquals("http://127.0.0.1:9/live", loaded.getStreamUrl());
        assertEquals("FF8000 Saved", loaded.getScreenColor() + " " + loaded.getScreenText());
        assertEquals(card.getOrDefault(DataComponents.CUSTOM_DATA, null), loaded.getInventory().getItem(0).getOrDefault(DataComponents.CUSTOM_DATA, null));
        SpeakerBlockEntity speaker = (SpeakerBlockEntity) server(s);
        assertEquals(r, speaker.getLinkedRadioPos());
        // The reloaded speaker still has the radio's stream URL as its active URL.
        assertEquals("http://127.0.0.1:9/live", speaker.getActiveUrl());

        // The client's own copy of the radio must also show it playing after the reload.
        RadioBlockEntity client = (RadioBlockEntity) Game.client.level.getBlockEntity(r);
        assertTrue(client.isPlaying());
        // Reads RadioStreamManager's private static DESIRED map by reflection. An entry for r
        // shows the client has this radio's position there.
        var desired = RadioStreamManager.class.getDeclaredField("DESIRED");
        desired.setAccessible(true);
        assertTrue(((Map<?, ?>) desired.get(null)).containsKey(r));
    }

    @Test
    void loadingRepairsBadValues() {
        BlockPos r = new BlockPos(6, 64, 8), s = new BlockPos(9, 64, 8);
        TestGame.placeRadio(r);
        TestGame.placeSpeaker(s);
        HolderLookup.Provider registries = HolderLookup.Provider.EMPTY;
        // Starts from a real saved tag, then breaks three fields in it.
        CompoundTag tag = server(r).saveWithFullMetadata(registries);
        // "zz" is not a colour, and loading gives 0AFF0A.
        tag.putString("ScreenColor", "zz");
        // 99 loads as 10, while a bare tag below gives 0. So an out-of-range volume is capped, not
        // reset.
        tag.putInt("Volume", 99);
        // With no Inv key, the card slot loads empty.
        tag.remove("Inv");
        RadioBlockEntity radio = (RadioBlockEntity) BlockEntity.loadStatic(r, server(r).getBlockState(), tag, registries);
        assertEquals("0AFF0A", radio.getScreenColor());
        assertEquals(10, radio.getVolume());
        assertTrue(radio.getInventory().getItem(0).isEmpty());

        // A tag holding only the id, so every field takes its fallback.
        CompoundTag bare = new CompoundTag();
        bare.putString("id", "openfm:radio_be");
        radio = (RadioBlockEntity) BlockEntity.loadStatic(r, server(r).getBlockState(), bare, registries);
        assertNull(radio.getOwnerUuid());
        assertFalse(radio.isPlaying() || radio.isLocked());
        // The joined string shows an empty URL, volume 0 and the text OpenFM.
        assertEquals("/0/OpenFM", radio.getStreamUrl() + "/" + radio.getVolume() + "/" + radio.getScreenText());

        // The speaker was placed and never linked, so its saved tag loads unlinked.
        SpeakerBlockEntity speaker = (SpeakerBlockEntity) BlockEntity.loadStatic(s, server(s).getBlockState(),
                server(s).saveWithFullMetadata(registries), registries);
        assertFalse(speaker.isLinked());
    }
}
