// Stand-in for Paper's Minecart.
package org.bukkit.entity;

import org.bukkit.Location;

public class Minecart extends Entity {

    public Minecart(Location location) { super(location); }
}
