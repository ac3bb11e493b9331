/*
 * A bell-carrying infected whose server tick counts down two cooldowns and, while idle with no
 * target, starts a tolling move, more often when HordeEvents.leads says it leads. With a target,
 * chooseArmed starts either the rattle, if its cooldown has run out and the target is within 36
 * blocks and in sight, or the one-time summoning below half health on ground where
 * FleshSpread.stageAt is above zero. tickOwnMove then plays the chosen move out by its tick
 * counter, calling stroke at fixed ticks, HordeEvents.charge during the rattle and answer near the
 * end of the call. The spent summoning is saved as "Called" so it stays spent after a reload, and
 * melee hits, death effects and the kill award add their own sounds and horde calls.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshSpread;
import net.zensalio.event.HordeEvents;

/**
 * The bell-carrier. It tolls its bell while idle to gather its horde, rattles it
 * to send the horde charging at a target, and once, when badly hurt on infected
 * ground, calls risers up out of the floor around it.
 */
public class Bellwether extends InfectedHuman {

    // move ids
    public static final int TOLL = 70;          // idle tolling of the bell
    public static final int TOLL_TICKS = 30;
    /**
     * Ticks within the toll at which stroke rings the bell, both inside the 30-tick move.
     */
    public static final int[] TOLL_STROKES = {9, 20};
    public static final int RATTLE = 71;        // rattle, sends the horde charging
    public static final int RATTLE_TICKS = 56;
    /**
     * Smoke rises on every third tick inside this window, so ticks 9, 12 and on up to 45 give
     * thirteen puffs.
     */
    public static final int RATTLE_SPIN_FROM = 7, RATTLE_SPIN_TO = 46;
    public static final int RATTLE_AT = 14;     // tick the horde is sent to charge
    public static final int CALL = 72;          // the summoning
    public static final int CALL_TICKS = 62;
    /**
     * Ticks within the call for each stroke; answer fires four ticks after the last, at tick 44,
     * well before the 62-tick move ends.
     */
    public static final int[] CALL_STROKES = {12, 26, 40};
    /**
     * Ticks of the death sequence passed to deathEffects, for the bell falling and then the body.
     */
    public static final int DEATH_BELL_DOWN = 13;
    public static final int DEATH_BODY_DOWN = 23;

    /**
     * Counts down on every server tick, even during moves, so the first rattle is possible about
     * 20 ticks after spawning.
     */
    private int rattleCd = 20;
    private int tollCd = 40;
    /**
     * Set the moment the summoning starts, so an interrupted call still uses up the only one.
     */
    private boolean called;

    public Bellwether(EntityType<? extends Bellwether> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override public int infectionPerHit() { return 12; }

    @Override protected boolean screamsOnSight() { return false; }
    @Override protected boolean doGrab() { return false; }     // never grabs

    @Override protected boolean acts() { return false; }
    /**
     * Only the toll answers true here; the rattle and the call instead stop navigation on every
     * tick.
     */
    @Override public boolean walksInMove() { return currentMove() == TOLL; }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        rattleCd--;
        // Both counters are decremented before any early return, so tollCd keeps running down
        // during moves and while a target is held.
        if (--tollCd > 0 || inMove() || getTarget() != null) return;
        // toll for the pack — a leader tolls far more often; a loner only when someone is near
        boolean lead = HordeEvents.leads(this);
        // A leader waits 70 to 109 ticks and a loner 200 to 459; the wait is reset even when a
        // loner finds no player within 48 blocks and stays silent, so it only checks again after a
        // full new wait.
        tollCd = lead ? 70 + random.nextInt(40) : 200 + random.nextInt(260);
        if (lead || level.getNearestPlayer(this, 48) != null) startMove(TOLL, TOLL_TICKS);
    }

    // ---- armed ----

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        double d = distanceTo(target);
        if (rattleCd <= 0 && d < 36 && hasLineOfSight(target)) {
            // After a rattle the next one needs 400 to 599 ticks of cooldown.
            rattleCd = 400 + random.nextInt(200);
            getNavigation().stop();
            faceTarget(target);
            startMove(RATTLE, RATTLE_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.BELLWETHER_RATTLE.get(),
                    SoundSource.HOSTILE, 5f, 0.95f + random.nextFloat() * 0.1f);
            return true;
        }
        // the summoning — once, below half health, if the flesh has spread here
        if (!called && getHealth() < getMaxHealth() * 0.5f
                && FleshSpread.stageAt(level, blockPosition()) > 0) {
            called = true;
            getNavigation().stop();
            startMove(CALL, CALL_TICKS);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        int t = moveTicks();
        LivingEntity target = getTarget();
        switch (move) {
            case TOLL -> {
                // The strokes land on ticks 9 and 20 at range 6, with pitch between 0.94 and 1.04.
                for (int s : TOLL_STROKES) if (t == s)
                    stroke(level, 6f, 0.94f + random.nextFloat() * 0.1f);
            }
            case RATTLE -> {
                getNavigation().stop();
                if (target != null) faceTarget(target);
                // The charge is sent only on tick 14 exactly, so a target lost at that tick means
                // no charge for this rattle.
                if (t == RATTLE_AT && target != null) HordeEvents.charge(level, this, target);
                if (t >= RATTLE_SPIN_FROM && t <= RATTLE_SPIN_TO && t % 3 == 0) {
                    Vec3 up = position().add(0, getBbHeight() + 0.9, 0);
                    level.sendParticles(ParticleTypes.SMOKE, up.x, up.y, up.z, 2, 0.4, 0.1, 0.4, 0.01);
                }
            }
            case CALL -> {
                getNavigation().stop();
                for (int s : CALL_STROKES) if (t == s) {
                    // The pitch climbs with each stroke: 0.76 at tick 12, about 0.807 at 26 and
                    // about 0.853 at 40.
                    stroke(level, 7f, 0.72f + 0.04f * s / 12f);
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            ModRegistry.FLESH_MASS.get().defaultBlockState()),
                            getX(), getY() + 0.1, getZ(), 30, 2.5, 0.1, 2.5, 0.1);
                }
                if (t == CALL_STROKES[CALL_STROKES.length - 1] + 4) answer(level);
            }
            default -> { }
        }
    }

    // one toll of the bell: sound and a ring of dust around the bell
    private void stroke(ServerLevel level, float range, float pitch) {
        // The look vector is flattened and normalized so the bell sits 0.8 blocks ahead
        // horizontally and 1.6 up, whatever the head pitch.
        Vec3 bell = position().add(getLookAngle().multiply(1, 0, 1).normalize().scale(0.8))
                .add(0, 1.6, 0);
        level.playSound(null, bell.x, bell.y, bell.z, ModRegistry.BELLWETHER_TOLL.get(),
                SoundSource.HOSTILE, range, pitch);
        // Eighteen dust motes, 20 degrees apart, ring the bell at radius 0.9.
        for (int i = 0; i < 18; i++) {
            double a = i * Math.PI * 2 / 18;
            level.sendParticles(new DustParticleOptions(0xC8A050, 0.8f),
                    bell.x + Math.cos(a) * 0.9, bell.y, bell.z + Math.sin(a) * 0.9, 1, 0, 0, 0, 0);
        }
    }

    // the summoning — up to three risers climb out of the ground nearby and join the horde
    private void answer(ServerLevel level) {
        int n = 0;
        // At most 16 random tries, stopping after three risers, so fewer than three can appear
        // when the ground around is poor.
        for (int tries = 0; tries < 16 && n < 3; tries++) {
            double a = random.nextDouble() * Math.PI * 2;
            // Each try picks a random angle and a distance of 3 to 7 blocks.
            double r = 3 + random.nextDouble() * 4;
            BlockPos col = BlockPos.containing(getX() + Math.cos(a) * r, getY(), getZ() + Math.sin(a) * r);
            BlockPos at = FleshSpread.ground(level, col.getX(), col.getZ()).above();
            // Columns whose ground lies more than 4 blocks above or below the Bellwether are
            // skipped.
            if (Math.abs(at.getY() - getY()) > 4) continue;
            // A riser needs two air blocks to stand in and a floor with a sturdy top face.
            if (!level.getBlockState(at).isAir() || !level.getBlockState(at.above()).isAir()
                    || !level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) continue;
            Vec3 p = Vec3.atBottomCenterOf(at);
            var e = rise(level, ModRegistry.INFECTED_CIVILIAN.get(), p,
                    (float) Math.toDegrees(a) + 90f, random.nextInt(4), null);
            // A null from rise is not counted, so the loop keeps trying.
            if (e != null) {
                HordeEvents.join(this, e);
                if (getTarget() != null) e.setTarget(getTarget());
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), p.x, p.y + 0.3, p.z, 20, 0.4, 0.3, 0.4, 0.05);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(at.below())),
                        p.x, p.y + 0.1, p.z, 24, 0.4, 0.1, 0.4, 0.15);
                n++;
            }
        }
        // This breath sound plays even when no riser came up.
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.FLESH_VENT_BREATH.get(),
                SoundSource.HOSTILE, 2.5f, 0.6f);
    }

    // ---- the hit ----

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Misses and non-living targets get none of the extra effects.
        if (!hit || !(target instanceof LivingEntity living)) return hit;
        level.playSound(null, target.getX(), target.getY() + 1.0, target.getZ(),
                ModRegistry.BELLWETHER_CLANG.get(), SoundSource.HOSTILE, 2.0f,
                0.9f + random.nextFloat() * 0.15f);   // the great bell
        // Slowness amplifier 1, that is Slowness II, for 40 ticks.
        living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1, false, true, true), this);
        if (living instanceof ServerPlayer p) {   // the ring in the ears
            // Sent only over this player's connection and placed at their own position, so only
            // the player struck hears the ringing.
            p.connection.send(new ClientboundSoundPacket(
                    ModRegistry.BELLWETHER_RINGING.getHolder().orElseThrow(),
                    SoundSource.HOSTILE, p.getX(), p.getY(), p.getZ(), 0.8f, 1f, random.nextLong()));
        }
        return hit;
    }

    @Override public int swingTicks() { return 14; }

    @Override protected int extraDeathDuration() { return 44; }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // Tick 1 tells HordeEvents its leader has died, before any of the later effects.
        if (tick == 1) {
            HordeEvents.leaderDied(level, this);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), getX(), getY() + 1.6, getZ(),
                    20, 0.3, 0.5, 0.3, 0.05);
        }
        if (tick == DEATH_BELL_DOWN) {             // the bell drops out of its hands
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.BELLWETHER_CLANG.get(),
                    SoundSource.HOSTILE, 2.5f, 0.62f);
        }
        if (tick == DEATH_BODY_DOWN) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.BELLWETHER_CHIME.get(),
                    SoundSource.HOSTILE, 2f, 0.85f);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), getX(), getY() + 0.3, getZ(),
                    24, 0.7, 0.1, 0.7, 0.12);
            level.sendParticles(new DustParticleOptions(0xC8A050, 0.9f),
                    getX(), getY() + 0.4, getZ(), 12, 0.8, 0.2, 0.8, 0f);
        }
        // Between ticks 26 and 46, on multiples of 5, giving four red puffs at 30, 35, 40 and 45.
        if (tick > DEATH_BODY_DOWN + 2 && tick < DEATH_BODY_DOWN + 24 && tick % 5 == 0) {
            level.sendParticles(new DustParticleOptions(0x8A1A22, 1f),
                    getX(), getY() + 0.25, getZ(), 3, 0.5, 0.1, 0.5, 0f);
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The award goes only when the source's entity is a server player.
        if (level() instanceof ServerLevel level && source.getEntity() instanceof ServerPlayer p) {
            HordeEvents.award(level.getServer(), p);
        }
    }

    // ---- voice ----

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.BELLWETHER_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return ModRegistry.BELLWETHER_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return ModRegistry.BELLWETHER_DEATH.get(); }
    @Override protected SoundEvent getStepSound() { return ModRegistry.BELLWETHER_CHIME.get(); }
    @Override protected float getStepEvery() { return 2.4f; }

    @Override public int getAmbientSoundInterval() { return 160; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Called", called);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Reads false when the key is absent, so a Bellwether with no saved flag can still summon
        // once.
        called = input.getBooleanOr("Called", false);
    }
}
