// Stand-in for the game's server: its levels and the tasks queued for the server thread, run each tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;

public final class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<ServerLevel> levels = new ArrayList<>();

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public CompletableFuture<Void> execute(Runnable task) {
        // Always waits for the next tick; the game runs it at once on its own thread.
        return CompletableFuture.runAsync(task, tasks::add);
    }

    /** One server tick on the calling (server) thread: queued tasks, then the levels. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels) level.tick();
    }
}
