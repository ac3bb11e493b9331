package net.zensalio.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.ArmorSets;
import net.zensalio.event.HauntState;

/**
 * Base class shared by the mod's creatures: synced attack/menacing/emergence/bleed/banish state, calm and anger
 * bookkeeping, the extended death clock, timed moves and head drops.
 */
public abstract class CreepypastaEntity extends Monster {
    private static final EntityDataAccessor<Integer> ATTACKS =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MENACING =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.INT);
    /** Ticks left of the emerge; 0 once fully out. */
    private static final EntityDataAccessor<Integer> EMERGE =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.INT);
    /** Total ticks the emerge takes; the client blend rides EMERGE against this. */
    public static final int EMERGE_TICKS = 40;
    /** Mirror of the active Bleeding effect level (0 when clear, at most 3), pushed only on change. */
    private static final EntityDataAccessor<Integer> BLEED =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.INT);
    /** Remaining banishment sink time (ticks); 0 = not banished. Drives both the client blend and server removal. */
    private static final EntityDataAccessor<Integer> BANISH =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.INT);
    public static final int BANISH_TICKS = 50;
    /** Game time the death animation began, so the client can run the death clock from it. */
    private static final EntityDataAccessor<Long> DEATH_AT =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.LONG);
    /** Current move id (0 = none) and the tick it started. */
    private static final EntityDataAccessor<Integer> MOVE =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MOVE_START =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.INT);
    /** Free float parameter of the current move. */
    private static final EntityDataAccessor<Float> MOVE_PARAM =
            SynchedEntityData.defineId(CreepypastaEntity.class, EntityDataSerializers.FLOAT);

    /** Client-side test: when true, an {@link Infected} creature glows in {@link #BROOD_SENSED_COLOUR}. */
    public static Predicate<Entity> broodSensed = e -> false;
    /** Crimson outline used while {@link #broodSensed} is on. */
    public static final int BROOD_SENSED_COLOUR = 0xD0202A;
    /** Client-side test: when true, a {@link Brood.Kin} creature glows in {@link #KIN_SENSED_COLOUR}. */
    public static Predicate<Entity> kinSensed = e -> false;
    /** Violet outline for the sense above. */
    public static final int KIN_SENSED_COLOUR = 0x9A40E0;

    /** Players that have calmed this creature; its sweeps spare them. */
    private final Set<UUID> calmedBy = new HashSet<>();
    /** Players that have angered this creature. */
    private final Set<UUID> angeredBy = new HashSet<>();
    /** Player whose grace ticks are currently being counted. */
    private UUID graceFrom;
    private int graceTicks;

    private int extraDeathTicks;

    /** Client-side blend values used by rendering. */
    public float clientWatchBlend;
    public float clientAggroBlend;
    /** Client-side walk animation tracker. */
    public final WalkTrack clientWalk = new WalkTrack();
    /** Client bleed animation state, with previous-tick values for interpolation. */
    public float clientBleedFlow;
    public float clientBleedFlowPrev;
    public float clientBleedWet;
    public float clientBleedWetPrev;

    private int attackSoundCooldown;
    /** Server footstep bookkeeping: horizontal distance travelled since the last step sound. */
    private double stepX;
    private double stepZ;
    private float stepDistance;
    private boolean stepStarted;

    /** Expected length of the current move in ticks (0 = until {@link #endMove()}). */
    private int moveLength;
    /** Client tick at which the current move arrived, set in {@link #onSyncedDataUpdated}. */
    private int clientMoveStart;

    protected CreepypastaEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 25;
    }

    protected int extraDeathDuration() {
        return 30;
    }

    protected void deathEffects(net.minecraft.server.level.ServerLevel level, int deathTick) {
    }

    /** Death lingers for {@link #extraDeathDuration()} extra ticks past the vanilla death animation. */
    @Override
    protected void tickDeath() {
        if (level() instanceof net.minecraft.server.level.ServerLevel sl) {
            if (entityData.get(DEATH_AT) < 0) {
                // The stamp is backdated by the ticks already spent dying, so the client clock
                // lines up with the true start. It is written once, because DEATH_AT stays -1
                // until then.
                entityData.set(DEATH_AT, sl.getGameTime() - (deathTime + extraDeathTicks));
            }
            deathEffects(sl, deathTime + extraDeathTicks);
        }
        // Vanilla tickDeath removes the body once deathTime reaches 20, so the count is held at 19
        // while extraDeathTicks climbs. With the default 30, deathTime + extraDeathTicks runs to
        // 49, then super advances deathTime to 20 and the body goes.
        if (deathTime >= 19 && extraDeathTicks < extraDeathDuration()) {
            extraDeathTicks++;
            return;
        }
        super.tickDeath();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACKS, 0);
        // -1 is the unset value for the menacing player id.
        builder.define(MENACING, -1);
        builder.define(EMERGE, 0);
        builder.define(BLEED, 0);
        builder.define(BANISH, 0);
        // -1 marks that the death clock has not started; tickDeath checks for < 0.
        builder.define(DEATH_AT, -1L);
        builder.define(MOVE, 0);
        builder.define(MOVE_START, 0);
        builder.define(MOVE_PARAM, 0f);
    }

    /**
     * Starts the banishment sink: freezes the creature, makes it invulnerable, opens a rift and plays the banish sound.
     * The {@link #BANISH_TICKS} countdown in {@link #tick()} then discards it. Does nothing if already banished.
     */
    public void banish() {
        if (entityData.get(BANISH) > 0) return;
        // On the client this call does nothing; banishing takes effect only on the server.
        if (level() instanceof ServerLevel sl) {
            entityData.set(BANISH, BANISH_TICKS);
            setNoAi(true);
            setPermanentlyInvulnerable(true);
            HollowRift.banish(sl, position());
            sl.playSound(null, getX(), getY(), getZ(), net.zensalio.ModRegistry.BANISH.get(),
                    SoundSource.HOSTILE, 1.6f, 0.9f + random.nextFloat() * 0.2f);
        }
    }

    /** Sensed creatures glow on the client. */
    @Override
    public boolean isCurrentlyGlowing() {
        return super.isCurrentlyGlowing()
                || (level().isClientSide() && ((this instanceof Infected && broodSensed.test(this))
                    || (this instanceof Brood.Kin && kinSensed.test(this))));
    }

    /** A fixed team colour while sensed, unless the creature glows for another reason. */
    @Override
    public int getTeamColor() {
        // A creature glowing for another reason keeps its normal team colour.
        if (level().isClientSide() && !super.isCurrentlyGlowing()) {
            if (this instanceof Infected && broodSensed.test(this)) return BROOD_SENSED_COLOUR;
            if (this instanceof Brood.Kin && kinSensed.test(this)) return KIN_SENSED_COLOUR;
        }
        return super.getTeamColor();
    }

    public boolean isBanished() {
        return entityData.get(BANISH) > 0;
    }

    /** Current bleed level synced from the server (0 clear, 1–3 escalating). */
    public int bleedLevel() {
        return entityData.get(BLEED);
    }

    /** Starts the emerge; the AI stays off until it finishes. */
    public void startEmerging() {
        entityData.set(EMERGE, EMERGE_TICKS);
        setNoAi(true);
    }

    /** 0 = buried, 1 = fully out; also runs backwards while banished. */
    public float emergeProgress(float partialTick) {
        int banish = entityData.get(BANISH);
        if (banish > 0) {
            // With BANISH_TICKS 50 and 25 ticks left, t = 0.5.
            float t = (BANISH_TICKS - banish + partialTick) / BANISH_TICKS; // 0→1 sink
            // For the first quarter of the sink (12.5 ticks) s stays 0 and the body holds at full
            // height. At t = 0.5, s ≈ 0.333.
            float s = Math.max(0f, (t - 0.25f) / 0.75f); // hold at the surface, then pull under (smoothstep)
            // Smoothstep of s; at s ≈ 0.333 the result is about 1 − 0.259 = 0.741.
            return Math.max(0f, 1f - s * s * (3f - 2f * s));
        }
        int e = entityData.get(EMERGE);
        // Linear rise: 40 ticks left gives 0, 20 left gives 0.5, and 0 means fully out.
        return e <= 0 ? 1f : Math.max(0f, Math.min(1f, 1f - (e - partialTick) / EMERGE_TICKS));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (entityData.get(EMERGE) > 0) output.putBoolean("Emerging", true);
        if (entityData.get(BANISH) > 0) output.putInt("Banish", entityData.get(BANISH));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The emerge countdown itself is not saved, so nothing would ever clear the no-AI flag
        // from startEmerging. It is cleared here so the creature is not frozen after a reload.
        if (input.getBooleanOr("Emerging", false)) setNoAi(false); // saved mid-emerge: wake it on load
        int banish = input.getIntOr("Banish", 0);
        if (banish > 0) {
            // saved mid-banish: resume the countdown so the sink still ends in removal
            entityData.set(BANISH, banish);
            setNoAi(true);
        }
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The count rises before the hit is resolved, so swings that miss still count.
        entityData.set(ATTACKS, entityData.get(ATTACKS) + 1);
        SoundEvent attack = getAttackSound();
        if (attack != null && attackSoundCooldown <= 0) {
            attackSoundCooldown = getAttackSoundGap();
            level.playSound(null, getX(), getY(), getZ(), attack, SoundSource.HOSTILE, 1.3f, 0.9f + random.nextFloat() * 0.2f);
        }
        return super.doHurtTarget(level, target);
    }

    /** Melee swing clip duration. */
    public int swingTicks() {
        return 8;
    }

    /** Counts a strike that does not go through {@link #doHurtTarget}. */
    protected void playStrike() {
        entityData.set(ATTACKS, entityData.get(ATTACKS) + 1);
    }

    protected SoundEvent getAttackSound() {
        return null;
    }

    protected SoundEvent getStepSound() {
        return null;
    }

    /** Horizontal distance between footstep sounds. */
    protected float getStepEvery() {
        return 1.6f;
    }

    /** Minimum ticks between attack sounds. */
    protected int getAttackSoundGap() {
        return 50;
    }

    @Override
    public void tick() {
        super.tick();
        if (attackSoundCooldown > 0) attackSoundCooldown--;

        int banish = entityData.get(BANISH);
        // The countdown runs only on the server; the client follows the synced value.
        if (banish > 0 && !level().isClientSide()) {
            setDeltaMovement(0, 0, 0);
            entityData.set(BANISH, banish - 1);
            // A smoke puff every 6 ticks of the countdown.
            if (banish % 6 == 0 && level() instanceof ServerLevel smokeLevel) {
                smokeLevel.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.3, getZ(), 6, 0.4, 0.2, 0.4, 0.02);
            }
            // At 1 the value has just been set to 0, and the creature is removed before any later
            // logic runs.
            if (banish == 1) {
                discard();
                return;
            }
        }

        int emerge = entityData.get(EMERGE);
        if (emerge > 0 && !level().isClientSide()) {
            entityData.set(EMERGE, emerge - 1);
            // Keeps only downward motion, so the creature can settle but not drift or rise while
            // emerging.
            setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
            // AI returns on the last emerge tick.
            if (emerge == 1) setNoAi(false);
        }

        // a move ends when the creature dies or its expected length runs out
        if (!level().isClientSide() && currentMove() != 0 && (!isAlive() || moveLength > 0 && moveTicks() >= moveLength)) {
            entityData.set(MOVE, 0);
            moveLength = 0;
        }

        if (level().isClientSide()) {
            clientBleedFlowPrev = clientBleedFlow;
            clientBleedWetPrev = clientBleedWet;
            if (bleedLevel() >= 3 && isAlive()) {
                clientBleedWet = Math.min(1f, clientBleedWet + 0.1f);
                // Wetness fills in 10 ticks; flow (1/70 per tick) fills in 70 ticks.
                clientBleedFlow = Math.min(1f, clientBleedFlow + 0.014285714f);
            } else if (clientBleedWet > 0f) {
                // Wetness drains at 1/160 per tick, so a full coat dries in 160 ticks.
                clientBleedWet = Math.max(0f, clientBleedWet - 0.00625f);
                if (clientBleedWet <= 0f) {
                    // Flow and its previous value reset only once fully dry, so the interpolation
                    // does not blend from a stale flow.
                    clientBleedFlow = 0f;
                    clientBleedFlowPrev = 0f;
                }
            }
        } else {
            Optional<Holder<MobEffect>> bleeding = ModRegistry.BLEEDING.getHolder();
            MobEffectInstance wound = bleeding.isPresent() ? getEffect(bleeding.get()) : null;
            // Amplifier 0 is level 1; higher amplifiers are capped at 3. If the effect is not
            // registered, the level reads 0.
            int bleed = wound == null ? 0 : Math.min(3, wound.getAmplifier() + 1);
            if (entityData.get(BLEED) != bleed) entityData.set(BLEED, bleed);
        }

        // Runs every 4 ticks, offset by entity id, so creatures do not all run grace on the same
        // tick.
        if (level() instanceof ServerLevel graceLevel && (tickCount + getId()) % 4 == 0) {
            ArmorSets.tickGrace(this, graceLevel);
        }

        if (level() instanceof ServerLevel stepLevel && isAlive()) {
            SoundEvent step = getStepSound();
            if (step != null) {
                // The first sample only records the position, so the distance from the origin to
                // the spawn point is not counted as a step.
                if (!stepStarted) {
                    stepX = getX();
                    stepZ = getZ();
                    stepStarted = true;
                }
                double dx = getX() - stepX, dz = getZ() - stepZ;
                stepX = getX();
                stepZ = getZ();
                float moved = (float) Math.sqrt(dx * dx + dz * dz);
                if (moved < 2f) stepDistance += moved; // ignore teleport-sized jumps
                if (stepDistance > getStepEvery()) {
                    stepDistance = 0f;
                    // The distance resets even in the air, so a step's worth covered while
                    // airborne makes no sound.
                    if (onGround()) {
                        stepLevel.playSound(null, getX(), getY(), getZ(), step, SoundSource.HOSTILE, 0.7f,
                                0.9f + random.nextFloat() * 0.2f);
                    }
                }
            }
        }
    }

    public int getAttackCount() {
        return entityData.get(ATTACKS);
    }

    /** 0 on a living body, then the ticks elapsed since death, capped at {@link #getTotalDeathTicks()}. */
    public float getDeathProgress(float partialTick) {
        long start = entityData.get(DEATH_AT);
        if (start >= 0 && isDeadOrDying()) {
            float clock = (level().getGameTime() - start) + partialTick;
            // A started clock is at least 0.001, so a dying body never reads as the living value
            // 0. It is capped at the full death length.
            return Math.max(0.001f, Math.min(clock, getTotalDeathTicks()));
        }
        // This fallback runs before DEATH_AT has synced: it uses the local death counters.
        if (deathTime <= 0) return 0f;
        return deathTime + extraDeathTicks + partialTick;
    }

    /** Vanilla death timing plus each creature's extra death duration. */
    public int getTotalDeathTicks() {
        return 19 + extraDeathDuration();
    }

    /** The head this creature can drop when killed by a player; null for none. */
    protected Item headItem() {
        return null;
    }

    /** Called the first time a player gets this species' head. */
    protected void onFirstHead(ServerLevel level, ServerPlayer killer) {
    }

    /** Looting level of the killer, 0 when it is not a living entity or the enchantment is missing. */
    public static int lootingOf(ServerLevel level, Entity killer) {
        if (killer instanceof LivingEntity le) {
            return level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                    .get(Enchantments.LOOTING)
                    .map(t -> EnchantmentHelper.getEnchantmentLevel(t, le))
                    .orElse(0);
        }
        return 0;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        Item head = headItem();
        // Heads drop only for kills credited to a server player.
        if (head == null || !killedByPlayer || !(source.getEntity() instanceof ServerPlayer killer)) return;

        String kind = EntityType.getKey(getType()).getPath();
        // The key is per species and per killer. When first is true the head always drops.
        boolean first = HauntState.moment("head." + kind + "." + killer.getUUID());
        // Looting beyond 3 adds nothing to the chance.
        int looting = Math.min(3, lootingOf(level, killer));
        // Chance is 10% plus 5% per looting level: looting 0 gives 10%, looting 3 or more gives
        // 25%.
        if (first || random.nextFloat() < 0.10f + 0.05f * looting) {
            spawnAtLocation(level, new ItemStack(head));
        }
        if (first) {
            // Also records the species-wide key for this head.
            HauntState.moment("head." + kind);
            onFirstHead(level, killer);
        }
    }

    /** Renderer hook: {@code 0} free, else the creature's current action. */
    public int animAction() {
        return 0;
    }

    /** Renderer hook: progress of the creature's special action. */
    public float animSpecial(float partialTick) {
        return 0f;
    }

    /** Renderer hook: selects an alternate form of the current action. */
    public boolean animAlt() {
        return false;
    }

    /** True where the local raw light level is 7 or below. */
    protected boolean inDarkness() {
        return level().getMaxLocalRawBrightness(blockPosition()) <= 7;
    }

    /** These creatures never target each other or the Watcher. */
    public static boolean isFairGame(LivingEntity target) {
        return !(target instanceof CreepypastaEntity) && !(target instanceof TheWatcher);
    }

    /**
     * True when the player looks almost straight at the entity (dot above 0.975) with a clear line of sight,
     * or stands within half a block of it.
     */
    public static boolean isBeingWatchedBy(Player player, Entity entity) {
        Vec3 view = player.getViewVector(1f).normalize();
        Vec3 toEntity = new Vec3(entity.getX() - player.getX(), entity.getEyeY() - player.getEyeY(), entity.getZ() - player.getZ());
        double distance = toEntity.length();
        // This also keeps the division by distance below away from zero.
        if (distance < 0.5) return true; // point-blank reads as looking
        // 0.975 is the cosine of about 12.8°, so the entity must be within that angle of the view
        // centre.
        double dot = view.dot(toEntity.scale(1f / distance));
        return dot > 0.975 && player.hasLineOfSight(entity);
    }

    /**
     * Finds a standable spot {@code distance} blocks from the player along {@code direction}, searching up to 10 blocks
     * up and down, then falling back to the surface if it is within 24 blocks; null if none.
     */
    public static Vec3 findSpotNear(ServerLevel level, Player player, Vec3 direction, double distance) {
        return findSpotNear(level, player.position(), direction, distance);
    }

    public static Vec3 findSpotNear(ServerLevel level, Vec3 origin, Vec3 direction, double distance) {
        Vec3 horizontal = new Vec3(direction.x, 0, direction.z);
        // A vertical or zero direction has no horizontal part, so the spot is placed along +X.
        if (horizontal.lengthSqr() < 1.0E-4) horizontal = new Vec3(1, 0, 0);
        horizontal = horizontal.normalize().scale(distance);

        // Math.floor rounds negative coordinates down, so -0.5 lands in block -1, not 0.
        int x = (int) Math.floor(origin.x + horizontal.x), z = (int) Math.floor(origin.z + horizontal.z);
        int baseY = (int) Math.floor(origin.y);
        // dy = 0 checks baseY twice (both signs). At each later distance the spot below is tried
        // before the one above, so lower ground wins ties.
        for (int dy = 0; dy <= 10; dy++) {
            for (int sign = -1; sign <= 1; sign += 2) {
                int y = baseY + dy * sign;
                BlockPos feet = new BlockPos(x, y, z);
                // A spot needs a solid floor and three empty blocks above it.
                if (level.getBlockState(feet.below()).isSolid()
                        && level.isEmptyBlock(feet) && level.isEmptyBlock(feet.above())
                        && level.isEmptyBlock(feet.above(2))) {
                    return new Vec3(x + 0.5, y, z + 0.5);
                }
            }
        }
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The heightmap fallback checks no headroom. It is used only when the surface is within 24
        // blocks of the origin height.
        if (Math.abs(surface - baseY) <= 24) return new Vec3(x + 0.5, surface, z + 0.5);
        return null;
    }

    /** Large smoke and sculk soul particles around the creature. */
    protected void puffOfSmoke(ServerLevel level) {
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1, getZ(), 25, 0.3, 0.8, 0.3, 0.02);
        level.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 1, getZ(), 6, 0.3, 0.6, 0.3, 0.02);
    }

    /** Melee goal that stands aside while a move runs; creatures that fight creative players keep chasing them. */
    public static class MeleeGoal extends MeleeAttackGoal {
        private final CreepypastaEntity creature;

        public MeleeGoal(CreepypastaEntity creature, double speed, boolean followEvenIfNotSeen) {
            super(creature, speed, followEvenIfNotSeen);
            this.creature = creature;
        }

        @Override
        public boolean canUse() {
            // No new melee pursuit starts while a move is running.
            return !creature.inMove() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity t = creature.getTarget();
            // A creative target keeps the goal running whatever the vanilla checks say.
            if (creature.fightsCreative() && t instanceof Player p && p.isCreative() && !p.isSpectator() && p.isAlive()) return true;
            // During a move the goal stays active while there is a target, but tick() does
            // nothing, so it neither paths nor attacks.
            return (creature.inMove() && t != null) || super.canContinueToUse();
        }

        @Override
        public void tick() {
            if (!creature.inMove()) super.tick();
        }
    }

    /** Whether the melee goal keeps pursuing a creative-mode target. */
    protected boolean fightsCreative() {
        return false;
    }

    public int getMenacing() {
        return entityData.get(MENACING);
    }

    public void setMenacing(int playerId) {
        if (entityData.get(MENACING) != playerId) entityData.set(MENACING, playerId);
    }

    public boolean isCalmedBy(Player player) {
        return calmedBy.contains(player.getUUID());
    }

    public boolean isAngeredBy(Player player) {
        return angeredBy.contains(player.getUUID());
    }

    public void calm(Player player) {
        calmedBy.add(player.getUUID());
        // Calming drops the grace being counted, whichever player it belonged to.
        graceFrom = null;
        graceTicks = 0;
    }

    public void anger(Player player) {
        // Anger overrides an earlier calm, so the player's next sweeps hit again.
        calmedBy.remove(player.getUUID());
        angeredBy.add(player.getUUID());
        resetGrace();
    }

    public int addGrace(Player player, int ticks) {
        // Grace counts for one player at a time; another player's grace restarts from zero.
        // addGrace(A, 4) twice returns 8; then addGrace(B, 4) returns 4.
        if (!player.getUUID().equals(graceFrom)) {
            graceFrom = player.getUUID();
            graceTicks = 0;
        }
        graceTicks += ticks;
        return graceTicks;
    }

    public void resetGrace() {
        graceFrom = null;
        graceTicks = 0;
    }

    /**
     * Start a time-driven move. {@code id} names it; {@code ticks} is its length (0 = held until {@link #endMove()}
     * or until the creature dies).
     */
    protected void startMove(int id, int ticks, float param) {
        entityData.set(MOVE_PARAM, param);
        entityData.set(MOVE, id);
        // MOVE_START is in server ticks. Clients do not read it; they use their own tickCount from
        // onSyncedDataUpdated, because client and server tickCount differ.
        entityData.set(MOVE_START, tickCount);
        moveLength = ticks;
    }

    protected void startMove(int id, int ticks) {
        startMove(id, ticks, 0f);
    }

    protected void endMove() {
        entityData.set(MOVE, 0);
        moveLength = 0;
    }

    public int currentMove() {
        return entityData.get(MOVE);
    }

    public boolean inMove() {
        return entityData.get(MOVE) != 0;
    }

    public float moveParam() {
        return entityData.get(MOVE_PARAM);
    }

    protected void setMoveParam(float param) {
        entityData.set(MOVE_PARAM, param);
    }

    /** Ticks into the move plus partial tick, on client and server alike. */
    public float moveTime(float partialTick) {
        int start = level().isClientSide() ? clientMoveStart : entityData.get(MOVE_START);
        return (tickCount - start) + partialTick;
    }

    protected int moveTicks() {
        return tickCount - entityData.get(MOVE_START);
    }

    /** On the client, records the local tick at which a new move arrives. */
    @Override
    public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Either key arriving restarts the client clock. A new move changes both MOVE and
        // MOVE_START, so the local start is the client tick when the move arrived.
        if ((MOVE_START.equals(key) || MOVE.equals(key)) && level().isClientSide()) {
            clientMoveStart = tickCount;
        }
    }

    /** Turns body, head and look control toward the target at once. */
    protected void faceTarget(Entity target) {
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        // atan2 measures from +X, while yaw 0 faces +Z. A target straight along +Z gives atan2 =
        // 90°, minus 90 = 0.
        float yaw = (float) (Math.atan2(dz, dx) * (180f / Math.PI)) - 90f;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        getLookControl().setLookAt(target, 60f, 60f);
    }

    /**
     * Deals melee damage plus knockback and lift scaled by the target's knockback resistance.
     * Returns whether the blow landed.
     */
    protected boolean moveHit(ServerLevel level, LivingEntity target, float damage, double knock, double lift) {
        boolean hit = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hit && (knock > 0 || lift > 0)) {
            double dx = target.getX() - getX(), dz = target.getZ() - getZ();
            // The floor keeps a target standing at the same x/z from causing a divide by zero; the
            // direction is then arbitrary.
            double d = Math.max(1.0E-4, Math.sqrt(dx * dx + dz * dz));
            double resist = Math.max(0.0, 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            // Horizontal push scales with the resistance left; lift never drops below 35%.
            // Resistance 0.6 gives horizontal ×0.4 and lift ×0.4. Resistance 1.0 gives no
            // horizontal push but lift ×0.35.
            target.push(dx / d * knock * resist, lift * Math.max(0.35, resist), dz / d * knock * resist);
            // Flags the new velocity to be sent to the client; without it the pushed entity may
            // not see the knockback.
            target.syncVelocity = true;
        }
        if (hit) setLastHurtMob(target);
        return hit;
    }

    /** A sweep hits non-creative players that have not calmed it, and otherwise only its current target. */
    protected boolean sweepHits(LivingEntity e) {
        if (e == this || !e.isAlive() || !isFairGame(e) || e.isSpectator()) return false;
        // Any non-creative player that has not calmed the creature is hit, even if it is not the
        // target. Other mobs are hit only when they are the current target.
        if (e instanceof Player p) return !p.isCreative() && !isCalmedBy(p);
        return e == getTarget();
    }

    /** Targets within a horizontal ring about {@code centre}, from one block below to {@code up} above. */
    protected List<LivingEntity> sweepRing(ServerLevel level, Vec3 centre, double radius, double up) {
        // The box is square; the predicate trims it to a circle of the given radius measured
        // horizontally.
        AABB box = new AABB(centre.x - radius, centre.y - 1, centre.z - radius, centre.x + radius, centre.y + up, centre.z + radius);
        return level.getEntitiesOfClass(LivingEntity.class, box, e ->
                sweepHits(e) && e.position().subtract(centre).horizontalDistanceSqr() <= radius * radius);
    }

    /** Targets in a cone of reach along the creature's head direction. */
    protected List<LivingEntity> sweepCone(ServerLevel level, double range, double degrees) {
        Vec3 eye = getEyePosition();
        // Pitch 0 keeps the look direction horizontal, so the cone ignores head tilt.
        Vec3 look = Vec3.directionFromRotation(0, yHeadRot);
        // The cone angle is the full width; 90 degrees gives a half-angle of 45°, cos ≈ 0.707.
        double cos = Math.cos(Math.toRadians(degrees * 0.5));
        return level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range), e -> {
            if (!sweepHits(e)) return false;
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            double d = to.length();
            if (d > range) return false;
            // very close targets always count; others must lie inside the cone ahead
            Vec3 flat = new Vec3(to.x, 0, to.z);
            // Only the horizontal bearing is tested. A target almost straight above or below has
            // no bearing and counts only when closer than 1.2.
            boolean reaches = d < 1.2 || flat.lengthSqr() > 1.0E-4 && flat.normalize().dot(look) >= cos;
            return reaches && hasLineOfSight(e);
        });
    }


    public static final float HEAD_CHANCE = 0.10f;
    public static final float HEAD_CHANCE_PER_LOOTING = 0.05f;
}
