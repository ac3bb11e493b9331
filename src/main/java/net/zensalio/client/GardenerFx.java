package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;

/**
 * The Gardener's rope FX, drawn as ordinary geometry (two crossed textured strips per
 * segment).
 *
 * Three forms, all routed through {@link #rope}:
 *  - the root tether
 *  - the grasp: a lash from a hand to a target
 *  - the string of flesh
 *
 * The rope starts at {@code from} and reaches {@code out} of the way toward {@code to};
 * {@code taut} reduces the sag.
 */
public final class GardenerFx {

	private GardenerFx() {
	}

	private static final RenderType ROOT = RenderTypes.entityCutout(
			ZensaLio.id("textures/entity/fx/root_rope.png"));
	private static final RenderType FLESH = RenderTypes.entityCutout(
			ZensaLio.id("textures/entity/fx/tendril_flesh.png"));

	private static final int SEGMENTS = 18;

	/** Root tether from {@code heart} to {@code face}. Slack and swaying while it grows. */
	public static void tether(PoseStack poseStack, SubmitNodeCollector collector,
			Vec3 heart, Vec3 face, float out, int light, float time) {
		if (out <= 0.01f) return;
		// At out 0.5, whip is 0.175: taut drops to 0.375 and writhe rises to 0.225. At out 1 these
		// are 0.55 and 0.05.
		float whip = (1f - out) * 0.35f;
		rope(poseStack, collector, ROOT, heart, face, out, 0.55f - whip, 0.22f, 0.10f, 0.05f + whip, light, time * 0.35f, 0.6f);
	}

	/** Grasp: a lash from a hand to the target; {@code taut} 1 = straight, 0 = slack. */
	public static void lash(PoseStack poseStack, SubmitNodeCollector collector,
			Vec3 hand, Vec3 to, float out, float taut, int light, float time) {
		if (out <= 0.01f) return;
		// Ranges from 0.03 when taut is 1 to 0.17 when taut is 0.
		float sway = 0.14f * (1f - taut) + 0.03f; // a taut lash barely waves
		rope(poseStack, collector, ROOT, hand, to, out, taut, 0.20f, 0.08f, sway, light, time * 1.0f, 1f);
	}

	/** String of flesh with caller-given widths and writhe. */
	public static void flesh(PoseStack poseStack, SubmitNodeCollector collector,
			Vec3 from, Vec3 to, float out, float taut, float w0, float w1, float writhe, int light, float time) {
		if (out <= 0.01f) return;
		rope(poseStack, collector, FLESH, from, to, out, taut, w0, w1, writhe, light, time * 0.6f, 0.8f);
	}

	/** The one rope: {@code from} fixed, {@code to} the target, {@code out} the grown share; {@code w0}/{@code w1} widths, writhe, cycle. */
	private static void rope(PoseStack poseStack, SubmitNodeCollector collector, RenderType type,
			Vec3 from, Vec3 to, float out, float taut, float w0, float w1, float writhe, int light, float time, float sagScale) {
		// out = 0.5 ends the rope halfway to the target.
		Vec3 end = from.add(to.subtract(from).scale(out));
		double len = end.distanceTo(from);
		// Too short to draw; this also keeps the division by len below away from zero.
		if (len < 0.05) return;
		Vec3 dir = end.subtract(from).scale(1.0 / len);
		// Near vertical, the cross product with world up collapses, so a fixed X axis is used.
		Vec3 side = Math.abs(dir.y) > 0.95 ? new Vec3(1, 0, 0) : dir.cross(new Vec3(0, 1, 0)).normalize();
		Vec3 up = side.cross(dir).normalize();

		// one sampled curve per rope — fixed anchors, a sag, and a swaying offset along
		// two perpendicular axes so the rope writhes in every direction
		Vec3[] pts = new Vec3[SEGMENTS + 1];
		for (int i = 0; i <= SEGMENTS; i++) {
			float f = i / (float) SEGMENTS;
			// A parabola that is 0 at both ends and 1 at the middle, so sag and sway never move
			// the anchors.
			float bow = 4f * f * (1f - f);
			// For example, taut 0, len 10 and sagScale 1 give a 0.9 drop at the midpoint.
			double sag = (1f - taut) * len * 0.09 * bow * sagScale; // taut: no slack
			// Writhe reaches full amplitude only from length 4; shorter ropes writhe less.
			double w = writhe * bow * Math.min(1, len * 0.25);
			// two travelling waves on separate axes; taut ropes get a small fast tremble
			double sx = w * Mth.sin(time * 0.45f - f * 7f) + taut * 0.04 * bow * Mth.sin(time * 2.1f + f * 11f);
			double sy = w * 0.6 * Mth.sin(time * 0.37f - f * 5f + 1.3f);
			pts[i] = from.add(end.subtract(from).scale(f)).add(0, -sag, 0).add(side.scale(sx)).add(up.scale(sy));
		}

		// each segment is two perpendicular strips, so the rope reads from every angle
		// without any camera-facing math
		collector.submitCustomGeometry(poseStack, type, (pose, buf) -> {
			// v carries over between segments, so the texture runs on without seams.
			float v = 0;
			for (int j = 0; j < SEGMENTS; j++) {
				Vec3 a = pts[j], b = pts[j + 1];
				Vec3 d = b.subtract(a);
				double l = d.length();
				// Zero-length segments are skipped to avoid dividing by zero.
				if (l < 1e-5) continue;
				float fa = j / (float) SEGMENTS, fb = (j + 1) / (float) SEGMENTS;
				float wa = width(fa, w0, w1, out), wb = width(fb, w0, w1, out);
				Vec3 n = d.scale(1.0 / l);
				Vec3 s1 = Math.abs(n.y) > 0.95 ? new Vec3(1, 0, 0) : n.cross(new Vec3(0, 1, 0)).normalize();
				Vec3 s2 = n.cross(s1).normalize();
				float v1 = v + (float) (l * 1.2); // keeps the texture's grain at any length
				// two crossed strips = a round tube seen from any direction
				strip(pose, buf, a, b, s1, wa * 0.5f, wb * 0.5f, v, v1, 0, 0.5f, light);
				strip(pose, buf, a, b, s2, wa * 0.5f, wb * 0.5f, v, v1, 0.5f, 1, light);
				v = v1;
			}
		});
	}

	/** Blend the widths along the rope, add knots, and taper the last stretch toward the tip. */
	private static float width(float f, float w0, float w1, float out) {
		float w = Mth.lerp(f, w0, w1);
		float knot = Math.max(0, Mth.sin(f * 23f)) * 0.25f; // periodic bulges along the rope
		// Over the last 6%, width tapers from full to 0.4 at the tip. Knots add up to 25% where
		// the sine is positive.
		return w * (1f + knot) * (f > 0.94f ? (1 - f) / 0.06f * 0.6f + 0.4f : 1);
	}

	/**
	 * One quad of four vertices: the + side from a to b, then the - side from b back to a.
	 */
	private static void strip(PoseStack.Pose pose, VertexConsumer buf,
			Vec3 a, Vec3 b, Vec3 side, float ha, float hb, float v0, float v1, float u0, float u1, int light) {
		vertex(pose, buf, a.add(side.scale(ha)), u0, v0, light);
		vertex(pose, buf, b.add(side.scale(hb)), u0, v1, light);
		vertex(pose, buf, b.subtract(side.scale(hb)), u1, v1, light);
		vertex(pose, buf, a.subtract(side.scale(ha)), u1, v0, light);
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer buf, Vec3 p, float u, float v, int light) {
		buf.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
				.setColor(0xFFFFFFFF)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal(pose, 0, 1, 0);
	}
}
