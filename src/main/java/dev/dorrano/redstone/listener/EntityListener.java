/*
 * Caps armor stands and minecarts per chunk by cancelling their spawn events. `onEntitySpawn`
 * keeps only those two types and skips chunks that `RedstoneManager` reports as ignored. It then
 * counts existing entities of the same type in the spawn chunk with `countType` and cancels when
 * one more would exceed the configured maximum. `notifyNearby` then tells at most one nearby
 * player who lacks the bypass permission.
 */
package dev.dorrano.redstone.listener;

import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.model.ChunkKey;
import dev.dorrano.redstone.util.ChatUtils;

import org.bukkit.Chunk;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Minecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;

public final class EntityListener implements Listener {

    private final ConfigManager config;
    private final RedstoneManager redstoneManager;

    public EntityListener(ConfigManager config, RedstoneManager redstoneManager) {
        this.config = config;
        this.redstoneManager = redstoneManager;
    }

    /**
     * With `ignoreCancelled`, spawns already cancelled by another handler never reach this method.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntitySpawn(EntitySpawnEvent event) {
        if (!config.isEntityLimitsEnabled()) return;

        Entity entity = event.getEntity();
        boolean isArmorStand = entity instanceof ArmorStand;
        boolean isMinecart = entity instanceof Minecart;

        if (!isArmorStand && !isMinecart) return;

        // The chunk comes from the event's spawn location.
        Chunk chunk = event.getLocation().getChunk();
        ChunkKey key = ChunkKey.of(chunk);

        if (redstoneManager.isChunkIgnored(key)) return;

        if (isArmorStand) {
            int max = config.getMaxArmorStands();
            // A negative maximum turns this cap off. A maximum of 0 cancels every armor stand
            // spawn, since 0 + 1 > 0.
            if (max < 0) return;

            int count = countType(chunk, ArmorStand.class);
            config.debug("ArmorStand spawn in " + key + " count=" + count + " max=" + max);

            // The `+ 1` counts the entity being spawned. With a maximum of 50, 49 existing stands
            // allow the spawn (50 is not > 50). With 50 existing, the spawn is cancelled and the
            // message reports 51.
            if (count + 1 > max) {
                event.setCancelled(true);
                notifyNearby(entity, config.msg("armor-stand-limit", "{count}", count + 1, "{max}", max));
            }
        } else {
            int max = config.getMaxMinecarts();
            if (max < 0) return;

            int count = countType(chunk, Minecart.class);
            config.debug("Minecart spawn in " + key + " count=" + count + " max=" + max);

            if (count + 1 > max) {
                event.setCancelled(true);
                notifyNearby(entity, config.msg("minecart-limit", "{count}", count + 1, "{max}", max));
            }
        }
    }

    /**
     * Scans every entity in the chunk. `isInstance` also matches subtypes, so every minecart
     * variant implementing `Minecart` adds to the count.
     */
    private <T extends Entity> int countType(Chunk chunk, Class<T> type) {
        int n = 0;
        for (Entity e : chunk.getEntities()) {
            if (type.isInstance(e)) n++;
        }
        return n;
    }

    /**
     * A squared distance below 100 means strictly closer than 10 blocks. Only the first qualifying
     * player, in the order the world returns them, receives the message; bypass holders are passed
     * over.
     */
    private void notifyNearby(Entity entity, String message) {
        entity.getWorld().getPlayers().stream()
            .filter(p -> p.getLocation().distanceSquared(entity.getLocation()) < 100) // within 10 blocks
            .filter(p -> !p.hasPermission("redstonelag.bypass"))
            .findFirst()
            .ifPresent(p -> ChatUtils.send(p, message));
    }
}
