/*
 * Runs a single stationary host entity whose synced mode and phase decide its scale, sounds and
 * particles, and which sends tendrils after nearby living prey. Phase changes go through setPhase,
 * which stamps the current game tick into PHASE_AT so phaseTime gives elapsed ticks on server and
 * client alike, and plays one cue per newly entered phase. The server tick first ends timed phases
 * (burn, emergence, recoil), then runs either the inert ambience or the full loop of groans,
 * heartbeats, calls, whispers, acid pool, hunting and, for a mutant, the growth and hunger sync in
 * hungry(). Clients only draw burn effects. Mouth, root and throat positions are recomputed from
 * mode, phase, phase time and growth on every call.
 */
package net.zensalio.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.client.LaunchFx;
import net.zensalio.event.BloomHunger;

/**
 * The great bloom: one invisible, immovable host entity in one of three modes
 * (abyss, risen, mutated), driven by a synced phase. Its tendrils do the hunting.
 */
public class GreatBloom extends Entity {
    /**
     * Values stored in MODE; almost every size, volume and cadence choice below branches on them.
     */
    public static final int ABYSS = 0, RISEN = 1, MUTATED = 2;

    /**
     * Phase values share one int range with the constants that follow, so PHASE can hold any of
     * them; the load mapping relies on this order through its ">= STARE" test.
     */
    public static final int IDLE = 0, FRENZY = 1, WRAP = 2,
            TEAR = 3, SATED = 4;

    public static final int EMERGE = 5;

    public static final int STARE = 6;

    public static final int RETCH = 7;

    public static final int SEALED = 8;

    public static final int RECOIL = 9;
    /**
     * A RECOIL phase lasts this many ticks before tick() closes the bloom to SEALED.
     */
    public static final int RECOIL_TICKS = 90;

    public static final int DOME = 10;

    public static final int TORN = 11;
    public static final int OPENED = 12;
    public static final int BURNT = 13;
    public static final int STALK = 14;
    public static final int LOOM = 15;
    public static final int GRAB = 16;
    public static final int SWALLOW = 17;
    public static final int BLAST = 18;

    public static final int MUTATING = 19;
    public static final int DYING = 20;
    public static final int STRUGGLE = 21;
    public static final int HUSK = 22;
    public static final int BROWN_TICKS = 12000;
    /**
     * Length of the MUTATING scale ramp in size(); at phaseTime 110 the eased fraction is 0.5,
     * giving a scale of 3.025.
     */
    public static final int MUTATE_TICKS = 220;
    public static final int DYING_TICKS = 600;
    /**
     * A risen bloom stays BURNT this long before turning to STALK; the same span bounds husk smoke
     * and client-side ash.
     */
    public static final int BURN_TICKS = 6000;

    public static final int BUD_AT = 600;

    /**
     * emergence() ramps over this many ticks, and tick() switches a risen EMERGE to IDLE once it
     * is reached.
     */
    public static final int EMERGE_TICKS = 220;
    /**
     * Base radii that are multiplied by size(); MOUTH_R sets particle spreads, the throat clamp
     * and the player-proximity ranges.
     */
    public static final float MOUTH_R = 9f, PETAL_R = 40f, TENTACLE_L = 70f;
    /**
     * Number of roots that rootToward scans.
     */
    public static final int TENTACLES = 8;

    /**
     * Synced so clients can derive size, mouth position and effects without a separate packet.
     */
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(GreatBloom.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(GreatBloom.class, EntityDataSerializers.INT);
    /**
     * Start tick of the current phase, stored as an int cast from the long game time; phaseTime
     * subtracts it from the current tick.
     */
    private static final EntityDataAccessor<Integer> PHASE_AT =
            SynchedEntityData.defineId(GreatBloom.class, EntityDataSerializers.INT);
    /**
     * Block position that tornGap measures toward; it is saved as a packed long.
     */
    private static final EntityDataAccessor<net.minecraft.core.BlockPos> TARGET =
            SynchedEntityData.defineId(GreatBloom.class, EntityDataSerializers.BLOCK_POS);

    /**
     * Countdown in ticks to the next groan, reset to 260–579 each time it fires.
     */
    private int nextGroan = 200;

    /**
     * Read through growth() only while MUTATED; every other mode reports 1.
     */
    private static final EntityDataAccessor<Float> GROWTH =
            SynchedEntityData.defineId(GreatBloom.class, EntityDataSerializers.FLOAT);
    /**
     * Mirrors BloomHunger.growth(), which hungry() copies in whenever it differs.
     */
    private static final EntityDataAccessor<Float> GROW_TARGET =
            SynchedEntityData.defineId(GreatBloom.class, EntityDataSerializers.FLOAT);

    /**
     * Synced hunger level for mutants; tick() clamps it to 0–2 to pick hunt cadence, and levels 1
     * and 2 speed up drips, cries and breathing.
     */
    private static final EntityDataAccessor<Integer> HUNGER =
            SynchedEntityData.defineId(GreatBloom.class, EntityDataSerializers.INT);

    // the first hungry tick snaps growth straight to its target
    private boolean grownSet;

    /**
     * No physics and no gravity, so the host stays exactly where it was placed.
     */
    public GreatBloom(EntityType<? extends GreatBloom> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(MODE, ABYSS);
        b.define(PHASE, IDLE);
        b.define(PHASE_AT, 0);
        b.define(TARGET, net.minecraft.core.BlockPos.ZERO);
        b.define(GROWTH, 1f);
        b.define(GROW_TARGET, 1f);
        b.define(HUNGER, 0);
    }

    /**
     * Non-mutant modes report 1 so the growth factor in size() and vsize() only ever changes a
     * mutant.
     */
    public float growth() { return mode() == MUTATED ? entityData.get(GROWTH) : 1f; }
    public float growTarget() { return mode() == MUTATED ? entityData.get(GROW_TARGET) : 1f; }

    // still short of its target growth
    public boolean growing() { return growTarget() - growth() > 0.005f; }

    public int hungerLevel() { return mode() == MUTATED ? entityData.get(HUNGER) : 0; }

    public int mode() { return entityData.get(MODE); }
    public void setMode(int mode) { entityData.set(MODE, mode); }

    /**
     * Raw synced phase; use phaseTime for how long it has run.
     */
    public int phase() { return entityData.get(PHASE); }

    // ticks since the phase began, never negative
    public float phaseTime(float partial) {
        // Game time is cast to int to match PHASE_AT; for time 1050, PHASE_AT 1000 and partial 0.5
        // the result is 50.5, and a start tick still ahead of the clock gives 0.
        return Math.max(0, (int) level().getGameTime() - entityData.get(PHASE_AT) + partial);
    }

    // absolute tick the phase began
    public int phaseAt() { return entityData.get(PHASE_AT); }

    /**
     * Sets phase and start tick directly with no sound cues, letting a caller backdate or share a
     * phase start.
     */
    public void setPhaseSince(int phase, long at) {
        entityData.set(PHASE, phase);
        entityData.set(PHASE_AT, (int) at);
    }

    /**
     * The start tick is restamped even when the phase is unchanged, restarting phaseTime; sounds
     * play only on a real change and only on the server.
     */
    public void setPhase(int phase) {
        int was = entityData.get(PHASE);
        entityData.set(PHASE, phase);
        entityData.set(PHASE_AT, (int) level().getGameTime());
        // the choir sings when a frenzy starts or the bloom begins to emerge
        if (was != phase && (phase == FRENZY || phase == EMERGE)
                && level() instanceof ServerLevel rs) {
            // The abyss choir is louder (14 against 10), with pitch between 0.9 and 1.0.
            rs.playSound(null, getX(), getY(), getZ(), ModRegistry.GREAT_BLOOM_CHOIR.get(),
                    SoundSource.HOSTILE, mode() == ABYSS ? 14f : 10f, 0.9f + random.nextFloat() * 0.1f);
        }
        // one cue per newly entered phase
        if (was != phase && level() instanceof ServerLevel ps) {
            // Each case maps one entered phase to its sound; phases without a case stay silent.
            switch (phase) {
                // no seal sound when closing again after a recoil or dome
                case SEALED -> {
                    if (was != RECOIL && was != DOME)
                        ps.playSound(null, getX(), getY(), getZ(),
                                ModRegistry.RELEASE_SEAL.get(), SoundSource.HOSTILE, 10f, 1.0f);
                }
                case RECOIL -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.GREAT_BLOOM_ROAR.get(), SoundSource.HOSTILE, 10f, 0.5f);
                case RETCH -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.RELEASE_RETCH.get(), SoundSource.HOSTILE, 10f, 1.0f);
                case SWALLOW -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.GREAT_BLOOM_SWALLOW.get(), SoundSource.HOSTILE, 14f, 1.0f);
                case TORN -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.FORCED_STRAIN.get(), SoundSource.HOSTILE, 6f, 1.0f);
                case LOOM -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.LEDGE_LOOM.get(), SoundSource.HOSTILE, 16f, 0.9f);
                case MUTATING -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.BLOOM_MUTATE.get(), SoundSource.HOSTILE, 30f, 1.0f);
                case DOME -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.REBORN_ECLIPSE.get(), SoundSource.HOSTILE, 10f, 0.8f);
                case STARE -> ps.playSound(null, getX(), getY(), getZ(),
                        ModRegistry.GREAT_BLOOM_HEARTBEAT.get(), SoundSource.HOSTILE, 14f, 0.55f);
                default -> {
                }
            }
        }
    }

    // feeding, heartbeat and chewing timers
    private int ateAt = -10000;
    private int nextBeat = 20;
    private int nextChew = 60;
    // whispers behind nearby players
    private int nextWhisper = 300;

    // the acid pool below the host, bubbling while a player is near
    private int nextAcid = 10;
    /** Depth of the acid pool below the host, in vsize units. */
    public static final double ACID_DEPTH = 12.8;
    /** Radius of the acid pool, in size units. */
    public static final double ACID_R = 3.0;
    // the bloom's call
    private int nextCall = 240;
    // scale of the abyss bloom
    public static final float ABYSS_SIZE = 10f;
    public static final double HUNT_R = 26.0, MUTANT_HUNT_R = 90.0;
    private static final int HUNT_MAX = 3;

    /** It fed: chewing starts and gore bursts from the mouth. */
    public void ate(ServerLevel level) { ate(level, null); }

    /** It fed on this one: a mutant reports the meal and its hunger resets. */
    public void ate(ServerLevel level, LivingEntity victim) {
        // Only a mutant with a known victim reports the meal and zeroes its hunger; a null victim
        // just gets the chewing and gore.
        if (mode() == MUTATED && victim != null) {
            BloomHunger.fed(level, this, victim);
            entityData.set(HUNGER, 0);
        }
        // ateAt drives the 160-tick chewing window in tick(), and nextChew 12 brings the first
        // chew soon after the meal.
        ateAt = tickCount;
        nextChew = 12;
        Vec3 m = mouth();
        // Gore spreads over 40% of the mouth radius; an abyss bloom of size 10 gives 9 × 10 × 0.4
        // = 36 blocks.
        double r = MOUTH_R * size() * 0.4;
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), m.x, m.y + 1, m.z,
                30, r, 1.0, r, 0.05);
        level.sendParticles(ModRegistry.BONE_SHARD.get(), m.x, m.y + 1.5, m.z,
                18, r * 0.6, 0.6, r * 0.6, 0.35);
        level.sendParticles(ModRegistry.SOUL_FACE.get(), m.x, m.y + 0.5, m.z,
                6, r * 0.5, 0.5, r * 0.5, 0.02);
    }

    /** Heartbeat pulse at the given age; see {@link BloomShape}. */
    public static float heartbeat(float age) {
        // Pure function of age, shared with BloomShape so every caller sees the same pulse.
        return BloomShape.heartbeat(age);
    }

    public net.minecraft.core.BlockPos target() { return entityData.get(TARGET); }
    public void setTarget(net.minecraft.core.BlockPos at) { entityData.set(TARGET, at); }

    /** Current horizontal scale. */
    public float size() { return size(mode(), phase(), phaseTime(0f), growth()); }

    /** Current vertical scale: a grown mutant stretches with the square root of its growth. */
    public float vsize() { return vsize(mode(), phase(), phaseTime(0f), growth()); }

    /**
     * Overload for callers that have no growth value; it assumes full growth.
     */
    public static float size(int mode, int phase, float phaseTime) {
        return size(mode, phase, phaseTime, 1f);
    }

    /**
     * A mutating bloom eases from the risen scale 0.55 to 5.5 over MUTATE_TICKS; a settled mutant
     * is 5.5 × growth, a risen bloom 0.55 and an abyss bloom ABYSS_SIZE.
     */
    public static float size(int mode, int phase, float phaseTime, float growth) {
        if (mode == MUTATED) {
            if (phase == MUTATING) {
                float g = Mth.clamp(phaseTime / MUTATE_TICKS, 0f, 1f);
                // Smoothstep easing, so the swell starts and ends slowly.
                g = g * g * (3f - 2f * g);
                return Mth.lerp(g, 0.55f, 5.5f);
            }
            return 5.5f * growth;
        }
        return mode == RISEN ? 0.55f : ABYSS_SIZE;
    }

    public static float vsize(int mode, int phase, float phaseTime, float growth) {
        // A settled mutant grows taller more slowly than wider; growth 4 gives a height scale of
        // 11 against a width of 22.
        if (mode == MUTATED && phase != MUTATING)
            return 5.5f * Mth.sqrt(growth);
        return size(mode, phase, phaseTime, 1f);
    }

    /**
     * Risen and mutant blooms count as above ground; hunting and whispers are gated on this.
     */
    public boolean up() { return mode() != ABYSS; }

    /** Radius of the root ring; see {@link BloomShape}. */
    public static float ringR(int mode) {
        return BloomShape.ringR(mode);
    }

    /** 0 while still under, rising to 1 once fully up; only an emerging risen bloom is below 1. */
    public float emergence(float partial) {
        // Only an emerging risen bloom ramps; at phaseTime 55 it returns 0.25.
        if (mode() != RISEN || phase() != EMERGE) return 1f;
        return Mth.clamp(phaseTime(partial) / EMERGE_TICKS, 0f, 1f);
    }

    /** The mouth, below the host. */
    public Vec3 mouth() {
        // An abyss bloom with vsize 10 has its mouth 15 blocks below the host.
        return position().add(0, -1.5 * vsize(), 0);
    }

    /** Base of tentacle i of n, spaced around the ring. */
    public Vec3 root(int i, int n) {
        // Each root sits at the centre of its slice of the circle, turned by 0.31 rad, and abyss
        // roots shift by a further half slice; for n 8 and i 0 that gives about 0.70 rad.
        double a = (i + 0.5) * 2.0 * Math.PI / n + 0.31 + (mode() == ABYSS ? Math.PI / n : 0);
        // Ring radius per mode, scaled with the current horizontal size.
        double r = ringR(mode()) * size();
        return position().add(Math.cos(a) * r, -0.5f * vsize(), Math.sin(a) * r);
    }

    /** A point down in the throat toward the given position. */
    public Vec3 throatToward(Vec3 at) {
        // Only the horizontal offset counts; height is set below.
        Vec3 flat = new Vec3(at.x - getX(), 0, at.z - getZ());
        double d = flat.length();
        // A point straight above or below the host falls back to the +x direction instead of
        // dividing by zero.
        Vec3 dir = d < 1e-3 ? new Vec3(1, 0, 0) : flat.scale(1 / d);
        // no further out than half the current mouth radius
        double r = Math.min(d, MOUTH_R * size() * 0.5);
        // The throat point lies three vertical scales below the host.
        return position().add(dir.scale(r)).add(0, -3.0 * vsize(), 0);
    }

    /** The root nearest a point; the abyss bloom uses its throat. */
    public Vec3 rootToward(Vec3 at) {
        // An abyss bloom reaches from its throat, not from a root.
        if (mode() == ABYSS) return throatToward(at);
        Vec3 best = root(0, TENTACLES);
        double bestD = Double.MAX_VALUE;
        // Linear scan of every root by squared distance; on a tie the lower index wins.
        for (int i = 0; i < TENTACLES; i++) {
            Vec3 r = root(i, TENTACLES);
            double d = r.distanceToSqr(at);
            if (d < bestD) {
                bestD = d;
                best = r;
            }
        }
        return best;
    }

    /** Burnt or husked: no hunting, ambience only. */
    public boolean inert() {
        // Risen blooms are inert while burnt or reduced to a stalk, mutants once husked; abyss
        // blooms never are.
        int p = phase();
        return mode() == RISEN && (p == BURNT || p == STALK)
                || mode() == MUTATED && p == HUSK;
    }

    /** Gap toward the target; see {@link BloomShape}. */
    public int tornGap() {
        // Delegates to BloomShape with the current position and synced target.
        return BloomShape.gapToward(position(), target());
    }

    @Override
    public void tick() {
        // Base entity ticking runs first so tickCount and position are current.
        super.tick();
        // Clients only draw burn effects; all state changes happen on the server.
        if (!(level() instanceof ServerLevel level)) {
            clientFx();
            return;
        }
        // a burn runs its course, then the bloom settles
        int ph = phase();
        // A risen burn lasts BURN_TICKS and then becomes STALK; any other mode burns for 300 ticks
        // and then becomes SATED. ph is re-read so the inert check sees the new phase.
        if (ph == BURNT && phaseTime(0f)
                >= (mode() == RISEN ? BURN_TICKS : 300)) {
            setPhase(mode() == RISEN ? STALK : SATED);
            ph = phase();
        }
        // Inert blooms skip everything below, including hunting and the mutant's hunger sync.
        if (inert()) {
            inertTick(level, ph);
            return;
        }
        // Mutants use their own groan at volume 24; the others use 12 for abyss and 6 for risen.
        if (--nextGroan <= 0) {
            nextGroan = 260 + random.nextInt(320);
            float vol = mode() == ABYSS ? 12f : 6f;
            level.playSound(null, getX(), getY(), getZ(),
                    mode() == MUTATED ? ModRegistry.MUTANT_GROAN.get()
                            : ModRegistry.GREAT_BLOOM_GROAN.get(),
                    SoundSource.HOSTILE, mode() == MUTATED ? 24f : vol,
                    0.8f + random.nextFloat() * 0.2f);
        }
        // p is read once here, so a setPhase later in this tick is not seen by the checks below;
        // after EMERGE turns IDLE, the whisper and acid checks still skip that tick.
        int p = phase();
        // roars throughout a fight
        if ((p == FRENZY || p == WRAP || p == TEAR) && tickCount % 23 == 0)
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.GREAT_BLOOM_ROAR.get(), SoundSource.HOSTILE, 14f,
                    0.85f + random.nextFloat() * 0.3f);
        // fully emerged: go idle and announce it
        if (mode() == RISEN && p == EMERGE && phaseTime(0f) >= EMERGE_TICKS) {
            setPhase(IDLE);
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.GREAT_BLOOM_ROAR.get(), SoundSource.HOSTILE, 10f, 0.7f);
            level.playSound(null, getX(), getY(), getZ(),
                    ModRegistry.GREAT_BLOOM_CALL.get(), SoundSource.HOSTILE, 16f, 0.85f);
            nextCall = 600;
        }
        // Retching spews spores and nectar every third tick.
        if (p == RETCH && tickCount % 3 == 0) {
            Vec3 m = mouth();
            double r = MOUTH_R * size() * 0.5;
            level.sendParticles(ModRegistry.SPORE.get(), m.x, m.y + 1.5, m.z,
                    12, r, 0.8, r, 0.25);
            level.sendParticles(ModRegistry.NECTAR_DRIP.get(), m.x, m.y + 1, m.z,
                    6, r, 0.4, r, 0.0);
        }
        // Closing after a recoil goes through setPhase, which leaves out the seal sound because
        // the previous phase was RECOIL.
        if (p == RECOIL && phaseTime(0f) >= RECOIL_TICKS)
            setPhase(SEALED);

        // Frenzy, wrap and tear all count as a fight for heartbeat speed, calls and spores.
        boolean mad = p == FRENZY || p == WRAP || p == TEAR;
        // The heartbeat comes every 13 ticks in a fight and every 32 otherwise, sounding 2 × size
        // below the host.
        if (--nextBeat <= 0) {
            nextBeat = mad ? 13 : 32;
            level.playSound(null, getX(), getY() - 2 * size(), getZ(),
                    ModRegistry.GREAT_BLOOM_HEARTBEAT.get(), SoundSource.HOSTILE,
                    mode() == ABYSS ? 9f : 4.5f, mad ? 1.15f : 0.9f);
        }
        // chewing while sated, tearing or shortly after a meal
        if ((p == SATED || p == TEAR || tickCount - ateAt < 160) && --nextChew <= 0) {
            nextChew = 50 + random.nextInt(60);
            Vec3 m = mouth();
            level.playSound(null, m.x, m.y, m.z,
                    ModRegistry.GREAT_BLOOM_CHEW.get(), SoundSource.HOSTILE,
                    mode() == ABYSS ? 8f : 4f, 0.8f + random.nextFloat() * 0.25f);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), m.x, m.y + 0.5, m.z,
                    12, MOUTH_R * size() * 0.4, 0.6, MOUTH_R * size() * 0.4, 0.02);
        }
        // Calls wait 520–1219 ticks for an abyss bloom and 900–1799 otherwise, halved in a fight;
        // one in three non-mutant calls uses the speaking sound at a lower volume.
        if (p != EMERGE && p != DYING && p != STRUGGLE && --nextCall <= 0) {
            boolean abyss = mode() == ABYSS;
            nextCall = (abyss ? 520 : 900) + random.nextInt(abyss ? 700 : 900);
            if (mad) nextCall /= 2;
            boolean speak = random.nextInt(3) == 0;
            boolean mutant = mode() == MUTATED;
            float vol = mutant ? 40f : abyss ? (speak ? 26f : 40f) : (speak ? 8f : 14f);
            level.playSound(null, getX(), getY() - 2 * size(), getZ(),
                    mutant ? ModRegistry.MUTANT_CALL.get()
                         : speak ? ModRegistry.GREAT_BLOOM_SPEAK.get()
                                 : ModRegistry.GREAT_BLOOM_CALL.get(),
                    SoundSource.HOSTILE, vol, 0.85f + random.nextFloat() * 0.15f);
        }
        // Whispers reach a player within 160 blocks of a mutant or 44 of a risen bloom, and never
        // a spectator.
        if (up() && p != EMERGE && --nextWhisper <= 0) {
            nextWhisper = 220 + random.nextInt(360);
            net.minecraft.server.level.ServerPlayer near =
                    (net.minecraft.server.level.ServerPlayer) level.getNearestPlayer(this,
                            mode() == MUTATED ? 160.0 : 44.0);
            if (near != null && !near.isSpectator()) whisperBehind(level, near);
        }
        // the acid pool, quiet while shut over or charred
        boolean shutOver = p == SEALED || p == RECOIL || p == DOME;
        boolean charred = mode() == RISEN && (p == BURNT || p == STALK);
        if (!shutOver && !charred && p != EMERGE && tickCount % 4 == 0) {
            double sz = size();
            // The pool lies ACID_DEPTH vertical scales down, which is 128 blocks for an abyss
            // bloom.
            Vec3 pool = position().add(0, -ACID_DEPTH * vsize(), 0);
            double pr = ACID_R * sz;
            // Effects run only while a player is near the pool, within 122 blocks for an abyss
            // bloom (9 × 10 + 32).
            if (level.getNearestPlayer(pool.x, pool.y, pool.z,
                    MOUTH_R * sz + 32, false) != null) {
                for (int i = 0; i < 2; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    // The square root spreads points evenly over the disc area, out to 80% of the
                    // pool radius.
                    double d = Math.sqrt(random.nextDouble()) * pr * 0.8;
                    // Dust colour depends on mode, and dust size is capped at 4; an abyss bloom
                    // would reach 6.9 and is capped, a risen one gets about 1.23.
                    level.sendParticles(new DustParticleOptions(
                            mode() == MUTATED ? 0xB24CFF : 0xA8F04C,
                            (float) Math.min(4.0, 0.9 + sz * 0.6)),
                            pool.x + Math.cos(a) * d,
                            pool.y + 0.3 * sz + random.nextDouble() * 1.5 * sz,
                            pool.z + Math.sin(a) * d, 1, 0, 0, 0, 0);
                }
                if (random.nextInt(3) == 0)
                    level.sendParticles(ParticleTypes.BUBBLE_POP, pool.x,
                            pool.y + 0.2 * sz, pool.z, 4, pr * 0.5, 0.05, pr * 0.5, 0.02);
                // The countdown only drops on every fourth tick while a player is near, so acid
                // sounds come 48–84 ticks apart.
                if (--nextAcid <= 0) {
                    nextAcid = 12 + random.nextInt(10);
                    level.playSound(null, pool.x, pool.y, pool.z,
                            ModRegistry.GREAT_BLOOM_ACID.get(), SoundSource.HOSTILE,
                            mode() == ABYSS ? 8f : 2.2f, 0.85f + random.nextFloat() * 0.25f);
                     }
            }
        }
        // nectar drips faster the hungrier it is
        if (tickCount % (hungerLevel() == 2 ? 1 : hungerLevel() == 1 ? 2 : 3) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            // Drips fall from a ring 9.6 × size out from the host.
            double rr = 9.6 * size();
            level.sendParticles(ModRegistry.NECTAR_DRIP.get(),
                    getX() + Math.cos(a) * rr, getY() - 0.4 * vsize(),
                    getZ() + Math.sin(a) * rr, 1, 0, 0, 0, 0);
        }
        // A soul face or two rises from the mouth every 47 ticks.
        if (tickCount % 47 == 0) {
            Vec3 m = mouth();
            level.sendParticles(ModRegistry.SOUL_FACE.get(), m.x, m.y, m.z,
                    1 + random.nextInt(2), MOUTH_R * size() * 0.3, 0.2,
                    MOUTH_R * size() * 0.3, 0.01);
        }
        // While fighting, spores and blood mist burst from the mouth every fourth tick.
        if (mad && tickCount % 4 == 0) {
            Vec3 m = mouth();
            level.sendParticles(ModRegistry.SPORE.get(), m.x, m.y + 1, m.z,
                    25, MOUTH_R * size() * 0.5, 0.5, MOUTH_R * size() * 0.5, 0.35);
            level.sendParticles(ModRegistry.BLOOD_MIST.get(), m.x, m.y + 0.5, m.z,
                    6, MOUTH_R * size() * 0.5, 0.5, MOUTH_R * size() * 0.5, 0.15);
        }

        // a hungrier mutant hunts more often
        int every = mode() == MUTATED ? new int[]{30, 15, 8}[Mth.clamp(hungerLevel(), 0, 2)] : 30;
        // Only above-ground blooms at rest hunt here, so an abyss bloom never starts a hunt from
        // this tick.
        if (up() && (p == IDLE || p == SATED) && tickCount % every == 0)
            hunt(level);

        // Growth and hunger stop syncing while the mutant is transforming, dying or struggling.
        if (mode() == MUTATED && p != MUTATING && p != DYING && p != STRUGGLE)
            hungry(level);

        // carrion flies over the mouth
        if (tickCount % 2 == 0) {
            Vec3 m = mouth();
            double r = MOUTH_R * size();
            level.sendParticles(ModRegistry.CARRION_FLY.get(),
                    m.x + (random.nextDouble() - 0.5) * r * 2, m.y + 2 + random.nextDouble() * 4,
                    m.z + (random.nextDouble() - 0.5) * r * 2, 1, 0, 0, 0, 0);
        }
        if (tickCount % 5 == 0) {
            Vec3 m = mouth();
            level.sendParticles(ModRegistry.SPORE.get(), m.x, m.y + 1, m.z,
                    3, MOUTH_R * size(), 1.0, MOUTH_R * size(), 0.02);
        }
    }

    /** Ambience for an inert bloom: smoke, creaks and stalk beats. */
    private void inertTick(ServerLevel level, int ph) {
        // Inert ambience; nothing here hunts or changes phase.
        Vec3 m = mouth();
        if (ph == HUSK) {
            // smoke thins out over time, lava only early on
            float t = phaseTime(0f);
            double r = MOUTH_R * size();
            // Dense signal smoke every 2 ticks for the first 1200 ticks, then large smoke every 6
            // ticks until BURN_TICKS; lava only within the first 2400 ticks, one time in three.
            if (t < BURN_TICKS && tickCount % (t < 1200f ? 2 : 6) == 0) {
                double a = random.nextDouble() * Math.PI * 2;
                double d = Math.sqrt(random.nextDouble()) * r * 0.9;
                level.sendParticles(t < 1200f
                                ? ParticleTypes.CAMPFIRE_SIGNAL_SMOKE
                                : ParticleTypes.LARGE_SMOKE,
                        m.x + Math.cos(a) * d, m.y + 2, m.z + Math.sin(a) * d,
                        1, 1.0, 0.5, 1.0, 0.02);
                if (t < 2400f && random.nextInt(3) == 0)
                    level.sendParticles(ParticleTypes.LAVA, m.x + Math.cos(a) * d,
                            m.y + 1, m.z + Math.sin(a) * d, 1, 0.5, 0.2, 0.5, 0.0);
            }
            // nextBeat is shared with the heartbeat; inert ticks return before the heartbeat code,
            // so here it times creaks 300–699 ticks apart.
            if (--nextBeat <= 0) {
                nextBeat = 300 + random.nextInt(400);
                double a = random.nextDouble() * Math.PI * 2;
                // creak from a random spot on a lifted petal
                double[] at = BloomShape.liftedPetal(0.15 + random.nextDouble() * 0.7,
                        size() / Math.max(0.01, vsize()));
                double d = at[0] * size();
                level.playSound(null, getX() + Math.cos(a) * d, getY() + at[1] * vsize(),
                        getZ() + Math.sin(a) * d, ModRegistry.HUSK_CREAK.get(),
                        SoundSource.HOSTILE, 12f, 0.7f + random.nextFloat() * 0.3f);
            }
            return;
        }
        // Only a risen bloom reaches this branch while BURNT, since inert() is false for other
        // burnt modes.
        if (ph == BURNT && tickCount % 4 == 0)
            level.sendParticles(ParticleTypes.LARGE_SMOKE, m.x, m.y + 3, m.z,
                    4, 2.0, 1.5, 2.0, 0.04);
        // A stalk smokes thinly every 10 ticks.
        if (ph == STALK && tickCount % 10 == 0)
            level.sendParticles(ParticleTypes.SMOKE, m.x, m.y + 6, m.z,
                    2, 0.6, 2.0, 0.6, 0.01);
        // The stalk beats every 160–279 ticks, four blocks below the mouth.
        if (ph == STALK && --nextBeat <= 0) {
            nextBeat = 160 + random.nextInt(120);
            level.playSound(null, m.x, m.y - 4, m.z, ModRegistry.STALK_BEAT.get(),
                    SoundSource.HOSTILE, 2.5f, 0.85f);
        }
    }

    /** Client-side burn effects while BURNT. */
    private void clientFx() {
        // Client-only effects; nothing happens outside BURNT.
        if (phase() != BURNT) return;
        net.minecraft.world.level.Level level = level();
        net.minecraft.util.RandomSource r = random;
        float t = phaseTime(0f);
        float sz = size();
        Vec3 c = position();
        // An abyss bloom only blazes from its mouth for the first 240 ticks of the burn, six smoke
        // and six flame particles per tick.
        if (mode() == ABYSS) {
            // a short blaze out of the mouth
            if (t < 240f) {
                Vec3 m = mouth();
                double rr = MOUTH_R * sz * 0.6;
                for (int i = 0; i < 6; i++) {
                    // Forced, always-visible particles, so the plume is seen from far off.
                    level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true,
                            m.x + (r.nextDouble() - 0.5) * rr * 2, m.y + r.nextDouble() * 10,
                            m.z + (r.nextDouble() - 0.5) * rr * 2, 0, 0.25 + r.nextDouble() * 0.3, 0);
                    level.addAlwaysVisibleParticle(ParticleTypes.FLAME, true,
                            m.x + (r.nextDouble() - 0.5) * rr * 2, m.y + r.nextDouble() * 6,
                            m.z + (r.nextDouble() - 0.5) * rr * 2, 0, 0.3 + r.nextDouble() * 0.4, 0);
                }
            }
            return;
        }
        // flames along each of the five petals while it is partly burnt
        for (int k = 0; k < 5; k++) {
            // BloomShape gives each petal's burn progress at time t; flames show only while it is
            // strictly between 0 and 1, and only half the time.
            float b = BloomShape.petalBurn(k, t);
            if (b <= 0f || b >= 1f || r.nextInt(2) != 0) continue;
            double a = k * Math.PI * 2 / 5 + 0.2;
            // Distance along the petal runs from 9.6 to about 35.95 times the size, with up to 6 ×
            // size of sideways spread.
            double d = (9.6 + r.nextDouble() * 31.0 * 0.85) * sz;
            double side = (r.nextDouble() - 0.5) * 12.0 * sz;
            // Rotates the along-and-across offset into world x and z by the petal angle.
            double px = c.x + Math.cos(a) * d - Math.sin(a) * side;
            double pz = c.z + Math.sin(a) * d + Math.cos(a) * side;
            level.addParticle(ParticleTypes.FLAME, px, c.y + 0.6 + r.nextDouble() * 1.5,
                    pz, 0, 0.05, 0);
            level.addParticle(ParticleTypes.LARGE_SMOKE, px, c.y + 1.0 + r.nextDouble() * 2,
                    pz, 0, 0.08, 0);
        }
        // Cosy smoke rises from the mouth for the first 1200 ticks.
        if (t < 1200f) {
            Vec3 m = mouth();
            level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
                    m.x + (r.nextDouble() - 0.5) * 4, m.y + 2, m.z + (r.nextDouble() - 0.5) * 4,
                    0, 0.12, 0);
        }
        // ash falls until the burn is over
        if (t < BURN_TICKS) LaunchFx.ashAround(level, c, r);
    }

    /** Plays a whisper just behind the player's back. */
    public static void whisperBehind(ServerLevel level, Player p) {
        // Only the horizontal look direction is used, so the sound lands behind the player at eye
        // height.
        Vec3 look = p.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // A player looking straight up or down falls back to +z.
        flat = flat.lengthSqr() < 1e-4 ? new Vec3(0, 0, 1) : flat.normalize();
        // The whisper sits 1.6–2.6 blocks behind the eyes.
        Vec3 at = p.getEyePosition().subtract(flat.scale(1.6 + level.getRandom().nextDouble()));
        level.playSound(null, at.x, at.y, at.z, ModRegistry.GREAT_BLOOM_WHISPER.get(),
                SoundSource.HOSTILE, 0.9f, 0.85f + level.getRandom().nextFloat() * 0.3f);
    }

    /** Casts a tendril at the victim; null if one is already after it or the grab fails. */
    public BloomTendril reachFor(ServerLevel level, LivingEntity victim) {
        // never two tendrils after the same victim
        AABB near = victim.getBoundingBox().inflate(160);
        // Any tendril within 160 blocks of the victim that is already after it blocks a new cast.
        for (BloomTendril t : level.getEntitiesOfClass(BloomTendril.class, near))
            if (t.isAfter(victim)) return null;
        // The grab may fail and return null; sound and message only follow a successful one.
        BloomTendril t = BloomTendril.grab(level, this, victim);
        if (t != null) {
            level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                    ModRegistry.TENTACLE_LASH.get(), SoundSource.HOSTILE,
                    4f, 0.8f + random.nextFloat() * 0.3f);
            // Only players get the reaching message, shown above the hotbar.
            if (victim instanceof ServerPlayer sp)
                sp.sendOverlayMessage(net.minecraft.network.chat.Component
                        .translatable("message.zensalio.bloom_reaching")
                        .withStyle(net.minecraft.ChatFormatting.DARK_GREEN,
                                net.minecraft.ChatFormatting.ITALIC));
        }
        return t;
    }

    /** The mutant's hunt radius, scaled with growth and wider when starving. */
    public double huntR() {
        // Growth 1.2 at hunger 2 gives 90 × 1.2 × 1.25 = 135 blocks; non-mutants hunt with HUNT_R
        // instead.
        return MUTANT_HUNT_R * growth() * (hungerLevel() == 2 ? 1.25 : 1.0);
    }

    /**
     * Countdowns for the mutant's cry, chatter, breathing and inner sounds.
     */
    private int nextHunger = 300, nextChatter = 160, nextBreath = 120, nextInside = 400;

    /** Eases growth toward its target, syncs hunger and plays the mutant's ambient sounds. */
    private void hungry(ServerLevel level) {
        // The target growth comes from BloomHunger, not from this entity.
        float target = BloomHunger.growth();
        float g = entityData.get(GROWTH);
        // The first pass jumps straight to the target, so a loaded or new mutant does not visibly
        // ease from 1.
        if (!grownSet) { grownSet = true; g = target; entityData.set(GROWTH, g); }
        if (Math.abs(entityData.get(GROW_TARGET) - target) > 1e-4f)
            entityData.set(GROW_TARGET, target);
        // Growth rises by 0.0015 per tick and falls by 0.01; going from 1 to 1.3 takes 200 ticks,
        // shrinking back takes 30.
        if (Math.abs(target - g) > 1e-4f) {
            g = target > g ? Math.min(target, g + 0.0015f)
                           : Math.max(target, g - 0.01f);
            entityData.set(GROWTH, g);
            // While the size is changing, blood mist puffs from the mouth every 10 ticks.
            if (tickCount % 10 == 0) {
                Vec3 m = mouth();
                double r = MOUTH_R * size();
                level.sendParticles(ModRegistry.BLOOD_MIST.get(), m.x, m.y + 2, m.z,
                        20, r * 0.8, 2.0, r * 0.8, 0.04);
            }
        }

        int h = BloomHunger.hunger(level);
        // Written only on change, so unchanged hunger does not mark the synced value dirty.
        if (entityData.get(HUNGER) != h) entityData.set(HUNGER, h);

        Vec3 m = mouth();
        double sz = size();

        // a loud hunger cry, more often the hungrier it is
        if (--nextHunger <= 0) {
            // Cries come every 160–299 ticks at hunger 2 and 320–559 at 1; at 0 the timer just
            // resets to 500 with no sound.
            nextHunger = h == 2 ? 160 + random.nextInt(140)
                       : h == 1 ? 320 + random.nextInt(240) : 500;
            if (h > 0) level.playSound(null, m.x, m.y - 10 * vsize(), m.z,
                    ModRegistry.MUTANT_HUNGER.get(), SoundSource.HOSTILE,
                    h == 2 ? 44f : 34f, 0.8f + random.nextFloat() * 0.2f);
        }

        // Chatter and breathing need a player within 1.6 hunt radii of the host.
        ServerPlayer near = (ServerPlayer) level.getNearestPlayer(
                getX(), getY(), getZ(), huntR() * 1.6, false);

        // chatter only while hungry and a player is around
        if (near != null && h > 0 && --nextChatter <= 0) {
            nextChatter = h == 2 ? 70 + random.nextInt(70) : 120 + random.nextInt(120);
            level.playSound(null, m.x, m.y, m.z,
                    ModRegistry.MUTANT_CHATTER.get(), SoundSource.HOSTILE,
                    20f, 0.8f + random.nextFloat() * 0.25f);
        }

        // breathing, quicker with hunger
        if (near != null && --nextBreath <= 0) {
            // Breathing comes every 120–219 ticks at hunger 0 and 80–179 at hunger 2.
            nextBreath = 160 + random.nextInt(100) - 40 * h;
            level.playSound(null, m.x, m.y + 2, m.z, ModRegistry.MUTANT_BREATH.get(),
                    SoundSource.HOSTILE, 16f, 0.85f + random.nextFloat() * 0.15f);
        }

        // inner sounds for players close to the mouth
        ServerPlayer close = (ServerPlayer) level.getNearestPlayer(
                m.x, m.y, m.z, MOUTH_R * sz + 48, false);
        if (close != null && --nextInside <= 0) {
            nextInside = 300 + random.nextInt(300);
            level.playSound(null, m.x, m.y, m.z, ModRegistry.MUTANT_INSIDE.get(),
                    SoundSource.HOSTILE, 5f, 0.9f + random.nextFloat() * 0.15f);
        }
    }

    /** Reach for a new meal, if a tendril is free and someone is reachable. */
    private void hunt(ServerLevel level) {
        // A mutant's cap is 6 plus 3 per hunger level, so 6, 9 or 12 tendrils; other blooms allow
        // 3.
        double huntR = mode() == MUTATED ? huntR() : HUNT_R;
        int huntMax = mode() == MUTATED ? HUNT_MAX * 2 + 3 * hungerLevel() : HUNT_MAX;
        // The search box is 14 blocks tall for risen blooms and 40 × √growth for mutants.
        AABB reach = getBoundingBox().inflate(huntR, mode() == MUTATED
                ? 40.0 * Math.sqrt(growth()) : 14, huntR);
        int busy = 0;
        // Counts every kind-0 tendril within the hunt radius plus 40, and stops the hunt once the
        // cap is reached.
        for (BloomTendril t : level.getEntitiesOfClass(BloomTendril.class, getBoundingBox().inflate(huntR + 40)))
            if (t.kind() == 0) busy++;
        if (busy >= huntMax) return;
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // A player 20 blocks away scores 400 − 10000 = −9600 and beats an animal 1 block away,
        // which scores 1.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, reach)) {
            if (!edible(e)) continue;
            double dx = e.getX() - getX(), dz = e.getZ() - getZ();
            double d = dx * dx + dz * dz; // horizontal distance only
            if (d > huntR * huntR) continue; // outside the hunt radius
            if (e instanceof ServerPlayer) d -= 10_000; // players come first
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        // reachFor may still return null if the victim is already targeted.
        if (best != null) reachFor(level, best);
    }

    /** Living prey, excluding armour stands, the garden's own and protected players. */
    private boolean edible(LivingEntity e) {
        // Dead, riding or invulnerable entities are never prey.
        if (!e.isAlive() || e.isPassenger() || e.isInvulnerable()) return false;
        if (e instanceof net.minecraft.world.entity.decoration.ArmorStand) return false;
        if (e instanceof GardenKin || e instanceof TheGardener) return false;
        return !(e instanceof Player p) || (!p.isSpectator() && !p.getAbilities().invulnerable);
    }

    /** Only damage that bypasses invulnerability removes it. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any other damage is ignored and reported as not applied; a bypassing hit reports the
        // kill to BloomEvents before removing the entity.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            net.zensalio.event.BloomEvents.killed(this);
            discard();
            return true;
        }
        return false;
    }

    // -- entity boilerplate ---------------------------------------------------

    @Override
    public boolean isPickable() { return false; }

    @Override
    public boolean isPushable() { return false; }

    /**
     * Drawn at any distance so the huge bloom does not pop out of view.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }

    /**
     * Always written to the world save.
     */
    @Override
    public boolean shouldBeSaved() { return true; }

    @Override
    public boolean isIgnoringBlockTriggers() { return true; }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing mode loads as abyss.
        entityData.set(MODE, input.getIntOr("Mode", ABYSS));
        int phase = input.getIntOr("Phase", IDLE);
        // transient phases collapse to a stable one on load
        int now = mode() == MUTATED
                ? (phase == DYING || phase == HUSK
                        ? phase : IDLE)
                : phase == GRAB || phase == SWALLOW || phase == BLAST
                        ? OPENED
                : phase == BURNT || phase == STALK
                        ? (mode() == RISEN ? STALK : SATED)
                : phase == TORN || phase == OPENED ? OPENED
                : phase == LOOM ? LOOM
                : phase == EMERGE ? IDLE
                : phase == IDLE || phase == SATED ? phase
                : phase >= STARE ? SEALED : SATED;
        // A mutant keeps DYING or HUSK and otherwise goes IDLE; for other modes GRAB, SWALLOW,
        // BLAST and TORN open, burns settle to STALK or SATED, EMERGE becomes IDLE, phases from
        // STARE up seal (RECOIL loads SEALED), and fights such as FRENZY become SATED. PHASE_AT is
        // not saved, so it keeps its default 0 after load.
        entityData.set(PHASE, now);
        // A missing target unpacks from 0L.
        entityData.set(TARGET, net.minecraft.core.BlockPos.of(input.getLongOr("Target", 0L)));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only mode, phase and target are written; growth and hunger are rebuilt by hungry() after
        // load.
        output.putInt("Mode", mode());
        output.putInt("Phase", phase());
        output.putLong("Target", target().asLong());
    }
}
