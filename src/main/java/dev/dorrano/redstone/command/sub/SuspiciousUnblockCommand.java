/*
 * Removes a block from the chunk the player is standing in through RedstoneManager.unblockChunk
 * and reports whether one was there. The chunk comes from the player's location, not from a
 * suspicious-entry id, so the player must stand in the target chunk.
 */
package dev.dorrano.redstone.command.sub;

import dev.dorrano.redstone.command.SubCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.manager.SuspiciousManager;
import dev.dorrano.redstone.model.ChunkKey;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /ras unblock} — remove a manual block from your current chunk.
 *
 * <p>Required permission: {@code redstonelag.suspicious.unblock}
 */
public final class SuspiciousUnblockCommand implements SubCommand {

    private final ConfigManager     config;
    private final RedstoneManager   redstoneManager;
    private final SuspiciousManager suspiciousManager;

    public SuspiciousUnblockCommand(ConfigManager config,
                                     RedstoneManager redstoneManager,
                                     SuspiciousManager suspiciousManager) {
        this.config             = config;
        this.redstoneManager    = redstoneManager;
        this.suspiciousManager  = suspiciousManager;
    }

    @Override public String getName()          { return "unblock"; }
    @Override public String getPermission()    { return "redstonelag.suspicious.unblock"; }
    /**
     * Needed because the chunk is taken from the sender's location, which only a Player has.
     */
    @Override public boolean isPlayerOnly()    { return true; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Player   player = (Player) sender;
        ChunkKey key    = ChunkKey.of(player.getLocation().getChunk());

        // unblockChunk's boolean says whether a block was removed; false sends chunk-not-blocked
        // with the chunk coordinates and stops.
        boolean removed = redstoneManager.unblockChunk(key);
        if (!removed) {
            send(player, config.msg("chunk-not-blocked", "{x}", key.getX(), "{z}", key.getZ()));
            return;
        }

        send(player, config.msg("suspicious-unblocked", "{x}", key.getX(), "{z}", key.getZ()));
    }
}
