// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment: the side this game runs as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Settable here; NeoForge's is final.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
