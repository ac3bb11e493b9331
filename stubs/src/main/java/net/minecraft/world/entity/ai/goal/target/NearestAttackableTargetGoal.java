// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Now and then (1 in randomInterval) targets the nearest entity of a class in follow range that the selector accepts. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected final Selector selector;
    protected LivingEntity target;

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, 10, mustSee, false, null); }
    /**
     * This stub ignores mustReach, and TargetGoal ignores mustSee; in Minecraft they limit targets
     * to reachable and visible ones.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int randomInterval, boolean mustSee, boolean mustReach, Selector selector) {
        super(mob, mustSee);
        this.targetType = type;
        this.randomInterval = reducedTickDelay(randomInterval);
        this.selector = selector;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    /**
     * Minecraft inflates the box by only 4 vertically; this stub uses the full range in every
     * direction.
     */
    protected AABB getTargetSearchArea(double d) { return mob.getBoundingBox().inflate(d, d, d); }

    protected void findTarget() {
        target = null;
        if (!(mob.level() instanceof ServerLevel sl)) return;
        double range = getFollowDistance(), best = range * range;
        for (T e : sl.getEntitiesOfClass(targetType, getTargetSearchArea(range))) {
            if (e == mob || !e.isAlive() || !mob.canAttack(e)) continue;
            if (e instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            if (selector != null && !selector.test(e, sl)) continue;
            double d = mob.distanceToSqr(e);
            if (d < best) { best = d; target = e; }
        }
    }

    @Override public void start() { mob.setTarget(target); targetMob = target; super.start(); }
}
