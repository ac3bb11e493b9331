/*
 * A scarecrow-like monster that starts disguised, standing still on a fence cross, and wakes when
 * a player comes close, stays unwatched near it long enough, or hurts it. On each server tick the
 * ability cooldowns count down. Then the disguised logic runs, or the running act (dismount,
 * sweep, crows, roots) advances by its tick counter, or a new act is chosen from target distance
 * and the cooldowns. The disguised flag is synced to clients and saved, and it gates the idle
 * goals, busy(), freezesWhenSeen(), animAlt() and the ambient sound. raise() builds the fence
 * cross and spawns a disguised instance in front of a player.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

public class Harvestman extends Act2Creature {
    /**
     * Act ids passed to act(); an act id of 0 means no act is running, which is what busy() and
     * the act-choosing branch in tick() test for.
     */
    public static final int DISMOUNT = 1, SWEEP = 2;
    /**
     * Durations are in ticks; SWEEP_HIT is the act tick on which the swing lands, and until then
     * the mob keeps turning toward its target.
     */
    public static final int DISMOUNT_TICKS = 30, SWEEP_TICKS = 24, SWEEP_HIT = 11;

    public static final int CROWS = 3;
    public static final int CROWS_TICKS = 50;
    public static final int ROOTS = 4;
    /**
     * ROOTS_HIT is the act tick on which the root burst lands on the target.
     */
    public static final int ROOTS_TICKS = 34, ROOTS_HIT = 12;

    /**
     * Defaults to true, so every new or unsaved instance starts disguised.
     */
    private static final EntityDataAccessor<Boolean> DISGUISED =
            SynchedEntityData.defineId(Harvestman.class, EntityDataSerializers.BOOLEAN);

    /**
     * Counts ticks in which the nearest player was within 22 blocks but not looking; it is reset
     * on waking or when no valid player is near, and drops by 2 per watched tick.
     */
    private int unseen;
    /**
     * Starting values delay each ability after spawn; only the disguised flag is written in
     * addAdditionalSaveData, so these restart from these values after a reload.
     */
    private int sweepCooldown = 40;
    private int crowsCooldown = 120;
    private int rootsCooldown = 80;

    /**
     * Victim locked in when the crows act starts, so the act keeps hitting it even if the target
     * changes; cleared at act tick 46.
     */
    private LivingEntity crowed;

    public Harvestman(EntityType<? extends Harvestman> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 55.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DISGUISED, true);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new HuntGoal(this, 1.35));
        // Stroll and look-around only run when undisguised, so the scarecrow neither wanders nor
        // turns while posing.
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.55) {
            @Override public boolean canUse() { return !isDisguised() && super.canUse(); }
        });
        goalSelector.addGoal(8, new RandomLookAroundGoal(this) {
            @Override public boolean canUse() { return !isDisguised() && super.canUse(); }
        });
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override protected Item headItem() { return ModRegistry.HARVESTMAN_HEAD.get(); }
    @Override protected String firstKillLine() {
        return "the scarecrow. nothing's stuffed in it but straw. something was wearing it anyway. it'll find another.";
    }

    @Override protected int patience() { return 0; }

    public boolean isDisguised() { return entityData.get(DISGUISED); }
    public void setDisguised(boolean disguised) { entityData.set(DISGUISED, disguised); }

    @Override public boolean freezesWhenSeen() { return isDisguised(); }

    /**
     * Reports busy while posing or while any act is running.
     */
    @Override protected boolean busy() { return isDisguised() || currentAct() != 0; }
    @Override public boolean animAlt() { return isDisguised(); }


    @Override
    public void tick() {
        super.tick();
        // Abilities run only on the server and only while alive.
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;

        // Cooldowns also run down while disguised, so after 120 disguised ticks all three are at
        // zero when it wakes.
        if (sweepCooldown > 0) sweepCooldown--;
        if (crowsCooldown > 0) crowsCooldown--;
        if (rootsCooldown > 0) rootsCooldown--;

        if (isDisguised()) {
            tickDisguised(level);
            // Returning here means no act can start or advance while disguised.
            return;
        }

        int act = currentAct();
        LivingEntity target = getTarget();

        // Priority order: a running act continues; otherwise a sweep at close range; otherwise
        // crows or roots at range.
        if (act == DISMOUNT) {
            getNavigation().stop();
            if (actTicks() == 12) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HAY_BLOCK.defaultBlockState()),
                        getX(), getY() + 0.3, getZ(), 16, 0.4, 0.2, 0.4, 0.1);
            }
        } else if (act == SWEEP) {
            getNavigation().stop();
            // Facing stops at SWEEP_HIT, so the body yaw that sweep() reads is fixed on the hit
            // tick.
            if (target != null && actTicks() < SWEEP_HIT) faceTarget(target);
            if (actTicks() == SWEEP_HIT) sweep(level);
        } else if (act == CROWS) {
            tickCrows(level, target);
        } else if (act == ROOTS) {
            tickRoots(level, target);
        } else if (target != null && target.isAlive() && isHunting() && sweepCooldown <= 0
                && distanceTo(target) < 3.6 && hasLineOfSight(target)) {
            act(SWEEP, SWEEP_TICKS);
            // Next sweep in 50 to 79 ticks.
            sweepCooldown = 50 + random.nextInt(30);
            getNavigation().stop();
        } else if (target != null && target.isAlive() && isHunting() && hasLineOfSight(target)) {
            double d = distanceTo(target);
            // Crows needs a distance strictly between 6 and 20; roots, 4 to 14 and standing on
            // ground. At distance 10 with both ready, crows wins; at distance 5 only roots can
            // start.
            if (crowsCooldown <= 0 && d > 6 && d < 20) {
                act(CROWS, CROWS_TICKS);
                // Crows cooldown is 400 to 599 ticks and roots 280 to 419, so crows is the rarer
                // ability.
                crowsCooldown = 400 + random.nextInt(200);
                crowed = target;
                getNavigation().stop();
            } else if (rootsCooldown <= 0 && d > 4 && d < 14 && onGround()) {
                act(ROOTS, ROOTS_TICKS);
                rootsCooldown = 280 + random.nextInt(140);
                getNavigation().stop();
            }
        }
    }

    /**
     * Holds the pose: pathing stops, body yaw follows yaw, and horizontal motion is zeroed while
     * downward velocity is kept so gravity still applies.
     */
    private void tickDisguised(ServerLevel level) {
        getNavigation().stop();
        yBodyRot = getYRot();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        Player near = level.getNearestPlayer(this, 28.0);
        // Creative and spectator players count as no player and clear the unseen counter.
        if (near == null || near.isCreative() || near.isSpectator()) {
            unseen = 0;
            return;
        }

        double d = distanceTo(near);
        boolean seen = inViewOf(near, this);
        // Within 5.5 blocks it wakes whether watched or not.
        if (d < 5.5) {
            wake(level, near);
        } else if (!seen) {
            // Turn the head toward the player while unobserved; wake after being ignored long enough
            double dx = near.getX() - getX(), dz = near.getZ() - getZ();
            // Converts the offset to a yaw: a player straight along +Z gives dx 0, dz 1, atan2 of
            // 90 degrees, minus 90 is yaw 0, which faces +Z.
            float want = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90;
            float turn = Mth.wrapDegrees(want - getYRot());
            // Only the head turns, at most 70 degrees either side of the body.
            setYHeadRot(getYRot() + Mth.clamp(turn, -70, 70));
            // The increment is skipped past 22 blocks because of the short-circuit, so between 22
            // and 28 blocks the counter holds; it wakes on the 121st unwatched tick.
            if (d < 22 && ++unseen > 120) wake(level, near);
        } else {
            // Watching undoes twice as fast: a count of 100 clears after 50 watched ticks.
            unseen = Math.max(0, unseen - 2);
        }
    }

    /**
     * Timeline over act ticks: faces the target until tick 12; calls at 4, 16 and 30; swirl from 8
     * to 45; blindness at 10 for 40 ticks; 1.5 damage at 10, 18, 26, 34 and 42, five hits in all.
     */
    private void tickCrows(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        LivingEntity v = crowed;
        if (t < 12 && target != null) faceTarget(target);
        // If the victim is gone, dead or in another dimension, only the facing above still runs.
        if (v == null || !v.isAlive() || v.level() != level()) return;

        double y = v.getY() + v.getBbHeight() * 0.85;
        if (t == 4 || t == 16 || t == 30) {
            level.playSound(null, v.getX(), y, v.getZ(), ModRegistry.HARVESTMAN_CROW.get(),
                    SoundSource.HOSTILE, 1.4f, 0.85f + random.nextFloat() * 0.3f);
        }
        if (t >= 8 && t < 46) {
            for (int i = 0; i < 3; i++) {
                // Three streams 120 degrees apart orbit at 0.45 radians per tick with a radius of
                // 0.55 to 1.05.
                double a = t * 0.45 + i * (2 * Math.PI / 3);
                double r = 0.8 + 0.25 * Math.sin(t * 0.3 + i);
                level.sendParticles(new DustParticleOptions(0x120E12, 1.6f),
                        v.getX() + Math.cos(a) * r, y + 0.3 * Math.sin(t * 0.5 + i * 2), v.getZ() + Math.sin(a) * r,
                        2, 0.08, 0.08, 0.08, 0);
            }
            if (t % 3 == 0) {
                level.sendParticles(ModRegistry.BEAST_FEATHER.get(), v.getX(), y, v.getZ(),
                        2, 0.5, 0.3, 0.5, 0.02);
            }
        }
        if (t == 10) v.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0), this);
        if (t >= 10 && t < 46 && t % 8 == 2) {
            v.hurtServer(level, damageSources().mobAttack(this), 1.5f);
            // Clearing invulnerability time lets each later hit land instead of being absorbed by
            // the previous hit's immunity window.
            v.setInvulnerableTime(0);
        }
        // Clearing the victim here stops any effect in the four ticks left before the act ends at
        // 50.
        if (t == 46) crowed = null;
    }

    /**
     * Unlike crows, roots uses the current target, re-checked on the hit tick for being alive,
     * within 16 blocks and in line of sight.
     */
    private void tickRoots(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (t < 12 && target != null) faceTarget(target);

        if (t == 10) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HAY_BLOCK.defaultBlockState()),
                    getX(), getY() + 0.1, getZ(), 14, 0.4, 0.05, 0.4, 0.1);
        }
        if (t == ROOTS_HIT && target != null && target.isAlive()
                && distanceTo(target) < 16 && hasLineOfSight(target)) {
            var hay = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HAY_BLOCK.defaultBlockState());
            var roots = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ROOTED_DIRT.defaultBlockState());
            for (int i = 0; i < 6; i++) {
                double a = i / 6.0 * Math.PI * 2;
                double x = target.getX() + Math.cos(a) * 0.6, z = target.getZ() + Math.sin(a) * 0.6;
                // A count of 0 makes the offsets a direction, so each hay particle shoots straight
                // up at speed 0.35 around a ring of radius 0.6.
                level.sendParticles(hay, x, target.getY() + 0.1, z, 0, 0, 1, 0, 0.35);
                level.sendParticles(roots, x, target.getY() + 0.1, z, 6, 0.1, 0.3, 0.1, 0.12);
            }
            level.sendParticles(hay, target.getX(), target.getY() + 0.4, target.getZ(),
                    30, 0.5, 0.4, 0.5, 0.15);
            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                    ModRegistry.HARVESTMAN_ROOTS.get(), SoundSource.HOSTILE, 1.5f, 1.0f);
            // Slowness at amplifier 4 (level 5) for 50 ticks and the zeroed horizontal motion
            // apply only when the damage went through; syncVelocity pushes the new motion to the
            // client.
            if (target.hurtServer(level, damageSources().mobAttack(this), 4.0f)) {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 4), this);
                target.setDeltaMovement(0, Math.min(0, target.getDeltaMovement().y), 0);
                target.syncVelocity = true;
            }
        }
    }

    /**
     * Starting the dismount act here sends the next tick to the dismount branch, and setting
     * target and hunting lets that branch and HuntGoal pursue this target.
     */
    private void wake(ServerLevel level, LivingEntity target) {
        setDisguised(false);
        setTarget(target);
        setHunting(true);
        act(DISMOUNT, DISMOUNT_TICKS);
        unseen = 0;

        level.playSound(null, getX(), getY(), getZ(), ModRegistry.HARVESTMAN_WAKE.get(),
                SoundSource.HOSTILE, 1.8f, 1.0f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HAY_BLOCK.defaultBlockState()),
                getX(), getY() + 1.6, getZ(), 20, 0.6, 0.3, 0.3, 0.1);
    }

    /**
     * Hits all living entities in a forward half-circle of radius 4 except itself and other
     * Act2Creature instances.
     */
    private void sweep(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.HARVESTMAN_SWEEP.get(),
                SoundSource.HOSTILE, 1.5f, 1.0f);
        // Direction comes from body yaw only, pitch 0, so the arc is flat.
        Vec3 look = Vec3.directionFromRotation(0, yBodyRot);
        // With the 8.0 attack attribute each victim takes 10 damage.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.25f;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(3.8, 0.5, 3.8),
                e -> e != this && e.isAlive() && !(e instanceof Act2Creature))) {
            Vec3 to = e.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double d = flat.length();
            // Skip anything out of reach or behind the swing
            if (d > 4.0 || (d > 0.4 && flat.scale(1 / d).dot(look) < -0.1)) continue;
            strike(level, e, damage, 0.7);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, e.getX(), e.getY() + e.getBbHeight() * 0.4, e.getZ(),
                    1, 0, 0, 0, 0);
        }
        playStrike();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        if (hurt && isAlive()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HAY_BLOCK.defaultBlockState()),
                    getX(), getY() + 1.1, getZ(), 8, 0.25, 0.3, 0.25, 0.08);
            // Any hit from a living attacker while posing wakes it onto that attacker.
            if (isDisguised() && source.getEntity() instanceof LivingEntity attacker) wake(level, attacker);
        }
        return hurt;
    }


    /**
     * Tries up to ten random spots in front of the player; returns true after spawning and false
     * if every spot fails or the entity cannot be created.
     */
    public static boolean raise(ServerLevel level, ServerPlayer player, RandomSource r) {
        for (int attempt = 0; attempt < 10; attempt++) {
            // x subtracts sin and z adds cos, the player's look direction, so the spot lies within
            // 50 degrees of it, 13 to 24 blocks away.
            double yaw = Math.toRadians(player.getYRot() + (r.nextDouble() - 0.5) * 100);
            double dist = 13 + r.nextDouble() * 11;
            int x = Mth.floor(player.getX() - Math.sin(yaw) * dist);
            int z = Mth.floor(player.getZ() + Math.cos(yaw) * dist);
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, 0, z));
            BlockState below = level.getBlockState(ground.below());
            // The ground block must be overworld substrate, dirt or farmland, and the surface
            // within 8 blocks of the player's height.
            if (!(below.is(BlockTags.SUBSTRATE_OVERWORLD) || below.is(BlockTags.DIRT)
                    || below.is(Blocks.FARMLAND))) continue;
            if (Math.abs(ground.getY() - player.getY()) > 8) continue;

            // Facing points from the spot toward the player; with y 0 it should be horizontal, and
            // a vertical result skips the spot.
            Direction facing = Direction.getApproximateNearest(
                    player.getX() - (x + 0.5), 0, player.getZ() - (z + 0.5));
            if (facing.getAxis() == Direction.Axis.Y) continue;
            Direction side = facing.getClockWise();

            // Fence cross the scarecrow hangs on, facing the player
            BlockPos[] post = {
                    ground, ground.above(), ground.above(2),
                    ground.above().relative(side), ground.above().relative(side.getOpposite())
            };
            // All five fence cells must be replaceable and free of fluid, as must the two cells in
            // front where the mob stands.
            boolean clear = true;
            for (BlockPos p : post) {
                clear &= level.getBlockState(p).canBeReplaced() && level.getFluidState(p).isEmpty();
            }
            BlockPos stand = ground.relative(facing);
            clear &= level.getBlockState(stand).canBeReplaced()
                    && level.getBlockState(stand.above()).canBeReplaced();
            // The box spans three blocks upward from the stand cell and 1.4 blocks across, so the
            // mob has room.
            if (!clear || !level.noCollision(new AABB(stand).inflate(0.2, 1, 0.2).move(0, 1, 0))) continue;

            var h = ModRegistry.HARVESTMAN.get().create(level, EntitySpawnReason.EVENT);
            if (h == null) return false;

            // Each fence is placed first and then recomputed from its neighbours, so fences placed
            // early still connect to ones placed after them; flag 3 updates neighbours and sends
            // the change to clients.
            for (BlockPos p : post) level.setBlock(p, Blocks.OAK_FENCE.defaultBlockState(), 3);
            for (BlockPos p : post) {
                level.setBlock(p, Block.updateFromNeighbourShapes(
                        Blocks.OAK_FENCE.defaultBlockState(), level, p), 3);
            }
            // Offset 0.48 toward the player from the post centre, so the body hangs against the
            // front of the post.
            Vec3 at = Vec3.atBottomCenterOf(ground).add(facing.getStepX() * 0.48, 0, facing.getStepZ() * 0.48);
            h.snapTo(at.x, at.y, at.z, facing.toYRot(), 0);
            h.setYHeadRot(facing.toYRot());
            h.yBodyRot = facing.toYRot();
            h.setDisguised(true);
            level.addFreshEntity(h);
            return true;
        }
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Disguised", isDisguised());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key falls back to disguised, matching the synced default.
        setDisguised(input.getBooleanOr("Disguised", true));
    }

    /**
     * Adds 44 ticks to dying, during which deathEffects plays a call at tick 4, hay every third
     * tick from 9 to 39 and a low step at 24.
     */
    @Override protected int extraDeathDuration() { return 44; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        var hay = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.HAY_BLOCK.defaultBlockState());
        if (tick == 4) {
            level.playSound(null, getX(), getY() + 2.0, getZ(), ModRegistry.HARVESTMAN_CROW.get(),
                    SoundSource.HOSTILE, 1.4f, 1.0f);
        }
        if (tick > 8 && tick < 40 && tick % 3 == 0) {
            level.sendParticles(hay, getX(), getY() + 0.6, getZ(), 6, 0.45, 0.3, 0.45, 0.06);
        }
        if (tick == 24) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.HARVESTMAN_STEP.get(),
                    SoundSource.HOSTILE, 1.4f, 0.6f);
        }
    }


    @Override public int getAmbientSoundInterval() { return 180; }
    @Override protected SoundEvent getAmbientSound() {
        // Creaks while posing; awake, one ambient sound in three is a crow call.
        return isDisguised() ? ModRegistry.HARVESTMAN_CREAK.get()
                : random.nextInt(3) == 0 ? ModRegistry.HARVESTMAN_CROW.get() : ModRegistry.HARVESTMAN_AMBIENT.get();
    }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.HARVESTMAN_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.HARVESTMAN_DEATH.get(); }

    @Override protected SoundEvent getAttackSound() { return ModRegistry.HARVESTMAN_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 16; }
    @Override protected SoundEvent getStepSound() { return ModRegistry.HARVESTMAN_STEP.get(); }
    @Override protected float getStepEvery() { return 1.6f; }
}
