package me.belnonor.openfm.neoforge;

import me.belnonor.openfm.OpenFM;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * NeoForge entrypoint: hands {@link NeoForgeRegistrar} to the loader-agnostic
 * {@link OpenFM#init}, then wires config registration, networking, optional
 * computer mod integrations and client events onto NeoForge's buses.
 */
@Mod("openfm")
public final class OpenFMNeoForge {
    public OpenFMNeoForge(IEventBus modBus, ModContainer modContainer) {
        NeoForgeRegistrar registrar = new NeoForgeRegistrar();
        // Runs before bind, so every entry from init is already queued when the deferred registers
        // attach to the bus.
        OpenFM.init(registrar);
        registrar.bind(modBus);
        // CLIENT type keeps the radio volume per client rather than per world or server.
        modContainer.registerConfig(ModConfig.Type.CLIENT, NeoForgeClientConfig.SPEC);
        modBus.addListener(NeoForgeNetwork::register);

        // Wrapped in isLoaded() checks so these classes (and the API
        // classes they reference) are only loaded when the optional dep is
        // actually installed.
        if (ModList.get().isLoaded("computercraft")) {
            modBus.addListener(NeoForgeComputerCraft::register);
        }
        if (ModList.get().isLoaded("opencomputers")) {
            modBus.addListener(NeoForgeOpenComputers::register);
        }

        // Only on the physical client, since these listeners reference screen and renderer
        // classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForgeClientEvents.register(modBus);
        }
    }
}
