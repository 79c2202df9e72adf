package me.belnonor.openfm.neoforge;

import li.cil.oc.api.Driver;

import me.belnonor.openfm.compat.oc.OpenFMRadioDriver;

import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Registers the loader-agnostic {@link OpenFMRadioDriver} with OpenComputers'
 * driver registry, mirroring what {@link NeoForgeComputerCraft} does for
 * ComputerCraft.
 *
 * <p>Only referenced from {@code OpenFMNeoForge} inside an
 * {@code isLoaded("opencomputers")} check, so this class only touches the
 * OC API when OC is installed.
 */
final class NeoForgeOpenComputers {
    private NeoForgeOpenComputers() {}

    static void register(FMLCommonSetupEvent evt) {
        // Common setup runs in parallel across mods, so the driver is added on the main thread.
        evt.enqueueWork(() -> Driver.add(new OpenFMRadioDriver()));
    }
}
