// Stand-in for Bukkit's Command: the registered name, whatever alias was typed.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
