// Stand-in host: NeoForge's Dist (see README).
package net.neoforged.api.distmarker;

/** The physical side of the run; this host is always a client with its integrated server. */
public enum Dist {
    CLIENT
}
