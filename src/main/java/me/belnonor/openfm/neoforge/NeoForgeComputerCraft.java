package me.belnonor.openfm.neoforge;

import dan200.computercraft.api.peripheral.PeripheralCapability;

import me.belnonor.openfm.compat.cc.OpenFMRadioPeripheral;
import me.belnonor.openfm.reg.ModBlockEntities;

import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Wires the loader-agnostic {@link OpenFMRadioPeripheral} into NeoForge's
 * capability registry for the radio block entity, on every side.
 *
 * <p>Only referenced from {@code OpenFMNeoForge} inside an
 * {@code isLoaded("computercraft")} check, so this class only touches the
 * CC API when CC is installed.
 */
final class NeoForgeComputerCraft {
    private NeoForgeComputerCraft() {}

    static void register(RegisterCapabilitiesEvent evt) {
        // The side argument is ignored, so every face exposes a peripheral, and each query builds
        // a new one.
        evt.registerBlockEntity(
                PeripheralCapability.get(),
                ModBlockEntities.RADIO_BE.get(),
                (blockEntity, side) -> new OpenFMRadioPeripheral(blockEntity));
    }
}
