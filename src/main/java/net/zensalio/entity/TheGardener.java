/*
 * Runs a boss mob that kneels dormant at a glade home and fights with thirteen move ids once it
 * wakes. It wakes when the garden is unlocked and a player comes close, stands at his flower, or
 * hits him. The server tick drives all of it: it checks the glade binding, counts down cooldowns
 * and picks a target. It then either advances the running move by its tick count or calls choose
 * to start the next one. Synced entity data carries the pose, phase, heart flower and lash victim
 * to clients. Damage stops at half health until the overgrowth move switches him to phase 2, and a
 * glade left empty resets him to kneeling.
 */
package net.zensalio.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.event.GardenEvents;
import net.zensalio.event.HauntState;

/**
 * The Gardener.
 *
 * DESIGN:
 *  - IDLE: kneeling at his flower, with no AI. Untouchable until the garden is unlocked.
 *  - WAKES: once unlocked, when a player comes close in sight, stands at his flower, or hits him.
 *  - 420 hp. Phase 2 at 50%: he OVERGROWS.
 *  - Bound to a glade: he only fights players inside it, and kneels again (fully healed) when
 *    nobody has been inside for 10 seconds.
 *  - Thirteen moves, each with its own tell and sound.
 */
public class TheGardener extends CreepypastaEntity implements GardenKin
{
    // move ids (synced)
    public static final int WAKE = 1, SNIP = 2, PRUNE = 3, LASH = 4, SOW = 5, OVERGROW = 6;
    /**
     * Ids of the moves that tick dispatches on; any value outside 1 to 13 falls through to choose,
     * which picks a new move.
     */
    public static final int POLLEN = 7, ROOTS = 8, CALL = 9, SCISSOR = 10;
    public static final int IMPALE = 11, WHIRL = 12, THRUST = 13;

    // move timings, in ticks
    public static final int WAKE_TICKS = 64, WAKE_STAND = 30, WAKE_ROAR = 42;
    /**
     * Every value is a tick count from the start of a move, as read by moveTicks. The *_TICKS
     * value is the length handed to startMove, and the others are the ticks on which a step lands:
     * a sound, a lunge or a hit.
     */
    public static final int SNIP_TICKS = 26, SNIP_AT = 13;
    public static final int PRUNE_TICKS = 32, PRUNE_AT = 17;
    public static final int LASH_TICKS = 44, LASH_THROW = 12, LASH_HOLD = 32;
    public static final int SOW_TICKS = 38, SOW_AT = 17;
    public static final int OVERGROW_TICKS = 90, OVERGROW_SLAM = 30, OVERGROW_ROAR = 46;
    public static final int POLLEN_TICKS = 52, POLLEN_START = 16, POLLEN_END = 38;
    public static final int ROOTS_TICKS = 46, ROOTS_AT = 19;
    public static final int CALL_TICKS = 42, CALL_AT = 18;
    public static final int SCISSOR_TICKS = 32, SCISSOR_AT_1 = 10, SCISSOR_AT_2 = 19;
    public static final int IMPALE_TICKS = 40, IMPALE_AT = 18;
    public static final int WHIRL_TICKS = 34, WHIRL_HIT_1 = 13, WHIRL_HIT_2 = 21;
    public static final int THRUST_TICKS = 26, THRUST_AT = 11;

    // the two dormant animations
    public static final int KNEELING = 1, WATCHING = 2;

    /**
     * True while he kneels or stands watch with no AI. It starts true, so every new one begins
     * dormant until wake clears it.
     */
    private static final EntityDataAccessor<Boolean> DORMANT  = SynchedEntityData.defineId(TheGardener.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * Chooses between the two dormant poses that animAction reports: false kneels, true watches.
     */
    private static final EntityDataAccessor<Boolean> STANDING  = SynchedEntityData.defineId(TheGardener.class,
            EntityDataSerializers.BOOLEAN);
    /**
     * 1 or 2. It only goes to 2 at the roar of the overgrowth move, and reset or a bound reload
     * puts it back to 1.
     */
    private static final EntityDataAccessor<Integer> PHASE    = SynchedEntityData.defineId(TheGardener.class,
            EntityDataSerializers.INT);
    /**
     * Entity id of the one being reeled in by the lash, or -1 for none. It is synced so clients
     * can draw the tether.
     */
    private static final EntityDataAccessor<Integer> LASHED   = SynchedEntityData.defineId(TheGardener.class,
            EntityDataSerializers.INT);
    /**
     * Position of his heart flower; BlockPos.ZERO means unset, and heart() turns that into null.
     */
    private static final EntityDataAccessor<BlockPos> HEART  = SynchedEntityData.defineId(TheGardener.class,
            EntityDataSerializers.BLOCK_POS);
    /** Set when he has been devoured. */
    private static final EntityDataAccessor<Boolean> DEVOURED = SynchedEntityData.defineId(TheGardener.class,
            EntityDataSerializers.BOOLEAN);

    /**
     * Shown only while he is awake. keepBossBar decides which players see it, and reset, death,
     * removal and stopSeenByPlayer take players off it.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(UUID.randomUUID(),
            Component.literal("The Gardener").withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD),
            BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Kneeling block and facing that kneel() snaps him back to. Both are set by plant or read back
     * from save data.
     */
    private BlockPos home = BlockPos.ZERO;
    private float homeYaw;
    /**
     * Cooldowns in ticks, one per move, that cooldowns() lowers by one each awake tick and that
     * may go below zero; choose treats any value at or under zero as ready. The starting values
     * spread out the first uses: snip is ready at once, while a call waits 200 ticks.
     */
    private int snipCd, pruneCd = 60, lashCd = 80, sowCd = 120;
    private int pollenCd = 60, rootsCd = 120, callCd = 200;
    private int scissorCd = 30, impaleCd = 80, whirlCd = 100, thrustCd = 60;
    /**
     * Ticks counted with nobody inside the glade. It goes up 10 at a time on every tenth tick, and
     * reaching 200 resets the fight.
     */
    private int alone;
    /**
     * Keeps the "doesn't notice you" message to one per loaded entity. It is not written to save
     * data, so it can show again after a reload.
     */
    private boolean warnedUnnoticed;

    /**
     * True once planted in a glade. Bound ones only target players in the glade, kneel again when
     * left alone and are discarded when the glade is gone. Unbound ones wake on their first server
     * tick.
     */
    private boolean bound;
    public TheGardener(EntityType<? extends TheGardener> type, Level level)
    {
        // The boss bar stays hidden until wake, and persistence keeps a dormant boss from
        // despawning while he waits.
        super(type, level);
        this.xpReward = 300;
        this.bossEvent.setVisible(false);
        this.bossEvent.setDarkenScreen(true);
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        // 420 health sets the phase line at 210. The high knockback resistance keeps most hits
        // from pushing him out of his timed moves.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 420.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                // Lets him step up a full block.
                .add(Attributes.STEP_HEIGHT, 1.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        super.defineSynchedData(builder);
        // Every entity starts dormant and kneeling in phase 1, with no lash and no heart until
        // plant or the save data sets one.
        builder.define(DORMANT, true);
        builder.define(STANDING, false);
        builder.define(PHASE, 1);
        builder.define(LASHED, -1);
        builder.define(HEART, BlockPos.ZERO);
        builder.define(DEVOURED, false);
    }

    @Override
    protected void registerGoals()
    {
        // MeleeGoal drives ordinary walking and attacking between moves. The targeting goal only
        // accepts players while he is awake and, when bound, only players for whom
        // GardenEvents.inside holds.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeGoal(this, 1.0, true));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // With vanilla's arguments, 10 is the random interval between searches, true requires
        // sight, and false means the target need not be reachable.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, lvl) -> !this.isDormant() && (!this.bound || GardenEvents.inside(target))));
    }

    // Creative players in his glade are fair game.
    @Override
    public boolean canAttack(LivingEntity target)
    {
        // Creative players are accepted as targets as long as they are alive and, for a bound one,
        // inside the glade. Everyone else goes to the normal check.
        if (target instanceof Player p && p.isCreative() && !p.isSpectator() && p.isAlive())
        {
            if (!this.bound || GardenEvents.inside(p))
                return true;
        }
        return super.canAttack(target);
    }

    @Override
    protected boolean fightsCreative()
    {
        return true;
    }

    public boolean isDormant()
    {
        // Read from synced data, so clients see the same dormant state for poses and pushing.
        return this.entityData.get(DORMANT);
    }

    public int phase()
    {
        return this.entityData.get(PHASE);
    }

    public BlockPos heart()
    {
        BlockPos h = this.entityData.get(HEART);
        // A heart placed at the world origin would also read as unset here, and lookForTrespassers
        // would then skip the flower check.
        return h.equals(BlockPos.ZERO) ? null : h;
    }

    public boolean isDevoured()
    {
        return this.entityData.get(DEVOURED);
    }

    public void setDevoured()
    {
        // Makes extraDeathDuration return 200 instead of 100 and stops the petal, blossom and dust
        // effects and the fightEnded call in deathEffects.
        this.entityData.set(DEVOURED, true);
    }

    public int lashed()
    {
        return this.entityData.get(LASHED);
    }

    @Override
    public int animAction()
    {
        // 0 while awake, so the renderer plays the fighting animations. While dormant it reports
        // the standing-watch or kneeling pose.
        if (!this.isDormant()) return 0;
        return this.entityData.get(STANDING) ? WATCHING : KNEELING;
    }

    @Override
    public float animSpecial(float partialTick)
    {
        // Blends last tick's and this tick's eased overgrowth value by the partial tick, giving a
        // smooth value from 0 to 1 for rendering phase 2.
        return Mth.lerp(partialTick, this.clientOvergrownPrev, this.clientOvergrown);
    }

    @Override
    public int swingTicks()
    {
        return 14;
    }

    /** Binds him to a glade: his kneeling spot, facing and heart flower. */
    public void plant(BlockPos kneel, float yaw, BlockPos heart)
    {
        // Sets the binding before kneel, because kneel reads home and homeYaw to place him.
        this.bound = true;
        this.home = kneel;
        this.homeYaw = yaw;
        this.entityData.set(HEART, heart);
        this.kneel();
    }

    private void kneel()
    {
        // Centres him on the kneeling block (+0.5 on x and z) and turns body and head to the saved
        // yaw so the pose lines up with the flower. Turning off AI and clearing target and
        // navigation stops any chase that was running.
        this.snapTo(this.home.getX() + 0.5, this.home.getY(), this.home.getZ() + 0.5, this.homeYaw, 0.0F);
        this.setYHeadRot(this.homeYaw);
        this.setYBodyRot(this.homeYaw);
        this.entityData.set(DORMANT, true);
        this.entityData.set(STANDING, false);
        this.setNoAi(true);
        this.setTarget(null);
        this.getNavigation().stop();
    }

    /** Stands at a spot facing a point, still dormant: the watching pose. */
    public void standAt(Vec3 at, Vec3 face)
    {
        // Only the horizontal offset matters, so he turns to face the point without pitching.
        double dx = face.x - at.x;
        double dz = face.z - at.z;
        // atan2 gives radians, which are scaled to degrees and turned 90 degrees to match the
        // game's yaw. For a point straight along +z (dx 0, dz 1), atan2 is 90 degrees and the yaw
        // comes out 0.
        float yaw = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90.0F;
        this.snapTo(at.x, at.y, at.z, yaw, 0.0F);
        this.setYHeadRot(yaw);
        this.setYBodyRot(yaw);
        // Only the pose flag changes. DORMANT and NoAi are left as they are, so he stays inert
        // while standing watch.
        this.entityData.set(STANDING, true);
    }

    public void backToFlower()
    {
        // Does nothing once he is awake, so he can't be snapped home in the middle of a fight.
        if (this.isDormant()) this.kneel();
    }

    public boolean isStandingWatch()
    {
        return this.isDormant() && this.entityData.get(STANDING);
    }

    public BlockPos home()
    {
        return this.home;
    }

    // =====================================================================
    // Waking
    // =====================================================================

    public void wake(ServerLevel level)
    {
        // Makes waking a one-time step: repeated calls from hurtServer, lookForTrespassers or the
        // unbound check in tick do nothing once DORMANT is false.
        if (!this.isDormant()) return;
        this.entityData.set(DORMANT, false);
        this.entityData.set(STANDING, false);
        this.setNoAi(false);
        // Starting WAKE makes him untouchable in hurtServer until its 64 ticks end, and resets the
        // empty-glade count so an old count can't cut the new fight short.
        this.startMove(WAKE, WAKE_TICKS);
        this.alone = 0;
        this.bossEvent.setVisible(true);
        // The bar shows current health at once rather than waiting for the next tick to update it.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                ModRegistry.GARDENER_SHEARS_OPEN.get(), SoundSource.HOSTILE, 2.0F, 0.7F);
        if (this.bound) GardenEvents.fightStarted(level, this);
    }

    // =====================================================================
    // Damage and phase
    // =====================================================================

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount)
    {
        // Void and kill damage always go through.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurtServer(level, source, amount);

        // A bound, dormant Gardener never takes ordinary damage. While the garden is locked, hits
        // do nothing. Once it is unlocked, a hit from a player wakes him but still deals no
        // damage, and hits from other sources are ignored.
        if (this.isDormant() && this.bound)
        {
            if (!GardenEvents.isUnlocked())
            {
                // Kneeling unnoticed. You could put the blade in his back and it would not turn around.
                if (!this.warnedUnnoticed && source.getEntity() instanceof ServerPlayer p)
                {
                    this.warnedUnnoticed = true;
                    p.sendSystemMessage(Component.literal(
                            "It doesn't notice you. It goes on tending its flower. Not yet.")
                            .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.ITALIC));
                }
                return false;
            }
            if (source.getEntity() instanceof Player) this.wake(level);
            return false;
        }

        // Untouchable while waking and while overgrowing.
        int move = this.currentMove();
        // Hits during WAKE or OVERGROW only throw petals and return false, so burst damage can't
        // land while he stands up or changes phase.
        if (move == WAKE || move == OVERGROW)
        {
            level.sendParticles(ModRegistry.PETAL.get(),
                    this.getX(), this.getY() + 2.4, this.getZ(), 6, 0.5, 0.6, 0.5, 0.02);
            return false;
        }

        // In phase 1, a hit is cut so it can only bring him down to exactly half health. For
        // example, at 220 of 420 a 30-point hit becomes 220 − 210 = 10. At 210 the hit becomes 0
        // and is skipped, so he waits there for choose to start the overgrowth.
        if (this.phase() == 1 && this.getHealth() - amount < this.getMaxHealth() * 0.5F)
        {
            amount = Math.max(0.0F, this.getHealth() - this.getMaxHealth() * 0.5F);
        }

        boolean hurt = amount > 0.0F && super.hurtServer(level, source, amount);
        if (hurt)
        {
            level.sendParticles(ModRegistry.PETAL.get(),
                    this.getX(), this.getY() + 2.0, this.getZ(), 4, 0.4, 0.8, 0.4, 0.04);
        }
        // The hit is cut before armor reduces it, so health can stop a little above half. Anything
        // left between just under 210 and 214 is snapped down to 210, so the <= 210.01 check in
        // choose fires and the overgrowth starts. For example, 212 becomes 210.
        if (this.phase() == 1 && this.isAlive()
                && this.getHealth() < this.getMaxHealth() * 0.5F + 4.0F
                && this.getHealth() > this.getMaxHealth() * 0.5F - 0.01F)
        {
            this.setHealth(this.getMaxHealth() * 0.5F);
            this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        }
        return hurt;
    }

    // =====================================================================
    // Client visuals
    // =====================================================================

    public float clientOvergrown;
    public float clientOvergrownPrev;

    /** Client-side state of the lash animation. */
    public int clientLashId = -1;
    public float clientLashFrom;
    public float clientLashRelease = -1.0F;

    // =====================================================================
    // Tick
    // =====================================================================

    @Override
    public void tick()
    {
        super.tick();

        if (this.level().isClientSide())
        {
            // Client side only eases the overgrowth blend: each tick it closes 6 percent of the
            // gap to its goal (1 in phase 2, 0 otherwise). From 0 it reads 0.06, then about 0.116
            // and 0.169, and so on.
            this.clientOvergrownPrev = this.clientOvergrown;
            float want = this.phase() >= 2 ? 1.0F : 0.0F;
            this.clientOvergrown += (want - this.clientOvergrown) * 0.06F;
            return;
        }
        // A dying Gardener skips the whole fight logic, so no move or reset can run during the
        // death animation.
        if (!(this.level() instanceof ServerLevel level) || this.isDeadOrDying()) return;

        // Once he has died for good, a bound one does not come back.
        if (this.bound && HauntState.hasMoment("gardener.dead"))
        {
            // Once the "gardener.dead" moment is recorded, any bound copy is removed on its next
            // tick, including one loaded from an older save.
            this.discard();
            return;
        }

        // His kneeling spot is no longer a glade home.
        if (this.bound && this.tickCount % 100 == 11 && !GardenEvents.isKneelHome(this.home))
        {
            // Checked every 100 ticks, at offset 11: if his kneeling spot is no longer a glade
            // home, he is removed.
            this.discard();
            return;
        }

        // Kept up to date every tick, even while dormant, so the bar is right when it appears.
        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());

        // Unbound ones (no glade) wake at once.
        if (this.isDormant() && !this.bound) this.wake(level);

        // Kneeling, it notices a player getting close to it, or standing at its flower.
        if (this.isDormant())
        {
            // Keeps only vertical motion while dormant, so he can settle onto the ground but is
            // never shoved off his spot.
            this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
            // Looks for trespassers every fifth tick, and only once the garden is unlocked.
            if (GardenEvents.isUnlocked() && this.tickCount % 5 == 0) this.lookForTrespassers(level);
            return;
        }

        // Cooldowns only count down while he is awake, so time spent kneeling doesn't bank a ready
        // move.
        this.cooldowns();
        this.keepBossBar(level);

        // Any move that replaced the lash drops the tether, so clients don't keep drawing a line
        // to the victim.
        if (this.lashed() >= 0 && this.currentMove() != LASH)
            this.entityData.set(LASHED, -1);

        // Nobody inside the glade for 10 seconds: the fight resets.
        if (this.bound && this.tickCount % 10 == 0)
        {
            // Every tenth tick an occupied glade clears the count and an empty one adds 10. Twenty
            // empty checks in a row reach 200, which is 10 seconds, and the fight resets.
            if (GardenEvents.anyoneInside(level)) this.alone = 0;
            else if ((this.alone += 10) >= 200) { this.reset(level); return; }
        }

        LivingEntity target = this.getTarget();
        // The target is dropped when it dies, turns spectator or, for a bound one, leaves the
        // glade. This runs before the move logic, so no move aims at a player who has fled.
        if (target != null && (!target.isAlive() || target.isSpectator()
                || (this.bound && !GardenEvents.inside(target))))
        {
            this.setTarget(null);
            target = null;
        }
        // With no target, every tenth tick he takes the nearest of foes(): alive, not a spectator,
        // inside the glade if bound, and within 40 blocks.
        if (target == null && this.tickCount % 10 == 0)
        {
            ServerPlayer next = null;
            for (ServerPlayer p : this.foes(level))
                if (next == null || p.distanceToSqr(this) < next.distanceToSqr(this)) next = p;
            if (next != null)
            { this.setTarget(next); target = next; }
        }

        // Exactly one thing runs each tick: the running move's handler, or choose when no move is
        // running. A new move therefore starts on the tick after the last one ends at the
        // earliest.
        switch (this.currentMove())
        {
            case WAKE        -> this.tickWake(level);
            case SNIP        -> this.tickSnip(level, target);
            case PRUNE       -> this.tickPrune(level, target);
            case LASH        -> this.tickLash(level, target);
            case SOW         -> this.tickSow(level, target);
            case OVERGROW    -> this.tickOvergrow(level);
            case POLLEN      -> this.tickPollen(level, target);
            case ROOTS       -> this.tickRoots(level, target);
            case CALL        -> this.tickCall(level, target);
            case SCISSOR     -> this.tickScissor(level, target);
            case IMPALE      -> this.tickImpale(level, target);
            case WHIRL       -> this.tickWhirl(level);
            case THRUST      -> this.tickThrust(level, target);
            default          -> this.choose(level, target);
        }

        // The heartbeat sound plays every 45 ticks while awake, pitched up in phase 2.
        if (this.tickCount % 45 == 0)
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDEN_HEART_BEAT.get(), SoundSource.HOSTILE, 1.4F,
                    this.phase() >= 2 ? 1.2F : 0.9F);
    }

    /** Wakes for a player close by in sight, or one standing at his flower. */
    private void lookForTrespassers(ServerLevel level)
    {
        // Only players who are alive and not spectators count. The first one found wakes him, and
        // the scan stops there.
        BlockPos heart = this.heart();
        for (ServerPlayer p : level.players())
        {
            if (p.isSpectator() || !p.isAlive()) continue;
            // 49 is 7 squared, so a player within 7 blocks who is in his line of sight wakes him.
            boolean near = p.distanceToSqr(this) < 49.0 && this.hasLineOfSight(p);
            double reach = 9.0;
            // The flower check uses the player's own height, so only the horizontal distance from
            // the flower's centre counts: within 9 blocks, at any height.
            boolean atFlower = heart != null
                    && p.distanceToSqr(heart.getX() + 0.5, p.getY(), heart.getZ() + 0.5) < reach * reach;
            if (near || atFlower)
            {
                // If he is standing watch, he kneels at home first, so the fight starts from his
                // flower and not from the watching spot.
                if (this.isStandingWatch()) this.backToFlower();
                this.wake(level);
                return;
            }
        }
    }

    private void keepBossBar(ServerLevel level)
    {
        // Membership is refreshed once a second. Players join when they are within 60 blocks (3600
        // is 60 squared) and, if he is bound, inside the glade; all others are taken off.
        if (this.tickCount % 20 != 0) return;
        for (ServerPlayer p : level.players())
        {
            boolean in = (!this.bound || GardenEvents.inside(p)) && p.distanceToSqr(this) < 3600.0;
            if (in) this.bossEvent.addPlayer(p);
            else this.bossEvent.removePlayer(p);
        }
    }

    private void cooldowns()
    {
        this.snipCd--;
        this.pruneCd--;
        this.lashCd--;
        this.sowCd--;
        this.pollenCd--;
        this.rootsCd--;
        this.callCd--;
        this.scissorCd--;
        this.impaleCd--;
        this.whirlCd--;
        this.thrustCd--;
    }

    private void reset(ServerLevel level)
    {
        // The running move ends and his health, effects, phase, lash and speed all go back to
        // their starting values before he kneels. Without the speed line, phase 2's higher speed
        // would carry into the next fight.
        this.endMove();
        this.setHealth(this.getMaxHealth());
        this.removeAllEffects();
        this.entityData.set(PHASE, 1);
        this.entityData.set(LASHED, -1);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25);
        this.bossEvent.setVisible(false);
        this.bossEvent.removeAllPlayers();
        // Kneeling sets DORMANT and NoAi, so tick takes the dormant path again from the next tick
        // on.
        this.kneel();
        // false marks the fight as ended without a kill. deathEffects passes true after he dies.
        GardenEvents.fightEnded(level, this, false);
    }

    // =====================================================================
    // The thirteen positions
    // =====================================================================

    /** Picks the next move by range, sight and cooldowns. Every move has its own tell. */
    private void choose(ServerLevel level, LivingEntity target)
    {
        // Reaching half health in phase 1 starts the overgrowth before anything else, with or
        // without a target. hurtServer keeps him from dropping below that line until then.
        if (this.phase() == 1 && this.getHealth() <= this.getMaxHealth() * 0.5F + 0.01F)
        {
            this.startOvergrow(level);
            return;
        }
        if (target == null) return;

        // Each band below returns as soon as it starts a move. The close band (under 3.6) and the
        // mid band (3.0 to 6.2, in sight) overlap, so at 3.3 blocks a close move may win or it may
        // fall through to a thrust or impale.
        double d = this.distanceTo(target);
        boolean sees = this.hasLineOfSight(target);
        boolean two = this.phase() >= 2;

        // Close. The short ones.
        if (d < 3.6)
        {
            // The whirl, mostly when crowded.
            if (this.whirlCd <= 0 && (this.near(level, 4.5) >= 2 || this.random.nextInt(5) == 0))
            {
                // Starting the whirl also holds off the sweep for at least 40 ticks, so the two
                // area moves don't come one right after the other. Most cooldowns are shorter in
                // phase 2: 170 ticks become 120.
                this.start(WHIRL, WHIRL_TICKS, target);
                this.whirlCd = two ? 120 : 170;
                this.pruneCd = Math.max(this.pruneCd, 40);
                level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                        ModRegistry.GARDENER_SHEARS_OPEN.get(), SoundSource.HOSTILE, 1.4F, 0.8F);
                return;
            }
            // The scissor. Two quick cuts.
            if (this.scissorCd <= 0 && this.random.nextInt(3) == 0)
            {
                // The scissor also holds off the single snip for at least 20 ticks.
                this.start(SCISSOR, SCISSOR_TICKS, target);
                this.scissorCd = two ? 60 : 90;
                this.snipCd = Math.max(this.snipCd, 20);
                level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                        ModRegistry.GARDENER_SHEARS_OPEN.get(), SoundSource.HOSTILE, 1.3F, 1.25F);
                return;
            }
            // The sweep.
            if (this.pruneCd <= 0 && (this.near(level, 4.5) >= 2 || this.random.nextInt(4) == 0))
            {
                this.start(PRUNE, PRUNE_TICKS, target);
                this.pruneCd = two ? 70 : 100;
                level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                        ModRegistry.GARDENER_SHEARS_OPEN.get(), SoundSource.HOSTILE, 1.4F, 1.0F);
                return;
            }
            // The snip comes last among the close moves and has no random roll, so it is the one
            // he falls back on when the others are cooling down.
            if (this.snipCd <= 0)
            {
                this.start(SNIP, SNIP_TICKS, target);
                this.snipCd = two ? 26 : 40;
                level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                        ModRegistry.GARDENER_SHEARS_OPEN.get(), SoundSource.HOSTILE, 1.2F, 1.15F);
                return;
            }
        }

        // Mid range. The long ones, that close a gap.
        if (d >= 3.0 && d < 6.2 && sees)
        {
            // The thrust needs him already facing the target (a dot product above 0.5, about 60
            // degrees either side), because it only turns him until just before the lunge.
            if (this.thrustCd <= 0 && this.facing(target, 0.5) && this.random.nextInt(2) == 0)
            {
                this.start(THRUST, THRUST_TICKS, target);
                this.thrustCd = two ? 70 : 100;
                return;
            }
            if (this.impaleCd <= 0 && this.random.nextInt(3) == 0)
            {
                this.start(IMPALE, IMPALE_TICKS, target);
                this.impaleCd = two ? 110 : 160;
                return;
            }
        }

        // Phase 2 openers.
        if (two && this.pollenCd <= 0 && d < 7.5 && sees && this.facing(target, 0.6))
        { this.start(POLLEN, POLLEN_TICKS, target); this.pollenCd = 170; return; }

        // The call is skipped while 3 or more Rootlings are within 24 blocks, which limits how
        // many of them pile up.
        if (two && this.callCd <= 0 && this.rootlingsNear(level) < 3)
        { this.start(CALL, CALL_TICKS, target); this.callCd = 420; return; }

        if (two && this.rootsCd <= 0 && d > 5.0)
        { this.start(ROOTS, ROOTS_TICKS, target); this.rootsCd = 180; return; }

        // The distance-closers.
        if (this.lashCd <= 0 && d > 5.5 && d < 16.0 && sees)
        { this.start(LASH, LASH_TICKS, target); this.lashCd = two ? 110 : 150; return; }

        // Sow is the last option, for any target more than 3.5 blocks away. If nothing is ready,
        // choose starts nothing and is tried again on the next tick.
        if (this.sowCd <= 0 && d > 3.5)
        { this.start(SOW, SOW_TICKS, target); this.sowCd = two ? 150 : 200; }
    }

    private void start(int move, int ticks, LivingEntity target)
    {
        // Stops the path and turns to face the target, so every move starts from a standstill
        // aimed at its target.
        this.startMove(move, ticks);
        this.getNavigation().stop();
        if (target != null) this.faceTarget(target);
    }

    /**
     * Counts what the sweepRing check finds within r. The whirl and the sweep use this to favour
     * area hits when two or more are close.
     */
    private int near(ServerLevel level, double r)
    { return this.sweepRing(level, this.position(), r, 3.5).size(); }

    /**
     * Counts Rootlings in a box reaching 24 blocks out from his bounding box on every side.
     */
    private int rootlingsNear(ServerLevel level)
    { return level.getEntitiesOfClass(Rootling.class, this.getBoundingBox().inflate(24.0)).size(); }

    private boolean facing(Entity e, double minDot)
    {
        // Compares horizontal directions only. The dot product runs from 1 (straight ahead) to −1
        // (directly behind).
        Vec3 look = Vec3.directionFromRotation(0.0F, this.getYRot());
        Vec3 to = new Vec3(e.getX() - this.getX(), 0.0, e.getZ() - this.getZ()).normalize();
        return look.dot(to) > minDot;
    }

    /**
     * Phase 2 raises move damage by 20 percent: a 12-point snip becomes 14.4.
     */
    private float dmg(float base)
    { return base * (this.phase() >= 2 ? 1.2F : 1.0F); }

    private void hold(LivingEntity target)
    {
        this.getNavigation().stop();
        // Keeps 20 percent of horizontal speed each tick, so a lunge fades out instead of stopping
        // dead, and gravity is left alone. Passing null stops him from turning, which fixes his
        // aim during a move's active ticks.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 1.0, 0.2));
        if (target != null) this.faceTarget(target);
    }

    // =====================================================================
    // The moves
    // =====================================================================

    private void tickWake(ServerLevel level)
    {
        int t = this.moveTicks();
        this.getNavigation().stop();
        if (t == WAKE_STAND)
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.GARDENER_STEP.get(), SoundSource.HOSTILE, 2.0F, 0.6F);
        if (t == WAKE_ROAR)
        {
            level.playSound(null, this.getX(), this.getY() + 2.5, this.getZ(),
                    ModRegistry.GARDENER_WAKE.get(), SoundSource.HOSTILE, 3.5F, 1.0F);
            level.sendParticles(ModRegistry.POLLEN.get(),
                    this.getX(), this.getY() + 2.8, this.getZ(), 40, 0.5, 0.4, 0.5, 0.08);
            level.sendParticles(ModRegistry.PETAL.get(),
                    this.getX(), this.getY() + 3.0, this.getZ(), 20, 1.0, 0.6, 1.0, 0.06);
        }
        // On the last tick of the wake, he targets the nearest non-spectator player within 40
        // blocks, so the fight begins with a target.
        if (t >= WAKE_TICKS - 1)
        {
            Player p = level.getNearestPlayer(this, 40.0);
            if (p != null && !p.isSpectator()) this.setTarget(p);
        }
    }

    private void tickSnip(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        // From tick 10 to 14 he is not slowed, so the lunge set at tick 10 carries through the cut
        // at 13. At other ticks he is held, facing the target only before the cut.
        if (t >= 10 && t <= SNIP_AT + 1) this.getNavigation().stop();
        else this.hold(t < SNIP_AT ? target : null);

        if (t == 10 && target != null)
        {
            // A horizontal step of 0.45 toward the target, which closes the gap just before the
            // cut.
            Vec3 to = new Vec3(target.getX() - this.getX(), 0.0, target.getZ() - this.getZ()).normalize().scale(0.45);
            this.setDeltaMovement(to.x, this.getDeltaMovement().y, to.z);
        }
        if (t == SNIP_AT)
        {
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDENER_SNIP.get(), SoundSource.HOSTILE, 1.8F, 0.9F);
            for (LivingEntity e : this.sweepCone(level, 4.2, 70.0))
            {
                // Bleeding is only applied to targets that moveHit reports as hit, and lasts 100
                // ticks here.
                if (this.moveHit(level, e, this.dmg(12.0F), 0.4, 0.1))
                {
                    BleedingEffect.wound(e, this, 100);
                    level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                            e.getX(), e.getY() + 1.0, e.getZ(), 14, 0.3, 0.3, 0.3, 0.15);
                }
            }
        }
    }

    private void tickPrune(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        // He stops turning at tick 13, so the sweep at 17 lands where he last faced. The sound at
        // tick 14 gives three ticks of warning.
        this.hold(t < 13 ? target : null);
        if (t == PRUNE_AT - 3)
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDENER_SWEEP.get(), SoundSource.HOSTILE, 1.8F, 1.0F);
        if (t == PRUNE_AT)
        {
            for (LivingEntity e : this.sweepRing(level, this.position(), 4.6, 3.5))
                this.moveHit(level, e, this.dmg(9.0F), 1.2, 0.35);
            HollowRift.effect(level, 3, 2, this.position(), this.getYRot(), 4.6F, this);
        }
    }

    private void tickLash(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        // He only keeps facing the target until the lash catches someone. After that he holds
        // still while reeling the victim in.
        this.hold(this.lashed() < 0 ? target : null);

        if (t == LASH_THROW)
        {
            // At tick 12, a target more than 17 blocks away or out of sight cancels the lash
            // outright. This is looser than the 16-block limit in choose, so a target that steps
            // back a little is still caught.
            if (target == null || this.distanceTo(target) > 17.0 || !this.hasLineOfSight(target))
            { this.endMove(); return; }
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDENER_LASH.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
            this.entityData.set(LASHED, target.getId());
            this.moveHit(level, target, this.dmg(4.0F), 0.0, 0.0);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 2));
        }

        int id = this.lashed();
        // Pulls from tick 15 to 31. The victim is dropped if it dies, is gone or gets more than 24
        // blocks away.
        if (id >= 0 && t > LASH_THROW + 2 && t < LASH_HOLD)
        {
            Entity held = level.getEntity(id);
            if (!(held instanceof LivingEntity victim) || !victim.isAlive()
                    || victim.distanceTo(this) > 24.0)
            { this.entityData.set(LASHED, -1); return; }
            Vec3 to = new Vec3(this.getX() - victim.getX(), 0.0, this.getZ() - victim.getZ());
            double dist = to.length();
            if (dist > 2.4)
            {
                // Speed toward him is 0.12 per block of distance, capped at 0.55. At 10 blocks the
                // cap gives 0.55, and at 3 blocks it gives 0.36. The pull stops inside 2.4 blocks,
                // and a small upward push of at least 0.08 keeps the victim moving over the
                // ground.
                Vec3 pull = to.scale(Math.min(0.55, dist * 0.12) / dist);
                victim.setDeltaMovement(pull.x, Math.max(victim.getDeltaMovement().y, 0.08), pull.z);
                // Flags the new motion to be sent to the victim's client, so a pulled player
                // actually moves.
                victim.needsSync = true;
            }
        }
        if (t == LASH_HOLD)
        { this.entityData.set(LASHED, -1); this.snipCd = 0; }
    }

    private void tickSow(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        this.hold(t < SOW_AT ? target : null);
        if (t == SOW_AT)
        {
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDENER_SOW.get(), SoundSource.HOSTILE, 1.8F, 1.0F);
            List<ServerPlayer> them = this.foes(level);
            int n = 0;
            for (ServerPlayer p : them)
            {
                // A lone foe gets 5 rifts and several foes get 3 each. The first one (k 0) lands
                // right under the player, the rest 1.4 to 3.8 blocks away, and spots with no
                // ground under them are skipped.
                for (int k = 0; k < (them.size() == 1 ? 5 : 3); k++)
                {
                    double a = this.random.nextDouble() * Math.PI * 2.0;
                    double r = k == 0 ? 0.0 : 1.4 + this.random.nextDouble() * 2.4;
                    Vec3 at = this.ground(level, new Vec3(p.getX() + Math.cos(a) * r,
                            p.getY(), p.getZ() + Math.sin(a) * r));
                    if (at != null)
                    {
                        HollowRift.effect(level, 8, 16 + k * 3, at,
                                this.random.nextFloat() * 360.0F, 1.0F, this);
                        n++;
                    }
                }
                // The count is checked only after each player is done, so it can go past 12. With
                // three per player it reaches 15 on the fifth player and stops.
                if (n > 12) break;
            }
            Vec3 look = Vec3.directionFromRotation(0.0F, this.getYRot());
            for (int i = 0; i < 20; i++)
            {
                Vec3 v = look.scale(0.35 + this.random.nextDouble() * 0.3)
                        .add((this.random.nextDouble() - 0.5) * 0.5, 0.25,
                                (this.random.nextDouble() - 0.5) * 0.5);
                // A count of 0 makes the server send one particle moving along v at speed 1, which
                // sprays spores forward out of him.
                level.sendParticles(ModRegistry.SPORE.get(),
                        this.getX(), this.getY() + 2.2, this.getZ(), 0, v.x, v.y, v.z, 1.0);
            }
        }
    }

    // =====================================================================
    // Close and mid-range moves
    // =====================================================================

    /** Two quick snips, with a step in before each. */
    private void tickScissor(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        // Ticks 7 and 16 are steps toward the target at 0.3 speed, one before each cut at 10 and
        // 19. On every other tick he is held, facing the target until the second cut.
        boolean stepping = t == 7 || t == 16;
        if (!stepping) this.hold(t < SCISSOR_AT_2 ? target : null);
        else if (target != null)
        {
            Vec3 to = new Vec3(target.getX() - this.getX(), 0.0, target.getZ() - this.getZ())
                    .normalize().scale(0.3);
            this.setDeltaMovement(to.x, this.getDeltaMovement().y, to.z);
        }
        if (t == SCISSOR_AT_1 || t == SCISSOR_AT_2)
        {
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDENER_SNIP.get(), SoundSource.HOSTILE, 1.7F,
                    t == SCISSOR_AT_1 ? 1.0F : 1.15F);
            for (LivingEntity e : this.sweepCone(level, 4.0, 75.0))
            {
                // Each cut only causes bleeding on a hit and then only half the time, for 70
                // ticks.
                if (this.moveHit(level, e, this.dmg(8.0F), 0.25, 0.05)
                        && this.random.nextInt(2) == 0)
                {
                    BleedingEffect.wound(e, this, 70);
                    level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                            e.getX(), e.getY() + 1.0, e.getZ(), 10, 0.3, 0.3, 0.3, 0.12);
                }
            }
        }
    }

    /** Drives the shears point-first into the ground just ahead of him. */
    private void tickImpale(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        // Aiming stops at tick 13 and the sound at 12 warns of the strike at 18, so he keeps his
        // last heading into the blow.
        this.hold(t < 13 ? target : null);

        if (t == IMPALE_AT - 6)
            level.playSound(null, this.getX(), this.getY() + 2.5, this.getZ(),
                    ModRegistry.GARDENER_SHEARS_OPEN.get(), SoundSource.HOSTILE, 1.4F, 0.7F);

        if (t == IMPALE_AT)
        {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.GARDENER_IMPALE.get(), SoundSource.HOSTILE, 2.6F, 1.0F);
            Vec3 look = Vec3.directionFromRotation(0.0F, this.getYRot());
            // The strike centres 2.2 blocks ahead at his feet. The box grows 1.6 blocks each way
            // across and 2 blocks up and down, making it 3.2 by 4 by 3.2.
            Vec3 point = this.position().add(look.scale(2.2));
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(point, point).inflate(1.6, 2.0, 1.6), this::sweepHits))
            {
                this.moveHit(level, e, this.dmg(14.0F), 0.2, 0.55);
                BleedingEffect.wound(e, this, 120);
            }
            // Rifts only appear if ground can be found at the strike point. The three furrow rifts
            // then land 1.2, 2.5 and 3.8 blocks past the point, which is 3.4, 4.7 and 6.0 blocks
            // from him, and any spot with no ground is skipped.
            Vec3 ground = this.ground(level, point);
            if (ground != null)
            {
                HollowRift.effect(level, 5, 2, ground, this.getYRot(), 5.0F, this);
                // Then a furrow of rifts runs on ahead of the point.
                for (int k = 0; k < 3; k++)
                {
                    Vec3 at = this.ground(level, point.add(
                            look.scale(1.2 + k * 1.3)));
                    if (at != null)
                        HollowRift.effect(level, 8, 3 + k * 3, at,
                                this.random.nextFloat() * 360.0F, 0.9F, this);
                }
            }
            level.sendParticles(ModRegistry.PETAL.get(),
                    point.x, point.y + 0.5, point.z, 12, 0.6, 0.3, 0.6, 0.05);
        }
    }

    /** Both blades out. It is SPINNING. Poor you. */
    private void tickWhirl(ServerLevel level)
    {
        int t = this.moveTicks();
        // Never turns or steps, so the two ring hits at 13 and 21 are dodged by getting out of
        // range, not by going round behind him.
        this.hold(null);
        if (t == 6)
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDENER_WHIRL.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
        if (t == WHIRL_HIT_1 || t == WHIRL_HIT_2)
        {
            for (LivingEntity e : this.sweepRing(level, this.position(), 4.6, 3.5))
                this.moveHit(level, e, this.dmg(8.0F), 1.0, 0.3);
            HollowRift.effect(level, 3, 2, this.position(), this.getYRot(), 4.6F, this);
        }
    }

    /** A lunge forward, shears first, in a narrow cone. */
    private void tickThrust(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        // He turns to the target, then stops turning a few ticks before the hit: the moment to dodge.
        if (t < THRUST_AT - 3) this.hold(target);
        else this.getNavigation().stop();

        if (t == THRUST_AT - 3)
        {
            level.playSound(null, this.getX(), this.getY() + 2.0, this.getZ(),
                    ModRegistry.GARDENER_THRUST.get(), SoundSource.HOSTILE, 1.8F, 1.0F);
            // He lunges forward with the thrust.
            Vec3 look = Vec3.directionFromRotation(0.0F, this.getYRot());
            // A lunge of 0.75 along his fixed heading at tick 8, three ticks before the narrow
            // cone hit at 11, which reaches 5.6 blocks.
            this.setDeltaMovement(look.x * 0.75, this.getDeltaMovement().y, look.z * 0.75);
        }
        if (t == THRUST_AT)
        {
            for (LivingEntity e : this.sweepCone(level, 5.6, 32.0))
            {
                // Only what is actually hit bleeds, for 140 ticks, the longest of any move.
                if (this.moveHit(level, e, this.dmg(13.0F), 0.9, 0.15))
                {
                    BleedingEffect.wound(e, this, 140);
                    level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                            e.getX(), e.getY() + 1.0, e.getZ(), 16, 0.3, 0.3, 0.3, 0.18);
                }
            }
        }
    }

    // =====================================================================
    // Overgrowth
    // =====================================================================

    private void startOvergrow(ServerLevel level)
    {
        // Starts with no target so he doesn't turn during the change. Clearing the lash here keeps
        // a tether from surviving into phase 2.
        this.start(OVERGROW, OVERGROW_TICKS, null);
        this.entityData.set(LASHED, -1);
    }

    /** Once, at half health: the change into the second phase. */
    private void tickOvergrow(ServerLevel level)
    {
        // Throughout the 90 ticks he is held, and hurtServer refuses damage. The rift slam comes
        // at 30 and the real change at 46.
        int t = this.moveTicks();
        this.hold(null);

        if (t == OVERGROW_SLAM)
        {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.GARDENER_ROOTS.get(), SoundSource.HOSTILE, 3.0F, 0.7F);
            HollowRift.effect(level, 3, 2, this.position(), 0.0F, 8.0F, this);
        }
        if (t == OVERGROW_ROAR)
        {
            // Phase 2 starts here, not at the start of the move, so choose won't start the
            // overgrowth again once the move ends: its check needs phase 1. Speed rises from 0.25
            // to 0.31 until reset puts it back.
            this.entityData.set(PHASE, 2);
            this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.31);
            level.playSound(null, this.getX(), this.getY() + 2.5, this.getZ(),
                    ModRegistry.GARDENER_WAKE.get(), SoundSource.HOSTILE, 4.0F, 0.8F);
            level.sendParticles(ModRegistry.POLLEN.get(),
                    this.getX(), this.getY() + 2.8, this.getZ(), 80, 1.0, 0.6, 1.0, 0.12);
            GardenEvents.overgrowth(level, this);
        }
        // Petals keep drifting down after the roar.
        if (t > OVERGROW_ROAR && t % 6 == 0)
        {
            level.sendParticles(ModRegistry.PETAL.get(),
                    this.getX(), this.getY() + 6.0, this.getZ(), 12, 6.0, 1.0, 6.0, 0.02);
        }
    }

    // =====================================================================
    // Pollen
    // =====================================================================

    /** PHASE 2. A breath cone of pollen that BLINDS and poisons. */
    private void tickPollen(ServerLevel level, LivingEntity target)
    {
        // He tracks the target until tick 16, then breathes along a fixed heading until tick 38.
        int t = this.moveTicks();
        this.hold(t < POLLEN_START ? target : null);

        if (t == POLLEN_START - 4)
            level.playSound(null, this.getX(), this.getY() + 2.5, this.getZ(),
                    ModRegistry.GARDENER_POLLEN.get(), SoundSource.HOSTILE, 2.2F, 1.0F);

        if (t >= POLLEN_START && t <= POLLEN_END)
        {
            // A pitch of 10 tilts the breath slightly downward from a mouth 2.75 blocks up, so it
            // reaches players standing on the ground.
            Vec3 look = Vec3.directionFromRotation(10.0F, this.getYRot());
            Vec3 mouth = this.position().add(0.0, 2.75, 0.0).add(look.scale(0.5));
            for (int i = 0; i < 6; i++)
            {
                Vec3 v = look.scale(0.35 + this.random.nextDouble() * 0.25)
                        .add((this.random.nextDouble() - 0.5) * 0.18,
                                (this.random.nextDouble() - 0.6) * 0.12,
                                (this.random.nextDouble() - 0.5) * 0.18);
                level.sendParticles(ModRegistry.POLLEN.get(),
                        mouth.x, mouth.y, mouth.z, 0, v.x, v.y, v.z, 1.0);
            }
            // Blinds EVERYONE in the cone, not just the target.
            if (t % 3 == 0)
            {
                // Effects are re-applied every third tick, which keeps their timers topped up
                // while someone stays in the cone. Damage comes every sixth tick: 2 points, or 2.4
                // in phase 2.
                for (LivingEntity e : this.sweepCone(level, 8.0, 46.0))
                {
                    e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
                    e.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0));
                    e.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 120, 0));
                    if (t % 6 == 0) this.moveHit(level, e, this.dmg(2.0F), 0.0, 0.0);
                }
            }
        }
    }

    // =====================================================================
    // Roots
    // =====================================================================

    /** PHASE 2. Lines of roots run from him out to each player. */
    private void tickRoots(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        this.hold(t < ROOTS_AT ? target : null);
        if (t == ROOTS_AT)
        {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    ModRegistry.GARDENER_ROOTS.get(), SoundSource.HOSTILE, 2.6F, 1.0F);
            for (ServerPlayer p : this.foes(level))
            {
                Vec3 from = this.position();
                Vec3 to = p.position();
                // The line runs flat toward each foe's feet. A foe less than a block away is
                // skipped, which also avoids dividing by a near-zero length.
                Vec3 d = new Vec3(to.x - from.x, 0.0, to.z - from.z);
                double len = d.length();
                if (len < 1.0) continue;
                Vec3 dir = d.scale(1.0 / len);
                int k = 0;
                // Rifts go every 1.25 blocks, from 1.5 blocks out to 3 past the foe, at most 18
                // per line. For a foe 10 blocks away, 1.5 + 1.25k stays under 13 for k up to 9,
                // which gives 10 rifts.
                for (double s = 1.5; s < len + 3.0 && k < 18; s += 1.25, k++)
                {
                    Vec3 at = this.ground(level, from.add(dir.scale(s)));
                    if (at != null)
                        HollowRift.effect(level, 8, 4 + k * 2, at,
                                this.random.nextFloat() * 360.0F, 0.9F, this);
                }
            }
        }
    }

    // =====================================================================
    // Call
    // =====================================================================

    /** PHASE 2. Calls up rootlings around the players, five at most. */
    private void tickCall(ServerLevel level, LivingEntity target)
    {
        int t = this.moveTicks();
        // He faces the target for the whole call. The sound at tick 12 warns of the summon at 18.
        this.hold(target);
        if (t == CALL_AT - 6)
            level.playSound(null, this.getX(), this.getY() + 2.5, this.getZ(),
                    ModRegistry.GARDENER_CALL.get(), SoundSource.HOSTILE, 2.5F, 1.0F);
        if (t == CALL_AT)
        {
            int made = 0;
            for (ServerPlayer p : this.foes(level))
            {
                // Each foe gets up to two Rootlings on a 3-block circle around them, with five at
                // most per call across all foes. A spot with no ground, or an entity that fails to
                // create, takes no slot.
                for (int i = 0; i < 2 && made < 5; i++)
                {
                    double a = this.random.nextDouble() * Math.PI * 2.0;
                    Vec3 at = this.ground(level, new Vec3(p.getX() + Math.cos(a) * 3.0,
                            p.getY(), p.getZ() + Math.sin(a) * 3.0));
                    if (at != null)
                    {
                        Rootling r = ModRegistry.ROOTLING.get().create(level,
                                net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED);
                        if (r != null)
                        {
                            r.snapTo(at.x, at.y, at.z, this.random.nextFloat() * 360.0F, 0.0F);
                            r.emerge();
                            r.setTarget(p);
                            level.addFreshEntity(r);
                            made++;
                        }
                    }
                }
            }
        }
    }

    // =====================================================================
    // Ground
    // =====================================================================

    private List<ServerPlayer> foes(ServerLevel level)
    {
        // 1600 is 40 squared. Sow, roots, call and the retargeting in tick all use this list.
        return level.players().stream()
                .filter(p -> p.isAlive() && !p.isSpectator() && (!this.bound || GardenEvents.inside(p))
                        && p.distanceToSqr(this) < 1600.0)
                .toList();
    }

    private Vec3 ground(ServerLevel level, Vec3 at)
    {
        BlockPos p = BlockPos.containing(at);
        // Scans from 2 blocks above to 3 below and takes the highest block that has no collision
        // and stands on one that does. x and z are kept exact, and null means no standing spot
        // within those six blocks.
        for (int dy = 2; dy >= -3; dy--)
        {
            BlockPos q = p.above(dy);
            if (level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                    && !level.getBlockState(q.below()).getCollisionShape(level, q.below()).isEmpty())
                return new Vec3(at.x, q.getY(), at.z);
        }
        return null;
    }

    // =====================================================================
    // Death
    // =====================================================================

    /** Extra death ticks, longer when he was devoured. */
    @Override
    protected int extraDeathDuration() { return this.isDevoured() ? 200 : 100; }

    @Override
    protected void deathEffects(ServerLevel level, int tick)
    {
        // deathEffects is called with the tick of the death animation. Each effect keys on a tick
        // number, so each one-off step runs once.
        double x = this.getX(), y = this.getY(), z = this.getZ();

        if (tick == 1)
        {
            // The glade is told, the tether dropped and the bar hidden on the first death tick.
            // This is also where the death sound plays, since getDeathSound returns null.
            if (this.bound) GardenEvents.gardenerDying(level, this);
            this.entityData.set(LASHED, -1);
            level.playSound(null, x, y + 2.0, z, ModRegistry.GARDENER_DEATH.get(),
                    SoundSource.HOSTILE, 3.0F, 1.0F);
            this.bossEvent.setVisible(false);
            this.bossEvent.removeAllPlayers();
        }

        // A last snip
        if (tick == 14)
            level.playSound(null, x, y, z, ModRegistry.GARDENER_SNIP.get(),
                    SoundSource.HOSTILE, 1.0F, 0.6F);

        // Petals fall while he dies, unless he was devoured.
        if (tick > 20 && tick < 100 && tick % 3 == 0 && !this.isDevoured())
            level.sendParticles(ModRegistry.PETAL.get(),
                    x, y + 2.6, z, 3, 0.3, 0.3, 0.3, 0.03);

        // A devoured death stops here, so it gets no blossom or dust and no fightEnded call at
        // tick 110.
        if (this.isDevoured()) return;

        if (tick > 50 && tick % 2 == 0)
        {
            level.sendParticles(ParticleTypes.FALLING_SPORE_BLOSSOM, x, y + 1.5, z,
                    4, 0.6, 1.2, 0.6, 0.0);
            level.sendParticles(new DustParticleOptions(0x5A4630, 1.6F), x, y + 1.2, z,
                    6, 0.5, 1.0, 0.5, 0.02);
        }
        // true tells GardenEvents the fight ended in a kill. A devoured Gardener never gets this
        // call.
        if (tick == 110 && this.bound) GardenEvents.fightEnded(level, this, true);
    }

    // =====================================================================
    // Loot
    // =====================================================================

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer)
    {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // These two items drop on every death through this method, on top of whatever the base
        // class drops.
        this.spawnAtLocation(level, new ItemStack(ModRegistry.HEARTBLOOM.get()));
        this.spawnAtLocation(level, new ItemStack(ModRegistry.GARDENERS_SHEARS.get()));
    }

    @Override
    protected Item headItem() { return ModRegistry.THE_GARDENER_HEAD.get(); }

    // =====================================================================
    // Senses
    // =====================================================================

    @Override
    public boolean isPushable() { return !this.isDormant() && super.isPushable(); }

    /**
     * Never despawns, wherever players are, so a waiting boss isn't lost.
     */
    @Override
    public boolean removeWhenFarAway(double distanceSquared) { return false; }

    @Override
    public void startSeenByPlayer(ServerPlayer player)
    {
        super.startSeenByPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player)
    {
        // Players who stop tracking him are taken off the bar at once, without waiting for
        // keepBossBar.
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void remove(RemovalReason reason)
    {
        // Clears the bar on any removal, including discard when the glade is gone, so no player is
        // left with a stale bar.
        super.remove(reason);
        this.bossEvent.removeAllPlayers();
    }

    // =====================================================================
    // Sound and persistence
    // =====================================================================

    @Override
    public boolean canBeAffected(MobEffectInstance effect)
    {
        // Poison and blindness, what his pollen does, don't take on him
        if (effect.getEffect() == MobEffects.POISON || effect.getEffect() == MobEffects.BLINDNESS)
            return false;
        // Everything other than poison and blindness falls through to the normal rules, so nausea
        // from his own pollen can still be applied to him.
        return super.canBeAffected(effect);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output)
    {
        // Phase and Dormant are written, but readAdditionalSaveData never reads Dormant and only
        // reads Phase for unbound ones.
        super.addAdditionalSaveData(output);
        output.putInt("HomeX", this.home.getX());
        output.putInt("HomeY", this.home.getY());
        output.putInt("HomeZ", this.home.getZ());
        output.putFloat("HomeYaw", this.homeYaw);
        BlockPos h = this.entityData.get(HEART);
        output.putInt("HeartX", h.getX());
        output.putInt("HeartY", h.getY());
        output.putInt("HeartZ", h.getZ());
        output.putInt("Phase", this.phase());
        output.putBoolean("Dormant", this.isDormant());
        output.putBoolean("Bound", this.bound);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input)
    {
        super.readAdditionalSaveData(input);
        // Missing keys fall back to where he stands now and his current yaw. A missing heart reads
        // as 0,0,0, which heart() treats as unset.
        this.home = new BlockPos(input.getIntOr("HomeX", this.getBlockX()),
                input.getIntOr("HomeY", this.getBlockY()), input.getIntOr("HomeZ", this.getBlockZ()));
        this.homeYaw = input.getFloatOr("HomeYaw", this.getYRot());
        this.entityData.set(HEART, new BlockPos(input.getIntOr("HeartX", 0),
                input.getIntOr("HeartY", 0), input.getIntOr("HeartZ", 0)));
        this.bound = input.getBooleanOr("Bound", false);
        // A bound one always reloads kneeling at full health in phase 1, so saving and reloading
        // mid-fight ends the fight. An unbound one keeps its saved phase and wakes on its next
        // tick.
        if (this.bound)
        {
            this.kneel();
            this.setHealth(this.getMaxHealth());
            this.entityData.set(PHASE, 1);
        }
        else
        {
            this.entityData.set(PHASE, input.getIntOr("Phase", 1));
        }
    }

    @Override
    public int getAmbientSoundInterval() { return 160; }

    @Override
    protected SoundEvent getAmbientSound()
    {
        // Plays the tending sound while dormant and the awake sound otherwise, once every 160
        // ticks.
        return this.isDormant() ? ModRegistry.GARDENER_TEND.get() : ModRegistry.GARDENER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return ModRegistry.GARDENER_HURT.get(); }

    /**
     * No death sound plays from here; deathEffects plays it on its first tick instead.
     */
    @Override
    protected SoundEvent getDeathSound() { return null; }

    @Override
    protected SoundEvent getAttackSound() { return ModRegistry.GARDENER_SNIP.get(); }

    @Override
    protected SoundEvent getStepSound() { return ModRegistry.GARDENER_STEP.get(); }

    /**
     * One step sound for every 2.2 units of walking.
     */
    @Override
    protected float getStepEvery() { return 2.2F; }
}
