package net.zensalio.entity;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.ParasiteBloom;
import net.zensalio.worldgen.EndSite;

/**
 * A leaping worm parasite. It screeches once on sighting its target, leaps at it and latches on.
 *
 * <p>Moves are issued through {@link #startMove} with the ids 1 screech, 2 leap and 3 latch, so the
 * client can pose off the synced move state. A latched parasite rides its host without physics:
 * a player is fed on from behind the neck until {@link HostBrood#infect} takes hold, while any other
 * host is burrowed into and taken over through {@link Brood#take}.</p>
 */
public class Parasite extends CreepypastaEntity implements Brood.Kin {

    public static final int SCREECH = 1;
    public static final int SCREECH_TICKS = 24;
    public static final int LEAP = 2;
    public static final int LEAP_TICKS = 18;
    public static final int LEAP_LAUNCH = 6;
    public static final int LATCH = 3;
    public static final int LATCH_TICKS = 80;
    /** Radius (blocks) around the Blackwater origin counted as near the Blood. */
    public static final double REACH = 36.0;
    /** Burrow sequence length (ticks): two bites, the burrow, then the takeover. */
    public static final int BURROW_TICKS = 30;
    /** moveParam marking a latch that burrows into a non-player host. */
    public static final float BURROWING = 2f;

    private int leapCd = 30;
    private boolean screeched;
    /** UUID of the entity this parasite is latched onto. */
    private UUID latched;

    public Parasite(EntityType<? extends Parasite> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.36)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 28.0)
                .add(Attributes.STEP_HEIGHT, 1.0)
                .add(Attributes.SAFE_FALL_DISTANCE, 12.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // keeps following the target even when unseen
        this.goalSelector.addGoal(2, new MeleeGoal(this, 1.25, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Damage from other parasites or parasite hosts does not provoke retaliation.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Parasite.class, ParasiteHost.class));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // InfectedHuman hosts first, then any other mob Brood allows as a host
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, InfectedHuman.class, 10, true, false,
                (e, l) -> e instanceof InfectedHuman ih && ih.canHostBrood()));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                (e, l) -> !(e instanceof InfectedHuman) && Brood.canHost(e)));
    }

    /** Whether a position is near the Blood: inside a {@link ParasiteBloom}, or within the Blackwater
     *  disc in the overworld and not far below its origin. */
    public static boolean nearTheBlood(net.minecraft.world.level.Level level, Vec3 at) {
        if (ParasiteBloom.near(level, at)) return true;
        var o = EndSite.Kind.BLACKWATER.origin();
        if (o == null || level.dimension() != net.minecraft.world.level.Level.OVERWORLD) return false;
        double dx = at.x - (o.getX() + 0.5), dz = at.z - (o.getZ() + 0.5);
        // The disc is measured from the centre of the origin block, has a radius of 36 blocks, and
        // only counts above the origin's Y minus 48. For example, with the origin at y 20, only
        // positions above y -28 count.
        return dx * dx + dz * dz <= 36.0 * 36.0 && at.y > o.getY() - 48;
    }

    @Override
    public int swingTicks() {
        return 8;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        leapCd--;
        // drop a host target that can no longer be latched, unless already latched on
        LivingEntity aim = getTarget();
        // Only host-kind targets that can no longer be hosted are dropped. A latched parasite
        // keeps its target.
        if (aim != null && (aim instanceof InfectedHuman || Brood.vanillaKind(aim))
                && !Brood.canHost(aim) && currentMove() != LATCH) setTarget(null);
        switch (currentMove()) {
            case SCREECH -> {
                getNavigation().stop();
                LivingEntity t = getTarget();
                if (t != null) faceTarget(t);
            }
            case LEAP -> tickLeap(level);
            case LATCH -> tickLatch(level);
            default -> choose(level);
        }
    }

    private void choose(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        // screeched is set only here and is never cleared in this class, so a parasite screeches
        // at most once.
        if (!screeched && hasLineOfSight(target)) {
            screeched = true;
            startMove(SCREECH, SCREECH_TICKS);
            getNavigation().stop();
            faceTarget(target);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.PARASITE_SCREECH.get(),
                    SoundSource.HOSTILE, 1.4f, 0.9f + random.nextFloat() * 0.25f);
            return;
        }
        double d = distanceTo(target);
        // A leap needs the cooldown spent, a target between 2 and 7 blocks away, footing and
        // sight. The next cooldown is 40 to 79 ticks.
        if (leapCd <= 0 && d > 2.0 && d < 7.0 && onGround() && hasLineOfSight(target)) {
            startMove(LEAP, LEAP_TICKS);
            leapCd = 40 + random.nextInt(40);
            getNavigation().stop();
            faceTarget(target);
        }
    }

    private void tickLeap(ServerLevel level) {
        int t = moveTicks();
        LivingEntity target = getTarget();
        // wind-up hold: brake and keep facing the target before the launch
        if (t < LEAP_LAUNCH && target != null) {
            faceTarget(target);
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
        }
        // launch: a bounded arc toward the target
        if (t == LEAP_LAUNCH && target != null) {
            Vec3 to = target.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double len = flat.length();
            // When the target is directly above or below, there is no flat direction, so the body
            // facing is used instead of dividing by zero.
            Vec3 dir = len < 1.0E-4 ? Vec3.directionFromRotation(0, yBodyRot) : flat.scale(1 / len);
            // Horizontal speed grows with distance and caps at 1.0 from 5 blocks out: 3 blocks
            // gives 0.70. Lift is 0.40 plus 0.08 per block the target stands higher, so 2 blocks
            // up gives 0.56.
            double reach = Math.min(1.0, 0.15 * len + 0.25);
            setDeltaMovement(dir.x * reach, 0.40 + Math.max(0, to.y) * 0.08, dir.z * reach);
            needsSync = true;
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.PARASITE_LEAP.get(),
                    SoundSource.HOSTILE, 1.2f, 1.0f + random.nextFloat() * 0.2f);
        }
        // mid-air: contact with a host LATCHES instead of biting (one-shot via moveParam)
        if (t > LEAP_LAUNCH && target != null && target.isAlive() && moveParam() == 0f
                && getBoundingBox().inflate(0.4).intersects(target.getBoundingBox())) {
            // moveParam is set before the host or hit checks, so each leap gets exactly one
            // contact attempt, even when the latch or the bite fails.
            setMoveParam(1f);
            boolean host = target instanceof InfectedHuman || Brood.vanillaKind(target);
            if (host) {
                // only a host not already being taken can be latched
                if (Brood.free(target)) latch(level, target);
            } else if (moveHit(level, target, 4f, 0.1, 0)) {
                bite(level, target);
                // one lucky grab doesn't always stick: non-creative players only, 2:3
                if (target instanceof Player p && !p.isCreative() && !p.isSpectator()
                        && random.nextInt(3) > 0) latch(level, p);
            }
        }
    }

    private void latch(ServerLevel level, LivingEntity on) {
        latched = on.getUUID();
        // non-player hosts are burrowed into; players get the neck latch
        boolean burrow = !(on instanceof Player);
        // A burrow runs BURROW_TICKS + 2 = 32 ticks. tickBurrow takes the host at t 30 and lets go
        // past t 31, so the move never ends on its own first. BURROWING in moveParam is what
        // routes tickLatch to tickBurrow.
        startMove(LATCH, burrow ? BURROW_TICKS + 2 : LATCH_TICKS,
                burrow ? BURROWING : 0f);
        // Physics and gravity are off so that the per-tick setPos keeps it pinned to the host.
        // letGo and die turn both back on.
        noPhysics = true;
        setNoGravity(true);
        level.playSound(null, on.getX(), on.getEyeY(), on.getZ(), ModRegistry.PARASITE_LATCH.get(),
                SoundSource.HOSTILE, 1.4f, 1.0f);
        if (burrow) Brood.seize(level, on);
        if (on instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zensalio.parasite_latched")
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE, net.minecraft.ChatFormatting.BOLD));
        }
    }

    /** Melee contact with a host latches instead of biting, unless already in a move or the host
     *  is not free; any other target is attacked normally. */
    @Override
    public boolean doHurtTarget(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.entity.Entity target) {
        if (target instanceof LivingEntity host
                && (host instanceof InfectedHuman || Brood.vanillaKind(host))) {
            // A host that cannot be latched takes no melee damage at all; the attack simply
            // reports failure.
            if (!inMove() && Brood.free(host)) { faceTarget(host); latch(level, host); return true; }
            return false;
        }
        return super.doHurtTarget(level, target);
    }

    private void tickLatch(ServerLevel level) {
        Entity e = latched == null ? null : level.getEntity(latched);
        int t = moveTicks();
        if (e instanceof LivingEntity host && !(e instanceof Player) && moveParam() == BURROWING) {
            tickBurrow(level, host, t);
            return;
        }
        // anything but a live, non-spectating player who hasn't shaken it off by sneaking releases it
        if (!(e instanceof Player p) || !p.isAlive() || p.isSpectator()
                || (p.isShiftKeyDown() && t > 6)) {
            letGo(level, e);
            return;
        }
        if (t == 40 && p instanceof ServerPlayer sp && HostBrood.stage(sp) == 0) {
            sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                    "message.zensalio.parasite_getting_in")
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE, net.minecraft.ChatFormatting.BOLD));
        }
        // This is the last tick before the 80-tick move ends. If the infection does not take, the
        // parasite is knocked off instead of vanishing.
        if (t >= LATCH_TICKS - 1) {
            // the worm is gone once the infection takes
            if (p instanceof ServerPlayer sp && HostBrood.infect(sp, 1)) discard();
            else letGo(level, e);
            return;
        }
        // ride behind the player's neck, facing locked to the player
        Vec3 back = Vec3.directionFromRotation(0, p.getYRot()).scale(-0.32);
        setPos(p.getX() + back.x, p.getY() + p.getBbHeight() * 0.62, p.getZ() + back.z);
        setYRot(p.getYRot());
        yBodyRot = p.getYRot();
        yHeadRot = p.getYRot();
        setDeltaMovement(Vec3.ZERO);
        needsSync = true;
        // periodic chip bites
        if (t % 15 == 10 && p.hurtServer(level, damageSources().mobAttack(this), 2.0f)) bite(level, p);
    }

    /** Non-player host: hold at its neck through two bites and the burrow, then hand the host to
     *  {@link Brood#take} and vanish. Lets go if the host dies or is already being taken. */
    private void tickBurrow(ServerLevel level, LivingEntity ih, int t) {
        // A nonzero Brood stage means the host is already being taken. The tick bound ends the
        // burrow if the takeover tick was somehow passed.
        if (!ih.isAlive() || ih.isDeadOrDying() || Brood.stage(ih) != 0 || t > BURROW_TICKS + 1) {
            letGo(level, ih);
            return;
        }
        float yaw = ih.yBodyRot;
        Vec3 at = Brood.neck(ih);
        // four-legged hosts: ease the anchor down over the second half of the burrow (smoothstep)
        if (!(ih instanceof InfectedHuman) && Brood.fours(ih)) {
            // k goes from 0 up to t 13.5 to 1 at t 30, and smoothstep 3k² - 2k³ eases the drop. At
            // t 21.75, k is 0.5, so the anchor sits 0.15 lower, and by t 30 it is the full 0.3
            // lower.
            double k = Math.max(0, Math.min(1, (t - 13.5) / 16.5));
            at = at.add(0, -0.3 * k * k * (3 - 2 * k), 0);
        }
        setPos(at.x, at.y, at.z);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        setDeltaMovement(Vec3.ZERO);
        needsSync = true;
        // The host is kept from walking out from under the burrowing parasite.
        if (ih instanceof Mob m) m.getNavigation().stop();
        Vec3 neck = position().add(0, 0.15, 0);
        if (t % 5 == 2) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    neck.x, neck.y, neck.z, 2, 0.08, 0.08, 0.08, 0.04);
            level.sendParticles(new DustParticleOptions(0x7A2AA8, 0.8f),
                    neck.x, neck.y, neck.z, 2, 0.1, 0.1, 0.1, 0);
        }
        if (t == 6 || t == 16) {
            level.playSound(null, neck.x, neck.y, neck.z, ModRegistry.PARASITE_BITE.get(),
                    SoundSource.HOSTILE, 1.0f, 0.8f + random.nextFloat() * 0.2f);
        }
        if (t == 18) {
            level.playSound(null, neck.x, neck.y, neck.z, ModRegistry.PARASITE_BURROW.get(),
                    SoundSource.HOSTILE, 1.4f, 0.95f + random.nextFloat() * 0.1f);
        }
        if (t == BURROW_TICKS) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    neck.x, neck.y, neck.z, 10, 0.12, 0.12, 0.12, 0.12);
            level.sendParticles(new DustParticleOptions(0x6A1A98, 1.2f),
                    neck.x, neck.y, neck.z, 12, 0.15, 0.15, 0.15, 0);
            // The host is handed over before the parasite is removed.
            Brood.take(level, ih);
            discard();
        }
    }

    /** Spawns {@code n} persistent parasites fanned out behind {@code from} (at its position when that
     *  spot is blocked), flung outward, and aimed at {@code target} when it is alive and not
     *  {@code from} itself. */
    public static void release(ServerLevel level, LivingEntity from, Vec3 back, int n, float bodyYaw,
            LivingEntity target) {
        for (int i = 0; i < n; i++) {
            Parasite p = ModRegistry.PARASITE.get().create(level, EntitySpawnReason.CONVERSION);
            if (p == null) continue;
            // The fan is centred behind the body yaw with 0.9 rad between neighbours. For n = 3
            // the offsets are -0.9, 0 and +0.9 rad. The velocity (-sin a, cos a) then flings each
            // parasite outward along its own angle.
            double a = bodyYaw * Math.PI / 180 + Math.PI + (i - (n - 1) / 2.0) * 0.9;
            p.snapTo(back.x, from.getY() + 0.4, back.z, (float) Math.toDegrees(a), 0);
            // If the spot behind is blocked, it falls back to the releasing entity's own position.
            if (!level.noCollision(p, p.getBoundingBox()))
                p.snapTo(from.getX(), from.getY(), from.getZ(), (float) Math.toDegrees(a), 0);
            p.setDeltaMovement(-Math.sin(a) * 0.3, 0.32, Math.cos(a) * 0.3);
            p.setPersistenceRequired();
            // The cooldown keeps freshly released parasites from leaping immediately.
            p.leapCd = 30;
            level.addFreshEntity(p);
            // The target is never set to the entity they burst from.
            if (target != null && target.isAlive() && target != from) p.setTarget(target);
        }
    }

    private void letGo(ServerLevel level, Entity e) {
        latched = null;
        noPhysics = false;
        setNoGravity(false);
        endMove();
        if (e != null) {
            Vec3 away = position().subtract(e.position());
            Vec3 flat = new Vec3(away.x, 0, away.z);
            // When the parasite sits exactly on the host, it is thrown along +Z.
            flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
            setDeltaMovement(flat.x * 0.5, 0.30, flat.z * 0.5);
            needsSync = true;
        }
        // After being shaken off, it waits 40 ticks before it can leap again.
        leapCd = 40;
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.PARASITE_HURT.get(), SoundSource.HOSTILE, 1f, 1.3f);
    }

    public boolean isLatched() {
        return currentMove() == LATCH;
    }

    private void bite(ServerLevel level, LivingEntity target) {
        level.playSound(null, target.getX(), target.getY(), target.getZ(), ModRegistry.PARASITE_BITE.get(),
                SoundSource.HOSTILE, 1f, 0.9f + random.nextFloat() * 0.3f);
        level.sendParticles(new DustParticleOptions(0x7A2AA8, 0.9f), target.getX(),
                target.getY() + target.getBbHeight() * 0.7, target.getZ(), 8, 0.2, 0.2, 0.2, 0);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, true, true));
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hit = super.hurtServer(level, source, amount);
        // hits knock a latched parasite off its host
        if (hit && currentMove() == LATCH && isAlive())
            letGo(level, latched == null ? null : level.getEntity(latched));
        return hit;
    }

    @Override
    public void die(DamageSource source) {
        // Physics are restored so the body falls instead of hanging where it was latched.
        if (currentMove() == LATCH) { noPhysics = false; setNoGravity(false); }
        super.die(source);
    }

    @Override
    public boolean isPushable() {
        // Not pushable while latched, so collisions cannot shove it off its anchor.
        return currentMove() != LATCH && super.isPushable();
    }

    @Override
    protected int extraDeathDuration() {
        return 22;
    }

    @Override
    protected void deathEffects(net.minecraft.server.level.ServerLevel level, int tick) {
        if (tick == 2) {
            level.sendParticles(new DustParticleOptions(0x7A2AA8, 1.2f), getX(), getY() + 0.3, getZ(),
                    16, 0.3, 0.2, 0.3, 0);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.REVERSE_PORTAL, getX(), getY() + 0.3, getZ(),
                    10, 0.2, 0.2, 0.2, 0.05);
        }
        if (tick == 20) {
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, getX(), getY() + 0.3, getZ(),
                    6, 0.2, 0.1, 0.2, 0.03);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceSqr) {
        return false;
    }

    public int getAmbientSoundInterval() {
        return 90;
    }

    protected SoundEvent getAmbientSound() {
        return ModRegistry.PARASITE_AMBIENT.get();
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.PARASITE_HURT.get();
    }

    protected SoundEvent getDeathSound() {
        return ModRegistry.PARASITE_DEATH.get();
    }

    @Override
    protected SoundEvent getAttackSound() {
        return ModRegistry.PARASITE_BITE.get();
    }

    @Override
    protected int getAttackSoundGap() {
        return 12;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.PARASITE_SKITTER.get();
    }

    @Override
    protected float getStepEvery() {
        return 0.5f;
    }

    // ── client mouth animation ──
    /** Screech gape (fast open, closing near the end), leap snap, or feeding clamp → 0..1. */
    public static float mouthOpen(int move, float t) {
        // The mouth opens over the first 4 ticks and closes over the last 5. For example, at t 21
        // it is 1 × (1 - 2/5) = 0.6.
        if (move == SCREECH) return Mth.clamp(t / 4f, 0, 1) * (1f - Mth.clamp((t - SCREECH_TICKS + 5) / 5f, 0, 1));
        // The mouth starts opening 2 ticks before the launch and is fully open 1 tick after it.
        if (move == LEAP) return Mth.clamp((t - LEAP_LAUNCH + 2) / 3f, 0, 1);
        // The mouth oscillates between 0.4 and 1.0.
        if (move == LATCH) return 0.7f + 0.3f * Mth.sin(t * 0.8f);   // slow feeding clamp
        return 0f;
    }
}
