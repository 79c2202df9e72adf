/*
 * Registers a ComputerCraft peripheral for the radio block entity type, wrapping each radio in a
 * new OpenFMRadioPeripheral whatever side is queried.
 */
package me.belnonor.openfm.fabric;

import dan200.computercraft.api.peripheral.PeripheralLookup;

import me.belnonor.openfm.compat.cc.OpenFMRadioPeripheral;
import me.belnonor.openfm.reg.ModBlockEntities;

final class FabricComputerCraft {
    static void register() {
        PeripheralLookup.get().registerForBlockEntity(
            (radio, side) -> new OpenFMRadioPeripheral(radio),
            ModBlockEntities.RADIO_BE.get()
        );
    }

    private FabricComputerCraft() {
    }
}
