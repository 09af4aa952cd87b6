// Stand-in for Paper's Material: a few block types, each solid or not.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), WATER(false), LAVA(false), REDSTONE_WIRE(false),
    PISTON(true), STICKY_PISTON(true);

    private final boolean solid;

    Material(boolean solid) { this.solid = solid; }

    public boolean isSolid() { return solid; }
}
