/*
 * Defines a hostile mob that a villager becomes. The static turn method swaps a villager for it,
 * and mark and marked tag villagers through a near-zero movement-speed modifier. Each server tick
 * then runs whichever timed move is active (the stand-up scream, the shriek or the grab) or, with
 * no move active, lets choose start one based on distance and line of sight. The shriek slows
 * nearby players and points untargeted Brood.Kin at its target, while the grab's bite bleeds and
 * slows its target and may infect a player. Two cooldowns and the shrieked flag space the moves
 * out, and at death the body releases a Parasite unless fire was involved.
 */
package net.zensalio.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.event.StaticEvents;

/**
 * The Hollowed — a villager turned into a brood monster. Its shriek slows
 * nearby players and rallies idle kin onto its target; up close it grabs and
 * bites, sometimes seeding the brood. Unless burnt, its death releases a
 * Parasite.
 */
public class TheHollowed extends CreepypastaEntity implements Brood.Kin {

    /**
     * Move ids passed to startMove and matched in tick's switch, each paired with its length in
     * ticks; TURN_SCREAM falls inside TURN's 60 ticks.
     */
    public static final int TURN = 1, TURN_TICKS = 60;          // stand-up scream
    public static final int TURN_SCREAM = 38;                    // the shriek beat
    public static final int SHRIEK = 2, SHRIEK_TICKS = 30;
    public static final int GRAB = 3, GRAB_TICKS = 26;
    /**
     * The tick within GRAB at which the bite lands; before it the mob keeps turning toward its
     * target, and after it no longer does.
     */
    public static final int GRAB_HIT = 12;

    /**
     * Id of the speed modifier that mark adds; marked treats its presence as the flag.
     */
    public static final Identifier MARK = ZensaLio.id("hollowed");

    /**
     * Both cooldowns drop by one each live server tick and gate choose at zero or below; shriekCd
     * starts at 0, so only shrieked holds back the first shriek.
     */
    private int shriekCd;
    /**
     * The only move state that is saved; shriekCd is not written, so after a load it begins at 0
     * and a saved true flag no longer blocks a shriek.
     */
    private boolean shrieked;

    /**
     * Starts at 40, so a new Hollowed cannot grab during its first 40 live server ticks.
     */
    private int grabCd = 40;

    public TheHollowed(EntityType<? extends TheHollowed> type, Level level) {
        super(type, level);
        this.xpReward = 12;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority: floating comes first, then the melee chase, with
        // the stroll and look goals as idle fallbacks.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Slow stroll, faster melee chase.
        this.goalSelector.addGoal(2, new MeleeGoal(this, 1.2, true));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 14.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets go first to whatever hurt it, then to players (the true flag requires line of
        // sight), then villagers and iron golems, which need no line of sight.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, IronGolem.class, false));
    }

    // ————— body —————

    @Override public int swingTicks() { return 10; }

    // ————— turning —————

    public static boolean marked(LivingEntity e) {
        // Non-villagers always count as unmarked, even though mark itself accepts any entity that
        // has a speed attribute.
        if (!(e instanceof AbstractVillager)) return false;
        var speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
        return speed != null && speed.getModifier(MARK) != null;
    }

    public static void mark(LivingEntity e) {
        var speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(MARK) == null) {
            // A value of 1.0e-5 barely changes speed; the modifier's presence is the flag, and a
            // permanent modifier is saved with the entity.
            speed.addPermanentModifier(new AttributeModifier(MARK, 1.0e-5, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Swaps the villager for a freshly spawned Hollowed mid-scream, carrying
     * over its name and facing.
     */
    public static TheHollowed turn(ServerLevel level, AbstractVillager v, LivingEntity at) {
        TheHollowed h = ModRegistry.THE_HOLLOWED.get().create(level, EntitySpawnReason.CONVERSION);
        // If creation fails, the method returns before the villager is discarded, so the villager
        // stays in place.
        if (h == null) return null;
        float yaw = v.yBodyRot;
        // The Hollowed takes the villager's position and body yaw with zero pitch, and head and
        // body rotation are set to the same yaw so it does not visibly snap on its first tick.
        h.snapTo(v.getX(), v.getY(), v.getZ(), yaw, 0f);
        h.yBodyRot = yaw; h.yHeadRot = yaw;
        h.setPersistenceRequired();
        if (v.hasCustomName()) h.setCustomName(v.getCustomName());
        v.discard();
        level.addFreshEntity(h);
        // The move starts after the entity is added; the sound pitch is randomised between 0.95
        // and 1.05.
        h.startMove(TURN, TURN_TICKS);
        level.playSound(null, h.getX(), h.getY(), h.getZ(), ModRegistry.HOLLOWED_TURN.get(),
                SoundSource.HOSTILE, 1.8F, 0.95F + level.getRandom().nextFloat() * 0.1F);
        if (at != null && at.isAlive()) h.setTarget(at);
        // Every non-spectator within 24 blocks (576 squared) gets the award, not only the player
        // who triggered the turn.
        for (ServerPlayer p : level.getPlayers(p -> p.distanceToSqr(h) < 24 * 24 && !p.isSpectator())) {
            StaticEvents.award(p, "the_hollowed");
        }
        return h;
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies and dying bodies skip the logic below, so cooldowns run only while alive
        // on the server.
        if (!(level() instanceof ServerLevel sl) || isDeadOrDying()) return;
        shriekCd--; grabCd--;

        // Roughly one spark every 24 ticks on average: a check every 12 ticks that passes half the
        // time, placed at 92% of body height.
        if (tickCount % 12 == 0 && random.nextInt(2) == 0) {
            Vec3 at = position().add(0, getBbHeight() * 0.92, 0);
            sl.sendParticles(ModRegistry.STATIC_SPARK.get(), at.x, at.y, at.z,
                    1, 0.25, 0.2, 0.25, 0.0);
        }

        switch (currentMove()) {
            case TURN -> tickTurn(sl);
            case SHRIEK -> tickShriek(sl);
            case GRAB -> tickGrab(sl);
            default -> choose(sl);
        }
    }

    private void tickTurn(ServerLevel sl) {
        int t = moveTicks();
        getNavigation().stop();
        // Horizontal velocity is zeroed but vertical is kept, so the mob stands still yet still
        // falls.
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        LivingEntity target = getTarget();
        // For the first 20 ticks of the turn it keeps the villager's facing, and only then does it
        // track the target.
        if (target != null && t > 20) faceTarget(target);
        Vec3 head = position().add(0, getBbHeight() * 0.9, 0);
        if (t % 4 == 0) sl.sendParticles(ModRegistry.STATIC_SPARK.get(), head.x, head.y, head.z,
                2, 0.3, 0.3, 0.3, 0.02);
        // Blood and dust burst from the head shortly before the stand-up scream.
        if (t == TURN_SCREAM - 8) {
            sl.sendParticles(ModRegistry.BLOOD_DROP.get(), head.x, head.y, head.z, 10, 0.25, 0.15, 0.25, 0.1);
            sl.sendParticles(new DustParticleOptions(0x7A2AA8, 1.2F), head.x, head.y, head.z,
                    14, 0.3, 0.3, 0.3, 0.0);
        }
        // This scream carries no slowness or rally. Setting shriekCd to 160 keeps choose from
        // starting a real SHRIEK for 160 ticks after this beat, even though shrieked is now true.
        if (t == TURN_SCREAM) {
            shrieked = true;            // already screamed — don't double-dose the player
            shriekCd = 160;
            sl.playSound(null, head.x, head.y, head.z, ModRegistry.HOLLOWED_SHRIEK.get(),
                    SoundSource.HOSTILE, 2.2F, 0.9F);
        }
    }

    private void choose(ServerLevel sl) {
        LivingEntity target = getTarget();
        // With no living target nothing starts, but the cooldowns keep counting down in tick.
        if (target == null || !target.isAlive()) return;
        boolean sees = hasLineOfSight(target);
        double d = distanceTo(target);

        // SHRIEK when a player is close and he hasn't used it recently
        if ((!shrieked || shriekCd <= 0) && sees && target instanceof Player && d < 16) {
            // The next shriek waits 300 to 499 ticks.
            shrieked = true; shriekCd = 300 + random.nextInt(200);
            startMove(SHRIEK, SHRIEK_TICKS);
            getNavigation().stop();
            faceTarget(target);
            Vec3 head = position().add(0, getBbHeight() * 0.9, 0);
            sl.playSound(null, head.x, head.y, head.z, ModRegistry.HOLLOWED_SHRIEK.get(),
                    SoundSource.HOSTILE, 2.0F, 1.0F + random.nextFloat() * 0.1F);
            return;
        }

        // GRAB when on him
        if (grabCd <= 0 && d < 2.6 && sees) {
            // The grab is allowed again after 70 to 109 ticks, counted from its start, which is
            // longer than the 26-tick move itself.
            grabCd = 70 + random.nextInt(40);
            startMove(GRAB, GRAB_TICKS);
            getNavigation().stop();
            faceTarget(target);
        }
    }

    private void tickShriek(ServerLevel sl) {
        int t = moveTicks();
        getNavigation().stop();
        LivingEntity target = getTarget();
        if (target != null) faceTarget(target);
        Vec3 head = position().add(0, getBbHeight() * 0.92, 0);
        // Sparks come on even ticks from 6 up to 23, which gives 9 bursts over the 30-tick shriek.
        if (t >= 6 && t < SHRIEK_TICKS - 6 && t % 2 == 0) {
            sl.sendParticles(ModRegistry.STATIC_SPARK.get(), head.x, head.y + 0.2, head.z,
                    3, 0.25, 0.25, 0.25, 0.04);
        }
        // On tick 8, players within 10 blocks who are alive, not spectating and not in creative
        // get Slowness II for 50 ticks. This happens even when the mob has no target.
        if (t == 8) {
            for (ServerPlayer p : sl.getPlayers(
                    p -> p.isAlive() && !p.isSpectator() && !p.isCreative() && p.distanceToSqr(this) < 10 * 10)) {
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 1, false, true, true));
                p.sendOverlayMessage(Component.translatable("message.zensalio.hollowed_shriek")
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
            }
            // Rally nearby kin that have no target onto ours
            if (target != null) {
                // The area is a box reaching 32 blocks past the hitbox on each side, not a sphere.
                // Only Mobs with no current target are redirected, so kin already fighting keep
                // their own targets.
                for (LivingEntity kin : sl.getEntitiesOfClass(LivingEntity.class,
                        getBoundingBox().inflate(32), e -> e instanceof Brood.Kin && e != this
                                && e instanceof Mob m && m.getTarget() == null)) {
                    ((Mob) kin).setTarget(target);
                }
            }
        }
    }

    private void tickGrab(ServerLevel sl) {
        int t = moveTicks();
        getNavigation().stop();
        LivingEntity target = getTarget();
        if (target != null && t < GRAB_HIT) faceTarget(target);
        if (t == GRAB_HIT && target != null && target.isAlive()
                && distanceTo(target) < 3.2 && moveHit(sl, target, 6.0F, 0, 0)) {
            sl.playSound(null, target.getX(), target.getY(), target.getZ(),
                    ModRegistry.HOUND_BITE.get(), SoundSource.HOSTILE, 1.2F, 0.7F);
            sl.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.85, target.getZ(),
                    8, 0.2, 0.2, 0.2, 0.1);
            // Bleeding lasts 100 ticks and is applied only if its registry holder is present; the
            // Slowness IV that follows lasts 30 ticks and shows no particles.
            ModRegistry.BLEEDING.getHolder().ifPresent(h ->
                    target.addEffect(new MobEffectInstance(h, 100, 0, false, true, true)));
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 3, false, false, true));
            // A bite can seed the brood in a player.
            if (target instanceof ServerPlayer sp && random.nextInt(100) < 35
                    && HostBrood.infect(sp, 5)) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.hollowed_seeded")
                        .withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Freshly turned takes half damage early in the turn.
        if (currentMove() == TURN && moveTicks() < 20) amount *= 0.5F;
        // The scaled amount is passed on, so armor and other reductions in the superclass apply
        // after the halving.
        return super.hurtServer(level, source, amount);
    }

    // ————— death: a long collapse, then a Parasite —————

    @Override protected int extraDeathDuration() { return 24; }

    @Override
    protected void deathEffects(ServerLevel sl, int tick) {
        // Despite its name, this point lies 1.2 blocks ahead along the body's yaw and 0.4 up,
        // where the collapsing body ends up; pitch 0 keeps the offset level.
        Vec3 head = position().add(Vec3.directionFromRotation(0, yBodyRot).scale(1.2)).add(0, 0.4, 0);
        if (tick == 4) {
            sl.sendParticles(new DustParticleOptions(0x7A2AA8, 1.2F), getX(), getY() + 1.0, getZ(),
                    16, 0.4, 0.5, 0.4, 0.0);
            sl.sendParticles(ModRegistry.STATIC_SPARK.get(), getX(), getY() + 1.2, getZ(),
                    12, 0.4, 0.4, 0.4, 0.05);
        }
        // Releases a Parasite by default — a burning body only smokes.
        if (tick == 18) {
            DamageSource last = getLastDamageSource();
            // A body counts as burnt if the killing blow had the fire tag or if it is still on
            // fire at tick 18.
            boolean burnt = (last != null && last.is(DamageTypeTags.IS_FIRE)) || isOnFire();
            sl.sendParticles(ModRegistry.BLOOD_DROP.get(), head.x, head.y, head.z,
                    8, 0.2, 0.1, 0.2, 0.1);
            if (!burnt) {
                // The Parasite goes after the last mob that hurt the body, or else the nearest
                // player within 12 blocks, which may be none.
                LivingEntity after = getLastHurtByMob() != null ? getLastHurtByMob()
                        : sl.getNearestPlayer(this, 12);
                // The yaw is turned 180 degrees, so the Parasite faces back toward the body.
                net.zensalio.entity.Parasite.release(sl, this, head, 1, yBodyRot + 180, after);
            } else {
                sl.sendParticles(ParticleTypes.LARGE_SMOKE, head.x, head.y, head.z,
                        8, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    // ————— persistence —————

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Shrieked", shrieked);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Older saves without the key load as not yet shrieked.
        this.shrieked = input.getBooleanOr("Shrieked", false);
    }

    /**
     * It never despawns because of distance, which matches turn marking it as persistent.
     */
    @Override public boolean removeWhenFarAway(double d) { return false; }

    @Override public int getAmbientSoundInterval() { return 120; }
    @Override protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return ModRegistry.HOLLOWED_AMBIENT.get();
    }
    @Override protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource s) {
        return ModRegistry.HOLLOWED_HURT.get();
    }
    @Override protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return ModRegistry.HOLLOWED_DEATH.get();
    }
    @Override protected net.minecraft.sounds.SoundEvent getAttackSound() {
        return ModRegistry.HOLLOWED_CLAW.get();
    }
    @Override protected int getAttackSoundGap() { return 12; }
}
