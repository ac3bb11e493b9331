/*
 * Adds a radio call to the soldier's fighting. chooseArmed starts move 11 when a long cooldown is
 * spent and the target is not close, otherwise it defers to the soldier logic. tickOwnMove shows
 * sparks during that move and runs call at tick CALL_AT. call spawns soldiers 20 to 28 blocks
 * away, capped by how many are already nearby, and points them at the officer's target.
 */
package net.zensalio.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;
import net.zensalio.event.FleshSpread;

/**
 * OFFICER INFECTED: fights like a soldier, but now and then stops and works the radio,
 * calling in infected soldiers as reinforcements around it.
 */
public class InfectedOfficer extends InfectedSoldier {
    public static final int CALL_AT = 20;
    private int radioCd = 100;

    public InfectedOfficer(EntityType<? extends InfectedOfficer> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected boolean chooseArmed(ServerLevel sl, LivingEntity t) {
        radioCd--;
        // Only radios when the target is beyond 3.5 blocks; the counter keeps falling meanwhile,
        // so the call comes as soon as the target backs off. Each call resets it to 600.
        if (radioCd <= 0 && distanceTo(t) > 3.5) {
            radioCd = 600;
            getNavigation().stop();
            startMove(11, 40);
            sl.playSound(null, getX(), getY(), getZ(), ModRegistry.RADIO_CALL.get(), SoundSource.HOSTILE,
                    2.0f, 0.95f);
            return true;
        }
        return super.chooseArmed(sl, t);
    }

    @Override
    protected void tickOwnMove(ServerLevel sl, int move) {
        getNavigation().stop();
        // Navigation stops for any move, but only move 11 has behaviour here.
        if (move != 11) return;
        int t = moveTicks();
        if (t % 6 == 0)
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.7, getZ(), 1, 0.15, 0.1, 0.15, 0.02);
        if (t == CALL_AT) call(sl);
    }

    private void call(ServerLevel sl) {
        LivingEntity target = getTarget();
        // No more reinforcements once 12 soldiers are already nearby.
        int near = sl.getEntitiesOfClass(InfectedSoldier.class, getBoundingBox().inflate(40), e -> e.isAlive()).size();
        int n = Math.min(2 + random.nextInt(3), Math.max(0, 12 - near));
        int made = 0;
        // Only 30 spots are tried, so fewer than n soldiers may appear.
        for (int tries = 0; tries < 30 && made < n; tries++) {
            double a = random.nextDouble() * Math.PI * 2, d = 20.0 + random.nextDouble() * 8.0;
            int x = (int) Math.floor(getX() + Math.cos(a) * d);
            int z = (int) Math.floor(getZ() + Math.sin(a) * d);
            // Shifting right by 4 gives chunk coordinates; spots in unloaded chunks are skipped.
            if (!sl.hasChunk(x >> 4, z >> 4)) continue;
            BlockPos ground = FleshSpread.ground(sl, x, z);
            BlockPos stand = ground.above();
            // Rejects spots more than 8 blocks above or below the officer, spots without two air
            // blocks to stand in, and ground without a sturdy top face.
            if (Math.abs(stand.getY() - getY()) > 8) continue;
            if (!sl.getBlockState(stand).isAir() || !sl.getBlockState(stand.above()).isAir()
                    || !sl.getBlockState(ground).isFaceSturdy(sl, ground, Direction.UP))
                continue;
            if (sl.getNearestPlayer(stand.getX(), stand.getY(), stand.getZ(), 14.0, false) != null) continue;
            InfectedSoldier s = ModRegistry.INFECTED_SOLDIER.get().create(sl, EntitySpawnReason.REINFORCEMENT);
            // A failed create ends the whole call rather than trying the next spot.
            if (s == null) return;
            // Same atan2 minus 90 yaw conversion, aimed from the spawn spot back toward the
            // officer.
            s.snapTo(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5,
                    (float) Math.toDegrees(Math.atan2(getZ() - z, getX() - x)) - 90f, 0);
            // Finalized before it is added to the level, then given the target read at the start
            // of call.
            s.finalizeSpawn(sl, sl.getCurrentDifficultyAt(stand), EntitySpawnReason.REINFORCEMENT, null);
            sl.addFreshEntity(s);
            if (target != null) s.setTarget(target);
            made++;
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return random.nextInt(2) == 0 ? ModRegistry.SOLDIER_RADIO.get() : super.getAmbientSound();
    }

    @Override
    protected SoundEvent toolActSound() { return ModRegistry.SOLDIER_RADIO.get(); }

    @Override
    protected void tickToolAct(ServerLevel sl, int t) {}
}
