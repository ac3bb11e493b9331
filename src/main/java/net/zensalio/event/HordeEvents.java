package net.zensalio.event;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.Bellwether;
import net.zensalio.entity.Infected;
import net.zensalio.entity.InfectedHuman;

/**
 * Hordes: groups of infected led by a {@link Bellwether}. A member only carries a horde id; while a horde is marching or
 * retreating, {@link HordeGoal} keeps each member in a column behind the bellwether.
 *
 * <p>When the bellwether picks a target the whole group charges. Losing the bellwether scatters the rest. A horde that grows
 * too old, loses its patient, or (when natural) meets daylight goes home and sinks.</p>
 */
public final class HordeEvents {

    private HordeEvents() {
    }

    // ---------- state keys ----------
    private static final String TRIED = "horde.tried_day";
    private static final String LAST = "horde.last_day";
    private static final String SEEN = "horde.seen";

    // ---------- where they form ----------
    public static final double FORM_MIN = 64;
    public static final double FORM_MAX = 84;

    // ---------- horde state: what the pack is doing, not the distance to one player ----------
    public static final int MARCH = 0;
    public static final int CHARGE = 1;
    public static final int RETREAT = 2;

    // ---------- horde control block: a horde outlives every mob in it, so the budget is on the horde ----------
    private static final int LONGEST = 9600; // eight minutes

    /**
     * One group of the dead. Not a goal a mob owns — a mob does not know it is in a horde, it only knows its {@code hordeId}.
     */
    static final class Horde {
        final int id;
        final boolean natural;
        Bellwether leader;
        final List<InfectedHuman> members = new ArrayList<>();
        UUID forWhom;
        LivingEntity forRef;
        Vec3 home;        // where it got up: the retreat destination
        Vec3 dest;
        int state = MARCH;
        int age;
        int stateAge;
        int moanCd = 120;
        int shuffleCd = 40;
        int retargetCd;
        boolean told;

        Horde(final int id, final boolean natural) {
            this.id = id;
            this.natural = natural;
        }

        /** Mean position of the members and the leader. */
        Vec3 centre() {
            double x = 0, y = 0, z = 0;
            int n = 0;
            for (final InfectedHuman m : this.members) {
                x += m.getX(); y += m.getY(); z += m.getZ(); n++;
            }
            if (this.leader != null) {
                x += this.leader.getX(); y += this.leader.getY(); z += this.leader.getZ(); n++;
            }
            return n == 0 ? this.home : new Vec3(x / n, y / n, z / n);
        }
    }

    /**
     * Keyed by horde id. Ids start at 1 and only count up, because an id of 0 on a mob means "in
     * no horde" and of() never looks it up.
     */
    private static final Map<Integer, Horde> HORDES = new HashMap<>();
    private static int nextId = 1;

    static void serverStarted() {
        // Hordes live only in memory: a new server starts the registry over.
        HORDES.clear();
        nextId = 1;
    }

    private static Horde of(final InfectedHuman m) {
        final int id = m.hordeId();
        return id == 0 ? null : HORDES.get(id);
    }

    // ---------- seams for the mobs ----------

    /** True when this bellwether is leading a group that is not charging. */
    public static boolean leads(final Bellwether b) {
        final Horde h = of(b);
        return h != null && h.leader == b && h.state != CHARGE;
    }

    /** Fold a body into this bellwether's horde. */
    public static void join(final Bellwether b, final InfectedHuman e) {
        final Horde h = of(b);
        if (h != null && e != null && e != b) {
            e.setHordeId(h.id);
            h.members.add(e);
        }
    }

    /** Registry size. */
    public static int count() {
        return HORDES.size();
    }

    // ---------- the loop ----------

    /** Called from the server tick. Owns formation and every horde's state machine. */
    static void tick(final MinecraftServer server, final int now) {
        final ServerLevel ow = server.overworld();
        if (ow == null) {
            return;
        }
        // Try natural formation once every 10 seconds.
        if (now % 200 == 0) {
            natural(ow);
        }
        // Every 10 ticks step each horde and drop the ones that are done.
        if (now % 10 == 0 && !HORDES.isEmpty()) {
            final Iterator<Horde> it = HORDES.values().iterator();
            while (it.hasNext()) {
                final Horde h = it.next();
                if (!tickHorde(ow, h)) {
                    for (final InfectedHuman m : h.members) {
                        m.setHordeId(0);
                    }
                    if (h.leader != null) {
                        h.leader.setHordeId(0);
                    }
                    it.remove();
                }
            }
        }
    }

    /** One horde, one tick. Returns false when it should not be in the registry any more. */
    private static boolean tickHorde(final ServerLevel ow, final Horde h) {
        // Called once every 10 server ticks, so both ages count in server ticks. LONGEST 9600 is
        // 480 horde steps; RETREAT gives up at stateAge 1800, 90 seconds at 20 ticks a second.
        h.age += 10;
        h.stateAge += 10;

        // reap the fallen; the mob sank or was otherwise removed itself, so only forget them
        h.members.removeIf(member -> member.isRemoved() || !member.isAlive());
        if (h.leader != null && (h.leader.isRemoved() || !h.leader.isAlive())) {
            // A leader removed without dying ends the horde; a dead one just leaves it.
            if (h.leader.isRemoved() && !h.leader.isDeadOrDying()) {
                return false;
            }
            h.leader = null;
        }
        if (h.leader == null && h.members.isEmpty()) {
            return false;
        }

        // The patient: whoever the horde got up for. A player is looked up again by UUID each time.
        LivingEntity p = h.forRef;
        // Only a player patient is refreshed. If the player is offline, getPlayer gives null,
        // forRef becomes null, and from then on the patient stays lost, so the horde retreats.
        if (p instanceof ServerPlayer && h.forWhom != null) {
            p = ow.getServer().getPlayerList().getPlayer(h.forWhom);
            h.forRef = p;
        }
        // A patient in another level, a spectator, or one 201.6 or more blocks from the centre
        // counts as lost just like a dead one.
        final boolean valid = p != null && p.isAlive() && !p.isRemoved()
                && !(p instanceof Player pl && pl.isSpectator())
                && p.level() == ow && p.position().distanceTo(h.centre()) < 201.6;

        // Too old, patient lost, or a natural horde caught by daylight: go home.
        if (h.state != RETREAT && (h.age > LONGEST || !valid || (h.natural && !ow.isDarkOutside()))) {
            retreat(h);
        }

        final Vec3 c = h.centre();

        switch (h.state) {
            case MARCH -> {
                // Head for a loose spot near the patient, never right at its feet: everyone converging on one point is a
                // swarm. Refreshed every ten horde ticks.
                if (--h.retargetCd <= 0 && valid) {
                    h.retargetCd = 10;
                    final RandomSource r = ow.getRandom();
                    h.dest = p.position().add((r.nextDouble() - 0.5) * 10.0, 0.0, (r.nextDouble() - 0.5) * 10.0);
                }
                // One overlay line per horde, once it is within 90 blocks.
                if (valid && !h.told && p.position().distanceTo(c) < 90.0) {
                    h.told = true;
                    if (p instanceof ServerPlayer sp) {
                        sp.sendOverlayMessage(Component.translatable("event.zensalio.horde.near")
                                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                    }
                }
                sounds(ow, h, c, true);
                // The leader has a target: the whole group charges.
                if (h.leader != null && h.leader.getTarget() != null) {
                    h.state = CHARGE;
                    h.stateAge = 0;
                }
            }
            case CHARGE -> {
                // Members fight their own targets. Once the fighting has stopped, re-form and march again.
                sounds(ow, h, c, false);
                // The fight must be over and the charge at least 200 ticks old, so a brief lull
                // does not re-form the column at once. retargetCd 0 gives a fresh destination on
                // the next step.
                if (!anyFighting(h) && h.stateAge > 200) {
                    h.state = MARCH;
                    h.stateAge = 0;
                    h.retargetCd = 0;
                }
            }
            case RETREAT -> {
                // Head home; anything idle and unwatched sinks. Give up after 90 seconds.
                h.dest = h.home;
                final Iterator<InfectedHuman> it = h.members.iterator();
                while (it.hasNext()) {
                    final InfectedHuman m = it.next();
                    // Only idle bodies with no player within 40 blocks sink. A watched or fighting
                    // member stays in the roster and keeps the horde alive until the 90 second
                    // cap.
                    if (m.getTarget() == null && unseen(ow, m)) {
                        sink(ow, m);
                        it.remove();
                    }
                }
                if (h.leader != null && h.leader.getTarget() == null && unseen(ow, h.leader)) {
                    sink(ow, h.leader);
                    h.leader = null;
                }
                if (h.stateAge > 1800) {
                    return false;
                }
            }
            default -> { }
        }
        // A horde that sank or lost everyone this step is dropped. The caller then clears the ids
        // of whatever is left.
        return h.leader != null || !h.members.isEmpty();
    }

    private static void retreat(final Horde h) {
        h.state = RETREAT;
        h.stateAge = 0;
        h.dest = h.home;
    }

    private static boolean anyFighting(final Horde h) {
        if (h.leader != null && h.leader.getTarget() != null) {
            return true;
        }
        for (final InfectedHuman m : h.members) {
            if (m.getTarget() != null) {
                return true;
            }
        }
        return false;
    }

    /** Nobody within 40 blocks to see them. */
    private static boolean unseen(final ServerLevel ow, final InfectedHuman m) {
        return ow.getNearestPlayer(m.getX(), m.getY(), m.getZ(), 40.0, false) == null;
    }

    /** Sink one body into the ground: block dust, blood mist, then discard. No drops. */
    private static void sink(final ServerLevel ow, final InfectedHuman m) {
        final BlockState under = ow.getBlockState(m.blockPosition().below());
        if (!under.isAir()) {
            ow.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    m.getX(), m.getY() + 0.2, m.getZ(), 20, 0.4, 0.2, 0.4, 0.1);
        }
        ow.sendParticles(ModRegistry.BLOOD_MIST.get(), m.getX(), m.getY() + 0.5, m.getZ(), 10, 0.3, 0.3, 0.3, 0.03);
        m.setHordeId(0);
        m.discard();
    }

    // ---------- sound: sparse enough to read as dozens, not three ----------
    private static void sounds(final ServerLevel ow, final Horde h, final Vec3 c, final boolean walking) {
        final RandomSource r = ow.getRandom();
        // Both countdowns run in horde steps of 10 ticks. A moan comes every 24 to 37 steps, 12 to
        // 18.5 seconds, after a first wait of 120 steps. Shuffles come every 4 steps, 2 seconds,
        // and only while marching.
        if (--h.moanCd <= 0) {
            h.moanCd = 24 + r.nextInt(14);
            ow.playSound(null, c.x, c.y + 1.0, c.z, ModRegistry.HORDE_MOAN.get(), SoundSource.HOSTILE,
                    walking ? 6.0F : 4.0F, 0.9F + r.nextFloat() * 0.2F);
        }
        if (walking && --h.shuffleCd <= 0) {
            h.shuffleCd = 4;
            ow.playSound(null, c.x, c.y, c.z, ModRegistry.HORDE_SHUFFLE.get(), SoundSource.HOSTILE,
                    2.2F, 0.9F + r.nextFloat() * 0.2F);
        }
    }

    // ---------- triggers. Every test answered no is a normal night. ----------

    /**
     * The nightly roll for a natural horde: at most once a day, at night, for a random eligible player near the surface.
     */
    private static void natural(final ServerLevel ow) {
        // Only one horde at a time: any registered horde, natural or test, blocks the roll.
        if (!HORDES.isEmpty() || !FleshSpread.awake() || EndingEvents.spent() || !ow.isDarkOutside()) {
            return;
        }
        final long clock = ow.getOverworldClockTime();
        final long day = clock / 24000L;
        final long tod = clock % 24000L;
        // A window of the day clock, 13500 to 19000 of 24000, on top of isDarkOutside.
        if (tod < 13500L || tod > 19000L) {
            return;
        }
        // One roll a day, win or lose.
        final Long tried = HauntState.getNumber(TRIED);
        if (tried != null && tried >= day) {
            return;
        }
        // Recorded before the chance and the spacing gates, so a lost roll still uses up the day.
        HauntState.setNumber(TRIED, day);
        final Long woke = HauntState.getNumber("flesh.woken_clock");
        final Long last = HauntState.getNumber(LAST);
        final RandomSource r = ow.getRandom();
        // not within a day of the flesh waking, nor within two days of the last horde
        if ((woke != null && clock - woke < 24000L) || (last != null && day - last < 2L)) {
            return;
        }
        // nextInt(5) gives 0 to 4; only 0 and 1 go on.
        if (r.nextInt(5) >= 2) { // 40% a night, after every gate is met
            return;
        }
        final List<ServerPlayer> can = new ArrayList<>();
        for (final ServerPlayer p : ow.players()) {
            // Eligible: a living survival or adventure player, with depth above -192, and no more
            // than 12 blocks below the ground of its own column.
            if (p.isAlive() && !p.isSpectator() && !p.isCreative()
                    && FleshSpread.depth(ow, p.blockPosition()) > -192
                    && p.getY() > FleshSpread.ground(ow, p.getBlockX(), p.getBlockZ()).getY() - 12) {
                can.add(p);
            }
        }
        if (can.isEmpty()) {
            return;
        }
        final ServerPlayer p = can.get(r.nextInt(can.size()));
        final Vec3 at = formingPlace(ow, p);
        if (at != null && start(ow, p, at, 0, true) != null) {
            // LAST is set only when a horde actually got up; a failed place or spawn leaves the
            // next night free.
            HauntState.setNumber(LAST, day);
        }
    }

    /**
     * A place to get up, 64 to 84 blocks from the player, mostly in the direction of the heart, and with no player close
     * enough to watch it happen.
     */
    private static Vec3 formingPlace(final ServerLevel ow, final ServerPlayer p) {
        final RandomSource r = ow.getRandom();
        final BlockPos heart = FleshSpread.heart();
        final double toward = heart == null ? r.nextDouble() * Math.PI * 2
                : Math.atan2(heart.getZ() - p.getZ(), heart.getX() - p.getX());
        for (int tries = 0; tries < 24; tries++) {
            // The first 14 tries stay within ±1.2 radians of the heart direction, or of a random
            // bearing when there is no heart. The last 10 take any bearing.
            final double a = tries < 14 ? toward + (r.nextDouble() - 0.5) * 2.4 : r.nextDouble() * Math.PI * 2;
            final double d = FORM_MIN + r.nextDouble() * (FORM_MAX - FORM_MIN);
            final Vec3 at = standable(ow, p.getX() + Math.cos(a) * d, p.getZ() + Math.sin(a) * d);
            if (at == null) {
                continue;
            }
            // no player close enough to see it get up
            if (ow.getNearestPlayer(at.x, at.y, at.z, 40.0, false) == null) {
                return at;
            }
        }
        return null;
    }

    /** The ground at this column, if a body can stand there: loaded, not guarded, solid dry top, two blocks of air. */
    private static Vec3 standable(final ServerLevel ow, final double x, final double z) {
        final BlockPos col = BlockPos.containing(x, 0, z);
        // hasChunk is checked first so the later block reads do not touch an absent chunk. The y
        // of 0 is a placeholder; only x and z pick the column.
        if (!ow.hasChunk(col.getX() >> 4, col.getZ() >> 4)
                || !ow.areEntitiesActuallyLoadedAndTicking(ChunkPos.containing(col)) || FleshSpread.guarded(col)) {
            return null;
        }
        final BlockPos g = FleshSpread.ground(ow, col.getX(), col.getZ());
        final BlockPos at = g.above();
        final BlockState s = ow.getBlockState(g);
        // g is the top block and must be dry and sturdy on top. The two blocks above it must be
        // air with no fluid, so a body fits.
        if (!s.getFluidState().isEmpty() || !s.isFaceSturdy(ow, g, Direction.UP)
                || !ow.getBlockState(at).isAir() || !ow.getBlockState(at.above()).isAir()
                || !ow.getBlockState(at).getFluidState().isEmpty()) {
            return null; // water, no footing or no headroom
        }
        return Vec3.atBottomCenterOf(at);
    }

    // ---------- formation ----------

    /**
     * Get up a horde around a patient: a bellwether at {@code at} with {@code size} dead around it. A size of zero or less
     * picks one at random, larger at deeper stages.
     */
    public static Bellwether start(final ServerLevel ow, final LivingEntity p, final Vec3 at, final int size,
                                    final boolean natural) {
        final RandomSource r = ow.getRandom();
        final int stage = FleshSpread.stageAt(ow, BlockPos.containing(at));
        // For example, stage 0 gives 10 to 14, stage 2 gives 14 to 18, and stage 4 or more is held
        // at 18. An explicit size is not capped. Fewer may stand up, since a body with no spot or
        // failed creation is skipped, not retried.
        final int n = size > 0 ? size : Math.min(18, 10 + r.nextInt(5) + 2 * stage);
        // the bellwether faces the one it is coming for
        final float face = (float) Math.toDegrees(Math.atan2(p.getZ() - at.z, p.getX() - at.x)) - 90.0F;

        final Bellwether lead = ModRegistry.BELLWETHER.get().create(ow, EntitySpawnReason.EVENT);
        if (lead == null) {
            return null;
        }
        // Made only after the leader exists, so a failed create uses no id.
        final Horde h = new Horde(nextId++, natural);
        lead.snapTo(at.x, at.y, at.z, face, 0F);
        lead.yBodyRot = face;
        lead.yHeadRot = face;
        lead.finalizeSpawn(ow, ow.getCurrentDifficultyAt(BlockPos.containing(at)), EntitySpawnReason.EVENT, null);
        // Claim before adding to the world.
        lead.setHordeId(h.id);
        ow.addFreshEntity(lead);
        lead.startRise();
        h.leader = lead;
        h.forWhom = p.getUUID();
        h.forRef = p;
        h.home = at;
        h.dest = p.position();

        int mutants = 0; // at most three mutants in a horde: the pack is bodies, not a zoo
        for (int i = 0; i < n; i++) {
            // a standable spot 1.5 to 6.5 blocks from the bellwether, eight tries
            Vec3 spot = null;
            for (int tries = 0; tries < 8 && spot == null; tries++) {
                final double a = r.nextDouble() * Math.PI * 2;
                final double d = 1.5 + r.nextDouble() * 5.0;
                spot = standable(ow, at.x + Math.cos(a) * d, at.z + Math.sin(a) * d);
                if (spot != null && Math.abs(spot.y - at.y) > 4) {
                    spot = null; // a hole or a roof is not part of the rise
                }
            }
            if (spot == null) {
                continue;
            }
            EntityType<? extends InfectedHuman> type = pick(r);
            // Stage 0 never rolls a mutant. Stage 1 has 8% a body and stage 2 and up 14%, until
            // three are raised.
            if (stage >= 1 && mutants < 3 && r.nextFloat() < (stage >= 2 ? 0.14F : 0.08F)) {
                // deeper stages raise the odds of a mutant
                type = mutant(r);
                mutants++;
            }
            final InfectedHuman e = type.create(ow, EntitySpawnReason.EVENT);
            if (e == null) {
                continue;
            }
            final float yaw = face + (r.nextFloat() - 0.5F) * 60.0F; // roughly the leader's heading, not one fused line
            e.snapTo(spot.x, spot.y, spot.z, yaw, 0F);
            e.yBodyRot = yaw;
            e.yHeadRot = yaw;
            e.finalizeSpawn(ow, ow.getCurrentDifficultyAt(BlockPos.containing(spot)), EntitySpawnReason.EVENT, null);
            // Claim before adding to the world.
            e.setHordeId(h.id);
            ow.addFreshEntity(e);
            e.emerge();
            h.members.add(e);
        }

        // Registered only after every body is spawned. Until then members carry an id that of()
        // does not find, so slot, join and leads see no horde.
        HORDES.put(h.id, h);
        ow.playSound(null, at.x, at.y + 1.0, at.z, ModRegistry.HORDE_MOAN.get(), SoundSource.HOSTILE, 6.0F, 0.8F);
        if (!HauntState.hasMoment(SEEN)) {
            HauntState.moment(SEEN);
        }
        ZensaLio.LOGGER.info("Static Hollow: a horde of {} gets up at {} {} {}, for {}",
                h.members.size() + 1, (int) at.x, (int) at.y, (int) at.z, p.getName().getString());
        return lead;
    }

    /** Weighted pick of an ordinary infected. */
    private static EntityType<? extends InfectedHuman> pick(final RandomSource r) {
        final float x = r.nextFloat();
        // Bands: civilian 58%, police 12, soldier 8, worker 6, firefighter 5, paramedic 4,
        // pharmacist 4, officer 2, heavy 1.
        return x < 0.58F ? ModRegistry.INFECTED_CIVILIAN.get()
                : x < 0.70F ? ModRegistry.INFECTED_POLICE.get()
                : x < 0.78F ? ModRegistry.INFECTED_SOLDIER.get()
                : x < 0.84F ? ModRegistry.INFECTED_WORKER.get()
                : x < 0.89F ? ModRegistry.INFECTED_FIREFIGHTER.get()
                : x < 0.93F ? ModRegistry.INFECTED_PARAMEDIC.get()
                : x < 0.97F ? ModRegistry.INFECTED_PHARMACIST.get()
                : x < 0.99F ? ModRegistry.INFECTED_OFFICER.get()
                : ModRegistry.INFECTED_HEAVY.get();
    }

    private static EntityType<? extends InfectedHuman> mutant(final RandomSource r) {
        final int k = r.nextInt(100);
        // Bands: stalker 30%, bloater 25, splitter 17, hive 14, screamer 9, brute 5.
        return k < 30 ? ModRegistry.STALKER.get()
                : k < 55 ? ModRegistry.BLOATER.get()
                : k < 72 ? ModRegistry.SPLITTER.get()
                : k < 86 ? ModRegistry.HIVE.get()
                : k < 95 ? ModRegistry.SCREAMER.get()
                : ModRegistry.BRUTE.get();
    }

    // ---------- the throw ----------

    /** The bellwether has a target: its horde and every idle infected nearby rush it. */
    public static void charge(final ServerLevel level, final Bellwether b, final LivingEntity target) {
        final Horde h = of(b);
        if (h != null) {
            h.state = CHARGE;
            h.stateAge = 0;
            // Members are retargeted even if they already had a target. State is set to CHARGE
            // whatever it was, including RETREAT.
            for (final InfectedHuman m : h.members) {
                rush(m, target);
            }
        }
        // Idle infected around the bellwether answer too, in the horde or not.
        for (final Mob m : level.getEntitiesOfClass(Mob.class,
                b.getBoundingBox().inflate(48, 16, 48),
                e -> e instanceof Infected && e != b && e.isAlive() && e.getTarget() == null)) {
            rush(m, target);
        }
    }

    private static void rush(final Mob m, final LivingEntity target) {
        m.setTarget(target);
        m.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 0, false, true, true));
    }

    /** The bellwether has died: the horde scatters. */
    public static void leaderDied(final ServerLevel level, final Bellwether b) {
        final Horde h = of(b);
        if (h == null) {
            return;
        }
        final Vec3 c = h.centre();
        // Ids are cleared before the roster is emptied, so no scattered body still claims a horde
        // that no longer exists.
        for (final InfectedHuman m : h.members) {
            m.setHordeId(0);
            if (m.getTarget() == null) {
                m.forceAct(level, 35); // idle bodies are set acting on their own
            }
        }
        h.members.clear();
        h.leader = null;
        b.setHordeId(0);
        HORDES.remove(h.id);
        level.playSound(null, c.x, c.y + 1.0, c.z, ModRegistry.HORDE_SCATTER.get(), SoundSource.HOSTILE, 4.0F, 1.0F);
    }

    /** Sink every horde in place. Returns how many bodies went. */
    public static int stopAll(final ServerLevel ow) {
        int n = 0;
        // Only living bodies are sunk and counted; dead ones are simply dropped with the registry.
        for (final Horde h : HORDES.values()) {
            for (final InfectedHuman m : h.members) {
                if (m.isAlive()) {
                    sink(ow, m);
                    n++;
                }
            }
            if (h.leader != null && h.leader.isAlive()) {
                sink(ow, h.leader);
                n++;
            }
        }
        HORDES.clear();
        return n;
    }

    // ---------- test ----------

    /**
     * Raise a horde now, 48 blocks out along the player's facing. If that spot is not standable, the angles either side
     * are tried in turn.
     */
    public static Bellwether test(final ServerLevel ow, final ServerPlayer p, final int size) {
        Vec3 look = p.getLookAngle().multiply(1.0, 0.0, 1.0);
        // Looking straight up or down leaves no horizontal heading, so +z is used.
        look = look.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : look.normalize();
        final double base = Math.atan2(look.z, look.x);
        for (int k = 0; k < 9; k++) {
            // Angles 0, -0.25, +0.25, -0.5, +0.5 … up to ±1.0 radian. (k + 1) / 2 is integer
            // division, so k 1 and 2 share a step of 0.25.
            final double a = base + (k == 0 ? 0.0 : ((k % 2 == 0 ? 1 : -1) * ((k + 1) / 2) * 0.25));
            final Vec3 at = standable(ow, p.getX() + Math.cos(a) * 48.0, p.getZ() + Math.sin(a) * 48.0);
            if (at != null) {
                // A test horde is never natural.
                return start(ow, p, at, size, false);
            }
        }
        return null; // no standable spot at 48 blocks on any of the angles
    }

    // ---------- advancements ----------

    /** Grant "root" and "the_bell_tolls" where not done yet. */
    public static void award(final MinecraftServer server, final ServerPlayer p) {
        for (final String id : new String[] { "root", "the_bell_tolls" }) {
            final AdvancementHolder h = server.getAdvancements().get(ZensaLio.id(id));
            if (h != null && !p.getAdvancements().getOrStartProgress(h).isDone()) {
                // Grants the criterion named "requirement"; the advancements are expected to
                // define it.
                p.getAdvancements().award(h, "requirement");
            }
        }
    }

    // ---------- the formation: staggered rows behind the lead ----------

    /**
     * Where this member belongs, or null when it has no place to hold. Members stand in staggered rows of four behind the
     * bellwether, ordered by their place in the roster, with a small stable jitter per body.
     */
    static Vec3 slot(final InfectedHuman m) {
        final Horde h = of(m);
        if (h == null || h.state == CHARGE) {
            // While charging there is no formation to hold.
            return null;
        }
        final Bellwether lead = h.leader;
        if (lead == null) {
            return h.dest; // no lead: everyone heads for the destination
        }
        if (m == lead) {
            return h.dest; // the lead walks to the destination
        }
        // The place follows roster order. When a member is reaped or sunk, everyone after it moves
        // up a slot.
        final int i = h.members.indexOf(m);
        if (i < 0) {
            return null;
        }
        // Degrees to radians. (fx, fz) is the leader's forward in the same yaw convention used in
        // start().
        final float yaw = lead.yBodyRot * 0.017453292F;
        final double fx = -Math.sin(yaw);
        final double fz = Math.cos(yaw);
        final double rx = -fz;  // right of the march
        final double rz = fx;
        final int row = i / 4;
        // Even rows sit at -1.5, -0.5, 0.5, 1.5 and odd rows at -1, 0, 1, 2, times 1.9 blocks
        // sideways. For example, index 5 is row 1, column 0: 4.5 blocks straight behind.
        final double col = i % 4 - 1.5 + (row % 2 == 0 ? 0.0 : 0.5); // staggered, not gridded: it is a shuffle
        final long seed = m.getUUID().getLeastSignificantBits();
        // Jitter uses the low 16 bits of the UUID: 8 bits for each axis.
        final double jx = (((seed & 0xFF) / 255.0) - 0.5) * 1.2; // ±0.6, stable per body
        final double jz = ((((seed >> 8) & 0xFF) / 255.0) - 0.5) * 1.2;
        final double back = 2.4 + row * 2.1;
        // Uses the leader's height; navigation finds the real ground.
        return new Vec3(lead.getX() - fx * back + rx * col * 1.9 + jx,
                lead.getY(),
                lead.getZ() - fz * back + rz * col * 1.9 + jz);
    }

    /** One member's marching orders: walk to its slot and hold it. */
    public static final class HordeGoal extends Goal {
        private final InfectedHuman mob;
        private int recalc;
        private Vec3 to;

        public HordeGoal(final InfectedHuman mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        /** In a horde, not fighting, and not in a move other than a walking one. */
        private boolean free() {
            return this.mob.hordeId() != 0 && this.mob.getTarget() == null
                    && (!this.mob.inMove() || this.mob.walksInMove());
        }

        @Override
        public boolean canUse() {
            if (!free()) {
                return false;
            }
            this.to = HordeEvents.slot(this.mob);
            // 2.25 is 1.5 squared, matching the 1.5 block stop distance in tick().
            return this.to != null && this.mob.position().distanceToSqr(this.to) > 2.25; // already there: stand
        }

        @Override
        public boolean canContinueToUse() {
            // No distance test here, so once in place the goal keeps running and holds the slot by
            // stopping navigation.
            return free() && HordeEvents.slot(this.mob) != null;
        }

        @Override
        public void start() {
            // 0 makes the first tick compute a path at once.
            this.recalc = 0;
        }

        @Override
        public void tick() {
            if (--this.recalc > 0) {
                return;
            }
            // Rechecks every 10 to 15 goal ticks, so members do not all repath on the same tick.
            this.recalc = 10 + this.mob.getRandom().nextInt(6);
            this.to = HordeEvents.slot(this.mob);
            if (this.to == null) {
                return;
            }
            final double d = this.mob.position().distanceTo(this.to);
            final boolean lead = this.mob instanceof Bellwether;
            if (d < 1.5) {
                this.mob.getNavigation().stop();
                return;
            }
            // The lead walks at a steady pace; members hurry more the further they are from their slot.
            final double speed = lead ? 0.85 : d > 10 ? 1.2 : d > 4 ? 1.0 : 0.8;
            this.mob.getNavigation().moveTo(this.to.x, this.to.y, this.to.z, speed);
        }
    }
}
