// Stand-in for Minecraft's server: the tasks queued for the server thread, run on its next tick.
package net.minecraft.server;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MinecraftServer {
  private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

  public void execute(Runnable task) {
    // Always queued; Minecraft runs the task at once on the server thread.
    tasks.add(task);
  }

  /** Runs the queued tasks, as the server thread does each tick; returns how many ran. */
  public int runTasks() {
    int count = 0;
    for (Runnable task; (task = tasks.poll()) != null; count++) {
      task.run();
    }
    return count;
  }
}
