/*
 * Common entry point: registers content through the Fabric registrar first, then networking, and
 * hooks up ComputerCraft only when that mod is loaded, since it needs the radio block entity type.
 */
package me.belnonor.openfm.fabric;

import me.belnonor.openfm.OpenFM;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class OpenFMFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        OpenFM.init(new FabricRegistrar());
        FabricNetwork.registerServer();

        if (FabricLoader.getInstance().isModLoaded("computercraft")) {
            FabricComputerCraft.register();
        }
    }
}
