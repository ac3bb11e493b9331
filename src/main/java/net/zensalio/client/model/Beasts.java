/*
 * Per-species skeletal animators that turn one BeastRenderState per frame into rotations, offsets,
 * scales and visibility changes on named ModelPart bones. Each nested class extends BeastAnimator.
 * It resolves its bones once in setupBeast and poses them in animateBeast. Most species extend
 * Quad, which runs a shared four-legged sequence of gait, idle, look, stare, hurt and death, and
 * calls the hooks setupSpecies, lookWeight, ears, species, stare and die for each animal's own
 * layers. Each class's FLAG constants hold the integers that its code passes to s.has. Call order
 * inside every animateBeast matters, because later calls work on parts that earlier calls already
 * posed, and set or direct field writes replace earlier values.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.beast.BeastRenderState;

/**
 * Not instantiable: the private constructor leaves the class only as a grouping for the nested
 * animators.
 */
public final class Beasts {
   private Beasts() {
   }

   /**
    * Suffixes for leg part names, in array-index order; indexes 0 and 1 count as front legs (code
    * tests i < 2) and 2 and 3 as back legs, and the gait pairs index 0 with 3 and index 1 with 2.
    */
   private static final String[] LEGS = new String[]{"fr", "fl", "br", "bl"};

   /**
    * Base for four-legged rigs: the shared gait and reactions run in animateBeast, and subclasses
    * tune the protected gait fields and override the hooks instead of replacing the sequence.
    */
   public abstract static class Quad extends BeastAnimator {
      protected ModelPart body;
      protected ModelPart neck;
      protected ModelPart head;
      protected ModelPart jaw;
      protected ModelPart earR;
      protected ModelPart earL;
      protected ModelPart tail;
      /**
       * One slot per LEGS index for each leg segment, filled in setupBeast; species code reaches
       * single legs by index, such as leg[2] and leg[3] for the hind pair.
       */
      protected final ModelPart[] leg = new ModelPart[4];
      protected final ModelPart[] shin = new ModelPart[4];
      protected final ModelPart[] hoof = new ModelPart[4];
      /**
       * Gait tuning that subclass constructors overwrite: stride goes to walkPhase, legSwing
       * scales leg swing amplitude, stareReach caps camera yaw while staring, legLength sets how
       * far the body sinks when the legs fold on death, and bobAmount sets the gait dip.
       */
      protected float stride = 0.6662F;
      protected float legSwing = 0.55F;
      protected float stareReach = 1.7F;
      protected float legLength = 10.0F;
      protected float bobAmount = 0.35F;
      /**
       * Running total of every bob offset this frame; animateBeast zeroes it first and subtracts
       * it from the legs near the end.
       */
      private float bodyDy;

      /**
       * Resolves the bones all quadrupeds share and then calls setupSpecies, so a subclass adds
       * its own lookups without repeating these ones.
       */
      protected void setupBeast() {
         this.body = this.b("body");
         this.neck = this.o("neck");
         this.head = this.b("head");
         this.jaw = this.o("jaw");
         this.earR = this.o("ear_r");
         this.earL = this.o("ear_l");
         // Prefers a part named tail and falls back to x_tail, so the field may come from either
         // name.
         this.tail = this.o("tail") != null ? this.o("tail") : this.o("x_tail");

         // Builds names such as leg_fr, shin_fr and hoof_fr from the LEGS suffixes, which keeps
         // the array slot and the part name in step.
         for (int i = 0; i < 4; i++) {
            this.leg[i] = this.o("leg_" + Beasts.LEGS[i]);
            this.shin[i] = this.o("shin_" + Beasts.LEGS[i]);
            this.hoof[i] = this.o("hoof_" + Beasts.LEGS[i]);
         }

         this.setupSpecies();
      }

      /**
       * Hook for extra bone lookups; it runs after every shared field above is assigned, so
       * overrides may read them.
       */
      protected void setupSpecies() {
      }

      // Moves the body vertically and remembers the offset so the legs can be kept planted.
      protected void bob(float dy) {
         move(this.body, 0.0F, dy, 0.0F);
         // Adds to the total rather than replacing it, because animateBeast can call bob up to
         // three times a frame (gait dip, breathing, hurt) and the leg shift needs the sum.
         this.bodyDy += dy;
      }

      /**
       * Poses in a fixed order: gait, bob and sway, breathing and idle head motion, ears, tail,
       * species layer, look-at, stare, hurt, leg shift, death, baby head. The species hook runs
       * before the leg shift, so bob calls made inside it are still subtracted from the legs.
       */
      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         // Cleared first so offsets from the previous frame are not carried into this frame's leg
         // shift.
         this.bodyDy = 0.0F;
         float t = s.time;
         // A positive death value means the death animation is running; it forces walk amount,
         // stare and calm to zero below.
         boolean alive = s.death <= 0.0F;
         float a = alive ? walkAmount(s) : 0.0F;
         float p = walkPhase(s, this.stride);
         float stare = alive ? s.stare : 0.0F;
         // Idle motions fade as the creature stares or is hurt; for example stare 0.5 and hurt 0.2
         // while alive give 0.5 × 0.8 = 0.4, and death gives 0.
         float calm = (1.0F - stare) * (1.0F - s.hurt) * (alive ? 1.0F : 0.0F);
         // Scales twitch size with s.night: night 0 gives 0.35 and night 1 gives 1.0.
         float creep = 0.35F + 0.65F * s.night;

         for (int i = 0; i < 4; i++) {
            // Legs 0 and 3 use phase p and legs 1 and 2 use p + π, so diagonal pairs swing
            // together and the pairs alternate.
            float ph = p + (i != 0 && i != 3 ? (float) Math.PI : 0.0F);
            float sw = cos(ph) * this.legSwing * a;
            // Lift is nonzero only while sin(ph) is positive, half of each cycle; the other half
            // is clamped to 0.
            float lift = Math.max(0.0F, sin(ph)) * a;
            boolean front = i < 2;
            rot(this.leg[i], sw, 0.0F, 0.0F);
            // Front knees bend by 0.95 of the lift and back knees by 0.55.
            float knee = front ? lift * 0.95F : lift * 0.55F;
            rot(this.shin[i], knee, 0.0F, 0.0F);
            // The hoof turns against 45% of the leg swing and adds its own lift term.
            rot(this.hoof[i], -sw * 0.45F + lift * (front ? 0.35F : 0.25F), 0.0F, 0.0F);
         }

         // |sin p| repeats every π, so the body dips twice per gait cycle; with the default
         // bobAmount 0.35 at a = 1 the dip peaks at 0.35. It goes through bob so the legs are
         // shifted back.
         this.bob(-Math.abs(sin(p)) * this.bobAmount * a);
         // Pitch wobbles at twice the stride frequency and roll at the stride frequency, both
         // scaled by walk amount.
         rot(this.body, sin(p * 2.0F) * 0.012F * a, 0.0F, sin(p) * 0.03F * a);
         // Uses the neck when the rig has one and otherwise puts the same nod on the head.
         rot(this.neck != null ? this.neck : this.head, sin(p * 2.0F + 0.6F) * 0.05F * a, 0.0F, 0.0F);
         // Idle motion keeps 30% of its size at full walk: a = 1 gives 1 − 0.7 = 0.3.
         float idle = 1.0F - a * 0.7F;
         // The seed shifts the phase, so creatures with different seeds breathe out of step.
         float breath = sin(t * 0.075F + s.seed * 6.0F);
         // Breathing also goes through bob, so this rise and fall is subtracted from the legs like
         // the gait dip.
         this.bob(breath * 0.12F * idle);
         rot(this.body, breath * 0.006F, 0.0F, 0.0F);
         // Slow head drift on three axes, each scaled by calm and idle so it stops while staring,
         // hurt, dead or walking hard.
         rot(this.head, sin(t * 0.021F + s.seed * 9.0F) * 0.04F * calm * idle, sin(t * 0.017F + s.seed * 4.0F) * 0.09F * calm * idle, sin(t * 0.023F) * 0.03F * calm * idle);
         // Small head jerks per axis, seeded per creature and scaled by creep, so they grow larger
         // at night.
         rot(
            this.head,
            twitch(t + s.seed * 40.0F, 3.1F, 0.18F * creep, 0.32F) * calm,
            twitch(t + s.seed * 70.0F, 4.3F, 0.15F * creep, 0.4F) * calm,
            twitch(t + s.seed * 20.0F, 5.2F, 0.16F * creep, 0.45F) * calm
         );
         // Ear motion goes through an overridable hook; Pig adds a walking flop on top.
         this.ears(t, s, calm);
         if (this.tail != null) {
            // Swish mixes a slow seeded sine with a twitch, giving irregular side flicks.
            float swish = sin(t * 0.09F + s.seed * 5.0F) * 0.22F + twitch(t + s.seed * 13.0F, 1.7F, 0.3F, 0.5F);
            // The side swish stops on death while the slow pitch sway keeps running.
            float fly = alive ? 1.0F : 0.0F;
            rot(this.tail, sin(t * 0.05F) * 0.06F + sin(p) * 0.1F * a, swish * fly, 0.0F);
         }

         // Species layer gets the already-computed time, walk amount, phase and calm, so overrides
         // need not recompute them.
         this.species(s, t, a, p, calm);
         // As stare goes from 0 to 1 the target yaw blends from the supplied yaw to the camera
         // yaw, clamped to ±stareReach.
         float lookYaw = lerp(stare, yaw, clamp(s.camYaw, -this.stareReach, this.stareReach));
         float lookPitch = lerp(stare, pitch, clamp(s.camPitch, -0.9F, 0.9F));
         // Per-species look weight; 0 stops head tracking, for example while a cow grazes.
         float lookW = alive ? this.lookWeight(s) : 0.0F;
         // With a neck the look is split 0.3/0.7 in pitch and 0.35/0.65 in yaw between neck and
         // head; each pair sums to 1, matching the head-only branch.
         if (this.neck != null) {
            rot(this.neck, lookPitch * 0.3F * lookW, lookYaw * 0.35F * lookW, 0.0F);
            rot(this.head, lookPitch * 0.7F * lookW, lookYaw * 0.65F * lookW, 0.0F);
         } else {
            rot(this.head, lookPitch * lookW, lookYaw * lookW, 0.0F);
         }

         // The small threshold skips the stare pose when stare is near zero.
         if (stare > 0.01F) {
            // The seed picks a fixed side: above 0.5 tilts one way, otherwise the other; the size
            // swings between 0.37 and 0.47 before being scaled by stare.
            float tilt = (s.seed > 0.5F ? 1.0F : -1.0F) * (0.42F + 0.05F * sin(t * 0.3F));
            // Two unrelated sine frequencies make the tremble look irregular; it fades with stare.
            float tremble = (sin(t * 2.7F) * 0.012F + sin(t * 6.9F) * 0.007F) * stare;
            rot(this.head, tremble * 2.0F, tremble, tilt * stare + tremble * 3.0F);
            rot(this.jaw, 0.18F * stare, 0.0F, 0.0F);
            rot(this.earR, 0.0F, 0.75F * stare, 0.0F);
            rot(this.earL, 0.0F, -0.75F * stare, 0.0F);
            rot(this.body, tremble, 0.0F, tremble);
            // Species stare hook runs after the shared stare pose, so it adds to it.
            this.stare(s, t, stare);
         }

         // Hurt reaction only while alive; the death branch below takes over once death starts.
         if (s.hurt > 0.0F && alive) {
            float h = smooth(s.hurt);
            // Side comes from the seed, so each creature always flinches the same way.
            float side = s.seed > 0.5F ? 1.0F : -1.0F;
            rot(this.body, -0.05F * h, 0.0F, 0.1F * side * h);
            rot(this.head, -0.55F * h, 0.3F * side * h, 0.2F * side * h);
            rot(this.jaw, 0.55F * h, 0.0F, 0.0F);
            rot(this.earR, 0.0F, 0.6F * h, 0.0F);
            rot(this.earL, 0.0F, -0.6F * h, 0.0F);
            // Buckles front leg 0 when side is positive and front leg 1 otherwise.
            int buckle = side > 0.0F ? 0 : 1;
            rot(this.leg[buckle], -0.25F * h, 0.0F, 0.0F);
            rot(this.shin[buckle], 0.7F * h, 0.0F, 0.0F);
            // Positive dy through bob, so the legs are shifted the opposite way at the end like
            // the other bob offsets.
            this.bob(0.8F * h);
            rot(this.tail, -0.5F * h, 0.0F, 0.0F);
         }

         // Only offsets added through bob are subtracted; body moves made with move (in species
         // code or die) are not in bodyDy, so the legs follow them.
         for (ModelPart l : this.leg) {
            move(l, 0.0F, -this.bodyDy, 0.0F);
         }

         // Death runs after the leg shift, so its body drop is not subtracted from the legs.
         if (!alive) {
            this.die(s, t);
         }

         // Baby scaling comes last so it applies after every other head change.
         if (s.isBaby) {
            scale(this.head, 1.38F);
         }
      }

      /**
       * Default full head tracking; overrides return less during grazing, rooting, eating or
       * special poses.
       */
      protected float lookWeight(BeastRenderState s) {
         return 1.0F;
      }

      /**
       * Both ears twitch by seeded amounts with mirrored signs; calm scales the twitches, but the
       * slow sine sway plays even when staring, hurt or dead.
       */
      protected void ears(float t, BeastRenderState s, float calm) {
         rot(this.earR, 0.0F, 0.0F, -twitch(t + s.seed * 31.0F, 1.9F, 0.35F, 0.45F) * calm + sin(t * 0.04F) * 0.05F);
         rot(this.earL, 0.0F, 0.0F, twitch(t + s.seed * 57.0F, 2.1F, 0.35F, 0.45F) * calm - sin(t * 0.043F) * 0.05F);
      }

      /**
       * Per-species layer called from animateBeast after the tail and before look-at.
       */
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
      }

      /**
       * Per-species addition to the stare pose, called only while stare exceeds 0.01.
       */
      protected void stare(BeastRenderState s, float t, float stare) {
      }

      /**
       * Death plays as overlapping windows over s.death: buckle 0–5, stiffen 8–12, kick from 10–12
       * fading over 16–19.5, and go limp 13–19.
       */
      protected void die(BeastRenderState s, float t) {
         float d = s.death;
         float buckle = smooth(phase(d, 0.0F, 5.0F));
         float stiff = smooth(phase(d, 8.0F, 12.0F));
         float kick = phase(d, 10.0F, 12.0F) * (1.0F - phase(d, 16.0F, 19.5F));
         float limp = smooth(phase(d, 13.0F, 19.0F));

         for (int i = 0; i < 4; i++) {
            boolean front = i < 2;
            // Folding grows with buckle and is undone as stiff rises, so with buckle 1 and stiff
            // 0.5 the fold is 0.5 and at stiff 1 the legs are straight again.
            float fold = buckle * (1.0F - stiff);
            rot(this.leg[i], front ? -0.55F * fold : 0.35F * fold, 0.0F, 0.0F);
            rot(this.shin[i], front ? 1.9F * fold : -1.2F * fold, 0.0F, 0.0F);
            float splay = front ? -0.5F : 0.45F;
            // After folding, legs splay by stiff; the kick jitter is offset per leg by i × 1.9 so
            // legs do not move together, and the side roll alternates sign by even or odd index.
            rot(this.leg[i], splay * stiff + sin(d * 2.6F + i * 1.9F) * 0.4F * kick, 0.0F, (i % 2 == 0 ? -0.08F : 0.08F) * stiff);
            rot(this.shin[i], sin(d * 3.1F + i * 2.3F) * 0.3F * kick, 0.0F, 0.0F);
         }

         // Body sinks by 45% of legLength at full fold, for example 0.45 × 11 = 4.95 for Cow and
         // 9.45 for Camel.
         move(this.body, 0.0F, this.legLength * 0.45F * buckle * (1.0F - stiff), 0.0F);
         rot(this.body, 0.22F * buckle * (1.0F - stiff), 0.0F, 0.0F);
         // Early head-up cry over death values 0–9, later replaced by the limp droop.
         float cry = bump(d, 0.0F, 9.0F);
         rot(this.neck != null ? this.neck : this.head, -0.5F * cry + 0.45F * limp, 0.0F, 0.0F);
         // A second short bump over 14.5–18.5 gives a last head drop.
         rot(this.head, -0.35F * cry + 0.3F * limp - 0.18F * bump(d, 14.5F, 18.5F), 0.0F, 0.25F * limp);
         rot(this.jaw, 0.75F * cry + 0.35F * limp, 0.0F, 0.0F);
         rot(this.earR, 0.0F, 0.0F, -0.4F * limp);
         rot(this.earL, 0.0F, 0.0F, 0.4F * limp);
         rot(this.tail, 0.6F * limp, 0.0F, 0.0F);
      }
   }

   /**
    * Camel: paces instead of trotting, shows tack with the saddle flag, and kneels in stages
    * through s.pose.
    */
   public static class Camel extends Quad {
      public static final int FLAG_SADDLE = 1;
      private ModelPart rig;
      private ModelPart saddle;
      private ModelPart bridle;
      private ModelPart hump;

      /**
       * Longer legs (21) and a slower stride than the Quad defaults; legLength only changes how
       * far the body drops on death.
       */
      public Camel() {
         this.legSwing = 0.5F;
         this.stride = 0.5F;
         this.legLength = 21.0F;
         this.bobAmount = 0.6F;
         this.stareReach = 1.4F;
      }

      @Override
      protected void setupSpecies() {
         this.rig = this.b("rig");
         this.saddle = this.o("saddle");
         this.bridle = this.o("bridle");
         this.hump = this.o("hump");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // has(1) matches FLAG_SADDLE; one flag drives both saddle and bridle visibility.
         boolean saddled = s.has(1);
         if (this.saddle != null) {
            this.saddle.visible = saddled;
         }

         if (this.bridle != null) {
            this.bridle.visible = saddled;
         }

         // The value passed is the pace swing minus the trot swing animateBeast already passed for
         // the same leg: legs 0 and 1 get 0, leg 2 gets 2cos(p) and leg 3 gets −2cos(p) (times
         // legSwing·a), so only the back pair changes.
         for (int i = 0; i < 4; i++) {
            float ph = p + (i % 2 == 0 ? 0.0F : (float) Math.PI);
            float trot = p + (i != 0 && i != 3 ? (float) Math.PI : 0.0F);
            rot(this.leg[i], (cos(ph) - cos(trot)) * this.legSwing * a, 0.0F, 0.0F);
         }

         rot(this.body, 0.0F, 0.0F, sin(p) * 0.05F * a);
         rot(this.neck, sin(p * 2.0F + 1.0F) * 0.08F * a + sin(t * 0.04F) * 0.03F, 0.0F, 0.0F);
         rot(this.jaw, (0.5F + 0.5F * sin(t * 0.3F)) * 0.08F * calm, 0.0F, sin(t * 0.3F) * 0.05F * calm);
         if (this.hump != null) {
            move(this.hump, 0.0F, sin(p * 2.0F) * 0.3F * a, 0.0F);
         }

         // pose2 drives a dash pose: neck down, head back up.
         float dash = s.pose2;
         rot(this.neck, 0.35F * dash, 0.0F, 0.0F);
         rot(this.head, -0.25F * dash, 0.0F, 0.0F);
         // Kneel is staged: front legs over sit 0–0.6, back legs over 0.3–1.0; the body leans by
         // front − back, so it tips while the stages are out of step.
         float sit = s.pose;
         if (sit > 0.001F) {
            float front = smooth(phase(sit, 0.0F, 0.6F));
            float back = smooth(phase(sit, 0.3F, 1.0F));
            // Lowers the rig rather than the body, up to 14.5 weighted 45% by the front stage and
            // 55% by the back stage; bodyDy is untouched.
            this.move(this.rig, 0.0F, 14.5F * (front * 0.45F + back * 0.55F), 0.0F);
            this.rot(this.body, 0.12F * (front - back), 0.0F, 0.0F);

            // Indexes 0 and 1 are the front legs; leg, shin and hoof fold with opposite signs to
            // tuck under.
            for (int i = 0; i < 2; i++) {
               this.rot(this.leg[i], -1.45F * front, 0.0F, 0.0F);
               this.rot(this.shin[i], 2.9F * front, 0.0F, 0.0F);
               this.rot(this.hoof[i], -1.2F * front, 0.0F, 0.0F);
            }

            for (int i = 2; i < 4; i++) {
               this.rot(this.leg[i], 1.45F * back, 0.0F, 0.0F);
               this.rot(this.shin[i], -2.9F * back, 0.0F, 0.0F);
               this.rot(this.hoof[i], 1.2F * back, 0.0F, 0.0F);
            }

            this.rot(this.neck, 0.25F * sit, 0.0F, 0.0F);
         }
      }
   }

   /**
    * Cow: adds seeded grazing bouts that lower the neck and chew, plus an optional tuft swing.
    */
   public static class Cow extends Quad {
      private ModelPart tuft;

      public Cow() {
         this.legSwing = 0.5F;
         this.stride = 0.6F;
         this.legLength = 11.0F;
         this.stareReach = 1.6F;
      }

      @Override
      protected void setupSpecies() {
         this.tuft = this.o("x_tuft");
      }

      /**
       * Returns 0–1 grazing strength. Time is split into slots of 380, shifted per creature by
       * seed × 900; each slot either grazes or not based on a seeded hash, so bouts recur
       * unevenly.
       */
      protected static float graze(BeastRenderState s, float a) {
         float t = s.time + s.seed * 900.0F;
         float slot = (float)Math.floor(t / 380.0F);
         // Hash above 0.45 means no grazing in this slot.
         if (hash(slot + s.seed * 31.0F) > 0.45F) {
            return 0.0F;
         } else {
            // Position inside the slot: fade in over 0–16, hold, fade out over 150–168, then rest
            // until the slot ends at 380.
            float local = t - slot * 380.0F;
            float g = smooth(phase(local, 0.0F, 16.0F)) * (1.0F - smooth(phase(local, 150.0F, 168.0F)));
            // Suppressed by walking, staring, hurt and death: a ≥ 1/3 gives 0, and a = 0.1 keeps 1
            // − 0.3 = 0.7.
            return g * (1.0F - clamp(a * 3.0F, 0.0F, 1.0F)) * (1.0F - s.stare) * (1.0F - s.hurt) * (s.death > 0.0F ? 0.0F : 1.0F);
         }
      }

      @Override
      protected float lookWeight(BeastRenderState s) {
         // Head tracking fades while grazing; walk amount is recomputed because the hook does not
         // receive it.
         return 1.0F - graze(s, this.walkAmount(s)) * (1.0F - s.stare);
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Grazing pose only when the slot is active.
         float g = graze(s, a);
         if (g > 0.0F) {
            // Tear is the positive half of a sine, giving short pulls on the grass.
            float tear = Math.max(0.0F, sin(t * 0.55F)) * g;
            rot(this.neck, 0.95F * g + tear * 0.06F, sin(t * 0.04F) * 0.12F * g, 0.0F);
            rot(this.head, 0.3F * g - tear * 0.1F, 0.0F, 0.0F);
            rot(this.jaw, (0.5F + 0.5F * sin(t * 0.9F)) * 0.16F * g, 0.0F, 0.0F);
         }

         // Idle chew is scaled by 1 − g so it hands over to the grazing chew.
         rot(this.jaw, (0.5F + 0.5F * sin(t * 0.32F)) * 0.07F * (1.0F - g) * calm, 0.0F, sin(t * 0.32F) * 0.03F * (1.0F - g) * calm);
         if (this.tuft != null) {
            rot(this.tuft, sin(t * 0.09F + s.seed * 5.0F - 0.8F) * 0.25F, 0.0F, 0.0F);
         }
      }
   }

   /**
    * Chicken: two-legged walk with neck thrust, seeded pecking, wing flaps from s.flap and
    * flapSpeed, and its own stare, hurt and death layers.
    */
   public static class Chicken extends BeastAnimator {
      private ModelPart body;
      private ModelPart neck;
      private ModelPart head;
      private ModelPart jaw;
      private ModelPart comb;
      private ModelPart wattle;
      private ModelPart wingR;
      private ModelPart wingL;
      private ModelPart legR;
      private ModelPart legL;
      private ModelPart footR;
      private ModelPart footL;
      private ModelPart tail;

      @Override
      protected void setupBeast() {
         this.body = this.b("body");
         this.neck = this.o("neck");
         this.head = this.b("head");
         this.jaw = this.o("jaw");
         this.comb = this.o("x_comb");
         this.wattle = this.o("x_wattle");
         this.wingR = this.o("wing_r");
         this.wingL = this.o("wing_l");
         this.legR = this.o("leg_r");
         this.legL = this.o("leg_l");
         this.footR = this.o("foot_r");
         this.footL = this.o("foot_l");
         this.tail = this.o("tail");
      }

      /**
       * Returns 0–1 peck strength. Slots of 90 are shifted by seed × 500; a slot pecks only if its
       * seeded hash is at most 0.55.
       */
      private static float peck(BeastRenderState s, float a) {
         float t = s.time + s.seed * 500.0F;
         float slot = (float)Math.floor(t / 90.0F);
         if (hash(slot + s.seed * 7.0F) > 0.55F) {
            return 0.0F;
         } else {
            float local = t - slot * 90.0F;
            // Only the first 30 of each 90-unit slot peck; the rest returns 0.
            if (local > 30.0F) {
               return 0.0F;
            } else {
               // k counts pecks of 10 units each; sin of k's fractional part × π arches once per
               // peck, so a slot holds three pecks; at local 5, k = 0.5 gives a peak of 1.
               float k = local / 10.0F;
               float stab = sin((k - (float)Math.floor(k)) * (float) Math.PI);
               // Squaring sharpens each stab; walking (a ≥ 1/3), stare and hurt suppress it.
               return stab * stab * (1.0F - clamp(a * 3.0F, 0.0F, 1.0F)) * (1.0F - s.stare) * (1.0F - s.hurt);
            }
         }
      }

      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         // Uses a fixed gait rate of 0.6662 since this class has no stride field.
         float p = this.walkPhase(s, 0.6662F);
         float stare = alive ? s.stare : 0.0F;
         float calm = (1.0F - stare) * (1.0F - s.hurt) * (alive ? 1.0F : 0.0F);
         // Legs swing in opposition: cos(p + π) = −cos(p).
         float swR = cos(p) * 1.1F * a;
         float swL = cos(p + (float) Math.PI) * 1.1F * a;
         rot(this.legR, swR, 0.0F, 0.0F);
         rot(this.legL, swL, 0.0F, 0.0F);
         // Each foot lifts on its own half of the cycle, sin(p) for the right and −sin(p) for the
         // left.
         rot(this.footR, -swR * 0.6F + Math.max(0.0F, sin(p)) * 0.5F * a, 0.0F, 0.0F);
         rot(this.footL, -swL * 0.6F + Math.max(0.0F, -sin(p)) * 0.5F * a, 0.0F, 0.0F);
         // The body dips and both legs get the opposite offset in the same frame.
         float bob = -Math.abs(sin(p)) * 0.3F * a;
         move(this.body, 0.0F, bob, 0.0F);
         move(this.legR, 0.0F, -bob, 0.0F);
         move(this.legL, 0.0F, -bob, 0.0F);
         rot(this.body, 0.0F, 0.0F, sin(p) * 0.06F * a);
         // Cubing (0.5 + 0.5 sin 2p) sharpens the neck thrust: at sin = 1 it gives 1, at sin = 0
         // only 0.125.
         float thrust = (float)Math.pow(0.5F + 0.5F * sin(p * 2.0F), 3.0) * a;
         move(this.neck, 0.0F, 0.0F, -thrust * 1.3F);
         rot(this.neck, thrust * 0.2F, 0.0F, 0.0F);
         rot(this.head, -thrust * 0.2F, 0.0F, 0.0F);
         float breath = sin(t * 0.1F + s.seed * 6.0F);
         move(this.body, 0.0F, breath * 0.06F, 0.0F);
         // Stepped head glance every 23 time units, seeded; only when calm and fading with walk
         // amount.
         float glance = jerk(t / 23.0F + s.seed * 9.0F, 0.0F, 0.09F) * 0.65F;
         rot(this.head, 0.0F, glance * calm * (1.0F - a), twitch(t + s.seed * 30.0F, 1.3F, 0.3F, 0.35F) * calm);
         // Peck only while alive.
         float pk = alive ? peck(s, a) : 0.0F;
         rot(this.neck, 1.0F * pk, 0.0F, 0.0F);
         rot(this.head, 0.55F * pk, 0.0F, 0.0F);
         rot(this.jaw, 0.3F * pk + twitch(t + s.seed * 3.0F, 1.1F, 0.25F, 0.25F) * calm, 0.0F, 0.0F);
         rot(this.wattle, sin(t * 0.3F) * 0.08F + thrust * 0.3F, 0.0F, 0.0F);
         rot(this.tail, sin(t * 0.07F) * 0.05F + twitch(t + s.seed * 11.0F, 2.3F, 0.25F, 0.3F) * calm, 0.0F, 0.0F);
         // Flap angle is (sin(flap) + 1) × flapSpeed, so it ranges from 0 to twice flapSpeed.
         float flap = (sin(s.flap) + 1.0F) * s.flapSpeed;
         float ruffle = Math.max(0.0F, twitch(t + s.seed * 60.0F, 2.9F, 0.2F, 0.35F)) * calm;
         rot(this.wingR, 0.0F, 0.0F, flap + ruffle);
         rot(this.wingL, 0.0F, 0.0F, -flap - ruffle);
         // Wider camera yaw reach than Quad species.
         float reach = 2.9F;
         float lookYaw = lerp(stare, yaw, clamp(s.camYaw, -reach, reach));
         float lookPitch = lerp(stare, pitch, clamp(s.camPitch, -0.9F, 0.9F));
         // Looking is turned off while pecking and when dead.
         float w = alive ? 1.0F - pk : 0.0F;
         rot(this.neck, lookPitch * 0.3F * w, lookYaw * 0.25F * w, 0.0F);
         rot(this.head, lookPitch * 0.7F * w, lookYaw * 0.75F * w, 0.0F);
         // Stare adds tremble to head and comb, opens the beak and lifts the wings slightly.
         if (stare > 0.01F) {
            float tremble = (sin(t * 3.1F) * 0.015F + sin(t * 7.7F) * 0.01F) * stare;
            float tilt = (s.seed > 0.5F ? 1.0F : -1.0F) * 0.5F;
            rot(this.head, tremble, tremble, tilt * stare + tremble * 2.0F);
            rot(this.jaw, 0.35F * stare, 0.0F, 0.0F);
            rot(this.comb, 0.0F, 0.0F, tremble * 4.0F);
            rot(this.wingR, 0.0F, 0.0F, 0.12F * stare);
            rot(this.wingL, 0.0F, 0.0F, -0.12F * stare);
         }

         // Hurt beats the wings and lifts the body.
         if (s.hurt > 0.0F && alive) {
            float h = smooth(s.hurt);
            float beat = sin(t * 2.4F) * 0.5F + 0.6F;
            rot(this.wingR, 0.0F, 0.0F, beat * 1.1F * h);
            rot(this.wingL, 0.0F, 0.0F, -beat * 1.1F * h);
            rot(this.head, -0.5F * h, 0.0F, 0.0F);
            rot(this.jaw, 0.5F * h, 0.0F, 0.0F);
            move(this.body, 0.0F, -0.6F * h, 0.0F);
         }

         // Death thrashes wings and legs and stops thrashing over 11–17; the limp droop grows over
         // 12–18.
         if (!alive) {
            float d = s.death;
            float thrash = 1.0F - phase(d, 11.0F, 17.0F);
            float beat = sin(d * 2.9F) * 0.6F + 0.7F;
            rot(this.wingR, 0.0F, 0.0F, beat * 1.2F * thrash);
            rot(this.wingL, 0.0F, 0.0F, -beat * 1.2F * thrash);
            rot(this.legR, sin(d * 2.2F) * 0.7F * thrash, 0.0F, 0.0F);
            rot(this.legL, sin(d * 2.2F + 2.0F) * 0.7F * thrash, 0.0F, 0.0F);
            float limp = smooth(phase(d, 12.0F, 18.0F));
            rot(this.neck, -0.6F * bump(d, 0.0F, 8.0F) + 0.9F * limp, 0.0F, 0.0F);
            rot(this.head, 0.4F * limp, 0.0F, 0.3F * limp);
            rot(this.jaw, 0.6F * bump(d, 0.0F, 10.0F) + 0.3F * limp, 0.0F, 0.0F);
            rot(this.footR, 0.9F * limp, 0.0F, 0.0F);
            rot(this.footL, 0.9F * limp, 0.0F, 0.0F);
         }

         // Baby head scaled last.
         if (s.isBaby) {
            scale(this.head, 1.32F);
         }
      }
   }

   /**
    * Goat: per-horn visibility flags, head jerks, chewing, beard and tail swing, and a ram pose
    * from s.pose.
    */
   public static class Goat extends Quad {
      public static final int FLAG_HORN_L = 1;
      public static final int FLAG_HORN_R = 2;
      private ModelPart hornL;
      private ModelPart hornR;
      private ModelPart beard;

      public Goat() {
         this.legSwing = 0.7F;
         this.stride = 0.75F;
         this.legLength = 9.0F;
         this.stareReach = 1.6F;
      }

      @Override
      protected void setupSpecies() {
         this.hornL = this.o("horn_l");
         this.hornR = this.o("horn_r");
         this.beard = this.o("x_beard");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // has(1) and has(2) match FLAG_HORN_L and FLAG_HORN_R; the right horn is only set when
         // the left horn part was found.
         if (this.hornL != null) {
            this.hornL.visible = s.has(1);
            this.hornR.visible = s.has(2);
         }

         // Extra head jerks on top of the Quad idle twitches, scaled by calm.
         rot(
            this.head,
            twitch(t + s.seed * 15.0F, 1.4F, 0.35F, 0.25F) * calm,
            twitch(t + s.seed * 25.0F, 1.7F, 0.35F, 0.45F) * calm,
            0.0F
         );
         rot(this.jaw, (0.5F + 0.5F * sin(t * 0.5F)) * 0.08F * calm, 0.0F, sin(t * 0.5F) * 0.06F * calm);
         rot(this.beard, sin(t * 0.5F) * 0.1F, 0.0F, 0.0F);
         rot(this.tail, sin(t * 0.8F) * 0.2F * calm, 0.0F, 0.0F);
         // Ram pose lowers neck and head in proportion to s.pose.
         float ram = s.pose;
         rot(this.neck, ram * 0.8F, 0.0F, 0.0F);
         rot(this.head, ram * 0.5F, 0.0F, 0.0F);
      }

      /**
       * Tracking fades out while ramming: pose 0.4 gives 1 − 0.6 = 0.4, and pose ≥ 2/3 gives 0.
       */
      @Override
      protected float lookWeight(BeastRenderState s) {
         return 1.0F - clamp(s.pose * 1.5F, 0.0F, 1.0F);
      }
   }

   /**
    * Llama: chest visibility from flag, neck sway and chewing, and ears laid back when staring.
    */
   public static class Llama extends Quad {
      public static final int FLAG_CHEST = 2;
      private ModelPart chestR;
      private ModelPart chestL;

      public Llama() {
         this.legSwing = 0.55F;
         this.stride = 0.65F;
         this.legLength = 9.0F;
         this.stareReach = 1.6F;
      }

      @Override
      protected void setupSpecies() {
         this.chestR = this.o("chest_r");
         this.chestL = this.o("chest_l");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // has(2) matches FLAG_CHEST; both chest parts switch together, guarded only by the right
         // one.
         boolean chest = s.has(2);
         if (this.chestR != null) {
            this.chestR.visible = chest;
            this.chestL.visible = chest;
         }

         // Neck pitch moves against the gait at double frequency, plus a slow seeded sway scaled
         // by calm.
         rot(this.neck, -sin(p * 2.0F) * 0.06F * a + sin(t * 0.03F + s.seed * 7.0F) * 0.04F * calm, sin(t * 0.021F) * 0.06F * calm, 0.0F);
         rot(this.jaw, (0.5F + 0.5F * sin(t * 0.4F)) * 0.07F * calm, 0.0F, sin(t * 0.4F) * 0.04F * calm);
         rot(this.tail, 0.2F * a, 0.0F, 0.0F);
      }

      /**
       * Adds to the shared stare pose: ears back, jaw open.
       */
      @Override
      protected void stare(BeastRenderState s, float t, float stare) {
         rot(this.earR, -0.6F * stare, 0.0F, 0.0F);
         rot(this.earL, -0.6F * stare, 0.0F, 0.0F);
         rot(this.jaw, 0.1F * stare, 0.0F, 0.0F);
      }
   }

   /**
    * Mooshroom: Cow grazing plus five swaying mushroom parts and three pulsing lumps.
    */
   public static class Mooshroom extends Cow {
      private final ModelPart[] shrooms = new ModelPart[5];
      private final ModelPart[] lumps = new ModelPart[3];

      @Override
      protected void setupSpecies() {
         // Calls Cow's lookup first so the tuft is still resolved.
         super.setupSpecies();

         for (int i = 0; i < 5; i++) {
            this.shrooms[i] = this.o("shroom_" + i);
         }

         for (int i = 0; i < 3; i++) {
            this.lumps[i] = this.o("x_lump_" + i);
         }
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Runs Cow's grazing and chewing before adding the mushroom layer.
         super.species(s, t, a, p, calm);

         for (int i = 0; i < 5; i++) {
            // Each mushroom is offset by i × 1.7 in phase so they sway out of step, plus a
            // gait-driven part.
            float sway = sin(t * 0.045F + i * 1.7F) * 0.07F + sin(p + i) * 0.05F * a;
            rot(this.shrooms[i], sway * 0.5F, 0.0F, sway);
         }

         for (int i = 0; i < 3; i++) {
            // Lumps swell only on the positive half of their sine, scaling between 1 and 1.12.
            scale(this.lumps[i], 1.0F + 0.12F * Math.max(0.0F, sin(t * 0.06F + i * 2.1F)));
         }
      }

      /**
       * While staring the mushrooms quiver in place of the Quad stare additions.
       */
      @Override
      protected void stare(BeastRenderState s, float t, float stare) {
         for (int i = 0; i < 5; i++) {
            rot(this.shrooms[i], sin(t * 3.3F + i) * 0.05F * stare, 0.0F, sin(t * 2.9F + i * 2.0F) * 0.06F * stare);
         }
      }
   }

   /**
    * Pig: rooting bouts, ear flop while walking, saddle from s.saddled, and a curly tail.
    */
   public static class Pig extends Quad {
      private ModelPart saddle;
      private ModelPart curl;

      public Pig() {
         this.legSwing = 0.7F;
         this.stride = 0.75F;
         this.legLength = 6.0F;
         this.bobAmount = 0.25F;
         this.stareReach = 1.4F;
      }

      @Override
      protected void setupSpecies() {
         this.saddle = this.o("saddle");
         this.curl = this.o("x_tail_curl");
      }

      /**
       * Returns 0–1 rooting strength, like Cow.graze but with slots of 300 shifted by seed × 700,
       * skipped when the hash exceeds 0.5, fading in over 0–12 and out over 90–104.
       */
      private static float root(BeastRenderState s, float a) {
         float t = s.time + s.seed * 700.0F;
         float slot = (float)Math.floor(t / 300.0F);
         if (hash(slot + s.seed * 17.0F) > 0.5F) {
            return 0.0F;
         } else {
            float local = t - slot * 300.0F;
            return smooth(phase(local, 0.0F, 12.0F))
               * (1.0F - smooth(phase(local, 90.0F, 104.0F)))
               * (1.0F - clamp(a * 3.0F, 0.0F, 1.0F))
               * (1.0F - s.stare)
               * (1.0F - s.hurt)
               * (s.death > 0.0F ? 0.0F : 1.0F);
         }
      }

      /**
       * Head tracking fades while rooting.
       */
      @Override
      protected float lookWeight(BeastRenderState s) {
         return 1.0F - root(s, this.walkAmount(s)) * (1.0F - s.stare);
      }

      /**
       * Adds a gait flop to the shared ear motion; the hook gets no walk values, so it recomputes
       * them.
       */
      @Override
      protected void ears(float t, BeastRenderState s, float calm) {
         super.ears(t, s, calm);
         float a = this.walkAmount(s);
         // Doubling the phase flops the ears twice per gait cycle.
         float flop = sin(this.walkPhase(s, this.stride) * 2.0F) * 0.22F * a;
         rot(this.earR, flop, 0.0F, 0.0F);
         rot(this.earL, flop, 0.0F, 0.0F);
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Saddle visibility comes from the state's saddled field, not a flag.
         if (this.saddle != null) {
            this.saddle.visible = s.saddled;
         }

         // Rooting pose only when the current slot is active.
         float r = root(s, a);
         if (r > 0.0F) {
            rot(this.head, 0.55F * r + sin(t * 0.8F) * 0.05F * r, sin(t * 0.35F) * 0.22F * r, 0.0F);
            rot(this.jaw, Math.max(0.0F, sin(t * 0.7F)) * 0.15F * r, 0.0F, 0.0F);
         }

         rot(this.head, twitch(t + s.seed * 9.0F, 0.9F, 0.3F, 0.04F) * calm, 0.0F, 0.0F);
         // The tail null check also guards the curl rotation.
         if (this.tail != null) {
            rot(this.tail, 0.0F, sin(t * 0.5F + s.seed * 3.0F) * 0.3F, 0.0F);
            rot(this.curl, 0.0F, 0.0F, sin(t * 0.5F + 1.0F) * 0.25F);
         }
      }

      @Override
      protected void stare(BeastRenderState s, float t, float stare) {
         rot(this.head, 0.18F * stare + sin(t * 1.9F) * 0.025F * stare, 0.0F, 0.0F);
      }
   }

   /**
    * Sheep: head lowers and chews while eating, driven by s.eatPos and s.eatAngle.
    */
   public static class Sheep extends Quad {
      public Sheep() {
         this.legSwing = 0.6F;
         this.stride = 0.7F;
         this.legLength = 10.0F;
         this.stareReach = 1.5F;
      }

      /**
       * Tracking fades as eatPos rises and is gone by eatPos 0.25.
       */
      @Override
      protected float lookWeight(BeastRenderState s) {
         return 1.0F - clamp(s.eatPos * 4.0F, 0.0F, 1.0F) * (1.0F - s.stare);
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Eat weight reaches 1 at eatPos 0.25: eatPos 0.1 gives 0.4 when not staring.
         float eat = clamp(s.eatPos * 4.0F, 0.0F, 1.0F) * (1.0F - s.stare);
         if (eat > 0.0F) {
            // Head drops by eatPos × 7, reduced by stare, and moves forward slightly.
            move(this.head, 0.0F, s.eatPos * 7.0F * (1.0F - s.stare), -s.eatPos * 1.0F);
            rot(this.head, s.eatAngle * eat, 0.0F, 0.0F);
            rot(this.jaw, (0.5F + 0.5F * sin(t * 1.1F)) * 0.18F * eat, 0.0F, 0.0F);
         } else {
            rot(this.jaw, (0.5F + 0.5F * sin(t * 0.36F)) * 0.05F * calm, 0.0F, 0.0F);
         }

         // Tail wag scaled by calm.
         rot(this.tail, 0.0F, 0.0F, sin(t * 0.6F + s.seed) * 0.12F * calm);
      }
   }

   /**
    * Wolf: tail angle from state, wagging when tame and not angry, head roll, shake-off from
    * pose2, angry pose and sitting from pose.
    */
   public static class Wolf extends Quad {
      public static final int FLAG_ANGRY = 1;
      public static final int FLAG_TAME = 2;
      private ModelPart tailTip;
      private ModelPart neckPart;

      public Wolf() {
         this.legSwing = 0.75F;
         this.stride = 0.8F;
         this.legLength = 7.0F;
         this.stareReach = 1.6F;
      }

      @Override
      protected void setupSpecies() {
         this.tailTip = this.o("x_tail_tip");
         // Looks up the same neck part Quad already holds in neck.
         this.neckPart = this.o("neck");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         boolean angry = s.has(1);
         float anger = angry ? 1.0F : 0.0F;
         // Wag needs FLAG_TAME (2) and no FLAG_ANGRY (1).
         float wag = s.has(2) && !angry ? sin(t * 0.9F) * 0.45F : 0.0F;
         // Tail pitch comes from eatPos, offset by −0.63 and raised by 0.55 when angry.
         rot(this.tail, s.eatPos - 0.63F + 0.55F * anger, wag, 0.0F);
         // Tail tip follows the wag a little behind, only while wag is nonzero.
         rot(this.tailTip, -0.2F * anger + sin(t * 0.9F - 0.6F) * 0.15F * (wag != 0.0F ? 1.0F : 0.0F), 0.0F, 0.0F);
         // Head roll is taken straight from eatAngle.
         rot(this.head, 0.0F, 0.0F, s.eatAngle);
         if (s.pose2 > 0.0F) {
            float sh = s.pose2;
            // The envelope sin(sh·π) is 0 at both ends, and sin(11·sh·π) gives the rapid shake
            // inside it, peaking at 0.47.
            float roll = sin(sh * (float) Math.PI) * sin(sh * (float) Math.PI * 11.0F) * 0.47F;
            rot(this.body, 0.0F, 0.0F, roll * 0.6F);
            rot(this.neckPart, 0.0F, 0.0F, roll * 0.8F);
            rot(this.head, 0.0F, 0.0F, roll);
         }

         // Angry pose is fixed except for a slight jaw and body tremble.
         if (angry) {
            rot(this.neckPart, 0.3F, 0.0F, 0.0F);
            rot(this.head, -0.15F, 0.0F, 0.0F);
            rot(this.jaw, 0.3F + 0.06F * sin(t * 1.3F), 0.0F, 0.0F);
            rot(this.earR, 0.0F, 0.7F, 0.0F);
            rot(this.earL, 0.0F, -0.7F, 0.0F);
            rot(this.body, sin(t * 2.3F) * 0.01F, 0.0F, 0.0F);
         }

         float sit = s.pose;
         // Sit tips the body back and lifts it, moves front legs forward and folds the hind legs.
         if (sit > 0.001F) {
            rot(this.body, -0.55F * sit, 0.0F, 0.0F);
            move(this.body, 0.0F, 2.6F * sit, 1.0F * sit);
            rot(this.leg[0], 0.55F * sit, 0.0F, 0.0F);
            rot(this.leg[1], 0.55F * sit, 0.0F, 0.0F);

            for (int i = 2; i < 4; i++) {
               rot(this.leg[i], -0.75F * sit, 0.0F, 0.0F);
               rot(this.shin[i], 1.45F * sit, 0.0F, 0.0F);
               rot(this.hoof[i], -0.15F * sit, 0.0F, 0.0F);
            }

            rot(this.neckPart, 0.35F * sit, 0.0F, 0.0F);
            rot(this.tail, 0.6F * sit, 0.0F, 0.0F);
         }
      }
   }

   /**
    * Feline: tail sway, a bounding sprint gait, crouch, sitting from pose and lying on the side
    * from pose2.
    */
   public static class Feline extends Quad {
      public static final int FLAG_CROUCH = 1;
      public static final int FLAG_SPRINT = 2;
      private ModelPart rig;
      private ModelPart tailEnd;
      private ModelPart neckPart;

      public Feline() {
         this.legSwing = 0.7F;
         this.stride = 0.9F;
         this.legLength = 6.0F;
         this.bobAmount = 0.2F;
         this.stareReach = 2.0F;
      }

      @Override
      protected void setupSpecies() {
         this.rig = this.b("rig");
         this.tailEnd = this.o("tail_end");
         // Same neck part Quad already holds in neck.
         this.neckPart = this.o("neck");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         rot(
            this.tail,
            -0.05F + sin(t * 0.06F + s.seed * 5.0F) * 0.12F,
            sin(t * 0.05F + s.seed * 3.0F) * 0.35F,
            0.0F
         );
         rot(
            this.tailEnd,
            0.2F + sin(t * 0.07F) * 0.2F,
            sin(t * 0.05F - 1.2F + s.seed * 3.0F) * 0.4F + twitch(t + s.seed * 17.0F, 1.1F, 0.4F, 0.5F),
            0.0F
         );
         // has(2) (FLAG_SPRINT) adds a bound: legs 0 and 2 get 0, leg 1 gets 2cos(p) and leg 3
         // −2cos(p), so the front pair and back pair each swing together.
         if (s.has(2)) {
            for (int i = 0; i < 4; i++) {
               float ph = p + (i < 2 ? 0.0F : (float) Math.PI);
               float trot = p + (i != 0 && i != 3 ? (float) Math.PI : 0.0F);
               rot(this.leg[i], (cos(ph) - cos(trot)) * this.legSwing * a, 0.0F, 0.0F);
            }

            rot(this.body, sin(p) * 0.12F * a, 0.0F, 0.0F);
            rot(this.tail, -0.6F * a, 0.0F, 0.0F);
         }

         // has(1) (FLAG_CROUCH) lowers the body by a fixed 1.5 and bends front and back shins
         // opposite ways.
         if (s.has(1)) {
            move(this.body, 0.0F, 1.5F, 0.0F);
            rot(this.neckPart, 0.25F, 0.0F, 0.0F);
            rot(this.head, -0.2F, 0.0F, 0.0F);
            rot(this.tail, 0.5F, 0.0F, 0.0F);

            for (int i = 0; i < 4; i++) {
               rot(this.shin[i], i < 2 ? 0.5F : -0.5F, 0.0F, 0.0F);
            }
         }

         // Sit tips the body back, raises front legs and folds the hind legs.
         float sit = s.pose;
         if (sit > 0.001F) {
            rot(this.body, -0.7F * sit, 0.0F, 0.0F);
            move(this.body, 0.0F, 2.0F * sit, 1.5F * sit);
            rot(this.leg[0], 0.7F * sit, 0.0F, 0.0F);
            rot(this.leg[1], 0.7F * sit, 0.0F, 0.0F);

            for (int i = 2; i < 4; i++) {
               rot(this.leg[i], -0.8F * sit, 0.0F, 0.0F);
               rot(this.shin[i], 1.6F * sit, 0.0F, 0.0F);
            }

            rot(this.neckPart, 0.5F * sit, 0.0F, 0.0F);
            rot(this.tail, 0.9F * sit, 0.0F, 0.0F);
         }

         // Lying rolls the whole rig by up to 1.45 and lowers it.
         float lie = s.pose2;
         if (lie > 0.001F) {
            rot(this.rig, 0.0F, 0.0F, -1.45F * lie);
            move(this.rig, 0.0F, -2.2F * lie, 0.0F);
            rot(this.neckPart, 0.3F * lie, -0.5F * lie, 0.0F);

            for (int i = 0; i < 4; i++) {
               rot(this.leg[i], (i < 2 ? -0.6F : 0.6F) * lie, 0.0F, 0.0F);
            }

            // While lying, tail yaw is taken from eatPos.
            rot(this.tail, 0.0F, 0.9F * s.eatPos, 0.0F);
         }
      }
   }

   /**
    * Fox: tail sway, head roll from eatAngle, crouch from pose, pounce, faceplant and sit flags,
    * and sleep from pose2.
    */
   public static class Fox extends Quad {
      public static final int FLAG_SIT = 1;
      public static final int FLAG_POUNCE = 2;
      public static final int FLAG_FACEPLANT = 4;
      private ModelPart rig;
      private ModelPart tailEnd;
      private ModelPart neckPart;

      public Fox() {
         this.legSwing = 0.8F;
         this.stride = 0.9F;
         this.legLength = 6.0F;
         this.stareReach = 1.8F;
      }

      @Override
      protected void setupSpecies() {
         this.rig = this.b("rig");
         this.tailEnd = this.o("tail_end");
         this.neckPart = this.o("neck");
      }

      /**
       * Tracking fades out as the fox sleeps.
       */
      @Override
      protected float lookWeight(BeastRenderState s) {
         return 1.0F - s.pose2;
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Tail drops as walk amount rises: 0.35 at rest, −0.1 at a = 1.
         rot(this.tail, 0.35F - 0.45F * a + sin(t * 0.05F) * 0.06F, sin(t * 0.04F + s.seed * 4.0F) * 0.18F, 0.0F);
         rot(this.tailEnd, sin(t * 0.05F - 0.8F) * 0.1F, sin(t * 0.04F - 0.8F + s.seed * 4.0F) * 0.2F, 0.0F);
         rot(this.head, 0.0F, 0.0F, s.eatAngle);
         // Crouch lowers the body and bends shins, front and back opposite.
         float crouch = s.pose;
         if (crouch > 0.001F) {
            move(this.body, 0.0F, 1.6F * crouch, 0.0F);
            rot(this.neckPart, 0.25F * crouch, 0.0F, 0.0F);
            rot(this.tail, 0.4F * crouch, 0.0F, 0.0F);

            for (int i = 0; i < 4; i++) {
               rot(this.shin[i], (i < 2 ? 0.6F : -0.6F) * crouch, 0.0F, 0.0F);
            }
         }

         // FLAG_POUNCE (2): rig pitched and raised, front legs forward, hind legs back.
         if (s.has(2)) {
            rot(this.rig, 0.6F, 0.0F, 0.0F);
            move(this.rig, 0.0F, -3.0F, 0.0F);
            rot(this.leg[0], -1.2F, 0.0F, 0.0F);
            rot(this.leg[1], -1.2F, 0.0F, 0.0F);
            rot(this.leg[2], 0.9F, 0.0F, 0.0F);
            rot(this.leg[3], 0.9F, 0.0F, 0.0F);
         }

         // FLAG_FAECPLANT is not a name here; has(4) matches FLAG_FACEPLANT and tips the rig
         // nose-down while the hind legs kick in opposition.
         if (s.has(4)) {
            rot(this.rig, 1.2F, 0.0F, 0.0F);
            move(this.rig, 0.0F, 1.0F, -2.0F);
            rot(this.leg[2], sin(t * 1.4F) * 0.6F, 0.0F, 0.0F);
            rot(this.leg[3], sin(t * 1.4F + (float) Math.PI) * 0.6F, 0.0F, 0.0F);
            rot(this.tail, sin(t * 0.9F) * 0.4F, 0.0F, 0.0F);
         }

         // FLAG_SIT (1): flag-driven sit, so unlike Wolf and Feline it is all-or-nothing.
         if (s.has(1)) {
            rot(this.body, -0.6F, 0.0F, 0.0F);
            move(this.body, 0.0F, 2.2F, 1.2F);
            rot(this.leg[0], 0.6F, 0.0F, 0.0F);
            rot(this.leg[1], 0.6F, 0.0F, 0.0F);

            for (int i = 2; i < 4; i++) {
               rot(this.leg[i], -0.8F, 0.0F, 0.0F);
               rot(this.shin[i], 1.5F, 0.0F, 0.0F);
            }

            rot(this.neckPart, 0.45F, 0.0F, 0.0F);
            rot(this.tail, 0.8F, 0.0F, 0.0F);
         }

         // Sleep curls the fox: rig lowered, legs tucked, neck and head turned and tail wrapped
         // round.
         float sleep = s.pose2;
         if (sleep > 0.001F) {
            move(this.rig, 0.0F, 3.4F * sleep, 0.0F);

            for (int i = 0; i < 4; i++) {
               rot(this.leg[i], (i < 2 ? -1.3F : 1.3F) * sleep, 0.0F, 0.0F);
               rot(this.shin[i], (i < 2 ? 2.4F : -2.4F) * sleep, 0.0F, 0.0F);
            }

            rot(this.neckPart, 0.5F * sleep, 1.1F * sleep, 0.2F * sleep);
            rot(this.head, 0.3F * sleep, 0.4F * sleep, 0.3F * sleep);
            rot(this.tail, -0.9F * sleep, 1.5F * sleep, 0.0F);
            rot(this.tailEnd, 0.0F, 0.8F * sleep, 0.0F);
            rot(this.body, 0.0F, 0.0F, 0.15F * sleep);
            rot(this.earR, 0.0F, 0.0F, -0.4F * sleep);
            rot(this.earL, 0.0F, 0.0F, 0.4F * sleep);
         }
      }
   }

   /**
    * Panda: sitting from pose with eating on the eating flag, rolling onto the back from pose2,
    * rig pitch from eatPos and eatAngle, sneezing from s.special, and a head shake when unhappy or
    * scared.
    */
   public static class Panda extends Quad {
      public static final int FLAG_EATING = 1;
      public static final int FLAG_SNEEZE = 2;
      public static final int FLAG_UNHAPPY = 4;
      public static final int FLAG_SCARED = 8;
      private ModelPart rig;

      public Panda() {
         this.legSwing = 0.5F;
         this.stride = 0.55F;
         this.legLength = 7.0F;
         this.bobAmount = 0.5F;
         this.stareReach = 1.3F;
      }

      @Override
      protected void setupSpecies() {
         this.rig = this.b("rig");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Extra body roll at stride frequency.
         rot(this.body, 0.0F, 0.0F, sin(p) * 0.06F * a);
         float sit = s.pose;
         // Sit tips the body back and moves it up and forward by 4 each, and splays the hind legs
         // sideways.
         if (sit > 0.001F) {
            rot(this.body, -1.05F * sit, 0.0F, 0.0F);
            move(this.body, 0.0F, 4.0F * sit, 4.0F * sit);
            rot(this.head, 0.9F * sit, 0.0F, 0.0F);

            for (int i = 2; i < 4; i++) {
               rot(this.leg[i], -0.4F * sit, 0.0F, (i == 2 ? 0.4F : -0.4F) * sit);
            }

            // FLAG_EATING (1) while sitting swaps the front-leg pose for a chewing pose that
            // ignores the sit amount.
            if (s.has(1)) {
               rot(this.leg[0], -0.6F + sin(t * 0.5F) * 0.15F, 0.0F, 0.3F);
               rot(this.leg[1], -0.6F + sin(t * 0.5F + 0.3F) * 0.15F, 0.0F, -0.3F);
               rot(this.jaw, (0.5F + 0.5F * sin(t * 0.9F)) * 0.25F, 0.0F, 0.0F);
            } else {
               rot(this.leg[0], 0.9F * sit, 0.0F, 0.2F * sit);
               rot(this.leg[1], 0.9F * sit, 0.0F, -0.2F * sit);
            }
         }

         float back = s.pose2;
         if (back > 0.001F) {
            // Back roll is half a turn at pose2 = 1.
            float ang = (float) Math.PI * back;
            rot(this.rig, 0.0F, 0.0F, ang);
            // Lift keeps the rolled rig off the ground: pose2 0.5 gives −(6.5 + 9.5) = −16, and
            // pose2 1 gives −(0 + 2 × 9.5) = −19.
            move(this.rig, 0.0F, -(sin(ang) * 6.5F + (1.0F - cos(ang)) * 9.5F), 0.0F);

            for (int i = 0; i < 4; i++) {
               rot(this.leg[i], sin(t * 0.3F + i) * 0.25F * back, 0.0F, 0.0F);
            }
         }

         // Rig pitch is eatAngle scaled by eatPos, with the rig lifted by |sin| of that pitch.
         if (s.eatPos > 0.001F) {
            float ang = s.eatAngle * 0.35F * s.eatPos;
            rot(this.rig, ang, 0.0F, 0.0F);
            move(this.rig, 0.0F, -Math.abs(sin(ang)) * 8.0F * s.eatPos, 0.0F);
         }

         if (s.has(2)) {
            float k = s.special;
            // Sneeze from s.special: head tips back linearly to −0.6 as k goes from 0 to 15, then
            // snaps to 0.9 and fades to 0 by k = 20; k = 7.5 gives −0.3 and k = 17.5 gives 0.45.
            float sn = k < 15.0F ? -0.6F * (k / 15.0F) : 0.9F * Math.max(0.0F, 1.0F - (k - 15.0F) / 5.0F);
            rot(this.head, sn, 0.0F, 0.0F);
            rot(this.jaw, 0.3F * Math.abs(sn), 0.0F, 0.0F);
         }

         // FLAG_UNHAPPY (4) or FLAG_SCARED (8) shake the head and turn the ears.
         if (s.has(4) || s.has(8)) {
            rot(this.head, 0.0F, sin(t * 1.5F) * 0.35F, 0.0F);
            rot(this.earR, 0.0F, 0.5F, 0.0F);
            rot(this.earL, 0.0F, -0.5F, 0.0F);
         }
      }
   }

   /**
    * Armadillo: short fast legs and a roll-up pose from s.pose, loosened by the peek amount in
    * s.pose2.
    */
   public static class Armadillo extends Quad {
      private ModelPart rig;

      public Armadillo() {
         this.legSwing = 0.9F;
         this.stride = 1.1F;
         this.legLength = 3.0F;
         this.bobAmount = 0.15F;
         this.stareReach = 1.2F;
      }

      @Override
      protected void setupSpecies() {
         this.rig = this.b("rig");
      }

      /**
       * Tracking fades out as it rolls up.
       */
      @Override
      protected float lookWeight(BeastRenderState s) {
         return 1.0F - s.pose;
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         rot(this.head, sin(t * 1.9F) * 0.04F * calm, 0.0F, 0.0F);
         float roll = s.pose;
         // Roll-up pitches the body, lowers the rig, tucks head, tail, legs and ears.
         if (roll > 0.001F) {
            float peek = s.pose2;
            rot(this.body, 0.35F * roll, 0.0F, 0.0F);
            move(this.rig, 0.0F, 2.2F * roll, 0.0F);
            // Peek undoes part of the head tuck: at peek 1 the head keeps half its drop, 40% of
            // its forward move and 40% of its pitch.
            move(this.head, 0.0F, 2.0F * roll * (1.0F - 0.5F * peek), 2.5F * roll * (1.0F - 0.6F * peek));
            rot(this.head, 1.5F * roll * (1.0F - 0.6F * peek), 0.0F, 0.0F);
            rot(this.tail, -1.9F * roll, 0.0F, 0.0F);

            for (int i = 0; i < 4; i++) {
               // Front legs move one way along z and hind legs the other.
               move(this.leg[i], 0.0F, -2.5F * roll, i < 2 ? 1.0F * roll : -1.0F * roll);
            }

            rot(this.earR, 0.6F * roll, 0.0F, 0.0F);
            rot(this.earL, 0.6F * roll, 0.0F, 0.0F);
         }
      }
   }

   /**
    * CopperGolem: biped walk with arms opposite the legs, antenna bob, head look, and a reaching
    * pose flag.
    */
   public static class CopperGolem extends BeastAnimator {
      public static final int FLAG_REACH = 1;
      private ModelPart body;
      private ModelPart head;
      private ModelPart antenna;
      private ModelPart armR;
      private ModelPart armL;
      private ModelPart legR;
      private ModelPart legL;

      @Override
      protected void setupBeast() {
         this.body = this.b("body");
         this.head = this.b("head");
         this.antenna = this.o("antenna");
         this.armR = this.o("arm_r");
         this.armL = this.o("arm_l");
         this.legR = this.o("leg_r");
         this.legL = this.o("leg_l");
      }

      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         // Fixed gait rate of 0.9.
         float p = this.walkPhase(s, 0.9F);
         rot(this.legR, cos(p) * 0.8F * a, 0.0F, 0.0F);
         // Each arm swings opposite its own-side leg.
         rot(this.legL, -cos(p) * 0.8F * a, 0.0F, 0.0F);
         rot(this.armR, -cos(p) * 0.6F * a, 0.0F, 0.0F);
         rot(this.armL, cos(p) * 0.6F * a, 0.0F, 0.0F);
         rot(this.body, 0.0F, 0.0F, sin(p) * 0.08F * a);
         // Body dips while both legs get the opposite offset.
         move(this.body, 0.0F, -Math.abs(sin(p)) * 0.5F * a, 0.0F);
         move(this.legR, 0.0F, Math.abs(sin(p)) * 0.5F * a, 0.0F);
         move(this.legL, 0.0F, Math.abs(sin(p)) * 0.5F * a, 0.0F);
         rot(this.antenna, sin(t * 0.3F) * 0.08F + sin(p * 2.0F) * 0.15F * a, 0.0F, cos(t * 0.27F) * 0.08F);
         // Head pitch is taken directly; yaw blends to camera yaw clamped to ±2.5 as stare rises;
         // a seeded roll also grows with stare.
         rot(this.head, pitch, lerp(s.stare, yaw, clamp(s.camYaw, -2.5F, 2.5F)), (s.seed > 0.5F ? 0.3F : -0.3F) * s.stare);
         // FLAG_REACH (1) holds both arms raised with a slow pulse and leans the body.
         if (s.has(1)) {
            float r = 0.5F + 0.5F * sin(t * 0.25F);
            rot(this.armR, -1.3F - 0.2F * r, 0.0F, 0.0F);
            rot(this.armL, -1.3F - 0.2F * r, 0.0F, 0.0F);
            rot(this.body, 0.2F, 0.0F, 0.0F);
         }

         if (s.hurt > 0.0F && alive) {
            rot(this.head, -0.3F * smooth(s.hurt), 0.0F, 0.0F);
         }

         // On death only the antenna droops, over death values 2–10.
         if (!alive) {
            rot(this.antenna, 0.8F * phase(s.death, 2.0F, 10.0F), 0.0F, 0.0F);
         }
      }
   }

   /**
    * Equine: tack and chest visibility, grazing from pose2, mane, forelock and tail motion, and
    * rearing from pose.
    */
   public static class Equine extends Quad {
      public static final int FLAG_SADDLE = 1;
      public static final int FLAG_CHEST = 2;
      public static final int FLAG_RIDDEN = 4;
      public static final int FLAG_TAIL = 8;
      private ModelPart rig;
      private ModelPart mane;
      private ModelPart tailEnd;
      private ModelPart saddle;
      private ModelPart bridle;
      private ModelPart chestR;
      private ModelPart chestL;
      private ModelPart forelock;

      public Equine() {
         this.legSwing = 0.62F;
         this.stride = 0.55F;
         this.legLength = 12.0F;
         this.bobAmount = 0.5F;
         this.stareReach = 1.5F;
      }

      @Override
      protected void setupSpecies() {
         this.rig = this.b("rig");
         this.mane = this.o("mane");
         this.tailEnd = this.o("tail_end");
         this.saddle = this.o("saddle");
         this.bridle = this.o("bridle");
         this.chestR = this.o("chest_r");
         this.chestL = this.o("chest_l");
         this.forelock = this.o("x_forelock");
      }

      /**
       * Tracking keeps 10% while grazing: pose2 1 gives 0.1.
       */
      @Override
      protected float lookWeight(BeastRenderState s) {
         return 1.0F - s.pose2 * 0.9F;
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // FLAG_SADDLE (1) controls both saddle and bridle.
         boolean saddled = s.has(1);
         if (this.saddle != null) {
            this.saddle.visible = saddled;
         }

         if (this.bridle != null) {
            this.bridle.visible = saddled;
         }

         boolean chest = s.has(2);
         if (this.chestR != null) {
            this.chestR.visible = chest;
            this.chestL.visible = chest;
         }

         // pose2 lowers neck and head for grazing and drives chewing.
         float eat = s.pose2;
         rot(this.neck, 1.1F * eat, 0.0F, 0.0F);
         rot(this.head, 0.35F * eat, 0.0F, 0.0F);
         // Jaw also opens by 0.6 × eatAngle regardless of grazing.
         rot(this.jaw, (0.25F + 0.25F * sin(t * 0.9F)) * eat + 0.6F * s.eatAngle, 0.0F, 0.0F);
         rot(this.mane, -0.15F * a - sin(p * 2.0F) * 0.08F * a + sin(t * 0.07F) * 0.04F, 0.0F, sin(t * 0.05F) * 0.05F);
         rot(this.forelock, sin(p * 2.0F) * 0.15F * a, 0.0F, 0.0F);
         // FLAG_TAIL (8) adds a side lash to the tail and, at 60%, to the tail end.
         float lash = s.has(8) ? sin(t * 1.6F) * 0.6F : 0.0F;
         rot(this.tail, -0.5F * a, lash + sin(t * 0.06F + s.seed * 4.0F) * 0.1F, 0.0F);
         rot(this.tailEnd, -0.3F * a + sin(p * 2.0F + 0.8F) * 0.12F * a, lash * 0.6F + sin(t * 0.06F - 0.7F + s.seed * 4.0F) * 0.12F, 0.0F);
         // FLAG_RIDDEN (4) raises the neck a little.
         if (s.has(4)) {
            rot(this.neck, -0.12F, 0.0F, 0.0F);
         }

         // Rearing pitches the rig back by up to 0.95.
         float rear = s.pose;
         if (rear > 0.001F) {
            float th = rear * 0.95F;
            rot(this.rig, -th, 0.0F, 0.0F);
            // Offsets move the rig as if turning about a point 8 units away: rear 1 gives y about
            // −6.5 and z about 3.35.
            move(this.rig, 0.0F, -8.0F * sin(th), 8.0F * (1.0F - cos(th)));
            // Hind legs get the opposite of the rig pitch, so rig and hind-leg angles sum to zero.
            rot(this.leg[2], th, 0.0F, 0.0F);
            rot(this.leg[3], th, 0.0F, 0.0F);
            // Front legs paw with different phase offsets so they don't mirror.
            rot(this.leg[0], (-0.9F + sin(t * 0.7F) * 0.5F) * rear, 0.0F, 0.0F);
            rot(this.leg[1], (-0.6F + sin(t * 0.7F + 1.6F) * 0.5F) * rear, 0.0F, 0.0F);
            rot(this.shin[0], (1.2F + sin(t * 0.7F + 0.5F) * 0.5F) * rear, 0.0F, 0.0F);
            rot(this.shin[1], (1.2F + sin(t * 0.7F + 2.1F) * 0.5F) * rear, 0.0F, 0.0F);
            rot(this.neck, -0.4F * rear, 0.0F, 0.0F);
            rot(this.head, -0.3F * rear, 0.0F, 0.0F);
            rot(this.jaw, 0.5F * rear, 0.0F, 0.0F);
         }
      }

      /**
       * Adds a mane quiver to the shared stare pose.
       */
      @Override
      protected void stare(BeastRenderState s, float t, float stare) {
         rot(this.mane, 0.0F, 0.0F, sin(t * 3.0F) * 0.03F * stare);
      }
   }

   /**
    * Frog: throat puff and croak, jump, crawl, swimming kicks, tongue strike, eye drift, head look
    * and death.
    */
   public static class Frog extends BeastAnimator {
      public static final int FLAG_SWIM = 1;
      private ModelPart body;
      private ModelPart head;
      private ModelPart jaw;
      private ModelPart throat;
      private ModelPart tongue;
      private ModelPart eyeR;
      private ModelPart eyeL;
      private ModelPart legFR;
      private ModelPart legFL;
      private ModelPart legBR;
      private ModelPart legBL;

      @Override
      protected void setupBeast() {
         this.body = this.b("body");
         this.head = this.b("head");
         this.jaw = this.o("jaw");
         this.throat = this.o("throat");
         this.tongue = this.o("tongue");
         this.eyeR = this.o("eye_r");
         this.eyeL = this.o("eye_l");
         this.legFR = this.o("leg_fr");
         this.legFL = this.o("leg_fl");
         this.legBR = this.o("leg_br");
         this.legBL = this.o("leg_bl");
      }

      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         float stare = alive ? s.stare : 0.0F;
         // Throat scale is written straight to the part fields: about 1 ± 0.08 at rest, plus
         // croak.
         if (this.throat != null) {
            float th = 1.0F + 0.08F * sin(t * 0.5F);
            // sin(3π·pose2) is positive over 0–1/3 and 2/3–1, and only positive values are kept,
            // so one croak gives two puffs; pose2 1/6 adds 1.1.
            float croak = s.pose2 > 0.0F ? sin(clamp(s.pose2, 0.0F, 1.0F) * (float) Math.PI * 3.0F) : 0.0F;
            th += Math.max(0.0F, croak) * 1.1F;
            this.throat.xScale = th;
            this.throat.yScale = th;
            this.throat.zScale = th;
            rot(this.jaw, Math.max(0.0F, croak) * 0.15F, 0.0F, 0.0F);
         }

         // Jump arc: sin(pose·π) is 0 at both ends and 1 at pose 0.5.
         float j = s.pose > 0.0F ? sin(clamp(s.pose, 0.0F, 1.0F) * (float) Math.PI) : 0.0F;
         rot(this.legBR, 1.2F * j, 0.0F, 0.0F);
         rot(this.legBL, 1.2F * j, 0.0F, 0.0F);
         rot(this.legFR, -1.0F * j, 0.0F, 0.0F);
         rot(this.legFL, -1.0F * j, 0.0F, 0.0F);
         rot(this.body, -0.4F * j, 0.0F, 0.0F);
         // Fixed gait rate; diagonal legs share a sign.
         float p = this.walkPhase(s, 0.9F);
         rot(this.legFR, cos(p) * 0.5F * a, 0.0F, 0.0F);
         rot(this.legFL, -cos(p) * 0.5F * a, 0.0F, 0.0F);
         rot(this.legBR, -cos(p) * 0.5F * a, 0.0F, 0.0F);
         rot(this.legBL, cos(p) * 0.5F * a, 0.0F, 0.0F);
         // FLAG_SWIM (1) adds a steady back-leg kick on top of the walk.
         if (s.has(1)) {
            rot(this.legBR, 0.8F + sin(t * 0.5F) * 0.6F, 0.0F, 0.0F);
            rot(this.legBL, 0.8F + sin(t * 0.5F) * 0.6F, 0.0F, 0.0F);
         }

         // Tongue strike arcs over eatAngle 0–1.
         float tg = s.eatAngle > 0.0F ? sin(clamp(s.eatAngle, 0.0F, 1.0F) * (float) Math.PI) : 0.0F;
         if (this.tongue != null) {
            // Tongue stretches lengthwise up to 10× at eatAngle 0.5.
            this.tongue.zScale = 1.0F + 9.0F * tg;
            move(this.tongue, 0.0F, 0.0F, -0.5F * tg);
            rot(this.jaw, 0.5F * tg, 0.0F, 0.0F);
         }

         // Eyes drift apart with different rates and stop as stare rises.
         rot(this.eyeR, 0.0F, sin(t * 0.03F) * 0.3F * (1.0F - stare), 0.0F);
         rot(this.eyeL, 0.0F, sin(t * 0.027F + 2.0F) * 0.3F * (1.0F - stare), 0.0F);
         float lookYaw = lerp(stare, yaw, clamp(s.camYaw, -1.2F, 1.2F));
         rot(this.head, lerp(stare, pitch, clamp(s.camPitch, -0.6F, 0.6F)) * 0.5F, lookYaw * 0.6F, 0.0F);
         if (s.hurt > 0.0F && alive) {
            rot(this.jaw, 0.6F * smooth(s.hurt), 0.0F, 0.0F);
         }

         // Death holds the jaw open and kicks the hind legs, with the kicking gone by death value
         // 16.
         if (!alive) {
            float d = s.death;
            rot(this.jaw, 0.5F, 0.0F, 0.0F);
            rot(this.legBR, 1.2F + sin(d * 2.9F) * 0.4F * (1.0F - phase(d, 10.0F, 16.0F)), 0.0F, 0.0F);
            rot(this.legBL, 1.2F + sin(d * 2.9F + 1.2F) * 0.4F * (1.0F - phase(d, 10.0F, 16.0F)), 0.0F, 0.0F);
         }

         if (s.isBaby) {
            scale(this.head, 1.3F);
         }
      }
   }

   /**
    * Humanoid: biped rig that starts from another model's limb angles, applies flag-driven arm
    * poses, walk detail, the lurch and rattle styles, look, stare, hurt and death, then a species
    * hook.
    */
   public static class Humanoid extends BeastAnimator {
      public static final int FLAG_ZOMBIE_ARMS = 1;
      public static final int FLAG_CROSSED = 2;
      public static final int FLAG_ATTACK = 4;
      public static final int FLAG_SPELL = 8;
      public static final int FLAG_CELEBRATE = 16;
      public static final int FLAG_ADMIRE = 32;
      public static final int FLAG_DANCE = 64;
      public static final int FLAG_NO_SHROOMS = 128;
      public static final int FLAG_DRINK = 256;
      protected ModelPart hips;
      protected ModelPart torso;
      protected ModelPart head;
      protected ModelPart jaw;
      protected ModelPart armR;
      protected ModelPart foreR;
      protected ModelPart armL;
      protected ModelPart foreL;
      protected ModelPart legR;
      protected ModelPart shinR;
      protected ModelPart legL;
      protected ModelPart shinL;
      protected ModelPart crossed;
      protected ModelPart earR;
      protected ModelPart earL;
      protected ModelPart shrooms;
      /**
       * Style weights fixed at construction: lurch adds a slouch and limp, rattle adds jaw chatter
       * and jerks; 0 turns either off.
       */
      protected final float lurch;
      protected final float rattle;

      public Humanoid(float lurch, float rattle) {
         this.lurch = lurch;
         this.rattle = rattle;
      }

      @Override
      protected void setupBeast() {
         this.hips = this.o("hips");
         // Prefers a part named torso and falls back to body.
         this.torso = this.o("torso") != null ? this.o("torso") : this.o("body");
         this.head = this.b("head");
         this.jaw = this.o("jaw");
         this.armR = this.o("arm_r");
         this.foreR = this.o("forearm_r");
         this.armL = this.o("arm_l");
         this.foreL = this.o("forearm_l");
         this.legR = this.o("leg_r");
         this.shinR = this.o("shin_r");
         this.legL = this.o("leg_l");
         this.shinL = this.o("shin_l");
         this.crossed = this.o("arms");
         this.earR = this.o("ear_r");
         this.earL = this.o("ear_l");
         this.shrooms = this.o("shrooms");
      }

      /**
       * Adds src's three rotation angles onto dst; does nothing if dst is null, but src must not
       * be null.
       */
      private static void take(ModelPart dst, ModelPart src) {
         if (dst != null) {
            dst.xRot = dst.xRot + src.xRot;
            dst.yRot = dst.yRot + src.yRot;
            dst.zRot = dst.zRot + src.zRot;
         }
      }

      /**
       * True for any arm pose except EMPTY and ITEM, so plain held items still let flag poses
       * drive the arm.
       */
      private static boolean itemPose(HumanoidModel.ArmPose pose) {
         return pose != HumanoidModel.ArmPose.EMPTY && pose != HumanoidModel.ArmPose.ITEM;
      }

      /**
       * Order: copy limb angles, flag arm poses (set replaces the copied angles), walk detail,
       * styles, idle, look, stare, hurt, death, species hook, baby head.
       */
      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         // Phase is walkPos × 0.6662, not walkPhase.
         float p = s.walkPos * 0.6662F;
         float stare = alive ? s.stare : 0.0F;
         float calm = (1.0F - stare) * (1.0F - s.hurt) * (alive ? 1.0F : 0.0F);
         float creep = 0.35F + 0.65F * s.night;
         boolean itemR = itemPose(s.rightArmPose);
         boolean itemL = itemPose(s.leftArmPose);
         // Copies the other model's limb rotations; set calls below replace them for the arm they
         // touch.
         take(this.armR, this.m.rightArm);
         take(this.armL, this.m.leftArm);
         take(this.legR, this.m.rightLeg);
         take(this.legL, this.m.leftLeg);
         rot(this.torso, 0.0F, this.m.body.yRot, 0.0F);
         // Crossed arms need both flag 2 and an arms part.
         boolean fold = s.has(2) && this.crossed != null;
         if (this.crossed != null) {
            this.crossed.visible = fold;
         }

         // Separate arms are hidden only when a crossed part exists, so rigs without one keep
         // their arms.
         if (this.armR != null && this.crossed != null) {
            this.armR.visible = !fold;
            this.armL.visible = !fold;
         }

         // FLAG_ZOMBIE_ARMS (1) applies unless the right arm holds an item pose; the left arm is
         // skipped if it does.
         if (s.has(1) && !itemR) {
            float swingA = s.swingAnimation;
            // Arms drop to about −2.09 when aggro exceeds 0.5, otherwise about −1.40.
            float drop = (float) -Math.PI / (s.aggro > 0.5F ? 1.5F : 2.25F);
            float ay = sin(swingA * (float) Math.PI);
            // ax eases out over the swing: swing 0.5 gives ay = 1 and ax = sin(0.75π) ≈ 0.71.
            float ax = sin((1.0F - (1.0F - swingA) * (1.0F - swingA)) * (float) Math.PI);
            set(this.armR, drop + ay * 1.2F - ax * 0.4F, -(0.1F - ay * 0.6F), 0.0F);
            if (!itemL) {
               set(this.armL, drop + ay * 1.2F - ax * 0.4F, 0.1F - ay * 0.6F, 0.0F);
            }

            rot(this.armR, sin(t * 0.07F) * 0.06F - 0.08F, 0.0F, sin(t * 0.05F) * 0.05F);
            rot(this.armL, sin(t * 0.06F + 1.0F) * 0.06F, 0.0F, -sin(t * 0.045F) * 0.05F);
         }

         // FLAG_ATTACK (4) poses both arms with set, so it replaces any zombie-arm pose set just
         // above.
         if (s.has(4) && !itemR) {
            float atk2 = sin(s.swingAnimation * (float) Math.PI);
            float atk = sin((1.0F - (1.0F - s.swingAnimation) * (1.0F - s.swingAnimation)) * (float) Math.PI);
            set(
               this.armR,
               -1.885F + cos(t * 0.09F) * 0.15F + atk2 * 2.2F - atk * 0.4F,
               (float) (Math.PI / 20),
               0.0F
            );
            set(this.armL, cos(t * 0.19F) * 0.5F + atk2 * 1.2F - atk * 0.4F, (float) -(Math.PI / 20), 0.0F);
         }

         // FLAG_SPELL (8) raises both arms outward and also skips the forearm bend below.
         if (s.has(8)) {
            set(this.armR, cos(t * 0.6662F) * 0.25F, 0.0F, 2.3562F + sin(t * 1.7F) * 0.04F);
            set(this.armL, cos(t * 0.6662F) * 0.25F, 0.0F, -2.3562F - sin(t * 1.6F) * 0.04F);
            rot(this.head, -0.35F, 0.0F, 0.0F);
         }

         // FLAG_CELEBRATE (16) sets both arms and bounces the torso.
         if (s.has(16)) {
            set(this.armR, cos(t * 0.6662F) * 0.05F, 0.0F, 2.67F);
            set(this.armL, cos(t * 0.6662F) * 0.05F, 0.0F, -2.385F);
            move(this.torso, 0.0F, -Math.abs(sin(t * 0.6F)) * 1.0F, 0.0F);
         }

         // FLAG_ADMIRE (32) sets only the left arm and bends the forearm and head toward it.
         if (s.has(32)) {
            set(this.armL, -0.95F + sin(t * 0.1F) * 0.05F, 0.5F, 0.0F);
            rot(this.foreL, -0.6F, 0.0F, 0.0F);
            rot(this.head, 0.55F, 0.3F, 0.0F);
         }

         // FLAG_DANCE (64) sways head, torso and arms on a quarter-speed clock and bounces the
         // hips.
         if (s.has(64)) {
            float d = t * 0.25F;
            rot(this.head, sin(d) * 0.15F, 0.0F, sin(d * 2.0F) * 0.25F);
            rot(this.torso, 0.0F, sin(d) * 0.25F, 0.0F);
            set(this.armR, -0.3F + sin(d * 2.0F) * 0.5F, 0.0F, 0.6F + sin(d) * 0.3F);
            set(this.armL, -0.3F - sin(d * 2.0F) * 0.5F, 0.0F, -0.6F - sin(d) * 0.3F);
            move(this.hips, 0.0F, -Math.abs(sin(d * 2.0F)) * 1.0F, 0.0F);
         }

         // FLAG_DRINK (256) tilts the crossed-arms part and the head back.
         if (s.has(256)) {
            rot(this.crossed, -0.8F, 0.0F, 0.0F);
            rot(this.head, -0.6F, 0.0F, 0.0F);
         }

         // FLAG_NO_SHROOMS (128) hides the shrooms part.
         if (this.shrooms != null) {
            this.shrooms.visible = !s.has(128);
         }

         // Shins bend on alternate halves of the cycle.
         rot(this.shinR, Math.max(0.0F, sin(p)) * 0.75F * a, 0.0F, 0.0F);
         rot(this.shinL, Math.max(0.0F, -sin(p)) * 0.75F * a, 0.0F, 0.0F);
         // Forearm bend only when that arm holds no item pose and the spell pose is off.
         if (!itemR && !s.has(8)) {
            rot(this.foreR, -0.15F - Math.max(0.0F, -cos(p)) * 0.35F * a, 0.0F, 0.0F);
         }

         if (!itemL && !s.has(8)) {
            rot(this.foreL, -0.15F - Math.max(0.0F, cos(p)) * 0.35F * a, 0.0F, 0.0F);
         }

         // Lurch slouches, rolls the torso with the gait, stiffens one shin, bobs the hips and
         // hangs the jaw.
         if (this.lurch > 0.0F) {
            float l = this.lurch;
            rot(this.torso, 0.08F * l, 0.0F, sin(p) * 0.09F * l * a + sin(t * 0.03F) * 0.03F * l);
            rot(this.shinL, 0.25F * l * a, 0.0F, 0.0F);
            move(this.hips, 0.0F, Math.abs(sin(p)) * 0.6F * l * a, 0.0F);
            rot(this.head, 0.0F, 0.0F, (0.18F + sin(t * 0.025F) * 0.1F) * l * calm);
            rot(this.jaw, (0.25F + 0.1F * sin(t * 0.13F)) * l, 0.0F, 0.05F * l);
         }

         // Rattle chatters the jaw harder with aggro (0.5 to 1 times) and adds seeded head and arm
         // jerks.
         if (this.rattle > 0.0F) {
            float r = this.rattle;
            rot(this.jaw, Math.max(0.0F, sin(t * 1.3F)) * 0.18F * r * (0.5F + 0.5F * s.aggro), 0.0F, 0.0F);
            rot(this.head, twitch(t + s.seed * 20.0F, 1.7F, 0.3F, 0.3F) * r * calm, twitch(t + s.seed * 50.0F, 2.3F, 0.25F, 0.4F) * r * calm, 0.0F);
            rot(this.armL, twitch(t + s.seed * 80.0F, 2.9F, 0.2F, 0.25F) * r * calm, 0.0F, 0.0F);
         }

         rot(this.torso, sin(t * 0.08F + s.seed * 6.0F) * 0.012F, 0.0F, 0.0F);
         rot(
            this.head,
            twitch(t + s.seed * 40.0F, 3.4F, 0.16F * creep, 0.3F) * calm,
            twitch(t + s.seed * 70.0F, 4.1F, 0.15F * creep, 0.5F) * calm,
            twitch(t + s.seed * 20.0F, 5.0F, 0.15F * creep, 0.4F) * calm
         );
         float lookYaw = lerp(stare, yaw, clamp(s.camYaw, -2.0F, 2.0F));
         float lookPitch = lerp(stare, pitch, clamp(s.camPitch, -0.8F, 0.8F));
         // Look is zeroed when dead.
         rot(this.head, lookPitch * (alive ? 1.0F : 0.0F), lookYaw * (alive ? 1.0F : 0.0F), 0.0F);
         if (stare > 0.01F) {
            float tr = (sin(t * 2.6F) * 0.012F + sin(t * 6.3F) * 0.007F) * stare;
            rot(this.head, tr, tr, (s.seed > 0.5F ? 0.42F : -0.42F) * stare + tr * 2.0F);
            rot(this.jaw, 0.25F * stare, 0.0F, 0.0F);
            rot(this.torso, tr, 0.0F, tr);
         }

         if (s.hurt > 0.0F && alive) {
            float h = smooth(s.hurt);
            float side = s.seed > 0.5F ? 1.0F : -1.0F;
            rot(this.torso, -0.18F * h, 0.0F, 0.08F * side * h);
            rot(this.head, -0.45F * h, 0.25F * side * h, 0.2F * side * h);
            rot(this.jaw, 0.5F * h, 0.0F, 0.0F);
            rot(this.armR, 0.0F, 0.0F, 0.4F * h);
            rot(this.armL, 0.0F, 0.0F, -0.4F * h);
         }

         // Death buckles the legs over 0–6, drops the hips and lifts them again over 8–12, flails
         // the arms until 12–18, then the head droops.
         if (!alive) {
            float d = s.death;
            float buckle = smooth(phase(d, 0.0F, 6.0F));
            rot(this.legR, -0.7F * buckle, 0.0F, 0.0F);
            rot(this.legL, -0.5F * buckle, 0.0F, 0.0F);
            rot(this.shinR, 1.4F * buckle, 0.0F, 0.0F);
            rot(this.shinL, 1.1F * buckle, 0.0F, 0.0F);
            move(this.hips, 0.0F, 3.0F * buckle * (1.0F - phase(d, 8.0F, 12.0F)), 0.0F);
            rot(this.armR, 0.3F * buckle + sin(d * 2.2F) * 0.3F * (1.0F - phase(d, 12.0F, 18.0F)), 0.0F, 0.3F * buckle);
            rot(this.armL, 0.2F * buckle + sin(d * 2.0F + 1.0F) * 0.3F * (1.0F - phase(d, 12.0F, 18.0F)), 0.0F, -0.3F * buckle);
            rot(this.head, -0.5F * bump(d, 0.0F, 9.0F) + 0.4F * phase(d, 12.0F, 18.0F), 0.0F, 0.3F * phase(d, 12.0F, 18.0F));
            rot(this.jaw, 0.6F * bump(d, 0.0F, 10.0F) + 0.4F * phase(d, 12.0F, 18.0F), 0.0F, 0.0F);
         }

         // Species hook runs after death and before baby scaling, so Piglin ears add to every
         // other layer.
         this.species(s, t, a, p, calm);
         if (s.isBaby) {
            scale(this.head, 1.35F);
         }
      }

      /**
       * Per-species layer; receives the phase as computed here, from walkPos.
       */
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
      }

      /**
       * Assigns absolute angles instead of adding; does nothing for a null part.
       */
      protected static void set(ModelPart part, float x, float y, float z) {
         if (part != null) {
            part.xRot = x;
            part.yRot = y;
            part.zRot = z;
         }
      }
   }

   /**
    * IronGolem: triangle-wave walk with arm swing, flower pose flag, an attack swing from s.pose,
    * and hurt and death poses.
    */
   public static class IronGolem extends BeastAnimator {
      public static final int FLAG_FLOWER = 1;
      private ModelPart hips;
      private ModelPart chest;
      private ModelPart head;
      private ModelPart armR;
      private ModelPart armL;
      private ModelPart foreR;
      private ModelPart foreL;
      private ModelPart legR;
      private ModelPart legL;
      private ModelPart shinR;
      private ModelPart shinL;

      @Override
      protected void setupBeast() {
         this.hips = this.b("hips");
         this.chest = this.b("chest");
         this.head = this.b("head");
         this.armR = this.o("arm_r");
         this.armL = this.o("arm_l");
         this.foreR = this.o("forearm_r");
         this.foreL = this.o("forearm_l");
         this.legR = this.o("leg_r");
         this.legL = this.o("leg_l");
         this.shinR = this.o("shin_r");
         this.shinL = this.o("shin_l");
      }

      // Triangle wave between -1 and 1 with the given period.
      private static float tri(float x, float period) {
         // For x ≥ 0 the result runs 1 → 0 → −1 → 0 → 1 over one period: with period 13, x = 0
         // gives 1, 3.25 gives 0 and 6.5 gives −1. Java's % keeps x's sign, so negative x can
         // leave that range (x = −3.25 gives 2).
         return (Math.abs(x % period - period * 0.5F) - period * 0.25F) / (period * 0.25F);
      }

      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         float stare = alive ? s.stare : 0.0F;
         // Uses raw walkPos with a period of 13, not walkPhase.
         float p = s.walkPos;
         rot(this.legR, -1.0F * tri(p, 13.0F) * a, 0.0F, 0.0F);
         rot(this.legL, 1.0F * tri(p, 13.0F) * a, 0.0F, 0.0F);
         // Shins are a quarter period (3.25) behind the leg swing and bend only on one half each.
         rot(this.shinR, Math.max(0.0F, tri(p + 3.25F, 13.0F)) * 0.6F * a, 0.0F, 0.0F);
         rot(this.shinL, Math.max(0.0F, -tri(p + 3.25F, 13.0F)) * 0.6F * a, 0.0F, 0.0F);
         // Chest leans with walking and twists with the swing.
         rot(this.chest, 0.06F * a, tri(p, 13.0F) * 0.08F * a, 0.0F);
         rot(this.armR, 0.8F * tri(p, 13.0F) * a, 0.0F, 0.05F);
         rot(this.armL, -0.8F * tri(p, 13.0F) * a, 0.0F, -0.05F);
         rot(this.foreR, -0.2F - Math.max(0.0F, tri(p, 13.0F)) * 0.3F * a, 0.0F, 0.0F);
         rot(this.foreL, -0.2F - Math.max(0.0F, -tri(p, 13.0F)) * 0.3F * a, 0.0F, 0.0F);
         rot(this.chest, sin(t * 0.05F) * 0.015F, 0.0F, 0.0F);
         // Head pitch is taken directly and zeroed when dead; yaw blends to camera yaw clamped to
         // ±1.2 by stare.
         rot(this.head, pitch * (alive ? 1.0F : 0.0F), lerp(stare, yaw, clamp(s.camYaw, -1.2F, 1.2F)), 0.0F);
         rot(this.head, 0.0F, 0.0F, (s.seed > 0.5F ? 0.3F : -0.3F) * stare);
         // Attack swing runs over pose 0–10.
         if (s.pose > 0.0F) {
            // Envelope ramps up over pose 0–1.5 and down over 8.5–10, so the swing starts and ends
            // at rest.
            float env = smooth(clamp(s.pose / 1.5F, 0.0F, 1.0F)) * smooth(clamp((10.0F - s.pose) / 1.5F, 0.0F, 1.0F));
            // Both arms swing together: at pose 5, tri is −1, giving −3.5 × env.
            float sw = (-2.0F + 1.5F * tri(s.pose, 10.0F)) * env;
            rot(this.armR, sw, 0.0F, 0.0F);
            rot(this.armL, sw, 0.0F, 0.0F);
            rot(this.foreR, -0.3F * env, 0.0F, 0.0F);
            rot(this.foreL, -0.3F * env, 0.0F, 0.0F);
            rot(this.chest, 0.15F * env, 0.0F, 0.0F);
         }

         // FLAG_FLOWER (1) holds the right arm out and tips the head down.
         if (s.has(1)) {
            rot(this.armR, -0.85F, 0.0F, 0.0F);
            rot(this.foreR, -0.3F, 0.0F, 0.0F);
            rot(this.head, 0.25F, 0.0F, 0.0F);
         }

         if (s.hurt > 0.0F && alive) {
            rot(this.chest, -0.1F * smooth(s.hurt), 0.0F, 0.0F);
         }

         // Death lowers both arms over 2–9 and the head over 8–16.
         if (!alive) {
            float d = s.death;
            rot(this.armR, -0.5F * phase(d, 2.0F, 9.0F), 0.0F, 0.4F);
            rot(this.armL, -0.5F * phase(d, 2.0F, 9.0F), 0.0F, -0.4F);
            rot(this.head, 0.5F * phase(d, 8.0F, 16.0F), 0.0F, 0.0F);
         }
      }
   }

   /**
    * Piglin: Humanoid with a chosen lurch and no rattle, adding ear flop.
    */
   public static class Piglin extends Beasts.Humanoid {
      public Piglin(float lurch) {
         super(lurch, 0.0F);
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Ears flop twice per gait cycle, opposite each other, with seeded twitches scaled by
         // calm.
         float flop = sin(p * 2.0F) * 0.25F * a;
         rot(this.earR, 0.0F, 0.0F, -flop - 0.1F * sin(t * 0.08F) + twitch(t + s.seed * 30.0F, 1.8F, 0.3F, 0.4F) * calm);
         rot(this.earL, 0.0F, 0.0F, flop + 0.1F * sin(t * 0.08F) - twitch(t + s.seed * 60.0F, 1.8F, 0.3F, 0.4F) * calm);
         // Ears flare while staring; this reads s.stare directly, not the alive-gated value.
         if (s.stare > 0.01F) {
            rot(this.earR, 0.0F, 0.0F, 0.5F * s.stare);
            rot(this.earL, 0.0F, 0.0F, -0.5F * s.stare);
         }
      }
   }

   /**
    * PolarBear: heavy sway and head swing while walking, and standing up from s.pose.
    */
   public static class PolarBear extends Quad {
      private ModelPart rig;

      public PolarBear() {
         this.legSwing = 0.45F;
         this.stride = 0.5F;
         this.legLength = 8.0F;
         this.bobAmount = 0.6F;
         this.stareReach = 1.3F;
      }

      @Override
      protected void setupSpecies() {
         this.rig = this.b("rig");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Body yaw and roll follow the stride.
         rot(this.body, 0.0F, sin(p) * 0.06F * a, sin(p) * 0.05F * a);
         rot(this.head, sin(t * 0.05F) * 0.05F + 0.15F * a, sin(p) * 0.15F * a, 0.0F);
         float st = s.pose;
         if (st > 0.001F) {
            // Standing pitches the rig back by up to 1.25.
            float th = st * 1.25F;
            rot(this.rig, -th, 0.0F, 0.0F);
            // Same pivot offsets as Equine rearing: st 1 gives y about −7.6 and z about 5.5.
            move(this.rig, 0.0F, -8.0F * sin(th), 8.0F * (1.0F - cos(th)));
            // Hind legs get the opposite of the rig pitch.
            rot(this.leg[2], th, 0.0F, 0.0F);
            rot(this.leg[3], th, 0.0F, 0.0F);
            rot(this.leg[0], (-0.4F + sin(t * 0.4F) * 0.2F) * st, 0.0F, 0.35F * st);
            rot(this.leg[1], (-0.4F + sin(t * 0.4F + 1.0F) * 0.2F) * st, 0.0F, -0.35F * st);
            rot(this.shin[0], 0.6F * st, 0.0F, 0.0F);
            rot(this.shin[1], 0.6F * st, 0.0F, 0.0F);
            rot(this.head, 0.6F * st, 0.0F, 0.0F);
            rot(this.jaw, 0.7F * st + sin(t * 1.7F) * 0.08F * st, 0.0F, 0.0F);
         }
      }
   }

   /**
    * Rabbit: no walk cycle; hops come from s.pose, with ear twitches, look, stare, hurt and death.
    */
   public static class Rabbit extends BeastAnimator {
      private ModelPart body;
      private ModelPart head;
      private ModelPart earR;
      private ModelPart earL;
      private ModelPart legFR;
      private ModelPart legFL;
      private ModelPart legBR;
      private ModelPart legBL;
      private ModelPart footBR;
      private ModelPart footBL;
      private ModelPart tail;

      @Override
      protected void setupBeast() {
         this.body = this.b("body");
         this.head = this.b("head");
         this.earR = this.o("ear_r");
         this.earL = this.o("ear_l");
         this.legFR = this.o("leg_fr");
         this.legFL = this.o("leg_fl");
         this.legBR = this.o("leg_br");
         this.legBL = this.o("leg_bl");
         this.footBR = this.o("foot_br");
         this.footBL = this.o("foot_bl");
         this.tail = this.o("tail");
      }

      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float stare = alive ? s.stare : 0.0F;
         float calm = (1.0F - stare) * (1.0F - s.hurt) * (alive ? 1.0F : 0.0F);
         // Hop arc: 0 at pose 0 and 1, peak 1 at pose 0.5; hind legs push, front legs reach, ears
         // fold back.
         float hop = sin(s.pose * (float) Math.PI);
         rot(this.legBR, 1.1F * hop, 0.0F, 0.0F);
         rot(this.legBL, 1.1F * hop, 0.0F, 0.0F);
         rot(this.footBR, 0.6F * hop, 0.0F, 0.0F);
         rot(this.footBL, 0.6F * hop, 0.0F, 0.0F);
         rot(this.legFR, -0.9F * hop, 0.0F, 0.0F);
         rot(this.legFL, -0.9F * hop, 0.0F, 0.0F);
         rot(this.body, -0.35F * hop, 0.0F, 0.0F);
         rot(this.earR, -0.4F * hop, 0.0F, 0.0F);
         rot(this.earL, -0.4F * hop, 0.0F, 0.0F);
         // Quick head nod scaled by calm.
         move(this.head, 0.0F, sin(t * 2.2F) * 0.08F * calm, 0.0F);
         // Each ear gets two seeded twitches; the fixed ±0.1 roll spreads them.
         rot(this.earR, twitch(t + s.seed * 9.0F, 1.6F, 0.4F, 0.4F) * calm, 0.0F, -0.1F + twitch(t + s.seed * 19.0F, 2.1F, 0.3F, 0.3F) * calm);
         rot(this.earL, twitch(t + s.seed * 29.0F, 1.6F, 0.4F, 0.4F) * calm, 0.0F, 0.1F + twitch(t + s.seed * 39.0F, 2.1F, 0.3F, 0.3F) * calm);
         rot(this.tail, 0.0F, sin(t * 0.7F) * 0.2F * calm, 0.0F);
         float lookYaw = lerp(stare, yaw, clamp(s.camYaw, -1.8F, 1.8F));
         float lookPitch = lerp(stare, pitch, clamp(s.camPitch, -0.8F, 0.8F));
         rot(this.head, lookPitch * (alive ? 1.0F : 0.0F), lookYaw * (alive ? 1.0F : 0.0F), 0.0F);
         if (stare > 0.01F) {
            float tr = sin(t * 4.1F) * 0.02F * stare;
            rot(this.earR, -0.3F * stare + tr, 0.0F, 0.1F * stare);
            rot(this.earL, -0.3F * stare - tr, 0.0F, -0.1F * stare);
            rot(this.head, tr, 0.0F, (s.seed > 0.5F ? 0.4F : -0.4F) * stare);
         }

         if (s.hurt > 0.0F && alive) {
            float h = smooth(s.hurt);
            rot(this.head, -0.5F * h, 0.0F, 0.0F);
            rot(this.earR, 0.8F * h, 0.0F, 0.0F);
            rot(this.earL, 0.8F * h, 0.0F, 0.0F);
         }

         // Death kicks the hind legs over 6–9, fading over 14–18, with the ears laid flat.
         if (!alive) {
            float d = s.death;
            float kick = phase(d, 6.0F, 9.0F) * (1.0F - phase(d, 14.0F, 18.0F));
            rot(this.legBR, 0.6F + sin(d * 3.3F) * 0.8F * kick, 0.0F, 0.0F);
            rot(this.legBL, 0.6F + sin(d * 3.3F + 1.5F) * 0.8F * kick, 0.0F, 0.0F);
            rot(this.head, 0.4F * phase(d, 10.0F, 18.0F), 0.0F, 0.3F);
            rot(this.earR, 0.9F, 0.0F, -0.3F);
            rot(this.earL, 0.9F, 0.0F, 0.3F);
         }

         if (s.isBaby) {
            scale(this.head, 1.3F);
         }
      }
   }

   /**
    * Sniffer: Quad with an extra middle pair of legs, constant nose motion, and poses for
    * sniffing, searching, digging, rising and happy flags.
    */
   public static class Sniffer extends Quad {
      public static final int FLAG_SNIFF = 1;
      public static final int FLAG_SEARCH = 2;
      public static final int FLAG_DIG = 4;
      public static final int FLAG_RISE = 8;
      public static final int FLAG_HAPPY = 16;
      /**
       * Middle legs outside the four-slot arrays, animated only in species.
       */
      private ModelPart legMR;
      private ModelPart legML;
      private ModelPart nose;

      public Sniffer() {
         this.legSwing = 0.4F;
         this.stride = 0.5F;
         this.legLength = 10.0F;
         this.bobAmount = 0.6F;
         this.stareReach = 1.0F;
      }

      @Override
      protected void setupSpecies() {
         this.legMR = this.o("leg_mr");
         this.legML = this.o("leg_ml");
         this.nose = this.o("nose");
      }

      @Override
      protected void species(BeastRenderState s, float t, float a, float p, float calm) {
         // Middle legs are a quarter cycle off the main pairs: cos(p + π/2) = −sin(p) and cos(p +
         // 3π/2) = sin(p).
         rot(this.legMR, cos(p + (float) (Math.PI / 2)) * this.legSwing * a, 0.0F, 0.0F);
         rot(this.legML, cos(p + (float) (3 * Math.PI / 2)) * this.legSwing * a, 0.0F, 0.0F);
         rot(this.nose, sin(t * 0.8F) * 0.05F + sin(t * 2.3F) * 0.02F, 0.0F, sin(t * 0.6F) * 0.03F);
         // FLAG_SNIFF (1) lifts the head and sweeps it; nose moves faster.
         if (s.has(1)) {
            rot(this.head, -0.35F, sin(t * 0.3F) * 0.3F, 0.0F);
            rot(this.nose, sin(t * 2.8F) * 0.12F, 0.0F, 0.0F);
         }

         if (s.has(2)) {
            rot(this.head, 0.5F, sin(t * 0.15F) * 0.25F, 0.0F);
            rot(this.nose, sin(t * 2.0F) * 0.1F, 0.0F, 0.0F);
         }

         // FLAG_DIG (4) lowers the head and paws alternately with the front legs.
         if (s.has(4)) {
            rot(this.head, 0.7F, 0.0F, 0.0F);
            rot(this.leg[0], -0.6F + sin(t * 0.9F) * 0.6F, 0.0F, 0.0F);
            rot(this.leg[1], -0.6F + sin(t * 0.9F + (float) Math.PI) * 0.6F, 0.0F, 0.0F);
         }

         if (s.has(8)) {
            rot(this.head, -0.5F, 0.0F, 0.0F);
            rot(this.jaw, 0.4F, 0.0F, 0.0F);
         }

         // FLAG_HAPPY (16) bobs the body with move, so bodyDy and the leg shift ignore this bob.
         if (s.has(16)) {
            rot(this.head, sin(t * 0.6F) * 0.15F, 0.0F, sin(t * 0.3F) * 0.2F);
            move(this.body, 0.0F, -Math.abs(sin(t * 0.6F)) * 0.8F, 0.0F);
         }
      }
   }

   /**
    * SnowGolem: base sway, body and head sharing the yaw, arm swing, pumpkin flag, hurt and death.
    */
   public static class SnowGolem extends BeastAnimator {
      public static final int FLAG_PUMPKIN = 1;
      private ModelPart base;
      private ModelPart body;
      private ModelPart head;
      private ModelPart pumpkin;
      private ModelPart armR;
      private ModelPart armL;

      @Override
      protected void setupBeast() {
         this.base = this.b("base");
         this.body = this.b("body");
         this.head = this.b("head");
         this.pumpkin = this.o("pumpkin");
         this.armR = this.o("arm_r");
         this.armL = this.o("arm_l");
      }

      /**
       * Has no stare block; stare only adds a seeded head roll.
       */
      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         float p = this.walkPhase(s, 0.6662F);
         // FLAG_PUMPKIN (1) shows the pumpkin part.
         if (this.pumpkin != null) {
            this.pumpkin.visible = s.has(1);
         }

         rot(this.base, 0.0F, 0.0F, sin(p) * 0.06F * a);
         // Body takes 25% of yaw and the head 75%, together the full turn.
         rot(this.body, 0.0F, yaw * 0.25F + sin(p) * 0.1F * a, 0.0F);
         rot(this.head, pitch, yaw * 0.75F, sin(t * 0.04F) * 0.06F + (s.seed > 0.5F ? 0.35F : -0.35F) * s.stare);
         rot(this.armR, sin(t * 0.08F) * 0.1F + sin(p) * 0.3F * a, 0.0F, 0.0F);
         rot(this.armL, sin(t * 0.08F + 1.0F) * 0.1F - sin(p) * 0.3F * a, 0.0F, 0.0F);
         if (s.hurt > 0.0F && alive) {
            float h = smooth(s.hurt);
            rot(this.head, -0.3F * h, 0.0F, 0.3F * h);
            rot(this.armR, 0.0F, 0.0F, -0.6F * h);
            rot(this.armL, 0.0F, 0.0F, 0.6F * h);
         }

         // Death tips the head over death values 3–12.
         if (!alive) {
            rot(this.head, 0.6F * phase(s.death, 3.0F, 12.0F), 0.0F, 0.4F * phase(s.death, 3.0F, 12.0F));
         }
      }
   }

   /**
    * Strider: two-legged walk with body bob, saddle flag, bristles that wave or splay when cold,
    * stare and death.
    */
   public static class Strider extends BeastAnimator {
      public static final int FLAG_SADDLE = 1;
      public static final int FLAG_COLD = 2;
      private ModelPart body;
      private ModelPart legR;
      private ModelPart legL;
      private ModelPart shinR;
      private ModelPart shinL;
      private ModelPart saddle;
      /**
       * Eight bristles looked up as bristle_0 to bristle_7.
       */
      private final ModelPart[] bristles = new ModelPart[8];

      @Override
      protected void setupBeast() {
         this.body = this.b("body");
         this.legR = this.o("leg_r");
         this.legL = this.o("leg_l");
         this.shinR = this.o("shin_r");
         this.shinL = this.o("shin_l");
         this.saddle = this.o("saddle");

         for (int i = 0; i < 8; i++) {
            this.bristles[i] = this.o("bristle_" + i);
         }
      }

      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         float p = this.walkPhase(s, 0.66F);
         // FLAG_COLD (2) switches to shivering and splayed bristles.
         boolean cold = s.has(2);
         if (this.saddle != null) {
            this.saddle.visible = s.has(1);
         }

         float swR = cos(p) * 0.9F * a;
         float swL = cos(p + (float) Math.PI) * 0.9F * a;
         rot(this.legR, swR, 0.0F, 0.05F);
         rot(this.legL, swL, 0.0F, -0.05F);
         rot(this.shinR, Math.max(0.0F, sin(p)) * 0.8F * a, 0.0F, 0.0F);
         rot(this.shinL, Math.max(0.0F, -sin(p)) * 0.8F * a, 0.0F, 0.0F);
         // Body dips while legs get the opposite offset.
         float bob = -Math.abs(sin(p)) * 1.2F * a;
         move(this.body, 0.0F, bob, 0.0F);
         move(this.legR, 0.0F, -bob, 0.0F);
         move(this.legL, 0.0F, -bob, 0.0F);
         rot(this.body, 0.0F, sin(p) * 0.1F * a, sin(p) * 0.08F * a);
         // Shiver is zero unless cold.
         float shiver = cold ? sin(t * 5.3F) * 0.02F : 0.0F;
         rot(this.body, shiver, 0.0F, shiver);
         // The whole body turns by 60% of the look yaw.
         rot(this.body, 0.0F, yaw * 0.6F, 0.0F);

         // Bristles wave with a per-index phase (i × 0.8) when warm; cold holds them out,
         // alternating sides by even or odd index.
         for (int i = 0; i < 8; i++) {
            float wave = sin(t * 0.12F + i * 0.8F) * 0.15F + sin(p * 2.0F + i) * 0.1F * a;
            if (cold) {
               rot(this.bristles[i], 0.4F, 0.0F, (i % 2 == 0 ? 0.4F : -0.4F) + sin(t * 4.0F + i) * 0.05F);
            } else {
               rot(this.bristles[i], wave, 0.0F, wave * 0.5F);
            }
         }

         // Stare flattens all bristles.
         if (s.stare > 0.01F && alive) {
            for (int i = 0; i < 8; i++) {
               rot(this.bristles[i], -0.25F * s.stare, 0.0F, 0.0F);
            }
         }

         // Death flails the legs and droops the bristles over death values 4–14.
         if (!alive) {
            float d = s.death;
            rot(this.legR, sin(d * 2.1F) * 0.5F, 0.0F, 0.4F);
            rot(this.legL, sin(d * 2.1F + 1.0F) * 0.5F, 0.0F, -0.4F);

            for (int i = 0; i < 8; i++) {
               rot(this.bristles[i], 0.6F * phase(d, 4.0F, 14.0F), 0.0F, 0.0F);
            }
         }
      }
   }

   /**
    * Villager: biped walk with skirt and arms sway, idle twitches, look, stare, an unhappy head
    * shake, hurt and death.
    */
   public static class Villager extends BeastAnimator {
      public static final int FLAG_UNHAPPY = 1;
      private ModelPart body;
      private ModelPart head;
      private ModelPart nose;
      private ModelPart arms;
      private ModelPart skirt;
      private ModelPart legR;
      private ModelPart legL;
      private ModelPart shinR;
      private ModelPart shinL;

      @Override
      protected void setupBeast() {
         this.body = this.b("body");
         this.head = this.b("head");
         this.nose = this.o("nose");
         this.arms = this.o("arms");
         this.skirt = this.o("skirt");
         this.legR = this.o("leg_r");
         this.legL = this.o("leg_l");
         this.shinR = this.o("shin_r");
         this.shinL = this.o("shin_l");
      }

      @Override
      protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
         float t = s.time;
         boolean alive = s.death <= 0.0F;
         float a = alive ? this.walkAmount(s) : 0.0F;
         float p = this.walkPhase(s, 0.6662F);
         float stare = alive ? s.stare : 0.0F;
         float calm = (1.0F - stare) * (1.0F - s.hurt) * (alive ? 1.0F : 0.0F);
         rot(this.legR, cos(p) * 0.7F * a, 0.0F, 0.0F);
         rot(this.legL, -cos(p) * 0.7F * a, 0.0F, 0.0F);
         rot(this.shinR, Math.max(0.0F, sin(p)) * 0.6F * a, 0.0F, 0.0F);
         rot(this.shinL, Math.max(0.0F, -sin(p)) * 0.6F * a, 0.0F, 0.0F);
         // Body dips while legs get the opposite offset.
         move(this.body, 0.0F, -Math.abs(sin(p)) * 0.5F * a, 0.0F);
         move(this.legR, 0.0F, Math.abs(sin(p)) * 0.5F * a, 0.0F);
         move(this.legL, 0.0F, Math.abs(sin(p)) * 0.5F * a, 0.0F);
         rot(this.body, 0.05F * a, sin(p) * 0.05F * a, sin(p) * 0.03F * a);
         // Skirt swings against the gait.
         rot(this.skirt, -cos(p) * 0.05F * a, 0.0F, 0.0F);
         float breath = sin(t * 0.08F + s.seed * 6.0F);
         rot(this.arms, breath * 0.02F, 0.0F, 0.0F);
         rot(this.body, breath * 0.01F, 0.0F, 0.0F);
         // Night scales twitches from 0.3 up to 1.0, a slightly wider range than Quad's 0.35.
         float creep = 0.3F + 0.7F * s.night;
         rot(
            this.head,
            twitch(t + s.seed * 40.0F, 3.4F, 0.16F * creep, 0.3F) * calm,
            twitch(t + s.seed * 70.0F, 4.1F, 0.15F * creep, 0.5F) * calm,
            twitch(t + s.seed * 20.0F, 5.0F, 0.15F * creep, 0.4F) * calm
         );
         float lookYaw = lerp(stare, yaw, clamp(s.camYaw, -2.2F, 2.2F));
         float lookPitch = lerp(stare, pitch, clamp(s.camPitch, -0.8F, 0.8F));
         rot(this.head, lookPitch * (alive ? 1.0F : 0.0F), lookYaw * (alive ? 1.0F : 0.0F), 0.0F);
         if (stare > 0.01F) {
            float tr = (sin(t * 2.5F) * 0.01F + sin(t * 6.1F) * 0.006F) * stare;
            rot(this.head, tr, tr, (s.seed > 0.5F ? 0.45F : -0.45F) * stare + tr * 2.0F);
            rot(this.body, tr, 0.0F, tr);
         }

         // FLAG_UNHAPPY (1) shakes the head while alive.
         if (s.has(1) && alive) {
            rot(this.head, 0.0F, sin(t * 0.9F) * 0.45F, 0.0F);
         }

         if (s.hurt > 0.0F && alive) {
            float h = smooth(s.hurt);
            rot(this.head, -0.4F * h, 0.0F, 0.2F * h);
            rot(this.body, -0.15F * h, 0.0F, 0.0F);
            rot(this.arms, -0.4F * h, 0.0F, 0.0F);
         }

         // Death bows then droops the head, drops the arms over 4–10 and bends only the right leg
         // over 0–6.
         if (!alive) {
            float d = s.death;
            rot(this.head, -0.4F * bump(d, 0.0F, 9.0F) + 0.3F * phase(d, 12.0F, 18.0F), 0.0F, 0.3F * phase(d, 12.0F, 18.0F));
            rot(this.arms, 0.6F * phase(d, 4.0F, 10.0F), 0.0F, 0.0F);
            rot(this.legR, -0.3F * phase(d, 0.0F, 6.0F), 0.0F, 0.0F);
            rot(this.shinR, 0.8F * phase(d, 0.0F, 6.0F), 0.0F, 0.0F);
         }

         if (s.isBaby) {
            scale(this.head, 1.4F);
         }
      }
   }
}
