/*
 * Client-side visuals for TheMended bosses: particles, forging beams and chains, roar rings, act
 * effects, death effects and camera shake. Each client tick, clientTick finds every Mended within
 * 96 blocks of the player and keeps one State per entity id in the static MENDED map. It copies
 * the boss's synced rise, act, act clock, phase and death progress into that State, spawns
 * particles, and starts roar and beat timers when thresholds are reached. States of bosses not
 * found that tick are dropped. shake and render read the same map; render draws forging and roars
 * only when a State exists for the entity id, while act and death effects come from the render
 * state alone.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.block.MendingAltarBlock;
import net.zensalio.entity.TheMended;

import org.joml.Vector3f;

/**
 * The Mended's client-side effects: particles, beams, chains, flashes and
 * screen shake, all driven by the boss's synced state (forging rise, current
 * act and its clock, phase, and death progress).
 */
public final class MendedFx {
    /**
     * Holds only static state and methods, so instances are never created.
     */
    private MendedFx() {}

    /** Last-seen synced state per Mended, for edge detection and timed effects. */
    static final class State {
        /**
         * Last synced position; shake measures camera distance from it.
         */
        Vec3 pos = Vec3.ZERO;
        /**
         * Forging clock from riseTicks; any value above 0 sends tick into the forging branch, and
         * 0 clears the altar and anchors.
         */
        int rise;
        /**
         * Previous tick's rise, kept so crossed can spot a threshold passed between two ticks.
         */
        int lastRise;
        /**
         * Current act id; tick and shake compare it with 6, 11 and 13.
         */
        int act;
        /**
         * The act's clock from animSpecial at partial 0; one-off events fire when it lies within
         * 0.5 of a set value.
         */
        float special;
        int lastAct;
        /**
         * Boss phase; 2 and above enable blood drops, and 3 adds a steady heat glow.
         */
        int phase;
        /**
         * Death progress; 0 means alive, and the death effects are keyed to windows on this value.
         */
        float dying;
        /** Whether the entity was found this tick; unseen states are dropped. */
        boolean seen;
        /**
         * Altar captured once per rise; null outside a rise, so the next rise scans the pedestals
         * again.
         */
        BlockPos altar;
        /** Head positions on the pedestals around the altar, sorted by angle. */
        final List<BlockPos> heads = new ArrayList<>();
        /**
         * RGB triples from colourOf, parallel to heads and gone by index.
         */
        final List<float[]> colours = new ArrayList<>();
        /** Ticks since each head was removed, -1 while still there. */
        final List<Integer> gone = new ArrayList<>();
        /** Chain anchor points relative to the entity, mapped once during the rise. */
        Vec3[] anchors;
        /** Age in ticks of the current roar, -1 = quiet. */
        int roarAge = -1;
        /**
         * Scales the roar's flash, rings and shake: 1.0 for the forging roar, 0.8 for act 6, 0.7
         * for act 11.
         */
        float roarPower = 1.0F;
        /** Age in ticks of the current heavy beat, -1 = none. */
        int beatAge = -1;
    }

    /**
     * Keyed by entity id and shared by tick, shake and render; an entry lasts only while its
     * entity stays inside the scan box.
     */
    private static final Map<Integer, State> MENDED = new HashMap<>();

    /**
     * True while the last clientTick found at least one Mended within range.
     */
    public static boolean active() {
        return !MENDED.isEmpty();
    }

    /**
     * Mark and sweep: clear every seen flag, set it for each boss found, then drop the rest. The
     * reset must come first, or states of bosses that left range would survive.
     */
    public static void clientTick(ClientLevel level, Player player) {
        for (State s : MENDED.values()) {
            s.seen = false;
        }
        // A boss more than 96 blocks from the player loses its State, so any roar or beat in
        // progress is forgotten and starts fresh if it comes back.
        AABB area = player.getBoundingBox().inflate(96.0);
        for (TheMended m : level.getEntitiesOfClass(TheMended.class, area)) {
            // A new State starts with no altar or anchors and quiet roar and beat timers (-1).
            State st = MENDED.computeIfAbsent(m.getId(), id -> new State());
            st.seen = true;
            tick(level, m, st);
        }
        // Sweep step: removes every state not marked during this tick's scan.
        MENDED.values().removeIf(s -> !s.seen);
    }

    /**
     * Copies the synced values, advances the roar and beat timers, runs the forging logic, then
     * spawns heat, blood and death particles. Events set later in the call start at age 0, and the
     * next tick's increment moves them to 1.
     */
    private static void tick(ClientLevel level, TheMended m, State st) {
        st.pos = m.position();
        // lastRise must be saved before rise is overwritten, or crossed could never see the 556
        // threshold.
        st.lastRise = st.rise;
        st.rise = m.riseTicks();
        st.phase = m.phase();
        st.lastAct = st.act;
        st.act = m.currentAct();
        st.special = m.animSpecial(0.0F);
        st.dying = m.getDeathProgress(0.0F);
        RandomSource r = level.getRandom();
        // The roar age counts up once per tick and becomes -1 once it would pass 50, so a roar
        // runs through ages 0 to 50.
        if (st.roarAge >= 0 && ++st.roarAge > 50) {
            st.roarAge = -1;
        }
        // A beat runs through ages 0 to 12 and then goes quiet.
        if (st.beatAge >= 0 && ++st.beatAge > 12) {
            st.beatAge = -1;
        }
        if (st.rise > 0) {
            // The altar is taken only once per rise, and only when the synced position is not
            // BlockPos.ZERO, which is treated as no altar; findHeads then fills the head lists.
            if (st.altar == null && !m.altar().equals(BlockPos.ZERO)) {
                st.altar = m.altar();
                findHeads(level, m, st);
            }
            // gone[i] turns from -1 to 0 on the first tick the head block is missing. From then on
            // it counts up every tick, even if a head is placed back.
            for (int i = 0; i < st.heads.size(); i++) {
                boolean there = level.getBlockState(st.heads.get(i)).is(MendingAltarBlock.HEADS);
                int g = st.gone.get(i);
                if (!there && g < 0) {
                    st.gone.set(i, 0);
                } else if (g >= 0) {
                    st.gone.set(i, g + 1);
                }
                // Head i begins dripping dust once rise passes 104 + 10·i, the same stagger
                // renderForging uses for its beam. For example, the third head (i = 2) starts
                // after 124, with a 1-in-3 chance each tick.
                if (there && st.rise > 104 + i * 10 && r.nextInt(3) == 0) {
                    BlockPos h = st.heads.get(i);
                    level.addParticle(new DustParticleOptions(9047570, 1.0F),
                            h.getX() + 0.5 + (r.nextDouble() - 0.5) * 0.4, h.getY() + 0.3 + r.nextDouble() * 0.4,
                            h.getZ() + 0.5 + (r.nextDouble() - 0.5) * 0.4, 0.0, 0.02, 0.0);
                }
            }
            // Anchors are ray-cast once, at rise 386, just before the chains appear at 388; they
            // are cleared when the rise ends.
            if (st.anchors == null && st.rise >= 386) {
                st.anchors = anchors(level, m);
            }
            // Forging roar at full power. crossed fires once even if rise jumps past 556 in a
            // single step.
            if (crossed(st.lastRise, st.rise, 556)) {
                st.roarAge = 0;
                st.roarPower = 1.0F;
            }
            // A beat every 12 ticks from 410 to 518, ten beats in all, each with 14 sparks. The
            // modulo needs rise to land exactly on each value, so a skipped value skips that beat.
            if (st.rise >= 410 && st.rise <= 520 && (st.rise - 410) % 12 == 0) {
                st.beatAge = 0;
                sparks(level, m, r, 14);
            }
        } else {
            // With no rise, clearing the altar and anchors makes the next rise capture the altar
            // and cast the anchors again.
            st.anchors = null;
            st.altar = null;
        }
        // Act 6 roar at power 0.8, on any tick where special lies within 0.5 of 52.
        if (st.act == 6 && Math.abs(st.special - 52.0F) < 0.5F) {
            st.roarAge = 0;
            st.roarPower = 0.8F;
        }
        if (st.act == 11 && Math.abs(st.special - 86.0F) < 0.5F) {
            st.roarAge = 0;
            st.roarPower = 0.7F;
        }
        // The int cast truncates, so beats land at special 24, 33, 42, 51, 60 and 69: six beats of
        // 10 sparks. This matches the 9-tick period of the blow term in heatOf.
        if (st.act == 11 && st.special >= 24.0F && st.special <= 76.0F && (int) (st.special - 24.0F) % 9 == 0) {
            st.beatAge = 0;
            sparks(level, m, r, 10);
        }
        // Act 13 beat at special 18; shake triples its strength during act 13, and spikeRing
        // begins at the same moment.
        if (st.act == 13 && Math.abs(st.special - 18.0F) < 0.5F) {
            st.beatAge = 0;
        }
        // Uses the same public heat curve that other code can call with the same synced values.
        float heat = heatOf(st.rise, st.act, st.special, st.phase, st.dying, m.tickCount);
        // Smoke needs heat above 0.25 and then has a 0.7·heat chance per tick; for example, heat
        // 0.5 gives 35%. It is also held back during a rise before 404.
        if (heat > 0.25F && r.nextFloat() < heat * 0.7F && (st.rise == 0 || st.rise >= 404)) {
            level.addParticle(ParticleTypes.WHITE_SMOKE, m.getX() + (r.nextDouble() - 0.5) * 1.4,
                    m.getY() + 0.6 + r.nextDouble() * 2.6, m.getZ() + (r.nextDouble() - 0.5) * 1.4, 0.0,
                    0.04 + r.nextDouble() * 0.03, 0.0);
        }
        // Blood drops only when the boss is neither rising nor dying and is in phase 2 or later: 1
        // in 10 per tick in phase 2, 1 in 16 after that.
        if (st.rise == 0 && st.dying <= 0.0F && st.phase >= 2 && r.nextInt(st.phase == 2 ? 10 : 16) == 0) {
            level.addParticle(ModRegistry.BLOOD_DROP.get(), m.getX() + (r.nextDouble() - 0.5) * 1.2,
                    m.getY() + 1.2 + r.nextDouble() * 1.8, m.getZ() + (r.nextDouble() - 0.5) * 1.2, 0.0, -0.02, 0.0);
        }
        // While dying between 6 and 72, a 1-in-3 chance per tick of three sparks.
        if (st.dying > 6.0F && st.dying < 72.0F && r.nextInt(3) == 0) {
            sparks(level, m, r, 3);
        }
        if (st.dying > 108.0F && r.nextInt(3) == 0) {
            level.addParticle(ParticleTypes.SMOKE, m.getX() + (r.nextDouble() - 0.5) * 1.6,
                    m.getY() + 0.4 + r.nextDouble() * 1.6, m.getZ() + (r.nextDouble() - 0.5) * 1.6, 0.0, 0.03, 0.0);
        }
        // Degrees to radians; (-sin, cos) of the body yaw is Minecraft's facing direction, so the
        // soul flames rise 1.1 blocks in front of the body while dying is between 160 and 194.
        if (st.dying >= 160.0F && st.dying < 194.0F && r.nextInt(2) == 0) {
            double yaw = m.yBodyRot * 0.017453292F;
            double bx = -Mth.sin((float) yaw) * 1.1;
            double bz = Mth.cos((float) yaw) * 1.1;
            level.addParticle(ParticleTypes.SOUL_FIRE_FLAME, m.getX() + bx + (r.nextDouble() - 0.5) * 0.6,
                    m.getY() + 1.9 + r.nextDouble() * 0.6, m.getZ() + bz + (r.nextDouble() - 0.5) * 0.6,
                    (r.nextDouble() - 0.5) * 0.02, 0.12 + r.nextDouble() * 0.08, (r.nextDouble() - 0.5) * 0.02);
        }
    }

    /**
     * True only on the step that goes from below at to at or above: 555 to 556 is true, 556 to 557
     * is false, and 0 to 600 is true.
     */
    private static boolean crossed(int before, int now, int at) {
        return before < at && now >= at;
    }

    /**
     * n sparks on a ring of radius 0.7 at random heights from 0.8 to 2.8. Each moves outward at
     * 0.25 along its own angle and upward at 0.1 to 0.3.
     */
    private static void sparks(ClientLevel level, TheMended m, RandomSource r, int n) {
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2.0;
            level.addParticle(ParticleTypes.ELECTRIC_SPARK, m.getX() + Math.cos(a) * 0.7,
                    m.getY() + 0.8 + r.nextDouble() * 2.0, m.getZ() + Math.sin(a) * 0.7, Math.cos(a) * 0.25,
                    0.1 + r.nextDouble() * 0.2, Math.sin(a) * 0.25);
        }
    }

    /** Collects the heads sitting on trophy pedestals around the altar, ordered by angle from the boss. */
    private static void findHeads(ClientLevel level, TheMended m, State st) {
        // The three lists are cleared and refilled together, so index i names the same head in
        // each.
        st.heads.clear();
        st.colours.clear();
        st.gone.clear();
        BlockPos altar = st.altar;
        Vec3 c = Vec3.atCenterOf(altar);
        // The direction from altar centre to boss sets angle zero, so the sort starts from the
        // boss's side.
        Vec3 front = m.position().subtract(c);
        double a0 = Math.atan2(front.z, front.x);
        List<BlockPos> found = new ArrayList<>();
        // Scans a 15×15 area, one block above and below the altar's level. betweenClosed reuses a
        // mutable position, so each head position is copied with immutable before it is stored.
        for (BlockPos p : BlockPos.betweenClosed(altar.offset(-7, -1, -7), altar.offset(7, 1, 7))) {
            if (level.getBlockState(p).is(ModRegistry.TROPHY_PEDESTAL.get())) {
                found.add(p.above().immutable());
            }
        }
        // Ascending angle in [0, 2π) from the boss's side; this order sets each beam's start time,
        // 104 + 10·i.
        found.sort((p, q) -> Double.compare(angle(c, p, a0), angle(c, q, a0)));
        for (BlockPos h : found) {
            st.heads.add(h);
            st.colours.add(colourOf(level.getBlockState(h).getBlock()));
            // A present head starts at -1. An empty pedestal starts at 999, so renderForging's
            // gone < 10 test keeps its beam hidden for the whole rise.
            st.gone.add(level.getBlockState(h).is(MendingAltarBlock.HEADS) ? -1 : 999);
        }
    }

    /**
     * The raw atan2 lies in (-π, π], so the difference lies in (-2π, 2π) and the loop lifts it
     * into [0, 2π). For example, a0 = π/2 and atan2 = 0 give -π/2, which wraps to 3π/2.
     */
    private static double angle(Vec3 c, BlockPos p, double a0) {
        double a = Math.atan2(p.getZ() + 0.5 - c.z, p.getX() + 0.5 - c.x) - a0;
        while (a < 0.0) {
            a += Math.PI * 2.0;
        }
        return a;
    }

    /**
     * Any other block, including an empty pedestal slot, gets the last, default colour.
     * renderDeath's soul table repeats these nine triples in the same order.
     */
    private static float[] colourOf(Block b) {
        if (b == ModRegistry.BUNNYMAN_HEAD_BLOCK.get()) {
            return new float[]{1.0F, 0.85F, 0.8F};
        }
        if (b == ModRegistry.HOOKMAN_HEAD_BLOCK.get()) {
            return new float[]{0.85F, 0.45F, 0.25F};
        }
        if (b == ModRegistry.HOGSHEAD_HEAD_BLOCK.get()) {
            return new float[]{1.0F, 0.5F, 0.5F};
        }
        if (b == ModRegistry.PORCELAIN_MAN_HEAD_BLOCK.get()) {
            return new float[]{0.75F, 0.85F, 1.0F};
        }
        if (b == ModRegistry.HARVESTMAN_HEAD_BLOCK.get()) {
            return new float[]{1.0F, 0.75F, 0.3F};
        }
        if (b == ModRegistry.MOTHMAN_HEAD_BLOCK.get()) {
            return new float[]{1.0F, 0.12F, 0.1F};
        }
        if (b == ModRegistry.JERSEY_DEVIL_HEAD_BLOCK.get()) {
            return new float[]{0.8F, 0.45F, 0.3F};
        }
        if (b == ModRegistry.DOGMAN_HEAD_BLOCK.get()) {
            return new float[]{1.0F, 0.8F, 0.2F};
        }
        return new float[]{1.0F, 0.35F, 0.2F};
    }

    /** Casts six rays up and out from above the boss; where they hit (or end) become chain anchors. */
    private static Vec3[] anchors(ClientLevel level, TheMended m) {
        Vec3[] out = new Vec3[6];
        // 3.2 above the boss's feet, the same knot height renderForging draws the beams into.
        Vec3 knot = m.position().add(0.0, 3.2F, 0.0);
        for (int k = 0; k < 6; k++) {
            // Six rays 60° apart, turned by 0.5 rad. Each starts 2.2 out from the knot and climbs
            // 12 blocks while moving 1.5 further out.
            double a = k * Math.PI / 3.0 + 0.5;
            Vec3 from = knot.add(Math.cos(a) * 2.2, 0.0, Math.sin(a) * 2.2);
            Vec3 to = from.add(Math.cos(a) * 1.5, 12.0, Math.sin(a) * 1.5);
            // Hits block collision shapes, ignores fluids, and passes the boss as the collision
            // context.
            BlockHitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, m));
            // A miss anchors at the ray's end; a hit is pulled 0.05 below the struck surface.
            Vec3 at = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation().subtract(0.0, 0.05, 0.0);
            // Stored relative to the boss, in the same entity-local space renderForging uses for
            // chain targets.
            out[k] = at.subtract(m.position());
        }
        return out;
    }

    /**
     * Checked in order: dying, then rise, then act. During a rise, each beat adds exp(-((rise-410)
     * mod 12)/3)·0.25: 0.25 on the beat tick, about 0.034 six ticks later. The sum is capped at 1.
     */
    public static float heatOf(float rise, int act, float at, int phase, float dying, float time) {
        if (dying > 0.0F) {
            return (phase == 3 ? 0.3F : 0.0F) * (1.0F - FxDraw.phase(dying, 0.0F, 40.0F))
                    + 0.5F * FxDraw.phase(dying, 2.0F, 8.0F) * (1.0F - FxDraw.phase(dying, 8.0F, 40.0F));
        }
        if (rise > 0.0F) {
            if (rise < 404.0F) {
                return 0.0F;
            }
            float beat = rise >= 410.0F && rise <= 520.0F ? (float) Math.exp(-((rise - 410.0F) % 12.0F) / 3.0F) * 0.25F
                    : 0.0F;
            return Math.min(1.0F, 1.0F - FxDraw.smooth(FxDraw.phase(rise, 490.0F, 610.0F)) * 0.9F + beat);
        }
        // In phase 3 the resting heat swings between 0.16 and 0.28 with time; in other phases it
        // is 0.
        float base = phase == 3 ? 0.22F + 0.06F * Mth.sin(time * 0.1F) : 0.0F;
        if (act == 11) {
            float hot = FxDraw.smooth(FxDraw.phase(at, 10.0F, 30.0F))
                    * (1.0F - FxDraw.smooth(FxDraw.phase(at, 86.0F, 140.0F)) * 0.7F);
            // The blow peaks at 0.3 on each 9-tick act 11 beat and decays over 2.5 ticks: 0.3 at
            // 24, about 0.11 at 26.5.
            float blow = at >= 24.0F && at <= 80.0F ? (float) Math.exp(-((at - 24.0F) % 9.0F) / 2.5F) * 0.3F : 0.0F;
            // Taking the max with base means the phase 3 glow never drops during act 11.
            return Math.min(1.0F, Math.max(base, hot + blow));
        }
        if (act == 13 && at >= 18.0F) {
            // A spike of 0.5 on top of base at 18, about 0.18 by 24, matching the act 13 beat.
            return Math.min(1.0F, base + 0.5F * (float) Math.exp(-(at - 18.0F) / 6.0F));
        }
        return base;
    }

    public static float agonyOf(float rise, int act, float at, int phase, float dying, float time, float night) {
        // Night scales every result: night 0 gives k = 0.55 and night 1 gives k = 1.0.
        float k = 0.55F + 0.45F * night;
        if (dying > 0.0F) {
            return k * (0.6F + 0.4F * FxDraw.phase(dying, 0.0F, 6.0F))
                    * (1.0F - FxDraw.smooth(FxDraw.phase(dying, 38.0F, 170.0F)));
        }
        if (rise > 0.0F) {
            return rise < 404.0F ? 0.0F : k * (0.95F - 0.6F * FxDraw.smooth(FxDraw.phase(rise, 540.0F, 610.0F)));
        }
        // pulse swings from 0 to 1; base ranges over 0.28 to 0.36 in phase 1, 0.60 to 0.75 in
        // phase 2, and 0.45 to 0.55 otherwise.
        float pulse = 0.5F + 0.5F * Mth.sin(time * 0.12F);
        float base = phase == 1 ? 0.28F + 0.08F * pulse : phase == 2 ? 0.6F + 0.15F * pulse : 0.45F + 0.1F * pulse;
        if (act == 6) {
            base = Math.max(base, FxDraw.smooth(FxDraw.phase(at, 6.0F, 52.0F)) * (0.75F + 0.25F * Mth.sin(at * 1.7F)));
        } else if (act == 12) {
            // Act 12 holds at least 0.6 and rises to 0.9 on the positive half of the sine, which
            // starts at at = 14.
            base = Math.max(base, 0.6F + 0.3F * Math.max(0.0F, Mth.sin((at - 14.0F) * 0.32F)));
        } else if (act == 14) {
            // The hash of the whole tick picks full or half strength, so act 14 flickers once per
            // tick as it fades over its first 50 ticks.
            base = Math.max(base,
                    (1.0F - FxDraw.phase(at, 0.0F, 50.0F)) * (FxDraw.hash((float) Math.floor(at)) > 0.3F ? 1.0F : 0.5F));
        }
        return Math.min(1.0F, base * k);
    }

    /** Camera shake from roars, beats, the rise and the death, falling off with distance. */
    public static float shake(Vec3 cam, float partial) {
        float total = 0.0F;
        for (State st : MENDED.values()) {
            // Linear falloff reaching zero at 40 blocks; it is squared at the end, so a boss 20
            // blocks away contributes 0.5² = 0.25 of its shake.
            float fall = Mth.clamp(1.0F - (float) st.pos.distanceTo(cam) / 40.0F, 0.0F, 1.0F);
            if (fall <= 0.0F) {
                continue;
            }
            float a = 0.0F;
            if (st.roarAge >= 0) {
                // A roar starts at 3·power and decays with a 7-tick time constant: 3.0 at age 0,
                // about 1.1 at age 7 for the forging roar.
                a += 3.0F * st.roarPower * (float) Math.exp(-(st.roarAge + partial) / 7.0F);
            }
            if (st.beatAge >= 0) {
                // A beat starts at 0.6, or 1.8 during act 13, and fades within a few ticks.
                a += 0.6F * (float) Math.exp(-(st.beatAge + partial) / 2.5F) * (st.act == 13 ? 3.0F : 1.0F);
            }
            // A steady low rumble while rise is between 471 and 547.
            if (st.rise > 470 && st.rise < 548) {
                a += 0.12F;
            }
            if (st.dying > 0.0F) {
                float d = st.dying + partial;
                a += 0.3F * FxDraw.phase(d, 6.0F, 10.0F) * (1.0F - FxDraw.phase(d, 66.0F, 72.0F));
                // -(d-72-6) is -(d-78): a jolt of 1.4 at d = 78. The next line adds a jolt of 1.0
                // at d = 128, each decaying over 4 ticks.
                a += d >= 78.0F ? 1.4F * (float) Math.exp(-(d - 72.0F - 6.0F) / 4.0F) : 0.0F;
                a += d >= 128.0F ? 1.0F * (float) Math.exp(-(d - 124.0F - 4.0F) / 4.0F) : 0.0F;
            }
            // Contributions from several bosses are added, not averaged.
            total += a * fall * fall;
        }
        return total;
    }

    public static void render(CreepyRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState camera, Vec3 chest, Vec3 lamp, Vec3 back) {
        // st is null if clientTick has not tracked this id; forging and roar need it, and
        // everything else uses the render state alone.
        State st = MENDED.get(state.entityId);
        // Camera position relative to the entity origin, the space all effects here are drawn in.
        Vec3 cam = camera.pos.subtract(state.x, state.y, state.z);
        Vector3f right = FxDraw.right(camera.orientation);
        Vector3f up = FxDraw.up(camera.orientation);
        float time = state.time;
        // Fraction of the current tick, used to smooth the tick-counted roar age between frames.
        float partial = state.ageInTicks - Mth.floor(state.ageInTicks);
        if (state.rise > 0.0F && st != null) {
            renderForging(state, st, poseStack, collector, cam, right, up, time);
        }
        if (st != null && st.roarAge >= 0) {
            roar(st, poseStack, collector, cam, right, up, partial);
        }
        // While dying, the early return skips the act effects; forging and roar, drawn above,
        // still show.
        if (state.dying > 0.0F) {
            renderDeath(state, poseStack, collector, cam, chest, lamp, back, right, up, time);
            return;
        }
        int act = state.action;
        float at = state.special;
        // Spike ring during act 13 for special 18 to 44, passed the time since 18 (0 to 26).
        if (act == 13 && at >= 18.0F && at < 44.0F) {
            spikeRing(poseStack, collector, cam, at - 18.0F, time);
        }
        if (act == 11) {
            ironChains(state, poseStack, collector, at, time);
        }
        // Act 9 lamp glow between special 8 and 42. The solidFx path draws a ball; the other path
        // draws a glow and a flare billboard. A null lamp draws nothing.
        if (act == 9 && lamp != null) {
            float f = FxDraw.smooth(FxDraw.phase(at, 8.0F, 16.0F))
                    * (1.0F - FxDraw.smooth(FxDraw.phase(at, 30.0F, 42.0F)));
            if (f > 0.01F && FxDraw.solidFx()) {
                FxDraw.solidBall(collector, poseStack, lamp, 0.16F + 0.08F * f, time * 0.05F,
                        FxDraw.light(1.0F, 0.55F, 0.3F, f));
            } else if (f > 0.01F) {
                collector.order(1)
                        .submitCustomGeometry(poseStack, FxDraw.GLOW.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, lamp, right, up, 1.4F + 0.4F * f, 0.0F,
                        FxDraw.light(1.0F, 0.35F, 0.15F, 0.8F * f)));
                collector.order(3)
                        .submitCustomGeometry(poseStack, FxDraw.FLARE.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, lamp, right, up, 0.7F + 0.3F * f, time * 0.05F,
                        FxDraw.light(1.0F, 0.6F, 0.3F, f)));
            }
        }
    }

    /** The rise: beams from each head into a knot above the boss, the forming flash, and the anchor chains. */
    private static void renderForging(CreepyRenderState state, State st, PoseStack poseStack,
            SubmitNodeCollector collector, Vec3 cam, Vector3f right, Vector3f up, float time) {
        float t = state.rise;
        Vec3 knot = new Vec3(0.0, 3.2F, 0.0);
        Vec3 origin = new Vec3(state.x, state.y, state.z);
        float gather = FxDraw.phase(t, 104.0F, 404.0F);
        // rate = 0.12 + 0.45·gather², so the knot's pulse speeds up as energy gathers; gather 1
        // gives 0.57.
        float rate = 0.12F + 0.45F * gather * gather;
        // Negative sine is clamped to 0, and the sixth power turns each positive hump into a
        // short, sharp throb.
        float pulse = (float) Math.pow(Math.max(0.0F, Mth.sin(time * rate)), 6.0);
        float knotOn = FxDraw.smooth(FxDraw.phase(t, 108.0F, 134.0F))
                * (1.0F - FxDraw.smooth(FxDraw.phase(t, 402.0F, 407.0F)));
        for (int i = 0; i < st.heads.size(); i++) {
            // The same stagger tick uses for head dust: head i's beam starts at 104 + 10·i.
            float start = 104 + i * 10;
            int gone = st.gone.get(i);
            float on = FxDraw.smooth(FxDraw.phase(t, start, start + 12.0F));
            float surge = 0.0F;
            // When a head is removed, surge = exp(-gone/3), which is 1 at 0 and about 0.37 at 3.
            // The beam then vanishes from gone 10. Heads missing from the start (999) never show.
            if (gone >= 0) {
                surge = gone < 10 ? (float) Math.exp(-gone / 3.0F) : 0.0F;
                on *= gone < 10 ? 1.0F : 0.0F;
            }
            if (!(on < 0.01F)) {
                // The beam begins 0.2 below the head's block centre, relative to the entity
                // origin.
                Vec3 h = Vec3.atCenterOf(st.heads.get(i)).subtract(origin).add(0.0, -0.2, 0.0);
                float[] c = st.colours.get(i);
                int n = 12;
                Vec3[] pts = new Vec3[n];
                float[] wGlow = new float[n];
                float[] wCore = new float[n];
                int[] cGlow = new int[n];
                int[] cCore = new int[n];
                for (int j = 0; j < n; j++) {
                    float sj = (float) j / (n - 1);
                    Vec3 p = h.lerp(knot, sj);
                    // sin(π·sj) is 0 at both ends and 1 at the middle, so the twist radius and the
                    // 0.6 upward bow peak halfway to the knot.
                    double twist = Mth.sin(sj * 3.1415927F) * (0.22 + 0.1 * surge);
                    double a = time * 0.25F + i * 0.7F + sj * 7.0F;
                    pts[j] = p.add(Math.cos(a) * twist, Mth.sin(sj * 3.1415927F) * 0.6, Math.sin(a) * twist);
                    // Colour shifts from the head's own colour at the head (sj = 0) to near-pure
                    // red at the knot (sj = 1).
                    float red = sj;
                    float r = Mth.lerp(red, c[0], 1.0F);
                    float g = Mth.lerp(red, c[1], 0.08F);
                    float b = Mth.lerp(red, c[2], 0.06F);
                    wGlow[j] = (0.28F + 0.16F * pulse + 0.4F * surge) * (0.6F + 0.4F * Mth.sin(sj * 3.1415927F));
                    wCore[j] = 0.06F + 0.04F * surge;
                    cGlow[j] = FxDraw.light(r * 0.8F, g * 0.5F, b * 0.5F, on * (0.6F + 0.3F * pulse + surge));
                    cCore[j] = FxDraw.light(Mth.lerp(0.5F, r, 1.0F), g, b, on * (0.8F + surge));
                }
                float flow = -time * 0.25F;
                // solidFx draws only the core, 1.6 times wider. The other path layers a glow
                // ribbon (order 1) under a streak core (order 3), scrolling at -0.25 and -0.375
                // times time.
                if (FxDraw.solidFx()) {
                    for (int j = 0; j < wCore.length; j++) {
                        wCore[j] *= 1.6F;
                    }
                    collector.order(3)
                            .submitCustomGeometry(poseStack, FxDraw.SOLID,
                            (pose, buf) -> FxDraw.ribbon(pose, buf, pts, wCore, cCore, 0, cam, 1.0F, 0.0F));
                } else {
                    collector.order(1)
                            .submitCustomGeometry(poseStack, FxDraw.SMOKE_GLOW.get(),
                            (pose, buf) -> FxDraw.ribbon(pose, buf, pts, wGlow, cGlow, 0, cam, 0.5F, flow));
                    collector.order(3)
                            .submitCustomGeometry(poseStack, FxDraw.STREAK.get(),
                            (pose, buf) -> FxDraw.ribbon(pose, buf, pts, wCore, cCore, 0, cam, 0.5F, flow * 1.5F));
                }
            }
        }
        if (knotOn > 0.01F) {
            // Size and brightness grow with gather and throb with pulse; knotOn fades the knot in
            // from 108 and out around 402 to 407.
            float size = (0.35F + 1.4F * gather + 0.45F * pulse) * knotOn;
            float b = knotOn * (0.5F + 0.6F * pulse + 0.6F * gather);
            float roll = time * 0.04F;
            if (FxDraw.solidFx()) {
                FxDraw.solidBall(collector, poseStack, knot, size * 0.42F, roll,
                        FxDraw.light(1.0F, 0.32F, 0.22F, Math.min(1.0F, 0.6F + 0.4F * b)));
            } else {
                collector.order(1)
                        .submitCustomGeometry(poseStack, FxDraw.GLOW.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, knot, right, up, size * 2.8F, 0.0F,
                        FxDraw.light(0.85F, 0.06F, 0.04F, b * 0.7F)));
                // A dark, counter-rotating core between the red glow and the flares.
                collector.order(2)
                        .submitCustomGeometry(poseStack, FxDraw.DARK,
                        (pose, buf) -> FxDraw.billboard(pose, buf, knot, right, up, size * 0.75F, -roll,
                        FxDraw.shade(0.0F, 0.0F, 0.0F, 0.85F * knotOn)));
                collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) -> {
                    FxDraw.billboard(pose, buf, knot, right, up, size, roll, FxDraw.light(1.0F, 0.2F, 0.1F, b));
                    FxDraw.billboard(pose, buf, knot, right, up, size * 0.4F, -roll * 2.0F,
                            FxDraw.light(1.0F, 0.6F, 0.4F, b * 0.6F));
                });
            }
        }
        // Forming flash: 1 at 404, about 0.37 at 407, and under the 0.02 cut after about 415.7.
        float form = t >= 404.0F ? (float) Math.exp(-(t - 404.0F) / 3.0F) : 0.0F;
        if (form > 0.02F && !FxDraw.solidFx()) {
            Vec3 c = new Vec3(0.0, 1.6, 0.0);
            collector.order(5)
                    .submitCustomGeometry(poseStack, FxDraw.SOFT,
                    (pose, buf) -> FxDraw.billboard(pose, buf, c, right, up, 6.0F, 0.0F,
                    FxDraw.shade(1.0F, 0.4F, 0.15F, 0.7F * form)));
            collector.order(6)
                    .submitCustomGeometry(poseStack, FxDraw.FLASH,
                    (pose, buf) -> FxDraw.billboard(pose, buf, c, right, up, 2.5F, 0.0F,
                    FxDraw.shade(1.0F, 0.9F, 0.8F, Math.min(1.0F, form * 1.4F))));
        }
        // Chains run from 388 to 556, once the anchors cast at 386 exist; out fades them in near
        // the start of that window and out near its end.
        if (st.anchors != null && t >= 388.0F && t < 556.0F) {
            float out = FxDraw.smooth(FxDraw.phase(t, 388.0F, 398.0F))
                    * (1.0F - FxDraw.smooth(FxDraw.phase(t, 548.0F, 554.0F)));
            float stand = FxDraw.smooth(FxDraw.phase(t, 470.0F, 540.0F));
            float yaw = state.bodyRot * 0.017453292F;
            for (int k = 0; k < st.anchors.length; k++) {
                Vec3 a = st.anchors[k];
                Vec3 target;
                if (t < 404.0F) {
                    // Before forming, the chains circle the knot.
                    double ang = k * Math.PI / 3.0 + time * 0.02;
                    target = knot.add(Math.cos(ang) * 0.4, Math.sin(k + time * 0.1) * 0.2, Math.sin(ang) * 0.4);
                } else {
                    // Afterwards they hook into the body, rising as it stands.
                    double lx = (k % 2 == 0 ? -1.0 : 1.0) * (0.35 + 0.15 * (k / 2));
                    double lz = (k / 2 - 1) * 0.35;
                    double ly = Mth.lerp(stand, 1.3F, 2.6F) - k / 2 * 0.35;
                    // Rotates the local hook point about Y by the body yaw, so the hooks turn with
                    // the body.
                    target = new Vec3(lx * Math.cos(yaw) - lz * Math.sin(yaw), ly,
                            lx * Math.sin(yaw) + lz * Math.cos(yaw));
                }
                // The k·3 time offset keeps the six chains from swaying in step.
                HookChain.submit(poseStack, collector, a, target, out, 1.0F, state.lightCoords, time + k * 3.0F);
            }
        }
    }

    /** A roar: a flash at the throat and two expanding shock rings on the ground. */
    private static void roar(State st, PoseStack poseStack, SubmitNodeCollector collector, Vec3 cam, Vector3f right,
            Vector3f up, float partial) {
        // Roar age smoothed by the partial tick; p scales every part of the roar.
        float b = st.roarAge + partial;
        float p = st.roarPower;
        Vec3 c = new Vec3(0.0, 2.8, 0.0);
        Vector3f ax = new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f az = new Vector3f(0.0F, 0.0F, 1.0F);
        // The throat flash fades faster (2.5-tick constant) than the soft halo (4 ticks).
        float flash = (float) Math.exp(-b / 2.5F) * p;
        float soft = (float) Math.exp(-b / 4.0F) * p;
        if ((flash > 0.01F || soft > 0.01F) && !FxDraw.solidFx()) {
            collector.order(5)
                    .submitCustomGeometry(poseStack, FxDraw.SOFT,
                    (pose, buf) -> FxDraw.billboard(pose, buf, c, right, up, 8.0F + b * 0.6F, 0.0F,
                    FxDraw.shade(1.0F, 0.3F, 0.12F, 0.6F * soft)));
            collector.order(6)
                    .submitCustomGeometry(poseStack, FxDraw.FLASH,
                    (pose, buf) -> FxDraw.billboard(pose, buf, c, right, up, 2.5F + b * 1.2F, b * 0.05F,
                    FxDraw.shade(1.0F, 0.85F, 0.7F, Math.min(1.0F, 1.4F * flash))));
        }
        // g1 rises toward 1, so the first ring's radius approaches 16·power while f1 fades it over
        // 30 ticks. At b = 7, g1 ≈ 0.63, giving r1 ≈ 10.1 and width ≈ 2.9 at full power.
        float g1 = 1.0F - (float) Math.exp(-b / 7.0F);
        float f1base = 1.0F - FxDraw.phase(b, 0.0F, 30.0F);
        float f1 = f1base * f1base;
        float b2 = Math.max(0.0F, b - 5.0F);
        float g2 = 1.0F - (float) Math.exp(-b2 / 7.0F);
        // The second ring starts 5 ticks later, grows toward 12·power, and fades over 28 ticks.
        float f2 = b < 5.0F ? 0.0F : (1.0F - FxDraw.phase(b2, 0.0F, 28.0F)) * (1.0F - FxDraw.phase(b2, 0.0F, 28.0F));
        if (f1 > 0.0F || f2 > 0.0F) {
            collector.order(3).submitCustomGeometry(poseStack, FxDraw.RING.get(), (pose, buf) -> {
                float r1 = 16.0F * g1 * p;
                float w1 = 1.0F + 3.0F * g1;
                if (f1 > 0.0F) {
                    FxDraw.annulus(pose, buf, new Vec3(0.0, 0.12, 0.0), ax, az, r1 - w1, r1, 72, 5.0F, 0.0F,
                            FxDraw.light(1.0F, 0.32F, 0.1F, 1.2F * f1 * p));
                }
                float r2 = 12.0F * g2 * p;
                float w2 = 0.8F + 2.2F * g2;
                if (f2 > 0.0F) {
                    FxDraw.annulus(pose, buf, new Vec3(0.0, 0.14, 0.0), ax, az, r2 - w2, r2, 64, 4.0F, 1.0F,
                            FxDraw.light(1.0F, 0.6F, 0.3F, 0.8F * f2 * p));
                }
            });
        }
    }

    private static void spikeRing(PoseStack poseStack, SubmitNodeCollector collector, Vec3 cam, float since, float time) {
        // The radius comes from TheMended.ringRadius, so the drawn ring follows that method's
        // values.
        float r = TheMended.ringRadius(since);
        float fade = 1.0F - FxDraw.phase(since, 18.0F, 26.0F);
        Vector3f ax = new Vector3f(1.0F, 0.0F, 0.0F);
        Vector3f az = new Vector3f(0.0F, 0.0F, 1.0F);
        collector.order(3)
                .submitCustomGeometry(poseStack, FxDraw.RING.get(),
                (pose, buf) -> FxDraw.annulus(pose, buf, new Vec3(0.0, 0.08, 0.0), ax, az, r - 0.9F, r + 0.2F, 64, 4.0F,
                time * 0.02F, FxDraw.light(1.0F, 0.45F, 0.15F, 1.1F * fade)));
        // 28 pillars spaced 2π/28 apart, each jittered by up to 0.15·hash rad, with heights 0.7 +
        // 0.6·hash scaled by fade, set 0.3 inside the ring's edge.
        int n = 28;
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 0; i < n; i++) {
                float a = i * 6.2831855F / n + FxDraw.hash(i) * 0.15F;
                float h = (0.7F + 0.6F * FxDraw.hash(i + 7.0F)) * fade;
                double x = Mth.cos(a) * (r - 0.3F);
                double z = Mth.sin(a) * (r - 0.3F);
                FxDraw.pillar(pose, buf, x, 0.0, h, z, 0.22F, cam, FxDraw.light(1.0F, 0.5F, 0.2F, fade),
                        FxDraw.light(0.9F, 0.85F, 0.8F, fade * 0.8F));
            }
        });
    }

    private static void ironChains(CreepyRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            float at, float time) {
        // Chains show for act 11 special 10 to 91; below 0.01 nothing is drawn.
        float out = FxDraw.smooth(FxDraw.phase(at, 10.0F, 22.0F))
                * (1.0F - FxDraw.smooth(FxDraw.phase(at, 86.0F, 91.0F)));
        if (out < 0.01F) {
            return;
        }
        float yaw = state.bodyRot * 0.017453292F;
        for (int k = 0; k < 8; k++) {
            // Eight chains 45° apart, offset by 0.3 rad, run from a ground ring of radius 4.5 to
            // points 0.45 from the centre. Their heights cycle through 1.2, 1.65 and 2.1 with k
            // mod 3.
            double a = k * Math.PI / 4.0 + 0.3;
            Vec3 from = new Vec3(Math.cos(a) * 4.5, 0.05, Math.sin(a) * 4.5);
            double lx = Math.cos(a) * 0.45;
            double lz = Math.sin(a) * 0.45;
            Vec3 to = new Vec3(lx, 1.2 + k % 3 * 0.45, lz);
            HookChain.submit(poseStack, collector, from, to, out, 1.0F, state.lightCoords, time + k * 5.0F);
        }
    }

    /** The death: crack flashes, the torn shoulder, the lamp bursting, the blood pool and the souls leaving its back. */
    private static void renderDeath(CreepyRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
            Vec3 cam, Vec3 chest, Vec3 lamp, Vec3 back, Vector3f right, Vector3f up, float time) {
        float d = state.dying;
        // Falls back to a point 2.4 up when no chest position is passed.
        Vec3 body = chest != null ? chest : new Vec3(0.0, 2.4, 0.0);
        float yaw = state.bodyRot * 0.017453292F;
        // (fx, fz) is the body's facing direction; (rx, rz) is the horizontal perpendicular that
        // places the torn shoulder and spreads the souls sideways.
        double fx = -Mth.sin(yaw);
        double fz = Mth.cos(yaw);
        double rx = -Mth.cos(yaw);
        double rz = -Mth.sin(yaw);
        if (d >= 6.0F && d < 76.0F) {
            collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) -> {
                // Crack flashes every 5 ticks from 10 to 70, thirteen in all, each lasting 4 ticks
                // as k1 falls from 1 to 0. Hashing t0 fixes each flash's position.
                for (int t0 = 10; t0 < 72; t0 += 5) {
                    float age = d - t0;
                    if (!(age < 0.0F) && !(age > 4.0F)) {
                        float k1 = 1.0F - age / 4.0F;
                        double a = FxDraw.hash(t0 * 1.7F) * 6.2831855F;
                        Vec3 p1 = new Vec3(Math.cos(a) * 0.55, 1.3 + FxDraw.hash(t0 * 3.1F) * 2.0, Math.sin(a) * 0.55);
                        FxDraw.billboard(pose, buf, p1, right, up, 0.35F + 0.5F * (1.0F - k1), age * 0.4F,
                                FxDraw.light(1.0F, 0.6F, 0.25F, 1.4F * k1 * k1));
                    }
                }
            });
        }
        // The shoulder tear lasts from d = 38 to 48, its brightness decaying as exp(-tear/3).
        float tear = d - 38.0F;
        if (tear >= 0.0F && tear < 10.0F) {
            float k = (float) Math.exp(-tear / 3.0F);
            Vec3 shoulder = new Vec3(rx * 0.95, 2.9, rz * 0.95);
            if (FxDraw.solidFx()) {
                FxDraw.solidBall(collector, poseStack, shoulder, 0.12F + 0.22F * k, tear * 0.3F,
                        FxDraw.light(1.0F, 0.35F, 0.2F, Math.min(1.0F, 0.6F + 0.6F * k)));
            } else {
                collector.order(1)
                        .submitCustomGeometry(poseStack, FxDraw.GLOW.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, shoulder, right, up, 1.0F + tear * 0.12F, 0.0F,
                        FxDraw.light(1.0F, 0.12F, 0.08F, 0.9F * k)));
                collector.order(3)
                        .submitCustomGeometry(poseStack, FxDraw.FLARE.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, shoulder, right, up, 0.6F + tear * 0.2F, tear * 0.3F,
                        FxDraw.light(1.0F, 0.35F, 0.2F, 1.2F * k)));
            }
        }
        // Falls back to the body point when no lamp position is given.
        Vec3 lampAt = lamp != null ? lamp : body;
        float toOut = d - 108.0F;
        // Lamp window from d = 96 to 120: it swells before 108 and pops after.
        if (toOut > -12.0F && toOut < 12.0F) {
            float swell = toOut < 0.0F ? FxDraw.smooth(FxDraw.phase(toOut, -12.0F, 0.0F)) : 0.0F;
            // Hashing the time step switches brightness between full and 0.55, making the lamp
            // stutter.
            float flick = FxDraw.hash((float) Math.floor(time * 0.9F)) > 0.35F ? 1.0F : 0.55F;
            // The pop is 1 at d = 108 and drops under the 0.02 cut after about 8.6 ticks.
            float pop = toOut >= 0.0F ? (float) Math.exp(-toOut / 2.2F) : 0.0F;
            if (swell > 0.01F && FxDraw.solidFx()) {
                FxDraw.solidBall(collector, poseStack, lampAt, 0.14F + 0.18F * swell, time * 0.04F,
                        FxDraw.light(1.0F, 0.55F, 0.32F, Math.min(1.0F, (0.6F + 0.6F * swell) * flick)));
            } else if (swell > 0.01F) {
                collector.order(1)
                        .submitCustomGeometry(poseStack, FxDraw.GLOW.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, lampAt, right, up, 0.9F + 1.6F * swell, 0.0F,
                        FxDraw.light(1.0F, 0.32F, 0.14F, (0.5F + 0.7F * swell) * flick)));
                collector.order(3)
                        .submitCustomGeometry(poseStack, FxDraw.FLARE.get(),
                        (pose, buf) -> FxDraw.billboard(pose, buf, lampAt, right, up, 0.5F + 0.9F * swell, time * 0.04F,
                        FxDraw.light(1.0F, 0.6F, 0.35F, (0.6F + 0.8F * swell) * flick)));
            }
            if (pop > 0.02F && !FxDraw.solidFx()) {
                collector.order(6)
                        .submitCustomGeometry(poseStack, FxDraw.FLASH,
                        (pose, buf) -> FxDraw.billboard(pose, buf, lampAt, right, up, 1.2F + toOut * 0.9F, toOut * 0.1F,
                        FxDraw.shade(1.0F, 0.9F, 0.8F, Math.min(1.0F, 1.3F * pop))));
                collector.order(5)
                        .submitCustomGeometry(poseStack, FxDraw.SOFT,
                        (pose, buf) -> FxDraw.billboard(pose, buf, lampAt, right, up, 4.0F + toOut * 0.5F, 0.0F,
                        FxDraw.shade(1.0F, 0.35F, 0.15F, 0.55F * pop)));
            }
        }
        // The blood pool fades in from d = 2, fades out between 108 and 160, and sits 0.4 ahead of
        // the body.
        float pool = FxDraw.smooth(FxDraw.phase(d, 2.0F, 20.0F))
                * (1.0F - FxDraw.smooth(FxDraw.phase(d, 108.0F, 160.0F)));
        if (pool > 0.01F && !FxDraw.solidFx()) {
            float beat = 0.75F + 0.25F * Mth.sin(time * 0.35F);
            collector.order(1)
                    .submitCustomGeometry(poseStack, FxDraw.GLOW.get(),
                    (pose, buf) -> FxDraw.disc(pose, buf, fx * 0.4, 0.06, fz * 0.4, 2.8F, 0.0F,
                    FxDraw.light(0.9F, 0.08F, 0.05F, 0.4F * pool * beat)));
        }
        // Souls window from 160 to 220 inclusive.
        if (!(d < 160.0F) && !(d > 220.0F)) {
            // Souls leave from the back position if given, otherwise from 0.95 behind the body
            // point.
            Vec3 from = back != null ? back : body.add(-fx * 0.95, 0.25, -fz * 0.95);
            // The direction runs from chest to back when both exist and are apart, which guards
            // normalize against a zero vector; otherwise it points straight back.
            Vec3 out = back != null && chest != null && back.distanceToSqr(chest) > 0.0001
                    ? back.subtract(chest).normalize() : new Vec3(-fx, 0.0, -fz);
            // One colour per soul, matching the head colours.
            float[][] colours = {{1.0F, 0.85F, 0.8F}, {0.85F, 0.45F, 0.25F}, {1.0F, 0.5F, 0.5F}, {0.75F, 0.85F, 1.0F},
                    {1.0F, 0.75F, 0.3F}, {1.0F, 0.12F, 0.1F}, {0.8F, 0.45F, 0.3F}, {1.0F, 0.8F, 0.2F},
                    {1.0F, 0.35F, 0.2F}};
            // A rising column of light from 160, fading out between 190 and 210.
            float column = FxDraw.smooth(FxDraw.phase(d, 160.0F, 168.0F))
                    * (1.0F - FxDraw.smooth(FxDraw.phase(d, 190.0F, 210.0F)));
            boolean solid = FxDraw.solidFx();
            if (column > 0.01F && solid) {
                Vec3[] cp = {from.add(0.0, -0.4, 0.0), from.add(0.0, 9.0 * column, 0.0)};
                collector.order(3)
                        .submitCustomGeometry(poseStack, FxDraw.SOLID,
                        (pose, buf) -> FxDraw.ribbon(pose, buf, cp, new float[]{0.16F, 0.05F}, null,
                        FxDraw.light(0.9F, 0.75F, 0.7F, column), cam, 1.0F, 0.0F));
            } else if (column > 0.01F) {
                collector.order(1)
                        .submitCustomGeometry(poseStack, FxDraw.STREAK.get(),
                        (pose, buf) -> FxDraw.pillar(pose, buf, from.x, from.y - 0.4, from.y + 9.0 * column, from.z,
                        1.1F, cam, FxDraw.light(0.9F, 0.75F, 0.7F, 0.55F * column),
                        FxDraw.light(0.6F, 0.4F, 0.5F, 0.0F)));
            }
            for (int i = 0; i < 9; i++) {
                // Souls leave 3 ticks apart. Soul i grows over 14 ticks from 160 + 3·i and fades
                // over start + 22 to start + 34; the last (i = 8) starts at 184 and is gone by
                // 218.
                float start = 160.0F + i * 3.0F;
                float grow = FxDraw.smooth(FxDraw.phase(d, start, start + 14.0F));
                float fade = 1.0F - FxDraw.smooth(FxDraw.phase(d, start + 22.0F, start + 34.0F));
                if (!(grow <= 0.0F) && !(fade <= 0.0F)) {
                    // Side offset (i-4)·1.15 centres soul 4. away cycles through 3.2, 4.3 and 5.4.
                    // Height is 8 + 2·(i mod 3), minus 0.35·|i-4|, minus any upward part of out
                    // times away.
                    double side = (i - 4) * 1.15;
                    double away = 3.2 + i % 3 * 1.1;
                    Vec3 end = from.add(out.scale(away))
                            .add(rx * side, 8.0F + i % 3 * 2.0F - Math.abs(i - 4) * 0.35F - Math.max(0.0, out.y) * away,
                            rz * side);
                    float[] c = colours[i];
                    int n = 10;
                    Vec3[] pts = new Vec3[n];
                    float[] w = new float[n];
                    int[] col = new int[n];
                    for (int j = 0; j < n; j++) {
                        // Scaling sj by grow makes the ribbon reach from its start toward end as
                        // grow rises, while tail fades width and alpha along its length.
                        float sj = (float) j / (n - 1) * grow;
                        Vec3 p = from.lerp(end, sj);
                        double wob = Mth.sin(sj * 9.0F + time * 0.3F + i) * 0.25 * sj;
                        pts[j] = p.add(wob, 0.0, -wob);
                        float tail = (float) j / (n - 1);
                        w[j] = (0.35F - 0.2F * tail) * fade;
                        col[j] = FxDraw.light(c[0], c[1], c[2],
                                fade * (1.0F - 0.6F * tail) * (0.7F + 0.3F * (1.0F - grow)));
                    }
                    // The last point is the growing tip, where the soul's head is drawn.
                    Vec3 head = pts[n - 1];
                    float hk = fade * (0.6F + 0.4F * Mth.sin(time * 0.5F + i));
                    float size = 0.45F + 0.25F * grow;
                    float roll = time * 0.03F + i;
                    // solidFx draws ribbons at 0.35 of their width, each with a ball at its tip;
                    // otherwise a smoke-glow ribbon carries a flare at its tip.
                    if (solid) {
                        for (int j = 0; j < n; j++) {
                            w[j] *= 0.35F;
                        }
                        collector.order(3)
                                .submitCustomGeometry(poseStack, FxDraw.SOLID,
                                (pose, buf) -> FxDraw.ribbon(pose, buf, pts, w, col, 0, cam, 1.0F, 0.0F));
                        FxDraw.solidBall(collector, poseStack, head, size * 0.3F, roll,
                                FxDraw.light(c[0], c[1], c[2], Math.min(1.0F, 1.1F * hk)));
                    } else {
                        collector.order(1)
                                .submitCustomGeometry(poseStack, FxDraw.SMOKE_GLOW.get(),
                                (pose, buf) -> FxDraw.ribbon(pose, buf, pts, w, col, 0, cam, 0.5F, -time * 0.3F));
                        collector.order(3)
                                .submitCustomGeometry(poseStack, FxDraw.FLARE.get(),
                                (pose, buf) -> FxDraw.billboard(pose, buf, head, right, up, size, roll,
                                FxDraw.light(c[0], c[1], c[2], 1.1F * hk)));
                    }
                }
            }
        }
    }
}
