// Stand-in for Paper's Player: a name, a place, a set of permissions; what it is sent, and where
// it is teleported, is printed as "[NAME] text".
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {

    private final String name;
    private final Set<String> permissions;

    public Player(String name, Location location, Set<String> permissions) {
        super(location);
        this.name = name;
        this.permissions = permissions;
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

    @Override
    public boolean teleport(Location to) {
        super.teleport(to);
        sendMessage("teleported to " + to);
        return true;
    }
}
