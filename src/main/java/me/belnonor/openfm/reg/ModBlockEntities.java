/*
 * Registers the radio and speaker block entity types through the registrar and keeps their handles
 * in static fields for later lookup.
 */
package me.belnonor.openfm.reg;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;
import me.belnonor.openfm.world.be.RadioBlockEntity;
import me.belnonor.openfm.world.be.SpeakerBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    public static RegistrySupplier<BlockEntityType<RadioBlockEntity>> RADIO_BE;
    /** スピーカー用ブロックエンティティ。 */
    public static RegistrySupplier<BlockEntityType<SpeakerBlockEntity>> SPEAKER_BE;

    /**
     * BlockEntity type の登録：
     *   "openfm:radio_be"   — 電波ラジオ用
     *   "openfm:speaker_be" — スピーカー用
     */
    public static void register(OpenFMRegistrar r) {
        // The ModBlocks handles are read when this line runs and stay null until
        // ModBlocks.register has set them. ModBlocks must therefore be registered before this
        // method is called.
        RADIO_BE = r.registerBlockEntity("radio_be", RadioBlockEntity::new, ModBlocks.RADIO_BLOCK);
        SPEAKER_BE = r.registerBlockEntity("speaker_be", SpeakerBlockEntity::new, ModBlocks.SPEAKER_BLOCK);
    }
    private ModBlockEntities() {}
}
