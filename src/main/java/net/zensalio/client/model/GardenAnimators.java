/*
 * Poses four plant-like creature models each frame from a CreepyRenderState: a humanoid gardener
 * carrying shears, a small walking sprout, a large flower and a giant flytrap. Each animator
 * collects its model parts in setup and sets their rotations, offsets and scales in animate. Dying
 * is checked before anything else, then actions, then numbered moves timed by the state's move
 * time. The gardener builds a shears pose in body space and maps it into the chest's frame. The
 * Reach solver then bends each arm so its hand closes on a handle, and a per-entity memory fades
 * the shears from one move into the next. The flower and the flytrap share Core, which pulses
 * optional lump and vein parts around a central body.
 */
package net.zensalio.client.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.zensalio.client.CreepyRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holder only: the private constructor stops instances, and all behaviour sits in the nested
 * animators and helpers.
 */
public final class GardenAnimators {
    private GardenAnimators() {}

    /**
     * Each frame animate takes exactly one branch (dying, tending, watching, a numbered move, or
     * idle and walking), poses the body, then calls hands(), which places the shears and solves
     * both arms onto their handles. afterFade then blends the shears from the previous move's last
     * pose toward this frame's pose.
     */
    public static final class Gardener extends CreatureAnimator {
        private Biped biped;
        private ModelPart face, hat, shears;
        private ModelPart bladeA, bladeB, haftA, haftB;
        private ModelPart coatTail, flapR, flapL, sideR, sideL;
        /**
         * Five petal leaves, all set together by petals() or, while dying, directly by death().
         */
        private final ModelPart[] petals = new ModelPart[5];
        private final ModelPart[] tendrils = new ModelPart[3];
        /**
         * Four fingers per hand; fingers() varies each finger's curl slightly by its index.
         */
        private final ModelPart[] fingersR = new ModelPart[4], fingersL = new ModelPart[4];
        private ModelPart thumbR, thumbL;
        private ModelPart chestHeart;
        /**
         * Arm solvers for the right and left sides; the side sign given to each mirrors the handle
         * direction and the pole inside Reach.
         */
        private Reach reachR, reachL;
        // Rest position of the hips, captured at setup.
        private float hipsX, hipsY, hipsZ;

        @Override
        protected void setup() {
            // The biped must exist first, because the Reach solvers and the hip rest values below
            // read its parts.
            biped = new Biped(m);
            chestHeart = o("chest_heart");
            face = b("face");
            hat = b("hat");
            shears = b("shears");
            bladeA = b("blade_a");
            bladeB = b("blade_b");
            haftA = b("haft_a");
            haftB = b("haft_b");
            coatTail = b("coat_tail");
            flapR = b("coat_flap_r");
            flapL = b("coat_flap_l");
            sideR = b("coat_side_r");
            sideL = b("coat_side_l");
            for (int i = 0; i < 5; i++) petals[i] = b("petal_" + i + "_leaf");
            for (int i = 0; i < 3; i++) tendrils[i] = b("tendril_" + i);
            for (int i = 0; i < 4; i++) {
                fingersR[i] = b("finger_r" + i);
                fingersL[i] = b("finger_l" + i);
            }
            thumbR = b("thumb_r");
            thumbL = b("thumb_l");
            // Right arm gets side −1 and left +1, so one set of pole values and one handle frame
            // serve both arms mirror-wise.
            reachR = new Reach(biped.armR, biped.foreR, biped.handR, -1f);
            reachL = new Reach(biped.armL, biped.foreL, biped.handL, 1f);
            // Captured once at setup so toChest can measure how far the current pose has moved the
            // hips from rest.
            hipsX = biped.hips.x;
            hipsY = biped.hips.y;
            hipsZ = biped.hips.z;
        }

        /**
         * A pose of the shears: grip centre, blade direction and side direction.
         * Directions are normalised on construction; {@link #place} rebuilds an
         * orthonormal basis from them.
         */
        static final class Hold {
            /**
             * Grip centre, then unit blade direction, then unit side direction.
             */
            float cx, cy, cz, dx, dy, dz, sx, sy, sz;
            /** 1 when the shears stay put in the world, 0 when they ride with the hips. */
            float fixed;

            /**
             * Empty hold for the scratch instances, always filled by set before use.
             */
            Hold() {}

            Hold(float cx, float cy, float cz, float dx, float dy, float dz,
                 float sx, float sy, float sz, float fixed) {
                // Both vectors are divided by their lengths here, so direction and side must be
                // non-zero; every constant below passes non-zero vectors.
                float dl = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
                this.cx = cx;
                this.cy = cy;
                this.cz = cz;
                this.dx = dx / dl;
                this.dy = dy / dl;
                this.dz = dz / dl;
                this.sx = sx / sl;
                this.sy = sy / sl;
                this.sz = sz / sl;
                this.fixed = fixed;
            }

            /**
             * Copies every component, fixed included, and returns this so calls chain.
             */
            Hold set(Hold o) {
                cx = o.cx;
                cy = o.cy;
                cz = o.cz;
                dx = o.dx;
                dy = o.dy;
                dz = o.dz;
                sx = o.sx;
                sy = o.sy;
                sz = o.sz;
                fixed = o.fixed;
                return this;
            }

            /**
             * Moves each component linearly toward o; t at or below 0 leaves the hold as it is and
             * t at or above 1 copies o exactly. The vectors are not renormalised, so a blend can
             * come out shorter: halfway from (0,0,−1) to (0,1,0) gives (0,0.5,−0.5). place()
             * normalises again before use.
             */
            Hold mix(Hold o, float t) {
                if (t <= 0f) return this;
                if (t >= 1f) return set(o);
                cx += (o.cx - cx) * t;
                cy += (o.cy - cy) * t;
                cz += (o.cz - cz) * t;
                dx += (o.dx - dx) * t;
                dy += (o.dy - dy) * t;
                dz += (o.dz - dz) * t;
                sx += (o.sx - sx) * t;
                sy += (o.sy - sy) * t;
                sz += (o.sz - sz) * t;
                fixed += (o.fixed - fixed) * t;
                return this;
            }

            /**
             * Shifts the grip centre only; both directions stay as they are.
             */
            Hold move(float x, float y, float z) {
                cx += x;
                cy += y;
                cz += z;
                return this;
            }

            /** Swing about the up axis through (px, pz), rotating both vectors and the point. */
            Hold turn(float a, float px, float pz) {
                // Worked: a = π/2 about the origin takes a centre at x 1, z 0 to x 0, z −1, and
                // turns a direction (1,0,0) into (0,0,−1).
                float c = Mth.cos(a), s = Mth.sin(a), x = cx - px, z = cz - pz;
                cx = px + x * c + z * s;
                cz = pz - x * s + z * c;
                float t = dx * c + dz * s;
                dz = -dx * s + dz * c;
                dx = t;
                t = sx * c + sz * s;
                sz = -sx * s + sz * c;
                sx = t;
                return this;
            }

            /** Tilt both vectors about the X axis. */
            Hold tip(float a) {
                // The centre does not move; only the blade and side vectors tilt. Worked: a = 0.1
                // turns a blade (0,0,−1) into about (0, 0.0998, −0.995).
                float c = Mth.cos(a), s = Mth.sin(a), y = dy * c - dz * s;
                dz = dy * s + dz * c;
                dy = y;
                y = sy * c - sz * s;
                sz = sy * s + sz * c;
                sy = y;
                return this;
            }
        }

        /**
         * Each pose gives centre, blade direction, side direction and fixed flag, and the
         * constructor normalises the two vectors. Only TENDING, DRIVEN, PLANTED and DROPPED have
         * fixed set to 1. As the chain mixes toward one of them, toChest stops moving the shears
         * with the hips and adds the ground lift instead.
         */
        private static final Hold GUARD  = new Hold(0, -30.0f, -10f,  0, -0.35f, -1, 1, 0, 0, 0);
        private static final Hold LOW    = new Hold(0, -27.5f, -8.5f, 0,  0.8f, -0.6f, 1, 0, 0, 0);
        private static final Hold WATCH  = new Hold(0, -25.5f, -8.5f, 0,  1.0f, -0.1f, 1, 0, 0, 0);
        private static final Hold JAB    = new Hold(0, -33f,   -17f,   0, -0.1f, -1,   1, 0, 0, 0);
        private static final Hold RAISED = new Hold(0, -39f,  -12f,   0, -0.15f,-1,   1, -0.75f, 0, 0);
        private static final Hold BITE   = new Hold(0, -36f,  -19f,   0,  0.05f,-1,   1, -0.75f, 0, 0);
        private static final Hold HIGH   = new Hold(0, -49f,  -12f,   0,  0.9f,-0.4f, 1, 0, 0, 0);
        private static final Hold DRIVEN = new Hold(0, -21f, -15.5f,  0, 0.96f, -0.28f, 1, 0, 0, 1);
        private static final Hold PLANTED= new Hold(0, -17f, -14f,    0,  1.0f,-0.12f, 1, 0, 0, 1);
        private static final Hold SCYTHE = new Hold(0, -35f, -14f,    0, 0.04f, -1,   1, 0, 0, 0);
        private static final Hold OUT    = new Hold(-7.5f,-35f,-9.5f, -1,0.06f,-0.45f,0.45f,0,-1, 0);
        private static final Hold ROAR   = new Hold(0, -41f, -12f,    0, -0.75f,-0.66f,1,0,0,0);
        private static final Hold CALLING= new Hold(0, -45f,-16f,     0,-0.85f,-0.53f,1,0,0,0);
        private static final Hold COUCH  = new Hold(-6.5f,-30f,-5.0f, 0.12f,-0.05f,-1,1,0,0,0);
        private static final Hold STAB   = new Hold(-1.5f,-35f,-21f,  0.04f,-0.02f,-1,1,0,0,0);
        private static final Hold TENDING= new Hold(0, -21f, -14f,   0, 0.72f,-0.69f, 1,0,0,1);
        private static final Hold CARRIED= new Hold(-10.5f,-27f,-5.0f, 0.05f,1,-0.25f, 1,0,0,0);
        private static final Hold DROPPED= new Hold(-11f,-1.1f,-8.0f,-0.25f,0,-1, 1,0,-0.25f, 1);
        /**
         * h is the working hold each branch builds by chaining set, mix, move, turn and tip. c
         * receives its chest-space copy in hands() and the blended pose in afterFade. Both are
         * reused every frame, so their contents only hold until the next call.
         */
        private final Hold h = new Hold();
        private final Hold c = new Hold();

        /** Per-entity pose memory, used to fade from one move into the next. */
        private static final class Memory {
            /**
             * Starts at MIN_VALUE. A key change only starts a fade once seen is true, so an
             * entity's first frame never fades.
             */
            int key = Integer.MIN_VALUE;
            /** False until a pose has been recorded for this entity. */
            boolean seen;
            /**
             * from is where the current fade starts, now is this frame's resolved target, and last
             * is kept in the field below.
             */
            final Hold from = new Hold();
            final Hold now = new Hold();
            /** Last frame's resolved pose, carried into the next move. */
            final Hold last = new Hold();
            /**
             * Right and left grip weights that pair with the from, now and last poses.
             */
            float fromR, fromL, nowR, nowL, lastR, lastL;
            /** Heart phase, the running total of the beat rate, and the time it was last advanced. */
            float beatP, beatT = Float.NaN;
        }

        /**
         * Keyed by entity id so several entities animated by this instance keep separate fades and
         * heart phases.
         */
        private final Map<Integer, Memory> memories = new HashMap<>();
        /**
         * The memory of the entity being animated, set first thing in animate and read by hands()
         * and afterFade.
         */
        private Memory mem;

        /**
         * Fetches or creates the entity's memory. When the move key changes after a pose has been
         * recorded, the last resolved pose becomes the start of the new fade. A move change in the
         * middle of a fade therefore starts from the half-blended pose and does not jump.
         */
        private Memory memory(CreepyRenderState s) {
            Memory mm = memories.get(s.entityId);
            if (mm == null) {
                // Once the map holds 65 entries the next new id empties it first, so it never
                // grows past 65. Dropped entities just restart without a fade or heart history.
                if (memories.size() > 64) memories.clear();
                mm = new Memory();
                memories.put(s.entityId, mm);
            }
            int key = moveKey(s);
            if (mm.seen && key != mm.key) {
                mm.from.set(mm.last);
                mm.fromR = mm.lastR;
                mm.fromL = mm.lastL;
            }
            mm.key = key;
            return mm;
        }

        /** Place the shears at a hold, reach the hands for them and shape the fingers. */
        private void hands(CreepyRenderState s, Hold hold, float gripR, float gripL, float freeR, float freeL) {
            // The ground lift is only fetched for holds with some fixed weight. For a fully
            // carried hold toChest multiplies the lift by zero anyway, so passing 0 gives the same
            // result.
            toChest(hold, c, hold.fixed > 0f ? m.liftNow(s) : 0f);
            place(c);
            reach(gripR, gripL);
            fingers(fingersR, thumbR, freeR, gripR);
            fingers(fingersL, thumbL, freeL, gripL);
            Memory mm = mem;
            mm.now.set(c);
            mm.nowR = gripR;
            mm.nowL = gripL;
            if (!mm.seen) {
                mm.seen = true;
                mm.last.set(c);
                mm.lastR = gripR;
                mm.lastL = gripL;
            }
        }

        /** Blend the shears and grips from the previous move's last pose into the current one. */
        @Override
        protected void afterFade(CreepyRenderState s, float fade) {
            Memory mm = mem;
            // Returns before any memory exists or before hands() has recorded a pose, leaving the
            // pose from animate untouched.
            if (mm == null || !mm.seen) return;

            // Worked: fade 0.25 puts the shears a quarter of the way from the old move's last pose
            // toward this frame's pose, places them again and re-solves both arms. That blended
            // pose is saved as last, so a further change starts from it. At fade 1 the pose from
            // animate stands and is simply recorded.
            if (fade < 1f) {
                c.set(mm.from).mix(mm.now, fade);
                float r = lerp(fade, mm.fromR, mm.nowR);
                float l = lerp(fade, mm.fromL, mm.nowL);
                place(c);
                reach(r, l);
                mm.last.set(c);
                mm.lastR = r;
                mm.lastL = l;
            } else {
                mm.last.set(mm.now);
                mm.lastR = mm.nowR;
                mm.lastL = mm.nowL;
            }
        }

        /**
         * Scratch matrix and vector that toChest overwrites on every call.
         */
        private final Matrix4f chestOf = new Matrix4f();
        private final Vector3f tmp = new Vector3f();

        /** Transform a hold from body space into the chest's local space. */
        private void toChest(Hold b, Hold out, float lift) {
            Matrix4f mt = chestOf.identity();
            // Parent before child: hips first, chest last, matching how the three parts nest.
            for (ModelPart p : new ModelPart[]{biped.hips, biped.torso, biped.chest}) {
                mt.translate(p.x, p.y, p.z).rotateZYX(p.zRot, p.yRot, p.xRot).scale(p.xScale, p.yScale, p.zScale);
            }
            mt.invert();
            // Carried holds follow the hips' offset; fixed ones take the ground lift instead.
            float carried = 1f - clamp(b.fixed, 0f, 1f);
            float px = b.cx + (biped.hips.x - hipsX) * carried;
            float py = b.cy + (biped.hips.y - hipsY) * carried + lift * (1f - carried);
            float pz = b.cz + (biped.hips.z - hipsZ) * carried;
            Vector3f v = mt.transformPosition(px, py, pz, tmp);
            out.cx = v.x;
            out.cy = v.y;
            out.cz = v.z;
            // transformDirection ignores translation, so the blade and side vectors pick up only
            // the inverse rotation and scale.
            v = mt.transformDirection(b.dx, b.dy, b.dz, tmp);
            out.dx = v.x;
            out.dy = v.y;
            out.dz = v.z;
            v = mt.transformDirection(b.sx, b.sy, b.sz, tmp);
            out.sx = v.x;
            out.sy = v.y;
            out.sz = v.z;
            out.fixed = b.fixed;
        }

        /** Build an orthonormal basis from a hold and pose the shears part with it. */
        private void place(Hold hc) {
            float dl = (float) Math.sqrt(hc.dx * hc.dx + hc.dy * hc.dy + hc.dz * hc.dz);
            // A blade shorter than 0.0001 falls back to (0,0,−1).
            float dx = dl > 1e-4f ? hc.dx / dl : 0f;
            float dy = dl > 1e-4f ? hc.dy / dl : 0f;
            float dz = dl > 1e-4f ? hc.dz / dl : -1f;
            // Make the side vector perpendicular to the blade direction.
            float k0 = hc.sx * dx + hc.sy * dy + hc.sz * dz;
            float sx = hc.sx - k0 * dx, sy = hc.sy - k0 * dy, sz = hc.sz - k0 * dz;
            float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
            // If the side vector lies along the blade, the X axis is made perpendicular instead.
            // sl is floored at 0.001 so the division below never divides by zero.
            if (sl < 1e-3f) {
                k0 = dx;
                sx = 1f - k0 * dx;
                sy = -k0 * dy;
                sz = -k0 * dz;
                sl = Math.max(1e-3f, (float) Math.sqrt(sx * sx + sy * sy + sz * sz));
            }
            float fx = sx / sl, fy = sy / sl, fz = sz / sl;
            // Third axis of the basis.
            float hx = fy * dz - fz * dy, hy = fz * dx - fx * dz, hz = fx * dy - fy * dx;
            // Worked: a grip centre at the origin with blade (0,0,−1) puts the bolt at z −8.9.
            bx = hc.cx + dx * TO_BOLT;
            by = hc.cy + dy * TO_BOLT;
            bz = hc.cz + dz * TO_BOLT;
            // Side axis and blade axis as placed this frame; handle() maps handle points through
            // them.
            fxx = fx;
            fxy = fy;
            fxz = fz;
            fyx = dx;
            fyy = dy;
            fyz = dz;
            shears.x = bx;
            shears.y = by;
            shears.z = bz;
            // Side, blade and third axis are the columns of the rotation, and these three are its
            // ZYX Euler angles, matching the rotateZYX order in toChest. Example: side (1,0,0),
            // blade (0,1,0) and third (0,0,1) give all three angles 0.
            shears.yRot = (float) Math.asin(clamp(-fz, -1f, 1f));
            shears.xRot = (float) Math.atan2(dz, hz);
            shears.zRot = (float) Math.atan2(fy, fx);
        }

        // Distance from the grip centre to the shears' pivot bolt.
        private static final float TO_BOLT = 8.9f;
        /**
         * Output of handle(): grip position in slots 0 to 2, handle direction in 3 to 5. It is
         * overwritten for each hand in turn.
         */
        private final float[] grip = new float[6];
        /**
         * Bolt and axes from the latest place(); handle() is only meaningful after place() has run
         * this frame.
         */
        private float bx, by, bz;
        private float fxx, fxy, fxz, fyx, fyy, fyz;

        // Handle grip point, in the blade's local frame.
        private static final float HANDLE_X = 0.6f;
        /**
         * Worked: with both blades at zRot 0, a grip point lies 9.2 back along the blade from the
         * bolt and 0.6 to one side. The bolt is 8.9 ahead of the centre, so each hand closes 0.3
         * behind the hold centre.
         */
        private static final float HANDLE_Y = -9.2f;

        /** Write a handle's grip position and direction into {@link #grip}. */
        private void handle(ModelPart blade, ModelPart haft, float side) {
            float th = blade.zRot + haft.zRot;
            float c = Mth.cos(th), s = Mth.sin(th);
            float lx = side * HANDLE_X, ly = HANDLE_Y;
            float px = lx * c - ly * s;
            float py = lx * s + ly * c;
            grip[0] = bx + fxx * px + fyx * py;
            grip[1] = by + fxy * px + fyy * py;
            grip[2] = bz + fxz * px + fyz * py;
            // The handle direction is the local Y axis turned by th, that is (−sin th, cos th) in
            // the side and blade plane, without the bolt offset.
            float gpx = -fxx * s + fyx * c, gpy = -fxy * s + fyy * c, gpz = -fxz * s + fyz * c;
            grip[3] = gpx;
            grip[4] = gpy;
            grip[5] = gpz;
        }

        // Elbow pole direction, blended toward a target by weight.
        private float poleX, poleY, poleZ;
        /**
         * Weight 0 leaves the pole as it is and 1 replaces it. animate resets the pole every
         * frame, so blends never build up across frames. Calls must come before hands(), which
         * hands the pole to the solvers.
         */
        private void elbows(float x, float y, float z, float w) {
            poleX += (x - poleX) * w;
            poleY += (y - poleY) * w;
            poleZ += (z - poleZ) * w;
        }

        /**
         * Right hand goes to bladeA's handle and left hand to bladeB's. handle() overwrites grip,
         * so the right solve has to read it before the left handle is computed. A weight of 0
         * skips that arm, leaving whatever rotations the body pose gave it.
         */
        private void reach(float r, float l) {
            if (r > 0f) {
                handle(bladeA, haftA, -1f);
                reachR.grip(grip, poleX, poleY, poleZ, r);
            }
            if (l > 0f) {
                handle(bladeB, haftB, 1f);
                reachL.grip(grip, poleX, poleY, poleZ, l);
            }
        }

        private void petals(float open, float t, float flutter) {
            // 0..1 opens the bloom, 1..2 flares it further back.
            float a = open <= 1f ? lerp(open, 0.55f, -0.15f) : lerp(open - 1f, -0.15f, -1.05f);
            for (int i = 0; i < 5; i++) {
                // Each petal adds a slow ±0.04 sway and, scaled by flutter, a fast ±0.3 quiver,
                // with phases shifted by index so the petals never move in unison.
                float w = sin(t * 0.07f + i * 1.3f) * 0.04f + flutter * sin(t * 2.3f + i * 2.1f) * 0.3f;
                rot(petals[i], a + w, 0, 0);
            }
        }

        /**
         * Opens the blades symmetrically, bladeA by −0.5·open and bladeB by +0.5·open about z, so
         * open 1 spreads them 1 rad apart and negative values cross them slightly. handle() reads
         * these angles.
         */
        private void blades(float open) {
            rot(bladeA, 0, 0, -open * 0.5f);
            rot(bladeB, 0, 0, open * 0.5f);
        }

        /**
         * The third argument is the relaxed curl, scaled from 0.9 of it on the first finger to 1.2
         * on the last. The fourth blends every finger toward a clenched −1.5 to −1.68 rad and
         * shrinks its height to 0.62. The thumb swings sideways by ±0.35 only as it closes; the
         * comparison against thumbR picks the sign for each hand.
         */
        private void fingers(ModelPart[] f, ModelPart thumb, float grip, float hold) {
            for (int i = 0; i < 4; i++) {
                rot(f[i], lerp(hold, grip * (0.9f + 0.1f * i), -1.5f - 0.06f * i), 0, 0);
                f[i].yScale = lerp(hold, 1f, 0.62f);
            }
            rot(thumb, lerp(hold, grip * 0.6f, -0.55f), 0, lerp(hold, 0, thumb == thumbR ? -0.35f : 0.35f));
        }

        /**
         * swing scales the stride sway of the front flaps, gust adds faster flutter, and flare
         * spreads the flaps and sides and lifts the tail. The walking amount and walk position add
         * lean and stride motion. With all three at 0 the coat only sways slowly.
         */
        private void coat(CreepyRenderState s, float swing, float gust, float flare) {
            float t = s.time, p = s.walkPos * 0.45f;
            float a = walkAmount(s);
            rot(coatTail, 0.18f * a + 0.05f * sin(t * 0.06f) + gust * 0.25f * sin(t * 0.5f) + flare * 0.5f,
                    0, 0.03f * sin(p));
            rot(flapR, -0.12f * a - swing * 0.2f * sin(p) - flare * 0.35f, 0, 0.04f * sin(t * 0.05f) + flare * 0.25f);
            rot(flapL, -0.12f * a + swing * 0.2f * sin(p) - flare * 0.35f, 0,-0.04f * sin(t * 0.05f) - flare * 0.25f);
            rot(sideR, 0.06f * a * sin(p)+ gust * 0.1f * sin(t * 0.43f), 0, flare * 0.3f);
            rot(sideL, -0.06f * a * sin(p) + gust * 0.1f * sin(t * 0.47f + 1), 0, -flare * 0.3f);
        }

        /**
         * Each of the three tendrils sways slowly with its own phase; gust adds a faster swing of
         * up to 0.2 rad.
         */
        private void tendrils(float t, float gust) {
            for (int i = 0; i < 3; i++) {
                rot(tendrils[i], sin(t * 0.05f + i * 1.7f) * 0.08f + gust * 0.2f * sin(t * 0.6f + i),
                        0, sin(t * 0.04f + i) * 0.06f);
            }
        }

        // Braced, knees bent stance, weighted by w.
        private void stance(float w) {
            if (w <= 0f) return;
            move(biped.hips, 0, 1.2f * w, 0);
            rot(biped.legR, -0.18f * w, 0.12f * w, 0.05f * w);
            rot(biped.legL, -0.12f * w, -0.12f * w, -0.05f * w);
            rot(biped.shinR, 0.30f * w, 0, 0);
            rot(biped.shinL, 0.26f * w, 0, 0);
            rot(biped.torso, 0.10f * w, 0, 0);
            rot(biped.chest, 0.08f * w, 0, 0);
        }

        /**
         * At full weight the hips drop 12.2 and shift 0.8, the shins fold about 1.6 rad and torso,
         * chest, neck and head pitch forward. Every offset is proportional to w, which wake and
         * the deaths use to rise out of or sink into the kneel.
         */
        private void kneel(CreepyRenderState s, float w) {
            if (w <= 0f) return;
            float t = s.time;
            move(biped.hips, 0, 12.2f * w, 0.8f * w);
            rot(biped.legR, -0.28f * w, 0.08f * w, 0);
            rot(biped.legL, -0.22f * w, -0.08f * w, 0);
            rot(biped.shinR, 1.62f * w, 0, 0);
            rot(biped.shinL, 1.56f * w, 0, 0);
            rot(biped.footR, -0.55f * w, 0, 0);
            rot(biped.footL, -0.50f * w, 0, 0);
            rot(biped.torso, (0.32f + 0.02f * sin(t * 0.05f)) * w, 0, 0);
            rot(biped.chest, 0.22f * w, 0, 0);
            rot(biped.neck, 0.18f * w, 0, 0);
            rot(biped.head, 0.34f * w, 0, 0.06f * w * sin(t * 0.03f));
        }

        // Periodic snip while tending.
        private float tendingSnip(float t) {
            // The cycle repeats every 1/0.045 ≈ 22.2 time units, and the envelope is read on the
            // cycle fraction from 0 to 1.
            float c = (t * 0.045f % 1f);
            return env(c, 0f, 0.35f, 0.55f, 0.62f);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            // Fetched before anything else: hands() and afterFade read mem, and the fade start
            // depends on this frame's move key.
            mem = memory(s);
            // Default elbow pole, reset every frame; elbows() only blends away from it.
            poleX = -0.55f;
            poleY = 0.45f;
            poleZ = 0.7f;
            float t = s.time;
            // The heart beats faster when threatened and slows to a stop while dying.
            float rate = s.dying > 0 ? Math.max(0f, 0.08f - s.dying * 0.001f)
                    : 0.055f + 0.04f * s.special + 0.02f * s.aggro;
            // Worked: calm and idle, the rate is 0.055, a beat every ~18.2 time units. With
            // special and aggro both 1 it is 0.115, about every 8.7.
            // The phase is the running total of the rate, so a changing rate (dying, aggro blending
            // in) slows or speeds the beat smoothly instead of jumping it many cycles.
            if (!Float.isNaN(mem.beatT)) mem.beatP = (mem.beatP + Math.max(0f, t - mem.beatT) * rate) % 1f;
            // The NaN start skips advancing on an entity's first frame, and max(0, …) makes time
            // running backwards add nothing.
            mem.beatT = t;
            float p = mem.beatP;
            // The heart swells in two Gaussian pulses: up to 1.16 at phase 0 and 1.08 at phase
            // 0.25. Worked: at p 0.1 the first term is 0.16·exp(−1.5625) ≈ 0.034 and the second is
            // under 0.001, so the scale is about 1.035.
            scale(chestHeart, 1f + 0.16f * (float) Math.exp(-(p / 0.08f) * (p / 0.08f))
                    + 0.08f * (float) Math.exp(-((p - 0.25f) / 0.07f) * ((p - 0.25f) / 0.07f)));
            // Reset every frame because devoured() hides the shears partway through its sequence.
            shears.visible = true;

            // Dying comes before actions and moves, and both death branches return, skipping the
            // idle tail below.
            if (s.dying > 0) { if (s.devoured) devoured(s); else death(s); return; }

            float over = s.special;

            // Action 1 returns before the move check, so tending overrides any move number. The
            // snip lifts the shears a little and closes the blades from 0.5 toward 0; both arms
            // grip fully, while the left fingers rest at a relaxed curl of only 0.2.
            if (s.action == 1) {
                // Tending: kneeling and snipping at a bloom.
                kneel(s, 1f);
                petals(0.35f + 0.15f * sin(t * 0.04f), t, 0);
                coat(s, 0, 0, 0);
                rot(coatTail, 1.05f, 0, 0);
                tendrils(t, 0);
                float snip = tendingSnip(t);
                h.set(TENDING).move(0, 0.6f * snip, -0.8f * snip).tip(0.05f * sin(t * 0.03f));
                blades(0.5f - 0.5f * snip);
                hands(s, h, 1, 1, 1, 0.2f);
                return;
            }

            // Action 2 holds the shears at WATCH with the blades almost shut; the left fingers
            // rest at a relaxed curl of 0.1.
            if (s.action == 2) {
                // Watching, head tilted.
                biped.look(yaw, pitch, 0.9f);
                rot(biped.head, 0, 0, 0.18f + twitch(t, 7f, 0.6f, 0.2f));
                petals(1f, t, 0);
                coat(s, 0, 0, 0);
                tendrils(t, 0);
                blades(0.04f);
                hands(s, h.set(WATCH), 1, 1, 1, 0.1f);
                return;
            }

            float a = s.aggro;

            // Numbered moves run only when the entity is neither dying nor in an action.
            if (s.move != 0) {
                moves(s, yaw, pitch, over);
                return;
            }

            biped.walk(s, 0.45f, 0.42f, 0, 0.55f, 0.9f);
            // Stance weight runs from 0.4 when calm to 1 at full aggro.
            stance(0.4f + 0.6f * a);
            biped.look(yaw, pitch, 0.7f);
            biped.breathe(t, 1.2f);
            rot(biped.head, 0, 0, twitch(t, 5f, 0.75f, 0.25f));

            // With special at 0 the petals open between 0.85 and 1.0 by aggro. At special 1 they
            // flare past 1 to about 1.5 ± 0.2.
            petals(lerp(over, 0.85f + 0.15f * a, 1.5f + 0.2f * sin(t * 0.3f)), t, 0);
            coat(s, 1, 0, 0);
            tendrils(t, 0);

            // The shears sway with the gait and drift slightly while standing.
            float walk = walkAmount(s), stride = sin(s.walkPos * 0.45f);
            // Standing blends LOW toward GUARD by 0.3 + 0.7·aggro; walking blends by only
            // 0.45·aggro. Worked: calm and standing, the shears sit 30% of the way to GUARD; calm
            // at a full walk they stay at LOW.
            h.set(LOW).mix(GUARD, lerp(walk, 0.3f + 0.7f * a, 0.45f * a))
                    .turn(0.06f * stride * walk, 0, 0)
                    .tip(0.05f * sin(t * 0.07f) * (1f - walk));
            // Worked: calm gives 0.14 ± 0.05 of blade opening, full aggro 0.35 ± 0.05.
            float open = 0.35f * (0.4f + 0.6f * a) + 0.05f * sin(t * 0.05f);
            float sw = swing(s);
            // A swing pulls the shears toward JAB, turns the chest and closes the blades to −0.05
            // at its peak.
            if (sw > 0f) {
                h.mix(JAB, sw);
                rot(biped.chest, 0.12f * sw, -0.12f * sw, 0);
                open = lerp(sw, open, -0.05f);
            }
            blades(open);
            hands(s, h, 1, 1, 1, 1);
        }

        /**
         * Each move times its choreography by moveTime and its continuous wobble by the state
         * time. Every case ends in hands(), so shears and arms are placed for every move number;
         * unknown numbers get a full brace at GUARD.
         */
        private void moves(CreepyRenderState s, float yaw, float pitch, float over) {
            float t = s.moveTime, tm = s.time;
            switch (s.move) {
                case 1 -> wake(s, t, tm);
                case 2 -> snip(s, t, tm, over);
                case 3 -> prune(s, t, tm, over);
                case 4 -> lash(s, t, tm, over);
                case 5 -> sow(s, t, tm, over);
                case 6 -> overgrow(s, t, tm);
                case 7 -> pollen(s, t, tm);
                case 8 -> roots(s, t, tm);
                case 9 -> call(s, t, tm);
                case 10 -> scissor(s, t, tm, over);
                case 11 -> impale(s, t, tm, over);
                case 12 -> whirl(s, t, tm, over);
                case 13 -> thrust(s, t, tm, over);
                default -> { stance(1f); blades(0.35f); hands(s, h.set(GUARD), 1, 1, 1, 1); }
            }
        }

        // Rises from kneeling, looks around, roars, then settles into guard.
        private void wake(CreepyRenderState s, float t, float tm) {
            // Knelt fades out from 4 to 30, up from 24 to 42, the lift from 6 to 32 and settle
            // from 48 to 64, with the roar window at 40, 44, 52 and 58.
            float knelt = 1f - smooth(phase(t, 4f, 30f));
            float up = smooth(phase(t, 24f, 42f));
            float lift = smooth(phase(t, 6f, 32f));
            float roar = env(t, 40f, 44f, 52f, 58f);
            float settle = smooth(phase(t, 48f, 64f));

            kneel(s, knelt);
            stance(settle * (1f - knelt));
            rot(biped.head, -0.30f * up * (1f - settle), 0.5f * env(t, 10f, 22f, 30f, 40f), 0);
            rot(biped.chest, -0.22f * roar, 0, 0);
            rot(biped.head, -0.45f * roar, 0, 0);
            petals(lerp(up, 0.35f, 1.0f) + 0.9f * roar, tm, roar);
            coat(s, 0, roar, roar);
            rot(coatTail, 1.05f * knelt, 0, 0);
            tendrils(tm, roar);
            // Each mix starts from the previous result, so later weights win. settle is scaled by
            // 1 − roar so the roar pose holds until it fades. Once settle is full and roar is gone
            // the weight reaches 1 and the shears are exactly GUARD.
            h.set(TENDING).mix(LOW, lift).mix(ROAR, roar).mix(GUARD, settle * (1f - roar));
            blades(0.25f * knelt + 1.35f * roar + 0.35f * settle * (1f - roar)
                    + 0.10f * sin(tm * 2.1f) * roar);
            hands(s, h, 1, 1, 1, 1);
        }

        private void snip(CreepyRenderState s, float t, float tm, float over) {
            // at is the bite frame: the raise, lunge and opening windows are all placed around 13.
            int at = 13;
            float raise = env(t, 0f, at - 3f, at + 2f, 26f);
            float lunge = env(t, at - 4f, at, at + 3f, at + 11f);
            // The opening window ends at the bite frame, so the blades close as the lunge reaches
            // its peak.
            float open = env(t, 1f, at - 4f, at - 1f, at);

            stance(1f - raise * 0.7f);
            move(biped.hips, 0, 0.8f * lunge, -2.0f * lunge);
            rot(biped.legR, 0.25f * lunge, 0, 0);
            rot(biped.legL, -0.55f * lunge, 0, 0);
            rot(biped.shinL, 0.45f * lunge, 0, 0);
            rot(biped.chest, 0.28f * lunge - 0.06f * raise, 0, 0);
            rot(biped.head, -0.10f * raise + 0.12f * lunge, 0, 0);
            petals(lerp(over, 1f, 1.6f) + 0.3f * lunge, tm, 0);
            coat(s, 0, lunge, 0);
            tendrils(tm, lunge);
            // GUARD rises toward RAISED, then BITE takes over by the lunge weight.
            h.set(GUARD).mix(RAISED, raise).mix(BITE, lunge);
            blades(0.35f * (1f - raise) + 1.15f * open - 0.05f * lunge);
            hands(s, h, 1, 1, 1, 1);
        }

        private void prune(CreepyRenderState s, float t, float tm, float over) {
            // at is the middle of the sweep; the arc runs from 13 to 21 and the return from 23 to
            // 32.
            int at = 17;
            float wind = env(t, 0f, at - 5f, at - 4f, at + 1f);
            float sweep = smooth(phase(t, at - 4f, at + 4f));
            float back = smooth(phase(t, at + 6f, 32f));
            float out = env(t, 0f, 8f, at + 6f, 32f);
            // turn winds up to +0.95 rad while wind is high and swings to −1.25 as the sweep
            // completes; back brings it to 0 from 23. Worked: sweep 0.5 with wind 0 gives −0.625
            // before back.
            float turn = lerp(sweep, 0.95f * wind, -1.25f) * (1f - back);

            stance(1f - out);
            move(biped.hips, 0, 1.6f * out, 0);
            rot(biped.legR, -0.25f * out, 0.2f * out, 0);
            rot(biped.legL,  0.15f * out, -0.2f * out, 0);
            rot(biped.shinR, 0.45f * out, 0, 0);
            rot(biped.shinL, 0.35f * out, 0, 0);
            rot(biped.torso, 0.06f * out, turn * 0.45f, 0);
            rot(biped.chest, 0.04f * out, turn * 0.55f, 0);
            rot(biped.head, 0, -turn * 0.6f, 0);
            petals(lerp(over, 1f, 1.6f), tm, 0);
            coat(s, 0, out, 0.6f * env(t, at - 4f, at, at + 2f, at + 10f));
            tendrils(tm, out);

            // The hold turns about the vertical axis through x 0, z 0, up to 1.35 times the body's
            // turn while out is full, so the shears trace a wider arc than the torso.
            h.set(GUARD).mix(SCYTHE, out).turn(turn * (1f + 0.35f * out), 0, 0);
            blades(0.35f + 0.75f * out);
            hands(s, h, 1, 1, 1, 1);
        }

        // Left arm winds up, flings and hauls back while the shears are carried in the right.
        private void lash(CreepyRenderState s, float t, float tm, float over) {
            // thr is the release frame and hold is when the haul ends.
            int thr = 12, hold = 32;
            float wind = env(t, 0f, thr - 3f, thr - 1f, thr + 1f);
            float fling = env(t, thr - 1f, thr + 1f, thr + 3f, thr + 8f);
            float haul = env(t, thr + 3f, thr + 8f, hold - 2f, hold + 4f);
            // heave moves between 0 and 1 in time with the haul, giving the pulling arm a rhythmic
            // tug.
            float heave = 0.5f + 0.5f * sin((t - thr) * 0.55f);
            float busy = env(t, 0f, 5f, hold + 2f, 44f);

            stance(1f - Math.max(wind, Math.max(fling, haul)) * 0.6f);
            rot(biped.chest, -0.10f * wind + 0.15f * fling - 0.12f * haul,
                    0.45f * wind - 0.20f * fling, 0);
            rot(biped.armL, 0.40f * wind - 1.55f * fling - 1.25f * haul + 0.25f * haul * heave,
                    0.3f * wind, -0.2f * wind);
            rot(biped.foreL, -0.9f * wind - 0.05f * fling - 0.35f * haul * heave, 0, 0);
            rot(biped.legL, -0.25f * haul, 0, 0);
            rot(biped.legR, 0.15f * haul, 0, 0);
            rot(biped.torso, -0.15f * haul, 0, 0);
            petals(lerp(over, 1f, 1.6f) + 0.2f * fling, tm, 0);
            coat(s, 0, haul, 0);
            tendrils(tm, fling);

            // busy moves the shears to CARRIED for the whole move so the left arm is free.
            h.set(GUARD).mix(CARRIED, busy);
            blades(0.35f * (1f - busy) + 0.05f);
            // The right hand keeps gripping. The left grip falls to 1 − busy so it lets go of the
            // shears. Its relaxed curl is 0.8·wind + haul, opening to −1 at the fling.
            hands(s, h, 1, 1 - busy, 1, lerp(fling, 0.8f * wind + 1.0f * haul, -1f));
        }

        // Left arm reaches, winds up and throws while the shears are carried in the right.
        private void sow(CreepyRenderState s, float t, float tm, float over) {
            int at = 17;
            float reach = env(t, 0f, 7f, 9f, 12f);
            float wind = env(t, 9f, 12f, 12.5f, at - 1f);
            float fling = env(t, at - 3f, at, at + 3f, at + 14f);
            // busy runs from 0 to 38, keeping the shears in the right hand until well after the
            // throw at 17.
            float busy = env(t, 0f, 5f, at + 10f, 38f);

            stance(1f - Math.max(reach, Math.max(wind, fling)) * 0.5f);
            rot(biped.armL, 0.2f * reach + 0.45f * wind - 1.7f * fling,
                    -0.4f * reach + 0.35f * wind, 0.2f * reach + 0.10f * wind - 1.0f * fling);
            rot(biped.foreL, -0.7f * reach - 1.2f * wind - 0.15f * fling, 0, 0);
            rot(biped.chest, 0.06f * reach, 0.35f * wind - 0.55f * fling, 0);
            rot(biped.torso, 0, 0.15f * wind - 0.25f * fling, 0);
            rot(biped.head, 0, -0.3f * fling, 0);
            petals(lerp(over, 1f, 1.6f),  tm, 0);
            coat(s, 0, fling, 0);
            tendrils(tm, fling);

            h.set(GUARD).mix(CARRIED, busy);
            blades(0.35f * (1f - busy) + 0.05f);
            // The left grip lets go while busy, and its fingers open from a curl of 1 to −1 as the
            // fling peaks.
            hands(s, h, 1, 1 - busy, 1, lerp(fling, 1f, -1f));
        }

        // Drops to a knee and drives the shears into the ground, strains, then roars.
        private void overgrow(CreepyRenderState s, float t, float tm) {
            // slam is when the shears hit the ground and roarAt when the roar starts; settle ramps
            // from 66 to 90.
            int slam = 30, roarAt = 46;
            float down = env(t, 0f, slam - 6f, roarAt - 4f, roarAt + 2f);
            float plunge = env(t, slam - 6f, slam, roarAt - 4f, roarAt + 2f);
            float strain = env(t, slam, slam + 3f, roarAt - 3f, roarAt);
            float roar = env(t, roarAt - 1f, roarAt + 3f, roarAt + 14f, roarAt + 30f);
            float settle = smooth(phase(t, roarAt + 20f, 90f));
            float raise = env(t, 0f, slam - 10f, slam - 5f, slam);
            float shake = sin(tm * 3.1f) * 0.05f * strain;

            stance(settle);
            move(biped.hips, 0, 7.0f * down, 0);
            rot(biped.legR, -0.15f * down, 0, 0);
            rot(biped.shinR, 1.45f * down, 0, 0);
            rot(biped.legL, -1.20f * down, 0, 0);
            rot(biped.shinL, 1.35f * down, 0, 0);
            rot(biped.torso, 0.45f * down - 0.15f * roar, 0, 0);
            rot(biped.chest, 0.30f * down + shake - 0.30f * roar, 0, 0);
            rot(biped.head, -0.40f * down - 0.50f * roar + shake * 2f, 0, 0);
            petals(lerp(smooth(phase(t, roarAt - 2f, roarAt + 4f)), 0.6f, 1.6f) + 0.3f * roar,
                    tm, roar + 0.5f * strain);
            coat(s, 0, roar + strain, roar);
            tendrils(tm, roar + strain);

            // raise lifts the GUARD hold up and forward and tips it before the plunge. PLANTED is
            // a fixed hold, so as plunge grows the shears stop following the hips and take the
            // ground lift. The shake is applied after PLANTED, so the planted shears jitter
            // sideways by up to 0.125.
            h.set(GUARD).move(0, -1.0f * raise, -5.0f * raise).tip(-0.6f * raise)
                    .mix(PLANTED, plunge).move(2.5f * shake, 0, 0).mix(ROAR, roar)
                    .mix(GUARD, settle * (1f - roar));
            // Nearly shut (0.08) while planted, opening to 1.45 during the roar.
            blades(0.08f * plunge + 0.35f * (1f - plunge) * (1f - roar) + 1.45f * roar);
            hands(s, h, 1, 1, 1, 1);
        }

        // Draws breath, then blows out with the petals flared.
        private void pollen(CreepyRenderState s, float t, float tm) {
            // draw builds from 0 to 12 and falls by 17, while blow rises from 14 and holds until
            // 38.
            float draw = env(t, 0f, 12f, 14f, 17f);
            float blow = env(t, 14f, 17f, 38f, 46f);
            float low = env(t, 0f, 8f, 38f, 52f);
            float heave = sin(tm * 0.9f) * 0.04f * blow;

            stance(1f);
            rot(biped.chest, -0.20f * draw + 0.22f * blow + heave, 0, 0);
            rot(biped.neck, -0.15f * draw + 0.20f * blow, 0, 0);
            rot(biped.head, -0.35f * draw + 0.20f * blow, 0, 0);
            petals(1.6f + 0.4f * blow - 0.2f * draw, tm, 0.25f * blow);
            coat(s, 0, blow, 0);
            tendrils(tm, blow);
            // The shears shift by −1.5 on y while drawing and by +1.5 on z while blowing, on top
            // of the low pose.
            h.set(GUARD).mix(LOW, low).move(0, -1.5f * draw, 1.5f * blow);
            blades(0.35f - 0.25f * low);
            hands(s, h, 1, 1, 1, 1);
        }

        // Raises the shears high and drives them into the ground.
        private void roots(CreepyRenderState s, float t, float tm) {
            int at = 19;
            float raise = env(t, 0f, at - 7f, at - 4f, at);
            // DRIVEN is a fixed hold, so the plunged shears stay at the ground lift while the hips
            // drop by 6.
            float plunge = env(t, at - 4f, at, 34f, 44f);
            float shake = sin(tm * 2.7f) * 0.04f * env(t, at, at + 2f, 32f, 34f);

            stance(1f - Math.max(raise, plunge));
            move(biped.hips, 0, 6.0f * plunge, 0);
            rot(biped.legR, -0.75f * plunge, 0, 0);
            rot(biped.shinR, 1.00f * plunge, 0, 0);
            rot(biped.legL, 0.10f * plunge, 0, 0);
            rot(biped.shinL, 0.80f * plunge, 0, 0);
            rot(biped.torso, 0.42f * plunge, 0, 0);
            rot(biped.chest, -0.12f * raise + 0.30f * plunge + shake, 0, 0);
            rot(biped.head, -0.20f * raise + 0.10f * plunge, 0, 0);
            petals(1.6f, tm, 0);
            coat(s, 0, plunge, 0);
            tendrils(tm, plunge);

            // The shake becomes a sideways offset of up to 0.24 units while the shears are held in
            // the ground.
            h.set(GUARD).mix(HIGH, raise).mix(DRIVEN, plunge)
                    .move(shake * 6f, 0, 0);
            blades(0.35f * (1f - Math.max(raise, plunge)) + 0.06f);
            hands(s, h, 1, 1, 1, 1);
        }

        // Head thrown back with the shears raised and opened.
        private void call(CreepyRenderState s, float t, float tm) {
            float c = env(t, 0f, 14f, 26f, 42f);
            float shriek = env(t, 12f, 16f, 24f, 32f);
            stance(1f - c);
            rot(biped.chest, -0.20f * c, 0, 0);
            rot(biped.head, -0.55f * c + 0.05f * sin(tm * 1.7f) * shriek, 0, 0);
            petals(1.2f + 0.6f * shriek, tm, shriek);
            coat(s, 0, c, 0.3f * c);
            tendrils(tm, shriek);
            h.set(GUARD).mix(CALLING, c);
            blades(0.35f + 1.25f * c + 0.12f * sin(tm * 1.3f) * shriek);
            // The elbow pole blends toward (−0.9, 0.4, 0.2) by c before hands() reads it.
            elbows(-0.9f, 0.4f, 0.2f, c);
            hands(s, h, 1, 1, 1, 1);
        }

        // Two snipping lunges, one from each side.
        private void scissor(CreepyRenderState s, float t, float tm, float over) {
            // Bite frames of the two lunges; each has its own step and opening windows.
            float a1 = 10, a2 = 19;
            float raise = env(t, 0f, a1 - 4f, a2 + 2f, 32f);
            float open1 = env(t, 1f, a1 - 3f, a1 - 1f, a1);
            float open2 = env(t, a1 + 1f, a2 - 3f, a2 - 1f, a2);
            float step1 = env(t, a1 - 3f, a1, a1 + 2f, a1 + 6f);
            float step2 = env(t, a2 - 3f, a2, a2 + 2f, a2 + 8f);
            float lunge = Math.max(step1, step2);

            stance(1f - raise * 0.7f);
            move(biped.hips, 0, 0.6f * lunge, -1.6f * lunge);
            rot(biped.legR, 0.25f * step1 - 0.40f * step2, 0, 0);
            rot(biped.legL, -0.45f * step1 + 0.25f * step2, 0, 0);
            rot(biped.shinL, 0.40f * step1, 0, 0);
            rot(biped.shinR, 0.40f * step2, 0, 0);
            rot(biped.chest, 0.25f * lunge, 0.18f * step1 - 0.18f * step2, 0);
            petals(lerp(over, 1f, 1.6f) + 0.3f * lunge, tm, 0.2f * lunge);
            coat(s, 0, lunge, 0);
            tendrils(tm, lunge);

            // The turn is +0.25 rad on the first step and −0.25 on the second, so the bites come
            // from opposite sides while the legs swap their lead.
            h.set(GUARD).mix(RAISED, raise).mix(BITE, lunge * 0.85f)
                    .turn(0.25f * step1 - 0.25f * step2, 0, 0);
            blades(0.30f * (1f - raise) + 1.20f * Math.max(open1, open2) - 0.05f * lunge);
            hands(s, h, 1, 1, 1, 1);
        }

        // Raises the shears, drives them down, then wrenches them free.
        private void impale(CreepyRenderState s, float t, float tm, float over) {
            int at = 18;
            // at is the strike frame; the drive holds until 26 and the wrench runs from 26 to 40.
            float raise = env(t, 0f, at - 8f, at - 4f, at);
            float drive = env(t, at - 4f, at, at + 8f, at + 14f);
            float wrench = env(t, at + 8f, at + 11f, at + 13f, 40f);
            float shake = sin(tm * 3.3f) * 0.05f * env(t, at, at + 1f, at + 8f, at + 10f);

            stance(1f - Math.max(raise, drive));
            move(biped.hips, 0, 4.0f * drive, -1.5f * drive);
            rot(biped.legR, -0.90f * drive, 0, 0);
            rot(biped.shinR, 1.10f * drive, 0, 0);
            rot(biped.legL, 0.25f * drive, 0, 0);
            rot(biped.shinL, 0.70f * drive, 0, 0);
            rot(biped.torso, 0.40f * drive - 0.1f * raise, 0, 0);
            rot(biped.chest, -0.15f * raise + 0.30f * drive + shake - 0.15f * wrench, 0, 0);
            rot(biped.head, -0.20f * raise + 0.25f * drive, 0, 0);
            petals(1.4f + 0.4f * drive, tm, drive);
            coat(s, 0, drive + wrench, 0.5f * drive);
            tendrils(tm, drive);

            // After the drive, wrench offsets the shears by −3 on y and tips them 0.2 rad to pull
            // them free.
            h.set(GUARD).mix(HIGH, raise).mix(DRIVEN, drive)
                    .move(shake * 6f, -3.0f * wrench, 0).tip(0.2f * wrench);
            blades(0.35f * (1f - Math.max(raise, drive)) + 0.04f);
            hands(s, h, 1, 1, 1, 1);
        }

        // Spins one and a half turns with the shears held out to the side.
        private void whirl(CreepyRenderState s, float t, float tm, float over) {
            float out = env(t, 0f, 6f, 26f, 34f);
            // Over 6 to 26 the whole rig turns −3π about y, one and a half turns; the shears move
            // with the body's frame.
            float spin = smooth(phase(t, 6f, 26f));

            stance(1f - out);
            rot(biped.rig, 0, -spin * (float) Math.PI * 3f, 0);
            move(biped.hips, 0, 1.4f * out, 0);
            rot(biped.legR, -0.2f * out, 0, 0.1f * out);
            rot(biped.legL, 0.2f * out, 0, -0.1f * out);
            rot(biped.shinR, 0.4f * out, 0, 0);
            rot(biped.shinL, 0.35f * out, 0, 0);
            rot(biped.torso, 0.05f * out, 0, 0);
            rot(biped.chest, 0, 0.25f * out * sin(t * 0.5f), 0);
            petals(lerp(over, 1f, 1.6f), tm, 0);
            coat(s, 0, out, 0.9f * out);
            tendrils(tm, out);

            h.set(GUARD).mix(OUT, out).tip(-0.08f * out * sin(t * 0.5f));
            blades(0.35f + 0.75f * out);
            hands(s, h, 1, 1, 1, 1);
        }

        // Couches the shears at the hip, then stabs forward.
        private void thrust(CreepyRenderState s, float t, float tm, float over) {
            int at = 11;
            // The couch window closes at the stab frame 11, and the stab holds until 14 and ends
            // by 26.
            float couch = env(t, 0f, at - 5f, at - 2f, at);
            float stab = env(t, at - 2f, at, at + 3f, 26f);

            stance(1f - Math.max(couch, stab));
            move(biped.hips, 0, 1.0f * stab, -3.0f * stab + 1.0f * couch);
            rot(biped.legR, 0.45f * stab - 0.10f * couch, 0, 0);
            rot(biped.legL, -0.75f * stab, 0, 0);
            rot(biped.shinL, 0.55f * stab, 0, 0);
            rot(biped.shinR, 0.25f * couch, 0, 0);
            rot(biped.torso, 0.20f * stab, -0.30f * couch + 0.15f * stab, 0);
            rot(biped.chest, 0.15f * stab, -0.25f * couch + 0.20f * stab, 0);
            petals(lerp(over, 1f, 1.6f) + 0.2f * stab, tm, 0);
            coat(s, 0, stab, 0);
            tendrils(tm, stab);

            h.set(GUARD).mix(COUCH, couch).mix(STAB, stab);
            // The elbow pole blends toward (−0.2, 0.35, 1.0) by the couch weight before hands()
            // reads it.
            elbows(-0.2f, 0.35f, 1.0f, couch);
            blades(0.35f * (1f - Math.max(couch, stab)) - 0.05f * Math.max(couch, stab));
            hands(s, h, 1, 1, 1, 1);
        }

        /**
         * Death by being devoured: drops the shears, falls to his knees, is pulled
         * onto his back, hangs, then claws and struggles.
         */
        private void devoured(CreepyRenderState s) {
            // Timed by the dying counter: wrap, drag and lift mark when he lands on his back, when
            // he hangs and when he claws.
            float d = s.dying;
            int wrap = 22, drag = 104, lift = 132;
            float fall = smooth(phase(d, 2f, 14f));
            float onBack = env(d, wrap - 6f, wrap + 2f, drag - 4f, drag + 8f);
            float hang = env(d, drag, drag + 10f, lift - 2f, lift + 6f);
            float claw = smooth(phase(d, lift - 2f, lift + 8f));
            float heave = 0.5f + 0.5f * sin(d * 0.9f);
            float struggle = sin(d * 1.6f) * claw;
            float letGo = smooth(phase(d, 0f, 3f));

            // The kneel fades out once any of onBack, hang or claw reaches 1, since each appears
            // as a (1 − w) factor.
            kneel(s, fall * (1f - onBack) * (1f - hang) * (1f - claw) );
            // On his back, arms raised and heaving.
            rot(biped.rig, -1.42f * onBack + 0.05f * onBack * heave, 0, 0.06f * onBack * sin(d * 0.5f));
            rot(biped.armR, -2.7f * onBack - 0.25f * onBack * heave + 0.3f * fall * (1f - onBack), 0, 0.3f * onBack);
            rot(biped.armL, -2.7f * onBack - 0.25f * onBack * (1f - heave) + 0.2f * fall * (1f - onBack), 0, -0.3f * onBack);
            rot(biped.head, -0.40f * onBack + 0.2f * onBack * sin(d * 0.7f), 0, 0.3f * onBack * sin(d * 0.31f));
            rot(biped.legR, -0.15f * onBack, 0, 0.1f * onBack);
            rot(biped.legL, -0.1f * onBack, 0, -0.1f * onBack);

            // Hanging limp.
            rot(biped.rig, 0.15f * hang, 0, 0);
            rot(biped.head, 0.70f * hang, 0, 0.20f * hang);
            rot(biped.armR, 0.15f * hang, 0, 0.1f * hang);
            rot(biped.armL, 0.15f * hang, 0, -0.1f * hang);
            rot(biped.legR, 0.1f * hang, 0, 0);
            rot(biped.legL, -0.05f * hang, 0, 0);

            // Clawing upward.
            rot(biped.armR, -2.9f * claw + 0.4f * struggle, 0, 0.35f * claw);
            rot(biped.armL, -2.9f * claw - 0.4f * struggle, 0, -0.35f * claw);
            rot(biped.head, -0.6f * claw, 0, 0.25f * struggle);
            rot(biped.chest, -0.25f * claw, 0, 0.1f * struggle);
            petals(lerp(claw, 1.6f + 0.3f * onBack, 2f), s.time, 0.6f * (onBack + claw));
            coat(s, 0, onBack + claw, 0.4f * claw);
            rot(coatTail, -0.5f * onBack, 0, 0);
            rot(hat, -0.4f * onBack, 0, 0.5f * onBack);
            tendrils(s.time, 0.6f + claw);

            // The shears fall to the ground and vanish soon after.
            float drop = smooth(phase(d, 3f, 8f));
            // drop reaches 1 by 8, squared so the fall speeds up; the part is hidden from 9 on.
            h.set(GUARD).mix(DROPPED, drop * drop);
            blades(0.35f + 0.25f * drop);
            float spread = -1.0f + 0.8f * Math.abs(struggle);
            // letGo reaches 1 by 3, which drops both grip weights to 0. From then on reach() skips
            // both arms and the rotations set above stand. The relaxed curls spread the fingers
            // toward −1 while clawing.
            hands(s, h, 1 - letGo, 1 - letGo, lerp(claw, 1f - 1.8f * fall, spread), lerp(claw, 0.2f, spread));
            shears.visible = d < 9f;
        }

        /** Ordinary death: drops the shears, sinks to his knees and bows while the petals wilt. */
        private void death(CreepyRenderState s) {
            float d = s.dying;
            float letGo = smooth(phase(d, 0.5f, 3.5f));
            // fall is not eased, so squaring it below makes the shears speed up until they reach
            // DROPPED at 11, where the bump gives one bounce up to 15.
            float fall = phase(d, 4f, 11f);
            float knees = smooth(phase(d, 10f, 34f));
            float bow = smooth(phase(d, 30f, 62f));
            float wilt = smooth(phase(d, 20f, 70f));

            kneel(s, knees);
            rot(biped.torso, 0.5f * bow, 0, 0);
            rot(biped.chest, 0.35f * bow, 0, 0);
            rot(biped.head, 0.55f * bow, 0, 0.15f * bow);
            rot(biped.armR, -0.25f * knees + 0.3f * bow, 0, 0.12f);
            rot(biped.armL, -0.3f * knees + 0.3f * bow, 0, -0.10f);
            rot(biped.foreR, -0.2f * letGo, 0, 0);
            rot(biped.foreL, -0.2f * letGo, 0, 0);
            // Petals wilt from −0.15 to 1.1 plus 0.15 per index, so higher-index petals droop
            // further.
            for (int i = 0; i < 5; i++) rot(petals[i], lerp(wilt, -0.15f, 1.1f + 0.15f * i), 0, 0);

            coat(s, 0, 0, 0);
            rot(coatTail, 1.05f * knees, 0, 0);
            rot(hat, 0.25f * bow, 0, -0.3f * bow);
            tendrils(s.time, 0);

            // The shears fall and bounce once on landing.
            h.set(GUARD).mix(DROPPED, fall * fall).move(0, -1.4f * bump(d, 11f, 15f), 0);
            blades(0.35f + 0.3f * fall);
            // The grips fade with letGo so the arms are released, and the right fingers open to
            // −0.8 once letGo is complete.
            hands(s, h, 1 - letGo, 1 - letGo, 1 - 1.8f * letGo, 0.2f);
        }

        @Override
        protected int moveKey(CreepyRenderState s) {
            // −2 for any kind of death, 1000 + move for a move, otherwise the action. Moves and
            // actions thus get separate keys, and switching from action 1 to move 1 still starts a
            // fade.
            if (s.dying > 0 || s.vanillaDeath > 0) return -2;
            return s.move != 0 ? 1000 + s.move : s.action;
        }

        @Override
        protected float plantWeight(CreepyRenderState s) {
            // 1 only when idle: no action, no move and not dying; every other case gives 0.
            return s.action == 0 && s.move == 0 && s.dying <= 0 ? 1f : 0f;
        }

        @Override
        protected boolean liftsOutOfGround(CreepyRenderState s) {
            return true;
        }
    }

    /**
     * Two-bone arm solver: places upper arm, forearm and hand so the hand closes on
     * a grip point with a given direction, bending the elbow toward a pole.
     */
    static final class Reach {
        /** Upper arm and forearm lengths. */
        private static final float UPPER = 10.5f, LOWER = 11f;
        /** Grip offset from the wrist, in the hand's frame. */
        private static final float GX = 0f, GY = 1.3f, GZ = -1.8f;
        /** Weights shaping the hand's up vector. */
        private static final float FINGERS_IN = 0.7f, FINGERS_DOWN = 0.7f, FINGERS_ALONG = 0.4f;

        /**
         * Any of these may be null, and grip() then does nothing.
         */
        final ModelPart arm, fore, hand;
        final float side;

        /**
         * x and y hold the hand's X and Y axes and z their cross product; u and v hold the solved
         * upper-arm and forearm directions. ra, rl and rf are 3×3 rotations stored column by
         * column.
         */
        private final float[] x = new float[3], y = new float[3], z = new float[3];
        private final float[] u = new float[3], v = new float[3];
        private final float[] ra = new float[9], rf = new float[9], rl = new float[9];

        Reach(ModelPart arm, ModelPart fore, ModelPart hand, float side) {
            this.arm = arm;
            this.fore = fore;
            this.hand = hand;
            this.side = side;
        }

        /** {@code g} is {x, y, z, dx, dy, dz}: the grip, then the handle's direction. */
        void grip(float[] g, float px, float py, float pz, float wt) {
            // Skips weights up to 0.001 and missing parts. The hand's X axis is the handle
            // direction flipped by side. Its Y axis mixes an inward-and-down bias with the
            // shoulder-to-grip direction. Each pass orthogonalises Y, finds the wrist that puts
            // the grip offset on g, solves the chain and re-aims Y along the new forearm. Arm,
            // forearm and hand rotations are then written with weight wt.
            if (wt <= 0.001f || arm == null || fore == null || hand == null) return;
            // The shoulder is taken as the arm part's pivot.
            float sx = arm.x, sy = arm.y, sz = arm.z;

            float[] X = x, Y = y;
            X[0] = -side * g[3];
            X[1] = -side * g[4];
            X[2] = -side * g[5];
            // If the handle direction is near zero, X falls back toward the X axis so the hand
            // frame is still defined.
            if (norm(X) < 1e-4f) X[0] = 1f;
            float ix = -side * FINGERS_IN, iy = FINGERS_DOWN;
            // The extra 0.0001 keeps a grip exactly at the shoulder from dividing by zero.
            float dl = (float) Math.sqrt((g[0] - sx) * (g[0] - sx) + (g[1] - sy) * (g[1] - sy) + (g[2] - sz) * (g[2] - sz)) + 1e-4f;
            Y[0] = ix + FINGERS_ALONG * (g[0] - sx) / dl;
            Y[1] = iy + FINGERS_ALONG * (g[1] - sy) / dl;
            Y[2] = FINGERS_ALONG * (g[2] - sz) / dl;

            // The hand frame depends on the forearm direction, so refine a few times.
            for (int it = 0; it < 3; it++) {
                square(Y, X);
                cross(z, X, Y);
                // The wrist is the grip minus the grip offset (0, 1.3, −1.8) taken in the current
                // hand frame.
                float wx = g[0] - (X[0] * GX + Y[0] * GY + z[0] * GZ);
                float wy = g[1] - (X[1] * GX + Y[1] * GY + z[1] * GZ);
                float wz = g[2] - (X[2] * GX + Y[2] * GY + z[2] * GZ);
                // The pole's x is mirrored by −side so the same pole values bend both elbows
                // mirror-wise.
                solve(sx, sy, sz, wx, wy, wz, px * -side, py, pz);
                // The third pass keeps Y as it is, so the X, Y and z used below are the ones the
                // final wrist was computed from.
                if (it < 2) {
                    y[0] = ix + FINGERS_ALONG * v[0];
                    y[1] = iy + FINGERS_ALONG * v[1];
                    y[2] = FINGERS_ALONG * v[2];
                }
            }

            // ra takes the Y axis onto the upper-arm direction. v is carried into the arm's frame
            // by ra's transpose, so rl is the forearm's rotation relative to the arm and rf =
            // ra·rl its full rotation.
            least(ra, u[0], u[1], u[2]);
            float lx = ra[0] * v[0] + ra[1] * v[1] + ra[2] * v[2];
            float ly = ra[3] * v[0] + ra[4] * v[1] + ra[5] * v[2];
            float lz = ra[6] * v[0] + ra[7] * v[1] + ra[8] * v[2];
            least(rl, lx, ly, lz);
            mul(rf, ra, rl);
            float[] c = rf;
            // The hand axes are carried into the forearm's frame the same way, as rf's transpose
            // times [X Y z]; only the five entries the ZYX extraction needs are computed.
            float l00 = c[0] * X[0] + c[1] * X[1] + c[2] * X[2];
            float l10 = c[3] * X[0] + c[4] * X[1] + c[5] * X[2];
            float l20 = c[6] * X[0] + c[7] * X[1] + c[8] * X[2];
            float l21 = c[6] * Y[0] + c[7] * Y[1] + c[8] * Y[2];
            float l22 = c[6] * z[0] + c[7] * z[1] + c[8] * z[2];

            set(arm, ra, wt);
            set(fore, rl, wt);
            blend(hand, (float) Math.atan2(l21, l22), (float) Math.asin(clamp(-l20, -1f, 1f)),
                    (float) Math.atan2(l10, l00), wt);
        }

        /**
         * Solve the two-bone chain from shoulder to wrist, writing the upper arm
         * direction to {@code u} and the forearm direction to {@code v}.
         */
        private void solve(float sx, float sy, float sz, float wx, float wy, float wz,
                           float px, float py, float pz) {
            float dx = wx - sx, dy = wy - sy, dz = wz - sz;
            float dist = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Coincident shoulder and wrist default the reach direction to +Y.
            if (dist < 1e-4f) {
                dx = 0;
                dy = 1;
                dz = 0;
            } else {
                dx /= dist;
                dy /= dist;
                dz /= dist;
            }
            // Clamped after the direction is taken: 21.48 is just under UPPER + LOWER = 21.5, so
            // the arm never fully straightens, and 4 keeps it from folding shut.
            dist = clamp(dist, 4f, 21.48f);

            // Law of cosines for the shoulder angle.
            float cosA = clamp((UPPER * UPPER + dist * dist - LOWER * LOWER) / (2f * UPPER * dist), -1f, 1f);
            // Worked: dist 15 gives cosA = (110.25 + 225 − 121)/(2·10.5·15) ≈ 0.680, so the upper
            // arm leans about 47° off the shoulder-to-wrist line toward the pole.
            float sinA = (float) Math.sqrt(1f - cosA * cosA);
            // The pole is projected perpendicular to the reach direction. If it lies along that
            // direction, the Z axis is projected instead, and the length is floored at 0.001.
            float k = px * dx + py * dy + pz * dz;
            float qx = px - k * dx, qy = py - k * dy, qz = pz - k * dz;
            float ql = (float) Math.sqrt(qx * qx + qy * qy + qz * qz);
            if (ql < 1e-3f) {
                qx = 0;
                qy = 0;
                qz = 1;
                k = dz;
                qx -= k * dx;
                qy -= k * dy;
                qz -= k * dz;
                ql = Math.max(1e-3f, (float) Math.sqrt(qx * qx + qy * qy + qz * qz));
            }
            qx /= ql;
            qy /= ql;
            qz /= ql;

            float ux = dx * cosA + qx * sinA, uy = dy * cosA + qy * sinA, uz = dz * cosA + qz * sinA;
            u[0] = ux;
            u[1] = uy;
            u[2] = uz;
            // The forearm is whatever remains of the reach after the upper arm: dist·d − UPPER·u,
            // normalised.
            float vx = dx * dist - ux * UPPER, vy = dy * dist - uy * UPPER, vz = dz * dist - uz * UPPER;
            float vl = Math.max(1e-4f, (float) Math.sqrt(vx * vx + vy * vy + vz * vz));
            v[0] = vx / vl;
            v[1] = vy / vl;
            v[2] = vz / vl;
        }

        /** The smallest rotation taking the Y axis to direction {@code t}. */
        private static void least(float[] r, float tx, float ty, float tz) {
            float l = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
            if (l < 1e-5f) {
                tx = 0;
                ty = 1;
                tz = 0;
            } else {
                tx /= l;
                ty /= l;
                tz /= l;
            }
            if (ty < -0.9995f) { // opposite: half a turn about x
                r[0] = 1;
                r[1] = 0;
                r[2] = 0;
                r[3] = 0;
                r[4] = -1;
                r[5] = 0;
                r[6] = 0;
                r[7] = 0;
                r[8] = -1;
                return;
            }
            float c = ty, q = 1f / (1f + c);
            r[0] = c + tz * tz * q;
            r[1] = -tx;
            r[2] = -tx * tz * q;
            r[3] = tx;
            r[4] = ty;
            r[5] = tz;
            r[6] = -tx * tz * q;
            r[7] = -tz;
            r[8] = c + tx * tx * q;
        }

        /**
         * Multiplies column-major 3×3 matrices, out = a·b. out must be a different array from a,
         * since later columns still read all of a after earlier ones are written.
         */
        private static void mul(float[] out, float[] a, float[] b) {
            for (int j = 0; j < 3; j++) {
                float b0 = b[j * 3], b1 = b[j * 3 + 1], b2 = b[j * 3 + 2];
                out[j * 3] = a[0] * b0 + a[3] * b1 + a[6] * b2;
                out[j * 3 + 1] = a[1] * b0 + a[4] * b1 + a[7] * b2;
                out[j * 3 + 2] = a[2] * b0 + a[5] * b1 + a[8] * b2;
            }
        }

        /**
         * Scratch quaternions and vector for blend(), reused on every call.
         */
        private final Quaternionf qa = new Quaternionf(), qb = new Quaternionf();
        private final Vector3f ev = new Vector3f();

        /** Rotation matrix into ZYX euler angles, applied with weight. */
        private void set(ModelPart p, float[] r, float wt) {
            // ZYX Euler angles from a column-major matrix: r[2], r[5] and r[8] are the bottom row
            // and r[0], r[1] the first column.
            float y = (float) Math.asin(clamp(-r[2], -1f, 1f));
            float x = (float) Math.atan2(r[5], r[8]);
            float z = (float) Math.atan2(r[1], r[0]);
            blend(p, x, y, z, wt);
        }

        /**
         * Weights of 0.999 or more write the angles directly. Lower weights slerp from the part's
         * current rotation toward the target and read ZYX angles back, so a partial weight keeps
         * part of the pose the body already set.
         */
        private void blend(ModelPart p, float x, float y, float z, float wt) {
            if (wt >= 0.999f) {
                p.xRot = x;
                p.yRot = y;
                p.zRot = z;
                return;
            }
            qa.rotationZYX(p.zRot, p.yRot, p.xRot);
            qb.rotationZYX(z, y, x);
            qa.slerp(qb, wt).getEulerAnglesZYX(ev);
            p.xRot = ev.x;
            p.yRot = ev.y;
            p.zRot = ev.z;
        }

        /**
         * Returns the length before normalising; vectors shorter than 0.000001 are left as they
         * are.
         */
        private static float norm(float[] a) {
            float l = (float) Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
            if (l > 1e-6f) {
                a[0] /= l;
                a[1] /= l;
                a[2] /= l;
            }
            return l;
        }
        /**
         * Removes a's component along b (b is taken to be unit) and normalises. If a was parallel
         * to b, the Y axis is used, or −Z when b is close to Y, so the result is always a unit
         * vector perpendicular to b.
         */
        private static void square(float[] a, float[] b) {
            float k = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
            a[0] -= k * b[0];
            a[1] -= k * b[1];
            a[2] -= k * b[2];
            if (norm(a) < 1e-3f) {
                a[0] = 0;
                a[1] = 1;
                a[2] = 0;
                k = b[1];
                if (Math.abs(k) > 0.95f) {
                    a[1] = 0;
                    a[2] = -1;
                    k = -b[2];
                }
                a[0] -= k * b[0];
                a[1] -= k * b[1];
                a[2] -= k * b[2];
                norm(a);
            }
        }
        private static void cross(float[] out, float[] a, float[] b) {
            // The results go into locals first, so out may be the same array as a or b.
            float cx = a[1] * b[2] - a[2] * b[1], cy = a[2] * b[0] - a[0] * b[2], cz = a[0] * b[1] - a[1] * b[0];
            out[0] = cx;
            out[1] = cy;
            out[2] = cz;
        }
        private static float clamp(float v, float lo, float hi) { return v < lo ? lo : v > hi ? hi : v; }
    }

    /**
     * Walks with swinging arms, leans and reaches when running with aggro, chatters its jaw,
     * layers attack and move poses on top, and topples sideways when dying.
     */
    public static final class Rootling extends CreatureAnimator {
        private Biped biped;
        private ModelPart sprout, leaf0, leaf1, bud;

        @Override
        protected void setup() {
            biped = new Biped(m);
            sprout = b("sprout");
            leaf0 = b("leaf_0");
            leaf1 = b("leaf_1");
            bud = b("bud");
        }

        @Override
        protected boolean liftsOutOfGround(CreepyRenderState s) {
            return true;
        }

        @Override
        protected float restsOnWhole(CreepyRenderState s) {
            // Same ramp as the topple in animate: 0 to 1 over the first 10 dying units.
            return s.dying > 0 ? smooth(phase(s.dying, 0f, 10f)) : 0;
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;

            if (s.dying > 0) {
                float d = s.dying;
                // Topples over sideways.
                float fall = smooth(phase(d, 0f, 10f));
                // Rolls the whole rig up to 1.45 rad about z to lay it on its side.
                rot(biped.rig, 0, 0, 1.45f * fall);
                move(biped.rig, 0, 0, 0);
                rot(biped.head, 0.3f * fall, 0, 0);
                rot(biped.jaw, 0.7f * fall, 0, 0);
                rot(biped.armR, -0.6f * fall, 0, 0.4f * fall);
                rot(biped.armL, -0.6f * fall, 0, 0.12f * fall);
                // The sprout droops later than the body, between 6 and 20.
                rot(sprout, 0.9f * smooth(phase(d, 6f, 20f)), 0, 0);
                rot(biped.legR,  0.4f * fall, 0, 0);
                rot(biped.legL, -0.3f * fall, 0, 0);
                return;
            }

            float w = walkAmount(s);
            float p = s.walkPos * 1.5f;
            biped.walk(s, 1.5f, 0.9f, 0, 0.8f, 0.6f);

            // Leans forward and reaches out when running at a target.
            float run = w * s.aggro;
            rot(biped.torso, 0.35f * run, 0, 0);
            rot(biped.head, -0.3f * run, 0, 0);
            rot(biped.armR, (-0.5f + 0.7f * sin(p)) * w - 0.5f * run, 0, 0.12f);
            rot(biped.armL, (-0.5f - 0.7f * sin(p)) * w - 0.5f * run, 0, -0.12f);
            // Each forearm bends extra only on its own half of the stride: the right one when
            // sin(p) is negative, the left one when it is positive.
            rot(biped.foreR, (-0.3f - 0.3f * Math.max(0, -sin(p))) * w, 0, 0);
            rot(biped.foreL, (-0.3f - 0.3f * Math.max(0,  sin(p))) * w, 0, 0);
            // Head bobs with each step.
            move(biped.head, 0, -0.6f * Math.abs(sin(p)) * w, 0);

            biped.look(yaw, pitch, 0.8f);
            // Jaw chatter, stronger when aggressive.
            float chatter = Math.max(0, sin(t * 2.6f)) * 0.25f * (0.3f + 0.7f * s.aggro);
            rot(biped.jaw, 0.08f + chatter, 0, 0);
            rot(biped.head, 0, 0, twitch(t, 3f, 0.5f, 0.35f));

            rot(sprout, sin(t * 0.09f) * 0.12f + 0.15f * w * sin(p), 0, sin(t * 0.07f) * 0.1f);
            rot(leaf0, 0, 0, sin(t * 0.11f) * 0.08f);
            rot(leaf1, 0, 0, -sin(t * 0.13f) * 0.08f);
            rot(bud, sin(t * 0.08f) * 0.1f, 0, 0);

            // sw·(1 − sw) peaks at sw 0.5, so the jaw opens most, 0.175 rad, halfway through the
            // swing and closes at both ends.
            float sw = swing(s);
            if (sw > 0) {
                rot(biped.torso, 0.25f * sw, 0, 0);
                rot(biped.head, 0.25f * sw, 0, 0);
                rot(biped.jaw, 0.7f * sw * (1f - sw), 0, 0);
                rot(biped.armR, -0.9f * sw, 0, 0.3f * sw);
                rot(biped.armL, -0.9f * sw, 0, -0.3f * sw);
            }

            // Moves are added after the walk and swing poses and do not replace them.
            switch (s.move) {
                case 1 -> {
                    // Crouch, then leap with arms flung out.
                    float t2 = s.moveTime;
                    // The hunch builds to 5 and ends by 8; the leap starts at 6 and is gone by 18.
                    float hunch = env(t2, 0f, 5f, 6f, 8f);
                    float leap = env(t2, 6f, 8f, 12f, 18f);
                    move(biped.hips, 0, 1.2f * hunch, 0);
                    rot(biped.legR, -0.7f * hunch + 0.5f * leap, 0, 0);
                    rot(biped.legL, -0.7f * hunch + 0.5f * leap, 0, 0);
                    rot(biped.shinR, 1.2f * hunch, 0, 0);
                    rot(biped.shinL, 1.2f * hunch, 0, 0);
                    rot(biped.torso, 0.4f * hunch + 0.2f * leap, 0, 0);
                    rot(biped.armR, -1.6f * leap, 0, 0.5f * leap);
                    rot(biped.armL, -1.6f * leap, 0, -0.5f * leap);
                    rot(biped.jaw, 0.85f * leap, 0, 0);
                }
                case 2 -> {
                    // Digging with alternating arms.
                    float t2 = s.moveTime;
                    float dig = env(t2, 0f, 3f, 18f, 34f);
                    // paw alternates sign so the two arms dig in turn.
                    float paw = sin(t2 * 1.4f);
                    rot(biped.torso, 0.7f * dig, 0, 0);
                    rot(biped.head, 0.5f * dig, 0, 0);
                    rot(biped.armR, (-1.2f + 0.6f * paw) * dig, 0, 0.2f * dig);
                    rot(biped.armL, (-1.2f - 0.6f * paw) * dig, 0, -0.2f * dig);
                }
                default -> {}
            }
        }
    }

    /**
     * A pulsing core part with optional lumps and veins, found by name
     * ({@code name_lumpN}, {@code name_veinN}, {@code name_veinN_end}).
     */
    static final class Core {
        /**
         * May be null, in which case animate does nothing.
         */
        final ModelPart body;
        final List<ModelPart> lumps = new ArrayList<>();
        final List<ModelPart> veins = new ArrayList<>();
        final List<ModelPart> ends = new ArrayList<>();
        final float seed;

        /**
         * Suffixes 0 to 7 are probed; missing indexes are skipped, so the parts need not be
         * numbered without gaps.
         */
        Core(CreatureAnimator a, String name, float seed) {
            this.body = a.o(name);
            this.seed = seed;
            // Veins and their ends are added together so indexes stay aligned.
            for (int i = 0; i < 8; i++) {
                ModelPart l = a.o(name + "_lump" + i);
                if (l != null) lumps.add(l);
                ModelPart v = a.o(name + "_vein" + i);
                if (v != null) {
                    veins.add(v);
                    // The end may be null; it is still added so ends.get(i) belongs to
                    // veins.get(i), and animate checks it for null.
                    ends.add(a.o(name + "_vein" + i + "_end"));
                }
            }
        }

        /**
         * @param beat pulse 0..1 riding on the resting breath
         * @param rouse 0 resting, 1 fully engaged
         * @param out hides the core when true
         */
        void animate(float t, float beat, float rouse, boolean out) {
            if (body == null) return;
            body.visible = !out;
            // A hidden core skips the scaling and rotation below.
            if (out) return;

            // Runs from 0 to 1; seed shifts the phase so two cores breathe out of step.
            float breathe = 0.5f + 0.5f * CreatureAnimator.sin(t * 0.045f + seed);
            CreatureAnimator.scale(body,
                    1f + 0.05f * breathe + 0.13f * beat + 0.03f * rouse * CreatureAnimator.sin(t * 0.9f + seed));

            float speed = 0.07f + 0.06f * rouse;
            for (int i = 0; i < lumps.size(); i++) {
                // Lumps swell in turn: a squared positive half-sine, each 1.45 rad behind the
                // last, cycling faster when roused (0.07 up to 0.13). Without a beat the scale
                // runs from 0.84 to 1.10.
                float w = (float) Math.pow(Math.max(0f, CreatureAnimator.sin(t * speed - i * 1.45f + seed * 2f)), 2d);
                ModelPart l = lumps.get(i);
                CreatureAnimator.scale(l, 0.84f + 0.26f * w + 0.08f * beat);
                CreatureAnimator.rot(l, 0.06f * CreatureAnimator.sin(t * 0.05f + i * 2.1f),
                        0.04f * CreatureAnimator.sin(t * 0.04f + i), 0.06f * CreatureAnimator.cos(t * 0.06f + i * 1.3f));
            }

            // Pulses travel along the veins, each lagging the last.
            for (int i = 0; i < veins.size(); i++) {
                // Each vein lags the previous one by 0.9 rad. Its end uses the same pulse 0.9 rad
                // later, so the swelling reaches the vein first and its end after.
                float ph = t * (0.11f + 0.05f * rouse) - i * 0.9f + seed;
                float p0 = (float) Math.pow(Math.max(0f, CreatureAnimator.sin(ph)), 3d);
                float p1 = (float) Math.pow(Math.max(0f, CreatureAnimator.sin(ph - 0.9f)), 3d);
                ModelPart v = veins.get(i);
                v.xScale = v.zScale = 1f + 0.45f * p0 + 0.2f * beat;
                CreatureAnimator.rot(v, 0.04f * CreatureAnimator.sin(t * 0.03f + i), 0,
                        0.04f * CreatureAnimator.cos(t * 0.035f + i));
                ModelPart e = ends.get(i);
                if (e != null) e.xScale = e.zScale = 1f + 0.5f * p1;
            }
        }
    }

    /**
     * Beats a two-part heart on a rate chosen by action and move, animates two Cores, and rotates
     * the rim, petals, spines and threads from shared flare, lift, gulp, tremble, wild and wrap
     * weights. The withered action stops the beat and holds a drooping pose.
     */
    public static final class GreatFlower extends CreatureAnimator {
        private final ModelPart[] petal = new ModelPart[5], mid = new ModelPart[5], tip = new ModelPart[5], rim = new ModelPart[10], lip = new ModelPart[10];
        private final ModelPart[] spine = new ModelPart[16], thread = new ModelPart[9];
        private ModelPart heart, beat;
        private Core core, coreBack;

        @Override
        protected void setup() {
            // Seeds 0 and 2.3 keep the front and back cores from pulsing in step.
            core = new Core(this, "heart_core", 0f);
            coreBack = new Core(this, "heart_core_back", 2.3f);
            for (int k = 0; k < 5; k++) {
                petal[k] = b("petal_" + k);
                mid[k] = b("petal_" + k + "_mid");
                tip[k] = b("petal_" + k + "_tip");
            }
            for (int i = 0; i < 10; i++) {
                rim[i] = b("rim_" + i);
                lip[i] = b("rim_" + i + "_lip");
            }
            for (int i = 0; i < 16; i++) spine[i] = b("spine_" + i);
            for (int i = 0; i < 9; i++) thread[i] = b("thread_" + i);
            heart = b("heart");
            beat = b("heart_beat");
        }

        @Override
        protected boolean grounded() {
            return false;
        }

        @Override
        protected boolean crossfades() { return true; }

        // Two-part heartbeat; rate is in beats per minute.
        private static float beatAt(float t, float rate) {
            float p = (t * rate / 1200f) % 1f;
            float lub = (float) Math.exp(-sq((p - 0.04f) / 0.055f));
            float dub = 0.62f * (float) Math.exp(-sq((p - 0.26f) / 0.05f));
            return lub + dub;
        }

        private static float sq(float x) { return x * x; }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean withered = s.action == 2;
            boolean stirred = s.action == 1;
            float mt = s.moveTime;

            // Withered stops the beat at 0; stirred raises the resting 52 to 84. Moves below may
            // replace the rate.
            float rate = withered ? 0f : stirred ? 84f : 52f;
            // Every shaping weight starts at 0, apart from a 0.35 tremble while stirred, and each
            // move case sets only the ones it uses.
            float flare = 0f, lift = 0f, gulp = 0f, tremble = stirred ? 0.35f : 0f, wild = 0f, wrap = 0f, beatShift = 0f;

            switch (s.move) {
                case 1 -> {
                    flare = env(mt, 0f, 6f, 9f, 18f);
                    lift = 0.35f * env(mt, 2f, 7f, 9f, 18f);
                    rate = 110f;
                }
                case 2 -> {
                    flare = 0.5f * env(mt, 0f, 5f, 8f, 14f);
                    // After 8, a sip recurs every 30 units of move time, each spread over 10.
                    float sip = mt > 8f ? bump((mt - 8f) % 30f, 0f, 10f) : 0f;
                    gulp = 0.6f * sip;
                    tremble = Math.max(tremble, 0.25f);
                    rate = Math.max(rate, 70f);
                }
                case 3 -> {
                    // Opens, lifts its petals, wraps them shut and gulps.
                    flare = env(mt, 0f, 8f, 120f, 140f);
                    float heave = 0.5f + 0.5f * sin(mt * 0.45f);
                    lift = 0.35f * env(mt, 4f, 20f, 100f, 120f) * (0.6f + 0.4f * heave);
                    wrap = env(mt, 96f, 132f, 172f, 190f);
                    float g0 = 132f, g1 = 182f;
                    // The gulp rises over 132 to 135 and falls over 178 to 182. In between it
                    // pulses between 0.4 and 1 with |sin|.
                    gulp = smooth(phase(mt, g0, g0 + 3f))
                            * (1f - smooth(phase(mt, g1 - 4f, g1)))
                            * (0.4f + 0.6f * Math.abs(sin(mt * 0.42f)));
                    tremble = 0.9f;
                    rate = 140f;
                }
                case 4 -> {
                    // Thrashing that dies down.
                    float end = 1f - smooth(phase(mt, 70f, 100f));
                    wild = end; flare = 0.6f * end; lift = 0.3f * end;
                    // The beat runs at 150 plus 60 * sin(mt * 0.13); the swing is carried as a time
                    // shift so the phase stays continuous.
                    rate = 150f;
                    // Worked: at move time about 24.2, where cos is −1, the shift is
                    // 2·(60/0.13)/150 ≈ 6.15 time units, about 0.77 of a beat at 150.
                    beatShift = (60f / 0.13f) * (1f - cos(mt * 0.13f)) / 150f;
                }
                case 5 -> {
                    float sh = env(mt, 0f, 6f, 30f, 44f);
                    flare = sh; lift = 0.75f * sh; tremble = 1f * sh; rate = 120f;
                }
                case 6 -> {
                    int up = 14, sw = 30;
                    flare = env(mt, 0f, 5f, up, sw); lift = 0.300f * env(mt, 0f, 6f, up, sw);
                    wrap  = env(mt, 6f, up + 2f, sw + 4f, 52f);
                    float spit = smooth(phase(mt, up, up + 3f)) * (1f - smooth(phase(mt, sw + 8f, sw + 12f)))
                            * (0.35f + 0.65f * Math.abs(sin(mt * 0.5f)));
                    // The spit uses the gulp weight, so the rim and lips move the same way they do
                    // for a gulp.
                    gulp = spit; tremble = 0.8f; rate = 130f;
                }
                default -> {}
            }

            // Offset by entity id so neighbouring flowers do not beat in step.
            float b = rate > 0f ? beatAt(t + s.entityId * 7f + beatShift, rate) : 0f;
            if (wild > 0f) {
                // While thrashing, the beat is raised to at least 0.8·wild wherever the product of
                // two sines is positive, giving irregular spikes.
                float react = Math.max(0f, sin(t * 0.9f) * sin(t * 0.37f + 1f));
                b = Math.max(b, 0.8f * wild * react);
            }
            float breathe = withered ? 0f : sin(t * 0.045f);

            // Withered shrinks the heart to 0.72. Otherwise the beat adds 0.10 of scale, or 0.14
            // when stirred; at a first-pulse peak a calm heart reaches 1.10.
            float hs = withered ? 0.72f : (1f + (stirred ? 0.14f : 0.10f) * b + 0.05f * wild * sin(t * 1.9f));
            scale(beat, hs);
            rot(heart, 0.03f * wild * sin(t * 1.3f), 0.02f * sin(t * 0.02f), 0.04f * wild * sin(t * 1.1f));
            // Tremble and wild together set how roused the cores are, capped at 1; withered hides
            // both cores.
            core.animate(t, b, Math.min(1f, tremble + wild), withered);
            coreBack.animate(t, b * 0.8f, Math.min(1f, tremble + wild), withered);
            // The withered heart is shifted by 3 on y.
            if (withered) move(heart, 0f, 3f, 0f);

            for (int i = 0; i < 10; i++) {
                float ph = i * 0.63f;
                float shake = tremble * 0.03f * sin(t * 1.7f + ph * 3f) + wild * 0.18f * noise(t * 0.35f + i * 2.1f);
                // Flare and the beat pull the rim one way and a gulp the other; tremble and wild
                // add shaking.
                float r = -0.06f * b - 0.38f * flare + 0.32f * gulp + shake + 0.015f * breathe;
                // Withered overrides everything with a fixed 0.28 rad plus a small per-index
                // offset.
                if (withered) r = 0.28f + 0.05f * hash(i * 3.1f);
                rot(rim[i], r, 0f, 0f);
                rot(lip[i], withered ? 0.45f : (-0.3f * flare + 0.5f * gulp - 0.05f * b), 0f, 0f);
            }

            for (int k = 0; k < 5; k++) {
                float ph = k * 1.27f;
                float br = 0.025f * sin(t * 0.045f + ph);
                float jerk = wild * (0.35f * noise(t * 0.45f + k * 5.3f) + 0.12f * sin(t * 2.1f + k));
                float trem = tremble * 0.025f * sin(t * 2.3f + ph * 2f);
                float up = lift * (0.7f + 0.3f * sin(t * 0.6f + ph));
                // Per-petal offsets from the render state, added on top.
                float l0 = s.petalLift[k * 3], l1 = s.petalLift[k * 3 + 1], l2 = s.petalLift[k * 3 + 2];

                // Withered petals keep a fixed droop plus the per-petal offsets, and skip the
                // motion below.
                if (withered) {
                    rot(petal[k], -0.06f + l0, 0f, 0f);
                    rot(mid[k],  -0.12f + l1, 0f, 0f);
                    rot(tip[k],  -0.35f - 0.1f * hash(k * 2.7f) + l2, 0f, 0f);
                    continue;
                }

                // Wrap drives the petal segments shut in increasing measure (0.55, 0.75, 0.6 rad),
                // while lift and wild raise and jerk them.
                rot(petal[k], br + up * 0.45f + wrap * 0.55f + jerk + trem + l0, 0f, 0.02f * wild * sin(t * 1.3f + k));
                rot(mid[k],  up * 0.4f + wrap * 0.75f + jerk * 0.6f + l1, 0f, 0f);
                rot(tip[k],  up * 0.3f + wrap * 0.6f + 0.04f * sin(t * 0.07f + ph) + jerk * 0.5f + l2, 0f, 0f);
            }

            for (int i = 0; i < 16; i++) {
                // Withered spines bend to a fixed 0.55 rad; otherwise they waver more with tremble
                // and wild and nod with the beat.
                float q = withered ? 0.55f
                        : 0.05f * sin(t * (0.21f + i * 0.013f) + i) * (0.3f + tremble + 2f * wild) + 0.08f * b;
                rot(spine[i], q, 0f, withered ? 0.2f : 0.04f * wild * sin(t * 1.7f + i));
            }
            // Threads nod with the beat and sway slowly, each out of phase by its index.
            for (int i = 0; i < 9; i++) rot(thread[i], 0.04f * b + 0.03f * sin(t * 0.05f + i), 0f, 0f);
        }
    }

    /**
     * Bends a three-part stalk and head, opens and shuts the jaws through gape(), curls the rims
     * and cilia to follow the jaw, cycles six small traps and plays a thrash-and-fall death.
     */
    public static final class GiantFlytrap extends CreatureAnimator {
        private ModelPart stalk0, stalk1, stalk2, head, top, bottom;
        private final ModelPart[] smallTop = new ModelPart[6], smallBottom = new ModelPart[6], leaf = new ModelPart[6];
        private final List<ModelPart> rims = new ArrayList<>();
        private final List<ModelPart> tips = new ArrayList<>();
        // Rest rotations of the rim and cilia parts, captured at setup.
        private float[] rimRest = new float[0], tipRestX = new float[0], tipRestZ = new float[0];
        /**
         * Written by gape() and read by rims(), so gape() must run before rims() in each frame.
         */
        private float g = 1f; // last gape, for the rims to respond to

        private Core core;
        private final List<ModelPart> glands = new ArrayList<>();

        // Death pose: stalk and head pitches at the end of the fall, and the sideways lean.
        static final float FALL_ROOT = 0.95f;
        static final float FALL_MID = 0.38f;
        static final float FALL_TOP = 0.18f;
        static final float FALL_HEAD = -1.6f;
        static final float FALL_SIDE = 0.14f;

        @Override
        protected void setup() {
            stalk0 = b("stalk_0");
            stalk1 = b("stalk_1");
            stalk2 = b("stalk_2");
            head = b("head");
            top = b("jaw_top");
            bottom = b("jaw_bottom");
            for (int i = 0; i < 6; i++) {
                smallTop[i] = b("small_top_" + i);
                smallBottom[i] = b("small_bottom_" + i);
                leaf[i] = b("leaf_" + i);
            }
            // Probe the optional rim and cilia parts rather than enumerate them.
            for (String nm : new String[]{"t", "b"}) {
                for (int i = 0; i < 12; i++) {
                    for (String sd : new String[]{"l", "r"}) {
                        // Rim parts are probed for indexes 0 to 11 on both sides of both jaws;
                        // missing ones are skipped.
                        ModelPart r = o("rim_" + nm + i + sd);
                        if (r != null) rims.add(r);
                    }
                }
                for (int n = 0; n < 80; n++) {
                    // Cilia tips stop at the first missing index for each jaw, up to 80, so they
                    // must be numbered without gaps.
                    ModelPart t = o("cilia_" + nm + n + "_tip");
                    if (t == null) break;
                    tips.add(t);
                }
            }

            // Seed 1.1 offsets the throat core's breathing from any other core.
            core = new Core(this, "throat_core", 1.1f);
            for (String nm : new String[]{"t", "b"}) {
                for (int k = 0; k < 16; k++) {
                    ModelPart gl = o("gland_" + nm + k);
                    if (gl != null) glands.add(gl);
                }
            }

            // Rest angles are captured after every part is found; rims() later scales them rather
            // than setting angles outright.
            rimRest = new float[rims.size()];
            for (int i = 0; i < rimRest.length; i++) rimRest[i] = rims.get(i).zRot;
            tipRestX = new float[tips.size()];
            tipRestZ = new float[tips.size()];
            for (int i = 0; i < tipRestX.length; i++) { tipRestX[i] = tips.get(i).xRot; tipRestZ[i] = tips.get(i).zRot; }
        }

        /** Animate the throat core, glands, rims and cilia, following the current gape. */
        private void rims(float t, float rouse) {
            // The core's beat is a sharp positive sin⁴ spike scaled by rouse, so a calm trap gets
            // no beat.
            core.animate(t, rouse * (float) Math.pow(Math.max(0f, sin(t * 0.21f)), 4d), rouse, false);
            for (int i = 0; i < glands.size(); i++) {
                // Each gland fills on a squared sine whose period changes with i % 5, so
                // neighbours drift out of step; rouse adds 0.18 of scale.
                float fill = (float) Math.pow(0.5f + 0.5f * sin(t * (0.05f + 0.004f * (i % 5)) + i * 1.9f), 2d);
                scale(glands.get(i), 0.72f + 0.34f * fill + 0.18f * rouse);
            }
            // Curl with the jaw: shut draws them in, wide pulls them back.
            float shut = 1f - clamp(g, 0f, 1f);
            float wide = Math.max(0f, g - 1f);
            float curl = 0.9f * shut - 0.35f * wide;
            for (int i = 0; i < rimRest.length; i++) {
                rot(rims.get(i), 0, 0, rimRest[i] * (curl + 0.06f * sin(t * 0.05f + i * 0.4f)));
            }
            float bend = 0.8f * shut - 0.3f * wide;
            for (int i = 0; i < tipRestX.length; i++) {
                float q = (0.05f + 0.22f * rouse) * sin(t * (0.9f + 0.07f * (i % 7)) + i * 1.7f);
                rot(tips.get(i), tipRestX[i] * (bend + q), 0, tipRestZ[i] * (bend + q));
            }
        }

        @Override
        protected boolean grounded() {
            return false;
        }

        /** 0 shut, 1 open, above 1 gaping wider. */
        private void gape(float g) {
            this.g = g;
            if (g <= 1f) {
                rot(top, (1f - g) * 0.46f, 0, 0);
                rot(bottom, -(1f - g) * 0.25f, 0, 0);
            } else {
                rot(top, -(g - 1f) * 0.62f, 0, 0);
                rot(bottom, (g - 1f) * 0.38f, 0, 0);
            }
        }

        /** Thrashes, rears up, then falls over and wilts. */
        private void death(float d, float t) {
            // Thrashing lasts from 0 to about 15, rearing peaks from 14 to 19, the fall runs from
            // 21 to 33, a bounce follows from 32 to 39 and the wilt from 38 to 72.
            float thrash = smooth(phase(d, 0f, 2f)) * (1f - smooth(phase(d, 9f, 15f)));
            float rear = env(d, 9f, 14f, 19f, 24f);
            float shudder = rear * 0.06f * sin(d * 3.1f);
            float fall = smooth(phase(d, 21f, 33f));
            // The fall is eased a second time with 3f² − 2f³, making the start and the landing
            // softer still.
            fall = fall * fall * (3f - 2f * fall);
            float bounce = bump(d, 32f, 39f);
            float wilt = smooth(phase(d, 38f, 72f));

            float whip = sin(d * 1.25f) * thrash;
            bend(-0.18f * thrash * sin(d * 0.8f) - 0.45f * rear);
            rot(stalk0, FALL_ROOT * fall - 0.06f * bounce + shudder, 0, 0.20f * whip + FALL_SIDE * fall);
            rot(stalk1, FALL_MID * fall + 0.07f * wilt * fall, 0.28f * whip, 0.10f * whip);
            rot(stalk2, FALL_TOP * fall + 0.05f * wilt * fall, 0.12f * whip, 0);
            rot(head, -0.30f * rear + FALL_HEAD * fall + shudder, 0.18f * whip, 0.14f * whip + 0.12f * fall);

            float snap = 0.15f + 1.10f * (0.5f + 0.5f * sin(d * 2.4f));
            // The gape passes through a chain of blends: snapping between 0.15 and 1.25 while
            // thrashing, 1.75 when rearing, 1.25 once fallen and 0.55 when wilted. Each later
            // stage overrides the earlier ones.
            float g = lerp(thrash, 1f, snap);
            g = lerp(rear, g, 1.75f);
            g = lerp(fall, g, 1.25f);
            g = lerp(wilt, g, 0.55f);
            gape(g);
            // Runs after gape() so the rims follow this frame's jaw; rouse 0 keeps the core calm.
            rims(t, 0f);

            for (int i = 0; i < 6; i++) {
                // The small traps close one after another, each 5 units after the last, starting
                // from 30.
                float c = smooth(phase(d, 30f + i * 5f, 38f + i * 5f));
                rot(smallTop[i], 0.5f * c, 0, 0);
                rot(smallBottom[i], -0.3f * c, 0, 0);
                rot(leaf[i], 0.35f * wilt, 0, 0);
            }
        }

        /**
         * The bend is split 0.3, 0.45 and 0.35 over the stalk segments, so the total is 1.1 times
         * a.
         */
        private void bend(float a) {
            rot(stalk0, a * 0.3f, 0, 0);
            rot(stalk1, a * 0.45f, 0, 0);
            rot(stalk2, a * 0.35f, 0, 0);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float pitch) {
            float t = s.time;
            // The small traps snap shut and slowly reopen, staggered.
            for (int i = 0; i < 6; i++) {
                // Each trap runs a 160-unit cycle offset by 47 per index. It snaps shut over the
                // first 4 units, reopens by 60 and stays open for the rest.
                float cyc = (t + i * 47f) % 160f;
                float shut = cyc < 4f ? smooth(cyc / 4f) : 1f - smooth(phase(cyc, 4f, 60f));
                rot(smallTop[i], shut * 0.5f, 0, 0);
                rot(smallBottom[i], -shut * 0.3f, 0, 0);
                rot(leaf[i], 0.03f * sin(t * 0.05f + i), 0, 0);
            }

            // Death returns early; death() sets the small traps and leaves again.
            if (s.dying > 0) { death(s.dying, t); return; }

            // Two slow sines with unrelated periods, so the idle sway does not repeat in an
            // obvious pattern.
            float sway = 0.05f * sin(t * 0.031f) + 0.02f * sin(t * 0.087f);
            float a = s.aggro;
            float mt = s.moveTime;

            switch (s.move) {
                case 1 -> {
                    // Lean back, lunge forward and snap shut, then reopen.
                    float at = 10f;
                    // Strike at 10: the trap rears back from 0 to 9, then the lunge peaks from 10
                    // to 12 and ends by 18.
                    float rear = env(mt, 0f, at - 4f, at - 3f, at - 1f);
                    float lunge = env(mt, at - 3f, at, at + 2f, 18f);
                    bend(-0.55f * rear + 1.25f * lunge);
                    rot(head, -0.25f * rear + 0.35f * lunge, 0, 0);
                    float shut = smooth(phase(mt, at - 1.5f, at));
                    float reopen = smooth(phase(mt, at + 3f, 18f));
                    // Before the shut the jaw is open 1 plus up to 0.45 from rearing and 0.30 from
                    // lunging. It closes to 0 by 10 and then reopens to 1 over 13 to 18.
                    gape(lerp(shut, 1f + 0.45f * rear + 0.30f * lunge, 0f) * (1f - reopen) + reopen * 1f);
                }
                case 2 -> {
                    // Chewing with the jaw nearly shut.
                    float chew = bump(mt % 24f, 8f, 16f);
                    float push = s.special;
                    bend(-0.12f + 0.04f * sin(mt * 0.3f));
                    rot(head, -0.20f + 0.08f * chew, 0.12f * chew * sin(mt * 1.4f), 0.16f * chew * sin(mt * 1.1f));
                    rot(stalk1, 0f, 0f, 0.05f * sin(mt * 0.9f) * chew);
                    // The special value pushes the nearly shut jaw open by up to 0.22 with a fast
                    // quiver.
                    gape(0.06f + 0.10f * chew + 0.22f * push + 0.04f * push * sin(t * 2.7f));
                }
                case 3 -> {
                    // Springs open and thrusts forward.
                    float spring = smooth(phase(mt, 0f, 3f));
                    float thrust = env(mt, 1f, 3f, 5f, 12f);
                    bend(0.7f * thrust);
                    rot(head, 0.4f * thrust, 0, 0);
                    // The jaw springs from 0.10 to 1.55, past fully open, over the first 3 units.
                    gape(lerp(spring, 0.10f, 1.55f));
                }
                case 4 -> {
                    // Head tipped back, swallowing with the jaw shut.
                    float back = env(mt, 0f, 8f, 22f, 32f);
                    float swallow = bump(mt, 12f, 24f);
                    bend(-0.3f * back);
                    rot(head, -0.7f * back, 0, 0);
                    rot(stalk2, 0.1f * swallow, 0, 0);
                    gape(0.02f);
                }
                case 5 -> {
                    float w = env(mt, 0f, 6f, 50f, 70f);
                    bend(0.9f * w);
                    rot(head, 0.45f * w + 0.03f * sin(t * 1.9f) * w, 0, 0.12f * w);
                    gape(1f + 0.35f * w);
                }
                default -> {
                    bend(sway + 0.08f * a);
                    rot(stalk0, 0f, 0, 0.03f * sin(t * 0.027f));
                    // The head follows the pitch, clamped to ±0.6 and scaled to 40%, and dips with
                    // aggro.
                    rot(head, -0.06f * a + clamp(pitch, -0.6f, 0.6f) * 0.4f, 0f, 0.04f * sin(t * 0.05f));
                    // The resting gape is 1 with a slow ±0.06 breath; full aggro widens it by
                    // about 0.3.
                    gape(1f + 0.06f * sin(t * 0.07f) + a * (0.30f + 0.04f * sin(t * 2.9f)));
                }
            }

            // Runs after the switch so the rims use this frame's gape. Rouse is the aggro, or at
            // least 0.6 plus 0.4 of special while chewing.
            rims(t, Math.max(a, s.move == 2 ? 0.6f + 0.4f * s.special : 0f));
        }
    }
}
