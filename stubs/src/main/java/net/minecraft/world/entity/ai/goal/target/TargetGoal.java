// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** A goal that sets the mob's target and keeps it while it stays valid and in range. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected LivingEntity targetMob;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
    }

    protected double getFollowDistance() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    @Override
    public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget();
        if (t == null) t = targetMob;
        if (t == null || !mob.canAttack(t)) return false;
        if (t instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        double d = getFollowDistance();
        if (mob.distanceToSqr(t) > d * d) return false;
        mob.setTarget(t);
        return true;
    }
    @Override public void start() {}
    @Override public void stop() { mob.setTarget(null); targetMob = null; }
}
