// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Random spots near a mob, on the ground of the column (no path check). */
public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /**
     * Minecraft tries several candidates with path checks and keeps the best; this stub picks one
     * random column and lands it on its heightmap top.
     */
    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource r = mob.getRandom();
        return land(mob, mob.getX() + r.nextInt(2 * horizontal + 1) - horizontal, mob.getZ() + r.nextInt(2 * horizontal + 1) - horizontal, vertical);
    }


    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 from) {
        Vec3 dir = mob.position().subtract(from);
        return toward(mob, horizontal, vertical, dir);
    }

    private static Vec3 toward(PathfinderMob mob, int horizontal, int vertical, Vec3 dir) {
        Vec3 flat = new Vec3(dir.x, 0, dir.z);
        if (flat.lengthSqr() < 1.0E-6) return getPos(mob, horizontal, vertical);
        double dist = horizontal * (0.5 + mob.getRandom().nextDouble() * 0.5);
        Vec3 to = mob.position().add(flat.normalize().scale(dist));
        return land(mob, to.x, to.z, vertical);
    }

    private static Vec3 land(PathfinderMob mob, double x, double z, int vertical) {
        int top = mob.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
        if (Math.abs(top - mob.getY()) > vertical + 1 && top > mob.level().getMinY()) return null;
        double y = top > mob.level().getMinY() ? top : mob.getY();
        return new Vec3(x, y, z);
    }
}
