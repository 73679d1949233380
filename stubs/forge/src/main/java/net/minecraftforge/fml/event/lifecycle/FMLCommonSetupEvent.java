// Stand-in for FML's common setup event: work queued by listeners runs after the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public final class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        return CompletableFuture.runAsync(runnable, work::add);
    }

    /** The loader runs the queued work once every listener has seen the event. */
    public void runQueuedWork() {
        for (Runnable r : work) r.run();
        work.clear();
    }
}
