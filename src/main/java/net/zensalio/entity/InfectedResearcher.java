/*
 * Defines a researcher-type infected that, on the server, picks a stab when close and runs it as a
 * timed move of kind 16: a lunge, a strike that adds infection, then a switch into move kind 17,
 * which backs away from the target. chooseArmed holds the stabCd cooldown and decides when the
 * stab starts. tickOwnMove reads moveTicks() each tick to schedule the lunge, strike and
 * hand-over. The rest adds idle dust particles, a chance at an audio-log drop, ambient sound, the
 * mutation target and a tool-act effect.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.LabEvents;
import net.zensalio.item.AudioLogItem;

// Infected researcher: lunges in with a stab, then skitters back out of reach.
// Killed by a player, it may drop an audio log.
public class InfectedResearcher extends InfectedHuman {
    /**
     * Sets the first stab delay and is also the base of every later re-arm delay.
     */
    public static final int STAB_LOAD = 30;
    /**
     * Counts down once per chooseArmed call; from 30, the 30th call takes it to 0 and is the first
     * that may stab.
     */
    private int stabCd = STAB_LOAD;

    public InfectedResearcher(EntityType<? extends InfectedResearcher> t, Level world) { super(t, world); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 18.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override public int infectionPerHit() { return 10; }

    /**
     * One roll in four gives variant 1, otherwise variant 0.
     */
    @Override protected int defaultVariant() { return random.nextInt(4) == 0 ? 1 : 0; }

    @Override
    protected boolean chooseArmed(ServerLevel world, LivingEntity target) {
        // The pre-decrement keeps running while stabCd is at or below zero, so after the delay
        // every call rechecks the range until a stab fires.
        if (--stabCd > 0) return false;
        double d = distanceTo(target);
        // Starts from up to 3.2 blocks away, while the strike at tick 7 needs under 2.4, so the
        // lunge must close the gap.
        if (d < 3.2D && hasLineOfSight(target) && onGround()) {
            // Re-arms for 50 to 79 calls, since nextInt(30) adds 0 to 29 to 30 + 20.
            stabCd = STAB_LOAD + 20 + random.nextInt(30);
            faceTarget(target);
            getNavigation().stop();
            // Kind 16 is the stab branch in tickOwnMove.
            startMove(16, 14);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel world, int kind) {
        // Navigation is stopped on every tick of the move, so pathing never competes with the
        // velocities set here.
        getNavigation().stop();
        int t = moveTicks();
        LivingEntity target = getTarget();
        if (kind == 16) {
            // stab: lunge forward, strike, then switch to the skitter
            if (target == null || !target.isAlive()) { endMove(); return; }
            // Keeps turning toward the target for ticks 0 to 6 only, then holds its heading
            // through the strike.
            if (t < 7) faceTarget(target);
            if (t == 3) {
                Vec3 toward = target.position().subtract(position());
                // The y part is dropped before normalizing so the lunge is a level push, and the
                // fixed 0.12 gives a small hop.
                Vec3 flat = new Vec3(toward.x, 0, toward.z).normalize();
                setDeltaMovement(flat.x * 0.45D, 0.12D, flat.z * 0.45D);
                syncVelocity = true;
            }
            if (t == 7) {
                world.playSound(null, getX(), getY(), getZ(), ModRegistry.RESEARCHER_STAB.get(),
                        SoundSource.HOSTILE, 1.0F, 0.9F + random.nextFloat() * 0.2F);
                // Distance and sight are checked again at strike time, and the extra 30 infection
                // is added only when moveHit reports a hit.
                if (distanceTo(target) < 2.4D && hasLineOfSight(target)
                        && moveHit(world, target, 3.0F, 0.1D, 0.0D)) {
                    FleshInfection.add(target, 30);
                    world.sendParticles(new DustParticleOptions(0x7adf4a, 0.7f), target.getX(),
                            target.getY() + target.getBbHeight() * 0.6D, target.getZ(), 6,
                            0.15D, 0.15D, 0.15D, 0.0D);
                }
            }
            // At tick 13 the move switches to kind 17, and the return below stops this tick from
            // also running the skitter branch.
            if (t == 13) {
                startMove(17, 31);
                world.playSound(null, getX(), getY(), getZ(), ModRegistry.RESEARCHER_SKITTER.get(),
                        SoundSource.HOSTILE, 1.0F, 0.9F + random.nextFloat() * 0.2F);
            }
            return;
        }
        if (kind == 17) {
            // skitter: back away from the target while facing it
            if (t >= 26) { endMove(); return; }
            if (target != null && target.isAlive()) {
                faceTarget(target);
                Vec3 away = position().subtract(target.position());
                Vec3 flat = new Vec3(away.x, 0, away.z);
                // The length check skips normalizing an almost zero vector when standing over the
                // target; the push applies only on the ground, on ticks 3 to 21, and keeps the
                // current vertical speed.
                if (flat.lengthSqr() > 1.0E-4D && onGround() && t > 2 && t < 22) {
                    flat = flat.normalize();
                    setDeltaMovement(flat.x * 0.27D, getDeltaMovement().y, flat.z * 0.27D);
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel world) || !isAlive()) return;
        // Checks every 31 ticks, and a coin flip halves how often the dust shows.
        if (tickCount % 31 == 0 && random.nextInt(2) == 0) {
            world.sendParticles(new DustParticleOptions(0x8be04e, 0.5f), getX(), getY() + 0.7D,
                    getZ(), 1, 0.15D, 0.2D, 0.15D, 0.0D);
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(world, source, killedByPlayer);
        // The log index runs from 2 to logs() - 1; with 10 logs, nextInt(8) gives 0 to 7, so
        // indexes 2 to 9. This needs logs() above 2, because nextInt needs a positive bound.
        if (killedByPlayer && random.nextFloat() < 0.15f)
            spawnAtLocation(world, AudioLogItem.of(2 + random.nextInt(LabEvents.logs() - 2)));
    }

    /**
     * Two rolls in three use the researcher's own ambient sound; the rest use the parent's.
     */
    @Override protected SoundEvent getAmbientSound() { return random.nextInt(3) != 0 ? ModRegistry.RESEARCHER_AMBIENT.get() : super.getAmbientSound(); }

    @Override protected EntityType<? extends InfectedHuman> mutatesInto() { return ModRegistry.INFECTED_SPITTER.get(); }

    /**
     * Returns no tool sound; tickToolAct plays the stab sound itself at tick 18.
     */
    @Override protected SoundEvent toolActSound() { return null; }
    @Override protected void tickToolAct(ServerLevel world, int tick) {
        if (tick == 18) {
            world.playSound(null, getX(), getY(), getZ(), ModRegistry.RESEARCHER_STAB.get(),
                    SoundSource.HOSTILE, 0.9F, 1.1F);
            world.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 1.5D, getZ(),
                    4, 0.1D, 0.1D, 0.1D, 0.02D);
        }
    }
}
