/*
 * Shows the player a status report for the server and for the chunk they stand in, with each
 * detail line gated by its own config flag. The headers and footer are always sent. Server lines
 * take TPS and auto-disable state from TPSMonitor and the global flag from RedstoneManager. Chunk
 * lines take the chunk's state from RedstoneManager and its piston and signal counters from
 * ChunkLimitManager. Entity and block counts are scanned directly from the loaded chunk, and a
 * limit is shown as "-" when that limit is disabled in config.
 */
package dev.dorrano.redstone.command.sub;

import dev.dorrano.redstone.command.SubCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.ChunkLimitManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.manager.TPSMonitor;
import dev.dorrano.redstone.model.ChunkKey;
import dev.dorrano.redstone.model.FrozenChunk;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Player;

/**
 * {@code /ras status} — show server and chunk redstone health (configurable output).
 */
public final class StatusCommand implements SubCommand {

    private final ConfigManager      config;
    private final RedstoneManager    redstoneManager;
    private final ChunkLimitManager  chunkLimitManager;
    private final TPSMonitor         tpsMonitor;

    public StatusCommand(ConfigManager config,
                          RedstoneManager redstoneManager,
                          ChunkLimitManager chunkLimitManager,
                          TPSMonitor tpsMonitor) {
        this.config            = config;
        this.redstoneManager   = redstoneManager;
        this.chunkLimitManager = chunkLimitManager;
        this.tpsMonitor        = tpsMonitor;
    }

    @Override public String getName()       { return "status"; }
    /**
     * execute casts the sender to Player without a check and relies on this flag for that cast.
     */
    @Override public boolean isPlayerOnly() { return true; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Player player = (Player) sender;

        // Check if status command is disabled for non-admins
        if (!config.isStatusEnabled() && !player.hasPermission("redstonelag.admin")) {
            send(player, config.msg("status-disabled"));
            return;
        }

        // key identifies the chunk in the managers' maps, while chunk is the live Bukkit chunk
        // used for the entity and block scans below.
        ChunkKey key   = ChunkKey.of(player.getLocation().getChunk());
        Chunk    chunk = player.getLocation().getChunk();

        send(player, config.rawMsg("status-server-header"));
        
        if (config.isStatusShowTps()) {
            // One decimal place with half-up rounding: 19.96 shows as "20.0" and 18.44 as "18.4".
            // The default locale is used, so the separator may be a comma.
            String tpsStr = String.format("%.1f", tpsMonitor.getCurrentTPS());
            send(player, config.rawMsg("status-tps", "{tps}", tpsStr));
        }
        
        if (config.isStatusShowGlobalState()) {
            if (redstoneManager.isGlobalDisabled()) {
                send(player, config.rawMsg("status-global-disabled"));
            } else {
                send(player, config.rawMsg("status-global-enabled"));
            }
        }
        
        if (config.isStatusShowAutoDisable()) {
            if (tpsMonitor.isAutoDisableActive()) {
                send(player, config.rawMsg("status-auto-disable-active"));
            } else {
                send(player, config.rawMsg("status-auto-disable-inactive"));
            }
        }

        send(player, config.rawMsg("status-chunk-header"));
        
        if (config.isStatusShowChunkCoords()) {
            send(player, config.rawMsg("status-chunk-coords", 
                "{world}", key.getWorld(), 
                "{x}", key.getX(), 
                "{z}", key.getZ()));
        }
        
        if (config.isStatusShowChunkState()) {
            // The order of checks sets precedence: an ignored chunk is reported as ignored even if
            // it is also blocked or frozen, and blocked wins over frozen.
            if (redstoneManager.isChunkIgnored(key)) {
                send(player, config.rawMsg("status-perm-ignored"));
            } else if (redstoneManager.isChunkBlocked(key)) {
                send(player, config.rawMsg("status-blocked"));
            } else if (redstoneManager.isChunkFrozen(key)) {
                FrozenChunk frozen = redstoneManager.getFrozenChunk(key);
                // If the chunk reports as frozen but no FrozenChunk comes back, the remaining time
                // shows as 0 instead of failing.
                long remain = frozen != null ? frozen.getRemainingSeconds() : 0;
                send(player, config.rawMsg("status-frozen", "{remaining}", remain));
            } else {
                send(player, config.rawMsg("status-normal"));
            }
        }

        if (config.isStatusShowPistonCount()) {
            int pistons = chunkLimitManager.getPistonCount(key);
            // max is typed Object so the same placeholder can carry either the configured number
            // or the "-" text.
            Object max = config.isPistonLimitEnabled()
                ? config.getMaxPistonsPerChunk() : "-";
            send(player, config.rawMsg("status-piston-count", "{count}", pistons, "{max}", max));
        }
        
        if (config.isStatusShowSignalCount()) {
            int signals = chunkLimitManager.getSignalCount(key);
            // The signal count is shown against the per-second update limit from config.
            Object max = config.isSignalLimitEnabled()
                ? config.getMaxUpdatesPerSecond() : "-";
            send(player, config.rawMsg("status-signal-count", "{count}", signals, "{max}", max));
        }
        
        if (config.isStatusShowArmorStands()) {
            int armorStands = countType(chunk, ArmorStand.class);
            // Armor stands and minecarts share one entity-limit toggle, so turning it off shows
            // "-" for both.
            Object max = config.isEntityLimitsEnabled()
                ? config.getMaxArmorStands() : "-";
            send(player, config.rawMsg("status-armor-stand-count", "{count}", armorStands, "{max}", max));
        }
        
        if (config.isStatusShowMinecarts()) {
            int minecarts = countType(chunk, Minecart.class);
            Object max = config.isEntityLimitsEnabled()
                ? config.getMaxMinecarts() : "-";
            send(player, config.rawMsg("status-minecart-count", "{count}", minecarts, "{max}", max));
        }

        if (config.isStatusShowPistonBlocks()) {
            // Only plain pistons match here; sticky pistons are a separate Material and are
            // counted in the next section.
            int blocking = countBlocks(chunk, Material.PISTON);
            send(player, config.rawMsg("status-piston-blocks", "{count}", blocking));
        }

        if (config.isStatusShowStickyPistonBlocks()) {
            int sticky = countBlocks(chunk, Material.STICKY_PISTON);
            send(player, config.rawMsg("status-sticky-piston-blocks", "{count}", sticky));
        }

        send(player, config.rawMsg("status-footer"));
    }

    /**
     * Matches with isInstance, so subtypes count too: every Minecart variant such as a hopper
     * minecart counts toward Minecart.class.
     */
    private <T extends Entity> int countType(Chunk chunk, Class<T> type) {
        int n = 0;
        for (Entity e : chunk.getEntities()) if (type.isInstance(e)) n++;
        return n;
    }

    /**
     * Scans every column of the chunk over the world's full height, minHeight inclusive to
     * maxHeight exclusive. For a world from -64 to 320 that is 16 × 16 × 384 = 98,304 getBlock
     * calls per material, all on the calling thread.
     */
    private int countBlocks(Chunk chunk, Material material) {
        int count = 0;
        int maxHeight = chunk.getWorld().getMaxHeight();
        int minHeight = chunk.getWorld().getMinHeight();
        
        // x and z are chunk-local coordinates from 0 to 15, not world coordinates.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = minHeight; y < maxHeight; y++) {
                    Block block = chunk.getBlock(x, y, z);
                    if (block.getType() == material) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
