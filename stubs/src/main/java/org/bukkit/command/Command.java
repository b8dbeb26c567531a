package org.bukkit.command;

/** Stand-in for Bukkit's Command: handed to the executor, which does not read it here. */
public abstract class Command {
}
