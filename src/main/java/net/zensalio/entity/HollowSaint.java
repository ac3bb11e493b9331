package net.zensalio.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;

/** The Hollow Saint boss: an offering rise, a Dark Form transformation at half health, and a drawn-out death rite. */
public class HollowSaint extends CreepypastaEntity {

    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.defineId(HollowSaint.class, EntityDataSerializers.INT);
    public static final int IDLE = 0, SCREAM = 1, SUMMON = 2, TRANSFORM = 3, RUPTURE = 4;

    /** Transformation length in ticks; drives the {@link #animSpecial} progress. */
    public static final int TRANSFORM_TICKS = 140;
    /** The Dark Form unveils on this tick of the transformation. */
    public static final int BURST_TICK = 110;
    /** The Watcher starts its beam toward the Saint at this tick. */
    public static final int BEAM_START = 22;
    public static final int LAND_TICK = 137;
    /** Sync: transformation tick (0 = not transforming). */
    private static final EntityDataAccessor<Integer> TRANSFORMING =
            SynchedEntityData.defineId(HollowSaint.class, EntityDataSerializers.INT);

    /** Sync: offering-rise tick (0 = not rising). */
    private static final EntityDataAccessor<Integer> RISING =
            SynchedEntityData.defineId(HollowSaint.class, EntityDataSerializers.INT);
    /** Rise arc timings, in ticks since the offering (10.5s). */
    public static final int RISE_TICKS = 210;
    public static final int RISE_BEAMS = 8;
    public static final int RISE_GATHER = 50;        // heartbeats start here
    public static final int RISE_START = 112;        // the rise begins
    public static final int RISE_UP = 168;           // rise complete
    public static final int RISE_ROAR = 172;         // the summon roar
    public static final int RISE_WATCHER = 30;       // the Watcher is called
    public static final int RISE_WATCHER_BEAM = 42;  // ...and its beam starts
    public static final int RISE_WATCHER_END = 164;  // the beam cuts
    public static final float ORB_HEIGHT = 3.4f;

    public int riseTicks() { return entityData.get(RISING); }

    /** Orb height above the Saint at rise tick {@code rt}: eases from {@link #ORB_HEIGHT} down to 0.1 over ticks 106-118. */
    public static float orbHeight(float rt) {
        // Smoothstep over rise ticks 106-118. For example, rt = 112 gives k = 0.5, and the height
        // is lerp(0.5, 3.4, 0.1) = 1.75.
        float k = Mth.clamp((rt - 106f) / 12f, 0f, 1f);
        k = k * k * (3f - 2f * k);
        return Mth.lerp(k, ORB_HEIGHT, 0.1f);
    }

    /** Client-accumulated heart phase, so the beat won't jump when its rate changes. */
    private float clientHeartPhase = Float.NaN;
    private float clientHeartTime;

    /** Extra death-animation ticks for the death rite; the timings below are ticks since death. */
    public static final int DEATH_EXTRA = 220;
    /** The hell rift opens under the dying Saint and the Watcher's beam starts. */
    public static final int HELL_OPEN = 14;
    /** The Watcher's beam cuts. */
    public static final int HELL_BEAM_END = 199;
    /** The hand rises from below. */
    public static final int HAND_RISE = 58;
    /** The hand closes around the Saint. */
    public static final int HAND_GRAB = 100;
    public static final int ESCAPE_1 = 106, SNAP_1 = 122;   // first escape, recapture
    public static final int ESCAPE_2 = 128, SNAP_2 = 144;   // second escape, recapture
    /** The hand drags it down into the stone. */
    public static final int DRAG_START = 150, DRAG_END = 196;
    public static final int HELL_SLAM = 201;
    /** Height at which the drag starts. */
    private static final float DRAG_FROM = 2.55f;

    /**
     * Client heart-beat phase, integrated over time so a changing beat rate can't make it jump;
     * it resets after a backwards or very large time step.
     */
    public float clientHeartPhase(float animClock, float freq) {
        float dt = animClock - clientHeartTime;
        // The phase restarts from animClock * freq on the first call (NaN), when time steps back
        // by more than 1e-3, or when it jumps ahead by more than 20.
        if (Float.isNaN(clientHeartPhase) || dt < -1e-3f || dt > 20f) clientHeartPhase = animClock * freq;
        else clientHeartPhase += dt * freq;
        clientHeartTime = animClock;
        return clientHeartPhase;
    }

    /** True while the rise summon runs — server AI is off. */
    public boolean isRising() { return entityData.get(RISING) > 0; }

    /** Rise arc 0..1 for a rise timer. */
    public static float riseProgress(float rt) {
        // Also reached once the rise ends and RISING is back to 0.
        if (rt <= 0f) return 1f;            // 0 = not rising = fully risen
        // Example: rt = 140 gives (140 - 112) / 56 = 0.5, and smoothstep keeps it at 0.5.
        float k = Math.max(0f, Math.min(1f, (rt - RISE_START) / (float) (RISE_UP - RISE_START)));
        return k * k * (3f - 2f * k);
    }

    /** Start the offering rise: freeze the AI and hide the boss bar until the rise shows it again. */
    public void startSummon(ServerLevel level) {
        setNoAi(true);
        entityData.set(RISING, 1);
        bossEvent.setVisible(false);
    }

    @Override public int animAction() { return entityData.get(ACTION); }
    @Override public boolean animAlt() { return entityData.get(DARK); }
    // Server-driven transform 0..1, replicated to every client.
    @Override public float animSpecial(float partialTick) {
        int tr = entityData.get(TRANSFORMING);
        // Example: tr = 70 with partialTick 0.5 gives 70.5 / 140, about 0.50. The result is capped
        // at 1.
        return tr <= 0 ? 0f : Math.min(1f, (tr + partialTick) / (float) TRANSFORM_TICKS);
    }
    /** True while the Dark Form transformation runs. */
    public boolean isTransforming() { return entityData.get(TRANSFORMING) > 0; }
    public int transformTicks() { return entityData.get(TRANSFORMING); }

    private static final EntityDataAccessor<Boolean> DARK =
            SynchedEntityData.defineId(HollowSaint.class, EntityDataSerializers.BOOLEAN);

    // Server-only mechanics timers (not client-synced).
    private int summonCooldown = 200;
    private int screamCooldown = 120;
    private int teleportCooldown = 200;
    private int lightningCooldown = 100;
    private int ruptureCooldown = 120;
    private int actionTicks;
    private boolean phaseTwo;
    // The Watcher called during the rise, the transformation and the death rite.
    private TheWatcher watcher;

    private final ServerBossEvent bossEvent = new ServerBossEvent(
            UUID.randomUUID(),
            Component.literal("The Hollow Saint").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    public HollowSaint(EntityType<? extends HollowSaint> type, Level level) {
        super(type, level);
        this.xpReward = 500;
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.ATTACK_DAMAGE, 16.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ARMOR, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ACTION, IDLE);
        builder.define(DARK, false);
        builder.define(TRANSFORMING, 0);
        builder.define(RISING, 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Dark", entityData.get(DARK));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        boolean dark = input.getBooleanOr("Dark", false);
        entityData.set(DARK, dark);
        // phaseTwo follows the saved Dark flag, so a Saint that already transformed does not start
        // the transformation again.
        phaseTwo = dark;
        // RISING and TRANSFORMING are not saved, so a Saint reloaded mid-rise or
        // mid-transformation comes back idle. Its AI is unfrozen here so it isn't left stuck under
        // NoAi. A reload before the burst leaves Dark false, so the transformation will start
        // again below half health.
        setNoAi(false);
        if (dark) becomeDark();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage that bypasses invulnerability, such as /kill or the void, always lands, even
        // during the rise or the transformation.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurtServer(level, source, amount);
        if (isRising()) return false;
        // Invulnerable while transforming; hits only stir up wisps.
        if (isTransforming()) {
            level.sendParticles(ModRegistry.SHADOW_WISP.get(), getX(), getY() + 2.5, getZ(), 10, 0.8, 1.2, 0.8, 0.06);
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    // ---- death escape timeline (ticks since death) ----
    private static float sm(float x) { x = Math.max(0, Math.min(1, x)); return x * x * (3 - 2 * x); }
    private static float ph(float v, float a, float b) { return Math.max(0, Math.min(1, (v - a) / (b - a))); }
    private static float bumpf(float x, float a, float b) { return (x < a || x > b) ? 0 : (float) Math.sin((x - a) / (b - a) * Math.PI); }

    /** Escape torque: lifts the Saint (1) or snaps it back (0). */
    public static float escape(float d) {
        // First escape: rises over ticks 106-120, then drops back to 0 over 122-125. The second
        // does the same over 128-142 and 144-147, scaled to 0.8, so both are 0 again by
        // DRAG_START.
        float a = sm(ph(d, ESCAPE_1, SNAP_1 - 2)) * (1 - sm(ph(d, SNAP_1, SNAP_1 + 3)));
        float b = sm(ph(d, ESCAPE_2, SNAP_2 - 2)) * (1 - sm(ph(d, SNAP_2, SNAP_2 + 3))) * 0.8f;
        return Math.max(a, b);
    }

    /** The hand's yank after each escape; the second one holds. */
    public static float yank(float d) {
        // ESCAPE_1 + 16 and ESCAPE_2 + 16 fall on SNAP_1 and SNAP_2, so each yank begins at its
        // recapture. The first is a sine bump over ticks 122-132 that returns to 0. The second
        // eases up over ticks 144-148 and stays at 1 from then on.
        return Math.max(bumpf(d, ESCAPE_1 + 16, ESCAPE_1 + 26), sm(ph(d, ESCAPE_2 + 16, ESCAPE_2 + 20)));
    }

    /** The Saint's height during the death rite (blocks) — lift, struggle, escapes, then the drag down. */
    public static float deathLift(float d) {
        if (d < ESCAPE_1) {
            float rise = sm(ph(d, HAND_RISE - 30, HAND_RISE + 32)) * 3.0f;
            float twitch = (float) Math.sin(d * 0.35f) * 0.2f * ph(d, HAND_RISE - 18, HAND_RISE + 12) * (1 - ph(d, HAND_GRAB - 4, HAND_GRAB));
            return rise + twitch;
        }
        if (d < DRAG_START) return 3.0f + escape(d) * 0.9f - yank(d) * 0.45f;
        float p = ph(d, DRAG_START, DRAG_END);
        // At DRAG_START p is 0, so this picks up at 2.55, where the struggle branch ends. By
        // DRAG_END it reaches 2.55 - 11.5 = -8.95 blocks.
        return DRAG_FROM - (float) Math.pow(p, 1.7) * 11.5f; // gathers speed on the way down
    }

    /** The hand's height — rises from below, follows the struggle, then sinks with the Saint. */
    public static float handHeight(float d) {
        if (d < HAND_RISE) return -16f;
        if (d < ESCAPE_1) {
            float p = ph(d, HAND_RISE, HAND_GRAB - 4);
            float e = 1 - (1 - p) * (1 - p) * (1 - p);
            return -16f + e * 17.6f + (float) Math.sin(d * 0.21f) * 0.15f * (1 - ph(d, HAND_GRAB - 8, HAND_GRAB));
        }
        if (d < DRAG_START) return 1.6f - yank(d) * 0.45f; // dips with the yank
        // At DRAG_START this is 2.55 - 1.4 = 1.15, the same as the struggle branch's 1.6 - 0.45,
        // so the hand follows the Saint without a jump.
        return deathLift(d) - 1.4f;                        // the drag: joined at the grip
    }

    /** The grip's closure; eases while the Saint wrenches free, tightens with each yank. */
    public static float handGrip(float d) {
        float clench = sm(ph(d, HAND_GRAB - 2, HAND_GRAB + 6));
        // The yank term is added on top of the clench, so the grip can go past 1. After the second
        // yank it holds at 1.18.
        return clench * (1 - escape(d) * 0.5f) + yank(d) * 0.18f;
    }

    @Override protected int extraDeathDuration() { return DEATH_EXTRA; }

    /** The death rite: the Watcher is called, a hell rift opens and the Saint is dragged down. */
    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        double x = getX(), y = getY(), z = getZ();
        // A Watcher still called from an earlier phase is dismissed first, so only one serves the
        // death rite.
        if (tick == 1) {
            level.playSound(null, x, y, z, ModRegistry.SAINT_DEATH.get(), SoundSource.HOSTILE, 5f, 1.0f);
            if (watcher != null && !watcher.isRemoved()) watcher.dismiss();
            watcher = callWatcher(level, position().add(0.0, 0.15, 0.0), 1);
            sayToAll(level, "no. you don't get to stay up here.");
        }
        if (tick == HELL_OPEN) {
            if (watcher != null) {
                watcher.setBeaming(true);
                level.playSound(null, watcher.getX(), watcher.getY(), watcher.getZ(), ModRegistry.WATCHER_BEAM.get(), SoundSource.HOSTILE, 3.0f, 0.7f);
            }
            HollowRift hell = HollowRift.hell(level, position(), this);
            if (hell != null) level.addFreshEntity(hell);
        }
        // The beam sound repeats every 50 ticks after HELL_OPEN: at ticks 64, 114 and 164.
        if (tick > HELL_OPEN && tick < HELL_BEAM_END && (tick - HELL_OPEN) % 50 == 0 && watcher != null) {
            level.playSound(null, watcher.getX(), watcher.getY(), watcher.getZ(), ModRegistry.WATCHER_BEAM.get(), SoundSource.HOSTILE, 2.2f, 0.7f);
        }
        if (tick == HELL_BEAM_END && watcher != null) watcher.setBeaming(false);
        if (tick == 30) sayToAll(level, "they've been waiting for you down there.");
        // screams every 10 ticks, rising in pitch, until the drag ends
        if (tick >= 28 && tick < DRAG_END && tick % 10 == 0) {
            // Screams fall on ticks 30 to 190 in steps of 10. Pitch goes from 0.5 + 30 * 0.004 =
            // 0.62 to 1.26.
            level.playSound(null, x, y + 3.0, z, ModRegistry.SCREAM.get(), SoundSource.HOSTILE, 2.5f, 0.5f + tick * 0.004f);
        }
        // the hand rises
        if (tick == HAND_RISE) {
            level.playSound(null, x, y, z, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 4f, 0.45f);
            level.playSound(null, x, y, z, SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 3f, 0.4f);
        }
        // Ticks 110 and 132 fall inside the first and second escapes.
        if (tick == 110 || tick == 132) {
            level.playSound(null, x, y + 3.0, z, ModRegistry.SAINT_ROAR.get(), SoundSource.HOSTILE, 4f, 0.75f);
        }
        // each recapture
        if (tick == SNAP_1 || tick == SNAP_2) {
            level.playSound(null, x, y + 3.0, z, SoundEvents.WARDEN_ATTACK_IMPACT, SoundSource.HOSTILE, 4f, 0.45f);
            level.playSound(null, x, y + 3.0, z, SoundEvents.SKELETON_HURT, SoundSource.HOSTILE, 3f, 0.4f);
            level.playSound(null, x, y, z, SoundEvents.WARDEN_ROAR, SoundSource.HOSTILE, 3.0f, 0.6f);
        }
        // the grip closes: impact + a high-pitched roar
        if (tick == 102) {
            level.playSound(null, x, y + 3.0, z, SoundEvents.WARDEN_ATTACK_IMPACT, SoundSource.HOSTILE, 4f, 0.5f);
            level.playSound(null, x, y + 3.0, z, ModRegistry.SAINT_ROAR.get(), SoundSource.HOSTILE, 4f, 1.4f);
        }
        if (tick == 209) sayToAll(level, "there. it's home.");
        // the Watcher's job is done — he leaves once the Saint is under the floor.
        if (tick == DRAG_END + 30 && watcher != null) { watcher.dismiss(); watcher = null; }
    }

    private void sayToAll(ServerLevel level, String line) {
        for (ServerPlayer p : nearbyPlayers(level, 64.0)) p.sendSystemMessage(net.zensalio.event.HauntingEvents.watcherSays(line));
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 32.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override public boolean fireImmune() { return true; }

    /**
     * Together with persistence in the constructor, this keeps the boss from ever despawning.
     */
    @Override public boolean removeWhenFarAway(double distSqr) { return false; }

    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    /**
     * Players are cleared from the bar before removal, so it doesn't stay on their screens.
     */
    @Override public void remove(RemovalReason reason) { bossEvent.removeAllPlayers(); super.remove(reason); }

    @Override
    public void tick() {
        super.tick();
        // The boss's heartbeat, every 36 ticks while alive.
        if (level() instanceof ServerLevel beat && isAlive() && tickCount % 36 == 0) {
            beat.playSound(null, getX(), getY() + 2.0, getZ(),
                    ModRegistry.SAINT_HEARTBEAT.get(), SoundSource.HOSTILE, 2.5f, 1.0f);
        }
        if (!(level() instanceof ServerLevel level)) return;
        // Updated before the dying check, so the bar keeps tracking health through the death rite.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (isDeadOrDying()) return; // death owns the scene — no more summons, shouts, or attacks
        // During the transformation this countdown never reaches zero on its own. It starts at
        // TRANSFORM_TICKS + 5, and transformTick clears ACTION and actionTicks first.
        if (actionTicks > 0 && --actionTicks == 0) entityData.set(ACTION, IDLE);

        // The rise and the transformation own the Saint while they run.
        if (isRising()) { riseTick(level); return; }
        if (isTransforming()) { transformTick(level); return; }

        // phaseTwo is set before the transformation starts, so it triggers only once. The rise
        // branch above takes priority over it.
        if (!phaseTwo && getHealth() < getMaxHealth() * 0.5f) {
            phaseTwo = true;
            startTransform(level);
            return;
        }

        LivingEntity target = getTarget();
        if (target == null) return;

        // The cooldowns below only count down while there is a target, so they pause when the
        // Saint loses its target.
        if (--summonCooldown <= 0) {
            // Phase two summons more often and more at once.
            summonCooldown = phaseTwo ? 220 : 340;
            summon(level, target, phaseTwo ? 3 : 2);
        }
        if (--screamCooldown <= 0) {
            screamCooldown = phaseTwo ? 140 : 180;
            staticScream(level);
        }
        // Phase two: a periodic teleport behind its prey.
        if (phaseTwo && target instanceof Player player && --teleportCooldown <= 0) {
            teleportCooldown = 200;
            Vec3 spot = findSpotNear(level, player, player.getViewVector(1f).scale(-1), 4.0);
            if (spot != null) {
                // A vanish puff where it stood, wisps and embers where it reappears.
                level.sendParticles(ModRegistry.SHADOW_WISP.get(), getX(), getY() + 2.0, getZ(), 45, 0.6, 1.5, 0.6, 0.09);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.VANISH.get(), SoundSource.HOSTILE, 2.5f, 0.6f);
                teleportTo(spot.x, spot.y, spot.z);
                level.sendParticles(ModRegistry.SHADOW_WISP.get(), spot.x, spot.y + 2.0, spot.z, 30, 0.6, 1.5, 0.6, 0.07);
                level.sendParticles(ModRegistry.VOID_EMBER.get(), spot.x, spot.y + 2.0, spot.z, 20, 0.5, 1.4, 0.5, 0.05);
            }
        }
        // Phase two: abyssal ruptures under the players, only while no other action plays.
        if (phaseTwo && --ruptureCooldown <= 0 && entityData.get(ACTION) == IDLE) {
            ruptureCooldown = 170 + random.nextInt(70);
            abyssalRupture(level);
        }
        // Phase two: lightning strikes near every player in range.
        if (phaseTwo && --lightningCooldown <= 0) {
            lightningCooldown = 100;
            // These are real bolts, landing within 3 blocks of each player's x and z at the
            // player's own Y.
            for (ServerPlayer p : nearbyPlayers(level, 32)) {
                LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
                if (bolt != null) {
                    bolt.setPos(p.getX() + (random.nextDouble() - 0.5) * 6.0, p.getY(),
                            p.getZ() + (random.nextDouble() - 0.5) * 6.0);
                    level.addFreshEntity(bolt);
                }
            }
        }
    }

    // --- the offering rite (summon) -----------------------------------------------------------

    /** One tick of the rise — advances the synced timer and fires the set pieces. */
    private void riseTick(ServerLevel level) {
        // RISING starts at 1 in startSummon, so the first tick handled here is rt = 2. rt is
        // stored only at the end, and the final tick clears it to 0 instead.
        int rt = entityData.get(RISING) + 1;
        setDeltaMovement(Vec3.ZERO);
        double x = getX(), y = getY(), z = getZ();

        if (rt == 8) level.playSound(null, x, y, z, ModRegistry.RELIQUARY_OFFER.get(), SoundSource.HOSTILE, 4f, 0.6f);
        // the quickening heart: beats come faster and higher until the rise starts.
        if (rt >= RISE_GATHER && rt < RISE_START) {
            // The divisor shrinks from 20 at rt 50 to the floor of 5 by rt 110. A beat fires only
            // when the offset divides evenly by the current value, so the spacing is uneven rather
            // than a steady interval. Pitch climbs from 0.7 to about 1.07 by rt 111.
            int every = Math.max(5, 20 - (rt - RISE_GATHER) / 4);
            if ((rt - RISE_GATHER) % every == 0) {
                level.playSound(null, x, y + 3.0, z, ModRegistry.SAINT_HEARTBEAT.get(), SoundSource.HOSTILE, 3.0f, 0.7f + (rt - RISE_GATHER) * 0.006f);
            }
        }
        if (rt == RISE_START) level.playSound(null, x, y, z, ModRegistry.SAINT_TRANSFORM.get(), SoundSource.HOSTILE, 4f, 0.75f);

        // The Watcher: called at RISE_WATCHER, beaming from RISE_WATCHER_BEAM to RISE_WATCHER_END,
        // dismissed 30 ticks later.
        if (rt == RISE_WATCHER && watcher == null) {
            // At rt 30 the orb is still at its full ORB_HEIGHT of 3.4, so the Watcher aims there.
            // The null check leaves an already-called Watcher in place.
            watcher = callWatcher(level, position().add(0.0, orbHeight(rt), 0.0), 2);
        }
        if (rt == RISE_WATCHER_BEAM && watcher != null) {
            watcher.setBeaming(true);
            level.playSound(null, watcher.getX(), watcher.getY(), watcher.getZ(),
                    ModRegistry.WATCHER_BEAM.get(), SoundSource.HOSTILE, 3.0f, 0.8f);
        }
        if (rt == RISE_WATCHER_END && watcher != null) watcher.setBeaming(false);
        // Dismissed at rt 194, before the rise ends at RISE_TICKS (210).
        if (rt == RISE_WATCHER_END + 30 && watcher != null) { watcher.dismiss(); watcher = null; }

        // stone cracking while it rises.
        if (rt > RISE_START && rt < RISE_UP && rt % 6 == 0) {
            level.playSound(null, x, y, z, SoundEvents.DEEPSLATE_BREAK, SoundSource.HOSTILE, 2.0f, 0.5f);
        }

        if (rt == RISE_ROAR) {
            level.playSound(null, x, y + 4, z, ModRegistry.SAINT_SUMMON_ROAR.get(), SoundSource.HOSTILE, 6f, 1.0f);
            // The boss bar comes back at the roar. The end of the rise sets it visible again in
            // case this tick was missed.
            bossEvent.setVisible(true);
            // the roar throws nearby players back, weaker with distance.
            for (ServerPlayer p : nearbyPlayers(level, 14.0)) {
                // Y is zeroed so the throw is horizontal. The distance is floored at 1, so
                // strength runs from 1.8 * (1 - 1/18) + 0.5, about 2.2, at d = 1 down to about 0.9
                // at d = 14.
                Vec3 out = p.position().subtract(position()).multiply(1, 0, 1);
                double d = Math.max(1.0, out.length());
                out = out.normalize();
                p.knockback(1.8 * (1.0 - d / 18.0) + 0.5, -out.x, -out.z, damageSources().mobAttack(this), 0f, false);
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0));
            }
            for (int i = 0; i < 4; i++) {
                // Four visual-only bolts, 90 degrees apart and turned 0.6 rad, 7 blocks out.
                // Unlike this roar, the burst knockback skips creative players.
                double a = i * Math.PI / 2 + 0.6;
                lightningVisual(level, x + Math.cos(a) * 7.0, y, z + Math.sin(a) * 7.0);
            }
            entityData.set(ACTION, SCREAM);
            actionTicks = 30;
        }

        if (rt >= RISE_TICKS) {
            if (watcher != null) { watcher.dismiss(); watcher = null; } // safety net — the call normally ends above
            entityData.set(RISING, 0);
            setNoAi(false);
            bossEvent.setVisible(true);
            return; // the rise is spent; combat resumes next tick
        }
        entityData.set(RISING, rt);
    }

    private static void lightningVisual(ServerLevel level, double x, double y, double z) {
        LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
        if (bolt != null) {
            bolt.setPos(x, y, z);
            bolt.setVisualOnly(true);
            level.addFreshEntity(bolt);
        }
    }

    // --- the Dark Form transformation ---------------------------------------------------------

    private void startTransform(ServerLevel level) {
        setNoAi(true);
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        entityData.set(TRANSFORMING, 1);
        // The extra 5 ticks keep the countdown in tick() from resetting ACTION to IDLE before
        // transformTick ends the transformation itself.
        setAction(TRANSFORM, TRANSFORM_TICKS + 5); // action marker only; transformTick clears it and unfreezes
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SAINT_ROAR.get(), SoundSource.HOSTILE, 4f, 0.6f);
        List<ServerPlayer> nearby = nearbyPlayers(level, 48.0);
        for (ServerPlayer p : nearby) {
            p.sendSystemMessage(net.zensalio.event.HauntingEvents.watcherSays("you're hurting it. let me help."));
        }
        // The Watcher aims at the Saint's chest.
        Vec3 beamOrigin = position().add(0.0, getBbHeight() * 0.58 + 1.1, 0.0);
        watcher = callWatcher(level, beamOrigin, 0);
    }

    /**
     * Call the Watcher: reuse the nearest hanging Watcher with line of sight toward {@code aimPoint};
     * otherwise spawn one on a ring around the Saint, preferring a spot with line of sight, then the
     * first free ring spot, then a fixed offset. Returns the Watcher, or null if spawning failed.
     */
    private TheWatcher callWatcher(ServerLevel level, Vec3 aimPoint, int strain) {
        List<ServerPlayer> nearby = nearbyPlayers(level, 48.0);
        // 1) Reuse a hanging Watcher if one has line of sight.
        TheWatcher hanging = null;
        double nearestSqr = Double.MAX_VALUE;
        // Only hanging Watchers within 40 blocks of the Saint's box are considered. Of those, the
        // nearest one with a clear line from its beam origin to the aim point wins.
        for (TheWatcher w : level.getEntitiesOfClass(TheWatcher.class, getBoundingBox().inflate(40.0), TheWatcher::isHanging)) {
            double d = w.distanceToSqr(this);
            if (d < nearestSqr && hasSight(level, w.beamOrigin(this), aimPoint)) {
                nearestSqr = d; hanging = w;
            }
        }
        if (hanging != null) {
            hanging.enlistFor(this, strain);
            level.sendParticles(ModRegistry.SHADOW_WISP.get(), hanging.getX(), hanging.getY() + 1.6, hanging.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
            level.playSound(null, hanging.getX(), hanging.getY(), hanging.getZ(), ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 2.0f, 0.6f);
            return hanging;
        }

        // 2) Otherwise search rings around the Saint, angled off the direction of the first nearby player.
        Vec3 toward = nearby.isEmpty() ? new Vec3(1, 0, 0)
                : nearby.get(0).position().subtract(position());

        Vec3 spawnPos = null, ringFallback = null;
        // Three rings, 9 down to 5 blocks.
        rings:
        for (double dist : new double[] {9.0, 7.0, 5.0}) {
            // Angles are tried in this order, each with a random sign. Each one rotates the toward
            // vector in the XZ plane.
            for (double baseDeg : new double[] {55, -55, 80, -80, 30, -30, 120, -120, 0, 180}) {
                double rad = Math.toRadians(random.nextBoolean() ? baseDeg : -baseDeg);
                Vec3 dir = new Vec3(toward.x * Math.cos(rad) - toward.z * Math.sin(rad), 0,
                        toward.x * Math.sin(rad) + toward.z * Math.cos(rad));
                Vec3 pos = CreepypastaEntity.findSpotNear(level, position(), dir, dist);
                if (pos != null) {
                    // The first free spot is kept even without sight, as the second choice.
                    if (ringFallback == null) ringFallback = pos;
                    Vec3 toward2 = new Vec3(aimPoint.x - pos.x, 0, aimPoint.z - pos.z);
                    // The beam's start: 1.8 * 1.04 up, and 0.75 toward the aim point. The zero
                    // check avoids normalizing a zero vector when the spot is directly under the
                    // aim point.
                    Vec3 handTip = pos.add(0, 1.8*1.04, 0) // the Watcher's beam leaves from its hands
                            .add(toward2.lengthSqr() < 1e-4 ? Vec3.ZERO : toward2.normalize().scale(0.75));
                    // Both the hands and the chest need a clear line to the aim point.
                    if (hasSight(level, handTip, aimPoint) && hasSight(level, pos.add(0, 1.6, 0), aimPoint)) {
                        spawnPos = pos; break rings;
                    }
                }
            }
        }
        // The last fallback, 3 blocks along +x, is used without any check.
        if (spawnPos == null) spawnPos = ringFallback != null ? ringFallback : position().add(3.0, 0.0, 0.0);

        TheWatcher spawned = ModRegistry.THE_WATCHER.get().create(level, EntitySpawnReason.TRIGGERED);
        if (spawned != null) {
            spawned.snapTo(spawnPos.x, spawnPos.y, spawnPos.z, 0f, 0f);
            spawned.summonedFor(this, strain);
            level.addFreshEntity(spawned);
            level.sendParticles(ModRegistry.SHADOW_WISP.get(), spawnPos.x, spawnPos.y + 1.2, spawnPos.z, 40, 0.3, 0.9, 0.3, 0.05);
            level.playSound(null, spawnPos.x, spawnPos.y, spawnPos.z, ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 2.0f, 0.6f);
        }
        // Null when create fails, and every caller checks the Watcher for null before using it.
        return spawned;
    }

    /** True if a straight world-geometry line from {@code from} to {@code to} is unobstructed. */
    private boolean hasSight(ServerLevel level, Vec3 from, Vec3 to) {
        // Only block collision shapes count; fluids are ignored. MISS means nothing was in the
        // way.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    private void transformTick(ServerLevel level) {
        // Stored before anything else, so animSpecial on clients reads this tick's value.
        int tr = entityData.get(TRANSFORMING) + 1;
        entityData.set(TRANSFORMING, tr);
        // Held in place; only a downward fall is kept.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        double x = getX(), y = getY(), z = getZ();
        double beamY = y + getBbHeight() * 0.58;

        // The Watcher's beam starts; nearby players are darkened.
        if (tr == BEAM_START) {
            if (watcher != null) {
                watcher.setBeaming(true);
                level.playSound(null, watcher.getX(), watcher.getY(), watcher.getZ(), ModRegistry.WATCHER_BEAM.get(), SoundSource.HOSTILE, 3.0f, 1.0f);
            }
            for (ServerPlayer p : nearbyPlayers(level, 32.0)) {
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0, false, false));
            }
        }

        // The quickening heartbeat — louder, higher and more frequent up to the burst.
        if (tr > BEAM_START && tr < BURST_TICK) {
            // k goes from 0 to 1 over ticks 22-110, and the interval shrinks from 18 to 4. For
            // example, tr = 66 gives k = 0.5 and an interval of 11. The test uses the absolute
            // tick, not an offset from BEAM_START.
            float k = (tr - BEAM_START) / (float) (BURST_TICK - BEAM_START);
            int beatInterval = Math.max(4, 18 - (int) (k * 14));
            if (tr % beatInterval == 0) {
                level.playSound(null, x, y + getBbHeight() * 0.58, z, ModRegistry.SAINT_HEARTBEAT.get(),
                        SoundSource.HOSTILE, 2.5f + k * 1f, 1.0f + k * 0.4f);
            }
        }
        // Tick 98, twelve ticks before the burst.
        if (tr == BURST_TICK - 12) level.playSound(null, x, beamY, z, ModRegistry.SAINT_TRANSFORM.get(), SoundSource.HOSTILE, 5f, 1.0f);

        // The Dark Form unveils with a sonic burst that throws back nearby non-creative players.
        if (tr == BURST_TICK) {
            // DARK is set together with the server-side speed and boss bar change, so clients
            // switch form on the same tick.
            entityData.set(DARK, true);
            becomeDark();
            level.playSound(null, x, beamY, z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 4f, 0.55f);
            for (ServerPlayer p : nearbyPlayers(level, 14.0)) {
                if (p.isCreative()) continue;
                Vec3 out = p.position().subtract(position());
                p.knockback(1.4, -out.x, -out.z, damageSources().mobAttack(this), 0f, false);
            }
            if (watcher != null) watcher.setBeaming(false);
        }
        if (tr == 122) for (ServerPlayer p : nearbyPlayers(level, 48.0))
            p.sendSystemMessage(net.zensalio.event.HauntingEvents.watcherSays("there. now it can see you properly."));
        // The Watcher leaves after the burst.
        if (tr == BURST_TICK + 18) {
            if (watcher != null) { watcher.dismiss(); watcher = null; }
        }
        // The cooldowns are staggered so the attacks arrive one by one: lightning at 40, scream at
        // 50, teleport at 60, rupture at 90. The summon cooldown keeps counting from where it was.
        if (tr >= TRANSFORM_TICKS) {
            entityData.set(TRANSFORMING, 0);
            setNoAi(false); // unfreeze: the Dark Form takes the fight
            entityData.set(ACTION, IDLE);
            actionTicks = 0;
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SAINT_ROAR.get(), SoundSource.HOSTILE, 4f, 0.5f);
            // Short cooldowns so the phase-two attacks start soon, staggered.
            teleportCooldown = 60;
            lightningCooldown = 40;
            screamCooldown = 50;
            ruptureCooldown = 90;
        }
    }

    /** Switch to the Dark Form's speed and boss bar. */
    private void becomeDark() {
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.32);
        bossEvent.setName(Component.literal("The Hollow Saint").withStyle(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
        bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
        bossEvent.setDarkenScreen(true);
    }

    /**
     * The range inflates the bounding box, so the area is a box and its corners reach further than
     * range. Spectators are excluded; creative players are included unless the caller filters
     * them.
     */
    private List<ServerPlayer> nearbyPlayers(ServerLevel level, double range) {
        return level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(range),
                p -> !p.isSpectator());
    }

    /** Open portal rifts around the target that bring in random summonable Creepypasta. */
    private void summon(ServerLevel level, LivingEntity target, int count) {
        setAction(SUMMON, 40);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SAINT_SUMMON.get(), SoundSource.HOSTILE, 3f, 1f);
        List<EntityType<? extends CreepypastaEntity>> types = ModRegistry.summonableCreepypastas();
        for (int i = 0; i < count; i++) {
            // The summonable list must not be empty: nextInt(0) throws.
            EntityType<? extends CreepypastaEntity> type = types.get(random.nextInt(types.size()));
            Vec3 spot = null;
            double angle = random.nextDouble() * Math.PI * 2;
            Vec3 dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            if (target instanceof Player player) {
                // 5-8 blocks from a player target, or 4-6 from the Saint otherwise. Spots that
                // fail are skipped, so fewer than count rifts may open.
                spot = findSpotNear(level, player, dir, 5 + random.nextInt(4));
            } else {
                spot = findSpotNear(level, position(), dir, 4 + random.nextInt(3));
            }
            if (spot == null) continue;
            HollowRift portal = HollowRift.portal(level, spot, type, this);
            if (portal != null) level.addFreshEntity(portal);
        }
    }

    /** Phase two: open abyssal ruptures beneath up to four non-creative players. */
    private void abyssalRupture(ServerLevel level) {
        setAction(RUPTURE, 36);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SAINT_ROAR.get(), SoundSource.HOSTILE, 3.5f, 0.45f);
        int fired = 0;
        for (ServerPlayer p : nearbyPlayers(level, 24.0)) {
            if (p.isCreative()) continue;
            Vec3 spot = groundBelow(level, p.position());
            if (spot == null) continue;
            HollowRift rift = HollowRift.rupture(level, spot, this);
            if (rift != null) level.addFreshEntity(rift);
            // The count includes spots where the rift itself came back null.
            if (++fired >= 4) break;
        }
    }

    /** The standing spot on solid ground up to 9 blocks under {@code pos}, or null. */
    private static Vec3 groundBelow(ServerLevel level, Vec3 pos) {
        BlockPos.MutableBlockPos m = BlockPos.containing(pos).mutable();
        for (int i = 0; i < 9; i++) {
            // Checks the block under m, and returns m's own Y, the air block to stand in. The
            // caller's x and z are kept as they are.
            if (level.getBlockState(m.below()).isSolid()) return new Vec3(pos.x, m.getY(), pos.z);
            m.move(Direction.DOWN);
        }
        return null;
    }

    /** The static scream — darkness and nausea plus a knockback blast. */
    private void staticScream(ServerLevel level) {
        setAction(SCREAM, 30);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.SAINT_ROAR.get(), SoundSource.HOSTILE, 4f, 1f);
        level.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY() + 3, getZ(), 1, 0, 0, 0, 0);
        for (ServerPlayer p : nearbyPlayers(level, 14.0)) {
            if (p.isCreative()) continue;
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0));
            p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0));
            Vec3 out = p.position().subtract(position());
            // Fixed strength 1.6, however far the player stands.
            p.knockback(1.6, -out.x, -out.z, damageSources().mobAttack(this), 0f, false);
        }
    }

    private void setAction(int action, int ticks) {
        entityData.set(ACTION, action);
        actionTicks = ticks;
    }

    @Override public int getAmbientSoundInterval() { return 160; }

    @Override protected SoundEvent getAmbientSound() { return ModRegistry.SAINT_AMBIENT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.SAINT_HURT.get(); }
    /**
     * Null keeps the usual death sound from playing over the rite.
     */
    @Override protected SoundEvent getDeathSound() { return null; } // the death rite plays its own sound
    @Override protected SoundEvent getAttackSound() { return ModRegistry.SAINT_ATTACK.get(); }
    @Override protected int getAttackSoundGap() { return 110; }
}
