// Stand-in host: NeoForge's FMLCommonSetupEvent (see README).
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends WorkQueueEvent {
}
