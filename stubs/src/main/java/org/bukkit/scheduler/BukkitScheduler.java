// Stand-in for the Bukkit API (no registry here serves it): tasks for the server's main thread.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	/**
	 * Queues the task; the server runs it on its main thread once the current input line is done.
	 */
	public void runTask(JavaPlugin plugin, Runnable task) {
		tasks.add(task);
	}

	/**
	 * Runs the queued tasks, and those they queue, on the calling thread.
	 */
	public void runPending() {
		for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
	}
}
