// Stand-in for Paper's plug-in command: a name from plugin.yml and the executor the plug-in sets.
package org.bukkit.command;

public class Command {

    private final String name;
    private CommandExecutor executor;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
