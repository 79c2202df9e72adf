package me.belnonor.openfm;

import net.fabricmc.loader.impl.launch.FabricLauncher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.NeoForgeLauncher;
import standin.Game;

import me.belnonor.openfm.reg.ModItems;

/** Starts the stand-in game with the mod through the loader whose jar is under test. */
public final class TestGame {
    public static void launch() throws Exception {
        if (TestGame.class.getClassLoader().getResource("fabric.mod.json") != null) FabricLauncher.launch();
        else NeoForgeLauncher.launch();
    }

    /** The local player places a radio on top of the block below pos, facing north as it looks. */
    public static void placeRadio(BlockPos pos) {
        place(new ItemStack(ModItems.RADIO_BLOCK_ITEM.get()), pos);
    }

    public static void placeSpeaker(BlockPos pos) {
        place(new ItemStack(ModItems.SPEAKER_BLOCK_ITEM.get()), pos);
    }

    private static void place(ItemStack stack, BlockPos pos) {
        Game.hold(stack);
        Game.use(pos.below(), Direction.UP);
    }

    private TestGame() {}
}
