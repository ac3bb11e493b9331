// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String s = reader.readUnquotedString();
        // Only @p, @s, @r, @a or a bare name pass here, with no [arguments]; Minecraft also parses
        // selector arguments and UUIDs, and rejects @e as not players-only.
        if (s.isEmpty() || s.startsWith("@") && !(s.equals("@p") || s.equals("@s") || s.equals("@r") || s.equals("@a"))) {
            reader.setCursor(start);
            throw CommandSyntaxException.create("Unknown selector type '" + s + "'", reader);
        }
        if (single && s.equals("@a")) {
            reader.setCursor(start);
            throw CommandSyntaxException.create("Only one player is allowed, but the provided selector allows more than one", reader);
        }
        return new EntitySelector(s);
    }
}
