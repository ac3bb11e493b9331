package net.zensalio.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.HauntingEvents;

/**
 * Hollow Neighbor: stalks a player for a while, then turns hostile. Stare at
 * it for too long and it vanishes to a spot behind your back.
 */
public class HollowNeighbor extends CreepypastaEntity {
    /**
     * Game time the current peek started at (set server-side), 0 otherwise.
     * The animation time is derived from the synced value on both sides.
     */
    private static final EntityDataAccessor<Integer> PEEK =
            SynchedEntityData.defineId(HollowNeighbor.class, EntityDataSerializers.INT);
    /**
     * Game time the current duck started at, 0 while upright.
     */
    private static final EntityDataAccessor<Integer> PEEK_DUCK =
            SynchedEntityData.defineId(HollowNeighbor.class, EntityDataSerializers.INT);

    /**
     * The peek timeline depends on RISE < TAP < SAY < LAST.
     */
    public static final int PEEK_RISE = 14;     // ticks for the rise at the window
    public static final int PEEK_TAP = 24;      // first knock on the glass
    public static final int PEEK_SAY = 38;      // a line lands in chat just after the 2nd knock
    public static final int PEEK_LAST = 160;    // ~8s of watching, then ducks away
    public static final int PEEK_DUCK_TICKS = 7;// ducking back down (model)

    /**
     * "i see you" appears twice, so it comes up 2 times in 11.
     */
    private static final String[] WINDOW_LINES = {
            "i see you", "i see you", "look at the window", "can i come in?", "open the window",
            "you look tired", "i like watching you", "dont close the curtains",
            "i've been out here all night", "you can't see me. but i can see you",
            "why won't you look at me"
    };

    // window vigil state. peekWatched counts ticks of being stared at.
    private int peekTicks;
    private int peekWatched;
    private UUID peekTarget;
    private String peekName;
    private String peekLine;
    private Vec3 peekGlass;     // knocked pane / glass block, for sound
    private float peekYaw;
    private int stareCooldown;  // limits the stare sound

    /**
     * Chat lines sent as if from another player.
     */
    private static final String[] IMPERSONATIONS = {
            "hey are you home?", "come outside for a sec", "i'm at your door. open it",
            "why did you lock the door", "i can see your light on", "dont look out the window",
            "who is that standing behind you?", "its me. let me in.", "did you just hear knocking too",
            "i'm not online right now. whoever is talking to you isn't me",
            "turn around", "you left the door open last night. i closed it for you",
            "are you alone? good", "stop ignoring me", "i miss you. come to the treeline"
    };

    /**
     * Stalking state is per-neighbor; the stalk timer rolls 60-150 seconds.
     */
    private boolean hunting;
    private int stalkTicks;
    private int nextHauntTicks;
    private int watchedTicks;
    private UUID quarry;
    private int screamCooldown;
    private int vanishCooldown;   // between vanishes
    private int huntCooldown;     // keeps hunts from chaining back-to-back

    // the move set: a telegraphed neck grab and an occasional teleport to your
    // blind spot that ends with a shove

    /** Slow telegraphed neck grab. */
    public static final int NECK = 1;
    public static final int NECK_TICKS = 36;
    public static final int NECK_SHOOT = 9;
    public static final int NECK_BITE = 14;     // hit lands here
    public static final int NECK_BACK = 21;

    /** Teleport to your blind spot, hold, then a shove. */
    public static final int BEHIND = 2;
    public static final int BEHIND_TICKS = 42;
    public static final int BEHIND_GRAB = 6;    // grip lands if the target is still close
    public static final int BEHIND_SHOVE = 30;  // the shove

    /**
     * The first neck grab can't come sooner than 60 ticks.
     */
    private int neckCooldown = 60;
    private int behindCooldown = 200; // ~10 seconds before the first surprise

    private LivingEntity held;

    /** Runs the current move or decides on one. */
    private void tickMoves(ServerLevel level) {
        // Both move cooldowns tick every tick, including during a move.
        neckCooldown--;
        behindCooldown--;
        LivingEntity target = getTarget();
        switch (currentMove()) {
            case NECK -> tickNeck(level, target);
            case BEHIND -> tickBehind(level, target);
            default -> {
                held = null;
                // New moves are only picked while hunting a live target.
                if (!hunting || target == null || !target.isAlive()) return;
                double d = distanceTo(target);
                // the behind teleport is the surprise pick; the telegraphed neck
                // grab is what actually lands on a patient stander
                if (behindCooldown <= 0 && d > 4 && d < 24 && random.nextInt(40) == 0) {
                    startBehind(level, target);
                } else if (neckCooldown <= 0 && d > 2.6 && d < 5.6
                        && hasLineOfSight(target) && random.nextInt(6) == 0) {
                    // reach: just short of the distance, clamped to 1.6-4.6
                    float reach = (float) Math.max(1.6, Math.min(4.6, d - 0.6));
                    startMove(NECK, NECK_TICKS, reach);
                    // The next neck grab comes 140 to 219 ticks later.
                    neckCooldown = 140 + random.nextInt(80);
                    getNavigation().stop(); // he holds the neck, he doesnt chase
                    faceTarget(target);
                    level.playSound(null, getX(), getEyeY(), getZ(),
                            ModRegistry.NEIGHBOR_NECK.get(), SoundSource.HOSTILE, 1.8f, 1.0f);
                }
            }
        }
    }

    private void tickNeck(ServerLevel level, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        // Horizontal motion is cancelled, but falling is kept, so he can't drift or jump mid-move.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        // keeps facing the target until the bite
        if (t < NECK_BITE && target != null) faceTarget(target);
        if (t == NECK_BITE && target != null && target.isAlive()) {
            Vec3 look = Vec3.directionFromRotation(0, yBodyRot);
            Vec3 to = target.position().subtract(position());
            Vec3 flat = new Vec3(to.x, 0, to.z);
            double d = flat.length();
            boolean inFront = d < 1 || flat.scale(1 / d).dot(look) > 0.75; // within ~41 degrees of face-on
            // The hit needs a horizontal distance within reach + 1.3. Reach 2.4 allows up to 3.7.
            if (inFront && d < moveParam() + 1.3 && hasLineOfSight(target)) {
                target.setInvulnerableTime(0); // the neck snap always pops through the grace period
                if (moveHit(level, target, 7, 0, 0)) {
                    // pulled in toward him
                    Vec3 in = flat.normalize().scale(-0.75);
                    target.push(in.x, 0.15, in.z);
                    target.syncVelocity = true;
                    level.sendParticles(ModRegistry.BLOOD_DROP.get(),
                            target.getX(), target.getY() + target.getBbHeight() * 0.7, target.getZ(),
                            12, 0.2, 0.2, 0.2, 0.2);
                }
            }
            // The attack sound plays at the bite tick whether or not the hit lands.
            level.playSound(null, target.getX(), target.getEyeY(), target.getZ(),
                    ModRegistry.NEIGHBOR_ATTACK.get(), SoundSource.HOSTILE, 1.4f, 1.2f);
        }
    }

    private void startBehind(ServerLevel level, LivingEntity target) {
        // This uses the target's yaw only, so the spot is 1.15 blocks straight behind them on the
        // horizontal.
        Vec3 back = Vec3.directionFromRotation(0, target.getYRot()).scale(-1);
        Vec3 spot = target.position().add(back.scale(1.15));
        // The box must be clear at the spot, and the block half a block below must have a
        // collision shape. A failed check leaves behindCooldown untouched, so the move can be
        // rerolled on a later tick.
        if (!level.noCollision(this, getBoundingBox().move(spot.subtract(position())))
                || level.getBlockState(BlockPos.containing(spot.x, spot.y - 0.5, spot.z))
                .getCollisionShape(level, BlockPos.containing(spot.x, spot.y - 0.5, spot.z)).isEmpty()) {
            return; // no clean landing there, try again later
        }
        // The next teleport comes 280 to 479 ticks later.
        behindCooldown = 280 + random.nextInt(200);
        puffOfSmoke(level);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.VANISH.get(),
                SoundSource.HOSTILE, 1.2f, 1.1f);
        getNavigation().stop();
        teleportTo(spot.x, spot.y, spot.z);
        faceTarget(target);
        startMove(BEHIND, BEHIND_TICKS);
        held = null;
    }

    private void tickBehind(ServerLevel level, LivingEntity target) {
        int t = moveTicks();
        getNavigation().stop();
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        if (t < BEHIND_GRAB) {
            if (target != null) faceTarget(target);
            return;
        }
        if (t == BEHIND_GRAB) {
            // The grip only lands if the target is under 2.4 blocks away on tick 6.
            if (target == null || !target.isAlive() || distanceTo(target) >= 2.4) {
                endMove(); // target got away, the grip slips
                return;
            }
            held = target;
            level.playSound(null, target.getX(), target.getEyeY(), target.getZ(),
                    ModRegistry.NEIGHBOR_BEHIND.get(), SoundSource.HOSTILE, 1.4f, 1.0f);
        }
        LivingEntity v = held;
        // 16 is the squared distance, so the grip is lost beyond 4 blocks.
        if (v == null || !v.isAlive() || v.level() != level() || v.distanceToSqr(this) > 16) {
            held = null;
            // After the shove, held is null. The remaining ticks up to BEHIND_TICKS pass here
            // doing nothing.
            if (t < BEHIND_SHOVE) endMove(); // grip lost before the shove
            return;
        }
        Vec3 fwd = Vec3.directionFromRotation(0, yBodyRot);
        if (t < BEHIND_SHOVE) {
            // pull them in front of him and hold the grip
            Vec3 want = position().add(fwd.scale(0.85));
            Vec3 to = want.subtract(v.position());
            // Each tick closes 40% of the gap to a spot 0.85 blocks in front of him.
            v.setDeltaMovement(to.x * 0.4, Math.min(0, v.getDeltaMovement().y), to.z * 0.4);
            v.syncVelocity = true;
            v.needsSync = true; // this runs from our tick, not theirs
            // The 10-tick Slowness V is reapplied every held tick, so it never lapses while held.
            v.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 10, 4, false, false, true), this);
            if (t % 12 == 0) {
                level.sendParticles(ParticleTypes.SMOKE, getX() + fwd.x * 0.4, getEyeY(), getZ() + fwd.z * 0.4,
                        2, 0.05, 0.05, 0.05, 0.005);
            }
        } else if (t == BEHIND_SHOVE) {
            v.setInvulnerableTime(0);
            v.hurtServer(level, damageSources().mobAttack(this), 6f);
            // knockback resistance softens the shove, down to 30%
            double k = Math.max(0.3, 1.0 - v.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            v.setDeltaMovement(fwd.x * 1.4 * k, 0.42, fwd.z * 1.4 * k);
            v.syncVelocity = true;
            v.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 100, 0), this);
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.NEIGHBOR_SHOVE.get(),
                    SoundSource.HOSTILE, 1.6f, 1.0f);
            held = null;
        }
    }

    public HollowNeighbor(EntityType<? extends HollowNeighbor> type, Level level) {
        super(type, level);
        resetStalk();
        // The first haunt comes 200 to 499 ticks after spawning.
        nextHauntTicks = 200 + random.nextInt(300);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PEEK, 0);
        builder.define(PEEK_DUCK, 0);
    }

    public boolean isPeeking() {
        return entityData.get(PEEK) != 0;
    }

    public float peekTime(float partialTick) {
        int start = entityData.get(PEEK);
        // The synced value is the peek's start game time, so both sides get the same clock without
        // per-tick updates. Start 1000, game time 1010, partial 0.5 gives 10.5. 0 is reserved for
        // "no peek", which returns -1.
        return start == 0 ? -1f : ((int) level().getGameTime() - start) + partialTick;
    }

    public float peekDuckTime(float partialTick) {
        int duck = entityData.get(PEEK_DUCK);
        return duck == 0 ? -1f : ((int) level().getGameTime() - duck) + partialTick;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ARMOR, 4.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // fast chase while hunting
        goalSelector.addGoal(2, new MeleeGoal(this, 1.45, true));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // only targets players while hunting
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (target, level) -> hunting));
    }

    private void resetStalk() {
        hunting = false;
        stalkTicks = 1200 + random.nextInt(1800); // 60-150 s of being a peeping tom
        watchedTicks = 0;
    }

    private static boolean canBeHunted(Player player) {
        return !player.isCreative() && !player.isSpectator();
    }

    private void endHunt() {
        // back to stalking
        setTarget(null);
        // 400 ticks is 20 seconds.
        huntCooldown = 400; // don't pick a hunt back up immediately
        resetStalk();
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // Cooldowns count down before any early return, so they keep running during peeks and
        // moves.
        if (screamCooldown > 0) screamCooldown--;
        if (vanishCooldown > 0) vanishCooldown--;
        if (huntCooldown > 0) huntCooldown--;
        if (stareCooldown > 0) stareCooldown--;
        // glued at the window - nothing else happens till it lets go
        if (isPeeking()) {
            tickPeek(level);
            return;
        }
        // moves run before the quarry lookup below
        if (isAlive()) {
            tickMoves(level);
            // While a move runs, the stalking logic is skipped for that tick.
            if (inMove()) return;
        }

        Player target = findQuarry(level);
        if (target == null) {
            return; // nobody nearby to watch
        }

        if (hunting) {
            // target gone or no longer huntable - back to stalking
            if (getTarget() == null || !getTarget().isAlive()
                    || getTarget() instanceof Player p && !canBeHunted(p)) {
                endHunt();
            }
            return; // vanilla melee takes it from here
        }

        // stalking phase: keep the target in sight, follow when far away,
        // stand still when closer
        getLookControl().setLookAt(target, 30f, 30f);
        double distance = distanceTo(target);
        // Between 12 and 22 blocks he neither starts nor stops moving, so any current path carries
        // on.
        if (distance > 22) {
            getNavigation().moveTo(target, 1.0); // follow when too far
        } else if (distance < 12) {
            getNavigation().stop(); // stand still
        }

        // Inside 6 blocks this branch always returns. If both cooldowns are pending, nothing
        // happens, and the haunt and stalk timers do not advance.
        if (distance < 6) {
            // too close: hunt or vanish
            if (canBeHunted(target) && huntCooldown <= 0) {
                startHunt(level, target);
            } else if (vanishCooldown <= 0) {
                vanishBehind(level, target);
            }
            return;
        }

        // being looked at
        if (isBeingWatchedBy(target, this)) {
            // The stare sound plays only on the first watched tick, and at most once every 160
            // ticks.
            if (watchedTicks == 0 && stareCooldown <= 0) {
                level.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.NEIGHBOR_STARE.get(),
                        SoundSource.HOSTILE, 1.2f, 0.95f + random.nextFloat() * 0.1f);
                stareCooldown = 160;
            }
            // stared at for too long: vanish
            if (++watchedTicks > 15 && vanishCooldown <= 0) {
                vanishBehind(level, target);
            }
        } else {
            watchedTicks = 0;
        }

        // After each haunt, the next comes 300 to 799 ticks later.
        if (--nextHauntTicks <= 0) {
            haunt(level, target);
            nextHauntTicks = 300 + random.nextInt(500);
        }

        // stalk timer expired: start the hunt
        if (--stalkTicks <= 0) {
            // A player who can't be hunted, or a pending huntCooldown, rerolls the stalk timer
            // instead of starting a hunt.
            if (canBeHunted(target) && huntCooldown <= 0) {
                startHunt(level, target);
            } else {
                resetStalk();
            }
        }
    }

    private Player findQuarry(ServerLevel level) {
        if (quarry != null) {
            Player p = level.getPlayerByUUID(quarry);
            // A remembered quarry is kept out to 96 blocks, while a new one is only picked within
            // 64. This stops him flipping between players near the edge.
            if (p != null && p.isAlive() && !p.isSpectator() && p.distanceTo(this) < 96) {
                return p;
            }
        }
        Player nearest = level.getNearestPlayer(this, 64.0);
        // The quarry is forgotten when nobody is within 64 blocks.
        quarry = nearest == null ? null : nearest.getUUID();
        return nearest;
    }

    private void startHunt(ServerLevel level, Player target) {
        hunting = true;
        setTarget(target);
        if (screamCooldown <= 0) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.SCREAM.get(),
                    SoundSource.HOSTILE, 2.0f, 0.8f + random.nextFloat() * 0.2f);
            // The scream plays at most once per 600 ticks, even across several hunts.
            screamCooldown = 600;
        }
    }

    private void vanishBehind(ServerLevel level, Player target) {
        vanishCooldown = 80;
        puffOfSmoke(level);
        level.playSound(null, getX(), getY(), getZ(), ModRegistry.VANISH.get(),
                SoundSource.HOSTILE, 1.2f, 1f);
        Vec3 behind = target.getViewVector(1).scale(-1);
        // The view vector includes pitch, so "behind" follows where the player is actually
        // looking.
        Vec3 spot = findSpotNear(level, target, behind, 16 + random.nextInt(10));
        if (spot != null) {
            getNavigation().stop();
            teleportTo(spot.x, spot.y, spot.z);
            puffOfSmoke(level);
        } else {
            // When no landing spot is found, he is removed.
            discard(); // cornered with no spot to vanish to
        }
        watchedTicks = 0;
    }

    private void haunt(ServerLevel level, Player target) {
        // Roll 0 tries a door first and falls through to impersonation if none is found. Roll 1
        // tries impersonation only. Roll 2, or a failed claim, ends in a whisper.
        int roll = random.nextInt(3);
        if (roll == 0 && knockOnDoorNear(level, target)) {
            return;
        }
        if (roll <= 1 && target instanceof ServerPlayer serverPlayer
                && HauntingEvents.tryClaimImpersonation(serverPlayer)) {
            impersonate(level, serverPlayer);
            return;
        }
        // a whisper just behind the target
        Vec3 behind = target.position().add(target.getViewVector(1).scale(-2.5));
        level.playSound(null, behind.x, target.getEyeY(), behind.z,
                ModRegistry.WHISPER.get(), SoundSource.HOSTILE, 0.7f, 0.9f + random.nextFloat() * 0.2f);
    }

    /**
     * Finds the nearest door block inside a 17x6x17 block box and knocks on it.
     * Returns true if a door was found and knocked on.
     */
    private boolean knockOnDoorNear(ServerLevel level, Player target) {
        BlockPos center = target.blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -2, -8), center.offset(8, 3, 8))) {
            if (level.getBlockState(pos).getBlock() instanceof DoorBlock) {
                // Distance is measured from the target's block, and ties keep the first door
                // found.
                double d = pos.distSqr(center);
                if (d < bestDist) {
                    bestDist = d;
                    // betweenClosed hands out one reused mutable position, so the best one must be
                    // copied.
                    best = pos.immutable();
                }
            }
        }
        if (best == null) {
            return false;
        }
        level.playSound(null, best.getX() + 0.5, best.getY() + 0.5, best.getZ() + 0.5,
                ModRegistry.KNOCK.get(), SoundSource.HOSTILE, 1.4f, 0.9f + random.nextFloat() * 0.15f);
        return true;
    }

    /**
     * Picks a random on-server player name (excluding the target) and sends a
     * vague threatening message as if it came from that player.
     */
    private void impersonate(ServerLevel level, ServerPlayer target) {
        List<String> names = new ArrayList<>();
        for (ServerPlayer other : level.getServer().getPlayerList().getPlayers()) {
            // Names come from every player on the server, not just this level.
            if (other.getUUID().equals(target.getUUID())) continue;
            names.add(other.getName().getString());
        }
        // no one else is online - fall back to a solo message pretending to be the target
        String name = names.isEmpty()
                ? target.getName().getString()
                : names.get(random.nextInt(names.size()));
        // try a window peek first; chat line otherwise
        if (startPeek(level, target, name)) {
            return;
        }
        String message = IMPERSONATIONS[random.nextInt(IMPERSONATIONS.length)];
        // plain system chat line
        target.sendSystemMessage(Component.literal("<" + name + "> " + message));
    }

    // window vigil: he rises at a pane, taps it twice, says a line, and ducks
    // away when stared at too long or after a while
    /**
     * Looks for a glass pane or glass block near the target that the target can
     * actually see. On success the neighbor teleports behind it, faces the target,
     * and starts the rise animation. Returns false otherwise.
     */
    private boolean startPeek(ServerLevel level, ServerPlayer target, String name) {
        Vec3 eye = target.getEyePosition();
        BlockPos c = target.blockPosition();
        // collect every visible pane/glass within a short radius, then pick one
        List<Object[]> found = new ArrayList<>();
        for (BlockPos g : BlockPos.betweenClosed(c.offset(-10, -1, -10), c.offset(10, 3, 10))) {
            BlockState st = level.getBlockState(g);
            boolean pane = st.is(ConventionalBlockTags.GLASS_PANES);
            boolean glass = st.is(ConventionalBlockTags.GLASS_BLOCKS);
            if (!pane && !glass) continue;
            // 2 to 12 blocks from the eyes
            double dsq = Vec3.atCenterOf(g).distanceToSqr(eye);
            if (dsq < 4 || dsq > 144) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                // the glass must lie in direction d from the target (he stands on the far side)
                double away = (g.getX() + 0.5 - target.getX()) * d.getStepX()
                        + (g.getZ() + 0.5 - target.getZ()) * d.getStepZ();
                if (away < 0.5) continue;
                // both sides free: he stands beyond it, and the view from inside is open
                BlockPos out = g.relative(d);
                BlockPos in = g.relative(d.getOpposite());
                if (!level.getBlockState(out).getCollisionShape(level, out).isEmpty()
                        || !level.getBlockState(in).getCollisionShape(level, in).isEmpty()) {
                    continue;
                }
                // you really see through *this* pane and not some other wall
                BlockHitResult hit = level.clip(new ClipContext(eye, Vec3.atCenterOf(g),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
                // Only a clear line or a hit on this very glass block counts. The same glass can
                // be collected once for each horizontal direction that passes.
                if (hit.getType() != HitResult.Type.MISS && !hit.getBlockPos().equals(g)) continue;
                // The order is position, direction, pane flag, squared distance. The sort and the
                // casts below depend on these indices.
                found.add(new Object[]{g.immutable(), d, pane, dsq});
            }
        }
        if (found.isEmpty()) return false;
        // pick at random from the nearest three
        found.sort((a, b) -> Double.compare((double) a[3], (double) b[3]));
        // With fewer than three candidates, it picks among all of them.
        Object[] pick = found.get(random.nextInt(Math.min(3, found.size())));
        BlockPos g = (BlockPos) pick[0];
        Direction d = (Direction) pick[1];
        boolean pane = (Boolean) pick[2];

        // This is the distance from the glass centre out to where he stands. A pane is thin, so
        // 0.33 clears it. A glass block spans 0.5 to each side, so 0.76 puts him past its far
        // face.
        double off = pane ? 0.33 : 0.76; // glass blocks are a full block deep
        double x = g.getX() + 0.5 + d.getStepX() * off;
        double z = g.getZ() + 0.5 + d.getStepZ() * off;
        // stand low behind the glass
        double y = g.getY() + 0.55 - 2.2;

        getNavigation().stop();
        // Clearing the target keeps melee from pulling him off the glass.
        setTarget(null);
        teleportTo(x, y, z);
        // face back in toward the target
        float yaw = d.getOpposite().toYRot();
        setYRot(yaw);
        setYBodyRot(yaw);
        setYHeadRot(yaw);
        peekYaw = yaw;
        // pinned in place while peeking
        setNoGravity(true);
        // He stands partly inside the wall under the window. That is also why fall and in-wall
        // damage are ignored while peeking.
        noPhysics = true;
        setDeltaMovement(Vec3.ZERO);

        peekTicks = 0;
        peekWatched = 0;
        peekTarget = target.getUUID();
        peekName = name;
        peekLine = WINDOW_LINES[random.nextInt(WINDOW_LINES.length)];
        peekGlass = Vec3.atCenterOf(g);
        // The duck value is reset so the client starts the new peek upright.
        entityData.set(PEEK, (int) level.getGameTime());
        entityData.set(PEEK_DUCK, 0);
        return true;
    }

    private void tickPeek(ServerLevel level) {
        ServerPlayer target = peekTarget == null ? null
                : (ServerPlayer) level.getPlayerByUUID(peekTarget);
        // peekTicks is raised before any check, so the first peek tick is t = 1 and the PEEK_*
        // constants count from there.
        int t = ++peekTicks;
        // The peek ends when the watched player is gone, dead, more than 24 blocks away, or has no
        // glass recorded.
        if (target == null || !target.isAlive() || target.distanceTo(this) > 24 || peekGlass == null) {
            endPeek(level, target);
            return;
        }
        // locked in place
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        setYRot(peekYaw);
        setYBodyRot(peekYaw);
        setYHeadRot(peekYaw);
        setXRot(0f);

        // two taps: vanilla glass hit plus our own knock
        if (t == PEEK_TAP || t == PEEK_TAP + 5) {
            level.playSound(null, peekGlass.x, peekGlass.y, peekGlass.z,
                    SoundEvents.GLASS_HIT, SoundSource.HOSTILE, 1f, 0.7f);
            level.playSound(null, peekGlass.x, peekGlass.y, peekGlass.z,
                    ModRegistry.KNOCK.get(), SoundSource.HOSTILE, 0.45f, 1.7f);
        }
        if (t == PEEK_SAY) {
            // a chat line to the watched player only
            target.sendSystemMessage(Component.literal("<" + peekName + "> " + peekLine));
        }
        boolean ducked = entityData.get(PEEK_DUCK) != 0;
        if (!ducked) {
            // being stared at makes him duck sooner
            if (t > PEEK_RISE && isBeingWatchedBy(target, this)) {
                if (peekWatched == 0 && stareCooldown <= 0) {
                    level.playSound(null, getX(), getEyeY(), getZ(), ModRegistry.NEIGHBOR_STARE.get(),
                            SoundSource.HOSTILE, 1f, 1f);
                    stareCooldown = 160;
                }
                peekWatched++;
            }
            // peekWatched only ever grows during a peek, so stares add up even with glances away
            // in between. After the line at tick 38, more than 30 stared ticks make him duck.
            // Otherwise he ducks at tick 160 regardless.
            if ((t > PEEK_SAY && peekWatched > 30) || t >= PEEK_LAST) {
                entityData.set(PEEK_DUCK, (int) level.getGameTime());
            }
        } else if (peekDuckTime(0) >= PEEK_DUCK_TICKS + 4) {
            endPeek(level, target);
        }
    }

    private void endPeek(ServerLevel level, Player target) {
        // Clearing both synced values makes isPeeking false on both sides. Gravity and physics
        // come back before any teleport.
        entityData.set(PEEK, 0);
        entityData.set(PEEK_DUCK, 0);
        setNoGravity(false);
        noPhysics = false;
        peekGlass = null;
        watchedTicks = 0;
        vanishCooldown = 100;
        if (target != null) {
            // move him back out to stalking range
            double a = random.nextDouble() * Math.PI * 2;
            // He picks a random horizontal direction and a spot 18 to 23 blocks away.
            Vec3 spot = findSpotNear(level, target, new Vec3(Math.cos(a), 0, Math.sin(a)),
                    18 + random.nextInt(6));
            if (spot != null) {
                teleportTo(spot.x, spot.y, spot.z);
                resetStalk();
                return;
            }
        }
        // He is removed when the watched player is gone or no spot is found.
        discard(); // no safe spot, he just stops trying
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (isPeeking()) {
            output.putBoolean("Peeking", true);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // glued-to-glass physics must never outlive the peek
        if (input.getBooleanOr("Peeking", false)) {
            // The flag is only written for an entity saved mid-peek. On load, this turns gravity
            // back on.
            setNoGravity(false);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // glued to glass: falls and suffocation must not kill the window vigil
        if (isPeeking() && (source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypes.IN_WALL))) {
            return false;
        }
        // getting hit by a player ends the stalk
        if (!hunting && source.getEntity() instanceof Player player) {
            if (canBeHunted(player)) {
                // A hit from a huntable player starts the hunt even while huntCooldown is running.
                startHunt(level, player);
            } else if (vanishCooldown <= 0 && !isDeadOrDying()) {
                // players that can't be hunted just make him vanish
                if (isPeeking()) {
                    entityData.set(PEEK, 0);
                    entityData.set(PEEK_DUCK, 0);
                    setNoGravity(false);
                    noPhysics = false;
                    peekGlass = null;
                }
                vanishBehind(level, player);
            }
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    protected int extraDeathDuration() {
        return 50;
    }

    @Override
    protected void deathEffects(ServerLevel level, int tick) {
        if (tick == 22) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.WHISPER.get(),
                    SoundSource.HOSTILE, 1.0f, 0.5f);
        }
        if (tick > 45 && tick % 2 == 0) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.3, getZ(),
                    6, 0.25, 0.2, 0.25, 0.03);
        }
        if (tick == 66) {
            level.playSound(null, getX(), getY(), getZ(), ModRegistry.VANISH.get(),
                    SoundSource.HOSTILE, 1.0f, 0.6f);
            level.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 0.5, getZ(), 15, 0.3, 0.3, 0.3, 0.05);
        }
    }

    @Override
    public int getAmbientSoundInterval() {
        return 260;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModRegistry.NEIGHBOR_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModRegistry.NEIGHBOR_HURT.get();
    }

    @Override
    protected Item headItem() {
        return ModRegistry.HOLLOW_NEIGHBOR_HEAD.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModRegistry.NEIGHBOR_DEATH.get();
    }

    @Override
    protected SoundEvent getAttackSound() {
        return ModRegistry.NEIGHBOR_ATTACK.get();
    }
}
