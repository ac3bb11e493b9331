/*
 * Boss infected whose chooseArmed first checks whether to turn, then picks a whistle, flashbang,
 * SMG burst or signal in that priority. tickOwnMove runs each by its move number. At half health
 * or below it enters move 27 once and takes no damage while in it. At tick 62 of that move it asks
 * SpineRunner.fromLeader for a runner and discards itself if one came back. A ServerBossEvent
 * follows its health every tick, with its viewer list rebuilt every 20 ticks and cleared on
 * removal, death and mutation. The mutated flag is saved, so a reloaded leader never turns twice.
 */
package net.zensalio.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.zensalio.ModRegistry;
import net.zensalio.event.ShelterEvents;

/**
 * Boss of the armed tier: SMG bursts, flashbangs and a whistle that rallies
 * nearby infected. At half health or below it turns once, and a Spine Runner
 * tears free of it. Shown with a boss bar; never despawns.
 */
public class InfectedSquadLeader extends InfectedHuman {

    /**
     * One boss bar per instance, keyed by a random UUID. It starts with no viewers; tick() adds
     * them.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(UUID.randomUUID(),
            Component.translatable("entity.zensalio.infected_squad_leader")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * All three cooldowns fall once per chooseArmed call. The first burst can come after 40 calls,
     * the first whistle after 120 and the first flashbang after 300.
     */
    private int burstCd = 40;
    private int flashCd = 300;
    private int whistleCd = 120;
    private boolean mutated;

    public InfectedSquadLeader(EntityType<? extends InfectedSquadLeader> type, Level level) {
        super(type, level);
        this.xpReward = 60;
        // Together with removeWhenFarAway returning false, this keeps the boss loaded and in
        // place.
        this.setPersistenceRequired(); // never despawns
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override public int infectionPerHit() { return 30; }
    @Override protected boolean doGrab() { return false; }
    @Override public boolean removeWhenFarAway(double distanceSquared) { return false; }

    @Override
    protected boolean chooseArmed(ServerLevel level, LivingEntity target) {
        burstCd--;
        flashCd--;
        whistleCd--;
        // Turning is tested before any attack, so a leader at or below half health turns instead
        // of starting a new move.
        if (beginTurning(level)) return true;
        double d = distanceTo(target);
        boolean sees = hasLineOfSight(target);
        // command whistle — a leader calls his squad every so often
        if (whistleCd <= 0 && sees && d < 32) {
            // Re-arms to 300..419 calls, long enough that the whistle, though first in priority,
            // does not crowd out other attacks.
            whistleCd = 300 + random.nextInt(120);
            faceTarget(target);
            getNavigation().stop();
            startMove(26, 32);
            return true;
        }
        if (flashCd <= 0 && d > 3.5 && d < 14 && sees) {
            flashCd = 300;
            faceTarget(target);
            getNavigation().stop();
            startMove(22, 20);
            level.playSound(null, getX(), getY() + 1.4, getZ(), ModRegistry.FLASHBANG_PIN.get(),
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            return true;
        }
        if (burstCd <= 0 && d > 3 && d < 22 && sees) {
            // Re-arms to 45..79 calls.
            burstCd = 45 + random.nextInt(35);
            faceTarget(target);
            getNavigation().stop();
            startMove(21, 24);
            return true;
        }
        // Fires only on a tick where tickCount is a multiple of 160 and chooseArmed happens to
        // run, then with a 50% chance.
        if (tickCount % 160 == 0 && sees && random.nextInt(2) == 0) { // occasional signal
            startMove(30, 24);
            level.playSound(null, getX(), getY() + 1.5, getZ(), ModRegistry.SQUAD_SIGNAL.get(),
                    SoundSource.HOSTILE, 1.2F, 1.0F);
            return true;
        }
        return false;
    }

    @Override
    protected void tickOwnMove(ServerLevel level, int move) {
        getNavigation().stop();
        LivingEntity target = getTarget();
        int t = moveTicks();
        switch (move) {
            case 21 -> {
                if (target == null || !target.isAlive()) { endMove(); return; }
                faceTarget(target);
                // One infectedRound is fired on each tick listed in BURST_SHOTS, while the leader
                // keeps facing the target.
                for (int at : BURST_SHOTS) {
                    if (t == at) infectedRound(level, target, 2.5F, 4, 0.6F, 0.22,
                            ModRegistry.SF_CARBINE_SHOT.get(), 2.0F);
                }
            }
            case 22 -> {
                if (target != null) faceTarget(target);
                // Thrown at the target's position as of tick 11, not led.
                if (t == 11 && target != null) ThrownFlashbang.lob(level, this, target.position());
            }
            case 26 -> {
                if (t == 10) {
                    level.playSound(null, getX(), getY() + 1.6, getZ(), ModRegistry.SQUAD_WHISTLE.get(),
                            SoundSource.HOSTILE, 4.0F, 1.0F);
                    int n = 0; // rally the squad: send operators flanking, set idle infected on the target
                    // Operators within 32 blocks horizontally and 12 vertically are sent flanking.
                    for (var op : level.getEntitiesOfClass(InfectedOperator.class,
                            getBoundingBox().inflate(32, 12, 32), LivingEntity::isAlive)) {
                        op.flank(target);
                        n++;
                    }
                    // Only infected without a target are recruited, so ones already fighting keep
                    // their own target.
                    for (var o : level.getEntitiesOfClass(InfectedHuman.class,
                            getBoundingBox().inflate(24, 8, 24), e -> e.isAlive() && e != this && e.getTarget() == null)) {
                        o.setTarget(target);
                    }
                    level.sendParticles(new DustParticleOptions(0xFFE0A0, 0.8F),
                            getX(), getY() + 1.7, getZ(), 6, 0.2, 0.1, 0.2, 0);
                }
            }
            case 27 -> tickMutate(level, t);
            default -> {}
        }
    }

    /** The transformation: holds still and bleeds, then the Spine Runner tears free. */
    private void tickMutate(ServerLevel level, int t) {
        // Horizontal motion is zeroed and upward motion clamped to 0, so it holds still but can
        // still fall.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        if (t % 4 == 0) {
            level.sendParticles(ModRegistry.BLOOD_MIST.get(),
                    getX(), getY() + 1.0, getZ(), 6, 0.3, 0.5, 0.3, 0.05);
        }
        if (t == 30) {
            level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                    getX(), getY() + 1.4, getZ(), 30, 0.3, 0.3, 0.3, 0.2);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SPECIMEN_TEAR.get(),
                    SoundSource.HOSTILE, 1.6F, 1.4F);
        }
        // Uses >= so the step still runs if the exact tick is skipped. If fromLeader returns null,
        // the move simply ends and the leader fights on, since mutated is already true and it
        // cannot turn again.
        if (t >= 62) {
            var runner = SpineRunner.fromLeader(level, this);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(),
                    getX(), getY() + 0.8, getZ(), 30, 0.5, 0.5, 0.5, 0.08);
            level.sendParticles(ParticleTypes.POOF,
                    getX(), getY() + 0.5, getZ(), 10, 0.4, 0.3, 0.4, 0.02);
            bossEvent.removeAllPlayers();
            if (runner != null) this.discard();
            else endMove();
        }
    }

    // ---- no damage while turning ----

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No damage at all is taken while the turn (move 27) runs.
        if (currentMove() == 27) return false;
        return super.hurtServer(level, source, amount);
    }

    /** Turns once per life, at half health or below. */
    private boolean beginTurning(ServerLevel level) {
        // With 120 max health it turns at 60 or below. The mutated check keeps it to once per
        // life.
        if (mutated || getHealth() > getMaxHealth() * 0.5F) return false;
        mutated = true;
        getNavigation().stop();
        startMove(27, 64);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SQUAD_LEADER_TURN.get(),
                SoundSource.HOSTILE, 4.0F, 1.0F);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // The boss bar and turning are handled only on the server, and stop once dying.
        if (!(level() instanceof ServerLevel level) || isDeadOrDying()) return;
        bossEvent.setProgress(getHealth() / getMaxHealth());
        // Catches the threshold when chooseArmed is not running, such as with no target, checking
        // every 5 ticks outside a move.
        if (!inMove() && tickCount % 5 == 0) beginTurning(level); // also turn when not choosing an attack
        if (tickCount % 20 == 0) {
            boolean show = getTarget() != null;
            // Iterates a copy because removePlayer changes the set. This drops players who moved
            // to another level, whom the level.players() loop below cannot reach.
            for (ServerPlayer p : List.copyOf(bossEvent.getPlayers())) {
                if (p.level() != level) bossEvent.removePlayer(p);
            }
            for (ServerPlayer p : level.players()) {
                // 1600 is 40 blocks squared. The bar shows only while the leader has a target.
                if (show && p.distanceToSqr(this) < 1600 && !p.isSpectator()) bossEvent.addPlayer(p);
                else bossEvent.removePlayer(p);
            }
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        super.remove(reason);
        // Covers every removal, including the discard after a successful mutation.
        bossEvent.removeAllPlayers();
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        super.deathEffects(level, tick);
        // Tick 0 runs once, so leaderDown is reported a single time per death.
        if (tick == 0) {
            bossEvent.removeAllPlayers();
            ShelterEvents.leaderDown(level, position());
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // Two flashbangs, plus the SMG drop from GunDrops.
        this.spawnAtLocation(level, new ItemStack(ModRegistry.FLASHBANG.get(), 2));
        GunDrops.drop(level, this, "smg", true);
    }

    public boolean mutated() { return mutated; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved so that a leader that has already turned stays ineligible after a reload.
        output.putBoolean("Mutated", mutated);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing data, for example from an older save, reads as not yet turned.
        mutated = input.getBooleanOr("Mutated", false);
    }

    @Override protected SoundEvent getAmbientSound() {
        // Half the ambient sounds are the leader's own; the rest fall back to the parent.
        return random.nextInt(2) == 0 ? ModRegistry.SQUAD_LEADER_AMBIENT.get() : super.getAmbientSound();
    }

    @Override protected String gunKind() { return "smg"; }

    @Override protected SoundEvent toolActSound() { return null; }

    @Override
    protected void tickToolAct(ServerLevel level, int t) {
        // The tool act's only sound is a slide at tick 20.
        if (t == 20) level.playSound(null, getX(), getY(), getZ(), ModRegistry.OPERATOR_SLIDE.get(),
                SoundSource.HOSTILE, 0.7F, 1.15F);
    }
}
