// Stand-in for Paper's Event: what the plugin manager hands to @EventHandler methods.
package org.bukkit.event;

public abstract class Event {
}
