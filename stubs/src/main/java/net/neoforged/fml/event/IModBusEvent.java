// Stand-in host: NeoForge's IModBusEvent (see README).
package net.neoforged.fml.event;

/** Marks the events posted on a mod's own bus rather than on the game bus. */
public interface IModBusEvent {
}
