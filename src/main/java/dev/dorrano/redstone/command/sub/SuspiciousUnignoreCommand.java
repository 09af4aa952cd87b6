/*
 * Removes the suspicious-ignore from the player's current chunk through
 * SuspiciousManager.unignoreChunk and reports the result. As with unblock, the chunk is taken from
 * where the player stands rather than from an entry id.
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
 * {@code /ras unignore} — remove a suspicious-chunk allow from your current chunk.
 *
 * <p>Required permission: {@code redstonelag.suspicious.unignore}
 */
public final class SuspiciousUnignoreCommand implements SubCommand {

    private final ConfigManager     config;
    private final RedstoneManager   redstoneManager;
    private final SuspiciousManager suspiciousManager;

    public SuspiciousUnignoreCommand(ConfigManager config,
                                      RedstoneManager redstoneManager,
                                      SuspiciousManager suspiciousManager) {
        this.config             = config;
        this.redstoneManager    = redstoneManager;
        this.suspiciousManager  = suspiciousManager;
    }

    @Override public String getName()       { return "unignore"; }
    @Override public String getPermission() { return "redstonelag.suspicious.unignore"; }
    /**
     * Needed because the chunk is taken from the sender's location, which only a Player has.
     */
    @Override public boolean isPlayerOnly() { return true; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Player   player = (Player) sender;
        ChunkKey key    = ChunkKey.of(player.getLocation().getChunk());

        // false means this chunk key had no active ignore; that case sends a fixed text rather
        // than a config message.
        boolean removed = suspiciousManager.unignoreChunk(key);
        if (!removed) {
            send(player, "&eThis chunk has no suspicious-ignore active.");
            return;
        }

        send(player, config.msg("suspicious-unignored", "{x}", key.getX(), "{z}", key.getZ()));
    }
}
