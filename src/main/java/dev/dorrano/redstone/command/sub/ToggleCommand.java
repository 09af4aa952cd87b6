/*
 * Flips the global redstone flag held by RedstoneManager and tells the sender the new state,
 * optionally broadcasting it to the server.
 */
package dev.dorrano.redstone.command.sub;

import dev.dorrano.redstone.command.SubCommand;
import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.manager.RedstoneManager;
import dev.dorrano.redstone.util.ChatUtils;

import org.bukkit.command.CommandSender;

/**
 * {@code /ras toggle} — flip the global redstone on/off.
 *
 * <p>Required permission: {@code redstonelag.toggle}
 */
public final class ToggleCommand implements SubCommand {

    private final ConfigManager   config;
    private final RedstoneManager redstoneManager;

    public ToggleCommand(ConfigManager config, RedstoneManager redstoneManager) {
        this.config          = config;
        this.redstoneManager = redstoneManager;
    }

    @Override public String getName()       { return "toggle"; }
    @Override public String getPermission() { return "redstonelag.toggle"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The new value is derived from the current one before writing, so two toggles in a row
        // restore the original state. A reload replaces it with the configured value, as
        // ReloadCommand does.
        boolean nowDisabled = !redstoneManager.isGlobalDisabled();
        redstoneManager.setGlobalRedstoneDisabled(nowDisabled);

        if (nowDisabled) {
            send(sender, config.msg("redstone-disabled-global"));
            // Only the broadcast depends on isBroadcastOnToggle; the sender is always told the new
            // state.
            if (config.isBroadcastOnToggle()) {
                ChatUtils.broadcast(config.rawMsg("redstone-disabled-broadcast"));
            }
        } else {
            send(sender, config.msg("redstone-enabled-global"));
            if (config.isBroadcastOnToggle()) {
                ChatUtils.broadcast(config.rawMsg("redstone-enabled-broadcast"));
            }
        }
    }
}
