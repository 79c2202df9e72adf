// Stand-in host: NeoForge's setup events' work queue (see README).
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** A setup event whose listeners queue work that the launcher runs once the event is over. */
abstract class WorkQueueEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Run by the launcher after the event, in the order queued. */
    public void runEnqueuedWork() {
        List<Runnable> tasks = List.copyOf(work);
        work.clear();
        tasks.forEach(Runnable::run);
    }
}
