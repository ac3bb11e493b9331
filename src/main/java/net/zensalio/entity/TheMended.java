/*
 * Runs a three-phase boss fight. It starts with a scripted forging sequence once startForging is
 * given an altar and a list of head positions. Next comes a fight built from timed acts, and it
 * ends with a long staged death that drops the loot. Each server tick goes to riseTick while the
 * synced rising counter is positive. After that it goes to the tick method of the current act, or
 * to choose, which starts the next act based on cooldowns, distance and line of sight. hurtServer
 * caps damage at 60% and 25% of max health, which queues the TEAR and IRON acts that move the
 * synced phase from 1 to 2 to 3. Synced data carries the rising counter, phase, altar, chain
 * target and lamp target to clients, while cooldowns and act bookkeeping stay on the server.
 */
package net.zensalio.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.block.MendingAltarBlock;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.event.HauntState;
import net.zensalio.event.HauntingEvents;

/**
 * Boss forged at the mending altar from the harvested heads; fights in three phases.
 */
public class TheMended extends Act2Creature implements LampBeamer {

    /**
     * Act ids passed to act() and compared with currentAct(); 0 means no act, and that is the only
     * state in which tick calls choose. The id and _TICKS pairs below share one namespace, so an
     * id must stay unique among ids, but it may equal a duration.
     */
    public static final int CLEAVE = 1;
    public static final int HOOK = 2;
    public static final int CHARGE = 3;
    public static final int STUNNED = 4;
    public static final int SWEEP = 5;
    public static final int TEAR = 6;
    public static final int SCREECH = 7;
    public static final int GLIDE = 8;
    public static final int MIST = 9;
    public static final int MAUL = 10;
    public static final int IRON = 11;
    public static final int MEND = 12;
    public static final int SLAM = 13;
    public static final int STAGGER = 14;
    public static final int LAND = 15;
    /**
     * A duration, not an act id. It is also returned by swingTicks.
     */
    public static final int LAND_TICKS = 16;
    /**
     * Act id for the close-range stab flurry; its length is NEEDLES_TICKS.
     */
    public static final int NEEDLES = 16;
    public static final int NEEDLES_TICKS = 34;
    /**
     * Act ticks on which a needle stab lands. The swing sound plays two ticks before each one.
     */
    public static final int[] NEEDLE_HITS = {10, 15, 20, 25};
    public static final int LAMP = 17;
    public static final int LAMP_TICKS = 56;
    public static final int LAMP_START = 14;
    public static final int LAMP_END = 42;
    public static final int CROWS = 18;
    public static final int CROWS_TICKS = 50;
    public static final int CLEAVE_TICKS = 30;
    /**
     * Two cleave strikes: a light one on tick 11 and a heavier, harder-knocking one on tick 21.
     */
    public static final int[] CLEAVE_HITS = {11, 21};
    /**
     * Hook timeline: the chain latches at 12 + 5 = tick 17 and pulls the victim until tick 31. On
     * tick 37 (HOOK_TICKS - 1) it may chain straight into a cleave.
     */
    public static final int HOOK_WINDUP = 12;
    public static final int HOOK_FLY = 5;
    public static final int HOOK_HOLD = 14;
    public static final int HOOK_TICKS = 38;
    /**
     * The total charge act length is windup + run = 54 ticks. The direction locks when the windup
     * ends on tick 18.
     */
    public static final int CHARGE_WINDUP = 18;
    public static final int CHARGE_RUN = 36;
    public static final int STUN_TICKS = 60;
    public static final int SWEEP_TICKS = 30;
    public static final int SWEEP_HIT = 16;
    public static final int TEAR_TICKS = 84;
    public static final int TEAR_SCREAM = 52;
    public static final int SCREECH_TICKS = 44;
    public static final int SCREECH_AT = 12;
    public static final int GLIDE_CROUCH = 10;
    /**
     * Launch happens on tick 10 (GLIDE_CROUCH). The fall-speed cap holds until GLIDE_TICKS - 30 =
     * tick 40.
     */
    public static final int GLIDE_TICKS = 70;
    public static final int MIST_TICKS = 44;
    public static final int MIST_AT = 16;
    public static final int MAUL_TICKS = 28;
    /**
     * The first two maul hits are light. The third hits harder, knocks back more and causes
     * bleeding.
     */
    public static final int[] MAUL_HITS = {8, 14, 21};
    public static final int IRON_TICKS = 110;
    /**
     * On tick 86 of the 110-tick IRON act, the phase flips to 3 and the armor rises.
     */
    public static final int IRON_STAND = 86;
    public static final int MEND_TICKS = 116;
    /**
     * Mend heals only strictly between ticks 14 and 102, on every tenth tick after 14.
     */
    public static final int MEND_SEW = 14;
    public static final int MEND_RISE = 102;
    public static final int SLAM_TICKS = 44;
    public static final int SLAM_AT = 18;
    public static final int STAGGER_TICKS = 50;
    /**
     * Fractions of max health. With 750 max health, phase 1 stops at 450 HP and phase 2 stops at
     * 187.5 HP.
     */
    public static final float TEAR_AT = 0.6F;
    public static final float IRON_AT = 0.25F;
    /**
     * Length in ticks of the forging sequence that riseTick plays. The constants below are ticks
     * of the rising counter.
     */
    public static final int RISE_TICKS = 610;
    /**
     * Rising ticks on which each of the seven watcher lines in riseTick is sent. They are 72 ticks
     * apart, and index i matches lines[i].
     */
    public static final int[] LINE_AT = {20, 92, 164, 236, 308, 380, 452};
    /**
     * Head i gives its agony cry on tick 104 + 10*i, so nine heads cry from 104 to 184.
     */
    public static final int AGONY_START = 104;
    public static final int AGONY_EACH = 10;
    /**
     * The watcher beam is switched on at 250 and off at 470, with a repeat sound on 300, 350, 400
     * and 450.
     */
    public static final int WATCHER_BEAM = 250;
    public static final int WATCHER_BEAM_END = 470;
    /**
     * Head i is torn away on tick 322 + 9*i, so nine heads are harvested from 322 to 394, just
     * before FORM at 404.
     */
    public static final int HARVEST_START = 322;
    public static final int HARVEST_EACH = 9;
    public static final int CHAINS_DOWN = 388;
    public static final int FORM = 404;
    public static final int HAMMER_START = 410;
    /**
     * Hammer strikes on 410, 422, ... up to 518, which gives ten strikes, since 530 would pass
     * HAMMER_END.
     */
    public static final int HAMMER_EVERY = 12;
    public static final int HAMMER_END = 520;
    public static final int STAND_START = 470;
    public static final int STAND_END = 540;
    public static final int CHAINS_SNAP = 548;
    public static final int ROAR = 556;
    /**
     * Height above the feet of the point used as the watcher's aim and for the chain sounds.
     */
    public static final float KNOT_HEIGHT = 3.2F;

    /**
     * Death timeline offsets. The D_ values are counted from D_BOLTS = 6: hook at 38, wings at 58,
     * shatter at 90, lamp at 108, hands at 124, face at 146, and the soul release at 160.
     */
    public static final int DEATH_EXTRA = 200;
    public static final int D_BOLTS = 6;
    public static final int D_HOOK_OFF = D_BOLTS + 32;
    public static final int D_WINGS_OFF = D_BOLTS + 52;
    public static final int D_KNEEL = D_BOLTS + 66;
    public static final int D_SHATTER = D_BOLTS + 84;
    public static final int D_LAMP_OUT = D_BOLTS + 102;
    public static final int D_HANDS = D_BOLTS + 118;
    public static final int D_FACE = D_BOLTS + 140;
    public static final int D_RELEASE = D_BOLTS + 154;

    public static final double BACK_FORWARD = 1.1;
    public static final double BACK_UP = 1.9;

    /**
     * Rising counter. 0 means forging is over; 1 to 609 is the current tick of the sequence.
     */
    private static final EntityDataAccessor<Integer> RISING =
            SynchedEntityData.defineId(TheMended.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(TheMended.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<BlockPos> ALTAR =
            SynchedEntityData.defineId(TheMended.class, EntityDataSerializers.BLOCK_POS);
    /**
     * Entity id of the hook victim, or -1 for no chain. CHAIN_HELD marks whether the hook has
     * latched yet.
     */
    private static final EntityDataAccessor<Integer> CHAIN_TO =
            SynchedEntityData.defineId(TheMended.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CHAIN_HELD =
            SynchedEntityData.defineId(TheMended.class, EntityDataSerializers.BOOLEAN);

    /**
     * The boss bar. It is hidden during forging and shown at the roar. Its name, color and
     * darkening change at each phase transition.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            UUID.randomUUID(), Component.literal("The Mended")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Ticks until each ability can be chosen again. They count down once per standing tick in
     * cooldowns() and may go negative; choose only checks for <= 0. The starting values delay each
     * ability after the rise.
     */
    private int hookCd = 60;
    private int chargeCd = 120;
    private int sweepCd = 40;
    private int screechCd = 60;
    private int glideCd = 140;
    private int mistCd = 100;
    private int slamCd = 80;
    private int mendCd = 300;
    private int needlesCd = 120;
    private int lampCd = 200;
    private int crowsCd = 260;

    /**
     * Victim of the crow swarm, fixed when CROWS starts so the swarm keeps following that entity
     * even if the target changes. Cleared on act tick 46.
     */
    private LivingEntity crowed;
    /**
     * Beam strength set through setClientBeam and read back through clientBeam; it is not synced.
     */
    private float clientBeam;
    /**
     * Entity id the lamp beam is on, or -1 when the beam is off. beamTarget resolves it on either
     * side.
     */
    private static final EntityDataAccessor<Integer> LAMP_ON =
            SynchedEntityData.defineId(TheMended.class, EntityDataSerializers.INT);

    /**
     * Ticks during which choose starts nothing new. It is set after most acts to force a breather,
     * and it counts down to zero in cooldowns().
     */
    private int specialGap;
    /**
     * Counts choose calls spent far from the target with finished navigation. It rises by 1 and
     * decays by 2, and past 50 it forces a hook or a glide.
     */
    private int stuckTicks;
    /**
     * Set by hurtServer when damage hits a phase threshold. tick consumes it on the next tick with
     * no act running.
     */
    private boolean pendingTear;
    private boolean pendingIron;
    private boolean chargeHit;
    /**
     * Flat unit direction of the charge. It is re-aimed during the windup and then held fixed for
     * the run.
     */
    private Vec3 chargeDir = Vec3.ZERO;
    private boolean launched;
    private float mendDamage;
    /**
     * Ids already hit by the current slam ring, so that each entity is struck at most once per
     * slam. Cleared when a slam starts.
     */
    private final Set<Integer> ringHit = new HashSet<>();

    /**
     * Watcher enlisted or summoned during forging. It is dismissed and cleared after the roar, or
     * when forging ends.
     */
    private TheWatcher watcher;

    /**
     * Head positions, sorted by angle around the altar. Index i decides when that head cries and
     * when it is harvested.
     */
    private final List<BlockPos> heads = new ArrayList<>();

    /**
     * Recorded when vanilla death loot is dropped and read by maybeDrop at the end of the death
     * sequence.
     */
    private boolean diedToPlayer;
    private int deathLooting;

    public TheMended(EntityType<? extends TheMended> type, Level level) {
        super(type, level);
        this.xpReward = 600;
        // Marked persistent; removeWhenFarAway also returns false, so the boss never despawns.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Knockback resistance of 1.0 means normal knockback has no effect. Scripted movement
        // comes only from setDeltaMovement inside the acts.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 750.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.6)
                .add(Attributes.SAFE_FALL_DISTANCE, 24.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RISING, 0);
        // Phase starts at 1. readAdditionalSaveData clamps loaded values to 1..3.
        builder.define(PHASE, 1);
        builder.define(ALTAR, BlockPos.ZERO);
        builder.define(CHAIN_TO, -1);
        builder.define(CHAIN_HELD, false);
        builder.define(LAMP_ON, -1);
    }

    @Override
    protected void registerGoals() {
        // FloatGoal comes before the hunt at priority 2. Most acts stop navigation every tick, so
        // movement goals only matter between acts.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new HuntGoal(this, 1.0));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 32.0f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    @Override
    protected Item headItem() {
        return null;
    }

    @Override
    protected String firstKillLine() {
        return "";
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKill) {
        super.dropCustomDeathLoot(level, source, playerKill);
        diedToPlayer = playerKill;
        deathLooting = Math.min(3, lootingOf(level, source.getEntity()));
    }

    /** A chance roll that switches to a looting-scaled chance when the killer had Looting. */
    private void maybeDrop(ServerLevel level, ItemStack stack, float killChance,
                           float lootBase, float lootStep, boolean needsPlayerKill) {
        // Drops that need a player kill are skipped entirely otherwise. Without Looting the flat
        // killChance is used; Looting 1 gives lootBase and each extra level adds lootStep. For
        // netherite scrap, Looting 3 gives 0.3 + 0.05*2 = 0.4, against 0.25 with none.
        if (needsPlayerKill && !diedToPlayer) return;
        float chance = deathLooting <= 0 ? killChance : lootBase + lootStep * (deathLooting - 1);
        if (random.nextFloat() < chance) spawnAtLocation(level, stack);
    }

    @Override
    protected int patience() {
        return 0;
    }

    @Override
    protected boolean busy() {
        // Reports busy for the whole forging sequence and for every act, not only attacks.
        return currentAct() != 0 || isRising();
    }

    @Override
    public int swingTicks() {
        return LAND_TICKS;
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public int riseTicks() {
        return entityData.get(RISING);
    }

    public boolean isRising() {
        return entityData.get(RISING) > 0;
    }

    public BlockPos altar() {
        return entityData.get(ALTAR);
    }

    public Entity chainTarget() {
        // Ids below zero mean no chain. A positive id may still resolve to null once that entity
        // is gone.
        int id = entityData.get(CHAIN_TO);
        return id < 0 ? null : level().getEntity(id);
    }

    public boolean chainHeld() {
        return entityData.get(CHAIN_HELD);
    }

    /**
     * Interpolated so rendering can use it between ticks; server code passes 1.0.
     */
    public Vec3 knotPoint(float partialTick) {
        return getPosition(partialTick).add(0.0, KNOT_HEIGHT, 0.0);
    }

    @Override
    public boolean animAlt() {
        return false;
    }

    public void startForging(ServerLevel level, BlockPos altar, List<BlockPos> heads) {
        // AI is off and the rising counter starts at 1, so the next tick goes into riseTick. The
        // boss bar stays hidden until the roar.
        setNoAi(true);
        entityData.set(RISING, 1);
        entityData.set(ALTAR, altar.immutable());
        bossEvent.setVisible(false);
        this.heads.clear();
        // Sorts a copy of the heads by angle around the altar center, measured from the direction
        // toward the boss. The head on the boss's side cries and is harvested first, and the rest
        // follow in order around the circle.
        List<BlockPos> sorted = new ArrayList<>(heads);
        Vec3 c = Vec3.atCenterOf(altar);
        Vec3 front = position().subtract(c);
        double a0 = Math.atan2(front.z, front.x);
        sorted.sort((p, q) -> Double.compare(angleFrom(c, p, a0), angleFrom(c, q, a0)));
        this.heads.addAll(sorted);
    }

    private static double angleFrom(Vec3 c, BlockPos p, double a0) {
        // The difference of two atan2 values lies in (-2π, 2π), so adding one turn when negative
        // is enough to land in [0, 2π).
        double a = Math.atan2(p.getZ() + 0.5 - c.z, p.getX() + 0.5 - c.x) - a0;
        while (a < 0) a += Math.PI * 2;
        return a;
    }

    private void riseTick(ServerLevel level) {
        // Advances the counter locally; it is written back at the end, unless the sequence
        // finishes.
        int t = entityData.get(RISING) + 1;
        // Clears horizontal drift and any upward speed, but still lets gravity pull the body down.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        // Collected once per tick. Every line and message in this method goes to non-spectators
        // within 48 blocks.
        List<ServerPlayer> near = nearbyPlayers(level, 48);
        String[] lines = {
                "nine. all of them.",
                "listen to them. you can still hear it, can't you? the agony. "
                        + "everything they screamed, and everything they made others scream.",
                "and the aggression. all that wanting to hurt. it doesn't die when they do. "
                        + "it just waits for somewhere to go.",
                "i'll give it somewhere.",
                "harvest it. every last drop of it, out of every one of them.",
                "then stitch them shut. iron through every joint. it mends. it always mends.",
                "their iron will is what will stand it up."
        };
        for (int i = 0; i < LINE_AT.length; i++) {
            if (t == LINE_AT[i]) {
                for (ServerPlayer p : near) p.sendSystemMessage(HauntingEvents.watcherSays(lines[i]));
                level.playSound(null, getX(), getY() + 3, getZ(), ModRegistry.WATCHER_STATIC.get(),
                        SoundSource.HOSTILE, 1.2F, 0.7F);
            }
        }

        Vec3 knot = knotPoint(1.0F);
        // Each head's cry and harvest happen on one exact tick, so a head removed before its tick
        // is silently skipped by the block-state checks.
        for (int i = 0; i < heads.size(); i++) {
            BlockPos h = heads.get(i);

            if (t == AGONY_START + i * AGONY_EACH && level.getBlockState(h).is(MendingAltarBlock.HEADS)) {
                SoundEvent voice = voiceOf(level.getBlockState(h), false);
                level.playSound(null, h, voice, SoundSource.HOSTILE, 1.6F, 0.6F + random.nextFloat() * 0.1F);
                level.sendParticles(new DustParticleOptions(0x8A0E12, 1.6F),
                        h.getX() + 0.5, h.getY() + 0.4, h.getZ() + 0.5, 16, 0.2, 0.3, 0.2, 0.02);
            }

            if (t == HARVEST_START + i * HARVEST_EACH) harvest(level, h);
        }

        if (t >= AGONY_START && t < FORM) {
            // The heartbeat speeds up as forging goes on. The gap starts at 24 ticks and drops by
            // one every 16 ticks until it reaches the floor of 6 at tick 392 (24 - 288/16). Pitch
            // also rises slowly from 0.6.
            int every = Math.max(6, 24 - (t - AGONY_START) / 16);
            if ((t - AGONY_START) % every == 0) {
                level.playSound(null, knot.x, knot.y, knot.z, SoundEvents.WARDEN_HEARTBEAT,
                        SoundSource.HOSTILE, 2.5F, 0.6F + (t - AGONY_START) * 0.0016F);
            }
        }

        // The watcher is called on the same tick as the fourth line. The null check keeps it to
        // one watcher per sequence.
        if (t == 236 && watcher == null) watcher = callWatcher(level);
        if (t == WATCHER_BEAM && watcher != null) {
            watcher.setBeaming(true);
            level.playSound(null, watcher.getX(), watcher.getY(), watcher.getZ(),
                    ModRegistry.WATCHER_BEAM.get(), SoundSource.HOSTILE, 3.0F, 0.7F);
        }
        if (t > WATCHER_BEAM && t < WATCHER_BEAM_END && (t - WATCHER_BEAM) % 50 == 0 && watcher != null) {
            level.playSound(null, watcher.getX(), watcher.getY(), watcher.getZ(),
                    ModRegistry.WATCHER_BEAM.get(), SoundSource.HOSTILE, 2.2F, 0.7F);
        }
        // The beam stops on the same tick the standing-up sounds begin.
        if (t == WATCHER_BEAM_END && watcher != null) watcher.setBeaming(false);

        if (t == CHAINS_DOWN) {
            level.playSound(null, knot.x, knot.y + 4, knot.z, ModRegistry.MENDED_CHAIN.get(),
                    SoundSource.HOSTILE, 3.0F, 0.7F);
        }

        if (t == FORM) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_FORGE.get(),
                    SoundSource.HOSTILE, 4.0F, 1.0F);
            level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 1, getZ(), 20, 0.8, 0.6, 0.8, 0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1, getZ(), 30, 0.8, 0.8, 0.8, 0.04);
        }
        // Each strike picks a random point on a ring 0.6 to 1.2 blocks from the body and sends
        // lava and flame particles there.
        if (t >= HAMMER_START && t <= HAMMER_END && (t - HAMMER_START) % HAMMER_EVERY == 0) {
            level.playSound(null, getX(), getY() + 1, getZ(), ModRegistry.MENDED_HAMMER.get(),
                    SoundSource.HOSTILE, 3.0F, 0.85F + random.nextFloat() * 0.2F);
            double a = random.nextDouble() * Math.PI * 2;
            double r = 0.6 + random.nextDouble() * 0.6;
            level.sendParticles(ParticleTypes.LAVA,
                    getX() + Math.cos(a) * r, getY() + 0.6 + random.nextDouble() * 1.4, getZ() + Math.sin(a) * r,
                    6, 0.1, 0.1, 0.1, 0);
            level.sendParticles(ParticleTypes.SMALL_FLAME,
                    getX() + Math.cos(a) * r, getY() + 1.0, getZ() + Math.sin(a) * r,
                    10, 0.2, 0.3, 0.2, 0.08);
        }

        // Between 470 and 540, chain steps and a groan play on every tick divisible by 7.
        if (t > STAND_START && t < STAND_END && t % 7 == 0) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.CHAIN_STEP,
                    SoundSource.HOSTILE, 2.0F, 0.5F);
            level.playSound(null, getX(), getY() + 2, getZ(), ModRegistry.MENDED_HURT.get(),
                    SoundSource.HOSTILE, 1.2F, 0.6F);
        }

        if (t == CHAINS_SNAP) {
            level.playSound(null, getX(), getY() + 4, getZ(), ModRegistry.MENDED_CHAIN.get(),
                    SoundSource.HOSTILE, 3.5F, 1.3F);
            level.playSound(null, getX(), getY() + 4, getZ(), SoundEvents.CHAIN_BREAK,
                    SoundSource.HOSTILE, 3.0F, 0.6F);
        }
        if (t == ROAR) {
            // Roar at full power knocks nearby players back and shows the boss bar 54 ticks before
            // AI returns.
            roar(level, 1.0F);
            bossEvent.setVisible(true);
        }
        if (t == ROAR + 16) {
            for (ServerPlayer p : near) {
                p.sendSystemMessage(HauntingEvents.watcherSays(
                        "there. you brought me the pieces. i only put them together."));
            }
        }
        // Dismissed 34 ticks after the roar. The end-of-rise block below dismisses it again if it
        // is still set.
        if (t == ROAR + 34 && watcher != null) {
            watcher.dismiss();
            watcher = null;
        }

        // Ends forging: resets the counter to 0, turns AI back on and sets a 30-tick gap so the
        // first act does not start at once.
        if (t >= RISE_TICKS) {
            entityData.set(RISING, 0);
            setNoAi(false);
            bossEvent.setVisible(true);
            if (watcher != null) {
                watcher.dismiss();
                watcher = null;
            }
            specialGap = 30;
        } else {
            entityData.set(RISING, t);
        }
    }

    private void harvest(ServerLevel level, BlockPos h) {
        // Only blocks tagged as altar heads are removed. Anything else at that position is left
        // alone and no effects play.
        BlockState state = level.getBlockState(h);
        if (!state.is(MendingAltarBlock.HEADS)) return;
        level.playSound(null, h, voiceOf(state, true), SoundSource.HOSTILE, 2.0F, 0.7F);
        level.playSound(null, h, ModRegistry.MENDED_TEAR.get(), SoundSource.HOSTILE, 1.4F, 1.1F);
        // Replaces the head with air, using a full update so neighbors and clients see the change
        // at once.
        level.setBlock(h, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        double x = h.getX() + 0.5;
        double y = h.getY() + 0.3;
        double z = h.getZ() + 0.5;
        level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, state.getBlock().asItem()),
                x, y, z, 24, 0.2, 0.2, 0.2, 0.12);
        level.sendParticles(new DustParticleOptions(0x6E0A0E, 2.0F), x, y, z, 30, 0.3, 0.3, 0.3, 0.06);
        level.sendParticles(ParticleTypes.SOUL, x, y, z, 6, 0.2, 0.2, 0.2, 0.04);
    }

    private static SoundEvent voiceOf(BlockState head, boolean death) {
        // Picks the head's cry (death=false) or death sound (death=true) by block. Any block not
        // listed falls through to the last pair.
        Block b = head.getBlock();
        if (b == ModRegistry.BUNNYMAN_HEAD_BLOCK.get())
            return death ? ModRegistry.BUNNYMAN_DEATH.get() : ModRegistry.BUNNYMAN_HURT.get();
        if (b == ModRegistry.HOOKMAN_HEAD_BLOCK.get())
            return death ? ModRegistry.HOOKMAN_DEATH.get() : ModRegistry.HOOKMAN_HURT.get();
        if (b == ModRegistry.HOGSHEAD_HEAD_BLOCK.get())
            return death ? ModRegistry.HOGSHEAD_DEATH.get() : ModRegistry.HOGSHEAD_SQUEAL.get();
        if (b == ModRegistry.PORCELAIN_MAN_HEAD_BLOCK.get())
            return death ? ModRegistry.PORCELAIN_SHATTER.get() : ModRegistry.PORCELAIN_HURT.get();
        if (b == ModRegistry.HARVESTMAN_HEAD_BLOCK.get())
            return death ? ModRegistry.HARVESTMAN_DEATH.get() : ModRegistry.HARVESTMAN_CROW.get();
        if (b == ModRegistry.MOTHMAN_HEAD_BLOCK.get())
            return death ? ModRegistry.MOTHMAN_DEATH.get() : ModRegistry.MOTHMAN_SCREECH.get();
        if (b == ModRegistry.JERSEY_DEVIL_HEAD_BLOCK.get())
            return death ? ModRegistry.JERSEY_DEVIL_DEATH.get() : ModRegistry.JERSEY_DEVIL_SCREAM.get();
        if (b == ModRegistry.DOGMAN_HEAD_BLOCK.get())
            return death ? ModRegistry.DOGMAN_DEATH.get() : ModRegistry.DOGMAN_HOWL.get();
        return death ? ModRegistry.FLATWOODS_DEATH.get() : ModRegistry.FLATWOODS_HUM.get();
    }

    private TheWatcher callWatcher(ServerLevel level) {
        // Prefers an existing hanging watcher within 28 blocks that has a clear view of the knot
        // point; the closest such one is chosen. It only spawns a new watcher when none qualifies.
        Vec3 aim = knotPoint(1.0F);
        TheWatcher best = null;
        double bd = Double.MAX_VALUE;
        for (TheWatcher w : level.getEntitiesOfClass(TheWatcher.class,
                getBoundingBox().inflate(28), TheWatcher::isHanging)) {
            double d = w.distanceToSqr(this);
            if (d < bd && sees(level, w.beamOrigin(this), aim)) {
                bd = d;
                best = w;
            }
        }
        if (best != null) {
            best.enlistFor(this, 2);
            level.sendParticles(ModRegistry.SHADOW_WISP.get(), best.getX(), best.getY() + 1.6,
                    best.getZ(), 30, 0.4, 0.8, 0.4, 0.04);
            level.playSound(null, best.getX(), best.getY(), best.getZ(),
                    ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 2.0F, 0.6F);
            return best;
        }
        BlockPos altar = altar();
        // The flat direction from the boss toward the altar is passed to the spot search with 2.5.
        // If the boss stands on the altar center that direction is zero, so +Z is used instead.
        Vec3 back = Vec3.atBottomCenterOf(altar).subtract(position()).multiply(1, 0, 1);
        Vec3 spot = CreepypastaEntity.findSpotNear(level, Vec3.atBottomCenterOf(altar),
                back.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : back, 2.5);
        // If no spot is found, it falls back to three blocks east of the boss.
        if (spot == null) spot = position().add(3, 0, 0);
        // create can return null, and in that case null is returned and the rest of forging runs
        // without a watcher.
        TheWatcher w = ModRegistry.THE_WATCHER.get().create(level, EntitySpawnReason.TRIGGERED);
        if (w != null) {
            w.snapTo(spot.x, spot.y, spot.z, 0, 0);
            w.summonedFor(this, 2);
            level.addFreshEntity(w);
            level.sendParticles(ModRegistry.SHADOW_WISP.get(), spot.x, spot.y + 1.2, spot.z,
                    40, 0.3, 0.9, 0.3, 0.05);
            level.playSound(null, spot.x, spot.y, spot.z, ModRegistry.WATCHER_STATIC.get(),
                    SoundSource.HOSTILE, 2.0F, 0.6F);
        }
        return w;
    }

    private boolean sees(ServerLevel level, Vec3 from, Vec3 to) {
        // Counts as seen only when a block-collider ray from the watcher's beam origin to the knot
        // point hits nothing. Fluids are ignored.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    private void roar(ServerLevel level, float power) {
        double x = getX();
        double y = getY() + 3;
        double z = getZ();
        level.playSound(null, x, y, z, ModRegistry.MENDED_ROAR.get(), SoundSource.HOSTILE, 6.0F, 1.0F);
        level.playSound(null, x, y, z, ModRegistry.JERSEY_DEVIL_SCREAM.get(), SoundSource.HOSTILE, 3.0F, 0.6F);
        level.playSound(null, x, y, z, ModRegistry.DOGMAN_HOWL.get(), SoundSource.HOSTILE, 3.0F, 0.55F);
        level.playSound(null, x, y, z, ModRegistry.HOGSHEAD_SQUEAL.get(), SoundSource.HOSTILE, 3.0F, 0.5F);
        // Only non-creative, non-spectator players in the inflated box are affected. Each one is
        // pushed away horizontally and upward, then darkened for 70 ticks.
        for (ServerPlayer p : nearbyPlayers(level, 14)) {
            if (p.isCreative()) continue;
            Vec3 away = p.position().subtract(position()).multiply(1, 0, 1);
            // Distance is floored at 1, which also keeps the normalisation from dividing by zero.
            // Push strength is power * (1.6*(1 - d/18) + 0.4): at full power, 1 block gives about
            // 1.91 and 9 blocks gives 1.2.
            double d = Math.max(1.0, away.length());
            away = away.scale(1.0 / d);
            double k = power * (1.6 * (1.0 - d / 18.0) + 0.4);
            p.push(away.x * k, 0.35 * power, away.z * k);
            // Players move on their own client, so the velocity change is flagged for syncing or
            // the push would not show.
            p.syncVelocity = true;
            p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 70, 0, false, false, true), this);
        }
        level.sendParticles(ParticleTypes.SONIC_BOOM, x, y, z, 1, 0, 0, 0, 0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage that bypasses invulnerability goes straight to the base handling, even during
        // forging or the armored transitions.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurtServer(level, source, amount);
        // Immune during forging and during the TEAR and IRON transitions. Outside forging, blocked
        // hits show sparks and an anvil sound. Returning false reports the hit as not taken.
        if (isRising() || currentAct() == TEAR || currentAct() == IRON) {
            if (!isRising()) {
                level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 2, getZ(), 6, 0.6, 0.8, 0.6, 0.1);
                level.playSound(null, getX(), getY() + 2, getZ(), SoundEvents.ANVIL_LAND,
                        SoundSource.HOSTILE, 0.6F, 1.6F);
            }
            return false;
        }

        int phase = phase();
        float max = getMaxHealth();
        // Caps the hit so health stops exactly at the threshold and queues the transition. At 750
        // max health and 470 HP, a 40 hit becomes 20 and leaves 450. Further hits before the
        // transition starts are cut to 0.
        if (phase == 1 && getHealth() - amount < max * TEAR_AT) {
            amount = Math.max(0, getHealth() - max * TEAR_AT);
            pendingTear = true;
        } else if (phase == 2 && getHealth() - amount < max * IRON_AT) {
            amount = Math.max(0, getHealth() - max * IRON_AT);
            pendingIron = true;
        }
        // Hits taken while stunned or staggered deal 35% more.
        if (currentAct() == STUNNED || currentAct() == STAGGER) amount *= 1.35F;

        // Zero-damage hits never reach the base handling.
        boolean hurt = amount > 0 && super.hurtServer(level, source, amount);

        // Damage taken during MEND adds up. Once it reaches 6% of max health (45 of 750), the heal
        // is broken by a stagger and mend is locked out for 260 ticks.
        if (hurt && currentAct() == MEND) {
            mendDamage += amount;
            if (mendDamage >= max * 0.06F) {
                act(STAGGER, STAGGER_TICKS);
                mendCd = 260;
                level.playSound(null, getX(), getY() + 2, getZ(), ModRegistry.MENDED_TEAR.get(),
                        SoundSource.HOSTILE, 2.5F, 0.8F);
                level.playSound(null, getX(), getY() + 2, getZ(), ModRegistry.MENDED_HURT.get(),
                        SoundSource.HOSTILE, 3.0F, 0.7F);
                level.sendParticles(new DustParticleOptions(0x8A0E12, 2.0F),
                        getX(), getY() + 1.8, getZ(), 40, 0.7, 0.8, 0.7, 0.05);
            }
        }

        // Reports the hit as landed while a transition is queued, even if the damage was capped to
        // zero.
        return hurt || pendingTear || pendingIron;
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below runs only on the server.
        if (!(level() instanceof ServerLevel level)) return;
        // Updated every tick, including during forging and dying, so the bar always matches
        // health.
        bossEvent.setProgress(getHealth() / getMaxHealth());

        if (isDeadOrDying()) {
            // Clears the chain and the lamp beam on death so neither stays drawn to the dying body.
            entityData.set(CHAIN_TO, -1);
            entityData.set(LAMP_ON, -1);
            return;
        }

        // While rising, the boss does nothing but advance the forging script.
        if (isRising()) {
            riseTick(level);
            return;
        }

        if (tickCount % 40 == 0) {
            level.playSound(null, getX(), getY() + 2, getZ(), SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.HOSTILE, 1.6F, 0.55F);
        }

        cooldowns();
        int act = currentAct();

        // The chain only lives during HOOK. Any other act, including an interrupting stagger,
        // clears it.
        if (act != HOOK && entityData.get(CHAIN_TO) >= 0) {
            entityData.set(CHAIN_TO, -1);
            entityData.set(CHAIN_HELD, false);
        }

        // Transitions start only when no act is running, so a queued TEAR or IRON waits for the
        // current act to finish. Returning right away keeps choose from starting something else on
        // the same tick.
        if (act == 0 && pendingTear) {
            pendingTear = false;
            startTear(level);
            return;
        }
        if (act == 0 && pendingIron) {
            pendingIron = false;
            startIron(level);
            return;
        }

        // Movement speed is re-evaluated every 10 ticks instead of every tick.
        if (tickCount % 10 == 0) pace();

        LivingEntity target = getTarget();
        switch (act) {
            case CLEAVE -> tickCleave(level, target);
            case HOOK -> tickHook(level, target);
            case CHARGE -> tickCharge(level, target);
            // Stunned and staggered both stand still and bleed off horizontal speed. Crit sparks
            // above the head mark the state every eight act ticks.
            case STUNNED, STAGGER -> {
                getNavigation().stop();
                setDeltaMovement(getDeltaMovement().multiply(0.3, 1.0, 0.3));
                if (actTicks() % 8 == 0) {
                    level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 3.6, getZ(),
                            4, 0.4, 0.2, 0.4, 0.05);
                }
            }
            case SWEEP -> tickSweep(level, target);
            case TEAR -> tickTear(level);
            case SCREECH -> tickScreech(level, target);
            case GLIDE -> tickGlide(level, target);
            case MIST -> tickMist(level, target);
            case MAUL -> tickMaul(level, target);
            case IRON -> tickIron(level);
            case MEND -> tickMend(level);
            case SLAM -> tickSlam(level);
            case LAND -> {
                getNavigation().stop();
                setDeltaMovement(getDeltaMovement().multiply(0.4, 1.0, 0.4));
            }
            case NEEDLES -> tickNeedles(level, target);
            case LAMP -> tickLamp(level, target);
            case CROWS -> tickCrows(level, target);
            // With no act running, choose decides what to start next.
            default -> choose(level, target);
        }
    }

    private void cooldowns() {
        hookCd--;
        chargeCd--;
        sweepCd--;
        screechCd--;
        glideCd--;
        mistCd--;
        slamCd--;
        mendCd--;
        needlesCd--;
        lampCd--;
        crowsCd--;
        // specialGap stops at zero, while the cooldowns keep counting below zero.
        if (specialGap > 0) specialGap--;
    }

    private void pace() {
        int phase = phase();
        // Base speed per phase: 0.26, 0.31, then 0.24. In phase 3 it becomes 0.408 while no one is
        // looking.
        double base = phase == 1 ? 0.26 : phase == 2 ? 0.31 : 0.24;
        // In its last phase it moves faster while nobody is looking at it.
        if (phase == 3 && !seenByAnyone()) base *= 1.7;
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(base);
    }

    private void choose(ServerLevel level, LivingEntity target) {
        // Nothing starts without a living target, or while the post-act gap is still running.
        if (target == null || !target.isAlive() || specialGap > 0) return;
        double d = distanceTo(target);
        boolean sight = hasLineOfSight(target);
        int phase = phase();

        // Stuck means more than 5 blocks away with navigation already finished. A hook reaches it
        // if the target is visible within 22 blocks; otherwise a glide relocates the boss.
        boolean stuck = d > 5.0 && getNavigation().isDone();
        stuckTicks = stuck ? stuckTicks + 1 : Math.max(0, stuckTicks - 2);
        if (stuckTicks > 50) {
            stuckTicks = 0;
            if (sight && d < 22.0) startHook(level, target);
            else startGlide(level);
            return;
        }

        // The checks below are in priority order, and the first one that matches starts its act
        // and returns. Mend comes first and only in phase 3, below 22% health and not in melee.
        if (phase == 3 && mendCd <= 0 && getHealth() < getMaxHealth() * 0.22F && d > 3.0) {
            startMend(level);
            return;
        }

        if (phase == 3 && slamCd <= 0 && d < 10 && onGround()) {
            act(SLAM, SLAM_TICKS);
            slamCd = 150 + random.nextInt(60);
            specialGap = 20;
            ringHit.clear();
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_ATTACK.get(),
                    SoundSource.HOSTILE, 2.0F, 0.6F);
            return;
        }

        // Lamp and crows are phase 2 and 3 ranged options. Crows remembers the current target as
        // its victim.
        if (phase >= 2 && lampCd <= 0 && d > 5 && d < 22 && sight) {
            act(LAMP, LAMP_TICKS);
            lampCd = 260 + random.nextInt(120);
            specialGap = 24;
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.FLATWOODS_HUM.get(),
                    SoundSource.HOSTILE, 2.2F, 0.5F);
            return;
        }

        if (phase >= 2 && crowsCd <= 0 && d > 6 && d < 24 && sight) {
            act(CROWS, CROWS_TICKS);
            crowsCd = 300 + random.nextInt(160);
            specialGap = 20;
            crowed = target;
            getNavigation().stop();
            return;
        }

        // Needles is the close-range option in every phase. Its cooldown is longer in phase 1.
        if (needlesCd <= 0 && d < 3.8 && sight) {
            act(NEEDLES, NEEDLES_TICKS);
            needlesCd = (phase == 1 ? 160 : 110) + random.nextInt(60);
            specialGap = 14;
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.PORCELAIN_ATTACK.get(),
                    SoundSource.HOSTILE, 1.8F, 0.7F);
            return;
        }

        if (phase >= 2 && screechCd <= 0 && d < 24) {
            act(SCREECH, SCREECH_TICKS);
            screechCd = phase == 2 ? 300 : 420;
            specialGap = 24;
            getNavigation().stop();
            return;
        }

        if (phase >= 2 && mistCd <= 0 && d < 11 && sight) {
            act(MIST, MIST_TICKS);
            mistCd = 220 + random.nextInt(80);
            specialGap = 24;
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.FLATWOODS_HUM.get(),
                    SoundSource.HOSTILE, 2.0F, 0.6F);
            return;
        }

        // Glide as a gap-closer is offered only in phase 2. Other phases reach it only through the
        // stuck check.
        if (phase == 2 && glideCd <= 0 && d > 8 && d < 26 && sight && onGround()) {
            startGlide(level);
            return;
        }

        if (hookCd <= 0 && d > 6 && d < 20 && sight) {
            startHook(level, target);
            return;
        }

        // The charge only happens in phase 1. Its direction starts from the current facing and is
        // re-aimed at the target during the windup.
        if (phase == 1 && chargeCd <= 0 && d > 7 && d < 18 && sight && onGround()) {
            act(CHARGE, CHARGE_WINDUP + CHARGE_RUN);
            chargeCd = 200 + random.nextInt(80);
            chargeHit = false;
            chargeDir = getLookAngle().multiply(1, 0, 1).normalize();
            specialGap = 20;
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOGSHEAD_SQUEAL.get(),
                    SoundSource.HOSTILE, 3.0F, 0.6F);
            return;
        }

        // Sweep is the last fallback and may return without starting anything.
        if (sweepCd <= 0 && wantsSweep(level, target)) {
            act(SWEEP, SWEEP_TICKS);
            sweepCd = 90 + random.nextInt(40);
            specialGap = 16;
            getNavigation().stop();
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.HARVESTMAN_SWEEP.get(),
                    SoundSource.HOSTILE, 2.0F, 0.7F);
        }
    }

    private boolean wantsSweep(ServerLevel level, LivingEntity target) {
        // Sweep is chosen when two or more non-creative, non-spectator players are within 3.5
        // blocks. It is also chosen for a single target within 4.2 blocks that stands outside the
        // front cone (dot < 0.3, about 73°), such as one at its side or back.
        List<LivingEntity> near = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(3.5),
                e -> e != this && e.isAlive() && e instanceof Player p && !p.isSpectator() && !p.isCreative());
        if (near.size() >= 2) return true;
        if (distanceTo(target) > 4.2) return false;
        Vec3 look = getLookAngle().multiply(1, 0, 1).normalize();
        Vec3 to = target.position().subtract(position()).multiply(1, 0, 1).normalize();
        return look.dot(to) < 0.3;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Refuses to attack during any act or while forging. Otherwise it reports success but
        // deals no damage here; it only starts a MAUL or CLEAVE act, whose tick method applies the
        // hits later.
        if (currentAct() != 0 || isRising()) return false;
        if (phase() >= 2 && random.nextBoolean()) {
            act(MAUL, MAUL_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.DOGMAN_MAUL.get(),
                    SoundSource.HOSTILE, 1.8F, 0.7F);
        } else {
            act(CLEAVE, CLEAVE_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_ATTACK.get(),
                    SoundSource.HOSTILE, 1.6F, 0.9F);
        }
        return true;
    }

    private float dmg(float mult) {
        // Scales the attack-damage attribute, with phase 3 adding 20% on top. With base 14, the
        // heavy cleave is 14*1.15 = 16.1, and 19.32 in phase 3.
        float d = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * mult;
        return phase() == 3 ? d * 1.2F : d;
    }

    private void tickCleave(ServerLevel level, LivingEntity target) {
        getNavigation().stop();
        int t = actTicks();
        // Tracks the target until two ticks before the first strike, then commits to that facing.
        if (target != null && t < CLEAVE_HITS[0] - 2) faceTarget(target);
        for (int i = 0; i < CLEAVE_HITS.length; i++) {
            if (t != CLEAVE_HITS[i]) continue;
            for (LivingEntity e : inArc(level, 4.2, 0.35)) {
                // Each listed strike tick hits everyone in the arc once, using that strike's
                // multiplier and knockback.
                strike(level, e, dmg(i == 0 ? 1.0F : 1.15F), i == 0 ? 0.4 : 1.1);
            }
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SCYTHE_SWING.get(),
                    SoundSource.HOSTILE, 1.5F, 0.7F);
        }
    }

    private List<LivingEntity> inArc(ServerLevel level, double reach, double minDot) {
        // Uses the flattened facing, so height differences do not affect the arc test.
        Vec3 look = getLookAngle().multiply(1, 0, 1).normalize();
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(reach),
                e -> e != this && e.isAlive() && !(e instanceof CreepypastaEntity)
                        && !(e instanceof TheWatcher))) {
            Vec3 to = e.position().subtract(position()).multiply(1, 0, 1);
            double l = to.length();
            if (l > reach + e.getBbWidth() * 0.5) continue;
            // Anything closer than 1.2 blocks is hit regardless of facing. Beyond that the flat
            // direction must exceed minDot: 0.35 is about ±70°, and -0.75 about ±139°. Reach is
            // widened by half the target's width.
            if (l < 1.2 || look.dot(to.scale(1.0 / l)) > minDot) out.add(e);
        }
        return out;
    }

    private void startHook(ServerLevel level, LivingEntity target) {
        act(HOOK, HOOK_TICKS);
        // Phase 1 rehooks sooner, after 130 to 189 ticks, than later phases (170 to 229).
        hookCd = (phase() == 1 ? 130 : 170) + random.nextInt(60);
        specialGap = 20;
        getNavigation().stop();
        // The chain is drawn at the target from the start of the windup; CHAIN_HELD stays false
        // until it latches.
        entityData.set(CHAIN_TO, target.getId());
        entityData.set(CHAIN_HELD, false);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOOKMAN_THROW.get(),
                SoundSource.HOSTILE, 2.0F, 0.7F);
    }

    private void tickHook(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        Entity aim = chainTarget();
        if (aim instanceof LivingEntity a) faceTarget(a);

        // The latch happens on tick 17, and only if the victim is alive, within 22 blocks and
        // visible. If it misses, CHAIN_HELD stays false and no pull happens.
        if (t == HOOK_WINDUP + HOOK_FLY && aim instanceof LivingEntity a
                && a.isAlive() && distanceTo(a) < 22 && hasLineOfSight(a)) {
            entityData.set(CHAIN_HELD, true);
            // Dismounts the victim so the pull moves the victim and not a vehicle.
            if (a.isPassenger()) a.stopRiding();
            a.hurtServer(level, damageSources().mobAttack(this), dmg(0.35F));
            BleedingEffect.wound(a, this, 140);
            level.playSound(null, a.getX(), a.getY(), a.getZ(), ModRegistry.HOOKMAN_YANK.get(),
                    SoundSource.HOSTILE, 1.8F, 0.7F);
            level.playSound(null, a.getX(), a.getY(), a.getZ(), ModRegistry.MENDED_CHAIN.get(),
                    SoundSource.HOSTILE, 1.4F, 1.2F);
            level.sendParticles(new DustParticleOptions(0x8A0E12, 1.4F),
                    a.getX(), a.getY() + a.getBbHeight() * 0.6, a.getZ(), 14, 0.2, 0.2, 0.2, 0);
        }

        // Pull speed grows with distance as 0.16 + 0.06*d, capped at 0.75: at 5 blocks it is 0.46,
        // and from 10 blocks on it is 0.75. The pull stops within 2.4 blocks, and fall distance is
        // reset so being dragged through the air is not fatal.
        if (chainHeld() && aim instanceof LivingEntity victim && t > HOOK_WINDUP + HOOK_FLY
                && t <= HOOK_WINDUP + HOOK_FLY + HOOK_HOLD) {
            Vec3 to = position().subtract(victim.position());
            double d = to.length();
            if (d > 2.4) {
                Vec3 pull = to.scale(1.0 / d).scale(Math.min(0.75, 0.16 + d * 0.06));
                victim.setDeltaMovement(pull.x, Math.max(victim.getDeltaMovement().y, 0.14), pull.z);
                victim.syncVelocity = true;
                victim.needsSync = true;
                victim.resetFallDistance();
            }
            // On the last held tick the chain goes slack; the CHAIN_TO link stays until the act
            // changes.
            if (t == HOOK_WINDUP + HOOK_FLY + HOOK_HOLD) entityData.set(CHAIN_HELD, false);
        }

        // On the act's final tick a victim still within 4.5 blocks is cleaved straight away, with
        // no cooldown gate.
        if (t == HOOK_TICKS - 1 && aim instanceof LivingEntity victim && victim.isAlive()
                && distanceTo(victim) < 4.5) {
            act(CLEAVE, CLEAVE_TICKS);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_ATTACK.get(),
                    SoundSource.HOSTILE, 1.6F, 0.8F);
        }
    }

    private void tickCharge(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        // During the windup the boss holds still and keeps re-aiming chargeDir at the target. If
        // the target stands on the boss, it falls back to the current facing.
        if (t < CHARGE_WINDUP) {
            setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
            if (target != null) {
                faceTarget(target);
                Vec3 flat = target.position().subtract(position()).multiply(1, 0, 1);
                chargeDir = flat.lengthSqr() < 1.0E-4 ? getLookAngle() : flat.normalize();
            }
            if (t % 5 == 0) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        level.getBlockState(blockPosition().below())),
                        getX(), getY() + 0.1, getZ(), 8, 0.4, 0.05, 0.4, 0.1);
                level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_STEP.get(),
                        SoundSource.HOSTILE, 1.4F, 0.7F);
            }
            return;
        }

        // Converts the direction into the game's yaw convention (degrees, 0 = +Z) and locks body
        // and head to it, so the model faces where it runs.
        float yaw = (float) (Math.atan2(chargeDir.z, chargeDir.x) * (180.0 / Math.PI)) - 90.0F;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        setDeltaMovement(chargeDir.x * 0.5, getDeltaMovement().y, chargeDir.z * 0.5);
        needsSync = true;
        if (t % 3 == 0) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    level.getBlockState(blockPosition().below())),
                    getX(), getY() + 0.1, getZ(), 5, 0.5, 0.05, 0.5, 0.12);
        }

        // Only the first entity touched is hit. The charge then becomes LAND, so one run never
        // hits twice.
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.6),
                e -> e != this && e.isAlive() && !(e instanceof CreepypastaEntity)
                        && !(e instanceof TheWatcher))) {
            if (chargeHit) break;
            chargeHit = true;
            strike(level, e, dmg(1.4F), 2.2);
            e.push(0, 0.5, 0);
            e.syncVelocity = true;
            level.playSound(null, e.getX(), e.getY(), e.getZ(), ModRegistry.HOGSHEAD_SLAM.get(),
                    SoundSource.HOSTILE, 2.0F, 0.7F);
            act(LAND, LAND_TICKS);
            specialGap = 16;
            setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
            return;
        }

        // A wall hit after the first three running ticks stuns the boss for 60 ticks and bounces
        // it back along its direction. Hits from early ticks do not count.
        if (horizontalCollision && t > CHARGE_WINDUP + 3) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.HOGSHEAD_SLAM.get(),
                    SoundSource.HOSTILE, 2.4F, 0.5F);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.ANVIL_LAND,
                    SoundSource.HOSTILE, 1.5F, 0.5F);
            Vec3 front = position().add(chargeDir.scale(1.2));
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    level.getBlockState(BlockPos.containing(front.add(0, 1, 0)))),
                    front.x, getY() + 1.5, front.z, 40, 0.4, 0.8, 0.4, 0.2);
            setDeltaMovement(chargeDir.scale(-0.3).add(0, 0.2, 0));
            act(STUNNED, STUN_TICKS);
        }
    }

    private void tickSweep(ServerLevel level, LivingEntity target) {
        getNavigation().stop();
        int t = actTicks();
        // Facing locks six ticks before the strike, which gives a window to dodge.
        if (target != null && t < SWEEP_HIT - 6) faceTarget(target);
        if (t == SWEEP_HIT) {
            // A wide, almost all-around arc (dot > -0.75, or within 1.2 blocks) out to 4.8 blocks.
            for (LivingEntity e : inArc(level, 4.8, -0.75)) {
                strike(level, e, dmg(1.05F), 1.4);
            }
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.HARVESTMAN_SWEEP.get(),
                    SoundSource.HOSTILE, 2.0F, 0.6F);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 1.6, getZ(),
                    6, 2.0, 0.2, 2.0, 0.0);
        }
    }

    private void startTear(ServerLevel level) {
        act(TEAR, TEAR_TICKS);
        getNavigation().stop();
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_HURT.get(),
                SoundSource.HOSTILE, 3.0F, 0.6F);
        sayToAll(level, "oh, it's angry now. good. let it be angry.");
    }

    private void tickTear(ServerLevel level) {
        int t = actTicks();
        getNavigation().stop();
        // TEAR is rooted; vertical speed is kept so the boss can still fall.
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        // Tearing sounds play on ticks 0 to 45 in steps of 9, rising by 0.006 pitch per tick.
        if (t % 9 == 0 && t < TEAR_SCREAM) {
            level.playSound(null, getX(), getY() + 2, getZ(), ModRegistry.MENDED_TEAR.get(),
                    SoundSource.HOSTILE, 2.0F, 0.8F + t * 0.006F);
            level.sendParticles(new DustParticleOptions(0x8A0E12, 1.8F),
                    getX(), getY() + 2.4, getZ(), 16, 0.7, 0.8, 0.7, 0.03);
        }
        if (t == 30) level.playSound(null, getX(), getY() + 2.5, getZ(),
                ModRegistry.MOTHMAN_FLAP.get(), SoundSource.HOSTILE, 2.5F, 0.6F);

        if (t == TEAR_SCREAM) {
            // The phase switches to 2 on the scream tick, with a weaker roar and debuffs on
            // players within 24 blocks. It then shortens the phase 2 ability cooldowns and delays
            // the hook by at least 80 ticks.
            entityData.set(PHASE, 2);
            roar(level, 0.8F);
            for (ServerPlayer p : nearbyPlayers(level, 24)) {
                if (p.isCreative()) continue;
                p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0, false, false, true), this);
                p.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0, false, false, true), this);
            }
            bossEvent.setName(Component.literal("The Mended")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
            bossEvent.setDarkenScreen(true);
            screechCd = 120;
            glideCd = 60;
            mistCd = 90;
            hookCd = Math.max(hookCd, 80);
        }
    }

    private void tickScreech(ServerLevel level, LivingEntity target) {
        getNavigation().stop();
        if (target != null) faceTarget(target);
        // The screech fires once, on tick 12. Darkness and Slowness II reach every non-creative
        // player within 28 blocks, with no line-of-sight check.
        if (actTicks() == SCREECH_AT) {
            level.playSound(null, getX(), getY() + 3, getZ(), ModRegistry.MOTHMAN_SCREECH.get(),
                    SoundSource.HOSTILE, 4.0F, 0.6F);
            level.playSound(null, getX(), getY() + 3, getZ(), ModRegistry.MENDED_ROAR.get(),
                    SoundSource.HOSTILE, 2.0F, 1.3F);
            for (ServerPlayer p : nearbyPlayers(level, 28)) {
                if (p.isCreative()) continue;
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 160, 0, false, false, true), this);
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1, false, false, true), this);
            }
        }
    }

    private void startGlide(ServerLevel level) {
        // Resets launched so the next tick past the crouch performs the jump.
        act(GLIDE, GLIDE_TICKS);
        glideCd = 200 + random.nextInt(80);
        specialGap = 24;
        launched = false;
        getNavigation().stop();
    }

    private void tickGlide(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();

        if (t < GLIDE_CROUCH) {
            setDeltaMovement(getDeltaMovement().multiply(0.1, 1.0, 0.1));
            if (target != null) faceTarget(target);
            return;
        }

        // The jump runs only once per glide. Upward speed is 1.1, and horizontal speed grows with
        // distance as 0.2 + 0.025*d, capped at 0.75: at 20 blocks it is 0.7. With no target it
        // hops forward at 0.5.
        if (!launched) {
            launched = true;
            Vec3 dir = target == null ? getLookAngle()
                    : target.position().subtract(position()).multiply(1, 0, 1).normalize();
            double reach = target == null ? 0.5 : Math.min(0.75, 0.2 + distanceTo(target) * 0.025);
            setDeltaMovement(dir.x * reach, 1.1, dir.z * reach);
            needsSync = true;
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.JERSEY_DEVIL_FLAP.get(),
                    SoundSource.HOSTILE, 2.4F, 0.6F);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.JERSEY_DEVIL_SCREAM.get(),
                    SoundSource.HOSTILE, 2.0F, 0.7F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    level.getBlockState(blockPosition().below())),
                    getX(), getY() + 0.1, getZ(), 24, 0.8, 0.1, 0.8, 0.2);
            return;
        }

        Vec3 v = getDeltaMovement();
        if (target != null) {
            Vec3 to = target.position().subtract(position()).multiply(1, 0, 1);
            double l = to.length();
            Vec3 h = l < 1.0E-4 ? Vec3.ZERO : to.scale(1.0 / l);
            // Steers by keeping 90% of the old horizontal speed and adding 0.06 toward the target,
            // which settles at about 0.6 blocks per tick.
            v = new Vec3(v.x * 0.9 + h.x * 0.06, v.y, v.z * 0.9 + h.z * 0.06);
            faceTarget(target);
        }
        // Falls no faster than 0.12 per tick until tick 40; after that gravity takes over.
        if (v.y < -0.12 && t < GLIDE_TICKS - 30) v = new Vec3(v.x, -0.12, v.z);
        setDeltaMovement(v);
        needsSync = true;
        resetFallDistance();
        if (t % 9 == 0) level.playSound(null, getX(), getY(), getZ(),
                ModRegistry.MOTHMAN_FLAP.get(), SoundSource.HOSTILE, 1.6F, 0.6F);

        // Landing counts only after tick 16, so the ground the boss jumped from does not end the
        // glide on the launch tick.
        if (onGround() && t > GLIDE_CROUCH + 6) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_SLAM.get(),
                    SoundSource.HOSTILE, 3.0F, 1.0F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    level.getBlockState(blockPosition().below())),
                    getX(), getY() + 0.1, getZ(), 50, 1.4, 0.1, 1.4, 0.25);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(3.2, 1.0, 3.2),
                    e -> e != this && e.isAlive() && !(e instanceof CreepypastaEntity)
                            && !(e instanceof TheWatcher))) {
                strike(level, e, dmg(1.25F), 1.4);
            }
            act(LAND, LAND_TICKS);
        }
    }

    private void tickMist(ServerLevel level, LivingEntity target) {
        getNavigation().stop();
        if (target != null) faceTarget(target);
        // Everything below runs once, on tick 16.
        if (actTicks() != MIST_AT) return;
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.FLATWOODS_MIST.get(),
                SoundSource.HOSTILE, 2.6F, 0.7F);
        Vec3 from = position().add(getLookAngle().multiply(1, 0, 1).normalize().scale(1.2))
                .add(0, 0.2, 0);
        // Four clouds are spaced evenly from the muzzle point to the target's feet. With no target
        // they go eight blocks along the facing.
        Vec3 to = target != null ? target.position() : from.add(getLookAngle().scale(8));
        for (int i = 0; i <= 3; i++) {
            cloud(level, from.add(to.subtract(from).scale(i / 3.0)), 2.8F, 160, 100);
        }
        // Dust at the chest as it breathes the mist out.
        Vec3 chest = position().add(0, 2.4, 0);
        level.sendParticles(new DustParticleOptions(0x7A8A40, 2.0F),
                chest.x, chest.y, chest.z, 50, 0.6, 0.4, 0.6, 0.0);
    }

    private void cloud(ServerLevel level, Vec3 at, float radius, int duration, int effectTicks) {
        AreaEffectCloud c = new AreaEffectCloud(level, at.x, at.y, at.z);
        c.setOwner(this);
        c.setRadius(radius);
        // The radius shrinks linearly to zero over the cloud's life, so a 2.8 radius loses 2.8/160
        // per tick.
        c.setRadiusPerTick(-radius / duration);
        c.setDuration(duration);
        c.setWaitTime(4);
        c.setCustomParticle(new DustParticleOptions(0x6E7F3A, 1.4F));
        c.addEffect(new MobEffectInstance(MobEffects.POISON, effectTicks, 1));
        c.addEffect(new MobEffectInstance(MobEffects.NAUSEA, effectTicks, 0));
        level.addFreshEntity(c);
    }

    /** Immune to its own mist's effects and to wither. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return !effect.is(MobEffects.POISON) && !effect.is(MobEffects.NAUSEA)
                && !effect.is(MobEffects.WITHER) && super.canBeAffected(effect);
    }

    private void tickMaul(ServerLevel level, LivingEntity target) {
        getNavigation().stop();
        int t = actTicks();
        if (target != null) faceTarget(target);
        for (int i = 0; i < MAUL_HITS.length; i++) {
            if (t != MAUL_HITS[i]) continue;
            for (LivingEntity e : inArc(level, 3.8, 0.4)) {
                // Only the third hit causes bleeding and strong knockback.
                strike(level, e, dmg(i == 2 ? 1.1F : 0.7F), i == 2 ? 0.9 : 0.2);
                if (i == 2) BleedingEffect.wound(e, this, 120);
            }
        }
    }

    private void startIron(ServerLevel level) {
        act(IRON, IRON_TICKS);
        getNavigation().stop();
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_HURT.get(),
                SoundSource.HOSTILE, 3.0F, 0.5F);
        sayToAll(level, "no. not yet. it isn't finished.");
    }

    private void tickIron(ServerLevel level) {
        int t = actTicks();
        getNavigation().stop();
        // Rooted while the armor is forged, and immune to damage through hurtServer for the whole
        // act.
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));

        if (t == 14) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_CHAIN.get(),
                    SoundSource.HOSTILE, 3.0F, 0.8F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.IRON_BLOCK.defaultBlockState()),
                    getX(), getY() + 0.2, getZ(), 40, 2.0, 0.1, 2.0, 0.2);
        }
        // Hammer beats play on ticks 24, 33, ... 69, six in total, all before IRON_STAND - 10.
        if (t >= 24 && t <= IRON_STAND - 10 && (t - 24) % 9 == 0) {
            level.playSound(null, getX(), getY() + 1.5, getZ(), ModRegistry.MENDED_HAMMER.get(),
                    SoundSource.HOSTILE, 3.0F, 0.8F + random.nextFloat() * 0.25F);
            level.sendParticles(ParticleTypes.LAVA, getX(), getY() + 1.8, getZ(), 5, 0.6, 0.8, 0.6, 0);
            level.sendParticles(ParticleTypes.SMALL_FLAME, getX(), getY() + 1.8, getZ(), 10, 0.6, 0.8, 0.6, 0.06);
        }

        if (t == IRON_STAND) {
            // Moves to phase 3. Armor goes up to 18 and toughness to 8, and slam and mend are made
            // ready soon after.
            entityData.set(PHASE, 3);
            roar(level, 0.7F);
            getAttribute(Attributes.ARMOR).setBaseValue(18.0);
            getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(8.0);
            bossEvent.setName(Component.literal("The Mended")
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD));
            bossEvent.setColor(BossEvent.BossBarColor.WHITE);
            slamCd = 40;
            mendCd = 160;
        }
    }

    private void startMend(ServerLevel level) {
        act(MEND, MEND_TICKS);
        // Damage taken during this act adds up from zero, so it can trigger the stagger in
        // hurtServer.
        mendDamage = 0;
        mendCd = 360;
        specialGap = 30;
        getNavigation().stop();
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_MEND.get(),
                SoundSource.HOSTILE, 2.0F, 0.8F);
        sayToAll(level, "it's mending. stop it, or it'll be whole again.");
    }

    private void tickMend(ServerLevel level) {
        int t = actTicks();
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0, 1, 0));
        // Heals 1.6% of max health on ticks 24, 34, ..., 94. That is eight heals of 12 HP at 750
        // max, or 96 HP in all, unless a stagger ends it first.
        if (t > MEND_SEW && t < MEND_RISE && (t - MEND_SEW) % 10 == 0) {
            heal(getMaxHealth() * 0.016F);
            level.playSound(null, getX(), getY() + 1.5, getZ(), ModRegistry.MENDED_MEND.get(),
                    SoundSource.HOSTILE, 1.4F, 0.9F + random.nextFloat() * 0.2F);
            level.sendParticles(new DustParticleOptions(0x8A0E12, 1.0F),
                    getX(), getY() + 1.6, getZ(), 8, 0.5, 0.5, 0.5, 0);
        }
    }

    private void tickSlam(ServerLevel level) {
        int t = actTicks();
        getNavigation().stop();
        if (t < SLAM_AT - 6) {
            LivingEntity target = getTarget();
            if (target != null) faceTarget(target);
        }
        // The ring expands for 22 ticks after the impact, growing 0.5 per tick from 1.2 to 11.7
        // blocks.
        if (t == SLAM_AT) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.MENDED_SLAM.get(),
                    SoundSource.HOSTILE, 3.5F, 0.8F);
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.ANVIL_LAND,
                    SoundSource.HOSTILE, 2.0F, 0.5F);
        }
        if (t >= SLAM_AT && t < SLAM_AT + 22) {
            float r = ringRadius(t - SLAM_AT);
            for (int i = 0; i < 18; i++) {
                double a = Math.PI * 2 * i / 18 + t * 0.1;
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                Blocks.IRON_BLOCK.defaultBlockState()),
                        getX() + Math.cos(a) * r, getY() + 0.2, getZ() + Math.sin(a) * r,
                        1, 0.05, 0.05, 0.05, 0.15);
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(r + 1, 2, r + 1),
                    e -> e != this && e.isAlive() && !(e instanceof CreepypastaEntity)
                            && !(e instanceof TheWatcher))) {
                // Uses horizontal distance to the boss, taking the entity's own height for y.
                double d = Math.sqrt(e.distanceToSqr(getX(), e.getY(), getZ()));
                // Only entities on the floor are hit: below 1.1 blocks above the boss's feet and
                // either grounded or within half a block of them. Jumping over the ring avoids it.
                boolean onFloor = e.getY() < getY() + 1.1 && (e.onGround() || e.getY() < getY() + 0.5);
                // An entity is hit when the ring's edge is within about a block of it (from r -
                // 0.9 to r + 0.4). The ringHit set keeps it to one hit per slam.
                if (onFloor && d > r - 0.9 && d < r + 0.4 && ringHit.add(e.getId())) {
                    e.hurtServer(level, damageSources().mobAttack(this), dmg(0.9F));
                    e.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 6, false, false, true), this);
                    e.push(0, 0.55, 0);
                    e.syncVelocity = true;
                    level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.ANVIL_HIT,
                            SoundSource.HOSTILE, 1.2F, 0.7F);
                }
            }
        }
    }

    private void tickNeedles(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (target != null) faceTarget(target);
        for (int hit : NEEDLE_HITS) {
            if (t == hit - 2) level.playSound(null, getX(), getY() + 1.6, getZ(),
                    ModRegistry.WEAPON_NEEDLE_SWING.get(), SoundSource.HOSTILE, 1.4F, 0.8F);
            // Each stab only lands on the current target within 4.2 blocks. A stab the target
            // blocks or resists applies no effects.
            if (t != hit || target == null || !target.isAlive() || distanceTo(target) >= 4.2) continue;
            if (!target.hurtServer(level, damageSources().mobAttack(this), dmg(0.35F))) continue;
            // Clears hurt invulnerability so the next stab, five ticks later, is not absorbed.
            target.setInvulnerableTime(0);
            BleedingEffect.wound(target, this, 80);
            MobEffectInstance slow = target.getEffect(MobEffects.SLOWNESS);
            int amp = slow == null ? 0 : Math.min(3, slow.getAmplifier() + 1);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, amp), this);
            level.sendParticles(ModRegistry.PORCELAIN_CHIP.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 5, 0.2, 0.2, 0.2, 0.1);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.2, 0.2, 0.2, 0.15);
        }
    }

    private void tickLamp(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
        if (target != null && t < LAMP_END) faceTarget(target);

        // The beam locks onto the target at tick 14. Later target changes do not move it.
        if (t == LAMP_START && target != null && target.isAlive()) {
            entityData.set(LAMP_ON, target.getId());
            level.playSound(null, getX(), getY() + 2, getZ(), ModRegistry.FLATWOODS_BEAM.get(),
                    SoundSource.HOSTILE, 2.6F, 0.7F);
        }

        LivingEntity on = beamTarget() instanceof LivingEntity l ? l : null;
        // While the beam is on a visible living target before tick 42, it pulses every 4 ticks
        // (seven pulses, 14 to 38). Fire is added every 12 ticks (14, 26, 38). Returning keeps the
        // beam on. In any other case it is switched off.
        if (t < LAMP_END && on != null && on.isAlive() && hasLineOfSight(on)) {
            if ((t - LAMP_START) % 4 == 0) {
                on.hurtServer(level, damageSources().indirectMagic(this, this), dmg(0.25F));
                // Invulnerability is cleared so the indirect-magic pulse does not block the next
                // melee hit.
                on.setInvulnerableTime(0);
                on.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0), this);
                on.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 1), this);
                if (!on.fireImmune() && (t - LAMP_START) % 12 == 0) on.igniteForTicks(40);
                level.sendParticles(new DustParticleOptions(0xFF3020, 1.4F),
                        on.getX(), on.getY() + on.getBbHeight() * 0.6, on.getZ(), 8, 0.3, 0.35, 0.3, 0);
            }
            return;
        }
        if (entityData.get(LAMP_ON) >= 0) entityData.set(LAMP_ON, -1);
    }

    private void tickCrows(ServerLevel level, LivingEntity target) {
        int t = actTicks();
        getNavigation().stop();
        if (target != null && t < 12) faceTarget(target);

        LivingEntity v = crowed;
        // The swarm stops if its victim is dead or has changed dimension.
        if (v == null || !v.isAlive() || v.level() != level()) return;

        double y = v.getY() + v.getBbHeight() * 0.85;
        if (t == 4 || t == 14 || t == 26 || t == 36) {
            level.playSound(null, v.getX(), y, v.getZ(), ModRegistry.HARVESTMAN_CROW.get(),
                    SoundSource.HOSTILE, 1.6F, 0.75F + random.nextFloat() * 0.3F);
        }
        if (t >= 8 && t < 46) {
            for (int i = 0; i < 4; i++) {
                double a = t * 0.5 + i * (Math.PI / 2);
                double r = 0.9 + 0.3 * Math.sin(t * 0.3 + i);
                level.sendParticles(new DustParticleOptions(0x120E12, 1.7F),
                        v.getX() + Math.cos(a) * r, y + 0.35 * Math.sin(t * 0.5 + i * 2),
                        v.getZ() + Math.sin(a) * r, 2, 0.08, 0.08, 0.08, 0);
            }
            if (t % 3 == 0) level.sendParticles(ModRegistry.BEAST_FEATHER.get(),
                    v.getX(), y, v.getZ(), 2, 0.5, 0.3, 0.5, 0.02);
        }
        if (t == 10) v.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 50, 0), this);
        // Six pecks of 2.0 on ticks 14, 20, 26, 32, 38 and 44, which ignore hurt invulnerability.
        if (t >= 10 && t < 46 && t % 6 == 2) {
            v.hurtServer(level, damageSources().mobAttack(this), 2.0F);
            v.setInvulnerableTime(0);
        }
        if (t == 46) crowed = null;
    }

    @Override
    public Entity beamTarget() {
        int id = entityData.get(LAMP_ON);
        return id < 0 ? null : level().getEntity(id);
    }

    @Override
    public float clientBeam() {
        return clientBeam;
    }

    @Override
    public void setClientBeam(float strength) {
        clientBeam = strength;
    }

    @Override
    public String beamBone() {
        return "lamp";
    }

    /**
     * Shared array returned by beamOffset; callers see the same instance each time.
     */
    private static final float[] LAMP_POINT = {0, 0, -1.5F};

    @Override
    public float[] beamOffset() {
        return LAMP_POINT;
    }

    public static float ringRadius(float since) {
        // Public and static, so the radius can be computed from elapsed ticks alone. The server
        // hit test uses it too.
        return 1.2F + since * 0.5F;
    }

    private List<ServerPlayer> nearbyPlayers(ServerLevel level, double range) {
        // The range is a box inflation, so corners reach farther than the nominal radius.
        return level.getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(range),
                p -> !p.isSpectator());
    }

    private void sayToAll(ServerLevel level, String line) {
        for (ServerPlayer p : nearbyPlayers(level, 64)) p.sendSystemMessage(HauntingEvents.watcherSays(line));
    }

    @Override
    public boolean isPushable() {
        // Cannot be shoved while forging.
        return !isRising() && super.isPushable();
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar follows tracking: players are added when the entity starts being sent to
        // them and removed when that stops.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void remove(RemovalReason reason) {
        // Clears every viewer before removal so no bar is left on screen.
        bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only phase and altar are stored. Cooldowns, act state and the watcher reset on load.
        output.putInt("Phase", phase());
        output.putLong("Altar", altar().asLong());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The loaded phase is clamped to 1..3. The rising counter is forced to 0 with AI on, so a
        // boss saved mid-forging loads already standing.
        int phase = Math.max(1, Math.min(3, input.getIntOr("Phase", 1)));
        entityData.set(PHASE, phase);
        entityData.set(ALTAR, BlockPos.of(input.getLongOr("Altar", 0L)));
        entityData.set(RISING, 0);
        setNoAi(false);
        // Reapplies the phase 3 armor and white bar, and from phase 2 on the darkened screen, to
        // match what the transitions set.
        if (phase == 3) {
            getAttribute(Attributes.ARMOR).setBaseValue(18.0);
            getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(8.0);
            bossEvent.setColor(BossEvent.BossBarColor.WHITE);
        }
        if (phase >= 2) bossEvent.setDarkenScreen(true);
    }

    @Override
    protected int extraDeathDuration() {
        return DEATH_EXTRA;
    }

    /** Death ticks on which a fading heartbeat plays. */
    private static final int[] HEART = {4, 24, 46, 72, 100};

    private static void burst(ServerLevel level, ParticleOptions p, double x, double y, double z,
                              int count, double spread, double up, double speed) {
        // Uses the same spread for x and z, with the two extra flags set to true.
        level.sendParticles(p, true, true, x, y, z, count, spread, up, spread, speed);
    }

    /**
     * Staged break-apart played over the extended death animation, ending with the drops.
     */
    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        // fx,fz is the body's flat forward vector and rx,rz the one to its right, both derived
        // from the body yaw so pieces land where the model drops them.
        double x = getX(), y = getY(), z = getZ();
        float yaw = yBodyRot * (float) (Math.PI / 180.0);
        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
        double rx = -Mth.cos(yaw), rz = -Mth.sin(yaw);

        BlockState floor = level.getBlockState(blockPosition().below());
        // Falls back to deepslate tiles when the boss is above air, so block particles always have
        // a texture.
        if (floor.isAir()) floor = Blocks.DEEPSLATE_TILES.defaultBlockState();

        if (tick == 1) {
            level.playSound(null, x, y + 3, z, ModRegistry.MENDED_DEATH.get(),
                    SoundSource.HOSTILE, 5.0F, 1.0F);
            level.playSound(null, x, y + 2, z, ModRegistry.MENDED_TEAR.get(),
                    SoundSource.HOSTILE, 3.0F, 0.6F);
            sayToAll(level, "no - no. hold together. hold...");
            // Clears the chain again here, in case one was drawn when death began.
            entityData.set(CHAIN_TO, -1);
            burst(level, new DustParticleOptions(0x8A0E12, 2.0F), x, y + 2.2, z, 60, 0.7, 1.0, 0.1);
            burst(level, ParticleTypes.LARGE_SMOKE, x, y + 2, z, 24, 0.6, 0.9, 0.04);
        }

        for (int i = 0; i < HEART.length; i++) {
            // Five heartbeats, each 0.05 lower in pitch, from 0.62 down to 0.42.
            if (tick == HEART[i])
                level.playSound(null, x, y + 2, z, SoundEvents.WARDEN_HEARTBEAT,
                        SoundSource.HOSTILE, 3.0F, 0.62F - 0.05F * i);
        }

        // Bolts pop out at a random point around the torso on ticks 10, 15, ..., 70, thirteen in
        // all.
        if (tick >= 6 && tick < 72 && tick % 5 == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            double bx = x + Math.cos(a) * 0.55, by = y + 1.3 + random.nextDouble() * 2.0,
                    bz = z + Math.sin(a) * 0.55;
            level.playSound(null, bx, by, bz, SoundEvents.ANVIL_LAND,
                    SoundSource.HOSTILE, 0.9F, 1.6F + random.nextFloat() * 0.3F);
            level.playSound(null, bx, by, bz, SoundEvents.CHAIN_BREAK,
                    SoundSource.HOSTILE, 0.8F, 1.4F + random.nextFloat() * 0.3F);
            burst(level, new ItemParticleOption(ParticleTypes.ITEM, Items.IRON_NUGGET), bx, by, bz, 8, 0.2, 0.2, 0.28);
            burst(level, ParticleTypes.CRIT, bx, by, bz, 8, 0.2, 0.2, 0.3);
            burst(level, ParticleTypes.LAVA, bx, by, bz, 2, 0.1, 0.1, 0.0);
        }

        if (tick == D_HOOK_OFF) {
            // The hook piece tears off on the right shoulder.
            double sx = x + rx * 0.95, sy = y + 2.9, sz = z + rz * 0.95;
            level.playSound(null, sx, sy, sz, ModRegistry.MENDED_TEAR.get(), SoundSource.HOSTILE, 2.5F, 0.7F);
            level.playSound(null, sx, sy, sz, SoundEvents.CHAIN_BREAK, SoundSource.HOSTILE, 2.0F, 0.6F);
            level.playSound(null, sx, sy, sz, ModRegistry.HOOKMAN_DEATH.get(), SoundSource.HOSTILE, 1.6F, 0.6F);
            burst(level, new DustParticleOptions(0x8A0E12, 1.8F), sx, sy, sz, 45, 0.25, 0.25, 0.18);
            burst(level, new ItemParticleOption(ParticleTypes.ITEM, Items.IRON_CHAIN), sx, sy, sz, 12, 0.2, 0.2, 0.2);
            burst(level, ModRegistry.BLOOD_DROP.get(), sx, sy - 0.3, sz, 14, 0.2, 0.2, 0.0);
        }

        // The wings' metal frame hits the ground six ticks before the wings tear away behind the
        // body.
        if (tick == D_WINGS_OFF - 6) {
            double ax = x + rx * 1.4 + fx * 0.3, az = z + rz * 1.4 + fz * 0.3;
            level.playSound(null, ax, y, az, SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.4F, 0.6F);
            level.playSound(null, ax, y, az, SoundEvents.CHAIN_FALL, SoundSource.HOSTILE, 1.6F, 0.7F);
            burst(level, new BlockParticleOption(ParticleTypes.BLOCK, floor), ax, y + 0.1, az, 30, 0.5, 0.05, 0.15);
            burst(level, ParticleTypes.POOF, ax, y + 0.2, az, 8, 0.4, 0.05, 0.02);
        }

        if (tick == D_WINGS_OFF) {
            double wx = x - fx * 0.6, wz = z - fz * 0.6;
            level.playSound(null, wx, y + 2.5, wz, ModRegistry.MOTHMAN_DEATH.get(), SoundSource.HOSTILE, 2.0F, 0.6F);
            level.playSound(null, wx, y + 2.5, wz, ModRegistry.MENDED_TEAR.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
            level.playSound(null, wx, y + 2.5, wz, ModRegistry.MOTHMAN_FLAP.get(), SoundSource.HOSTILE, 1.6F, 0.5F);
            burst(level, new DustParticleOptions(0x8C7A60, 1.5F), wx, y + 2.8, wz, 50, 1.0, 0.7, 0.04);
        }

        if (tick == D_WINGS_OFF + 18) {
            double wx = x - fx * 1.5, wz = z - fz * 1.5;
            level.playSound(null, wx, y, wz, ModRegistry.MENDED_STEP.get(), SoundSource.HOSTILE, 1.4F, 1.3F);
            burst(level, new DustParticleOptions(0x8C7A60, 1.3F), wx, y + 0.3, wz, 30, 1.0, 0.15, 0.02);
            burst(level, ParticleTypes.POOF, wx, y + 0.2, wz, 10, 0.8, 0.05, 0.01);
        }

        if (tick == D_WINGS_OFF + 20) {
            level.playSound(null, x, y, z, ModRegistry.MENDED_STEP.get(), SoundSource.HOSTILE, 2.5F, 0.5F);
            level.playSound(null, x, y, z, SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0F, 0.45F);
            burst(level, ParticleTypes.POOF, x + fx * 0.3, y + 0.3, z + fz * 0.3, 16, 1.0, 0.1, 0.03);
            burst(level, new BlockParticleOption(ParticleTypes.BLOCK, floor), x, y + 0.1, z, 40, 1.0, 0.05, 0.15);
        }

        if (tick == D_SHATTER) {
            level.playSound(null, x, y + 1.6, z, ModRegistry.PORCELAIN_SHATTER.get(), SoundSource.HOSTILE, 2.0F, 0.8F);
            level.playSound(null, x, y + 1.6, z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.6F, 0.7F);
            burst(level, new ItemParticleOption(ParticleTypes.ITEM, ModRegistry.PORCELAIN_SHARD.get()),
                    x + fx * 0.4, y + 1.6, z + fz * 0.4, 26, 0.5, 0.3, 0.18);
            burst(level, new DustParticleOptions(0xE8E4DC, 1.2F), x + fx * 0.4, y + 1.6, z + fz * 0.4, 30, 0.5, 0.3, 0.05);
        }

        if (tick == D_LAMP_OUT - 10)
            level.playSound(null, x, y + 2, z, ModRegistry.FLATWOODS_HUM.get(), SoundSource.HOSTILE, 2.0F, 1.5F);

        if (tick == D_LAMP_OUT) {
            double lx = x + fx * 0.6, lz = z + fz * 0.6;
            level.playSound(null, lx, y + 2, lz, ModRegistry.FLATWOODS_DEATH.get(), SoundSource.HOSTILE, 2.0F, 0.6F);
            level.playSound(null, lx, y + 2, lz, SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 1.6F, 0.6F);
            level.playSound(null, lx, y + 2, lz, SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 2.5F, 0.5F);
            level.playSound(null, lx, y + 2, lz, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.2F, 1.4F);
            burst(level, ParticleTypes.LARGE_SMOKE, lx, y + 2, lz, 26, 0.35, 0.35, 0.03);
            burst(level, ParticleTypes.FLAME, lx, y + 2, lz, 14, 0.2, 0.2, 0.08);
        }

        // Hands and then face hit the ground ahead. The face impact lands farther out and is
        // louder and denser.
        if (tick == D_HANDS + 4 || tick == D_FACE + 4) {
            boolean face = tick >= D_FACE;
            double ix = x + fx * (face ? 1.7 : 1.3), iz = z + fz * (face ? 1.7 : 1.3);
            level.playSound(null, ix, y, iz, ModRegistry.MENDED_SLAM.get(), SoundSource.HOSTILE, face ? 2.6F : 1.6F, 0.7F);
            level.playSound(null, ix, y, iz, SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, face ? 1.2F : 0.8F, 0.4F);
            burst(level, new BlockParticleOption(ParticleTypes.BLOCK, floor), ix, y + 0.1, iz, face ? 60 : 36, 1.6, 0.1, 0.15);
            burst(level, ParticleTypes.POOF, ix, y + 0.2, iz, face ? 18 : 10, 1.2, 0.05, 0.03);
        }

        if (tick == D_HANDS + 6)
            sayToAll(level, "it held. for a while. that's more than they ever did.");

        // The harvested voices escape one after another.
        if (tick == D_RELEASE) {
            level.playSound(null, x, y + 2, z, SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE, 3.0F, 0.6F);
            level.playSound(null, x, y + 2, z, SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 1.0F, 0.5F);
        }

        // Nine death voices on ticks 160 to 184, one every 3 ticks. Each soul-escape sound is 0.05
        // higher in pitch than the last.
        if (tick >= D_RELEASE && tick < D_RELEASE + 27 && (tick - D_RELEASE) % 3 == 0) {
            int i = (tick - D_RELEASE) / 3;
            SoundEvent[] voices = {
                    ModRegistry.BUNNYMAN_DEATH.get(), ModRegistry.HOOKMAN_DEATH.get(),
                    ModRegistry.HOGSHEAD_DEATH.get(), ModRegistry.PORCELAIN_SHATTER.get(),
                    ModRegistry.HARVESTMAN_DEATH.get(), ModRegistry.MOTHMAN_DEATH.get(),
                    ModRegistry.JERSEY_DEVIL_DEATH.get(), ModRegistry.DOGMAN_DEATH.get(),
                    ModRegistry.FLATWOODS_DEATH.get()
            };
            level.playSound(null, x, y + 1, z, voices[i % voices.length],
                    SoundSource.HOSTILE, 1.6F, 0.55F);
            level.playSound(null, x, y + 2, z, SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE, 1.4F, 0.8F + i * 0.05F);
            double bx = x + fx * 1.1, bz = z + fz * 1.1;
            burst(level, ParticleTypes.SOUL, bx, y + 1.9, bz, 8, 0.3, 0.15, 0.08);
            burst(level, ParticleTypes.SCULK_SOUL, bx, y + 1.9 + 0.3, bz, 3, 0.25, 0.2, 0.05);
        }

        if (tick == D_RELEASE + 30) {
            level.playSound(null, x, y + 1, z, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.HOSTILE, 1.4F, 0.45F);
            burst(level, ParticleTypes.SOUL_FIRE_FLAME, x + fx * 1.1, y + 1.9, z + fz * 1.1, 40, 0.4, 0.5, 0.12);
            burst(level, ParticleTypes.WHITE_ASH, x + fx * 1.1, y + 1.9 + 0.3, z + fz * 1.1, 60, 1.2, 1.0, 0.02);
        }

        if (tick == D_RELEASE + 50)
            sayToAll(level, "...listen. something in the glass house heard all of that. it's awake now.");

        // Final drops at tick 214: the fixed items and one of each harvested piece always drop,
        // followed by the four chance rolls through maybeDrop.
        if (tick == D_RELEASE + 54) {
            spawnAtLocation(level, new ItemStack(ModRegistry.MENDED_HEART.get()));
            spawnAtLocation(level, new ItemStack(ModRegistry.GARDEN_KEY.get()));
            spawnAtLocation(level, new ItemStack(Items.IRON_INGOT, 8 + random.nextInt(8)));
            spawnAtLocation(level, new ItemStack(Items.IRON_CHAIN, 2 + random.nextInt(3)));
            for (Item piece : new Item[]{
                    ModRegistry.BLOODIED_STUFFING.get(), ModRegistry.RUSTED_HOOK.get(),
                    ModRegistry.FLAYED_HIDE.get(), ModRegistry.PORCELAIN_SHARD.get(),
                    ModRegistry.BLIGHTED_STRAW.get(), ModRegistry.MOTH_SCALE.get(),
                    ModRegistry.DEVIL_HORN.get(), ModRegistry.DOGMAN_FANG.get(),
                    ModRegistry.BRAXTON_RESIDUE.get()}) {
                spawnAtLocation(level, new ItemStack(piece));
            }
            // Experience bottles roll even when no player made the kill; the three rarer drops
            // require a player kill.
            maybeDrop(level, new ItemStack(Items.EXPERIENCE_BOTTLE, 3 + random.nextInt(4)), 0.6F, 0.7F, 0.1F, false);
            maybeDrop(level, new ItemStack(Items.NETHERITE_SCRAP), 0.25F, 0.3F, 0.05F, true);
            maybeDrop(level, new ItemStack(Items.TOTEM_OF_UNDYING), 0.15F, 0.2F, 0.05F, true);
            maybeDrop(level, new ItemStack(Items.ENCHANTED_GOLDEN_APPLE), 0.05F, 0.07F, 0.02F, true);
            level.playSound(null, x, y, z, SoundEvents.CHAIN_FALL, SoundSource.HOSTILE, 2.0F, 0.6F);
            burst(level, ParticleTypes.LARGE_SMOKE, x, y + 0.6, z, 30, 1.0, 0.4, 0.02);
            burst(level, ParticleTypes.WHITE_ASH, x, y + 0.8, z, 40, 1.2, 0.6, 0.01);
            // Records the boss's fall in the haunt state once the drops are out.
            HauntState.moment("mended.fallen");
        }
    }

    public int getAmbientSoundInterval() {
        return 150;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while forging; riseTick handles all sound during that time.
        return isRising() ? null : ModRegistry.MENDED_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.MENDED_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        // Returns null here, since deathEffects plays the death sounds.
        return null;
    }

    @Override
    protected SoundEvent getAttackSound() {
        return null;
    }

    @Override
    protected SoundEvent getStepSound() {
        return ModRegistry.MENDED_STEP.get();
    }

    @Override
    protected float getStepEvery() {
        return 1.9F;
    }
}
