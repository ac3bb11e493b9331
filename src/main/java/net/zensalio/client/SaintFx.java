/*
 * Drives client-side particles, sounds, drawn geometry and camera effects for HollowSaint and
 * TheWatcher entities. Each client tick scans a 96-block box around the player, keeps one State
 * per saint keyed by entity id (dropped once the saint leaves the box) and a consecutive-beam-tick
 * count per watcher, and spawns effects from the saint's transform, summon-rise and death
 * counters. Each frame the renderer calls renderSaint, which draws from those counters and writes
 * the world-space heart and face positions back into State; tick-side particles reuse them for up
 * to three game ticks. The camera-angle, FOV, fog-colour and fog-distance handlers read the same
 * map to add distance-weighted shake, lens changes and darkening. register hooks all of these, and
 * nothing runs until it is called.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.client.model.Animators;
import net.zensalio.client.particle.SaintParticles;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.TheWatcher;
import net.zensalio.platform.client.ViewportEvent;

import org.joml.Vector3f;

/**
 * Only static state and handlers live here; the private constructor keeps instances from being
 * made.
 */
public final class SaintFx {
    private SaintFx() {
    }

    /**
     * The tick handler is the only writer of the ages and counters in SAINTS. The four viewport
     * handlers only read them, so they stay inert until ticks have filled the map.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(SaintFx::onClientTick);
        ViewportEvent.ComputeCameraAngles.listen(SaintFx::onCameraAngles);
        ViewportEvent.ComputeFov.listen(SaintFx::onFov);
        ViewportEvent.ComputeFogColor.listen(SaintFx::onFogColor);
        ViewportEvent.RenderFog.listen(SaintFx::onRenderFog);
    }

    /**
     * Per-saint client memory, created when a saint first enters the scan box. The tick side
     * (tickSaint) writes the ages, counters and pos. The render side (renderSaint) writes heart,
     * faces and anchorTime. Each side reads what the other wrote, so this object is their only
     * link.
     */
    static final class State {
        int t; // current transform age (0 when absent)
        /**
         * Transform age from the previous tick. Comparing it with t catches the single tick on
         * which t first enters a threshold window, so one-shot effects fire once.
         */
        int lastT;
        /**
         * -1 while idle. After a burst it counts 0..BURST_FX_TICKS, and the increment that would
         * make it 61 resets it to -1, so 61 consecutive values are visible.
         */
        int burstAge = -1;
        /**
         * -1 while idle. After landing it counts 0..30, then resets to -1.
         */
        int landAge = -1;
        /**
         * Copied from animAlt() every tick. It selects the idle dark aura and gives a constant
         * 0.30 fog darkening when no transform runs.
         */
        boolean dark;
        /**
         * Mark-and-sweep flag. Cleared for every State before the scan and set for each saint
         * found, so unfound ones can be removed.
         */
        boolean seen;
        /**
         * Ticks left until the next soul face during the descent. It is decremented only while
         * descent particles run.
         */
        int soulCooldown;
        Vec3 pos = Vec3.ZERO; // last seen (loaded area), for the screenshake falloff
        Vec3 heart; // world-space heart from the last submitted frame
        /**
         * Nine world-space face positions from the last rendered frame. An entry can be null when
         * the renderer passed a null face or fewer than nine faces.
         */
        final Vec3[] faces = new Vec3[9];
        long anchorTime = -100L; // -100: no frame yet, never reads as fresh
        float death = -1f; // last seen death progress (fx ticks), or -1 when alive
        int rise;      // last seen summon age
        /**
         * Rise value from the previous tick, used to catch the tick on which the roar window is
         * entered.
         */
        int lastRise;
        int roarAge = -1;  // ticks since the roar burst, -1 if none
        int altarDy = Integer.MIN_VALUE; // reliquary y offset relative to the saint, found once
    }

    /**
     * Keyed by entity id. Cleared completely whenever there is no level or player, so switching
     * worlds starts fresh.
     */
    private static final Map<Integer, State> SAINTS = new HashMap<>();
    /**
     * Watcher id to the number of consecutive ticks it has had a beam target; 1 marks the first
     * tick of a beam.
     */
    private static final Map<Integer, Integer> WATCHERS = new HashMap<>(); // beam contact age
    private static final int BURST_FX_TICKS = 60;

    /**
     * The passed client is not read; everything comes from Minecraft.getInstance(). While paused
     * the method returns before any counter moves, so ages, cooldowns and one-shot detection
     * freeze and resume where they stopped.
     */
    public static void onClientTick(Minecraft client) {
        var mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            SAINTS.clear();
            WATCHERS.clear();
            return;
        }
        if (mc.isPaused()) return;
        // Runs before the saint scan, whether or not any saints are near.
        MendedFx.clientTick(level, mc.player);
        // Prune saints that are no longer in range.
        for (State s : SAINTS.values()) s.seen = false;
        // The box extends 96 blocks on every side of the player's bounding box.
        var area = mc.player.getBoundingBox().inflate(96);
        for (HollowSaint saint : level.getEntitiesOfClass(HollowSaint.class, area)) {
            // A new State starts with burst, land and roar ages at -1, altarDy unsearched and
            // anchorTime at -100, so nothing reads as running or fresh.
            State st = SAINTS.computeIfAbsent(saint.getId(), id -> new State());
            st.seen = true;
            tickSaint(level, saint, st);
        }
        SAINTS.values().removeIf(s -> !s.seen);

        // Collects only watchers that currently have a beam target.
        Set<Integer> seen = new HashSet<>();
        for (TheWatcher w : level.getEntitiesOfClass(TheWatcher.class, area)) {
            // A negative target means no beam. Such a watcher is not added to seen, so its count
            // is dropped below, and the next beam starts again at age 1.
            if (w.getBeamTarget() < 0) continue;
            seen.add(w.getId());
            // merge stores 1 for an absent id and otherwise adds 1, giving the consecutive-tick
            // count passed to tickWatcher.
            int age = WATCHERS.merge(w.getId(), 1, Integer::sum);
            tickWatcher(level, w, age);
        }
        // Forgets watchers that lost their beam or left the box.
        WATCHERS.keySet().retainAll(seen);
    }

    /**
     * The order matters. Ages advance before new one-shots are started, so a freshly set 0
     * survives this tick. The summon branch returns early. One-shot checks run before the alive
     * check, so a burst or landing still fires on a dead saint.
     */
    private static void tickSaint(ClientLevel level, HollowSaint saint, State st) {
        int t = saint.transformTicks();
        st.t = t;
        // -1 while alive; otherwise the death progress that shake() and air() time their beats
        // from.
        st.death = saint.isDeadOrDying() ? saint.getDeathProgress(0f) : -1f;
        st.dark = saint.animAlt();
        st.pos = saint.position();
        // Example: burstAge 60 becomes 61, which exceeds BURST_FX_TICKS, so it resets to -1. An
        // idle -1 is never incremented.
        if (st.burstAge >= 0 && ++st.burstAge > BURST_FX_TICKS) st.burstAge = -1;
        if (st.landAge >= 0 && ++st.landAge > 30) st.landAge = -1;
        st.rise = saint.riseTicks();
        // Stays active for 81 ticks (0..80) after the roar.
        if (st.roarAge >= 0 && ++st.roarAge > 80) st.roarAge = -1;
        // The roar fires when rise moves from below 172 into 172..176. The five-tick window still
        // catches a crossing if a tick is skipped. Example: lastRise 171, rise 172 fires; on the
        // next tick lastRise is 172, so it does not repeat. A jump straight past 176 fires
        // nothing.
        if (st.lastRise < 172 && st.rise >= 172 && st.rise < 177) {
            st.roarAge = 0;
            roar(level, saint);
        }
        st.lastRise = st.rise;
        // While the summon rise runs on a living saint, only summon particles spawn. lastT is not
        // updated on these ticks, so transform edge detection resumes against its older value.
        if (st.rise > 0 && saint.isAlive()) {
            // The altar search runs once per State. It checks six blocks, dy -2..3, four blocks
            // along +z from the saint's block, and keeps the first reliquary. If none is found,
            // altarDy stays 0 and is never searched again. Example: reliquary one block below, so
            // altarDy is -1.
            if (st.altarDy == Integer.MIN_VALUE) {
                st.altarDy = 0;
                for (int dy = -2; dy <= 3; dy++) {
                    if (level.getBlockState(saint.blockPosition().offset(0, dy, 4))
                            .is(ModRegistry.HOLLOW_RELIQUARY.get())) { st.altarDy = dy; break; }
                }
            }
            summonParticles(level, saint, st, st.rise);
            return;
        }
        // Entering 110..114 from below starts the burst; lastT is set below so it fires once.
        if (st.lastT < 110 && t >= 110 && t < 115) { // fires once when crossing into the burst
            st.burstAge = 0;
            burst(level, saint, st);
        }
        // Entering 137..139 from below starts the landing ring.
        if (st.lastT < 137 && t >= 137 && t < 140) {
            st.landAge = 0;
            land(level, saint);
        }
        st.lastT = t;
        if (!saint.isAlive()) return;
        // A running transform takes priority. The dark aura shows only between transforms, on a
        // visible saint with the alternate animation flag.
        if (t > 0) transformParticles(level, saint, st, t);
        else if (st.dark && !saint.isInvisible()) darkAura(level, saint, st);
    }

    // Heart lift over the transform: rises, holds, then sinks back.
    static float rise(float p) {
        float hold = 1.0f - FxDraw.smooth(FxDraw.phase(p, 0.86f, 0.98f));
        return FxDraw.smooth(FxDraw.phase(p, 0.04f, 0.30f)) * hold * 1.1f;
    }

    /**
     * A heart recorded by renderSaint within the last three game ticks wins. Otherwise the heart
     * is estimated at 0.58 of the bounding-box height, plus the rise lift while transforming, with
     * t/140 mapping transform age onto rise's 0..1 input. Example: t 70 gives p 0.5, in the hold,
     * so the heart sits at 0.58·height + 1.1.
     */
    private static Vec3 heart(HollowSaint saint, State st) {
        if (st.heart != null && saint.level().getGameTime() - st.anchorTime <= 3) return st.heart;
        float p = st.t / 140f;
        double up = saint.getBbHeight() * 0.58 + (st.t > 0 ? rise(p) : 0f);
        return saint.position().add(0, up, 0);
    }

    /**
     * Uses the recorded face when it is fresh and non-null. Otherwise it picks a random point in a
     * 1.8-wide box, 0.6 to 2.6 above the feet. The fallback consumes three random draws.
     */
    private static Vec3 face(HollowSaint saint, State st, int i, RandomSource r) {
        if (st.faces[i] != null && saint.level().getGameTime() - st.anchorTime <= 3) return st.faces[i];
        return saint.position().add((r.nextDouble() - 0.5) * 1.8, 0.6 + r.nextDouble() * 2.0,
                (r.nextDouble() - 0.5) * 1.8);
    }

    /**
     * Uniform random unit vector: y is uniform in [-1, 1], the angle is uniform around the axis,
     * and s = sqrt(1 - y²) is the radius of the circle at that height, so the result always has
     * length 1.
     */
    private static Vec3 randomDir(RandomSource r) {
        double y = r.nextDouble() * 2 - 1, a = r.nextDouble() * Math.PI * 2, s = Math.sqrt(1 - y * y);
        return new Vec3(Math.cos(a) * s, y, Math.sin(a) * s);
    }

    /** Ground chips on a ring, moving inward at the given speed (negative throws out instead). */
    private static void grit(ClientLevel level, HollowSaint saint, RandomSource r, double minD, double maxD,
                             double up, double inward) {
        // Chips take the block under the saint's feet; over air nothing spawns.
        BlockState below = level.getBlockState(saint.blockPosition().below());
        if (below.isAir()) return;
        // The spawn point is a random angle and a radius uniform between minD and maxD, 0.1 above
        // the saint's feet.
        double a = r.nextDouble() * Math.PI * 2, d = minD + r.nextDouble() * (maxD - minD);
        double cx = Math.cos(a), cz = Math.sin(a);
        // The horizontal velocity is the negated outward direction times inward, so a positive
        // inward moves chips toward the saint. Vertical speed is up times 0.6..1.4.
        level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                saint.getX() + cx * d, saint.getY() + 0.1, saint.getZ() + cz * d,
                -cx * inward, up * (0.6 + r.nextDouble() * 0.8), -cz * inward);
    }

    /**
     * Three stages by transform age: before 22 ground scrape and vortex, 22..109 descent with
     * rising density, and from 110 the birth stage. The heart comes from heart(), so it follows
     * the rendered heart when one is fresh.
     */
    private static void transformParticles(ClientLevel level, HollowSaint saint, State st, int t) {
        RandomSource r = level.getRandom();
        Vec3 h = heart(saint, st);
        double gy = saint.getY();
        if (t < 22) { // scrape: ground dust first, then the vacuum
            if (r.nextFloat() < 0.8f) grit(level, saint, r, 0.8, 3.5, 0.25, 0.030);
            // Vortex on even ticks only.
            if (t % 2 == 0)
                SaintParticles.vortex(level, h.x, h.y, h.z, 3.0 + r.nextDouble() * 2,
                        r.nextDouble() * Mth.TWO_PI, gy + 0.1, 0.05, 26);
        } else if (t < 110) { // descent: matter into the heart, then the charge
            // k runs linearly from 0 at t 22 toward 1 at t 110; charge ramps over the last twelve
            // ticks. Example: t 66 gives k 0.5, k·3 is 1.5 and truncates to 1, so n is 2 while
            // charge is 0.
            float k = (t - 22) / 88f, charge = FxDraw.phase(t, 98, 110);
            int n = 1 + (int) (k * 3) + (int) (charge * 6);
            for (int i = 0; i < n; i++) { // tall column: everything drawn in climbs from the ground
                // Heights span from the ground to 2.5 above the heart.
                double y = gy + r.nextDouble() * (h.y - gy + 2.5);
                SaintParticles.vortex(level, h.x, h.y, h.z, 2.2 + r.nextDouble() * 2.5 + charge * 3,
                        r.nextDouble() * Mth.TWO_PI, y,
                        0.07 + 0.07 * k, 18 + r.nextInt(10) - (int) (charge * 8));
            }
            // The count truncates the sum as a whole, not each term as n does above.
            int m = 1 + (int) (k * 2 + charge * 5); // void to the shell, shell into the heart
            for (int i = 0; i < m; i++) {
                Vec3 p = h.add(randomDir(r).scale(2.4 + r.nextDouble() * 2));
                // Each ember starts 2.4..4.4 from the heart and moves straight back toward it.
                Vec3 v = h.subtract(p).normalize().scale(0.16 + r.nextDouble() * 0.1 + charge * 0.05);
                level.addParticle(ModRegistry.VOID_EMBER.get(), p.x, p.y, p.z, v.x, v.y, v.z);
            }
            // The interval shrinks as the descent advances: 13 ticks at k 0, 8 at k 0.5, and a
            // floor of 3 from k 1.
            if (--st.soulCooldown <= 0) {
                st.soulCooldown = Math.max(3, 13 - (int) (k * 10));
                Vec3 f = face(saint, st, r.nextInt(9), r), out = new Vec3(f.x - saint.getX(), 0, f.z - saint.getZ());
                // A face straight above the saint has almost no horizontal offset, so it gets zero
                // drift instead of a normalized near-zero vector.
                out = out.lengthSqr() < 1e-4 ? Vec3.ZERO : out.normalize().scale(0.05);
                level.addParticle(ModRegistry.SOUL_FACE.get(), f.x, f.y, f.z,
                        out.x, 0.05 + r.nextDouble() * 0.03, out.z);
                if (r.nextFloat() < 0.6f) // the wails you carried
                    level.playLocalSound(f.x, f.y, f.z, SoundEvents.SOUL_ESCAPE.value(),
                            SoundSource.HOSTILE, 1.8f, 0.45f + r.nextFloat() * 0.35f, false);
            }
            // The chance per tick rises from 0.25 at the start of the descent to 0.75 at its end,
            // and the chips speed up with charge.
            if (r.nextFloat() < 0.25f + k * 0.5f) // rubble, quicker as it breaks down
                grit(level, saint, r, 1.0, 4.5, 0.22 + charge * 0.2, 0.05 + charge * 0.1);
        } else { // birth: shadows out, void consolidating around the heart
            float a = (t - 110);
            // The wisp chance falls by 0.02 per tick after 110: 0.9 at t 110, 0.32 at t 139, none
            // from t 155.
            if (r.nextFloat() < 0.9f - a * 0.02f) {
                Vec3 v = randomDir(r).scale(0.05);
                // The offset is eight times the 0.05 velocity, so each wisp starts 0.4 from the
                // heart and drifts away from it.
                level.addParticle(ModRegistry.SHADOW_WISP.get(), h.x + v.x * 8, h.y + v.y * 8, h.z + v.z * 8,
                        v.x, 0.04, v.z);
            }
            if (r.nextFloat() < 0.6f)
                level.addParticle(ModRegistry.VOID_EMBER.get(), h.x + (r.nextDouble() - 0.5) * 0.6,
                        h.y + (r.nextDouble() - 0.5) * 0.6, h.z + (r.nextDouble() - 0.5) * 0.6,
                        (r.nextDouble() - 0.5) * 0.04, 0.04, (r.nextDouble() - 0.5) * 0.04);
        }
    }

    static final Vec3 ORB = new Vec3(0, 3.4f, 0);

    /** Candle tip on a pedestal, in the saint's space. */
    static Vec3 pedestalHead(State st, int i) {
        int[] q = CathedralBuilder.PEDESTALS[i];
        int dy = st != null && st.altarDy != Integer.MIN_VALUE ? st.altarDy : 0;
        return new Vec3(q[0], dy + 1.3, q[1] + 4.0);
    }

    /** Orb position at summon tick t, in the saint's space. */
    static Vec3 orbAt(float t) {
        return new Vec3(0, HollowSaint.orbHeight(t), 0);
    }

    /** Particles for the summon ritual, by rise tick. */
    private static void summonParticles(ClientLevel level, HollowSaint saint, State st, int t) {
        RandomSource r = level.getRandom();
        double sx = saint.getX(), sy = saint.getY(), sz = saint.getZ();
        Vec3 orb = orbAt(t).add(sx, sy, sz);
        if (t >= 8 && t < 112) { // hungry beams stitching the head to the altar
            float k = FxDraw.phase(t, 50, 112);
            for (int i = 0; i < 9; i++) {
                // Each of the nine pedestals spawns an ember with chance 0.35, rising to 0.75 as k
                // goes to 1.
                if (r.nextFloat() < 0.35f + 0.4f * k) {
                    Vec3 h = pedestalHead(st, i).add(sx, sy, sz);
                    // The velocity is 6..9 % of the pedestal-to-orb gap per tick, so embers travel
                    // toward the orb.
                    Vec3 v = orb.subtract(h).scale(0.06 + r.nextDouble() * 0.03);
                    level.addParticle(ModRegistry.VOID_EMBER.get(), h.x, h.y, h.z, v.x, v.y, v.z);
                }
            }
        }
        if (t >= 50 && t < 112) { // torn off: the spiral, the churn, the faces out of the sky
            float k = FxDraw.phase(t, 50, 112);
            int n = 1 + (int) (k * 4);
            for (int i = 0; i < n; i++)
                SaintParticles.vortex(level, orb.x, orb.y, orb.z, 4.0 + r.nextDouble() * 7,
                        r.nextDouble() * Mth.TWO_PI, sy + 0.2 + r.nextDouble() * 6, 0.06 + 0.06 * k,
                        22 + r.nextInt(12));
            // Every ninth tick one face appears 10..16 blocks from the orb and is pulled toward it
            // at 4.5 % of the gap per tick. Its height is held at least one block above the
            // saint's feet.
            if (t % 9 == 0) {
                Vec3 p = orb.add(randomDir(r).scale(10 + r.nextDouble() * 6));
                Vec3 v = orb.subtract(p).scale(0.045);
                level.addParticle(ModRegistry.SOUL_FACE.get(), p.x, Math.max(sy + 1, p.y), p.z,
                        v.x, v.y, v.z);
                level.playLocalSound(p.x, p.y, p.z, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE,
                        1.4f, 0.4f + r.nextFloat() * 0.3f, false);
            }
        }
        if (t >= 108 && t < 168) { // throat climbing: ground sand into the rising void, shadows
            // A negative inward throws chips outward.
            if (r.nextFloat() < 0.9f) grit(level, saint, r, 0.6, 3.0, 0.35, -0.04);
            float up = HollowSaint.riseProgress(t);
            double top = sy + up * 5;
            for (int i = 0; i < 2; i++) {
                // Horizontal only. The length is at most 0.04, and the spawn offset of twenty
                // times that keeps wisps within 0.8 of the saint's axis.
                Vec3 v = randomDir(r).multiply(1, 0, 1).scale(0.04);
                // The height range has a floor of 0.3, so the random span never collapses to zero
                // before the rise gets going.
                level.addParticle(ModRegistry.SHADOW_WISP.get(), sx + v.x * 20, sy + r.nextDouble() *
                        Math.max(0.3, top - sy), sz + v.z * 20, v.x, 0.06 + r.nextDouble() * 0.04, v.z);
            }
            if (r.nextFloat() < 0.7f)
                level.addParticle(ModRegistry.VOID_EMBER.get(), sx + (r.nextDouble() - 0.5) * 3,
                        sy + 0.1, sz + (r.nextDouble() - 0.5) * 3, 0, 0.12 + r.nextDouble() * 0.1, 0);
        }
    }

    /** The roar burst: embers, faces, a wisp ring and thrown ground chips. */
    private static void roar(ClientLevel level, HollowSaint saint) {
        RandomSource r = level.getRandom();
        // 3.6 above the feet, the same centre renderSummon uses for the roar flash and rings.
        Vec3 c = saint.position().add(0, 3.6, 0);
        for (int i = 0; i < 160; i++) { // the shell of a breath, outward all at once
            Vec3 d = randomDir(r).scale(0.5 + r.nextDouble() * 0.9);
            level.addParticle(ModRegistry.VOID_EMBER.get(), c.x, c.y, c.z, d.x, d.y + 0.15, d.z);
        }
        for (int i = 0; i < 18; i++) {
            Vec3 d = randomDir(r);
            level.addParticle(ModRegistry.SOUL_FACE.get(), c.x, c.y, c.z, d.x * 0.35,
                    Math.abs(d.y) * 0.3 + 0.1, d.z * 0.35);
        }
        // 56 wisps evenly spaced on a 1.5 ring, each pushed outward at speed 1.0.
        for (int i = 0; i < 56; i++) { // pressure ring rolling over the causeway
            double a = Mth.TWO_PI * i / 56.0;
            SaintParticles.bigWisp(level, saint.getX() + Math.cos(a) * 1.5, saint.getY() + 0.3,
                    saint.getZ() + Math.sin(a) * 1.5, Math.cos(a) * 1.0, 0.03, Math.sin(a) * 1.0,
                    2.0f, 26 + r.nextInt(10));
        }
        for (int i = 0; i < 40; i++)
            grit(level, saint, r, 0.5, 4.0, 0.6, -0.3);
    }

    private static void burst(ClientLevel level, HollowSaint saint, State st) {
        RandomSource r = level.getRandom();
        Vec3 h = heart(saint, st);
        // Forward direction from the body yaw with zero pitch.
        Vec3 fwd = Vec3.directionFromRotation(0, saint.yBodyRot);
        for (int i = 0; i < 70; i++) { // bone shards, forward-biased
            // Normalizing 0.85·forward + 0.9·random leans shards forward while keeping some in
            // every direction; speed is then chosen separately.
            Vec3 d = fwd.scale(0.85).add(randomDir(r).scale(0.9)).normalize();
            double sp = 0.30 + r.nextDouble() * 0.55;
            level.addParticle(ModRegistry.BONE_SHARD.get(), h.x, h.y, h.z, d.x * sp, d.y * sp + 0.25, d.z * sp);
        }
        for (int i = 0; i < 60; i++) { // fresher, heavier, falling
            // Not normalized, so the blood speed varies with direction as well as with sp.
            Vec3 d = fwd.scale(0.5).add(randomDir(r).scale(0.6));
            double sp = 0.25 + r.nextDouble() * 0.40;
            level.addParticle(ModRegistry.BLOOD_DROP.get(), h.x, h.y, h.z, d.x * sp, d.y * sp + 0.2, d.z * sp);
        }
        for (int i = 0; i < 150; i++) { // the void sheds in the same breath
            Vec3 d = randomDir(r).scale(0.45 + r.nextDouble() * 0.8);
            level.addParticle(ModRegistry.VOID_EMBER.get(), h.x, h.y, h.z, d.x, d.y + 0.1, d.z);
        }
        for (int i = 0; i < 40; i++) {
            Vec3 d = randomDir(r);
            double sp = 0.30 + r.nextDouble() * 0.40;
            SaintParticles.bigWisp(level, h.x, h.y, h.z, d.x * sp, d.y * sp * 0.5 + 0.05, d.z * sp,
                    2.2f, 30 + r.nextInt(20));
        }
        for (int i = 0; i < 40; i++) {
            double a = Mth.TWO_PI * i / 40.0;
            SaintParticles.bigWisp(level, saint.getX() + Math.cos(a), saint.getY() + 0.3,
                    saint.getZ() + Math.sin(a), Math.cos(a) * 0.85, 0.02, Math.sin(a) * 0.85, 1.8f, 24 + r.nextInt(8));
        }
        // One face leaves from each of the nine face slots, outward in the horizontal plane. A
        // slot directly above the saint falls back to a random horizontal direction, which is not
        // normalized.
        for (int i = 0; i < 9; i++) { // the nine let go and climb
            Vec3 f = face(saint, st, i, r), d = new Vec3(f.x - saint.getX(), 0, f.z - saint.getZ());
            d = d.lengthSqr() < 1e-4 ? randomDir(r).multiply(1, 0, 1) : d.normalize();
            level.addParticle(ModRegistry.SOUL_FACE.get(), f.x, f.y, f.z, d.x * 0.25,
                    0.14 + r.nextDouble() * 0.1, d.z * 0.25);
        }
        for (int i = 0; i < 30; i++) // dust, thrown flat
            grit(level, saint, r, 0.5, 2.5, 0.55, -0.25);
        // The same sound twice at different pitches, played together.
        level.playLocalSound(h.x, h.y, h.z, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 3.0f, 0.4f, false);
        level.playLocalSound(h.x, h.y, h.z, SoundEvents.SOUL_ESCAPE.value(), SoundSource.HOSTILE, 3.0f, 0.6f, false);
    }

    /**
     * 48 points evenly on a 1.3 ring. Block chips are skipped over air, but wisps still spawn at
     * every other point, 24 in all.
     */
    private static void land(ClientLevel level, HollowSaint saint) {
        RandomSource r = level.getRandom();
        BlockState below = level.getBlockState(saint.blockPosition().below());
        for (int i = 0; i < 48; i++) {
            double a = Mth.TWO_PI * i / 48.0, cx = Math.cos(a), cz = Math.sin(a);
            if (!below.isAir())
                level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                        saint.getX() + cx * 1.3, saint.getY() + 0.1, saint.getZ() + cz * 1.3,
                        cx * 0.35, 0.12 + r.nextDouble() * 0.10, cz * 0.35);
            if (i % 2 == 0)
                SaintParticles.bigWisp(level, saint.getX() + cx * 1.2, saint.getY() + 0.2,
                        saint.getZ() + cz * 1.2, cx * 0.5, 0.01, cz * 0.5, 1.4f, 22 + r.nextInt(8));
        }
    }

    /**
     * Each particle kind rolls its own chance every tick. A face appears with 1.2 % chance, using
     * a fresh rendered face when available.
     */
    private static void darkAura(ClientLevel level, HollowSaint saint, State st) {
        RandomSource r = level.getRandom();
        Vec3 h = heart(saint, st);
        if (r.nextFloat() < 0.45f)
            level.addParticle(ModRegistry.VOID_EMBER.get(), h.x + (r.nextDouble() - 0.5) * 0.5,
                    h.y + (r.nextDouble() - 0.5) * 0.5, h.z + (r.nextDouble() - 0.5) * 0.5,
                    (r.nextDouble() - 0.5) * 0.02, 0.03 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.02);
        if (r.nextFloat() < 0.35f)
            level.addParticle(ModRegistry.SHADOW_WISP.get(),
                    saint.getX() + (r.nextDouble() - 0.5) * 1.8,
                    saint.getY() + 1.0 + r.nextDouble() * 3.4,
                    saint.getZ() + (r.nextDouble() - 0.5) * 1.8,
                    (r.nextDouble() - 0.5) * 0.02, 0.02 + r.nextDouble() * 0.02, (r.nextDouble() - 0.5) * 0.02);
        if (r.nextFloat() < 0.3f) { // low wisps drifting out along the ground
            double a = r.nextDouble() * Mth.TWO_PI, d = 0.8 + r.nextDouble() * 1.4;
            level.addParticle(ModRegistry.SHADOW_WISP.get(), saint.getX() + Math.cos(a) * d,
                    saint.getY() + 0.15, saint.getZ() + Math.sin(a) * d,
                    Math.cos(a) * 0.035, 0.004, Math.sin(a) * 0.035);
        }
        if (r.nextFloat() < 0.012f) { // a face drifting past, sometimes
            Vec3 f = face(saint, st, r.nextInt(9), r);
            level.addParticle(ModRegistry.SOUL_FACE.get(), f.x, f.y, f.z, 0, 0.04, 0);
        }
    }

    /**
     * age counts consecutive ticks with a beam target, so the opening burst plays once per beam.
     */
    private static void tickWatcher(ClientLevel level, TheWatcher w, int age) {
        RandomSource r = level.getRandom();
        if (age == 1) { // first tick of the beam: a burst of wisps and embers
            for (int i = 0; i < 36; i++) {
                double a = r.nextDouble() * Mth.TWO_PI, d = 0.2 + r.nextDouble() * 0.6;
                level.addParticle(ModRegistry.SHADOW_WISP.get(), w.getX() + Math.cos(a) * d,
                        w.getY() + r.nextDouble() * 2.2, w.getZ() + Math.sin(a) * d,
                        Math.cos(a) * 0.14, 0.02 + r.nextDouble() * 0.05, Math.sin(a) * 0.14);
            }
            for (int i = 0; i < 20; i++) {
                Vec3 d = randomDir(r).scale(0.25);
                level.addParticle(ModRegistry.VOID_EMBER.get(), w.getX(), w.getY() + 1.2, w.getZ(), d.x, d.y, d.z);
            }
        }
        // The target must be loaded on this client; otherwise only the opening burst can play.
        Entity target = level.getEntity(w.getBeamTarget());
        if (target == null) return;
        // The recorded hand position wins if it is at most three game ticks old; otherwise
        // beamOrigin gives the start point.
        Vec3 from = w.clientHands != null && level.getGameTime() - w.clientHandsTime <= 3 ? w.clientHands : w.beamOrigin(target);
        // With action 7 the endpoint depends on beam mode: mode 1 is the target's feet, mode 2 is
        // aimPoint, otherwise the heart of a tracked saint, else 0.58 of the target's height, the
        // same fraction heart() estimates with.
        if (w.getAction() == 7) { // beam: into the heart of a tracked saint, else by beam mode
            State st = SAINTS.get(target.getId());
            Vec3 to;
            if (w.getBeamMode() == 1)
                to = target.position();
            else if (w.getBeamMode() == 2)
                to = w.aimPoint(target, 1f);
            else if (st != null && target instanceof HollowSaint hs)
                to = heart(hs, st);
            else
                to = target.position().add(0, target.getBbHeight() * 0.58, 0);
            for (int i = 0; i < 2; i++) { // the mouth steaming as it fixes on you
                // Two embers start 0.8..1.4 from the origin, each moving back toward it at 12 % of
                // its offset per tick.
                Vec3 p = from.add(randomDir(r).scale(0.8 + r.nextDouble() * 0.6));
                Vec3 v = from.subtract(p).scale(0.12);
                level.addParticle(ModRegistry.VOID_EMBER.get(), p.x, p.y, p.z, v.x, v.y, v.z);
            }
            Vec3 seg = to.subtract(from);
            for (int i = 0; i < 2; i++) { // wisps unbound in the air around the ray
                // Two wisps per tick at random points along the beam, jittered by up to 0.12.
                Vec3 p = from.add(seg.scale(r.nextDouble())).add(randomDir(r).scale(0.12));
                level.addParticle(ModRegistry.SHADOW_WISP.get(), p.x, p.y, p.z,
                        (r.nextDouble() - 0.5) * 0.04, 0.015, (r.nextDouble() - 0.5) * 0.04);
            }
            Vec3 along = seg.normalize().scale(0.26);
            // One ember per tick starts in the first 30 % of the beam and travels along it at 0.26
            // per tick.
            Vec3 p = from.add(seg.scale(r.nextDouble() * 0.3));
            level.addParticle(ModRegistry.VOID_EMBER.get(), p.x, p.y, p.z, along.x, along.y, along.z);
        } else if (r.nextFloat() < 0.3f) { // between cuts: a grudging glow at the mouth
            Vec3 p = from.add(randomDir(r).scale(0.3));
            level.addParticle(ModRegistry.SHADOW_WISP.get(), p.x, p.y, p.z, 0, 0.02, 0);
        }
    }

    /** Live heart of a tracked, currently loaded saint (world space), or null. */
    public static Vec3 heartOf(int saintId) {
        State st = SAINTS.get(saintId);
        var mc = Minecraft.getInstance();
        if (st != null && st.heart != null && mc.level != null
                && mc.level.getGameTime() - st.anchorTime <= 3) {
            return st.heart;
        }
        return null;
    }

    /** True while this saint's burst or landing effect is running. */
    public static boolean bursting(int saintId) {
        State st = SAINTS.get(saintId);
        return st != null && (st.burstAge >= 0 || st.landAge >= 0);
    }

    /** Draws the saint's transform, burst and landing effects, and records its world-space heart and faces. */
    public static void renderSaint(CreepyRenderState state, PoseStack poseStack,
                                   SubmitNodeCollector collector, CameraRenderState camera,
                                   Vec3 heart, Vec3[] faces) {
        var mc = Minecraft.getInstance();
        State st = SAINTS.get(state.entityId);
        // Positions are recorded only for saints the tick side is tracking; an untracked saint is
        // drawn without a State.
        if (st != null && mc.level != null) {
            // Record world-space positions for the tick-side effects.
            Vec3 at = new Vec3(state.x, state.y, state.z);
            st.heart = heart.add(at);
            // At most nine faces are stored; slots beyond faces.length keep their old values.
            for (int i = 0; i < 9 && i < faces.length; i++)
                st.faces[i] = faces[i] == null ? null : faces[i].add(at);
            st.anchorTime = mc.level.getGameTime();
        }
        // An invisible saint still updates the heart and faces, but nothing is drawn.
        if (state.isInvisible) return;
        // The camera position relative to the entity, matching the local coordinates the ribbons
        // and pillars use.
        Vec3 cam = camera.pos.subtract(state.x, state.y, state.z); // render-frame camera
        Vector3f right = FxDraw.right(camera.orientation), up = FxDraw.up(camera.orientation);
        // The fractional part of ageInTicks, added to the tick counters so that ages read from
        // State move smoothly between ticks.
        float partial = state.ageInTicks - Mth.floor(state.ageInTicks);
        boolean dying = state.dying > 0;
        boolean changing = state.action == 3 && !dying;
        // special on the same 140-tick scale as tickSaint's transform age; t is 0 when no
        // transform is shown, which silences every stage gated on t.
        float t = changing ? state.special * 140 : 0;
        float time = state.time; // smoothed clock: effects pause with the world
        float beat = Animators.Saint.beatAt(state.heartPhase);
        // life falls from 1 to 0 over the first 80 % of dyingTotal and stays 1 while not dying.
        float life = dying ? 1 - FxDraw.phase(state.dying, 0, state.dyingTotal * 0.8f) : 1f;
        float k = FxDraw.phase(t, 22, 110); // descent 0..1
        float charge = FxDraw.phase(t, 98, 110); // the last beat before the light
        // Parallel lists: boltLight entry i is the brightness of bolts entry i, so every add to
        // one is paired with an add to the other.
        List<Vec3[]> bolts = new ArrayList<>();
        List<Float> boltLight = new ArrayList<>();
        // Summon visuals run while rising or while the roar lasts, but not for a dying saint.
        if (st != null && (st.rise > 0 || st.roarAge >= 0) && !dying)
            renderSummon(state, st, poseStack, collector, cam, right, up, partial, bolts, boltLight);

        if (changing) { // the ritual at his feet, from first scrape to last null
            // The circle fades in over 10..26 and out over 122..138.
            float a = FxDraw.smooth(FxDraw.phase(t, 10, 26)) * (1 - FxDraw.smooth(FxDraw.phase(t, 122, 138)));
            // The flare decays after 110; example: t 115 gives e^-1, about 0.37.
            float flare = t >= 110 ? (float) Math.exp(-(t - 110) / 5f) : 0f;
            float b = a * (0.55f + 0.20f * beat + 0.9f * charge * charge + 1.3f * flare);
            // The spin grows quadratically; example: t 100 gives 1.2 + 4.5 = 5.7.
            float spin = 0.012f * t + 0.00045f * t * t; // runes accelerating
            if (a > 0.01f) {
                // The dark underlay and soft glow disc are skipped in solid mode; the two rune
                // discs draw in both modes.
                if (!FxDraw.solidFx()) {
                    collector.submitCustomGeometry(poseStack, FxDraw.DARK, (pose, buf) ->
                            FxDraw.disc(pose, buf, 0, 0.02, 0, 5.4f, 0, FxDraw.shade(0, 0, 0, 0.6f * a)));
                    collector.order(1).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) ->
                            FxDraw.disc(pose, buf, 0, 0.035, 0, 6.2f, 0,
                                    FxDraw.light(0.32f, 0.04f, 0.55f, b * 0.55f)));
                }
                collector.order(1).submitCustomGeometry(poseStack, FxDraw.RUNE.get(), (pose, buf) -> {
                    FxDraw.disc(pose, buf, 0, 0.045, 0, 4.6f, spin,
                            FxDraw.light(0.62f, 0.20f, 1f, b));
                    FxDraw.disc(pose, buf, 0, 0.05, 0, 2.4f, -spin * 1.7f,
                            FxDraw.light(0.95f, 0.12f, 0.35f, b * 0.85f));
                });
            }
        }

        if (changing && t >= 22 && t < 110) { // capture strands spiralling in around the heart
            // The strands draw in from full radius to 45 % of it as the descent goes on.
            float contract = 1f - 0.55f * FxDraw.smooth(FxDraw.phase(t, 26, 108));
            for (int i = 0; i < 7; i++) {
                // Strand i fades in over t 22+7i..34+7i, so the seventh starts at 64; all of them
                // fade out over 106..110.
                float ai = FxDraw.smooth(FxDraw.phase(t, 22 + i * 7, 34 + i * 7))
                        * (1 - FxDraw.smooth(FxDraw.phase(t, 106, 110)));
                if (ai < 0.01f) continue;
                int n = 24;
                Vec3[] pts = new Vec3[n];
                float[] wCore = new float[n], wGlow = new float[n];
                int[] cCore = new int[n], cGlow = new int[n];
                // Evenly spaced start angles, jittered by a hash of the strand index and entity
                // id, so each saint's layout is stable from frame to frame.
                float a0 = i * Mth.TWO_PI / 7 + FxDraw.hash(i + state.entityId) * 0.8f;
                float lift = 1.2f + 0.8f * FxDraw.hash(i * 3f + 1);
                for (int j = 0; j < n; j++) {
                    float s = (float) j / (n - 1);
                    // The radius shrinks from 4.4·contract at the outer end (s 0) to 0.05 at the
                    // heart (s 1).
                    float rr = Mth.lerp((float) Math.pow(s, 0.85), 4.4f * contract, 0.05f);
                    // 2.4π across the strand gives 1.2 turns of coil, slowly rotating with time.
                    float ang = a0 + s * 2.4f * Mth.PI + time * (0.07f + 0.08f * k)
                            + Mth.sin(s * 9 + time * 0.3f + i) * 0.15f; // coiling in toward the heart
                    // The height climbs from 0.15 to the heart's y, with a sine arch of lift at
                    // the middle of the strand.
                    double y = Mth.lerp((float) Math.pow(s, 0.75), 0.15f, (float) heart.y)
                            + Mth.sin(s * Mth.PI) * lift;
                    pts[j] = new Vec3(heart.x + Mth.cos(ang) * rr, y, heart.z + Mth.sin(ang) * rr);
                    float ends = FxDraw.smooth(FxDraw.phase(s, 0.0f, 0.15f)); // fade in at the outer end
                    wCore[j] = (0.42f - 0.3f * s) * (0.8f + 0.5f * charge);
                    wGlow[j] = wCore[j] * 1.9f;
                    cCore[j] = FxDraw.shade(0.02f, 0, 0.04f, 0.85f * ai * ends);
                    cGlow[j] = FxDraw.light(0.50f, 0.08f, 0.75f, 0.5f * ai * ends * (0.7f + 0.3f * beat));
                }
                float flow = -time * 0.12f;
                // Solid mode draws a lit edge ribbon, then a narrower black ribbon nudged by 0.03
                // at a later order. Otherwise it draws a smoke core and a wider glow with
                // scrolling flow.
                if (FxDraw.solidFx()) { // a lit edge ribbon with a black core
                    float[] wEdge = new float[n], wIn = new float[n];
                    int[] cEdge = new int[n];
                    for (int j = 0; j < n; j++) {
                        float ends = FxDraw.smooth(FxDraw.phase((float) j / (n - 1), 0.0f, 0.15f));
                        wEdge[j] = wCore[j] * 0.75f * ends;
                        wIn[j] = wCore[j] * 0.42f * ends;
                        cEdge[j] = FxDraw.light(0.55f, 0.10f, 0.85f, (0.5f + 0.4f * beat) * ai);
                    }
                    collector.order(1).submitCustomGeometry(poseStack, FxDraw.SOLID, (pose, buf) ->
                            FxDraw.ribbon(pose, buf, pts, wEdge, cEdge, 0, cam, 1f, 0f));
                    collector.order(2).submitCustomGeometry(poseStack, FxDraw.SOLID, (pose, buf) ->
                            FxDraw.ribbon(pose, buf, FxDraw.nudge(pts, cam, 0.03), wIn, null,
                                    FxDraw.black(), cam, 1f, 0f));
                } else {
                    collector.order(2).submitCustomGeometry(poseStack, FxDraw.SMOKE, (pose, buf) ->
                            FxDraw.ribbon(pose, buf, FxDraw.nudge(pts, cam, 0.04), wCore, cCore, 0, cam, 0.6f, flow));
                    collector.order(1).submitCustomGeometry(poseStack, FxDraw.SMOKE_GLOW.get(), (pose, buf) ->
                            FxDraw.ribbon(pose, buf, pts, wGlow, cGlow, 0, cam, 0.6f, flow * 1.3f));
                }
            }
        }

        // The bucket changes every two units of time. Seeds built from it keep each arc's shape
        // fixed for that span, then all arcs re-roll together.
        float bucket = Mth.floor(time / 2f); // new arcs every two ticks: crackle, not drone
        if (changing && t >= 22 && t < 110) { // local strikes: arcs into the heart
            int n = 1 + (int) (k * 3) + (int) (charge * 4);
            for (int i = 0; i < n; i++) {
                float seed = bucket * 13.1f + i * 7.7f + state.entityId * 0.37f;
                // Any arc whose first hash is above 0.8 is skipped for this bucket.
                if (FxDraw.hash(seed) > 0.8f) continue;
                Vec3 start;
                // If the hash is below 0.45, the arc starts on the ground ring at radius 4.4.
                // Otherwise it starts on a shell 2.2..4.0 around the heart, with its elevation
                // shifted upward by the -0.3 offset.
                if (FxDraw.hash(seed + 1) < 0.45f) {
                    float ang = FxDraw.hash(seed + 2) * Mth.TWO_PI;
                    start = new Vec3(Mth.cos(ang) * 4.4f, 0.06, Mth.sin(ang) * 4.4f);
                } else {
                    float ang = FxDraw.hash(seed + 3) * Mth.TWO_PI, el = (FxDraw.hash(seed + 4) - 0.3f) * 1.6f;
                    float d = 2.2f + FxDraw.hash(seed + 5) * 1.8f;
                    start = heart.add(Mth.cos(ang) * Mth.cos(el) * d, Mth.sin(el) * d, Mth.sin(ang) * Mth.cos(el) * d);
                }
                addBolt(bolts, boltLight, start, heart, 4, 0.22f, seed, 0.7f + 0.3f * FxDraw.hash(seed + 6));
            }
        }

        // Burst arcs run for the first 18 ticks. Their count falls from 8 at b 0 to 4 at b 9 (7 ×
        // 0.5 truncates to 3), and their brightness is 1 - b/22.
        if (st != null && st.burstAge >= 0 && st.burstAge < 18) { // spike: arcs out to the ground
            float b = st.burstAge + partial;
            int n = 1 + (int) (7 * (1 - b / 18f));
            for (int i = 0; i < n; i++) {
                float seed = bucket * 5.3f + i * 11.1f + 3, ang = FxDraw.hash(seed) * Mth.TWO_PI;
                float d = 3f + FxDraw.hash(seed + 1) * 6f;
                addBolt(bolts, boltLight, heart, new Vec3(Mth.cos(ang) * d, 0.06, Mth.sin(ang) * d),
                        4, 0.25f, seed, 1 - b / 22f);
            }
        }

        // Idle stray arc: needs the alternate flag, more than half of life left, and a bucket hash
        // under 0.10, so most buckets draw none.
        if (!changing && state.alt && life > 0.5f
                && FxDraw.hash(bucket * 1.7f + state.entityId) < 0.10f) { // a rare stray arc off the heart
            float seed = bucket * 2.9f + state.entityId;
            float ang = FxDraw.hash(seed) * Mth.TWO_PI, el = (FxDraw.hash(seed + 1) - 0.5f) * 2.4f;
            float d = 1f + FxDraw.hash(seed + 2);
            Vec3 end = heart.add(Mth.cos(ang) * Mth.cos(el) * d, Mth.sin(el) * d, Mth.sin(ang) * Mth.cos(el) * d);
            addBolt(bolts, boltLight, heart, end, 3, 0.30f, seed, 0.55f);
        }
        if (!bolts.isEmpty()) drawBolts(poseStack, collector, bolts, boltLight, cam);

        if (changing && t < 110) { // the heart opens white, then drowns
            // The flare grows with the descent and jumps with charge: 0.5 at the start, 1.2 at k
            // 0.5, up to 4.9 at full charge.
            float size = 0.5f + 1.4f * k + 3.0f * charge * charge;
            float b = (0.45f + 0.55f * beat) * (0.35f + 0.65f * k) + 1.2f * charge;
            float roll = time * 0.02f; // the flare's star turns slowly
            collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) -> {
                FxDraw.billboard(pose, buf, heart, right, up, size, roll,
                        FxDraw.light(0.75f, 0.3f, 1f, b));
                FxDraw.billboard(pose, buf, heart, right, up, size * 0.4f, -roll * 1.7f,
                        FxDraw.light(1f, 0.9f, 1f, b));
            });
        } else if (state.alt && life > 0 && (!changing || t >= 110)) { // the core beats under the rib plates, draining with life
            float b = (0.18f + 0.32f * beat) * life;
            float size = 0.8f + 0.3f * beat;
            collector.order(3).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) ->
                    FxDraw.billboard(pose, buf, heart, right, up, size, 0,
                            FxDraw.light(0.42f, 0.10f, 0.85f, b)));
        }

        // Burst visuals last as long as burstAge is set. Solid mode draws a shrinking ball until
        // soft drops below 0.03, near b 12.3. Otherwise a soft halo and a flash billboard are
        // drawn.
        if (st != null && st.burstAge >= 0) { // the burst: flash, shock rings and pillar
            float b = st.burstAge + partial, flash = (float) Math.exp(-b / 2f);
            float soft = (float) Math.exp(-b / 3.5f);
            if (FxDraw.solidFx() && soft > 0.03f)
                FxDraw.solidBall(collector, poseStack, heart, 0.2f + 1.1f * soft, b * 0.2f,
                        FxDraw.light(0.85f, 0.6f, 1f, 0.5f + 0.5f * soft));
            else if (!FxDraw.solidFx() && (flash > 0.01f || soft > 0.01f)) {
                collector.order(5).submitCustomGeometry(poseStack, FxDraw.SOFT, (pose, buf) ->
                        FxDraw.billboard(pose, buf, heart, right, up, 8.0f + b * 0.8f, 0,
                                FxDraw.shade(0.62f, 0.30f, 1f, 0.75f * soft)));
                collector.order(6).submitCustomGeometry(poseStack, FxDraw.FLASH, (pose, buf) ->
                        FxDraw.billboard(pose, buf, heart, right, up, 3.0f + b * 1.3f, b * 0.05f,
                                FxDraw.shade(1f, 0.9f, 1f, Math.min(1f, 1.6f * flash))));
            }
            // Each ring's radius grows as g approaches 1 and its fade f falls quadratically to 0
            // at the end of its window. Ring two starts four ticks late. Example: b 6 gives g1 = 1
            // - e^-1 ≈ 0.63, so r1 ≈ 10.7 with width 2.9.
            float g1 = 1 - (float) Math.exp(-b / 6.0f), f1 = sq(1 - FxDraw.phase(b, 0, 28));
            float b2 = Math.max(0, b - 4);
            float g2 = 1 - (float) Math.exp(-b2 / 6.0f), f2 = b < 4 ? 0 : sq(1 - FxDraw.phase(b2, 0, 26));
            float g3 = 1 - (float) Math.exp(-b / 3.0f), f3 = sq(1 - FxDraw.phase(b, 0, 14));
            float g4 = 1 - (float) Math.exp(-b / 2.0f), f4 = sq(1 - FxDraw.phase(b, 0, 9)); // inner core: crisp, early, gone
            Vector3f ax = new Vector3f(1, 0, 0), az = new Vector3f(0, 0, 1);
            if (f1 > 0 || f2 > 0 || f3 > 0 || f4 > 0) collector.order(3).submitCustomGeometry(poseStack, FxDraw.RING.get(), (pose, buf) -> {
                float r1 = 17 * g1, w1 = 1.0f + 3 * g1;
                if (f1 > 0) FxDraw.annulus(pose, buf, new Vec3(0, 0.12, 0), ax, az,
                        r1 - w1, r1, 72, 5, 0, FxDraw.light(0.7f, 0.25f, 1f, 1.3f * f1));
                float r2 = 14 * g2, w2 = 0.8f + 2.2f * g2;
                if (f2 > 0) FxDraw.annulus(pose, buf, new Vec3(0, 0.14, 0), ax, az,
                        r2 - w2, r2, 64, 4, 1, FxDraw.light(0.95f, 0.12f, 0.3f, 0.9f * f2));
                float r3 = 10 * g3, w3 = 0.6f + r3 * 0.18f;
                if (f3 > 0) FxDraw.annulus(pose, buf, heart, ax, az, r3 - w3, r3, 64, 4, 2, FxDraw.light(0.9f, 0.7f, 1f, 1.2f * f3));
                float r4 = 6 * g4, w4 = 0.5f + r4 * 0.30f;
                // The inner ring uses the camera's right and up axes, so it faces the viewer
                // around the heart; the other three lie flat.
                if (f4 > 0) FxDraw.annulus(pose, buf, heart, right, up, r4 - w4, r4, 48, 3, 0,
                        FxDraw.light(0.8f, 0.5f, 1f, f4));
            });
            // The pillar narrows and dims; it is drawn while pb stays above 0.02, up to b of about
            // 42.5, before burstAge ends at 60.
            float pw = 2.6f * (float) Math.exp(-b / 9f) + 0.25f, pb = 1.4f * (float) Math.exp(-b / 10f);
            if (pb > 0.02f) collector.order(3).submitCustomGeometry(poseStack, FxDraw.STREAK.get(), (pose, buf) -> {
                FxDraw.pillar(pose, buf, heart.x, heart.y - 1.5, heart.y + 48, heart.z, pw, cam,
                        FxDraw.light(0.6f, 0.2f, 1f, pb), FxDraw.light(0.25f, 0.05f, 0.45f, pb * 0.35f));
                FxDraw.pillar(pose, buf, heart.x, heart.y - 1.0, heart.y + 48, heart.z, pw * 0.35f, cam,
                        FxDraw.light(1f, 0.9f, 1f, pb), FxDraw.light(0.5f, 0.3f, 0.7f, pb * 0.3f));
            });
        }
        if (st != null && st.landAge >= 0) { // one landing ring
            // A single landing ring grows to 6.5 and fades out over 14 ticks.
            float b = st.landAge + partial, g = 1 - (float) Math.exp(-b / 3.0f), f = sq(1 - FxDraw.phase(b, 0, 14));
            if (f > 0) {
                Vector3f ax = new Vector3f(1, 0, 0), az = new Vector3f(0, 0, 1);
                float r = 6.5f * g, w = 0.6f + r * 0.25f;
                collector.order(3).submitCustomGeometry(poseStack, FxDraw.RING.get(), (pose, buf) ->
                        FxDraw.annulus(pose, buf, new Vec3(0, 0.1, 0), ax, az, r - w, r, 56, 4, 0,
                                FxDraw.light(0.55f, 0.25f, 0.8f, 0.8f * f)));
            }
        }
    }

    /** Summon ritual: circle, altar beams, orb, ground cracks and the roar. */
    private static void renderSummon(CreepyRenderState state, State st, PoseStack poseStack,
                                     SubmitNodeCollector collector, Vec3 cam, Vector3f right, Vector3f up,
                                     float partial, List<Vec3[]> bolts, List<Float> boltLight) {
        // Once the rise has ended and only the roar runs, t is held at 210. That puts the circle
        // and cracks fully faded out, so only the roar effects show.
        float t = st.rise > 0 ? st.rise + partial : 210; // held at the end once the rise is over
        float time = state.time;
        float gather = FxDraw.phase(t, 50, 112), rising = FxDraw.phase(t, 112, 168);
        float rate = 0.12f + 0.5f * gather * gather; // pulse speeding up as it gathers
        // Raising the sine to the sixth power gives short peaks and zero for half of each cycle.
        // The rate climbs from 0.12 to 0.62 as gather reaches 1.
        float pulse = (float) Math.pow(Math.max(0, Mth.sin(time * rate)), 6);
        float roar = st.roarAge >= 0 ? (float) Math.exp(-(st.roarAge + partial) / 5f) : 0f;
        Vector3f ax = new Vector3f(1, 0, 0), az = new Vector3f(0, 0, 1);

        // The circle fades in over 4..40 and out over 198..210.
        float circleIn = FxDraw.smooth(FxDraw.phase(t, 4, 40)) * (1 - FxDraw.smooth(FxDraw.phase(t, 198, 210)));
        if (circleIn > 0.01f) { // the summoning circle
            float rad = 5.6f * circleIn;
            float spin = 0.010f * t + 0.00035f * t * t;
            float b = circleIn * (0.55f + 0.25f * pulse + 0.6f * rising + 1.6f * roar);
            if (!FxDraw.solidFx())
                collector.submitCustomGeometry(poseStack, FxDraw.DARK, (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.02, 0, rad + 0.6f, 0, FxDraw.shade(0, 0, 0, 0.55f * circleIn)));
            if (!FxDraw.solidFx())
                collector.order(1).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) ->
                        FxDraw.disc(pose, buf, 0, 0.035, 0, rad + 1.4f, 0,
                                FxDraw.light(0.9f, 0.15f, 0.05f, b * 0.5f)));
            collector.order(1).submitCustomGeometry(poseStack, FxDraw.RUNE.get(), (pose, buf) -> {
                FxDraw.disc(pose, buf, 0, 0.045, 0, rad, spin, FxDraw.light(1f, 0.32f, 0.08f, b));
                FxDraw.disc(pose, buf, 0, 0.05, 0, rad * 0.55f, -spin * 1.6f,
                        FxDraw.light(1f, 0.75f, 0.3f, b * 0.8f));
            });
        }

        float beams = FxDraw.smooth(FxDraw.phase(t, 8, 26)) * (1 - FxDraw.smooth(FxDraw.phase(t, 108, 116)));
        Vec3 orb = orbAt(t);
        if (beams > 0.01f) // each altar's beam lights in turn
            for (int i = 0; i < 9; i++) {
                // Beam i lights over 8+2i..16+2i, so they come on one after another; the ninth
                // lights over 24..32.
                float on = FxDraw.smooth(FxDraw.phase(t, 8 + i * 2, 16 + i * 2)) * beams;
                if (on < 0.01f) continue;
                Vec3 h = pedestalHead(st, i);
                int n = 10;
                Vec3[] pts = new Vec3[n];
                float[] wCore = new float[n], wGlow = new float[n];
                int[] cCore = new int[n], cGlow = new int[n];
                // Ten points along the straight pedestal-to-orb line, arched 0.35 upward at the
                // middle and swayed in x with the opposite sway in z.
                for (int j = 0; j < n; j++) {
                    float sj = (float) j / (n - 1);
                    Vec3 pt = h.lerp(orb, sj);
                    double sway = Mth.sin(sj * Mth.PI) * 0.12 * Mth.sin(time * 0.4f + i + sj * 6); // the wire breathes
                    pts[j] = pt.add(sway, Mth.sin(sj * Mth.PI) * 0.35, -sway);
                    wCore[j] = 0.07f + 0.05f * pulse;
                    wGlow[j] = 0.35f + 0.25f * gather + 0.15f * pulse;
                    cCore[j] = FxDraw.light(1f, 0.85f, 0.6f, on);
                    cGlow[j] = FxDraw.light(0.95f, 0.12f, 0.06f, on * (0.55f + 0.3f * pulse));
                }
                float flow = -time * 0.2f;
                float flare = on * (0.6f + 0.4f * pulse);
                // Solid mode overwrites the core colour and width and skips the glow ribbon,
                // drawing a filament and a small sphere at the pedestal head.
                if (FxDraw.solidFx()) {
                    for (int j = 0; j < n; j++) {
                        cCore[j] = FxDraw.light(1f, 0.5f, 0.3f, on); // hot filament
                        wCore[j] *= 0.8f;
                    }
                    collector.order(3).submitCustomGeometry(poseStack, FxDraw.SOLID, (pose, buf) ->
                            FxDraw.ribbon(pose, buf, pts, wCore, cCore, 0, cam, 1f, 0f));
                    // Glowing head on each pedestal.
                    float headSpin = time * 0.05f + i;
                    collector.order(3).submitCustomGeometry(poseStack, FxDraw.ORB, (pose, buf) ->
                            FxDraw.sphere(pose, buf, h, 0.09f + 0.04f * pulse, headSpin, 0.3f,
                                    FxDraw.light(1f, 0.6f, 0.45f, flare), 6, 8));
                } else {
                    collector.order(1).submitCustomGeometry(poseStack, FxDraw.SMOKE_GLOW.get(), (pose, buf) ->
                            FxDraw.ribbon(pose, buf, pts, wGlow, cGlow, 0, cam, 0.5f, flow));
                    collector.order(3).submitCustomGeometry(poseStack, FxDraw.STREAK.get(), (pose, buf) ->
                            FxDraw.ribbon(pose, buf, pts, wCore, cCore, 0, cam, 0.5f, flow * 1.5f));
                    float headRoll = time * 0.03f + i;
                    collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) ->
                            FxDraw.billboard(pose, buf, h, right, up, 0.55f + 0.2f * pulse, headRoll,
                                    FxDraw.light(1f, 0.4f, 0.15f, flare)));
                }
            }

        // The orb fades in over 18..50 and out over 114..122.
        float orbOn = FxDraw.smooth(FxDraw.phase(t, 18, 50))
                * (1 - FxDraw.smooth(FxDraw.phase(t, 114, 122)));
        if (orbOn > 0.01f) { // the orb gathering at the head
            float size = (0.4f + 1.6f * gather + 0.6f * pulse) * orbOn;
            float b = orbOn * (0.6f + 0.6f * pulse + 0.8f * gather);
            float roll = time * 0.03f;
            // With ShaderCompat active the orb is a lit sphere, with a glow billboard only when
            // blendsFx allows; otherwise it is a glow plus two counter-rotating flares.
            if (ShaderCompat.active()) {
                float ball = size * 0.42f;
                collector.order(3).submitCustomGeometry(poseStack, FxDraw.ORB, (pose, buf) ->
                        FxDraw.sphere(pose, buf, orb, ball, time * 0.045f, 0.5f + 0.2f * Mth.sin(time * 0.02f),
                                FxDraw.light(1f, 0.62f, 0.5f, Math.min(1f, 0.55f + 0.45f * b)), 10, 16));
                if (ShaderCompat.blendsFx())
                    collector.order(1).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) ->
                            FxDraw.billboard(pose, buf, orb, right, up, size * 2.2f, 0,
                                    FxDraw.light(0.9f, 0.15f, 0.05f, b * 0.45f)));
            } else {
                collector.order(1).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) ->
                        FxDraw.billboard(pose, buf, orb, right, up, size * 2.6f, 0,
                                FxDraw.light(0.9f, 0.15f, 0.05f, b * 0.6f)));
                collector.order(3).submitCustomGeometry(poseStack, FxDraw.FLARE.get(), (pose, buf) -> {
                    FxDraw.billboard(pose, buf, orb, right, up, size, roll,
                            FxDraw.light(1f, 0.45f, 0.2f, b));
                    FxDraw.billboard(pose, buf, orb, right, up, size * 0.45f, -roll * 1.7f,
                            FxDraw.light(1f, 0.95f, 0.85f, b));
                });
            }
            float bucket = Mth.floor(time / 2f); // the gathering pulls threads to it
            // Thread count is floor(gather · 4), so there are none until gather reaches 0.25.
            int n = (int) (gather * 4);
            for (int i = 0; i < n; i++) {
                float seed = bucket * 7.3f + i * 3.1f + state.entityId;
                if (FxDraw.hash(seed) > 0.75f) continue;
                Vec3 end = FxDraw.hash(seed + 1) < 0.5f
                        ? pedestalHead(st, (int) (FxDraw.hash(seed + 2) * 9) % 9)
                        : new Vec3(Mth.cos(FxDraw.hash(seed + 3) * Mth.TWO_PI) * 5, 0.06,
                        Mth.sin(FxDraw.hash(seed + 3) * Mth.TWO_PI) * 5);
                addBolt(bolts, boltLight, orb, end, 4, 0.22f, seed, 0.6f + 0.4f * FxDraw.hash(seed + 4));
            }
        }

        // Cracks fade in over 106..118 and out over 178..210.
        float crack = FxDraw.smooth(FxDraw.phase(t, 106, 118)) * (1 - FxDraw.smooth(FxDraw.phase(t, 178, 210)));
        if (crack > 0.01f) // ground cracks radiating out from her
            for (int i = 0; i < 8; i++) {
                float a = i * Mth.TWO_PI / 8 + FxDraw.hash(i + state.entityId) * 0.5f;
                float len = 3f + 3.5f * FxDraw.hash(i * 2f + 1);
                Vec3 a0 = new Vec3(Mth.cos(a) * 0.6f, 0.05, Mth.sin(a) * 0.6f);
                Vec3 a1 = new Vec3(Mth.cos(a) * len, 0.05, Mth.sin(a) * len);
                Vec3[] pts = FxDraw.bolt(a0, a1, 3, 0.18f, i * 5f + state.entityId);
                // The bolt points are flattened to y 0.06 so the cracks lie on the ground.
                // Brightness flickers by a hash of whole time units.
                for (int j = 0; j < pts.length; j++) pts[j] = new Vec3(pts[j].x, 0.06, pts[j].z);
                bolts.add(pts);
                boltLight.add(crack * (0.5f + 0.3f * FxDraw.hash(Mth.floor(time) + i)));
            }

        // Roar visuals are centred 3.6 up, matching the particles in roar(). The pillar lasts
        // while 1.5·e^(-b/14) > 0.02, up to b of about 60, within the 81-tick roar window.
        if (st.roarAge >= 0) { // the roar: flash, shock rings and the pillar
            float b = st.roarAge + partial;
            Vec3 c = new Vec3(0, 3.6, 0);
            float flash = (float) Math.exp(-b / 2.5f), soft = (float) Math.exp(-b / 4f);
            if ((flash > 0.01f || soft > 0.01f) && !FxDraw.solidFx()) {
                collector.order(5).submitCustomGeometry(poseStack, FxDraw.SOFT, (pose, buf) ->
                        FxDraw.billboard(pose, buf, c, right, up, 9.0f + b * 0.8f, 0,
                                FxDraw.shade(1f, 0.35f, 0.15f, 0.7f * soft)));
                collector.order(6).submitCustomGeometry(poseStack, FxDraw.FLASH, (pose, buf) ->
                        FxDraw.billboard(pose, buf, c, right, up, 3.0f + b * 1.4f, b * 0.05f,
                                FxDraw.shade(1f, 0.92f, 0.8f, Math.min(1f, 1.6f * flash))));
            }
            float g1 = 1 - (float) Math.exp(-b / 7f), f1 = sq(1 - FxDraw.phase(b, 0, 32));
            float b2 = Math.max(0, b - 5), g2 = 1 - (float) Math.exp(-b2 / 7f);
            float f2 = b < 5 ? 0 : sq(1 - FxDraw.phase(b2, 0, 30));
            float g3 = 1 - (float) Math.exp(-b / 3f), f3 = sq(1 - FxDraw.phase(b, 0, 14));
            if (f1 > 0 || f2 > 0 || f3 > 0)
                collector.order(3).submitCustomGeometry(poseStack, FxDraw.RING.get(), (pose, buf) -> {
                    float r1 = 20 * g1, w1 = 1 + 3.5f * g1;
                    if (f1 > 0) FxDraw.annulus(pose, buf, new Vec3(0, 0.12, 0), ax, az, r1 - w1, r1,
                            80, 5, 0, FxDraw.light(1f, 0.3f, 0.1f, 1.3f * f1));
                    float r2 = 15 * g2, w2 = 0.8f + 2.4f * g2;
                    if (f2 > 0) FxDraw.annulus(pose, buf, new Vec3(0, 0.14, 0), ax, az, r2 - w2, r2,
                            64, 4, 1, FxDraw.light(1f, 0.75f, 0.35f, 0.9f * f2));
                    float r3 = 9 * g3, w3 = 0.6f + r3 * 0.2f;
                    if (f3 > 0) FxDraw.annulus(pose, buf, c, right, up, r3 - w3, r3, 64, 3, 0,
                            FxDraw.light(1f, 0.6f, 0.4f, f3));
                });
            float pw = 3f * (float) Math.exp(-b / 12f) + 0.3f, pb = 1.5f * (float) Math.exp(-b / 14f);
            if (pb > 0.02f) collector.order(3).submitCustomGeometry(poseStack, FxDraw.STREAK.get(), (pose, buf) -> {
                FxDraw.pillar(pose, buf, 0, -0.5, 64, 0, pw, cam,
                        FxDraw.light(1f, 0.3f, 0.1f, pb), FxDraw.light(0.5f, 0.08f, 0.04f, pb * 0.3f));
                FxDraw.pillar(pose, buf, 0, 0, 64, 0, pw * 0.35f, cam,
                        FxDraw.light(1f, 0.95f, 0.85f, pb), FxDraw.light(0.7f, 0.4f, 0.3f, pb * 0.3f));
            });
        }
    }

    /**
     * The discs fade in over the first 15 ticks of age. While hanging, beam power doubled can
     * bring them in sooner. Brightness runs from 0.35 to 1 with beamPower. Hanging raises the
     * discs to 2.62, drawn just under that height, and skips the dark ground disc.
     */
    public static void renderWatcher(CreepyRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        float in0 = FxDraw.smooth(FxDraw.phase(state.ageInTicks, 0, 15));
        float in = state.hanging ? Math.max(in0, FxDraw.smooth(Math.min(1f, state.beamPower * 2))) : in0;
        float on = (0.35f + 0.65f * state.beamPower) * in;
        float spin = state.time * 0.03f;
        double y = state.hanging ? 2.62 : 0; // raised to the ceiling while hanging
        if (!state.hanging && !FxDraw.solidFx())
            collector.submitCustomGeometry(poseStack, FxDraw.DARK, (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, 0.02, 0, 2.1f, 0, FxDraw.shade(0, 0, 0, 0.5f * in)));
        float rr = state.hanging ? 2.2f : 1.7f;
        if (!FxDraw.solidFx())
            collector.order(1).submitCustomGeometry(poseStack, FxDraw.GLOW.get(), (pose, buf) ->
                    FxDraw.disc(pose, buf, 0, y + (state.hanging ? -0.01 : 0.035), 0, rr + 0.7f, 0,
                            FxDraw.light(0.5f, 0.02f, 0.08f, 0.35f * on)));
        collector.order(1).submitCustomGeometry(poseStack, FxDraw.RUNE.get(), (pose, buf) ->
                FxDraw.disc(pose, buf, 0, y + (state.hanging ? -0.02 : 0.045), 0, rr, spin,
                        FxDraw.light(0.9f, 0.08f, 0.18f, 0.75f * on)));
    }

    private static float sq(float x) {
        return x * x;
    }

    /** Main bolt plus one forked spur from its midpoint. */
    private static void addBolt(List<Vec3[]> bolts, List<Float> lights, Vec3 a, Vec3 b, int levels,
                                float rough, float seed, float bright) {
        Vec3[] main = FxDraw.bolt(a, b, levels, rough, seed);
        bolts.add(main);
        lights.add(bright);
        Vec3 mid = main[main.length / 2];
        double len = a.distanceTo(b);
        Vec3 dir = new Vec3(FxDraw.hash(seed + 9) - 0.5f, FxDraw.hash(seed + 10) - 0.5f, FxDraw.hash(seed + 11) - 0.5f);
        if (dir.lengthSqr() > 1e-4) {
            Vec3 end = mid.add(dir.normalize().scale(len * 0.35)).add(b.subtract(a).scale(0.15));
            bolts.add(FxDraw.bolt(mid, end, levels - 1, rough, seed + 20));
            lights.add(bright * 0.6f);
        }
    }

    /** Draws all bolts in one pass: a thin ribbon when solid, else a wide glow plus a bright core. */
    static void drawBolts(PoseStack poseStack, SubmitNodeCollector collector,
                          List<Vec3[]> bolts, List<Float> lights, Vec3 cam) {
        if (FxDraw.solidFx()) { // a single thin ribbon per bolt
            collector.order(3).submitCustomGeometry(poseStack, FxDraw.SOLID, (pose, buf) -> {
                for (int i = 0; i < bolts.size(); i++) {
                    Vec3[] pts = bolts.get(i);
                    float[] thin = new float[pts.length];
                    for (int j = 0; j < pts.length; j++)
                        thin[j] = 0.05f * (0.6f + 0.4f * Mth.sin((float) j / (pts.length - 1) * Mth.PI));
                    FxDraw.ribbon(pose, buf, pts, thin, null,
                            FxDraw.light(0.85f, 0.7f, 1f, lights.get(i)), cam, 1f, 0f);
                }
            });
            return;
        }
        collector.order(3).submitCustomGeometry(poseStack, FxDraw.STREAK.get(), (pose, buf) -> {
            for (int i = 0; i < bolts.size(); i++) {
                Vec3[] pts = bolts.get(i);
                float b = lights.get(i);
                float[] wide = new float[pts.length], thin = new float[pts.length];
                for (int j = 0; j < pts.length; j++) {
                    float s = (float) j / (pts.length - 1);
                    float taper = 0.6f + 0.4f * Mth.sin(s * Mth.PI);
                    wide[j] = 0.26f * taper;
                    thin[j] = 0.08f * taper;
                }
                FxDraw.ribbon(pose, buf, pts, wide, null,
                        FxDraw.light(0.45f, 0.1f, 0.85f, 0.9f * b), cam, 1f, 0f);
                FxDraw.ribbon(pose, buf, pts, thin, null,
                        FxDraw.light(0.95f, 0.85f, 1f, b), cam, 1f, 0f);
            }
        });
    }

    /** Summed camera shake, 0 when far or calm. */
    private static float shake(Vec3 pos, float partial) {
        float total = 0;
        for (State st : SAINTS.values()) {
            float fall = Mth.clamp(1 - (float) st.pos.distanceTo(pos) / 48f, 0, 1);
            if (fall <= 0) continue;
            float a = 0;
            // Transform: 0.08 before t 22, then 0.15 rising with k², plus a charge term in the
            // last twelve ticks.
            if (st.t > 0 && st.t < 110) {
                float t = st.t + partial, k = FxDraw.phase(t, 22, 110), charge = FxDraw.phase(t, 98, 110);
                // A whisper on approach, the rig straining by the climb, then the last tremor.
                a += (t >= 22 ? 0.15f + 0.55f * k * k : 0.08f) + 1.1f * charge * charge;
            }
            // Burst kick starts at 3.2 and decays with a six-tick time constant.
            if (st.burstAge >= 0) a += 3.2f * (float) Math.exp(-(st.burstAge + partial) / 6f);
            if (st.landAge >= 0) a += 1.2f * (float) Math.exp(-(st.landAge + partial) / 3f);
            if (st.rise > 0) { // the causeway feels her standing up
                float t = st.rise + partial;
                a += 0.12f * FxDraw.phase(t, 50, 112)
                        + 0.6f * FxDraw.phase(t, 112, 118) * (1 - FxDraw.phase(t, 168, 172));
            }
            if (st.roarAge >= 0) a += 3.6f * (float) Math.exp(-(st.roarAge + partial) / 7f);
            // Death adds two sustained tremors and sharp decaying hits at 100, 122, 144 and 201,
            // plus the escape curve and a hold over 150..196.
            if (st.death >= 0) { // the death beats
                float d = st.death + partial;
                a += 0.35f * FxDraw.phase(d, 14, 20) * (1 - FxDraw.phase(d, 44, 54));
                a += 0.55f * FxDraw.phase(d, 58, 66) * (1 - FxDraw.phase(d, 100, 102));
                a += d >= 100 ? 2.2f * (float) Math.exp(-(d - 100) / 4f) : 0;
                a += d >= 122 ? 1.6f * (float) Math.exp(-(d - 122) / 4f) : 0;
                a += d >= 144 ? 2.0f * (float) Math.exp(-(d - 144) / 4f) : 0;
                a += 0.35f * HollowSaint.escape(d);
                a += 0.8f * FxDraw.phase(d, 150, 154) * (1 - FxDraw.phase(d, 192, 196));
                a += d >= 201 ? 3.0f * (float) Math.exp(-(d - 201) / 5f) : 0;
            }
            total += a * fall * fall;
        }
        return total;
    }

    /**
     * Cough recoil is applied before any early return. Swim sway needs no saints. Shake sums this
     * class, MendedFx and BloomHud, scales by the screen-effect option, and drives each axis with
     * sines at different frequencies.
     */
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (CoughFx.active()) { // cough recoil
            float[] c = CoughFx.angles(event.getPartialTick());
            event.setYaw(event.getYaw() + c[0]);
            event.setPitch(event.getPitch() + c[1]);
            event.setRoll(event.getRoll() + c[2]);
        }
        if (SAINTS.isEmpty() && !MendedFx.active() && !BloomHud.active()
                && !SwimFx.active()) return;
        var mc = Minecraft.getInstance();
        if (mc.level == null) return;
        float partial = event.getPartialTick();
        // Wrapping game time at 24000 keeps the float small, so the sine arguments keep their
        // precision.
        float time = (mc.level.getGameTime() % 24000) + partial;
        if (SwimFx.active()) {
            float[] swim = SwimFx.angles(time);
            event.setYaw(event.getYaw() + swim[0]);
            event.setPitch(event.getPitch() + swim[1]);
            event.setRoll(event.getRoll() + swim[2]);
        }
        // Checked again because swim alone passes the first test but has no shake to add.
        if (SAINTS.isEmpty() && !MendedFx.active() && !BloomHud.active()) return;
        float amp = (shake(event.getCamera().position(), partial)
                + MendedFx.shake(event.getCamera().position(), partial)
                + BloomHud.shake(event.getCamera().position(), partial))
                * mc.options.screenEffectScale().get().floatValue();
        // Amplitudes under 0.001 leave the angles untouched.
        if (amp < 0.001f) return;
        event.setYaw(event.getYaw() + amp * (0.6f * Mth.sin(time * 1.9f) + 0.4f * Mth.sin(time * 3.7f + 1.3f)));
        event.setPitch(event.getPitch() + amp * (0.6f * Mth.sin(time * 2.3f + 0.7f) + 0.4f * Mth.sin(time * 4.1f + 2.1f)));
        event.setRoll(event.getRoll() + amp * 0.7f * Mth.sin(time * 2.9f + 0.4f));
    }

    /** The lens: narrowed while she transforms or climbs, punched out at the burst and the roar. */
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (SAINTS.isEmpty() || !event.usedConfiguredFov()) return;
        Vec3 pos = event.getCamera().position();
        float partial = event.getPartialTick(), tension = 0, kick = 0;
        for (State st : SAINTS.values()) {
            float fall = Mth.clamp(1 - (float) st.pos.distanceTo(pos) / 40f, 0, 1);
            if (st.t > 0 && st.t < 110)
                tension = Math.max(tension, FxDraw.smooth(FxDraw.phase(st.t + partial, 22, 110)) * fall);
            if (st.burstAge >= 0)
                kick = Math.max(kick, (float) Math.exp(-(st.burstAge + partial) / 4f) * fall);
            if (st.rise > 0) // the climb: the lens closes in
                tension = Math.max(tension, FxDraw.smooth(FxDraw.phase(st.rise + partial, 50, 172)) * 0.7f * fall);
            if (st.roarAge >= 0) // and the roar: one clean push of the plane
                kick = Math.max(kick, (float) Math.exp(-(st.roarAge + partial) / 5f) * fall);
        }
        if (tension <= 0 && kick <= 0.001f) return;
        float scale = Minecraft.getInstance().options.fovEffectScale().get().floatValue();
        // Example: tension 1, no kick and effect scale 1 gives 0.91, so 70 degrees becomes 63.7.
        float f = 1.0f + (-0.09f * tension + 0.16f * kick) * scale; // tension narrows, kicks widen
        event.setFOV(event.getFOV() * f);
    }

    /** Summed atmosphere state: darkness / flash / claustrophobia / hell presence / hell flash. */
    private static float[] air(Vec3 pos, float partial) {
        float dark = 0, flash = 0, close = 0, hell = 0, hellFlash = 0;
        for (State st : SAINTS.values()) {
            float fall = Mth.clamp(1 - (float) st.pos.distanceTo(pos) / 48f, 0, 1);
            if (fall <= 0) continue;
            if (st.t > 0) {
                float t = st.t + partial;
                // During the transform the darkness rises over 10..40; after 110 it fades linearly
                // to 0 at 140.
                float d = st.t < 110 ? FxDraw.smooth(FxDraw.phase(t, 10, 40))
                        : 1 - FxDraw.phase(t, 110, 140);
                dark = Math.max(dark, d * 0.85f * fall);
                if (st.t < 110) close = Math.max(close, FxDraw.smooth(FxDraw.phase(t, 22, 110)) * fall);
            } else if (st.dark) dark = Math.max(dark, 0.30f * fall);
            if (st.burstAge >= 0) flash = Math.max(flash, (float) Math.exp(-(st.burstAge + partial) / 2.5f) * fall);
            if (st.rise > 0) { // she stands up: the causeway goes to shadow around her
                float t = st.rise + partial;
                dark = Math.max(dark, FxDraw.smooth(FxDraw.phase(t, 6, 50)) * 0.6f * fall);
                close = Math.max(close, FxDraw.smooth(FxDraw.phase(t, 50, 172)) * 0.7f * fall);
            }
            if (st.roarAge >= 0) { // the roar flashes, then the dark fades back
                flash = Math.max(flash, (float) Math.exp(-(st.roarAge + partial) / 3f) * fall);
                // After the roar, darkness holds at 0.6 until roarAge 10, then fades out by 50.
                dark = Math.max(dark, 0.6f * (1 - FxDraw.phase(st.roarAge + partial, 10, 50)) * fall);
            }
            if (st.death >= 0) { // dying: hell presence rises, then a whiteout
                float d = st.death + partial;
                // The hell tint rises over 14..39 of death progress and fades over 201..221, while
                // the whiteout starts at 201.
                hell = Math.max(hell, FxDraw.smooth(FxDraw.phase(d, 14, 39))
                        * (1 - FxDraw.smooth(FxDraw.phase(d, 201, 221))) * fall);
                if (d >= 201) hellFlash = Math.max(hellFlash,
                        (float) Math.exp(-(d - 201) / 2.5f) * fall);
            }
        }
        return new float[]{dark, flash, close, hell, hellFlash};
    }

    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (SAINTS.isEmpty()) return;
        float[] a = air(event.getCamera().position(), event.getPartialTick());
        // The scale factors keep flash, hell and whiteout from fully replacing the fog colour;
        // darkness tops out at 0.85 from a transform.
        float dark = a[0], flash = a[1] * 0.8f, hell = a[3] * 0.6f, hellFlash = a[4] * 0.8f;
        if (dark <= 0 && flash <= 0 && hell <= 0 && hellFlash <= 0) return;
        // Example: dark 0.85 on a red of 0.7 gives 0.7 + 0.85 × (0.035 - 0.7) ≈ 0.135.
        float r = Mth.lerp(dark, event.getRed(), 0.035f);
        float g = Mth.lerp(dark, event.getGreen(), 0.0f);
        float b = Mth.lerp(dark, event.getBlue(), 0.06f);
        // Hell tint while she dies.
        r = Mth.lerp(hell, r, 0.20f);
        g = Mth.lerp(hell, g, 0.025f);
        b = Mth.lerp(hell, b, 0.0f);
        // Each lerp starts from the previous result, so later layers override earlier ones, and
        // the whiteout is applied last.
        r = Mth.lerp(flash, r, 0.8f);
        g = Mth.lerp(flash, g, 0.55f);
        b = Mth.lerp(flash, b, 1.0f);
        // Then the final whiteout.
        event.setRed(Mth.lerp(hellFlash, r, 1f));
        event.setGreen(Mth.lerp(hellFlash, g, 0.45f));
        event.setBlue(Mth.lerp(hellFlash, b, 0.12f));
    }

    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (SAINTS.isEmpty()) return;
        float close = air(event.getCamera().position(), event.getPartialTick())[2];
        if (close <= 0) return;
        // Example: close 1 with a far plane of 192 gives 192 + 0.85 × (22 - 192) ≈ 47.5.
        float end = Mth.lerp(close * 0.85f, event.getFarPlaneDistance(), 22f); // pull the fog in
        // The far plane is only ever pulled in; when it is already under 22 the lerp would push it
        // out, so this check skips that case.
        if (end < event.getFarPlaneDistance()) {
            event.setFarPlaneDistance(end);
            // The near plane is kept at or below 10 % of the new far distance, so it can never
            // pass the far plane.
            event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), end * 0.1f));
        }
    }
}
