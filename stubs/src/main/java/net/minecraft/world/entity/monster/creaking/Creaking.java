// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster.creaking;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Creaking extends Monster {
    public final AnimationState attackAnimationState = new AnimationState();
    public final AnimationState invulnerabilityAnimationState = new AnimationState();
    public final AnimationState deathAnimationState = new AnimationState();

    public Creaking(EntityType<? extends Creaking> type, Level level) { super(type, level); }
    /**
     * Derived from having a target here; the game reads a synched flag.
     */
    public boolean isActive() { return getTarget() != null; }
    public boolean canMove() { return !isNoAi() && !isTearingDown(); }
    /**
     * Here simply dying; the game keeps a separate synched tear-down flag.
     */
    public boolean isTearingDown() { return isDeadOrDying(); }
    public boolean hasGlowingEyes() { return isActive() || isTearingDown() && tickCount % 4 < 2; }

    @Override
    public void tick() {
        super.tick();
        if (isTearingDown()) deathAnimationState.startIfStopped(tickCount);
        if (invulnerableTime > 0) invulnerabilityAnimationState.startIfStopped(tickCount); else invulnerabilityAnimationState.stop();
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        attackAnimationState.start(tickCount);
        return super.doHurtTarget(level, target);
    }
}
