// Stand-in for the Bukkit server API, which no served package provides: the loaded plug-ins, and the listeners that events go to.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit also finds the listener's non-public handler methods; this stub finds public ones
        // only.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new SimpleEntry<>(listener, method));
        }
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
    }

    /** Hands the event to each handler of its type, by priority. */
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            if (method.getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) continue;
            try {
                method.invoke(handler.getKey(), event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // Bukkit logs a failing handler and goes on; this stub throws, skipping the
                // remaining handlers.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " on", e.getCause());
            }
        }
    }
}
