/*
 * Places and runs a harmless corpse prop that never moves on its own, clears any target every tick
 * and deals no damage. lay() spawns and pins it. drag() hands it to a SpecimenZero that tick()
 * then slides it toward until it is swallowed or released. Fire is its main way to die: fire
 * damage is multiplied and several slow damage types are ignored. Death plays burnt or bloody
 * effects and reports to LabEvents.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/**
 * A researcher's body — a prop, not a threat. It doesn't chase, it never
 * keeps a target, and it does not damage you. It can be set alight, or be
 * dragged off and swallowed by Specimen Zero.
 */
public class LabCorpse extends InfectedHuman {

    /**
     * Non-null while being hauled; tick() reads it every tick to move the body, and clears it on
     * release.
     */
    private SpecimenZero draggedBy;
    /**
     * Ticks since the current drag began; reset by drag().
     */
    private int dragTicks;

    public LabCorpse(EntityType<? extends LabCorpse> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 1.0);
    }

    /** Place a corpse at the block's centre. {@code variant} picks one of the two model forms. */
    public static LabCorpse lay(ServerLevel level, BlockPos at, float yaw, int variant, String stateTag) {
        // Creation can fail, in which case null is returned and nothing is spawned, so callers
        // must check.
        LabCorpse c = ModRegistry.LAB_CORPSE.get().create(level, EntitySpawnReason.STRUCTURE);
        if (c == null) return null;
        // Snaps to the block centre with body and head turned to the same yaw.
        c.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, yaw, 0f);
        c.yBodyRot = yaw;
        c.yHeadRot = yaw;
        // floorMod folds any int into 0 or 1, including negatives: -1 gives 1, 4 gives 0.
        c.setVariant(Math.floorMod(variant, 2));
        c.setPersistenceRequired();
        if (stateTag != null) c.addTag(stateTag);
        level.addFreshEntity(c);
        // Puts the body into move 20, which tick() re-applies whenever anything else changes the
        // move.
        c.startMove(20, 0);
        return c;
    }

    @Override protected void registerGoals() {
        // props don't think
    }

    @Override
    public int infectionPerHit() {
        return 0; // a corpse has nothing left to give
    }

    /** Specimen Zero hauls it: the corpse slides toward the mouth and is
     *  swallowed on arrival, or is let go after 200 ticks. */
    public void drag(SpecimenZero by) {
        // Ignored while already being dragged or when called on the client, so a second hauler
        // cannot take over.
        if (draggedBy != null || !(level() instanceof ServerLevel level)) return;
        draggedBy = by;
        dragTicks = 0;
        level.playSound(null, getX(), getY(), getZ(),
                net.zensalio.ModRegistry.CORPSE_DRAG.get(), SoundSource.HOSTILE,
                1.4f, 0.9f + random.nextFloat() * 0.2f);
    }

    public boolean isDragged() {
        return draggedBy != null;
    }

    @Override
    public void tick() {
        super.tick();
        // Server-only and skipped once dying, so a body mid-death is neither dragged nor smokes.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        if (currentMove() != 20) startMove(20, 0);
        setTarget(null);

        if (draggedBy != null) {
            // Released when the hauler dies or after 200 ticks; the pre-increment means release
            // happens on the 201st tick.
            if (!draggedBy.isAlive() || ++dragTicks > 200) { draggedBy = null; return; }
            Vec3 to = draggedBy.mouth();
            Vec3 d = to.subtract(position());
            // Arrival is within 1.6 blocks of the hauler's mouth. The hauler is told via
            // absorbed() before the corpse is discarded.
            if (d.length() < 1.6) {
                // swallowed: the prop has fed its final purpose
                draggedBy.absorbed(this);
                level.sendParticles(net.zensalio.ModRegistry.BLOOD_MIST.get(),
                        getX(), getY() + 0.3, getZ(), 16, 0.4, 0.2, 0.4, 0.05);
                discard();
                return;
            }
            // Moves at most 0.24 blocks per tick and never overshoots. From 5 blocks out, reaching
            // the 1.6-block radius takes 15 ticks.
            Vec3 step = d.normalize().scale(Math.min(0.24, d.length()));
            // Collision is off while hauled so the body slides through blocks. It is turned back
            // on in the else branch on the first tick after release.
            this.noPhysics = true;
            setPos(getX() + step.x, getY() + step.y, getZ() + step.z);
            // Zeroing velocity keeps gravity or knockback from fighting the position steps.
            setDeltaMovement(Vec3.ZERO);
            if (tickCount % 5 == 0) {
                level.sendParticles(net.zensalio.ModRegistry.BLOOD_DROP.get(),
                        getX(), getY() + 0.1, getZ(), 2, 0.3, 0.0, 0.3, 0.02);
            }
        } else {
            this.noPhysics = false;
        }

        // burning — crackle and smoke once a second
        if (isOnFire() && tickCount % 20 == 0) {
            level.playSound(null, getX(), getY(), getZ(),
                    net.zensalio.ModRegistry.CORPSE_BURN.get(), SoundSource.HOSTILE,
                    0.8f, 0.9f + random.nextFloat() * 0.2f);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                    getX(), getY() + 0.3, getZ(), 3, 0.4, 0.1, 0.4, 0.01);
        }
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        // keep it planted
        getNavigation().stop();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // it's already a body — immune to the slow ways things finish it
        if (source.is(DamageTypes.DROWN) || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.FALL) || source.is(DamageTypes.CRAMMING)) return false;
        // Fire damage is multiplied by 2.5. A 1-point burn tick becomes 2.5, so the 10 health goes
        // in four such hits.
        if (source.is(DamageTypeTags.IS_FIRE)) amount *= 2.5f; // goes up fast
        return super.hurtServer(level, source, amount);
    }

    @Override protected int extraDeathDuration() { return 6; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 0) {
            // The fire state at the moment of death picks smoke plus ash with a burning sound, or
            // blood mist with a burst sound. This runs once, on death tick 0.
            boolean burnt = isOnFire();
            level.sendParticles(burnt
                            ? net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE
                            : net.zensalio.ModRegistry.BLOOD_MIST.get(),
                    getX(), getY() + 0.3, getZ(), 20, 0.5, 0.2, 0.5, 0.04);
            if (burnt) {
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.WHITE_ASH,
                        getX(), getY() + 0.3, getZ(), 30, 0.6, 0.3, 0.6, 0.02);
            }
            level.playSound(null, getX(), getY(), getZ(),
                    burnt ? net.zensalio.ModRegistry.CORPSE_BURN.get()
                          : net.zensalio.ModRegistry.FLESH_PUSTULE_BURST.get(),
                    SoundSource.HOSTILE, 1.0f, 0.8f);
        }
    }

    /** Flint and steel or a fire charge sets the body alight; anything else
     *  falls through to the default interaction. */
    @Override
    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
                                                                net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack held = player.getItemInHand(hand);
        boolean flint = held.is(net.minecraft.world.item.Items.FLINT_AND_STEEL);
        boolean charge = held.is(net.minecraft.world.item.Items.FIRE_CHARGE);
        if (!flint && !charge) return super.mobInteract(player, hand);
        // On the client, or once dying, the fire item reports success without igniting anything.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) {
            return net.minecraft.world.InteractionResult.SUCCESS;
        }
        igniteForSeconds(8.0f); // one small body-fire, out in ~8s
        level.playSound(null, getX(), getY(), getZ(),
                flint ? net.minecraft.sounds.SoundEvents.FLINTANDSTEEL_USE
                      : net.minecraft.sounds.SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 1f, 0.9f + random.nextFloat() * 0.2f);
        level.playSound(null, getX(), getY(), getZ(),
                net.zensalio.ModRegistry.CORPSE_BURN.get(), SoundSource.HOSTILE, 1f, 1f);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                getX(), getY() + 0.3, getZ(), 14, 0.4, 0.15, 0.4, 0.02);
        // Flint and steel loses one durability; a fire charge is consumed unless the player is in
        // creative mode.
        if (flint) held.hurtAndBreak(1, player, hand);
        else if (!player.getAbilities().instabuild) held.shrink(1);
        return net.minecraft.world.InteractionResult.SUCCESS;
    }

    @Override
    public void die(DamageSource source) {
        // The death is reported only after the base death handling has run, and only on the
        // server.
        super.die(source);
        // report that the body is gone
        if (level() instanceof ServerLevel level) {
            net.zensalio.event.LabEvents.bodyGone(level, this, source);
        }
    }

    /**
     * Cannot be pushed, never despawns by distance, drops no loot and makes no ambient, death or
     * step sound.
     */
    @Override public boolean isPushable() { return false; }
    @Override public boolean removeWhenFarAway(double distanceSquared) { return false; }
    protected boolean shouldDropLoot(ServerLevel level) { return false; }

    @Override protected SoundEvent getAmbientSound() { return null; } // it's already gone quiet
    @Override protected SoundEvent getHurtSound(DamageSource s) {
        return net.zensalio.ModRegistry.FLESH_PUSTULE_BURST.get();
    }
    @Override protected SoundEvent getDeathSound() { return null; }
    @Override protected SoundEvent getStepSound() { return null; }

    /**
     * Reports itself as never an enemy and never lands a melee hit.
     */
    public boolean canBeSeenAsEnemy() { return false; }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) { return false; }
    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) { return true; }
}
