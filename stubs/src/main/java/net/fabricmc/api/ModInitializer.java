// Stand-in host: Fabric Loader's main entrypoint (see README).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
