package net.zensalio.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.zensalio.client.beast.BeastRenderState;

/**
 * Animation rigs for the aquatic beasts.
 */
public final class Aquatics {
    private Aquatics() {}

    /**
     * The flags are bits tested with has(); Turtle adds 1 << 2 and 1 << 3, so any new flag here
     * needs a bit from 1 << 4 up to stay clear of them.
     */
    public static final int FLAG_LAND = 1; // out of the water
    public static final int FLAG_SWIM = 2;

    // ===================================================================== fish
    /** Generic fish rig. {@code beat} scales the whole tail stroke. */
    public static class Fish extends BeastAnimator {
        private final float beat;
        public Fish() { this(1F); }
        /**
         * beat multiplies only the tail stroke amplitude (sway), so 0 freezes tail, fin and body
         * counter-flex while fins and jaw still move.
         */
        public Fish(float beat) { this.beat = beat; }

        private ModelPart body, head, jaw, tail, tailFin, finR, finL, topFin;

        @Override
        protected void setupBeast() {
            body = b("body");
            head = o("head");
            jaw = o("jaw");
            tail = o("tail");
            tailFin = o("tail_fin");
            finR = o("fin_r");
            finL = o("fin_l");
            // When both parts exist, x_top_fin wins over top_fin.
            topFin = o("x_top_fin") != null ? o("x_top_fin") : o("top_fin");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            boolean flop = s.has(FLAG_LAND);
            float u = walkAmount(s);
            // In water the stroke runs from 0.6 at rest to 1.2 at full walk; beached it is a flat
            // 1.7 regardless of movement.
            float speed = flop ? 1.7F : 0.6F + u * 0.6F;               // land-flopping is wild
            // At full walk in water the sway is 0.57 × beat; a dead fish gets 0, which stills
            // tail, fin, body and head.
            float sway = (flop ? 0.75F : 0.32F + u * 0.25F) * beat * (alive ? 1F : 0F);

            // The stroke runs down the tail, speeding up with movement.
            float ph = pace(s, 0, speed);
            rot(tail, 0, -sin(ph) * sway, 0);
            rot(tailFin, 0, -sin(ph - 0.9F) * sway * 0.8F, 0);
            rot(body, 0, sin(ph + 0.6F) * sway * 0.12F, 0); // body counter-flexes
            // Pectoral sculling, independent of the stroke.
            float scull = sin(t * 0.8F) * 0.3F * (alive ? 1F : 0F);
            rot(finR, 0, 0, -scull);
            rot(finL, 0, 0,  scull);
            rot(topFin, 0, 0, sin(t * 0.5F) * 0.05F);
            // Idle breath: a slow pulse at the gills, or a pronounced gasp when beached.
            float gasp = flop ? Math.max(0, sin(t * 0.9F)) * 0.5F
                    : 0.08F + 0.06F * sin(t * 0.3F);
            // A dead fish keeps the gill pulse at zero here; the death curl below takes over the
            // jaw.
            rot(jaw, gasp * (alive ? 1F : 0F), 0, 0);

            // While staring, the body turns toward the camera.
            if (alive && s.stare > 0.01F) {
                rot(body, 0, clamp(s.camYaw, -0.8F, 0.8F) * 0.3F * s.stare, 0);
            }

            // Struck: the body whips.
            if (s.hurt > 0 && alive) {
                float v = smooth(s.hurt);
                rot(tail, 0, 0.6F * v, 0);
                rot(body, 0, -0.2F * v, 0);
            }

            // Dying curls the body into a small final arc.
            if (!alive) {
                // The curl eases in over the death values 0 to 10.
                float die = smooth(phase(s.death, 0, 10));
                rot(tail, 0, 0.35F * die, 0);
                rot(tailFin, 0, 0.3F * die, 0);
                rot(jaw, 0.3F * die, 0, 0);
            }
            // The head weaves against the body stroke.
            if (head != null && alive) {
                rot(head, 0, sin(ph + 0.3F) * sway * -0.1F, 0);
            }
        }
    }

    // ================================================================== squid
    /** Squid: eight arms fanning off a stubby body. */
    public static class Squid extends BeastAnimator {
        private final ModelPart[] arm = new ModelPart[8];
        private final ModelPart[] tip = new ModelPart[8];
        private ModelPart finR, finL, body;

        @Override
        protected void setupBeast() {
            body = b("body");
            for (int i = 0; i < 8; i++) {
                arm[i] = b("arm_" + i);
                tip[i] = o("tip_" + i);
            }
            finR = o("x_fin_r");
            finL = o("x_fin_l");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            // The arms open with pose; a dead squid rests at a fixed opening.
            float fan = alive ? s.pose : 0.25F;
            for (int i = 0; i < 8; i++) {
                // Each arm's wave is offset 0.9 rad from the last, so the eight never move in
                // step.
                float ph = i * 0.9F;
                float wave = sin(t * 0.21F + ph) * 0.07F;
                // Staring spreads arms 0 to 3 by up to 0.35 and arms 4 to 7 by only 0.21.
                rot(arm[i], fan + wave + s.stare * 0.35F * (i < 4 ? 1.0F : 0.6F), 0, 0);
                // Tips bend against the fan at 0.7 of its size; a dead squid's tips add a fixed
                // 0.4 droop.
                rot(tip[i], -fan * 0.7F + sin(t * 0.17F + i * 1.3F) * 0.12F + (alive ? 0 : 0.4F), 0, 0);
            }
            float flap = sin(t * 0.4F) * 0.25F;
            rot(finR, 0, 0, -flap);
            rot(finL, 0, 0, flap);
            if (s.stare > 0.01F && alive) { // staring: a faint body tremble
                float st = sin(t * 3.1F) * 0.01F * s.stare;
                rot(body, st, 0, st);
            }
            // A hit clenches the arms.
            if (s.hurt > 0 && alive) {
                float v = smooth(s.hurt);
                for (int i = 0; i < 8; i++) rot(arm[i], -0.5F * v, 0, 0);
            }
        }
    }

    // ============================================================ pufferfish
    /** Pufferfish: the body inflates with {@code pose}; spines stand out. */
    public static class Pufferfish extends BeastAnimator {
        private ModelPart body, finR, finL, tailFin;
        private List<ModelPart> spines;

        @Override
        protected void setupBeast() {
            body = b("body");
            finR = o("fin_r");
            finL = o("fin_l");
            tailFin = o("tail_fin");
            spines = m.bonesStartingWith("spine_");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            // A dying pufferfish deflates from its current pose over the death values 0 to 12.
            float inflate = alive ? clamp(s.pose, 0, 1)
                    : clamp(s.pose, 0, 1) * (1F - smooth(phase(s.death, 0, 12))); // deflating as it dies
            // The body scale runs from 0.45 when relaxed to 1.0 fully inflated; the breathing
            // wobble scales with inflation, so a relaxed fish does not wobble.
            float ball = 0.45F + 0.55F * inflate + sin(t * 0.25F) * 0.015F * inflate;
            scale(body, ball);
            for (int i = 0; i < spines.size(); i++) {
                ModelPart sp = spines.get(i);
                // Spines stand out as it inflates, lie flat when relaxed - plus their own quiver.
                float stand = smooth(clamp((inflate - 0.25F) / 0.75F, 0, 1));
                // stand stays 0 until inflate passes 0.25 and reaches 1 at full inflation, e.g.
                // inflate 0.625 gives smooth(0.5); each spine's quiver is offset by its index.
                scale(sp, stand * (0.9F + 0.1F * sin(t * 0.7F + i)));
                // Spines below 0.02 of full size are hidden outright.
                sp.visible = stand > 0.02F;
            }
            // Fins buzz constantly; the tail fin sways.
            float sculling = sin(t * 2.4F) * 0.5F * (alive ? 1F : 0F);
            rot(finR, 0, sculling, 0);
            rot(finL, 0, -sculling, 0);
            rot(tailFin, 0, sin(t * 0.9F) * 0.35F * (alive ? 1F : 0F), 0);
            // Slow roll with the look direction.
            rot(body, pitch * 0.3F * (alive ? 1F : 0F), yaw * 0.3F * (alive ? 1F : 0F), 0);
            if (s.stare > 0.01F && alive) { // turns toward the camera with a slight tremble
                rot(body, 0, clamp(s.camYaw, -1F, 1F) * 0.5F * s.stare,
                    sin(t * 3F) * 0.02F * s.stare);
            }
        }
    }

    // =============================================================== dolphin
    /** Dolphin: vertical body undulation with the tail and fluke lagging behind. */
    public static class Dolphin extends BeastAnimator {
        private ModelPart body, head, jaw, tail, tailFin, finR, finL;

        @Override
        protected void setupBeast() {
            body = b("body");
            head = b("head");
            jaw = o("jaw");
            tail = b("tail");
            tailFin = o("tail_fin");
            finR = o("fin_r");
            finL = o("fin_l");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            boolean flop = s.has(FLAG_LAND); // out of its element: an ugly flail
            float u = walkAmount(s);
            // Beached, the flail adds 0.6 to the speed and 0.25 to the amplitude on top of the
            // walk terms.
            float speed = 0.25F + u * 0.35F + (flop ? 0.6F : 0F);
            float amp = (0.12F + 0.22F * u + (flop ? 0.25F : 0F)) * (alive ? 1F : 0F);

            // The undulation runs from body to tail to fluke, each lagging the last;
            // its speed and size grow with movement.
            float ph = pace(s, 0, speed);
            rot(body, pitch * (alive ? 1F : 0F) + sin(ph + 1.2F) * amp * 0.25F, 0, 0);
            rot(tail, sin(ph) * amp, 0, 0);
            // The fluke lags the tail by 0.8 rad and swings 1.2 times as far, e.g. 0.41 at full
            // walk in water.
            rot(tailFin, sin(ph - 0.8F) * amp * 1.2F, 0, 0);
            rot(finR, 0, 0, sin(t * 0.3F) * 0.12F); // gentle pectoral sculling
            rot(finL, 0, 0, -sin(t * 0.3F) * 0.12F);
            rot(head, 0, yaw * 0.4F * (alive ? 1F : 0F), 0);

            // Periodic jaw click.
            float click = Math.max(twitch(t + s.seed * 50, 0.6F, 0.35F, 0.35F), 0) + 0.05F;
            // The twitch is floored at 0 and raised by 0.05, so the jaw rests slightly open; the
            // seed shifts the timing so beasts with different seeds click out of step. A dead
            // dolphin keeps 0.3 of it.
            rot(jaw, click * (alive ? 1F : 0.3F), 0, 0);

            // Staring: the head turns toward the camera and the jaw opens.
            if (s.stare > 0.01F && alive) {
                rot(head, 0, clamp(s.camYaw, -0.9F, 0.9F) * 0.6F * s.stare, 0);
                rot(jaw, 0.25F * s.stare, 0, 0);
            }
            if (s.hurt > 0 && alive) {
                float v = smooth(s.hurt);
                rot(body, -0.2F * v, 0, 0.2F * v);
                rot(tail, 0.5F * v, 0, 0);
            }
        }
    }

    // ================================================================ turtle
    /** Turtle: paddles with its flippers in water and crawls ashore;
     * {@link #FLAG_EGG} shows the egg part. */
    public static class Turtle extends BeastAnimator {
        /**
         * These bits sit above FLAG_LAND and FLAG_SWIM so all four can be set together.
         */
        public static final int FLAG_EGG = 1 << 2;
        /** Set while the turtle is digging to lay. */
        public static final int FLAG_LAYING = 1 << 3;
        private ModelPart body, head, jaw, egg, ffr, ffl, fbr, fbl;

        @Override
        protected void setupBeast() {
            body = b("body");
            head = b("head");
            jaw = o("jaw");
            egg = o("egg");
            ffr = b("flipper_fr");
            ffl = b("flipper_fl");
            fbr = b("flipper_br");
            fbl = b("flipper_bl");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            boolean shore = s.has(FLAG_LAND);
            // A dead turtle gets u = 0, which zeroes the whole crawl.
            float u = alive ? walkAmount(s) : 0;
            if (egg != null) {
                egg.visible = s.has(FLAG_EGG);
            }
            if (shore) {
                // The alternating crawl: fronts pull, backs push, the body walks itself forward.
                float ph = walkPhase(s, 0.6F) * 1.6F;
                // Front flippers sweep on cos and lift only on the positive half of sin, so each
                // lifts once per cycle.
                rot(ffr, 0, cos(ph) * 0.6F * u, Math.max(0, sin(ph)) * 0.3F * u);
                rot(ffl, 0, -cos(ph) * 0.6F * u, -Math.max(0, sin(ph)) * 0.3F * u);
                // The back flippers run half a cycle behind the fronts.
                rot(fbr, 0, cos(ph + Mth.PI) * 0.5F * u, 0);
                rot(fbl, 0, -cos(ph + Mth.PI) * 0.5F * u, 0);
                rot(body, 0, 0, sin(ph) * 0.04F * u);
                // The body lifts on the abs of sin, twice per crawl cycle, by up to 0.6 at full
                // walk.
                move(body, 0, -Math.abs(sin(ph)) * 0.6F * u, 0);
            } else {
                // Swimming: the front flippers stroke, the back flippers trim.
                float ph = pace(s, 0, 0.12F + 0.15F * u);
                float strike = sin(ph) * (0.5F + 0.4F * u);
                rot(ffr, 0, -0.3F, -strike);
                rot(ffl, 0, 0.3F, strike);
                rot(fbr, 0, sin(ph - 1.0F) * 0.3F, 0);
                rot(fbl, 0, -sin(ph - 1.0F) * 0.3F, 0);
                rot(body, pitch * 0.5F * (alive ? 1F : 0F) + sin(ph) * 0.03F, 0, 0);
            }
            // Laying: the rear flippers dig while the body rocks.
            if (s.has(FLAG_LAYING) && alive) {
                float incub = sin(t * 0.5F);
                rot(fbr, 0.3F, 0, 0.6F * incub);
                rot(fbl, 0.3F, 0, -0.6F * incub);
                rot(body, 0.08F + incub * 0.03F, 0, sin(t * 0.25F) * 0.05F);
            }

            // The head follows the look direction; the jaw twitches now and then.
            rot(head, pitch * 0.6F * (alive ? 1F : 0F), yaw * 0.6F * (alive ? 1F : 0F), 0);
            // The twitch is floored at 0, so the jaw never closes below 0.04.
            rot(jaw, 0.04F + Math.max(0, twitch(t + s.seed * 70, 2.5F, 0.3F, 0.3F)), 0, 0);
            if (s.stare > 0.01F && alive) { // staring: neck craned toward the camera, mouth open
                rot(head, -0.15F * s.stare, clamp(s.camYaw, -0.9F, 0.9F) * 0.5F * s.stare, 0.25F * s.stare);
                rot(jaw, 0.2F * s.stare, 0, 0);
            }
            if (!alive) {
                // Dying: the front flippers go limp.
                rot(ffr, 0, 0, 0.4F * smooth(phase(s.death, 4, 14)));
                rot(ffl, 0, 0, -0.4F * smooth(phase(s.death, 4, 14)));
            }
            // The head pulls back when hurt or dying.
            move(head, 0, 0, 3F * (alive ? smooth(s.hurt) : smooth(phase(s.death, 0, 6))));
        }
    }

    // =============================================================== axolotl
    /** Axolotl: gills wave, legs pump on land, tail undulates in water. */
    public static class Axolotl extends BeastAnimator {
        private ModelPart body, head, tail, tailFin, gillsTop, gillsR, gillsL;
        private final ModelPart[] leg = new ModelPart[4];

        @Override
        protected void setupBeast() {
            body = b("body");
            head = b("head");
            tail = b("tail");
            tailFin = o("tail_fin");
            gillsTop = o("gills_top");
            gillsR = o("gills_r");
            gillsL = o("gills_l");
            String[] n = {"fr", "fl", "br", "bl"};
            // The leg array follows this order: 0 front right, 1 front left, 2 back right, 3 back
            // left; the gait and the side signs below rely on it.
            for (int i = 0; i < 4; i++) leg[i] = b("leg_" + n[i]);
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            boolean swim = s.has(FLAG_SWIM);
            float u = alive ? walkAmount(s) : 0;
            float died = clamp(s.pose, 0, 1);
            // live is 1 only when alive and not playing dead; it fades linearly as pose rises.
            float live = (alive ? 1F : 0F) * (1F - died);
            // Gills wave constantly, weaker when playing dead; swimming sweeps them back.
            float wave = sin(t * 0.18F) * 0.18F * (0.4F + 0.6F * live);
            rot(gillsTop, -wave * 0.6F - (swim ? 0.15F : 0), 0, 0);
            rot(gillsR, 0, -wave - (swim ? 0.5F : 0), 0);
            rot(gillsL, 0, wave + (swim ? 0.5F : 0), 0);

            if (swim) {
                // The tail does all the work: a wave travelling back, the legs tucked and still.
                float ph = pace(s, 0, 0.3F + 0.3F * u);
                rot(body, pitch * live, sin(ph) * 0.12F * live, 0);
                rot(tail, 0, -sin(ph - 0.7F) * 0.45F * live, 0);
                rot(tailFin, 0, -sin(ph - 1.4F) * 0.35F * live, 0);
                rot(head, 0, -sin(ph + 0.6F) * 0.1F * live, 0);
                // Even indices are the right legs, odd the left, so tucked legs splay to opposite
                // sides.
                for (int i = 0; i < 4; i++) rot(leg[i], 1.3F, (i % 2 == 0 ? 1F : -1F) * 0.3F, 0); // tucked
            } else {
                float ph = walkPhase(s, 0.6F) * 1.3F;
                for (int i = 0; i < 4; i++) {
                    // Front right and back left share a phase; the other two run half a cycle
                    // later.
                    float p = ph + (i == 0 || i == 3 ? 0F : Mth.PI); // diagonal gait, walkAmount-gated
                    float sd = (i % 2 == 0 ? 1F : -1F);
                    rot(leg[i], cos(p) * 0.6F * u, 0, sd * (0.4F + Math.max(0, sin(p)) * 0.4F * u));
                }
                rot(body, 0, sin(ph) * 0.18F * u, 0);
                rot(tail, 0, -sin(ph - 0.5F) * 0.3F * u + sin(t * 0.07F) * 0.08F * live, 0); // the slack tail that sways even at rest
                rot(head, pitch * 0.4F * live + 0, yaw * 0.5F * live - sin(ph) * 0.1F * u, 0);
            }

            // Playing dead ({@code pose}): rolls onto its side, legs loose.
            if (died > 0) {
                rot(body, 0, 0, 1.6F * died);
                rot(tail, 0, 0.6F * died, 0);
                rot(head, 0, -0.3F * died, 0);
                for (int i = 0; i < 4; i++) rot(leg[i], 0.5F * died, 0, 0);
            }
            // Staring: the head turns toward the camera, unless it is mostly playing dead.
            if (s.stare > 0.01F && alive && died < 0.5F) {
                rot(head, -0.1F * s.stare, clamp(s.camYaw, -0.9F, 0.9F) * 0.6F * s.stare, 0.2F * s.stare);
            }
            if (s.hurt > 0 && alive) rot(body, 0, 0, 0.3F * smooth(s.hurt));
        }
    }

    // ================================================================ guardian
    /** Guardian: spikes extend as {@code pose} drops, the eye slides toward its target, {@code pose2} sweeps the tail. */
    public static class Guardian extends BeastAnimator {
        private ModelPart body, eye;
        private ModelPart[] spike;
        /**
         * dir is filled once in setupBeast from each spike's initial pose, so spikes always push
         * along their rest directions.
         */
        private float[][] dir; // radial unit vector per spike, from its rest offset
        private final ModelPart[] tail = new ModelPart[3];
        private ModelPart fin;

        @Override
        protected void setupBeast() {
            body = b("body");
            eye = b("eye");
            List<ModelPart> sp = m.bonesStartingWith("spike_");
            spike = sp.toArray(new ModelPart[0]);
            dir = new float[spike.length][];
            // Each spike pushes out along the direction of its rest offset.
            for (int i = 0; i < spike.length; i++) {
                PartPose p = spike[i].getInitialPose();
                float len = (float) Math.sqrt(p.x() * p.x() + p.y() * p.y());
                // The 0.01 floor keeps a spike at the origin from dividing by zero; it gets a zero
                // direction and never moves. A rest offset of (3, 4) gives (0.6, 0.8).
                dir[i] = new float[]{p.x() / Math.max(0.01F, len), p.y() / Math.max(0.01F, len)};
            }
            for (int i = 0; i < 3; i++) tail[i] = b("tail_" + i);
            fin = o("tail_fin");
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;

            // The look direction blends toward the camera while staring.
            float gx = lerp(s.stare, yaw, clamp(s.camYaw, -1.2F, 1.2F));
            float gy = lerp(s.stare, pitch, clamp(s.camPitch, -0.8F, 0.8F));
            if (alive) {
                // The eye offset is mirrored in x and clamped to ±1.6 in both axes.
                rot(body, gy * 0.7F, gx * 0.7F, 0);
                // The eye slides in its socket toward the look direction.
                move(eye, -clamp(gx, -1F, 1F) * 1.6F, clamp(gy, -1F, 1F) * 1.6F, 0);
            }
            // pose 0 with no stare gives 1; pose 1 with full stare still leaves 0.4.
            float out = (1F - clamp(s.pose, 0, 1)) + s.stare * 0.4F;     // retracted by pose, pushed out by staring
            for (int i = 0; i < spike.length; i++) {
                // Full extension pushes 2.2 along the direction, ±0.15 of per-spike shimmer offset
                // by list index.
                float d = out * 2.2F + sin(t * 1.5F + i) * 0.15F;
                move(spike[i], dir[i][0] * d, dir[i][1] * d, 0);
            }
            // pose2 drives the tail sweep.
            float sweep = s.pose2;
            // Each segment swings farther than the one before: at sin(sweep) = 1 the three reach
            // 0.16, 0.31 and 0.47 rad.
            rot(tail[0], 0, sin(sweep) * Mth.PI * 0.05F, 0);
            rot(tail[1], 0, sin(sweep) * Mth.PI * 0.1F, 0);
            rot(tail[2], 0, sin(sweep) * Mth.PI * 0.15F, 0);
            rot(fin, 0, sin(sweep - 0.6F) * 0.3F, 0);

            // Dying: the tail droops and the eye sinks.
            if (!alive) {
                float die = smooth(phase(s.death, 0, 12));
                for (int i = 0; i < 3; i++) rot(tail[i], 0.25F * die, 0.2F * die, 0);
                move(eye, 0, 1.5F * die, 0);
            }
            if (s.hurt > 0 && alive) rot(body, -0.2F * smooth(s.hurt), 0, 0.15F * smooth(s.hurt));
        }
    }

    // ================================================================ nautilus
    /** Nautilus: six tentacles that flare and relax with each swimming pulse
     * while the shell stays almost still. */
    public static class Nautilus extends BeastAnimator {
        private ModelPart body, hood, head;
        private final ModelPart[] tent = new ModelPart[6], tip = new ModelPart[6];

        @Override
        protected void setupBeast() {
            body = b("body");
            hood = b("hood");
            head = b("head");
            for (int i = 0; i < 6; i++) {
                tent[i] = b("tentacle_" + i);
                tip[i] = o("tentacle_tip_" + i);
            }
        }

        @Override
        protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
            float t = s.time;
            boolean alive = s.death <= 0.0F;
            float u = walkAmount(s);

            // The swimming pulse, faster with movement.
            float pulse = sin(pace(s, 0, 0.2F + 0.3F * u));
            // Only the positive half of the pulse counts as thrust.
            float fire = Math.max(0, pulse); // thrust peak
            // The body leans slightly with the look direction and bobs with the pulse.
            rot(body, clamp(pitch, -0.2F, 0.2F) * (alive ? 1F : 0F) + sin(t * 0.07F) * 0.04F,
                    clamp(yaw, -0.2F, 0.2F), pulse * 0.03F);
            // The hood squeezes on the thrust.
            if (hood != null) { hood.xScale = 1F - fire * 0.06F; hood.yScale = hood.xScale; }
            for (int i = 0; i < 6; i++) {
                // Tentacles fan out alternately on the thrust, each with its own slow drift.
                float sx = i % 2 == 0 ? 1F : -1F;
                // The fan swings from 0.2 between pulses to -0.15 at peak thrust; dead, it keeps
                // 0.3 of that.
                float fan = (0.2F - fire * 0.35F) * (alive ? 1F : 0.3F);
                float loll = sin(t * 0.13F + i * 1.7F) * 0.15F * (alive ? 1F : 0.2F);
                // Tentacles 0 to 3 fan the opposite way to 4 and 5 in x; even and odd indices
                // split in y.
                rot(tent[i], fan * (i < 4 ? -1F : 1F) + loll, sx * fan * 0.6F, 0);
                // A dead nautilus's tips get a fixed 0.5 droop.
                rot(tip[i], loll * 1.2F + (alive ? 0 : 0.5F), sin(t * 0.21F + i) * 0.15F, 0);
            }
            // Staring: the tentacles turn toward the camera.
            if (s.stare > 0.01F && alive) {
                for (int i = 0; i < 6; i++) rot(tent[i], 0, clamp(s.camYaw, -0.6F, 0.6F) * 0.4F * s.stare, 0);
                rot(head, 0, 0, sin(t * 2.9F) * 0.03F * s.stare); // faint quiver
            }
            // A hit clenches the tentacles.
            if (s.hurt > 0 && alive) {
                for (int i = 0; i < 6; i++) rot(tent[i], -0.4F * smooth(s.hurt), 0, 0);
            }
        }
    }
}
