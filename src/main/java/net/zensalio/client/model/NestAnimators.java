/*
 * Poses the Broodmother model on each frame from a CreepyRenderState. setup looks up the named
 * parts once, and animate then writes rotations, scales and offsets to them in layers. The first
 * layers cover the root shivers, the bud opening out of sleep or move 1, and an idle layer scaled
 * by how far the upper body has unfolded. After those comes either a death pose that returns
 * early, or one move case plus an attack swing. A single jaw-opening amount builds up through the
 * layers and is applied once at the end.
 */
package net.zensalio.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;

/** Poses for the Nest faction. */
public final class NestAnimators {

    private NestAnimators() {}

    /** The Broodmother: a petal bud on roots with an upper body inside; action 1 with no move is sleep. */
    public static final class Broodmother extends CreatureAnimator {

        /**
         * Filled by name in setup. Only womb, pistil and the sacs are null-checked before direct
         * field writes; the rest go straight to rot.
         */
        private ModelPart base, crown, womb, slit, lipR, lipL, pistil,
                torso, chest, neck, head, jaw, jawR, jawL, hair,
                armR, armL, foreR, foreL, handR, handL, fingersR, fingersL;
        /**
         * Five petals, each in three chained segments (base, mid, tip), three vent lids and five
         * sacs, indexed from 0 in the same order as the part names.
         */
        private final ModelPart[] petal = new ModelPart[5], petalMid = new ModelPart[5],
                petalTip = new ModelPart[5], lid = new ModelPart[3], sac = new ModelPart[5];
        /**
         * Six roots, each with three segments: [i][0] is root_i, [i][1] its _b part and [i][2] its
         * _c part.
         */
        private final ModelPart[][] root = new ModelPart[6][3];
        /**
         * The pistil's y as read at setup. animate sets pistil.y from this each frame rather than
         * adding to the current value, so the offset cannot drift over frames.
         */
        private float pistilRestY;

        @Override
        protected void setup() {
            // The part names here must match the model's part names exactly. The loops below build
            // the indexed names, such as petal_0_mid, vent_2_lid and root_5_c.
            base = o("base"); crown = o("crown"); womb = o("womb"); slit = o("slit");
            lipR = o("lip_r"); lipL = o("lip_l"); pistil = o("pistil");
            torso = o("torso"); chest = o("chest"); neck = o("neck"); head = o("head");
            jaw = o("jaw"); jawR = o("jaw_r"); jawL = o("jaw_l"); hair = o("hair");
            armR = o("arm_r"); armL = o("arm_l"); foreR = o("forearm_r"); foreL = o("forearm_l");
            handR = o("hand_r"); handL = o("hand_l"); fingersR = o("fingers_r"); fingersL = o("fingers_l");
            for (int i = 0; i < 5; i++) {
                petal[i] = o("petal_" + i); petalMid[i] = o("petal_" + i + "_mid"); petalTip[i] = o("petal_" + i + "_tip");
                sac[i] = o("bsac_" + i);
            }
            for (int i = 0; i < 3; i++) lid[i] = o("vent_" + i + "_lid");
            for (int i = 0; i < 6; i++) { root[i][0] = o("root_" + i); root[i][1] = o("root_" + i + "_b"); root[i][2] = o("root_" + i + "_c"); }
            // Falls back to 0 when the pistil part is absent; animate then skips the pistil
            // anyway.
            pistilRestY = pistil != null ? pistil.y : 0;
        }

        /**
         * Passes the jaw, its right and left halves and the opening amount straight to the shared
         * MutantAnimators helper.
         */
        private static void jaws(ModelPart jaw, ModelPart r, ModelPart l, float open) {
            MutantAnimators.jaws(jaw, r, l, open);
        }

        /** Opens one petal over its three segments; curl bends the outer segments back. */
        private void openPetal(int i, float open, float curl) {
            // Negative open tilts the petal inward, which is how the closed bud is made. In sleep,
            // open is -0.65 and curl is 0.9, giving base 0.3575, mid 0.26 + 0.27 = 0.53 and tip
            // 0.2925 + 0.315 = 0.6075.
            rot(petal[i],    -0.55f * open, 0, 0);
            rot(petalMid[i], -0.40f * open + 0.30f * curl, 0, 0);
            rot(petalTip[i], -0.45f * open + 0.35f * curl, 0, 0);
        }

        @Override
        public void animate(CreepyRenderState s, float yaw, float headPitch) {
            // All inputs are read once here. Dying forces move to 0, so no move case runs during
            // the death pose.
            final float t = s.time;
            final boolean dying = s.dying > 0;
            final int move = dying ? 0 : s.move;
            final float mt = s.moveTime;
            final float aggro = s.aggro;

            // The !dying term is redundant after move is forced to 0 for the dying check, yet it
            // also keeps the crown turning with the yaw while dying.
            final boolean sleep = s.action == 1 && move == 0 && !dying;

            // --- the crown turns with the yaw, except while asleep ---
            if (!sleep) rot(crown, 0, yaw, 0);

            // --- roots shiver even at rest ---
            for (int i = 0; i < 6; i++) {
                // Each root gets its own phase offset (i * 1.7 for the slow sway, i * 5 on the
                // twitch clock), so the six roots never shiver in step. This layer runs in every
                // state, asleep and dying included.
                float ash = sin(t * 0.05f + i * 1.7f);
                float seize = twitch(t + i * 5, 3.1f, 0.25f, 0.25f);
                rot(root[i][0], 0, 0.06f * ash + seize * 0.3f, 0);
                rot(root[i][1], 0.03f * ash, 0.12f * sin(t * 0.07f + i), 0);
                rot(root[i][2], 0.04f * sin(t * 0.09f + i * 2f), 0.20f * sin(t * 0.08f + i * 1.3f) + seize * 0.5f, 0);
            }

            // --- the bud: shut while asleep, unfolds during move 1 ---
            float closed = 0f, unfold = 1f;
            // Any state other than sleep or move 1 leaves closed at 0 and unfold at 1, which is
            // the fully risen pose. During move 1 the closing eases out over moveTime 14–48 and
            // the unfolding eases in over 24–50.
            if (sleep) { closed = 1f; unfold = 0f; }
            else if (move == 1) { closed = 1f - smooth(phase(mt, 14, 48)); unfold = smooth(phase(mt, 24, 50)); }
            // --- the womb breathes, faster with aggro ---
            float breath = sin(pace(s, 0, sleep ? 0.05f : 0.08f + 0.03f * aggro));
            // Breath rate is 0.05 asleep and 0.08 + 0.03 * aggro awake, so 0.11 at full aggro.
            // Awake at breath = 1, the womb is 1.04 wide and 1.02 tall.
            if (womb != null) {
                float swell = 1f + (sleep ? 0.025f : 0.04f) * breath;
                // These are plain assignments each frame, so the later *= and += on the womb
                // scales start from this breath value and never pile up over frames.
                womb.xScale = swell; womb.zScale = swell; womb.yScale = 1f + 0.02f * breath;
            }

            // --- petals: each opens on its own beat during move 1, shut tight in sleep ---
            for (int i = 0; i < 5; i++) {
                // During move 1 the petals stagger by 5 ticks: petal 0 uses the window 14–30 and
                // petal 4 uses 34–50. Otherwise start is 1 - closed, which is 1 for every awake
                // state without a move.
                float start = move == 1 ? smooth(phase(mt, 14 + i * 5f, 30 + i * 5f)) : 1f - closed;
                // Sleep forces shutI to 1 whatever start is, which zeroes the idle sway and gives
                // the closed curl.
                float shutI = sleep ? 1f : 1f - start;
                float idle = sin(t * 0.06f + i * 1.25f) * 0.06f * (1f - shutI);
                // Fully open with no sway, open is 0.25 and curl 0, so the base sits at -0.1375.
                openPetal(i, 0.25f * (1f - shutI) + idle - 0.65f * shutI, 0.9f * shutI);
            }
            // --- the pistil rises when the bud opens ---
            if (pistil != null) pistil.y = pistilRestY + 9f * (1f - unfold);
            // while the bud is closed the upper body folds forward
            rot(torso, 0.9f * (1f - unfold), 0, 0);
            // These fold angles are written before the idle layer, which touches the same parts
            // again. At unfold 0, stand is 0 and the idle terms vanish, leaving only the fold.
            rot(chest, 0.6f * (1f - unfold), 0, 0);
            rot(head, 0.5f * (1f - unfold), 0, 0);
            rot(armR, -0.4f * (1f - unfold), 0, 0.5f * (1f - unfold));
            rot(armL, -0.4f * (1f - unfold), 0, -0.5f * (1f - unfold));
            rot(foreR, -1.6f * (1f - unfold), 0, 0);
            rot(foreL, -1.6f * (1f - unfold), 0, 0);

            // =========================== idle, scaled by how far she has risen ===========================
            float stand = unfold;
            // an occasional twitch
            float bob = twitch(t, 1.7f, 0.35f, 0.6f) * stand;
            // stand scales each idle term, so in sleep the torso, chest, neck and arms show only
            // the fold pose.
            rot(torso, (0.06f * breath + 0.05f * sin(t * 0.04f)) * stand, 0.08f * sin(t * 0.03f) * stand, 0.05f * sin(t * 0.05f) * stand);
            rot(chest, (-0.04f * breath + 0.10f * aggro) * stand, 0, 0);
            // The sideways neck tilt fades as aggro rises. At aggro 1 only the twitch bob remains,
            // and it is already scaled by stand.
            rot(neck, 0.10f * (1f - aggro) * stand, 0, (0.12f * (1f - aggro)) * stand + bob * 0.2f);
            // the head follows the pitch more as aggro rises
            rot(head, (twitch(t + 3f, 2.1f, 0.25f, 0.25f) + 0.6f * headPitch * aggro) * stand,
                    bob * 0.35f, (0.2f * (1f - aggro) + bob * 0.5f) * stand);
            // The hair sway is not scaled by stand, so it keeps moving while she is asleep.
            rot(hair, 0.05f * sin(t * 0.07f), 0, 0.04f * sin(t * 0.05f));

            // the arms hang at rest and lift with aggro
            float hang = 1f - aggro;
            rot(armR, (0.15f * hang - 0.35f * aggro) * stand + 0.06f * sin(t * 0.06f) * stand, 0, (0.05f + twitch(t + 7f, 2.3f, 0.3f, 0.25f)) * stand);
            rot(armL, (0.15f * hang - 0.30f * aggro) * stand + 0.06f * sin(t * 0.06f + 1.4f) * stand, 0, -0.05f * stand);
            rot(foreR, -0.25f * aggro * stand, 0, 0);
            rot(foreL, -0.25f * aggro * stand, 0, 0);

            // The two hands use different noise rates, offsets and twitch clocks, so the fingers
            // never curl in unison.
            rot(fingersR, (-0.3f + 0.35f * noise(t * 0.08f) + twitch(t, 1.3f, 0.4f, 0.4f)) * stand, 0, 0);
            rot(fingersL, (-0.3f + 0.35f * noise(t * 0.07f + 9f) + twitch(t + 1f, 1.5f, 0.4f, 0.4f)) * stand, 0, 0);

            // the vent lids flutter
            for (int i = 0; i < 3; i++) rot(lid[i], -0.12f * Math.max(0, sin(t * 0.5f + i * 2f)) * stand, 0, 0);

            // the sacs throb
            for (int i = 0; i < 5; i++) if (sac[i] != null) {
                // A clamped sine, so each sac only swells, up to 1.06, and never shrinks below its
                // rest size. It is also not scaled by stand.
                float throb = 1f + 0.06f * Math.max(0, sin(t * 0.13f + i * 1.9f));
                sac[i].xScale = throb; sac[i].yScale = throb; sac[i].zScale = throb;
                rot(sac[i], 0.05f * sin(t * 0.07f + i), 0, 0);
            }

            // the jaw quivers at rest and opens wider with aggro
            float jawOpen = (0.15f + 0.10f * noise(t * 0.1f) + 0.3f * aggro) * stand;

            // =========================== the death ===========================
            if (dying) {
                float dt = s.dying;
                // The death timers overlap. The heave peaks in the first 10 ticks, the petals wilt
                // over 8–40, the womb sags over 12–50 and she slumps over 16–36.
                float drum = bump(dt, 0, 10);                 // the last heaving
                float rupture = smooth(phase(dt, 8, 40));     // the petals wilt
                float maulAdv = smooth(phase(dt, 12, 50));    // the womb sags
                float down = smooth(phase(dt, 16, 36));       // she slumps over
                // The spasm weight rises over dying 30–40 without smoothing and fades out over
                // 70–95.
                float spro = phase(dt, 30, 40) * (1f - smooth(phase(dt, 70, 95)));

                for (int i = 0; i < 5; i++) {
                    // The ripple per petal is scaled by drum, so it dies out once the heave ends.
                    float rip = sin(dt * 1.3f + i * 1.7f) * drum * 0.4f;
                    rot(petal[i],    -1.25f * rupture + rip + twitch(t + i * 3f, 1.2f, 0.5f, 0.3f) * spro, 0, 0);
                    // (i % 2) bends the odd petals, 1 and 3, back at the mid segment: at full
                    // rupture they reach 0.2 while the even ones reach -0.1.
                    rot(petalMid[i], -0.10f * rupture + 0.30f * rupture * (i % 2), 0, 0);
                    rot(petalTip[i], 0.25f * rupture, 0, 0);
                }
                if (womb != null) {
                    float sink = maulAdv;
                    // The scales here multiply the breath values set earlier in the same frame. At
                    // full sag the womb is 0.75 times its breathing height and 1.06 times its
                    // width.
                    womb.yScale *= 1f - 0.25f * sink;
                    womb.xScale *= 1f + 0.06f * sink; womb.zScale *= 1f + 0.06f * sink;
                    move(womb, 0, 1.5f * sink, 0);
                }
                // Adds to the pistil height already set from pistilRestY this frame, so the drop
                // is 3 units on top of the unfold offset.
                if (pistil != null) pistil.y += 3f * maulAdv;
                rot(torso, 0.5f * down - 0.4f * drum, 0, 0);
                rot(chest, 0.6f * down - 0.3f * drum, 0, 0);
                rot(head, 0.7f * down - 0.6f * drum + 0.3f * twitch(t, 1.1f, 0.5f, 1f) * spro, 0, 0.3f * down);
                rot(armR, -1.0f * drum + 0.4f * down, 0, 0.9f * drum - 0.2f * down);
                rot(armL, -0.9f * drum + 0.4f * down, 0, -0.9f * drum + 0.2f * down);
                // An assignment, not an addition: the idle jaw opening is dropped, and only the
                // death terms open the jaw.
                jawOpen = 1f * drum + 0.5f * down + 0.3f * Math.abs(twitch(t + 6f, 1.3f, 0.5f, 1f)) * spro;
                jaws(jaw, jawR, jawL, jawOpen);
                // Returning here skips the move cases and the attack, so no move can fight the
                // death pose.
                return;
            }

            // At most one case runs per frame, and each adds onto the idle angles and onto
            // jawOpen.
            switch (move) {
                case 1: { // the bud opens and she rises, arches and screams
                    // a shudder through the crown as the bud parts
                    float shiver = (1f - phase(mt, 20, 40)) * 0.08f;
                    rot(crown, sin(t * 2.7f) * shiver, 0, sin(t * 3.1f) * shiver);
                    // Added on top of the breath scale set earlier this frame.
                    if (womb != null) { float stretch = 0.12f * bump(mt, 0, 30); womb.xScale += stretch; womb.zScale += stretch; }
                    // she arches back, then screams
                    float pull = smooth(phase(mt, 30, 46)) * (1f - smooth(phase(mt, 52, 60)));
                    // The roar window (48–54 in, 62–70 out) starts just before the arch releases
                    // (52–60), so the two blend into each other.
                    float roar = smooth(phase(mt, 48, 54)) * (1f - smooth(phase(mt, 62, 70)));
                    rot(torso, -0.35f * pull, 0, 0);
                    rot(chest, -0.50f * pull + 0.2f * roar, 0, 0);
                    rot(head, -0.7f * pull - 0.3f * roar + sin(t * 4f) * 0.08f * roar, sin(t * 3.3f) * 0.12f * roar, 0);
                    // the arms fling out
                    rot(armR, -0.60f * roar, 0, 1.2f * roar + 0.5f * pull);
                    rot(armL, -0.60f * roar, 0, -1.2f * roar - 0.5f * pull);
                    jawOpen += 0.6f * pull + 1.1f * roar;
                    break; }
                case 2: { // clenches the bud tight, then pushes while the lips part
                    // With dur 28, clamp has the windows 0–12 and 30–44. worm peaks within 10–30,
                    // and convulse has 16–26 and 32–42.
                    int dur = 28; float clamp = smooth(phase(mt, 0, 12)) * (1f - smooth(phase(mt, dur + 2, 44)));
                    float worm = bump(mt, 10, dur + 2), convulse = smooth(phase(mt, 16, dur - 2)) * (1f - smooth(phase(mt, dur + 4, dur + 14)));
                    // the petals press shut
                    for (int i = 0; i < 5; i++) rot(petal[i], 0.35f * clamp + 0.08f * sin(t * 1.9f + i) * worm, 0, 0);
                    // The womb grows taller while narrowing, by 0.10 in height against 0.07 in
                    // width at the peak of worm.
                    if (womb != null) { float heave = 0.10f * worm; womb.yScale += heave; womb.xScale -= 0.07f * worm; womb.zScale -= 0.07f * worm; }
                    // the lips part while she pushes
                    rot(lipR, 0, 0.7f * convulse, 0); rot(lipL, 0, -0.7f * convulse, 0);
                    // she hunches; the arms fold in
                    rot(torso, 0.35f * clamp, 0, 0);
                    rot(chest, 0.45f * clamp + 0.1f * sin(t * 2.3f) * worm, 0, 0);
                    rot(head, 0.3f * clamp - 0.4f * worm, 0, 0);
                    rot(armR, -0.9f * clamp, 0, -0.3f * clamp);
                    rot(armL, -0.9f * clamp, 0, 0.3f * clamp);
                    rot(foreR, -0.9f * clamp, 0, 0); rot(foreL, -0.9f * clamp, 0, 0);
                    jawOpen += 0.5f * clamp + 0.8f * worm;
                    break; }
                case 3: { // lifts the vent lids and opens the petals, arms spread
                    // With dur 16, seal has the windows 2–12 and 24–32. The lids get no stand
                    // factor here, unlike the idle flutter.
                    int dur = 16; float seal = smooth(phase(mt, 2, dur - 4)) * (1f - smooth(phase(mt, dur + 8, 32)));
                    for (int i = 0; i < 3; i++) rot(lid[i], -1.3f * seal + 0.2f * sin(t * 3f + i) * seal, 0, 0);
                    for (int i = 0; i < 5; i++) openPetal(i, 0.4f * seal, 0);
                    rot(chest, -0.3f * seal, 0, 0); rot(head, -0.5f * seal, 0, 0);
                    rot(armR, -0.5f * seal, 0, 1.1f * seal); rot(armL, -0.5f * seal, 0, -1.1f * seal);
                    jawOpen += 0.8f * seal;
                    break; }
                case 4: { // rears, then slams the front petals down
                    int dur = 15;
                    // With dur 15, rear eases in over 0–11 and hands over to smash over 11–15.
                    // smash then releases over 21–30, and the wav bump sits within 14–19.
                    float rear = smooth(phase(mt, 0, dur - 4)) * (1f - smooth(phase(mt, dur - 4, dur)));
                    float smash = smooth(phase(mt, dur - 4, dur)) * (1f - smooth(phase(mt, dur + 6, 30)));
                    float wav = bump(mt, dur - 1, dur + 4);
                    // per-petal weight: the front petal moves fully, its neighbours partly, the back ones not at all
                    float[] wgt = {1f, 0.45f, 0, 0, 0.45f};
                    for (int i = 0; i < 5; i++) {
                        float st = wgt[i];
                        // For the front petal (weight 1) at full smash the base swings to -1.45.
                        // For petals 1 and 4 it swings to -0.6525.
                        rot(petal[i],    (0.45f * rear - 1.45f * smash) * st, 0, 0);
                        rot(petalMid[i], (0.55f * rear + 0.15f * smash) * st, 0, 0);
                        rot(petalTip[i], (0.40f * rear + 0.25f * smash + 0.1f * wav) * st, 0, 0);
                    }
                    rot(crown, 0.04f * wav, 0, 0);
                    rot(chest, -0.25f * rear + 0.45f * smash, 0, 0);
                    rot(armR, -1.4f * rear - 0.6f * smash, 0, 0);
                    rot(armL, -1.4f * rear - 0.6f * smash, 0, 0);
                    jawOpen += 0.6f * rear + 0.9f * wav;
                    break; }
                case 5: { // draws back, then thrusts forward
                    int dur = 14;
                    // With dur 14, the draw-back runs over 0–12, the thrust comes in over 12–14
                    // and it releases over 18–26.
                    float cock = smooth(phase(mt, 0, dur - 2)) * (1f - smooth(phase(mt, dur - 2, dur)));
                    float fire = smooth(phase(mt, dur - 2, dur)) * (1f - smooth(phase(mt, dur + 4, 26)));
                    rot(chest, -0.35f * cock + 0.45f * fire, 0, 0);
                    rot(neck, -0.3f * cock + 0.3f * fire, 0, 0);
                    rot(head, -0.6f * cock + 0.4f * fire, 0, 0);
                    rot(armR, 0.2f * cock, 0, 0.4f * cock);
                    rot(armL, 0.2f * cock, 0, -0.4f * cock);
                    jawOpen += 0.5f * cock + 1.2f * fire;
                    break; }
                case 6: { // the petals fling wide, arms raised high
                    // The pose holds from moveTime 10 until 46 and releases by 56.
                    float burst = smooth(phase(mt, 0, 10)) * (1f - smooth(phase(mt, 46, 56)));
                    for (int i = 0; i < 5; i++) {
                        openPetal(i, 0.9f * burst, 0);
                        rot(petal[i], sin(t * 2.6f + i * 1.3f) * 0.07f * burst, 0, 0);
                    }
                    rot(chest, -0.4f * burst, 0, 0); rot(head, -0.55f * burst + sin(t * 4.2f) * 0.1f * burst, sin(t * 3.1f) * 0.12f * burst, 0);
                    rot(armR, -2.6f * burst, 0, 0.35f * burst); rot(armL, -2.6f * burst, 0, -0.35f * burst);
                    rot(foreR, -0.3f * burst, 0, 0); rot(foreL, -0.3f * burst, 0, 0);
                    // The clamped sine only widens the womb, by up to 0.06 times burst.
                    if (womb != null) { float spit = 0.06f * Math.max(0, sin(t * 1.1f)) * burst; womb.xScale += spit; womb.zScale += spit; }
                    jawOpen += 1.2f * burst;
                    break; }
                case 7: { // a quick snap of the petals, then recovers
                    // pop is shaped by snap over 0–4 and released over 8–20.
                    float pop = snap(mt, 0, 4) * (1f - smooth(phase(mt, 8, 20)));
                    for (int i = 0; i < 5; i++) rot(petal[i], 0.45f * pop + sin(t * 3f + i) * 0.05f * pop, 0, 0);
                    rot(torso, -0.3f * pop, 0, 0); rot(chest, -0.35f * pop, sin(t * 2.2f) * 0.1f * pop, 0);
                    rot(head, -0.4f * pop, 0, 0); rot(armR, -0.8f * pop, 0, 0.3f * pop); rot(armL, -0.8f * pop, 0, -0.3f * pop);
                    jawOpen += 0.9f * pop;
                    break; }
            }

            if (s.attack > 0) {
                // firstSide picks which arm swings. The other arm keeps its idle or move pose.
                float p = s.attack; boolean right = firstSide(s, 20);
                // For attack progress p, the forward swing f peaks near 0.35 and the return b
                // peaks near 0.6 before fading out by 1.
                float f = smooth(phase(p, 0.0f, 0.35f)) * (1f - smooth(phase(p, 0.35f, 0.6f)));
                float b = smooth(phase(p, 0.35f, 0.6f)) * (1f - smooth(phase(p, 0.7f, 1f)));
                rot(right ? armR : armL, -2.4f * f - 0.8f * b, 0, 0);
                rot(chest, 0.3f * b, 0, 0);
                jawOpen += 0.5f * f;
            }
            // Runs only when not dying; the death branch makes its own jaws call before it
            // returns.
            jaws(jaw, jawR, jawL, jawOpen);
        }

        /**
         * Returns false in every case, reporting to CreatureAnimator that this creature is not
         * grounded.
         */
        @Override
        protected boolean grounded() { return false; }

        /**
         * Returns 0 for every state.
         */
        @Override
        protected float plantWeight(CreepyRenderState s) { return 0f; }
    }

}
