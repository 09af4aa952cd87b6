/*
 * Dispatches /ras by matching the first argument to a subcommand, then either runs it or sends one
 * refusal message taken from the config.
 */
package dev.dorrano.redstone.command;

import dev.dorrano.redstone.config.ConfigManager;
import dev.dorrano.redstone.util.ChatUtils;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /ras <subcommand>} — finds the subcommand by name or alias, ignoring case, and runs it.
 */
public final class RasCommand implements CommandExecutor {

    private final ConfigManager    config;
    private final List<SubCommand> subCommands;

    public RasCommand(ConfigManager config, List<SubCommand> subCommands) {
        this.config      = config;
        this.subCommands = subCommands;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments there is nothing to match, so a bare /ras gets the same invalid-args
        // reply as an unknown name.
        SubCommand sub = args.length == 0 ? null : find(args[0]);
        String refusal;
        if (sub == null) {
            refusal = "invalid-args";
        } else if (sub.isPlayerOnly() && !(sender instanceof Player)) {
            refusal = "player-only";
        } else if (sub.getPermission() != null && !sender.hasPermission(sub.getPermission())) {
            refusal = "no-permission";
        } else {
            // Returning true in every branch stops Bukkit from also sending the command's usage
            // text.
            sub.execute(sender, args);
            return true;
        }
        ChatUtils.send(sender, config.msg(refusal));
        return true;
    }

    /**
     * Name and aliases are compared ignoring case, so "SUS" and "sus" match alike; null means no
     * subcommand fits.
     */
    private SubCommand find(String name) {
        for (SubCommand sub : subCommands) {
            if (sub.getName().equalsIgnoreCase(name)
                    || sub.getAliases().stream().anyMatch(name::equalsIgnoreCase)) {
                return sub;
            }
        }
        return null;
    }
}
