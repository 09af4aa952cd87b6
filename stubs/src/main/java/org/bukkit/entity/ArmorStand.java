// Stand-in for Paper's ArmorStand.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {

    public ArmorStand(Location location) { super(location); }
}
