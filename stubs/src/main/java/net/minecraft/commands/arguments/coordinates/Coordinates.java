// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each absolute or relative to the source ('~'). */
public record Coordinates(double x, boolean relX, double y, boolean relY, double z, boolean relZ) {
    public static Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw CommandSyntaxException.create("Incomplete (expected 3 coordinates)", reader);
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                rel[i] = true;
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') continue;
            }
            v[i] = reader.readDouble();
        }
        return new Coordinates(v[0], rel[0], v[1], rel[1], v[2], rel[2]);
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 at = source.getPosition();
        return new Vec3(relX ? at.x + x : x, relY ? at.y + y : y, relZ ? at.z + z : z);
    }
}
