// Stand-in host: NeoForge's FMLClientSetupEvent (see README).
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends WorkQueueEvent {
}
