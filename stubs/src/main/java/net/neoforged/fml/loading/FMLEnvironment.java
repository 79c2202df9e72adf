// Stand-in host: NeoForge's FMLEnvironment (see README).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The host runs a client. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
