// Stand-in host: NeoForge's ClientTickEvent (see README).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted on the game bus at the end of every client tick. */
    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}
