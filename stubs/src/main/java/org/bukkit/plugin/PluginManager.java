// Stand-in for the Bukkit API (no registry here serves it): registers listeners and calls events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private record Handler(EventPriority priority, Listener listener, Method method) {
	}

	/**
	 * Kept in priority order; a stable sort keeps the order of registration within one priority.
	 */
	private final List<Handler> handlers = new ArrayList<>();
	private final Thread mainThread = Thread.currentThread();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			if (annotation != null && method.getParameterCount() == 1) {
				handlers.add(new Handler(annotation.priority(), listener, method));
			}
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	/**
	 * Calls every handler that takes this event, cancelled or not: the handlers check that
	 * themselves. A handler that throws is logged, and the others still run. Only the chat event
	 * may be called off the server's main thread.
	 */
	public void callEvent(PlayerEvent event) {
		if (!(event instanceof AsyncPlayerChatEvent) && Thread.currentThread() != mainThread) {
			throw new IllegalStateException(event.getClass().getSimpleName() + " cannot be called off the main thread");
		}
		for (Handler handler : handlers) {
			if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
			try {
				handler.method().invoke(handler.listener(), event);
			} catch (ReflectiveOperationException e) {
				Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass "
						+ event.getClass().getSimpleName() + " to " + handler.method().getName(), e.getCause());
			}
		}
	}
}
