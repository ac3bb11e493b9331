package net.zensalio.client.model;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.zensalio.client.InfectedSelfRenderState;

/**
 * The Infected Self: a PlayerModel subclass (so it inherits the humanoid
 * rig and render) plus secondary motion -- a feral hunch and antsy
 * twitching on top of the vanilla pose.
 *
 * Death throes override the move emotes; the moves themselves are added
 * on top of the hunch, twitching and walk.
 *
 * Everything here starts from vanilla's own pose each frame ("+=").
 */
public class InfectedSelfModel extends PlayerModel {

    public InfectedSelfModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    private static float smooth(float t) {
        return CreatureAnimator.smooth(t);
    }

    private static float phase(float move, float start, float end) {
        return CreatureAnimator.phase(move, start, end);
    }

    private static float bump(float move, float start, float end) {
        return CreatureAnimator.bump(move, start, end);
    }

    private static float twitch(float age, float hz, float chance, float ampl) {
        return CreatureAnimator.twitch(age, hz, chance, ampl);
    }

    /** Lie-down depth (0..1): 1 = flat on the ground. */
    public static float lying(InfectedSelfRenderState s) {
        if (s.dying > 0.0f) {
            // death throes: collapse to the ground and stay there
            float t = phase(s.dying, 3, 15);
            // This is capped at 1, the flat value; the bump term adds a small dip after the fall,
            // scaled by 0.04.
            return Math.min(1.0f, t * t + bump(s.dying, 15, 19) * -0.04f);
        }
        if (s.move == 1) {
            // starts flat and rises back up
            float inDown = phase(s.moveTime, 10, 38);
            return 1.0f - smooth(inDown);
        }
        return 0.0f;
    }

    /** 0 closed .. 1+ wide open. */
    public static float jawOpen(InfectedSelfRenderState s) {
        float age = s.ageInTicks;
        float idle = 0.08f + 0.08f * CreatureAnimator.noise(age * 0.11f)
            + 0.30f * s.aggro + 0.15f * Math.abs(twitch(age + 5, 1.9f, 0.35f, 1.0f));
        float t = s.moveTime;
        if (s.dying > 0.0f) {
            // a wide yell on impact, then the jaw stays open and twitches
            return 0.9f * bump(s.dying, 0, 10) + 0.5f * smooth(phase(s.dying, 8, 16))
                + 0.3f * Math.abs(twitch(age, 1.1f, 0.55f, 1.0f)) * phase(s.dying, 18, 22);
        }
        return switch (s.move) {
            case 1 -> {
                // held slightly open, one wide snap near the end
                float snap = bump(t, 36, 49);
                yield 0.25f + 0.9f * snap;
            }
            case 2 -> {
                // opens on the rear, then the long yell
                float rear = smooth(phase(t, 0, 5)) * (1 - smooth(phase(t, 5, 8)));
                float cry = smooth(phase(t, 4, 8)) * (1 - smooth(phase(t, 20, 26)));
                yield idle + 0.5f * rear + 1.1f * cry;
            }
            case 3 -> {
                float bite = bump(t, 22, 31);
                yield idle + 0.7f * smooth(phase(t, 0, 6)) + 0.5f * bite;
            }
            // With no move the jaw follows the attack swing, adding up to 0.6 when swingAnimation
            // is 0.5.
            default -> idle + 0.6f * (s.swingAnimation > 0.0f ? Mth.sin(s.swingAnimation * (float) Math.PI) : 0.0f);
        };
    }

    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
        // Other avatar states keep the plain vanilla pose from super. Everything below builds on
        // that pose with += and *=, so it must stay after super.setupAnim.
        if (!(state instanceof InfectedSelfRenderState s)) {
            return;
        }
        float age = s.ageInTicks;
        float aggro = s.aggro;
        // This saturates at 1 once walkAnimationSpeed reaches about 0.71.
        float moving = Mth.clamp(s.walkAnimationSpeed * 1.4f, 0.0f, 1.0f);
        float lie = lying(s);
        // alive is 1 when standing and 0 when flat. Multiplying the idle posture by it keeps that
        // posture from fighting the lying pose.
        float alive = 1.0f - lie; // the posture below fades out while lying

        // head: tilted and hunched when idle, drawn forward when aggressive,
        // always twitching
        float tw = twitch(age, 1.6f, 0.35f, 0.7f);
        float tw2 = twitch(age + 3, 2.1f, 0.25f, 0.3f);
        head.zRot += (0.20f * (1.0f - aggro) + tw * 0.25f + Mth.sin(age * 0.05f) * 0.06f) * alive;
        head.xRot += (0.14f * (1.0f - aggro) + 0.08f * aggro + tw2) * alive;
        head.yRot += tw * 0.15f * alive;

        // body: hunches further under aggro
        float hunch = (0.10f + 0.16f * aggro) * alive;
        body.xRot += hunch;
        // move legs and arms along with the bent spine
        float shift = 12.0f * Mth.sin(hunch) * 0.85f;
        rightLeg.z += shift;
        leftLeg.z += shift;
        rightArm.z += 2.0f * Mth.sin(hunch);
        leftArm.z += 2.0f * Mth.sin(hunch);

        // legs: the left one drags, uneven stance while walking
        rightLeg.zRot += 0.03f * moving;
        leftLeg.zRot -= 0.06f * moving;
        // This scales the walk swing that super just set rather than adding to it, so the left leg
        // moves at 55% of its normal stride.
        leftLeg.xRot *= 0.55f;

        // arms: partially raised at idle, lifted further as aggro builds
        // (less so for a hand holding an item); faded out while lying
        boolean maceR = s.rightHandItemStack.isEmpty();
        boolean maceL = s.leftHandItemStack.isEmpty();
        float reach = Mth.sin(age * 0.9f) * 0.35f;
        float flinch = twitch(age + 7, 2.3f, 0.3f, 0.35f);
        rightArm.xRot += (-0.22f * (1.0f - aggro) + (-1.15f + reach) * aggro * (maceR ? 1.0f : 0.55f)) * alive;
        leftArm.xRot += (-0.18f * (1.0f - aggro) + (-1.05f - reach) * aggro * (maceL ? 1.0f : 0.55f)) * alive;
        rightArm.zRot += (0.08f + flinch * 0.4f) * alive;
        leftArm.zRot -= 0.08f * alive;
        rightArm.yRot -= 0.12f * aggro * alive;
        leftArm.yRot += 0.12f * aggro * alive;
        // antsy arm flicks independent of the head
        rightArm.xRot += twitch(age + 2, 1.4f, 0.4f, 0.12f);
        leftArm.xRot += twitch(age + 9, 1.5f, 0.4f, 0.12f);

        float t = s.moveTime;
        // death throes: a jolt on impact, then convulsions of the arms, legs
        // and head while lying; overrides the move emotes
        if (s.dying > 0.0f) {
            float d = s.dying;
            float c = bump(d, 0, 8);
            float conv = phase(d, 16, 22) * (1 - smooth(phase(d, 44, 56)));
            float j1 = twitch(age, 1.1f, 0.55f, 1.0f) * conv;
            float j2 = twitch(age + 3, 0.9f, 0.55f, 1.0f) * conv;
            float j3 = twitch(age + 6, 1.3f, 0.5f, 1.0f) * conv;
            head.xRot += -0.6f * c - 0.4f * lie;
            // The arms swing overhead as the body goes down, but the (1 - c) term holds that back
            // during the impact jolt.
            rightArm.xRot += -1.6f * c - 2.4f * lie * (1 - c) + 0.4f * j2;
            leftArm.xRot += -1.3f * c - 2.2f * lie * (1 - c) + 0.4f * j3;
            rightArm.zRot += 0.5f * c + 0.25f * j1;
            leftArm.zRot -= 0.5f * c + 0.25f * j2;
            rightLeg.xRot += 0.5f * Math.abs(j2);
            leftLeg.xRot += 0.5f * Math.abs(j3);
            head.yRot += 0.4f * j1;
            // Returning here is what lets the death throes override the move emotes below.
            return;
        }

        switch (s.move) {
            // pushing up from the ground: arms braced while lying, a shaking
            // head that hangs, then snaps back
            case 1 -> {
                float halt = lie;
                // The arm and head jitter fades out between t 30 and 44, around the snap.
                float wake = 1.0f - phase(t, 30, 44);
                rightArm.xRot += (-2.6f) * halt + Mth.sin(age * 3.1f) * 0.12f * wake;
                leftArm.xRot += (-2.5f) * halt + Mth.sin(age * 2.7f + 1) * 0.12f * wake;
                rightArm.zRot += 0.25f * halt;
                leftArm.zRot -= 0.25f * halt;
                float stab = bump(t, 36, 48);
                float flail = smooth(phase(t, 10, 30)) * (1 - smooth(phase(t, 36, 44)));
                head.xRot += 0.7f * flail - 0.55f * stab + Mth.sin(age * 3.7f) * 0.12f * wake;
                head.zRot += Mth.sin(age * 2.9f) * 0.12f * wake * 1.4f;
                // This multiplies out the walk swing while flat (halt = 1) and restores it as the
                // body rises.
                rightLeg.xRot *= (1.0f - halt);
                leftLeg.xRot *= (1.0f - halt);
            }
            // rear back, then yell with the head thrown back and arms spread
            case 2 -> {
                // Matches the cry window in jawOpen's case 2 (20..26), so the jaw closes as the
                // yell pose ends; change both together.
                int end = 26;
                float up = smooth(phase(t, 0, 5)) * (1 - smooth(phase(t, 5, 8)));
                float cry = smooth(phase(t, 4, 8)) * (1 - smooth(phase(t, end - 6, end)));
                body.xRot += -0.25f * up + 0.12f * cry;
                head.xRot += -0.6f * up + 0.25f * cry + Mth.sin(age * 4.0f) * 0.1f * cry;
                head.yRot += Mth.sin(age * 3.3f) * 0.14f * cry;
                rightArm.xRot += 0.35f * cry * (1.0f - aggro);
                leftArm.xRot += 0.35f * cry * (1.0f - aggro);
                rightArm.zRot += 0.9f * cry;
                leftArm.zRot -= 0.9f * cry;
            }
            // lunge: arms reach forward and hold, with a bite near the end
            case 3 -> {
                float wind = smooth(phase(t, 0, 5));
                float holding = wind * (1 - smooth(phase(t, 29, 34)));
                // This is the same window as the bite in jawOpen's case 3, so the body and head
                // dip lands on the jaw snap.
                float swipe = bump(t, 22, 31);

                // The -0.20 sits outside holding, so the arms stay slightly raised for the whole
                // move, even after the hold ends.
                rightArm.xRot += (-1.55f + 1.15f * aggro) * holding - 0.20f;
                leftArm.xRot += (-1.50f + 1.05f * aggro) * holding - 0.20f;
                rightArm.yRot += 0.30f * holding;
                leftArm.yRot += -0.30f * holding;
                body.xRot += 0.20f * holding + 0.15f * swipe;
                head.xRot += 0.35f * swipe - 0.20f * holding;
            }
            default -> {
            }
        }
    }

    /**
     * The two hinged jaw plates.
     */
    public static LayerDefinition jawLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // The negative deformation shrinks each plate box by 0.12 on every side.
        CubeDeformation grow = new CubeDeformation(-0.12f);
        // a pair of hinge plates flanking the mouth line: right jaw opens by
        // rotating with +y, left with -y
        root.addOrReplaceChild("jaw_r",
            CubeListBuilder.create().texOffs(7, 12).addBox(0.0f, -3.0f, -1.0f, 4.0f, 3.0f, 1.0f, grow),
            PartPose.offset(-4.0f, 0.0f, -4.0f));
        root.addOrReplaceChild("jaw_l",
            CubeListBuilder.create().texOffs(11, 12).addBox(-4.0f, -3.0f, -1.0f, 4.0f, 3.0f, 1.0f, grow),
            PartPose.offset(4.0f, 0.0f, -4.0f));
        // The jaw UVs are laid out on a 64x64 texture, while growthsLayer uses 32x32.
        return LayerDefinition.create(mesh, 64, 64);
    }

    /**
     * The growths: spurs down the spine, sinew tendrils from the back, and
     * a blister on the shoulder.
     */
    public static LayerDefinition growthsLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // spine spurs, shrinking down the back
        PartDefinition spurs = root.addOrReplaceChild("back", CubeListBuilder.create(), PartPose.ZERO);
        for (int i = 0; i < 3; i++) {
            // Base lengths are 2.2, 1.8 and 1.4, and each tip box starts 0.2 before its base ends,
            // so the two overlap. The y offsets of 1.6, 4.9 and 8.2 step the spurs down the back.
            spurs.addOrReplaceChild("spur_" + i,
                CubeListBuilder.create()
                    .texOffs(0, 0).addBox(-0.5f, -0.5f, -0.2f, 1.0f, 1.0f, 2.2f - 0.4f * i)
                    .texOffs(8, 0).addBox(-0.3f, -0.3f, 1.8f - 0.4f * i, 0.6f, 0.6f, 1.2f),
                PartPose.offsetAndRotation(0.0f, 1.6f + 3.3f * i, 2.0f, 0.55f, 0.0f, 0.0f));
        }

        // sinew: each tendril is a segment hinged to the back plus an end
        // piece hinged at its tip; {x, y, end length} per tendril
        float[][] sinew = {{-1.8f, 2.6f, 4.0f}, {1.6f, 3.4f, 4.8f}, {0.2f, 7.0f, 3.4f}};
        for (int i = 0; i < 3; i++) {
            // The zRot of (i - 1) * 0.2 fans the tendrils out at -0.2, 0 and 0.2.
            PartDefinition seg = spurs.addOrReplaceChild("sinew_" + i,
                CubeListBuilder.create().texOffs(0, 4).addBox(-0.3f, 0.0f, -0.3f, 0.6f, 2.6f, 0.6f),
                PartPose.offsetAndRotation(sinew[i][0], sinew[i][1], 2.0f, 1.0f, 0.0f, (i - 1) * 0.2f));
            // The end pivots at 2.4, inside the 2.6-long segment, so the joint shows no gap. Its
            // -1.15 bends it back against the segment's 1.0 tilt.
            seg.addOrReplaceChild("sinew_" + i + "_end",
                CubeListBuilder.create().texOffs(0, 4).addBox(-0.28f, 0.0f, -0.28f, 0.56f, sinew[i][2], 0.56f),
                PartPose.offsetAndRotation(0.0f, 2.4f, 0.0f, -1.15f, 0.0f, 0.0f));
        }

        // the blister: a swollen lump on the shoulder that pulses
        PartDefinition shoulder = root.addOrReplaceChild("shoulder", CubeListBuilder.create(), PartPose.ZERO);
        shoulder.addOrReplaceChild("blister",
            CubeListBuilder.create()
                .texOffs(0, 12).addBox(-1.7f, -0.9f, -1.7f, 3.4f, 1.8f, 3.4f)
                .texOffs(14, 12).addBox(-1.0f, -1.9f, -1.0f, 2.0f, 1.2f, 2.0f)
                .texOffs(22, 12).addBox(-2.3f, 0.2f, -0.8f, 1.0f, 1.6f, 1.6f),
            PartPose.offset(-1.4f, -2.4f, 0.2f));
        return LayerDefinition.create(mesh, 32, 32);
    }

    /**
     * Sways the sinews and pulses the blister, keyed to the model clock
     * (state.ageInTicks).
     */
    public static final class Growths extends Model<AvatarRenderState> {
        private final ModelPart[] sinews = new ModelPart[3];
        private final ModelPart[] ends = new ModelPart[3];
        private final ModelPart blister;

        public Growths(ModelPart root) {
            super(root, RenderTypes::entityTranslucent);
            for (int i = 0; i < 3; i++) {
                sinews[i] = root.hasChild("sinew_" + i) ? root.getChild("sinew_" + i) : null;
                // ends[i] is set only when sinews[i] is, so the null check on sinews[i] in
                // setupAnim also covers ends[i].
                ends[i] = sinews[i] != null ? sinews[i].getChild("sinew_" + i + "_end") : null;
            }
            blister = root.hasChild("blister") ? root.getChild("blister") : null;
        }

        @Override
        public void setupAnim(AvatarRenderState state) {
            // This runs first so the += swings below build on the pose it leaves.
            super.setupAnim(state);
            float age = state.ageInTicks;
            float moving = state instanceof InfectedSelfRenderState s
                ? Mth.clamp(s.walkAnimationSpeed * 1.4f, 0.0f, 1.0f) : 0.0f;
            // sinew swings add to the parts' rest pose, out of phase per
            // tendril; walking makes them swing wider
            float frantic = 1.0f + 1.5f * moving;
            // The bound of 3 must match the three tendrils built in growthsLayer and the array
            // sizes.
            for (int i = 0; i < 3; i++) {
                if (sinews[i] != null) {
                    sinews[i].xRot += 0.06f * frantic * Mth.sin(age * 0.09f + i * 2.1f);
                    sinews[i].zRot += 0.05f * frantic * Mth.sin(age * 0.07f + i * 1.3f);
                    ends[i].xRot += 0.16f * frantic * Mth.sin(age * 0.09f + i * 2.1f - 0.9f);
                    ends[i].zRot += 0.12f * frantic * Mth.sin(age * 0.07f + i * 1.3f - 0.9f);
                }
            }
            if (blister != null) {
                // a slow swell plus a sharper, positive-only pulse
                float breath = 0.04f * Mth.sin(age * 0.12f);
                // Squared and clipped at zero, this stays within 0..0.06 and only rises on the
                // positive half of each wave. With breath at ±0.04, x and z scale stay within
                // 0.96..1.10 and y within about 0.944..1.14.
                float pang = 0.06f * Math.max(0.0f, Mth.sin(age * 0.31f)) * Math.max(0.0f, Mth.sin(age * 0.31f));
                blister.xScale = 1.0f + breath + pang;
                blister.yScale = 1.0f + (breath + pang) * 1.4f;
                blister.zScale = 1.0f + breath + pang;
            }
        }
    }

    /**
     * Opens the jaw plates by {@link InfectedSelfModel#jawOpen}.
     */
    public static final class Jaw extends Model<AvatarRenderState> {
        private final ModelPart r;
        private final ModelPart l;

        public Jaw(ModelPart root) {
            super(root, RenderTypes::entityTranslucent);
            r = root.getChild("jaw_r");
            l = root.getChild("jaw_l");
        }

        @Override
        public void setupAnim(AvatarRenderState state) {
            super.setupAnim(state);
            // jawOpen is unbounded; clamp it to the hinge range
            float open = state instanceof InfectedSelfRenderState s
                ? Mth.clamp(InfectedSelfModel.jawOpen(s), 0.0f, 1.25f) : 0.0f;
            // The signs are mirrored: the right plate hinges with +y and the left with -y. At the
            // 1.25 cap each plate swings 0.95 * 1.25 ≈ 1.19 rad.
            r.yRot = 0.95f * open;
            l.yRot = -0.95f * open;
            r.zRot = 0.26f * open;
            l.zRot = -0.26f * open;
            r.xRot = l.xRot = 0.12f * open;
        }
    }
}
