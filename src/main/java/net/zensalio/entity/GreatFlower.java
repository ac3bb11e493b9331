package net.zensalio.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.ArmorPowers;
import net.zensalio.event.BloomTurning;
import net.zensalio.event.GardenEvents;

/**
 * A rooted flower that snatches and feeds on whatever comes within reach of its throat. Its moves
 * are keyed by the constants below, and tick dispatches on currentMove(), where 0 means idle.
 */
public class GreatFlower extends CreepypastaEntity implements GardenKin {
    /** eased lift of each petal (client view) */
    public final float[] clientPetalLift = new float[15];
    /** where that lift is heading */
    public final float[] clientPetalAim = new float[15];
    /** last client time the per-petal lift was eased */
    public long clientPetalAt = Long.MIN_VALUE;

    /**
     * SHRIEK has no handler of its own. It falls into tick's default branch, whose idle check
     * keeps the flower from snatching until the shriek has run out.
     */
    public static final int LASH = 1, LATCH = 2, DEVOUR = 3, AGONY = 4, SHRIEK = 5, FEAST = 6;

    public static final int LASH_TICKS = 18, LASH_AT = 8;
    /** how long the latch holds at most, and the tick its first hit lands */
    public static final int LATCH_TICKS = 320, LATCH_HIT = 8;
    /**
     * Devour phases by tick: he stands still until 22, is dragged 22 to 104, lifted 104 to 132 and
     * sinks 132 to 168. preyAt is null from 168 until the agony starts at 190.
     */
    public static final int DEVOUR_TICKS = 190, DEVOUR_WRAP = 22, DEVOUR_DRAG = 104, DEVOUR_LIFT = 132, DEVOUR_SWALLOW = 168;
    public static final int AGONY_TICKS = 100, SHRIEK_TICKS = 44;
    /** feast: hoist the victim to the throat and swallow it whole; only a non-player prey at or under {@link #FEAST_MAX_HEALTH} is eaten */
    public static final int FEAST_TICKS = 52, FEAST_LIFT = 14, FEAST_SWALLOW = 30;
    public static final float FEAST_MAX_HEALTH = 150.0F;
    /** how far from the throat it snatches, and how far a held victim may get before the hold tears */
    public static final double REACH = 5.2, TEAR = 9.5;

    /**
     * These four are synched so the client can pose the flower and replay preyAt and feastAt from
     * the same ids.
     */
    private static final EntityDataAccessor<Boolean> WITHERED =
            SynchedEntityData.defineId(GreatFlower.class, EntityDataSerializers.BOOLEAN);
    /** roused: shrieks once as it wakes */
    private static final EntityDataAccessor<Boolean> STIRRED =
            SynchedEntityData.defineId(GreatFlower.class, EntityDataSerializers.BOOLEAN);
    /** -1 free, else entity id of what is held */
    private static final EntityDataAccessor<Integer> LATCHED =
            SynchedEntityData.defineId(GreatFlower.class, EntityDataSerializers.INT);

    /** -1 none, else entity id of what is being devoured or feasted on */
    private static final EntityDataAccessor<Integer> PREY =
            SynchedEntityData.defineId(GreatFlower.class, EntityDataSerializers.INT);

    /**
     * BlockPos.ZERO means never planted. The home check in tick skips it, so an unplanted flower
     * is never discarded.
     */
    private BlockPos home = BlockPos.ZERO;
    /** ticks until it will latch again, and how hard the held one is fighting */
    private int latchCd = 60, struggle, bites, lashCd;
    /**
     * Start points of the devour and feast paths. They are not saved, so after a reload they are
     * null: a feast then gives up, and the gardener is no longer moved.
     */
    private Vec3 preyFrom, feastFrom;

    public GreatFlower(EntityType<? extends GreatFlower> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
        // tick also zeroes velocity every tick, so nothing moves it off its spot.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 20.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WITHERED, false);
        builder.define(STIRRED, false);
        builder.define(LATCHED, -1);
        builder.define(PREY, -1);
    }

    /** stationary - there is no melee or pathfinding to register */
    @Override
    protected void registerGoals() {
    }

    public boolean isWithered() {
        return this.entityData.get(WITHERED);
    }

    public boolean isStirred() {
        return this.entityData.get(STIRRED);
    }

    /** entity id of the victim held in the latch, or -1 */
    public int latched() {
        return this.entityData.get(LATCHED);
    }

    public int prey() {
        return this.entityData.get(PREY);
    }

    @Override
    public int animAction() {
        // 2 withered, 1 stirred, 0 dormant. Withered wins over stirred.
        return this.isWithered() ? 2 : this.isStirred() ? 1 : 0;
    }

    @Override
    public boolean animAlt() {
        return this.isWithered();
    }

    /** the open throat: where reach and pulls are measured from */
    public Vec3 throat() {
        return this.position().add(0.0, 1.0, 0.0);
    }

    public void plant(BlockPos at) {
        this.home = at;
        this.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        this.setYHeadRot(0.0F);
        this.setYBodyRot(0.0F);
    }

    public BlockPos home() {
        return this.home;
    }

    public void stir(boolean on) {
        if (this.isWithered()) return;
        this.entityData.set(STIRRED, on);
        // Only the server shrieks, and only when no move is running. stir(false) just clears the
        // flag.
        if (on && this.level() instanceof ServerLevel level && this.currentMove() == 0) {
            // it shrieks once as it wakes
            this.startMove(SHRIEK, SHRIEK_TICKS);
            level.playSound(null, this.getX(), this.getY() + 1.0, this.getZ(),
                    ModRegistry.FLOWER_SHRIEK.get(), SoundSource.HOSTILE, 3.0F, 1.0F);
        }
    }

    /** dead: drops everything it holds; from then on it only sheds ash */
    public void setWithered() {
        // The holds are cleared before the move ends, so no handler runs again with a stale victim
        // id.
        this.entityData.set(WITHERED, true);
        this.entityData.set(STIRRED, false);
        this.entityData.set(LATCHED, -1);
        this.entityData.set(PREY, -1);
        if (this.currentMove() != 0) this.endMove();
    }

    /* ---- the devour: drag the gardener to the throat and swallow him ---- */

    /**
     * Starts swallowing the gardener: drops any feast or latch in progress and begins the devour move from where he stands.
     */
    public void devour(ServerLevel level, TheGardener g) {
        if (this.isWithered()) return;
        // a feast may be mid-hoist - the devour cuts it off
        this.feastFrom = null;
        this.endMove();
        this.entityData.set(LATCHED, -1);
        // PREY now names the gardener, so clients can run preyAt on him.
        this.entityData.set(PREY, g.getId());
        this.preyFrom = g.position();
        this.startMove(DEVOUR, DEVOUR_TICKS);
        level.playSound(null, this.getX(), this.getY() + 1.0, this.getZ(),
                ModRegistry.FLOWER_SHRIEK.get(), SoundSource.HOSTILE, 4.0F, 0.8F);
    }

    /**
     * The gardener's position at devour tick {@code t} - pure, so it can be computed the same on both sides.
     * He stays put through the wrap, is dragged to the lip, lifted over the throat, then sinks into it. {@code null} once he is gone.
     */
    public static Vec3 preyAt(Vec3 from, Vec3 throat, float t) {
        // Flattened so the drag direction ignores height. If he is right over the throat, +Z is
        // used to avoid dividing by zero.
        Vec3 flat = new Vec3(throat.x - from.x, 0.0, throat.z - from.z);
        double d = flat.length();
        Vec3 dir = d < 0.001 ? new Vec3(0.0, 0.0, 1.0) : flat.scale(1.0 / d);
        // where the drag ends: just out from the throat, on his side of it
        Vec3 lip = new Vec3(throat.x - dir.x * 1.4, from.y, throat.z - dir.z * 1.4);
        if (t < DEVOUR_WRAP) return from;
        if (t < DEVOUR_DRAG) {
            // the drag: eased, with a slight wobble
            float f = (t - DEVOUR_WRAP) / (float) (DEVOUR_DRAG - DEVOUR_WRAP);
            float heave = f + 0.04F * Mth.sin(t * 0.9F);
            // The wobble can push heave below 0 or above 1 near the ends, so the smoothstep is
            // clamped. Without the clamp he would overshoot the lip or step back from his start.
            float e = Mth.clamp(heave * heave * (3.0F - 2.0F * heave), 0.0F, 1.0F);
            Vec3 p = from.lerp(lip, e);
            // over the second half he also rises toward the throat's height
            double rise = Math.max(0.0, throat.y - 1.0 - from.y) * Math.min(1.0, Math.max(0.0, (e - 0.55) / 0.4));
            return new Vec3(p.x, from.y + rise, p.z);
        }
        // the lip at the height the drag ended on
        Vec3 lip2 = new Vec3(lip.x, Math.max(from.y, throat.y - 1.0), lip.z);
        if (t < DEVOUR_LIFT) {
            // the lift: smoothstep in an arc up over the open throat
            float f = (t - DEVOUR_DRAG) / (float) (DEVOUR_LIFT - DEVOUR_DRAG);
            float e = f * f * (3.0F - 2.0F * f);
            Vec3 over = new Vec3(throat.x, throat.y + 1.6, throat.z);
            // The sine adds up to 0.8 at mid-lift and nothing at either end. Example: e = 0.5
            // gives 0.8 above the straight line.
            return lip2.lerp(over, e).add(0.0, Math.sin(e * Math.PI) * 0.8, 0.0);
        }
        if (t < DEVOUR_SWALLOW) {
            // the swallow: sinking down into the throat with a slight tremble
            float f = (t - DEVOUR_LIFT) / (float) (DEVOUR_SWALLOW - DEVOUR_LIFT);
            float e = f * f;
            // Starts 1.6 above the throat and sinks 4.4 on an ease-in, ending 2.8 below it.
            return new Vec3(throat.x + 0.05 * Mth.sin(t * 1.7F), throat.y + 1.6 - e * 4.4,
                    throat.z + 0.05 * Mth.cos(t * 1.3F));
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        // Velocity is reset every tick, so pushes and knockback never shift it.
        this.setDeltaMovement(Vec3.ZERO);
        // All behaviour below runs on the server only. The client only runs super.tick.
        if (!(this.level() instanceof ServerLevel level) || this.isDeadOrDying()) return;
        // a flower whose home is no longer a flower home leaves
        if (this.tickCount % 100 == 7 && !this.home.equals(BlockPos.ZERO)
                && !GardenEvents.isFlowerHome(this.home)) {
            this.discard();
            return;
        }
        // The cooldowns count down every tick, during moves and while withered too. They go
        // negative, so every check uses <= 0.
        this.latchCd--;
        this.lashCd--;
        if (this.isWithered()) {
            // the dead thing gives up only its ash
            if (this.tickCount % 40 == 0) {
                level.sendParticles(ModRegistry.BONE_ASH.get(), this.getX(), this.getY() + 0.8,
                        this.getZ(), 2, 1.8, 0.2, 1.8, 0.0);
            }
            return;
        }
        switch (this.currentMove()) {
            case LASH -> this.tickLash(level);
            case LATCH -> this.tickLatch(level);
            case DEVOUR -> this.tickDevour(level);
            case FEAST -> this.tickFeast(level);
            case AGONY -> this.tickAgony(level);
            default -> {
                // not holding - clear a stale latch
                if (this.latched() >= 0) this.entityData.set(LATCHED, -1);
                // idle and off cooldown: look for something to snatch
                if (this.currentMove() == 0 && this.tickCount % 5 == 0 && this.latchCd <= 0) {
                    this.lookForPrey(level);
                }
            }
        }
        // the flies and dust hanging around it
        if (this.tickCount % 3 == 0) {
            level.sendParticles(ModRegistry.CARRION_FLY.get(),
                    this.getX() + (this.random.nextDouble() - 0.5) * 6.0,
                    this.getY() + 0.6 + this.random.nextDouble(),
                    this.getZ() + (this.random.nextDouble() - 0.5) * 6.0,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        if (this.tickCount % 11 == 0) {
            level.sendParticles(new DustParticleOptions(0x5E4A26, 1.4F),
                    this.getX() + (this.random.nextDouble() - 0.5) * 5.0, this.getY() + 0.5,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 5.0, 1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /* ---- the snare: anything within reach of the open throat ---- */

    /**
     * Whether the flower will snatch at this entity: anything alive that is not garden kin, a spectator,
     * invulnerable, an armor stand or a player with invulnerable abilities.
     */
    public static boolean isPrey(LivingEntity e) {
        if (!e.isAlive() || GardenKin.is(e) || e.isSpectator() || e.isInvulnerable()
                || e instanceof ArmorStand) {
            return false;
        }
        // Covers players with invulnerable abilities, as in creative mode.
        return !(e instanceof Player p && p.getAbilities().invulnerable);
    }

    private void lookForPrey(ServerLevel level) {
        Vec3 c = this.throat();
        LivingEntity best = null;
        // Starting at REACH squared means only targets within 5.2 blocks horizontally of the
        // throat are taken. The square box's corners are left out.
        double bestD = REACH * REACH;
        for (LivingEntity p : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(REACH, 3.5, REACH),
                e -> e != this && isPrey(e))) {
            // The height limit is measured from the flower's feet, while the box is centred on the
            // throat one block higher.
            if (Math.abs(p.getY() - this.getY()) > 3.5) continue;
            double dx = p.getX() - c.x, dz = p.getZ() - c.z;
            double d = dx * dx + dz * dz;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        if (best != null) {
            this.entityData.set(LATCHED, best.getId());
            // The struggle and bite counters are reset for each new hold.
            this.startMove(LATCH, LATCH_TICKS);
            this.struggle = 0;
            this.bites = 0;
            level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_LASH.get(),
                    SoundSource.HOSTILE, 1.6F, 0.8F + this.random.nextFloat() * 0.2F);
        }
    }

    /**
     * The hold: a first hit at {@link #LATCH_HIT}, then the victim is slowed and pulled toward the throat and fed on.
     * A lesser non-player is swallowed whole by the feast; a player close to the throat is bitten instead.
     * The hold tears if the victim dies, gets beyond {@link #TEAR}, or the latch runs out.
     */
    private void tickLatch(ServerLevel level) {
        int t = this.moveTicks();
        Entity e = level.getEntity(this.latched());
        Vec3 c = this.throat();
        // TEAR is a 3D distance to the throat, so being lifted or dropped far enough also tears
        // the hold.
        if (!(e instanceof LivingEntity victim) || !victim.isAlive() || victim.isSpectator()
                || victim.distanceToSqr(c) > TEAR * TEAR) {
            // lost the hold - tear loose
            if (e instanceof LivingEntity && t > LATCH_HIT) {
                level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_TEAR.get(),
                        SoundSource.HOSTILE, 1.4F, 1.0F);
                level.sendParticles(ModRegistry.BLOOD_DROP.get(), e.getX(), e.getY() + 1.0, e.getZ(), 10,
                        0.3, 0.3, 0.3, 0.1);
            }
            this.release();
            return;
        }
        if (t == LATCH_HIT) {
            level.playSound(null, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                    ModRegistry.FLOWER_LATCH.get(), SoundSource.HOSTILE, 1.8F, 1.0F);
            this.hurtHeld(level, victim, 2.0F);
            this.sapro(victim, 0);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), victim.getX(), victim.getY() + 1.0,
                    victim.getZ(), 12, 0.25, 0.3, 0.25, 0.12);
            if (victim instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.flower_latched")
                        .withStyle(ChatFormatting.RED));
            }
        }
        // Horizontal distance only.
        double near = Math.hypot(c.x - victim.getX(), c.z - victim.getZ());
        // a lesser non-player is swallowed whole once it is close, held long, or badly hurt
        if (t > LATCH_HIT + 6 && !(victim instanceof Player) && victim.getMaxHealth() <= FEAST_MAX_HEALTH
                && (near < 2.9 || t > LATCH_HIT + 70
                || victim.getHealth() < victim.getMaxHealth() * 0.35F)) {
            this.feast(level, victim);
            return;
        }
        if (t > LATCH_HIT) {
            // slow the victim and pull it in toward the throat
            victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 3, false, false));
            Vec3 to = new Vec3(c.x - victim.getX(), 0.0, c.z - victim.getZ());
            double d = to.length();
            // Within 2.2 it is not pulled. The pull is 0.05 + 0.012·d, capped at 0.16. Example: d
            // = 5 gives 0.11, and at TEAR (9.5) the cap applies.
            if (d > 2.2) {
                Vec3 pull = to.scale(Math.min(0.16, 0.05 + 0.012 * d) / d);
                victim.push(pull.x, 0.0, pull.z);
                victim.needsSync = true;
            }
            // A player within 2.6 is bitten every 25 ticks. Anyone farther, or any non-player, is
            // fed on every 30 ticks instead.
            if (victim instanceof Player && near < REACH * 0.5) {
                if ((t - LATCH_HIT) % 25 == 0) {
                    this.bite(level, victim);
                    // Returns because the bite may have released the hold.
                    return;
                }
            } else if ((t - LATCH_HIT) % 30 == 0) {
                level.playSound(null, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                        ModRegistry.FLOWER_FEED.get(), SoundSource.HOSTILE, 1.3F,
                        0.9F + this.random.nextFloat() * 0.2F);
                this.hurtHeld(level, victim, 1.5F);
                // The infection level rises to 1 once the hold has lasted 60 ticks past the first
                // hit.
                this.sapro(victim, (t - LATCH_HIT) > 60 ? 1 : 0);
            }
        }
        // The hold ends on tick LATCH_TICKS - 1 at the latest.
        if (t >= LATCH_TICKS - 1) this.release();
    }

    /** hurt the held victim without letting the hit's knockback throw it out of the hold */
    private void hurtHeld(ServerLevel level, LivingEntity victim, float amount) {
        // The hit's knockback is undone by restoring the earlier velocity, so the pull keeps
        // control.
        Vec3 before = victim.getDeltaMovement();
        victim.hurtServer(level, this.damageSources().mobAttack(this), amount);
        victim.setDeltaMovement(before);
        victim.needsSync = true;
    }

    /** the held one hitting back: three hits tear it free */
    private boolean struggled(ServerLevel level, LivingEntity attacker) {
        // Returns false for anyone but the held one, so hurtServer goes on to the lash logic.
        if (this.currentMove() != LATCH || this.latched() != attacker.getId()) return false;
        this.struggle++;
        Vec3 c = this.throat();
        level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_HURT.get(), SoundSource.HOSTILE,
                1.5F, 1.1F + 0.1F * this.struggle);
        // Third hit: thrown clear, and lashCd is set to 40 so it does not lash straight back.
        if (this.struggle >= 3) {
            level.playSound(null, attacker.getX(), attacker.getY() + 1.0, attacker.getZ(),
                    ModRegistry.FLOWER_TEAR.get(), SoundSource.HOSTILE, 1.6F, 0.9F);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), attacker.getX(), attacker.getY() + 1.0,
                    attacker.getZ(), 16, 0.3, 0.3, 0.3, 0.12);
            Vec3 away = new Vec3(attacker.getX() - c.x, 0.0, attacker.getZ() - c.z);
            // Same +Z fallback as the drag, for an attacker right over the throat.
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : away.normalize();
            attacker.push(away.x * 0.6, 0.25, away.z * 0.6);
            attacker.needsSync = true;
            if (attacker instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.flower_torn_free")
                        .withStyle(ChatFormatting.GRAY));
            }
            this.release();
            this.lashCd = 40;
        }
        return true;
    }

    /** bites before the held victim is thrown clear */
    private static final int BITES_TO_RELEASE = 3;

    /**
     * One bite on a held player close to the throat: a heavy hit and infection.
     * After {@link #BITES_TO_RELEASE} bites the victim is thrown clear and the hold lets go.
     */
    private void bite(ServerLevel level, LivingEntity victim) {
        Vec3 c = this.throat();
        level.playSound(null, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                ModRegistry.FLOWER_LATCH.get(), SoundSource.HOSTILE, 2.0F, 0.7F);
        level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_LASH.get(),
                SoundSource.HOSTILE, 2.0F, 0.6F);
        this.hurtHeld(level, victim, 5.0F);
        this.sapro(victim, 1);
        level.sendParticles(ModRegistry.BLOOD_DROP.get(), victim.getX(), victim.getY() + 1.0,
                victim.getZ(), 18, 0.3, 0.4, 0.3, 0.15);
        // The count lasts for the whole hold. At 25-tick spacing the third bite comes 50 ticks
        // after the first.
        if (++this.bites >= BITES_TO_RELEASE) {
            Vec3 away = new Vec3(victim.getX() - c.x, 0.0, victim.getZ() - c.z);
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : away.normalize();
            victim.push(away.x * 1.3, 0.55, away.z * 1.3);
            victim.needsSync = true;
            this.release();
        }
    }

    /**
     * The feast: the held victim is let out of the latch and hoisted up into the throat to be swallowed whole.
     */
    private void feast(ServerLevel level, LivingEntity victim) {
        // The hold moves from LATCHED to PREY. release is not called, so latchCd is set only when
        // the feast ends.
        this.entityData.set(LATCHED, -1);
        this.entityData.set(PREY, victim.getId());
        this.feastFrom = victim.position();
        this.startMove(FEAST, FEAST_TICKS);
        Vec3 c = this.throat();
        level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_LASH.get(), SoundSource.HOSTILE, 2.2F, 0.75F);
        level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_SHRIEK.get(), SoundSource.HOSTILE, 1.2F, 1.4F);
    }

    /**
     * The feasted victim's position at tick {@code t}: a smoothstep hoist in an arc up over the throat, then sinking down into it.
     * {@code null} once swallowed.
     */
    public static Vec3 feastAt(Vec3 from, Vec3 throat, float t, double height) {
        // The hoist peak rises with the victim's height: 1.2 + 0.3·h. Example: h = 1.8 gives 1.74
        // above the throat.
        Vec3 over = new Vec3(throat.x, throat.y + 1.2 + height * 0.3, throat.z);
        if (t < FEAST_LIFT) {
            float f = t / (float) FEAST_LIFT;
            float e = f * f * (3.0F - 2.0F * f);
            return from.lerp(over, e).add(0.0, Math.sin(e * Math.PI) * 1.1, 0.0);
        }
        if (t < FEAST_SWALLOW) {
            float f = (t - FEAST_LIFT) / (float) (FEAST_SWALLOW - FEAST_LIFT);
            // Sinks 2.6 + h below the peak on an ease-in. Example: h = 1.8 ends 4.4 down.
            return new Vec3(over.x + 0.06 * Mth.sin(t * 1.9F), over.y - f * f * (2.6 + height),
                    over.z + 0.06 * Mth.cos(t * 1.5F));
        }
        return null;
    }

    private void tickFeast(ServerLevel level) {
        int t = this.moveTicks();
        Entity e = level.getEntity(this.prey());
        Vec3 c = this.throat();
        // A victim lost before the swallow cuts the feast short. After the swallow, the aftermath
        // below plays with or without a victim.
        if (!(e instanceof LivingEntity victim) || !victim.isAlive() || this.feastFrom == null
                || t > FEAST_SWALLOW) {
            // lost the victim before the swallow - give up
            if (t < FEAST_SWALLOW) {
                this.entityData.set(PREY, -1);
                this.endMove();
                this.latchCd = 60;
                return;
            }
        } else {
            Vec3 at = feastAt(this.feastFrom, c, t, victim.getBbHeight());
            if (at != null) {
                victim.setPos(at.x, at.y, at.z);
                victim.setDeltaMovement(Vec3.ZERO);
                // Reset every tick so the hoist builds no fall damage.
                victim.fallDistance = 0.0;
                victim.needsSync = true;
            }
            if (t == FEAST_LIFT) {
                level.playSound(null, c.x, c.y + 1.0, c.z, ModRegistry.FLOWER_DRAG.get(),
                        SoundSource.HOSTILE, 1.8F, 1.1F);
            }
            if (t > FEAST_LIFT && t % 4 == 0) {
                level.sendParticles(ModRegistry.PETAL.get(), victim.getX(), victim.getY() + 0.5,
                        victim.getZ(), 3, 0.4, 0.3, 0.4, 0.03);
            }
            // the swallow: damage far beyond anything it feasts on
            if (t == FEAST_SWALLOW) {
                level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_DEVOUR.get(), SoundSource.HOSTILE, 2.0F, 1.25F);
                level.playSound(null, c.x, c.y, c.z, SoundEvents.BONE_BLOCK_BREAK, SoundSource.HOSTILE, 1.6F, 0.6F);
                victim.hurtServer(level, this.damageSources().mobAttack(this),
                        Math.max(1000.0F, victim.getMaxHealth() * 10.0F));
                if (victim.isAlive()) {
                    // it survived - spit it out beside the flower
                    victim.setPos(c.x + 1.8, c.y + 0.5, c.z);
                    victim.push(0.4, 0.5, 0.0);
                }
            }
        }
        // the aftermath: blood and ash from the throat
        if (t > FEAST_SWALLOW && t < FEAST_SWALLOW + 14 && t % 2 == 0) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y + 1.0, c.z, 7, 0.6, 0.4, 0.6, 0.2);
            level.sendParticles(ModRegistry.BONE_ASH.get(), c.x, c.y + 1.1, c.z, 2, 0.5, 0.3, 0.5, 0.02);
        }
        if (t == FEAST_SWALLOW + 8 || t == FEAST_SWALLOW + 16) {
            level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_FEED.get(), SoundSource.HOSTILE, 1.5F,
                    0.7F + this.random.nextFloat() * 0.2F);
        }
        // A finished feast waits 120 ticks before latching again. A feast cut short waits only 60.
        if (t >= FEAST_TICKS - 1) {
            this.entityData.set(PREY, -1);
            this.feastFrom = null;
            this.latchCd = 120;
            this.endMove();
        }
    }

    /**
     * Infects the victim with the bloom at the given level, unless its armor wards off the flies.
     */
    private void sapro(LivingEntity victim, int level) {
        // Warding is checked on the server only. On the client the infection always goes ahead.
        if (this.level() instanceof ServerLevel server && ArmorPowers.wardsFlies(victim)) {
            // warded victims scatter the flies instead of being infected
            ArmorPowers.scatter(server, victim);
            return;
        }
        BloomTurning.infect(victim, level, 900, true);
    }

    private void release() {
        this.entityData.set(LATCHED, -1);
        // Every way a hold can end sets this 160-tick wait: tear, struggle, bites or timeout.
        this.latchCd = 160;
        if (this.currentMove() == LATCH) this.endMove();
    }

    /** the lash at an attacker: one hit with knockback at {@link #LASH_AT} if it is still close */
    private void tickLash(ServerLevel level) {
        int t = this.moveTicks();
        if (t == LASH_AT) {
            // moveParam carries the attacker's id, given to startMove when the lash began.
            Entity e = level.getEntity((int) this.moveParam());
            if (e instanceof LivingEntity victim && victim.isAlive()
                    && victim.distanceToSqr(this.throat()) < 64.0) {
                level.playSound(null, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                        ModRegistry.FLOWER_LASH.get(), SoundSource.HOSTILE, 2.0F, 1.2F);
                // The knockback direction is taken from the flower's feet, flattened. A victim
                // right above it gets the +Z fallback.
                Vec3 away = victim.position().subtract(this.position());
                away = new Vec3(away.x, 0.0, away.z);
                away = away.lengthSqr() < 1.0E-4 ? new Vec3(0.0, 0.0, 1.0) : away.normalize();
                // It is pushed only if the hit actually landed.
                if (victim.hurtServer(level, this.damageSources().mobAttack(this), 5.0F)) {
                    victim.push(away.x * 1.1, 0.45, away.z * 1.1);
                    victim.needsSync = true;
                }
            }
        }
    }

    /**
     * The devour: the gardener is moved along {@link #preyAt}, hidden once swallowed, and the flower then falls into its agony.
     */
    private void tickDevour(ServerLevel level) {
        int t = this.moveTicks();
        Entity e = level.getEntity(this.prey());
        Vec3 c = this.throat();
        // two lashes: the grab and the wrap
        if (t == 2 || t == DEVOUR_WRAP) {
            level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_LASH.get(), SoundSource.HOSTILE, 2.5F, 0.7F);
        }
        if (e instanceof TheGardener g && this.preyFrom != null) {
            Vec3 at = preyAt(this.preyFrom, c, t);
            if (at != null) {
                g.setPos(at.x, at.y, at.z);
                g.setDeltaMovement(Vec3.ZERO);
                // turn him to face the throat
                float yaw = (float) (Mth.atan2(c.z - at.z, c.x - at.x) * (180.0 / Math.PI)) - 90.0F;
                g.setYRot(yaw);
                g.setYBodyRot(yaw);
            } else if (!g.isInvisible()) {
                // swallowed - hide him
                g.setInvisible(true);
            }
            // the drag: sounds and petals along the way
            if (t > DEVOUR_WRAP && t < DEVOUR_DRAG && t % 9 == 0) {
                level.playSound(null, g.getX(), g.getY(), g.getZ(), ModRegistry.FLOWER_DRAG.get(),
                        SoundSource.HOSTILE, 1.6F, 0.8F + this.random.nextFloat() * 0.3F);
                level.sendParticles(ModRegistry.PETAL.get(), g.getX(), g.getY() + 0.3, g.getZ(),
                        4, 0.4, 0.1, 0.4, 0.02);
                level.sendParticles(new DustParticleOptions(0x4A3A28, 1.4F), g.getX(), g.getY() + 0.1,
                        g.getZ(), 6, 0.5, 0.05, 0.5, 0.0);
            }
        }
        // the swallow
        if (t == DEVOUR_LIFT) {
            level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_DEVOUR.get(), SoundSource.HOSTILE, 3.5F, 1.0F);
        }
        // Blood stops at 180, ten ticks before the agony starts.
        if (t > DEVOUR_LIFT && t < 180 && t % 3 == 0) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y + 1.0, c.z, 8, 0.6, 0.4, 0.6, 0.2);
            level.sendParticles(new DustParticleOptions(0x6E7A2C, 1.3F), c.x, c.y + 0.8, c.z, 5, 0.8, 0.4, 0.8, 0.04);
        }
        // The agony replaces the devour move. The gardener stays invisible.
        if (t >= DEVOUR_TICKS - 1) {
            this.entityData.set(PREY, -1);
            this.startMove(AGONY, AGONY_TICKS);
            level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_AGONY.get(), SoundSource.HOSTILE, 4.5F, 1.0F);
        }
    }

    /** bleeding and keening, then it dies */
    private void tickAgony(ServerLevel level) {
        int t = this.moveTicks();
        Vec3 c = this.throat();
        if (t % 4 == 0) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), c.x, c.y + 0.8, c.z, 6, 1.4, 0.6, 1.4, 0.25);
            level.sendParticles(ModRegistry.PETAL.get(), c.x, c.y + 1.0, c.z, 3, 2.5, 0.6, 2.5, 0.05);
        }
        if (t == 30 || t == 58) {
            level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_AGONY.get(), SoundSource.HOSTILE,
                    3.0F, t == 30 ? 0.85F : 0.7F);
        }
        if (t >= AGONY_TICKS - 1) {
            level.playSound(null, c.x, c.y, c.z, ModRegistry.FLOWER_WITHER.get(), SoundSource.HOSTILE, 3.0F, 1.0F);
            GardenEvents.flowerDied(level, this);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // only damage that bypasses invulnerability can actually hurt it
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurtServer(level, source, amount);
        }
        // Checked before the lash, so a held attacker's hit counts toward tearing free instead.
        if (!this.isWithered() && source.getEntity() instanceof LivingEntity held && this.struggled(level, held)) {
            level.sendParticles(ModRegistry.PETAL.get(), this.getX(), this.getY() + 0.8, this.getZ(),
                    4, 1.0, 0.3, 1.0, 0.03);
            return false;
        }
        // It lashes only when idle and off cooldown. The lash sets lashCd to 30.
        if (!this.isWithered() && source.getEntity() instanceof LivingEntity attacker
                && !GardenKin.is(attacker)
                && this.lashCd <= 0 && this.currentMove() == 0) {
            // lash back at the attacker
            this.startMove(LASH, LASH_TICKS, attacker.getId());
            this.lashCd = 30;
            level.playSound(null, this.getX(), this.getY() + 1.0, this.getZ(),
                    ModRegistry.FLOWER_HURT.get(), SoundSource.HOSTILE, 1.8F, 1.0F);
        }
        level.sendParticles(ModRegistry.PETAL.get(), this.getX(), this.getY() + 0.8, this.getZ(),
                4, 1.0, 0.3, 1.0, 0.03);
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    public void checkDespawn() {
    }

    /** does not keep players nearby from sleeping */
    @Override
    public boolean isPreventingPlayerRest(ServerLevel level, Player player) {
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // no effect can touch the flower
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Missing keys read back as 0, which gives ZERO, the unplanted case.
        output.putInt("HomeX", this.home.getX());
        output.putInt("HomeY", this.home.getY());
        output.putInt("HomeZ", this.home.getZ());
        output.putBoolean("Withered", this.isWithered());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.home = new BlockPos(input.getIntOr("HomeX", 0),
                input.getIntOr("HomeY", 0),
                input.getIntOr("HomeZ", 0));
        // Only WITHERED is restored. STIRRED, LATCHED and PREY load at their defaults.
        this.entityData.set(WITHERED, input.getBooleanOr("Withered", false));
    }

    @Override
    public int getAmbientSoundInterval() {
        return 120;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // silent once withered
        return isWithered() ? null : ModRegistry.FLOWER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    protected SoundEvent getStepSound() {
        return null;
    }
}
