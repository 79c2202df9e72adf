/*
 * Registers the mod's blocks, items, block entities, menus and creative tabs through the given
 * platform registrar, once per process. The method is synchronized and guarded by a flag, so
 * repeated or concurrent calls after a successful run return without registering again.
 */
package me.belnonor.openfm;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.reg.ModBlockEntities;
import me.belnonor.openfm.reg.ModBlocks;
import me.belnonor.openfm.reg.ModCreativeTabs;
import me.belnonor.openfm.reg.ModItems;
import me.belnonor.openfm.reg.ModMenus;

public final class OpenFM {
    public static final String MODID = "openfm";

    private static boolean initialized;

    private OpenFM() {
    }

    public static synchronized void init(OpenFMRegistrar registrar) {
        if (initialized) {
            return;
        }

        ModBlocks.register(registrar);
        ModItems.register(registrar);
        ModBlockEntities.register(registrar);
        ModMenus.register(registrar);
        ModCreativeTabs.register(registrar);

        // The flag is set only after all five registrations finish; if one throws, it stays false
        // and a later call runs every step again.
        initialized = true;
    }
}
