/*
 * Teleports the player to the chunk of a suspicious entry looked up by its numeric id. It first
 * validates the argument, finds the entry and resolves its world. It then loads the chunk with
 * getChunkAtAsync, and when that future completes it schedules a task on the main server thread.
 * That task picks a location through LocationUtils and teleports there. Because the teleport
 * happens after execute returns, the "teleporting" message always goes out before the chunk is
 * ready.
 */
package dev.dorrano.redstone.command.sub;

import dev.dorrano.redstone.RedstoneDorraNo;
import dev.dorrano.redstone.command.SubCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.model.ChunkKey;
import dev.dorrano.redstone.model.SuspiciousEntry;
import dev.dorrano.redstone.util.LocationUtils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /ras tp <id>} — teleport to the suspicious chunk.
 *
 * <p>Finds a safe location then teleports the player.  The chunk is
 * loaded asynchronously and the teleport is then scheduled back onto
 * the main thread.
 *
 * <p>Required permission: {@code redstonelag.suspicious.teleport}
 */
public final class SuspiciousTeleportCommand implements SubCommand {

    private final RedstoneDorraNo   plugin;
    private final ConfigManager     config;
    private final SuspiciousManager suspiciousManager;

    public SuspiciousTeleportCommand(RedstoneDorraNo plugin,
                                      ConfigManager config,
                                      SuspiciousManager suspiciousManager) {
        this.plugin             = plugin;
        this.config             = config;
        this.suspiciousManager  = suspiciousManager;
    }

    @Override public String getName()           { return "tp"; }
    @Override public List<String> getAliases()  { return List.of("teleport"); }
    @Override public String getPermission()     { return "redstonelag.suspicious.teleport"; }
    @Override public boolean isPlayerOnly()     { return true; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Player player = (Player) sender;

        // args[0] is the subcommand name, so the id is expected at args[1].
        if (args.length < 2) {
            send(player, config.msg("invalid-args"));
            return;
        }

        int id;
        try {
            // Non-numeric input such as "abc" and numbers outside int range both throw
            // NumberFormatException and get invalid-args.
            id = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            send(player, config.msg("invalid-args"));
            return;
        }

        SuspiciousEntry entry = suspiciousManager.getEntry(id);
        if (entry == null) {
            send(player, config.msg("suspicious-not-found", "{id}", id));
            return;
        }

        ChunkKey key   = entry.getKey();
        // A null world is reported as not loaded, using the world name stored in the key.
        World    world = key.resolveWorld();
        if (world == null) {
            send(player, "&cWorld '" + key.getWorld() + "' is not loaded.");
            return;
        }

        send(player, config.msg("suspicious-teleporting", "{x}", key.getX(), "{z}", key.getZ()));

        // Load chunk async, then teleport on main thread
        world.getChunkAtAsync(key.getX(), key.getZ()).thenAccept(chunk ->
            Bukkit.getScheduler().runTask(plugin, () -> {
                // This runs inside runTask, so the location search and the teleport happen on the
                // main server thread rather than on the future's completion thread; a null result
                // means no spot was found and the player is told instead of moved.
                Location safe = LocationUtils.findSafeLocation(chunk);
                if (safe == null) {
                    send(player, config.msg("suspicious-unsafe", "{x}", key.getX(), "{z}", key.getZ()));
                    return;
                }
                player.teleport(safe);
            })
        );
    }
}
