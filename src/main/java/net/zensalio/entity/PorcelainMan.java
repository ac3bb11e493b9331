package net.zensalio.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;

/**
 * The Porcelain Man — you can only hurt him from behind.
 *
 * Front protection: any hit that comes at him from in front of his body deals nothing
 * and plays a glancing clack instead. Melee has to go around.
 *
 * He also CHIMES — a bell that gives nearby players who aren't looking at him
 * slowness and darkness.
 *
 * 6 poses; a new one is rolled whenever nobody is looking.
 */
public class PorcelainMan extends Act2Creature {
    public static final int POSES = 6;

    private static final EntityDataAccessor<Integer> POSE =
            SynchedEntityData.defineId(PorcelainMan.class, EntityDataSerializers.INT);

    private int chimeCooldown = 300;
    private int blinkCooldown = 300;
    private int cracks;

    public PorcelainMan(EntityType<? extends PorcelainMan> type, Level level) {
        super(type, level);
        // Door opening must be enabled for paths through doors, which OpenDoorGoal then works
        // with.
        getNavigation().setCanOpenDoors(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(POSE, 0);
    }

    @Override
    protected void registerGoals() {
        // OpenDoorGoal(false): he opens doors and leaves them open
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OpenDoorGoal(this, false));
        goalSelector.addGoal(2, new HuntGoal(this, 1.3));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected int patience() {
        return 0;
    }

    // he holds still while anyone is looking at him
    @Override
    public boolean freezesWhenSeen() {
        return true;
    }

    @Override
    protected Item headItem() {
        return ModRegistry.PORCELAIN_MAN_HEAD.get();
    }

    @Override
    protected String firstKillLine() {
        return "the doll. you finally took your eyes off something and it was the right thing. don't make a habit of it.";
    }

    // ---- poses ----

    public int pose() {
        return entityData.get(POSE);
    }

    @Override
    public int animAction() {
        return pose();
    }

    @Override
    protected void onSeenChanged(boolean seen) {
        // only re-roll when you stop looking, and never what you just saw from him
        if (!seen) {
            // Roll among the POSES - 1 other poses and shift values at or above the current one up
            // by one, so the result never repeats it. For example, with pose 2, r of 0..4 maps to
            // 0, 1, 3, 4, 5. This assumes pose() is within 0..POSES-1.
            int r = random.nextInt(POSES - 1);
            entityData.set(POSE, r >= pose() ? r + 1 : r);
        }
    }

    @Override
    public boolean animAlt() {
        return getHealth() < getMaxHealth() * 0.5f;
    }

    /* ---------------- front protection ---------------- */

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!fromBehind(source)) {
            glance(level, source);
            // super.hurtServer is never reached here, so a frontal hit takes no health and runs
            // none of the parent's hurt handling.
            return false;
        }

        boolean hit = super.hurtServer(level, source, amount);
        // A killing blow skips the shards, and the death effects take over instead.
        if (hit && isAlive()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.CALCITE.defaultBlockState()),
                    getX(), getY() + getBbHeight() * 0.75, getZ(), 10, 0.2, 0.3, 0.2, 0.1);
            // below 2/3 hp -> one crack, below 1/3 hp -> two. a big hit can skip one.
            int due = getHealth() < getMaxHealth() / 3
                    ? 2 : getHealth() < getMaxHealth() * 2 / 3 ? 1 : 0;
            if (due > cracks) {
                cracks = due;
                shatterShards(level);
            }
        }
        return hit;
    }

    /**
     * A hit counts as coming from behind if the source is on the opposite side of his facing.
     * Falls, fire and other "no source" damage still land — shutting those would make him immortal.
     */
    private boolean fromBehind(DamageSource source) {
        // Damage that ignores invulnerability always lands, whatever its direction.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return true;
        Vec3 from = source.getSourcePosition();
        // Damage with no position has no side to judge, so it always lands.
        if (from == null) return true;

        Vec3 toAttacker = from.subtract(position()).multiply(1, 0, 1);
        // An attacker at his exact horizontal position gives no direction, and normalizing a zero
        // vector would yield NaN, so the hit is let through.
        if (toAttacker.lengthSqr() < 1.0E-4) return true;

        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        // Yaw 0 faces +Z and yaw 90 faces -X, the same as the entity's own rotation convention.
        Vec3 facing = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
        // a little cushion past 90 degrees so "got his side" doesn't read as allowed
        return facing.dot(toAttacker.normalize()) < -0.2;
    }

    private void glance(ServerLevel level, DamageSource source) {
        Vec3 from = source.getSourcePosition();
        double y = getY() + getBbHeight() * 0.7;
        double x = getX();
        double z = getZ();
        if (from != null) {
            Vec3 d = from.subtract(position()).multiply(1, 0, 1);
            if (d.lengthSqr() > 1.0E-4) {
                // The glance effects sit on his surface, 0.35 blocks toward the attacker.
                d = d.normalize().scale(0.35);
                x += d.x;
                z += d.z;
            }
        }

        level.sendParticles(ParticleTypes.CRIT, x, y, z, 6, 0.15, 0.2, 0.15, 0.25);
        level.sendParticles(ModRegistry.PORCELAIN_CHIP.get(), x, y, z, 3, 0.1, 0.15, 0.1, 0.08);
        level.playSound(null, x, y, z, ModRegistry.PORCELAIN_GLANCE.get(), SoundSource.HOSTILE,
                1.0f, 0.9f + random.nextFloat() * 0.25f);

        // teach it once per player, not every strike for the rest of the fight
        if (source.getEntity() instanceof ServerPlayer p && warned.add(p.getUUID())) {
            p.sendSystemMessage(Component.translatable("message.zensalio.porcelain_front")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }
    }

    private final Set<UUID> warned = new HashSet<>();

    /** A health threshold was crossed: shards burst out and hurt anyone too close. */
    private void shatterShards(ServerLevel level) {
        double y = getY() + getBbHeight() * 0.6;
        level.sendParticles(ModRegistry.PORCELAIN_CHIP.get(), getX(), y, getZ(),
                46, 0.3, 0.4, 0.3, 0.35);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.CALCITE.defaultBlockState()),
                getX(), y, getZ(), 30, 0.3, 0.4, 0.3, 0.3);
        level.playSound(null, getX(), y, getZ(), ModRegistry.PORCELAIN_SHATTER.get(),
                SoundSource.HOSTILE, 1.4f, 1.35f);

        // the shards fly: two hearts and a set of wounds for anyone too close
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(4), other -> other != this && other.isAlive()
                                && !(other instanceof Act2Creature))) {
            if (e.distanceTo(this) < 4.5 && e.hurtServer(level, damageSources().mobAttack(this), 4.0f)) {
                BleedingEffect.wound(e, this, 60);
            }
        }
    }

    /* ---------------- the chime ---------------- */

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;

        // Cooldowns run even while frozen or without a target, so they can be ready the moment he
        // moves again.
        if (chimeCooldown > 0) chimeCooldown--;
        if (blinkCooldown > 0) blinkCooldown--;

        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || isFrozen()) return;

        double d = distanceTo(target);
        // Between 14 and 16 blocks neither fires, and when both could apply the chime wins.
        if (chimeCooldown <= 0 && d < 14) {
            chime(level);
        } else if (blinkCooldown <= 0 && d > 16) {
            // far from the target: try to reposition unseen
            blink(level, target);
        }
    }

    /**
     * Players within 14 blocks who aren't looking at him get slowness and darkness.
     */
    private void chime(ServerLevel level) {
        // The next chime comes in 600 to 899 ticks.
        chimeCooldown = 600 + random.nextInt(300);
        level.playSound(null, getX(), getY() + 1.4, getZ(), ModRegistry.PORCELAIN_CHIME.get(),
                SoundSource.HOSTILE, 1.3f, 1.0f);

        // The search is a 14-block cube with no distance check, so corner players up to about 24
        // blocks out are reached. Creative and spectator players are never affected.
        for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(14),
                candidate -> candidate.isAlive() && !candidate.isSpectator() && !candidate.isCreative())) {
            // whoever is watching him is spared
            if (inViewOf(p, this)) continue;
            // This is Slowness II for 100 ticks and Darkness for 90 ticks.
            p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), this);
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 90, 0), this);
            level.sendParticles(ParticleTypes.NOTE, p.getX(), p.getEyeY() + 0.4, p.getZ(),
                    3, 0.4, 0.2, 0.4, 0.5);
        }
    }

    /**
     * Tries up to 16 spots 7 to 11 blocks around the target and steps to the first
     * standable one that nobody can see.
     */
    private void blink(ServerLevel level, LivingEntity target) {
        // The cooldown is set before trying, so 16 failed spots still wait 300 to 499 ticks.
        blinkCooldown = 300 + random.nextInt(200);
        for (int tries = 0; tries < 16; tries++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = 7 + random.nextDouble() * 4;
            int x = Mth.floor(target.getX() + Math.cos(a) * r);
            int z = Mth.floor(target.getZ() + Math.sin(a) * r);
            BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(x,
                    Mth.floor(target.getY()) + 3, z);
            for (int dy = 0; dy < 7; dy++) {
                if (level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) break;
                at.move(0, -1, 0);
            }
            if (!level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) continue;
            if (!level.noCollision(this, getBoundingBox().move(
                    at.getX() + 0.5 - getX(), at.getY() - getY(), at.getZ() + 0.5 - getZ()))) continue;
            if (!level.getFluidState(at).isEmpty()) continue;

            double ox = getX();
            double oy = getY();
            double oz = getZ();
            // His position is moved only so seenByAnyone can judge the candidate spot, and it is
            // restored if he would be seen there. teleportTo does the real move.
            setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            if (seenByAnyone()) {
                setPos(ox, oy, oz);
                continue;
            }
            // relocated unseen: stop the stroll, and play a soft step
            getNavigation().stop();
            teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
            faceTarget(target);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.PORCELAIN_STEP.get(),
                    SoundSource.HOSTILE, 0.4f, 0.8f);
            return;
        }
    }

    /* ---------------- death ---------------- */

    @Override
    protected int extraDeathDuration() {
        return 34;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 17) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.PORCELAIN_SHATTER.get(),
                    SoundSource.HOSTILE, 1.6f, 0.9f);
            BlockParticleOption shard = new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.CALCITE.defaultBlockState());
            // shards scattered behind him, with a darker coal trail
            Vec3 back = Vec3.directionFromRotation(0, yBodyRot).scale(-0.9);
            // Three bursts land 0, 0.45 and 0.9 blocks behind him.
            for (int i = 0; i < 3; i++) {
                level.sendParticles(shard, getX() + back.x * i * 0.5, getY() + 0.2,
                        getZ() + back.z * i * 0.5, 18, 0.3, 0.1, 0.3, 0.18);
            }
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.COAL_BLOCK.defaultBlockState()),
                    getX() + back.x, getY() + 0.2, getZ() + back.z, 10, 0.4, 0.1, 0.4, 0.1);
        }
    }

    /* ---------------- sound ---------------- */

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    // silent while frozen
    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null plays nothing for this ambient interval.
        if (isFrozen()) return null;
        return ModRegistry.PORCELAIN_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.PORCELAIN_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.PORCELAIN_HURT.get();
    }

    @Override
    protected SoundEvent getAttackSound() {
        return ModRegistry.PORCELAIN_ATTACK.get();
    }

    @Override
    protected int getAttackSoundGap() {
        return 14;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.PORCELAIN_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        return 1.3f;
    }
}
