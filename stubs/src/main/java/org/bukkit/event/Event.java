// Stand-in for the Bukkit server API, which no served package provides: something that happens on the server and goes to the listeners.
package org.bukkit.event;

public abstract class Event {
}
