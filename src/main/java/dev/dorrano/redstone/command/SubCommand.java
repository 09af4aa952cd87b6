package dev.dorrano.redstone.command;

import dev.dorrano.redstone.util.ChatUtils;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * One {@code /ras} subcommand. The dispatcher checks isPlayerOnly() and getPermission() before
 * execute(), whose {@code args[0]} is the subcommand's own name.
 */
public interface SubCommand {

    String getName();

    default List<String> getAliases() { return List.of(); }

    /** Null means anyone may run it. */
    default String getPermission() { return null; }

    default boolean isPlayerOnly() { return false; }

    void execute(CommandSender sender, String[] args);

    default void send(CommandSender sender, String message) {
        ChatUtils.send(sender, message);
    }
}
