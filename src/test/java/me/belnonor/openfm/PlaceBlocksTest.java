package me.belnonor.openfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Job 3: a player places a radio and a speaker; both appear with their block entities on both sides. */
class PlaceBlocksTest {
    @BeforeAll
    static void launch() throws Exception {
        TestGame.launch();
    }

    @Test
    void radioFacesThePlayerAndSpeakerIsPlaced() {
        BlockPos radio = new BlockPos(2, 64, 0);
        BlockPos speaker = new BlockPos(4, 64, 0);
        // Looking east, so the radio faces west, back at the player.
        Game.player.setYRot(270);
        Game.client.player.setYRot(270);
        TestGame.placeRadio(radio);
        TestGame.placeSpeaker(speaker);

        assertInstanceOf(RadioBlockEntity.class, Game.server.overworld().getBlockEntity(radio));
        assertInstanceOf(RadioBlockEntity.class, Game.client.level.getBlockEntity(radio));
        assertInstanceOf(SpeakerBlockEntity.class, Game.server.overworld().getBlockEntity(speaker));
        assertInstanceOf(SpeakerBlockEntity.class, Game.client.level.getBlockEntity(speaker));
        assertEquals(Direction.WEST, Game.server.overworld().getBlockState(radio).getValue(BlockStateProperties.HORIZONTAL_FACING));
        assertEquals(Direction.WEST, Game.client.level.getBlockState(radio).getValue(BlockStateProperties.HORIZONTAL_FACING));
        // The placed items are used up on the server.
        assertEquals(0, Game.player.getMainHandItem().getCount());
    }
}
