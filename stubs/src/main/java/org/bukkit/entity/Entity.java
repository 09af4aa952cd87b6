// Stand-in for Paper's Entity: something with a place in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private Location location;

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to;
        return true;
    }
}
