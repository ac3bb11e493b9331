// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** What the entity's motion this tick runs into: the nearest entity the filter accepts, else the block the path clips. */
    public static HitResult getHitResultOnMoveVector(Entity e, Predicate<Entity> filter) {
        Vec3 from = e.position(), to = from.add(e.getDeltaMovement());
        HitResult block = e.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        EntityHitResult hit = getEntityHitResult(e, from, to, e.getBoundingBox().expandTowards(e.getDeltaMovement()).inflate(1.0), filter);
        return hit != null ? hit : block;
    }

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        Entity best = null;
        Vec3 at = null;
        double bestD = Double.MAX_VALUE;
        for (Entity t : shooter.level().getEntities(shooter, box, filter)) {
            AABB b = t.getBoundingBox().inflate(0.3);
            java.util.Optional<Vec3> clip = b.clip(from, to);
            Vec3 p = b.contains(from) ? from : clip.orElse(null);
            if (p == null) continue;
            double d = from.distanceToSqr(p);
            if (d < bestD) { best = t; at = p; bestD = d; }
        }
        return best == null ? null : new EntityHitResult(best, at);
    }
}
