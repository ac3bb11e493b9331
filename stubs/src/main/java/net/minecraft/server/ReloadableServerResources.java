// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;

/** The server's reloadable resources; making them registers the commands, as the game does on a data load. */
public class ReloadableServerResources {
    private final Commands commands;

    public ReloadableServerResources(Commands.CommandSelection selection) {
        this.commands = new Commands(selection, new CommandBuildContext() {
        });
    }

    public Commands getCommands() {
        return commands;
    }
}
