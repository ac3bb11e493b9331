package net.zensalio.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.beast.BeastRenderState;

/**
 * Animators for hostile creatures: the creeper, spider, grub, slimes, ravager,
 * hoglin, creaking, warden and shulker.
 */
public final class Hostiles {
	private Hostiles() {
	}

	public static class Creeper extends BeastAnimator {
		public static final int FLAG_POWERED = 1;
		private ModelPart body, head;
		private final ModelPart[] leg = new ModelPart[4];

		@Override
		protected void setupBeast() {
			body = b("body");
			head = b("head");
			// Order fr, fl, br, bl makes indexes 0 and 3 a diagonal pair; the swing gives them one
			// phase and 1 and 2 the opposite one.
			String[] n = {"fr", "fl", "br", "bl"};
			for (int i = 0; i < 4; i++)
				leg[i] = o("leg_" + n[i]);
		}

		@Override
		protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
			float t = s.time;
			boolean alive = s.death <= 0f;
			float a = alive ? walkAmount(s) : 0f;
			float p = walkPhase(s, 0.6662f);
			float stare = alive ? s.stare : 0f, swell = alive ? clamp(s.pose, 0f, 1f) : 0f;
			// Zero while stared at, hurt, swelling or dead, so the idle twitches below only play
			// when nothing else is going on.
			float calm = (1f - stare) * (1f - s.hurt) * (1f - swell) * (alive ? 1f : 0f);

			// Swing; the stiff body leans with the stride.
			for (int i = 0; i < 4; i++)
				rot(leg[i], cos(p + (i == 0 || i == 3 ? 0f : (float) Math.PI)) * 1.0f * a, 0f, 0f);
			rot(body, 0.07f * a, sin(p) * 0.05f * a, sin(p) * 0.04f * a);
			// Nervous micro-life: breath and the odd twitch while idle, stronger at night.
			float breath = sin(t * 0.06f + s.seed * 6f);
			rot(body, breath * 0.012f, 0f, 0f);
			rot(head, breath * 0.02f + calm * 0.06f, 0f, 0f);
			float creep = 0.4f + 0.6f * s.night;
			rot(head, twitch(t + s.seed * 40f, 3.3f, 0.18f * creep, 0.25f) * calm,
					twitch(t + s.seed * 70f, 4.1f, 0.16f * creep, 0.35f) * calm,
					twitch(t + s.seed * 20f, 5.0f, 0.2f * creep, 0.4f) * calm);

			// Watching: the head eases from its own look towards the camera.
			float hy = lerp(stare, yaw, clamp(s.camYaw, -1.3f, 1.3f));
			// Camera angles are clamped to ±1.3 yaw and ±0.8 pitch, so even a full stare cannot
			// wrench the head round.
			float hp = lerp(stare, pitch, clamp(s.camPitch, -0.8f, 0.8f));
			if (alive)
				rot(head, hp, hy, 0f);

			// Stared at: the head trembles and cocks to one side.
			if (stare > 0.01f) {
				float q = (sin(t * 2.9f) * 0.012f + sin(t * 7.3f) * 0.006f) * stare;
				// The seed fixes which side the head cocks to, so a given creature always tilts
				// the same way.
				rot(head, q, q, (s.seed > 0.5f ? 0.45f : -0.45f) * stare + q * 3f);
				rot(body, -0.05f * stare + q, 0f, q);
			}
			// Priming: the body shakes harder as it swells.
			if (swell > 0f) {
				// The shake grows faster than the swell: a factor of 1.4 at swell 1 but only 0.45
				// at swell 0.5.
				float shake = (sin(t * 9f) * 0.04f + sin(t * 23f) * 0.02f) * swell * (0.4f + swell);
				rot(body, -0.14f * swell + shake, shake * 0.5f, shake);
				rot(head, -0.4f * swell + shake, shake, shake * 2f);
				for (int i = 0; i < 4; i++)
					rot(leg[i], (i < 2 ? -0.28f : 0.28f) * swell, 0f, (i % 2 == 0 ? 0.3f : -0.3f) * swell);
				move(body, 0f, 0.8f * swell, 0f);
			}
			// Hurt: the body and head jerk back.
			if (s.hurt > 0f && alive) {
				float h = smooth(s.hurt);
				rot(body, -0.18f * h, 0f, (s.seed > 0.5f ? 0.12f : -0.12f) * h);
				rot(head, -0.45f * h, 0f, 0f);
			}
			if (!alive) {
				float d = s.death, flop = smooth(phase(d, 0f, 5f)), still = smooth(phase(d, 8f, 12f)) * 1f;
				float twitchy = phase(d, 10f, 12f) * (1f - phase(d, 16f, 19.5f));
				for (int i = 0; i < 4; i++) {
					// The flop pose fades as the still pose takes over, so the two never add up.
					float f = flop * (1f - still);
					rot(leg[i], (i < 2 ? -0.7f : 0.6f) * f + (i < 2 ? -0.5f : 0.45f) * still
							+ sin(d * 2.6f + i * 1.9f) * 0.4f * twitchy, 0f, 0f);
				}
				move(body, 0f, 2.5f * flop * (1f - still), 0f);
				rot(head, -0.45f * bump(d, 0f, 9f) + 0.55f * smooth(phase(d, 13f, 19f)), 0f,
						0.3f * smooth(phase(d, 13f, 19f)));
			}
		}
	}

	public static class Spider extends BeastAnimator {
		/** Set while the spider is climbing. */
		public static final int FLAG_CLIMB = 1;
		private ModelPart body, head, abdomen, fangR, fangL;
		private final ModelPart[] hip = new ModelPart[8], leg = new ModelPart[8], shin = new ModelPart[8];

		@Override
		protected void setupBeast() {
			body = b("body");
			head = b("head");
			abdomen = o("abdomen");
			fangR = o("fang_r");
			fangL = o("fang_l");
			for (int i = 0; i < 4; i++)
				for (int side = 0; side < 2; side++) {
					String n = (side == 0 ? "r" : "l") + i;
					// Index k = i·2 + side, so even k are right legs (sign -1) and k 0 and 1 are
					// the front pair; the stare and hurt code rely on this layout.
					hip[i * 2 + side] = o("hip_" + n);
					leg[i * 2 + side] = o("leg_" + n);
					shin[i * 2 + side] = o("shin_" + n);
				}
		}

		@Override
		protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
			float t = s.time;
			boolean alive = s.death <= 0f;
			boolean climb = alive && s.has(FLAG_CLIMB);
			float a = alive ? walkAmount(s) : 0f, p = walkPhase(s, 0.9f);
			// While climbing, the legs run off time at least at 85% swing, so they keep cycling
			// however the walk phase moves.
			if (climb) {
				a = Math.max(a, 0.85f);
				p = t * 0.55f;
			}
			float stare = alive ? s.stare : 0f;
			float calm = (1f - stare) * (1f - s.hurt) * (alive ? 1f : 0f);
			// The body bobs with the gait; the hips counter it.
			float bob = -Math.abs(sin(p * 2f)) * 0.45f * a;
			move(body, 0f, bob, 0f);

			for (int i = 0; i < 4; i++)
				for (int side = 0; side < 2; side++) {
					int k = i * 2 + side;
					float sg = side == 0 ? -1 : 1; // mirrors the right side against the left
					// Alternating diagonal gait — one pair reaches as another plants.
					float ph = p * 2f + ((i + side) % 2) * (float) Math.PI + i * 0.3f;
					float swing = cos(ph) * 0.36f * a, lift = Math.max(0f, sin(ph)) * 0.42f * a;
					rot(hip[k], 0f, swing * sg, 0f);
					rot(leg[k], 0f, 0f, -sg * lift);
					rot(shin[k], 0f, 0f, sg * lift * 0.5f);
					// The hips undo the body bob so the leg roots, and with them the feet, stay
					// planted.
					move(hip[k], 0f, -bob, 0f);
					// Stilled legs jitter like a touched insect.
					float rest = twitch(t + s.seed * 50f + k * 13f, 2.3f, 0.12f, 0.25f) * calm * (1f - a);
					// The absolute value makes the jitter only lift the leg, and (1 - a) mutes it
					// while walking.
					rot(leg[k], 0f, 0f, -sg * Math.abs(rest));
				}
			// Breathing and the gait sway the abdomen.
			float breath = sin(t * 0.08f + s.seed * 5f);
			rot(abdomen, breath * 0.035f + sin(p * 2f) * 0.03f * a, sin(t * 0.05f) * 0.04f + sin(p * 2f) * 0.07f * a,
					0f);
			if (abdomen != null) {
				// The abdomen swells and shrinks by 2.5%, from a scale of 0.975 to 1.025.
				float pulse = 1f + breath * 0.025f;
				abdomen.xScale = pulse;
				abdomen.yScale = pulse;
			}
			// The mandibles clatter apart while hunting.
			float open = 0.08f + 0.08f * sin(t * 0.37f) + (0.4f + 0.18f * sin(t * 1.7f)) * s.aggro;
			rot(fangR, 0f, 0f, open);
			rot(fangL, 0f, 0f, -open);

			float hy = lerp(stare, yaw, clamp(s.camYaw, -0.9f, 0.9f));
			float hp = lerp(stare, pitch, clamp(s.camPitch, -0.6f, 0.6f));
			if (alive)
				rot(head, hp * 0.6f, hy * 0.7f, 0f);

			// Stared at: the front legs rear up and the jaws part.
			if (stare > 0.01f) {
				float hunt = (sin(t * 3.1f) * 0.02f + sin(t * 8.3f) * 0.01f) * stare;
				rot(body, -0.3f * stare + hunt, 0f, hunt);
				move(body, 0f, -1.5f * stare, 0f);
				// Side 0 and 1 address the front pair, leg[2 + side] the second pair. All four hip
				// pairs drop to keep the feet down while the body rears.
				for (int side = 0; side < 2; side++) {
					float sg = side == 0 ? -1 : 1;
					rot(leg[side], 0f, 0f, -sg * (0.95f + sin(t * 0.9f + side) * 0.08f) * stare);
					rot(hip[side], 0f, sg * 0.35f * stare, 0f);
					rot(shin[side], 0f, 0f, -sg * 0.5f * stare);
					rot(leg[2 + side], 0f, 0f, -sg * 0.35f * stare);
					move(hip[side], 0f, 1.5f * stare, 0f);
					move(hip[2 + side], 0f, 1.5f * stare, 0f);
					move(hip[4 + side], 0f, 1.5f * stare, 0f);
					move(hip[6 + side], 0f, 1.5f * stare, 0f);
				}
				rot(fangR, 0f, 0f, 0.5f * stare);
				rot(fangL, 0f, 0f, -0.5f * stare);
			}
			if (s.hurt > 0 && alive) {
				float h = smooth(s.hurt);
				for (int k = 0; k < 8; k++) {
					float sg = k % 2 == 0 ? -1 : 1;
					rot(leg[k], 0f, 0f, sg * 0.45f * h);
					rot(shin[k], 0f, 0f, sg * 0.4f * h);
				}
				move(body, 0f, 1.2f * h, 0f);
				rot(head, -0.3f * h, 0f, 0f);
			}
			if (!alive) {
				float d = s.death, curl = smooth(phase(d, 2.5f, 14f));
				float twitchy = 1f - phase(d, 11f, 19.5f);
				for (int k = 0; k < 8; k++) {
					float sg = k % 2 == 0 ? -1 : 1;
					// The hash gives each leg a fixed full or 30% strength for its death jerks,
					// for a given seed.
					float jerk = sin(d * (5.0f + k * 0.7f) + k * 2.1f) * 0.28f * twitchy
							* (hash(k + s.seed * 7) > 0.4f ? 1f : 0.3f);
					rot(leg[k], 0f, 0f, sg * (1.25f * curl + jerk));
					rot(shin[k], 0f, 0f, sg * (0.9f * curl + jerk * 0.6f));
					// The sign flips between the front two pairs (k < 4) and the back two, so the
					// front and rear legs fold towards each other.
					rot(hip[k], 0f, -sg * 0.25f * curl * (k < 4 ? -1 : 1), 0f);
				}
				float snap = bump(d, 0f, 6f);
				rot(fangR, 0f, 0f, 0.6f * snap);
				rot(fangL, 0f, 0f, -0.6f * snap);
				rot(abdomen, 0.2f * smooth(phase(d, 6f, 16f)), 0f, 0f);
			}
			if (s.isBaby)
				scale(head, 1.3f); // babies get an oversized head
		}
	}

	/**
	 * Segmented grub with {@code count} body segments ({@code seg_0} onwards),
	 * plus optional feelers and any legs and fins found by name prefix.
	 */
	public static class Grub extends BeastAnimator {
		private final int count;
		private ModelPart[] seg;
		private ModelPart feelerR, feelerL;
		private List<ModelPart> legs, fins;

		/**
		 * Count must be at least 1, because segment 0 is always animated and the stare pose reads
		 * it; 0 makes that index out of bounds, and a negative count fails when the array is
		 * allocated.
		 */
		public Grub(int count) {
			this.count = count;
		}

		@Override
		protected void setupBeast() {
			seg = new ModelPart[count];
			for (int i = 0; i < count; i++)
				seg[i] = b("seg_" + i);
			feelerR = o("x_feeler_r");
			feelerL = o("x_feeler_l");
			legs = m.bonesStartingWith("x_leg_");
			fins = m.bonesStartingWith("x_fin_");
		}

		@Override
		protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
			float t = s.time;
			boolean alive = s.death <= 0f;
			float a = alive ? walkAmount(s) : 0f;
			float stare = alive ? s.stare : 0f;
			// Travelling wave along the segments; the head segment swings half as far.
			float amp = (0.07f + 0.2f * a) * (alive ? 1f : 0.4f);
			for (int i = 0; i < count; i++)
				rot(seg[i], 0f, cos(t * 0.9f + i * 0.95f) * amp * (i == 0 ? 0.5f : 1f), 0f);
			rot(seg[0], sin(t * 0.45f) * 0.05f + pitch * 0.5f * (alive ? 1f : 0f), yaw * 0.4f * (alive ? 1f : 0f),
					0f);
			// Legs sweep while moving; damply idle otherwise.
			for (int i = 0; i < legs.size(); i++)
				rot(legs.get(i), sin(t * 1.9f + i * 1.3f) * 0.6f * (0.25f + 0.75f * a) * (alive ? 1f : 0f), 0f,
						0f);
			for (int i = 0; i < fins.size(); i++)
				rot(fins.get(i), 0f, 0f, sin(t * 0.9f + i * 1.7f) * 0.05f);
			// Sniffing feelers.
			float tw = twitch(t + s.seed * 30f, 0.9f, 0.4f, 0.4f);
			rot(feelerR, sin(t * 0.7f) * 0.25f + tw, cos(t * 0.53f) * 0.2f, 0f);
			rot(feelerL, sin(t * 0.7f + 1.3f) * 0.25f - tw, cos(t * 0.49f + 0.7f) * 0.2f, 0f);

			// Stared at: the grub rears up to watch; the feelers lift.
			if (stare > 0.01f) {
				float z = sin(t * 3.7f) * 0.02f * stare;
				rot(seg[0], -0.55f * stare + z, clamp(s.camYaw, -0.8f, 0.8f) * 0.5f * stare, z);
				if (count > 1)
					rot(seg[1], -0.35f * stare, 0f, 0f);
				// Segment 2 folds back by both bends; the drop through the segments' pivot offsets
				// is applied to segment 0 so the body stays on the floor.
				if (count > 2) {
					float a0 = 0.55f * stare, a1 = 0.35f * stare;
					rot(seg[2], a0 + a1, 0f, 0f);
					// Vertical drop of the rear-end pivots once the front segments bend back; the
					// head segment moves up by it so the body stays on the floor. With both pivot
					// z offsets at 4 and stare 1, 4 × sin(0.55) + 4 × sin(0.90) ≈ 2.09 + 3.13 =
					// 5.22.
					float drop = seg[1].getInitialPose().z() * sin(a0) + seg[2].getInitialPose().z() * sin(a0 + a1);
					move(seg[0], 0f, -drop, 0f);
				}
				rot(feelerR, -0.4f * stare, 0f, 0f);
				rot(feelerL, -0.4f * stare, 0f, 0f);
			}
			// Hurt: the whole soft row whips sideways from the blow.
			if (s.hurt > 0f && alive) {
				// The seed fixes which way the blow whips the row.
				float h = smooth(s.hurt) * (s.seed > 0.5f ? 1f : -1f);
				// Starts at 1 so the head segment keeps its own aim.
				for (int i = 1; i < count; i++)
					rot(seg[i], 0f, 0.3f * h, 0f);
			}
			// Slain: the row curls to one side, the legs twitch and the feelers droop.
			if (!alive) {
				float d = s.death, curl = smooth(phase(d, 2f, 12f)) * (s.seed > 0.5f ? 1f : -1f);
				for (int i = 1; i < count; i++)
					rot(seg[i], 0f, 0.42f * curl, 0f);
				float twitchy = 1f - phase(d, 10f, 19f);
				for (int i = 0; i < legs.size(); i++)
					rot(legs.get(i), sin(d * 6f + i * 2f) * 0.7f * twitchy, 0f, 0f);
				rot(feelerR, 0.6f * phase(d, 4f, 14f), 0f, 0f);
				rot(feelerL, 0.6f * phase(d, 4f, 14f), 0f, 0f);
			}
		}
	}

	/** Slime-like body that wobbles, more so while squished. */
	public static class Jelly extends BeastAnimator {
		/** Hides the core when set. */
		public static final int FLAG_BLOCK = 1;
		protected ModelPart body;
		private ModelPart lump;

		@Override
		protected void setupBeast() {
			body = b("body");
			lump = o("core");
			// Runs after body and core are looked up, so subclasses can rely on them.
			setupCube();
		}

		/** Hook for subclasses to look up their extra parts. */
		protected void setupCube() {
		}

		@Override
		protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
			float t = s.time;
			boolean alive = s.death <= 0f;
			// Slow wobble, stronger while squished.
			float wob = 0.025f + 0.04f * clamp(Math.abs(s.squish), 0f, 1f);
			rot(body, sin(t * 0.31f + s.seed * 4f) * wob, sin(t * 0.13f) * 0.03f * (alive ? 1f : 0f),
					cos(t * 0.27f + s.seed * 2f) * wob);
			if (s.stare > 0.01f && alive) {
				float q = (sin(t * 3.3f) * 0.03f + sin(t * 9.1f) * 0.015f) * s.stare;
				rot(body, q, 0f, q);
			}
			// Set every frame from the flag, so clearing the flag shows the core again.
			if (lump != null)
				lump.visible = !s.has(FLAG_BLOCK);
			cube(s, t, alive);
		}

		/** Hook for subclasses to animate their extra parts. */
		protected void cube(BeastRenderState s, float t, boolean alive) {
		}
	}

	/**
	 * Magma cube: eight stacked slices spread apart with squish and a slow
	 * breath, and drift and twist apart on death.
	 */
	public static class Magma extends Jelly {
		private final ModelPart[] slice = new ModelPart[8];

		@Override
		protected void setupCube() {
			for (int i = 0; i < 8; i++)
				slice[i] = b("slice_" + i);
		}

		@Override
		protected void cube(BeastRenderState s, float t, boolean alive) {
			// Spread keys off squish; death keys off its own curve.
			float sq = Math.max(0f, s.squish),
					breathe = (0.5f + 0.5f * sin(t * 0.11f + s.seed * 6f)) * 0.22f,
					crumble = alive ? 0f : smooth(phase(s.death, 1f, 12f));
			for (int i = 0; i < 8; i++) {
				// The slices spread around slice 4, which never moves. With squish 1 and nothing
				// else, slice 0 moves by -6.8 and slice 7 by +5.1.
				move(slice[i], 0f, -(4 - i) * (sq * 1.7f + breathe * 0.25f + crumble * 0.9f), 0f);
				// The twist is centred between slices 3 and 4, reaching ±0.42 at the outer slices
				// when fully crumbled.
				rot(slice[i], 0f, sin(t * 0.05f + i * 1.1f) * 0.025f + (i - 3.5f) * 0.12f * crumble,
						crumble * (i % 2 == 0 ? 0.08f : -0.08f));
			}
		}
	}

	/** Ravager: heavy quadruped with a lunging attack, a stunned sway and a roar. */
	public static class Ravager extends Beasts.Quad {

		public Ravager() {
			legSwing = 0.42f;
			stride = 0.6662f;
			legLength = 12f;
			stareReach = 0.9f;
			bobAmount = 0.6f;
		}

		@Override
		protected void species(BeastRenderState s, float t, float a, float p, float calm) {
			// Carriage: heavy head-down walk, steady snort of breath.
			ModelPart nk = neck != null ? neck : head;
			// Falls back to the head when the model has no neck.
			rot(nk, 0.12f + sin(p * 2f) * 0.06f * a, 0f, 0f);
			float snort = twitch(t + s.seed * 60f, 2.7f, 0.25f, 0.3f) * calm;
			rot(head, snort, 0f, snort * 0.5f);
			rot(jaw, 0.06f + 0.04f * sin(t * 0.21f), 0f, 0f);

			// Attack: the neck lunges forward and the jaw snaps.
			float atk = s.pose;
			if (atk > 0) {
				// sin(x·π) is zero at both ends of the 0 to 10 range and peaks halfway, so the
				// lunge is strongest at pose 5.
				float lunge = sin(phase(10f - atk, 0f, 10f) * (float) Math.PI);
				move(nk, 0f, 2f * lunge, -5f * lunge);
				rot(nk, 0.35f * lunge, 0f, 0f);
				rot(head, -0.2f * lunge, 0f, 0f);
				rot(jaw, 0.75f * bump(10f - atk, 0f, 5.5f), 0f, 0f);
			}
			// Stunned: the head sways unsteadily.
			float stun = s.pose2;
			if (stun > 0) {
				float st = clamp(stun / 10f, 0f, 1f);
				rot(nk, 0.25f * st, 0f, 0f);
				// The sway is driven by the stun value rather than time, so it plays out as the
				// stun changes.
				move(nk, sin((stun / 40f) * 10f) * 3f * st, 0f, 0f);
				rot(head, 0f, 0f, sin(t * 0.33f) * 0.25f * st);
				rot(jaw, 0.2f * st, 0f, 0f);
			}
			// Roar: head up, jaw wide.
			float roar = s.special;
			if (roar > 0) {
				float up = sin(roar * (float) Math.PI);
				rot(nk, -0.45f * up, 0f, 0f);
				rot(head, -0.3f * up, 0f, 0f);
				// At roar 1 the jaw opens by π/2 × sin(π/4) × 0.9 ≈ 1.0.
				rot(jaw, 1.5707964f * sin(roar * (float) Math.PI * 0.25f) * 0.9f, 0f, 0f);
				rot(body, sin(t * 4f) * 0.015f * up, 0f, sin(t * 5.3f) * 0.015f * up);
			}
		}

		@Override
		protected void stare(BeastRenderState s, float t, float stare) {
			// Head lowered; one front foot paws the ground.
			ModelPart nk = neck != null ? neck : head;
			rot(nk, 0.3f * stare, 0f, 0f);
			rot(head, 0.2f * stare, 0f, 0f);
			rot(jaw, 0.25f * stare, 0f, 0f);
			// Only the positive half of the sine paws, so the foot rests for half of each cycle.
			float paw = Math.max(0f, sin(t * 0.45f));
			rot(leg[0], -0.45f * paw * stare, 0f, 0f);
			rot(shin[0], 0.6f * paw * stare, 0f, 0f);
		}
	}

	/** Hoglin: bristled quadruped with flapping ears and a head-toss attack. */
	public static class Hoglin extends Beasts.Quad {
		private List<ModelPart> tufts;

		public Hoglin() {
			legSwing = 0.75f;
			stride = 0.6662f;
			legLength = 13f;
			stareReach = 0.8f;
			bobAmount = 0.45f;
		}

		@Override
		protected void setupSpecies() {
			tufts = m.bonesStartingWith("tuft_");
			// addAll requires the list returned by bonesStartingWith to be modifiable.
			tufts.addAll(m.bonesStartingWith("x_tuft_"));
		}

		@Override
		protected void species(BeastRenderState s, float t, float a, float p, float calm) {
			// Ears flap with the stride.
			rot(earR, 0f, 0f, -a * sin(p) * 0.6f);
			rot(earL, 0f, 0f, a * sin(p) * 0.6f);
			// The bristles rise with anger or when stared at.
			float rage = Math.max(s.aggro, s.stare);
			for (int i = 0; i < tufts.size(); i++)
				rot(tufts.get(i), 0.4f * rage + sin(t * 0.2f + i) * 0.05f + sin(p * 2f + i) * 0.08f * a, 0f, 0f);
			float snort = twitch(t + s.seed * 44f, 2.1f, 0.25f, 0.25f) * calm;
			rot(head, snort, 0f, 0f);
			// The jaw only opens on the positive half of a snort.
			rot(jaw, 0.04f + Math.max(0f, snort) * 0.5f, 0f, 0f);
			// Attack: a head toss.
			float atk = s.pose;
			if (atk > 0) {
				// A triangle peaking at pose 5: pose 2.5 or 7.5 gives 0.5, and pose 0 or 10 gives
				// 0.
				float f = 1f - Math.abs(10f - 2f * atk) / 10f;
				rot(head, -1.2f * f, 0f, 0f);
			}
		}

		@Override
		protected float lookWeight(BeastRenderState s) {
			// Fixed weight, whatever the state.
			return 0.6f;
		}
	}

	/** Creaking: a jerky wooden walker that locks up while frozen. */
	public static class Creaking extends BeastAnimator {
		/** Set while the creaking is frozen in place. */
		public static final int FLAG_FROZEN = 1;

		/** Set while the creaking is active. */
		public static final int FLAG_ACTIVE = 2;
		private ModelPart hips, torso, head, armR, armL, foreR, foreL, legR, legL, shinR, shinL, fingR, fingL;

		@Override
		protected void setupBeast() {
			hips = b("hips");
			torso = b("torso");
			head = b("head");
			armR = b("arm_r");
			armL = b("arm_l");
			foreR = o("forearm_r");
			foreL = o("forearm_l");
			legR = b("leg_r");
			legL = b("leg_l");
			shinR = o("shin_r");
			shinL = o("shin_l");
			fingR = o("x_fingers_r");
			fingL = o("x_fingers_l");
		}

		@Override
		protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
			float t = s.time;
			boolean frozen = s.has(FLAG_FROZEN);
			// Frozen holds the gait at 55% swing where it stands instead of dropping to rest. The
			// extra 0.3·sin(2·walk) makes the stride speed uneven, which gives the jerky step.
			float a = frozen ? 0.55f : walkAmount(s), walk = walkPhase(s, 0.5f), p = walk + 0.3f * sin(walk * 2f);
			// Live zeroes the time-driven ambience and head jerks. The look direction and the 0.22
			// cant still apply while frozen.
			float live = frozen ? 0f : 1f; // a frozen creaking is also a still one
			// Gait — strong swing with a vertical dance in the hips.
			rot(legR, cos(p) * 0.7f * a, 0f, 0f);
			rot(legL, cos(p + (float) Math.PI) * 0.7f * a, 0f, 0f);
			rot(shinR, Math.max(0f, -sin(p)) * 0.9f * a, 0f, 0f);
			rot(shinL, Math.max(0f, sin(p)) * 0.9f * a, 0f, 0f);
			rot(armR, -cos(p) * 0.45f * a, 0f, 0.08f);
			rot(armL, -cos(p + (float) Math.PI) * 0.45f * a, 0f, -0.08f);
			rot(foreR, -0.15f - Math.max(0f, cos(p - 0.8f)) * 0.3f * a, 0f, 0f);
			rot(foreL, -0.15f - Math.max(0f, cos(p + (float) Math.PI - 0.8f)) * 0.3f * a, 0f, 0f);
			rot(torso, 0.12f * a, sin(p) * 0.15f * a, 0f);
			move(hips, 0f, -Math.abs(sin(p)) * 0.8f * a, 0f);

			// Ambiance: a slow separate creak in the body, fingers opening and shutting.
			rot(torso, 0f, 0f, sin(t * 0.05f + s.seed * 4f) * 0.04f * live);
			rot(fingR, sin(t * 0.3f) * 0.2f * live, 0f, 0f);
			rot(fingL, sin(t * 0.3f + 2f) * 0.2f * live, 0f, 0f);

			// Head: sudden jerky glances.
			float jerkY = twitch(t + s.seed * 30f, 1.4f, 0.38f, 0.55f) * live;
			float jerkZ = twitch(t + s.seed * 70f, 1.9f, 0.33f, 0.6f) * live;
			rot(head, pitch, yaw + jerkY, 0.22f + jerkZ); // a fixed sideways cant

			// Smash: wind back, slam both arms down together.
			float atk = s.anim[0];
			// Anim channels are negative when idle. The arms rise over 0 to 0.32, slam over 0.32
			// to 0.45 and settle back over 0.50 to 0.71.
			if (atk >= 0) {
				float up = smooth(phase(atk, 0f, 0.32f)) * (1f - smooth(phase(atk, 0.32f, 0.45f)));
				float down = smooth(phase(atk, 0.32f, 0.45f)) * (1f - smooth(phase(atk, 0.50f, 0.71f)));
				rot(armR, -2.7f * up - 0.9f * down, 0f, 0f);
				rot(armL, -2.7f * up - 0.9f * down, 0f, 0f);
				rot(foreR, -0.6f * up, 0f, 0f);
				rot(foreL, -0.6f * up, 0f, 0f);
				rot(torso, -0.2f * up + 0.35f * down, 0f, 0f);
				rot(head, -0.3f * up + 0.2f * down, 0f, 0f);
			}
			// Blow: the head and torso shake briefly.
			float blow = s.anim[1];
			// The shake lasts only 0.30 and its strength falls linearly; at blow 0.15, k is 0.5.
			if (blow >= 0 && blow < 0.30f) {
				float k = 1f - blow / 0.30f;
				rot(head, sin(blow * 70f) * 0.25f * k, sin(blow * 55f) * 0.4f * k, 0f);
				rot(torso, sin(blow * 60f) * 0.08f * k, 0f, sin(blow * 47f) * 0.1f * k);
			}
			// Falling apart: twist, buckle and slump in sequence.
			float apart = s.anim[2];
			if (apart >= 0) {
				float twist = smooth(phase(apart, 0f, 0.9f)), buckle = smooth(phase(apart, 0.5f, 1.6f)),
						slump = smooth(phase(apart, 1.2f, 2.2f));
				float shudder = sin(apart * 40f) * 0.06f * (1f - phase(apart, 1.6f, 2.2f));
				rot(torso, 0.5f * buckle + 0.4f * slump + shudder, 0.6f * twist, 0.15f * twist);
				rot(head, 0.5f * slump, -0.4f * twist, 0.6f * slump + shudder * 2f);
				rot(legR, -0.9f * buckle, 0f, 0.1f * buckle);
				rot(legL, -0.7f * buckle, 0f, -0.15f * buckle);
				rot(shinR, 1.6f * buckle, 0f, 0f);
				rot(shinL, 1.4f * buckle, 0f, 0f);
				move(hips, 0f, 7f * buckle + 3f * slump, 0f);
				rot(armR, 0.3f * slump, 0f, 0.5f * slump);
				rot(armL, -0.4f * slump, 0f, -0.3f * slump);
			}
			// Uses s.death directly, since this animator has no alive flag.
			if (s.hurt > 0f && s.death <= 0f) {
				float h = smooth(s.hurt);
				rot(torso, -0.15f * h, 0f, 0.1f * h);
				rot(head, -0.3f * h, 0f, 0f);
			}
			if (s.death > 0f) {
				float d = s.death;
				float fold = smooth(phase(d, 0f, 6f));
				rot(legR, -0.6f * fold, 0f, 0f);
				rot(legL, -0.5f * fold, 0f, 0f);
				rot(shinR, 1.2f * fold, 0f, 0f);
				rot(shinL, 1.1f * fold, 0f, 0f);
				rot(head, 0.6f * smooth(phase(d, 10f, 18f)), 0f, 0.4f * fold);
			}
		}
	}


	/**
	 * Warden: heavy biped with a beating heart, waving tendrils and scripted
	 * emerge, dig, roar, sniff, attack and sonic boom animations.
	 */
	public static class Warden extends BeastAnimator {
		/**
		 * Emerging (channel 0) or digging (channel 1) keeps the body at ground level.
		 */
		@Override
		protected boolean liftsOutOfGround(CreepyRenderState state) {
			// No lift out of the ground while emerging or digging.
			return super.liftsOutOfGround(state) && !(state instanceof BeastRenderState s && (s.anim[0] >= 0 || s.anim[1] >= 0));
		}

		private ModelPart hips, torso, head, jaw, armR, armL, foreR, foreL, legR, legL, shinR, shinL;

		// Heart parts, driven by the heartbeat below.
		private ModelPart heart, ventricles, atriumR, atriumL, aorta;

		private final ModelPart[] hornR = new ModelPart[5], hornL = new ModelPart[5];

		@Override
		protected void setupBeast() {
			hips = b("hips");
			torso = b("torso");
			head = b("head");
			jaw = o("jaw");
			armR = b("arm_r");
			armL = b("arm_l");
			foreR = o("forearm_r");
			foreL = o("forearm_l");
			legR = b("leg_r");
			legL = b("leg_l");
			shinR = o("shin_r");
			shinL = o("shin_l");
			heart = o("heart");
			ventricles = o("heart_v");
			atriumR = o("heart_ar");
			atriumL = o("heart_al");
			aorta = o("heart_aorta");
			for (int k = 0; k < 5; k++) {
				hornR[k] = o(k == 0 ? "tendril_r" : "tendril_r_" + k);
				hornL[k] = o(k == 0 ? "tendril_l" : "tendril_l_" + k);
			}
		}

		@Override
		protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
			float t = s.time;
			boolean alive = s.death <= 0f;
			float a = alive ? walkAmount(s) : 0f, p = walkPhase(s, 0.6662f);
			float calm = (1f - s.hurt) * (alive ? 1f : 0f);
			// Anim channels: 0 emerge, 1 dig, 2 roar, 3 sniff, 4 attack, 5 sonic boom; a negative
			// value means the channel is not playing. Emerge, dig and roar fully suppress the
			// ready stance, while the attack releases it over 0.42 to 0.62 and the boom over 2.7
			// to 3.1.
			float em = s.anim[0], dig = s.anim[1], roar = s.anim[2], sniffT = s.anim[3], atk = s.anim[4],
					boom = s.anim[5];
			// Scripted actions suppress the ready stance so they read clearly.
			float busy = (em >= 0 || dig >= 0 || roar >= 0) ? 1f
					: Math.max(atk >= 0 ? 1f - smooth(phase(atk, 0.42f, 0.62f)) : 0f,
							boom >= 0 ? 1f - smooth(phase(boom, 2.7f, 3.1f)) : 0f);
			float sniff = sniffT >= 0 ? smooth(phase(sniffT, 0f, 0.5f))
					* (1f - smooth(phase(sniffT, 3.6f, 4.16f))) : 0f;
			// Anger is carried in the special channel.
			float anger = alive ? clamp(s.special, 0f, 1f) : 0f;
			// Ready is the strongest of anger, 80% of aggro and 60% of sniff, and it is zeroed
			// when hurt, dead or busy. Aggro 1 alone gives 0.8.
			float ready = Math.max(anger, Math.max(s.aggro * 0.8f, sniff * 0.6f)) * calm * (1f - busy);
			// Gait, crouching lower when ready.
			rot(legR, cos(p) * 0.75f * a - 0.25f * ready, 0f, 0f);
			rot(legL, cos(p + (float) Math.PI) * 0.75f * a - 0.25f * ready, 0f, 0f);
			rot(shinR, Math.max(0f, -sin(p)) * 0.8f * a + 0.45f * ready, 0f, 0f);
			rot(shinL, Math.max(0f, sin(p)) * 0.8f * a + 0.45f * ready, 0f, 0f);
			move(hips, 0f, -Math.abs(sin(p)) * 1.3f * a + 1.6f * ready, 0f);
			rot(torso, 0.08f * a, sin(p) * 0.12f * a, sin(p) * 0.08f * a);
			rot(armR, -cos(p) * 0.5f * a * (1f - ready), 0f, 0.12f);
			rot(armL, -cos(p + (float) Math.PI) * 0.5f * a * (1f - ready), 0f, -0.12f);
			rot(foreR, -0.2f - Math.max(0f, cos(p - 0.7f)) * 0.25f * a, 0f, 0f);
			rot(foreL, -0.2f - Math.max(0f, cos(p + (float) Math.PI - 0.7f)) * 0.25f * a, 0f, 0f);
			// Breathing; faster and deeper when ready.
			float breath = sin(pace(s, 0, 0.05f + 0.22f * ready) + s.seed * 3f);
			float depth = 0.03f + 0.05f * ready;
			rot(torso, breath * depth, 0f, 0f);
			// Multiplied rather than set, so the boom swell at 770 stacks on top of the breath
			// scaling.
			torso.xScale *= 1f + breath * 0.012f * (1f + 2f * ready);
			torso.zScale *= 1f + breath * 0.02f * (1f + 2f * ready);
			rot(armR, breath * -0.02f, 0f, breath * 0.03f);
			rot(armL, breath * -0.02f, 0f, -breath * 0.03f);
			// Head: a slow, weighted sweep, with sudden jerks when ready.
			float jerk = twitch(t + s.seed * 31f, 9f, 0.55f, 1f) * ready;
			rot(head, pitch * 0.6f * calm + 0.2f * ready,
					yaw * 0.6f * calm + sin(t * 0.021f) * 0.3f * calm + jerk * 0.35f,
					sin(t * 0.031f) * 0.1f * calm);
			// Ready: hunched forward with the arms raised.
			rot(torso, 0.3f * ready, 0f, 0f);
			rot(armR, -0.55f * ready, 0f, 0.38f * ready);
			rot(armL, -0.55f * ready, 0f, -0.38f * ready);
			rot(foreR, -0.65f * ready, 0f, 0f);
			rot(foreL, -0.65f * ready, 0f, 0f);
			rot(jaw, 0.03f + 0.12f * ready + 0.08f * ready * Math.max(0f, breath), 0f, 0f);
			// Tendrils wave harder and faster with pose, readiness and sniffing.
			float q = s.pose;
			float amp = 0.04f + 0.20f * q + 0.10f * ready + 0.08f * sniff;
			float freq = 0.07f + 0.90f * q + 0.45f * ready + 0.5f * sniff;
			float hph1 = pace(s, 1, freq * 1.6f), hph2 = pace(s, 2, freq * 1.4f);
			for (int k = 0; k < 5; k++) {
				// The 0.9 lag per segment makes the wave travel tipward, and the amplitude grows
				// from 0.55 at the root to 1.43 at the tip.
				float w = sin(hph1 - k * 0.9f + s.seed * 4f) * amp * (0.55f + 0.22f * k);
				float w2 = sin(hph2 - k * 0.9f + 1.7f + s.seed * 4f) * amp * (0.55f + 0.22f * k);
				rot(hornR[k], w2 * 0.6f, w * 0.4f, w);
				rot(hornL[k], w * 0.6f, -w2 * 0.4f, -w2);
			}

			// Heartbeat: atria, then ventricles, then a small recoil; stronger with anger and the boom charge.
			float since = s.pose2 > 0.001f ? (1f - s.pose2) * 10f : 99f;
			float charge = boom >= 0 ? smooth(phase(boom, 0f, 1.55f)) * (1f - smooth(phase(boom, 1.6f, 1.72f))) : 0f;
			// While charging, the beat runs from the boom clock, not from pose2. One beat lasts
			// 6.5 / 20 = 0.325 boom units, so boom 0.5 gives since 10 % 6.5 = 3.5, inside the
			// ventricle window.
			if (charge > 0.05f)
				since = boom * 20f % 6.5f; // beats continuously while charging
			// Atria squeeze over 0 to 1.8, ventricles over 1.0 to 4.6 and the recoil over 4.4 to
			// 6.8, so the overlaps give the atria-then-ventricles order. A since of 99 lies past
			// every window, so the heart rests.
			float kA = bump(since, 0f, 1.8f), kV = bump(since, 1.0f, 4.6f);
			float recoil = bump(since, 4.4f, 6.8f);
			float force = (1f + 0.5f * anger + 0.6f * charge) * (alive ? 1f : 0f);
			if (atriumR != null) {
				scale(atriumR, 1f - 0.24f * kA * force);
				scale(atriumL, 1f - 0.24f * kA * force);
			}
			if (ventricles != null) {
				ventricles.xScale = 1f - 0.14f * kV * force + 0.04f * recoil;
				ventricles.zScale = 1f - 0.14f * kV * force + 0.04f * recoil;
				ventricles.yScale = 1f - 0.10f * kV * force;
				rot(ventricles, 0f, 0.18f * kV * force, -0.10f * kV * force);
			}
			if (heart != null) {
				move(heart, 0f, -0.35f * kV * force, -0.25f * kV * force);
				scale(heart, 1f + 0.20f * charge);
			}
			if (aorta != null) {
				aorta.xScale = 1f + 0.25f * kV * force;
				aorta.zScale = 1f + 0.25f * kV * force;
			}

			if (em >= 0) { // emerging: clawing out of the ground
				float k = 1f - smooth(phase(em, 5.4f, 6.6f));
				rot(armR, (-2.4f + sin(em * 3.2f) * 0.7f) * k, 0f, 0.2f * k);
				rot(armL, (-2.4f + sin(em * 3.2f + (float) Math.PI) * 0.7f) * k, 0f, -0.2f * k);
				rot(foreR, -0.5f * k, 0f, 0f);
				rot(foreL, -0.5f * k, 0f, 0f);
				rot(head, sin(em * 2.1f) * 0.35f * k, sin(em * 1.3f) * 0.4f * k, 0f);
				rot(torso, 0.35f * k, 0f, sin(em * 1.6f) * 0.12f * k);
			}
			if (dig >= 0) { // digging: hunched over, hands clawing
				float k = smooth(phase(dig, 0f, 0.8f));
				rot(torso, 0.5f * k, 0f, sin(dig * 2f) * 0.1f * k);
				rot(armR, (-1f + sin(dig * 4f) * 0.6f) * k, 0f, 0f);
				rot(armL, (-1f + sin(dig * 4f + (float) Math.PI) * 0.6f) * k, 0f, 0f);
				rot(head, 0.4f * k, 0f, 0f);
			}
			if (roar >= 0) { // roar: head thrown back, then the howl with the jaw wide
				float wind = smooth(phase(roar, 0f, 0.6f)) * (1f - smooth(phase(roar, 0.6f, 1.0f)));
				float howl = smooth(phase(roar, 0.6f, 1.0f)) * (1f - smooth(phase(roar, 3.2f, 4.1f)));
				float tremble = sin(roar * 37f) * 0.03f * howl;
				rot(head, -0.7f * wind + 0.25f * howl + tremble, 0f, tremble);
				rot(jaw, 1.0f * howl, 0f, 0f);
				rot(torso, -0.3f * wind + 0.35f * howl + tremble, 0f, 0f);
				rot(armR, 0.5f * wind - 0.4f * howl, 0f, 0.9f * howl);
				rot(armL, 0.5f * wind - 0.4f * howl, 0f, -0.9f * howl);
				// The tendrils vibrate with the howl.
				for (int k = 0; k < 5; k++) {
					float v = sin(roar * 30f + k * 1.3f) * 0.18f * howl;
					rot(hornR[k], v, 0f, k == 0 ? 0.25f * howl : v);
					rot(hornL[k], -v, 0f, k == 0 ? -0.25f * howl : -v);
				}
			}
			if (sniff > 0f) { // sniffing the air — head nodding and turning
				rot(torso, 0.30f * sniff, 0f, 0f);
				rot(head, 0.35f * sniff + sin(sniffT * 9f) * 0.06f * sniff, sin(sniffT * 1.5f) * 0.7f * sniff,
						sin(sniffT * 1.5f) * 0.2f * sniff);
			}


			// The attack pose only runs while atk is below 0.6, just past the point where busy has
			// let the ready stance back in.
			if (atk >= 0 && atk < 0.6f) { // attack: wind up, strike, recover
				float wind = smooth(phase(atk, 0f, 0.10f)) * (1f - smooth(phase(atk, 0.10f, 0.17f)));
				// Wind-up rears the arm back before the strike brings it down and across.
				float strike = smooth(phase(atk, 0.10f, 0.17f)) * (1f - smooth(phase(atk, 0.26f, 0.55f)));
				float snap = bump(atk, 0.08f, 0.30f); // jaw flash at impact
				rot(armR, -2.4f * wind + 0.55f * strike, 0f, 0.7f * wind - 0.55f * strike);
				rot(foreR, -0.9f * wind + 0.15f * strike, 0f, 0f);
				rot(armL, -0.6f * wind - 0.9f * strike, 0f, -0.3f * wind + 0.2f * strike);
				rot(foreL, -0.4f * wind, 0f, 0f);
				rot(torso, -0.18f * wind + 0.42f * strike, 0.4f * wind - 0.55f * strike, 0f);
				rot(head, -0.3f * wind + 0.35f * strike, 0.2f * wind - 0.2f * strike, 0f);
				rot(jaw, 0.9f * snap, 0f, 0f);
				move(hips, 0f, 0f, -1.6f * strike); // the hips follow through
			}
			if (boom >= 0 && boom < 3.0f) { // sonic boom — brace, tremble, then throw both arms and the jaw wide
				float blast = smooth(phase(boom, 1.6f, 1.72f)) * (1f - smooth(phase(boom, 2.3f, 3.0f)));
				float shake = sin(boom * 41f) * 0.03f * charge;
				rot(torso, -0.45f * charge + 0.4f * blast + shake, 0f, shake);
				torso.xScale *= 1f + 0.07f * charge;
				torso.zScale *= 1f + 0.10f * charge;
				rot(head, -0.6f * charge + 0.45f * blast, 0f, shake);
				rot(jaw, 0.55f * charge + 1.1f * blast, 0f, 0f);
				rot(armR, 0.8f * charge - 0.9f * blast, 0f, 0.9f * charge + 0.2f * blast);
				rot(armL, 0.8f * charge - 0.9f * blast, 0f, -0.9f * charge - 0.2f * blast);
				rot(foreR, -0.5f * charge, 0f, 0f);
				rot(foreL, -0.5f * charge, 0f, 0f);
				move(hips, 0f, 0f, -1.2f * blast);
				for (int k = 0; k < 5; k++) { // the tendrils vibrate while charging, then flare
					float v = sin(boom * 60f + k * 1.1f) * 0.14f * charge;
					rot(hornR[k], v + 0.5f * blast, 0f, (k == 0 ? 0.3f : 0.05f) * charge + v);
					rot(hornL[k], -v + 0.5f * blast, 0f, -(k == 0 ? 0.3f : 0.05f) * charge - v);
				}
			}
			if (s.hurt > 0 && alive) {
				float h = smooth(s.hurt);
				// Stiff composure — it does not flinch so much as absorb.
				rot(torso, -0.12f * h, 0f, 0.08f * h);
				rot(head, -0.3f * h, 0f, 0f);
			}
			if (!alive) {
				// Death: it buckles at the knees, then goes limp.
				float d = s.death, buckle = smooth(phase(d, 0f, 6f)), limp = smooth(phase(d, 10f, 18f));
				rot(legR, -0.8f * buckle, 0f, 0f);
				rot(legL, -0.6f * buckle, 0f, 0f);
				rot(shinR, 1.4f * buckle, 0f, 0f);
				rot(shinL, 1.3f * buckle, 0f, 0f);
				move(hips, 0f, 4f * buckle, 0f);
				rot(head, -0.6f * bump(d, 0f, 9f) + 0.5f * limp, 0f, 0.3f * limp);
				rot(jaw, 0.8f * bump(d, 0f, 12f) + 0.3f * limp, 0f, 0f);
				rot(armR, 0.4f * limp, 0f, 0.3f * limp);
				rot(armL, 0.2f * limp, 0f, -0.5f * limp);
				// The tendrils droop; the heart gives a few last beats.
				for (int k = 0; k < 5; k++) {
					rot(hornR[k], 0f, 0f, -0.18f * limp);
					rot(hornL[k], 0f, 0f, 0.18f * limp);
				}
				if (heart != null) {
					// The dying heart beats once every 4 units of death time, and the beats fade
					// out between 2 and 12.
					float last = bump(d % 4f, 0f, 2f) * (1f - phase(d, 2f, 12f));
					scale(heart, 1f - 0.12f * last);
				}
			}
		}
	}

	/**
	 * Shulker: the lid lifts and twists as it peeks, the mantle fills the gap
	 * below the lid and the head looks out from inside.
	 */
	public static class Shulker extends BeastAnimator {
		private ModelPart base, lid, head, mantle;

		@Override
		protected void setupBeast() {
			base = b("base");
			lid = b("lid");
			head = b("head");
			mantle = o("mantle");
		}

		@Override
		protected void animateBeast(BeastRenderState s, float yaw, float pitch) {
			float t = s.time;
			boolean alive = s.death <= 0f;
			float peek = s.pose;
			// Peek 0 gives bs = π/2, where sin is 1 and the lid is shut. Peek 0.5 gives π and a
			// lift of -8; peek 1 gives 1.5π and a lift of -16. The twist term q⁴·π/8 is π/8 at
			// peek 0.5 and a full 2π turn at peek 1.
			float bs = (0.5f + peek) * (float) Math.PI;
			float q = -1f + sin(bs);
			// The lid only bobs once peek passes 0.5, when bs goes beyond π.
			float extra = bs > (float) Math.PI ? sin(t * 0.1f) * 0.7f : 0f;
			// A hurt shulker closes by up to 70%; a dead one closes fully over the first 3 units
			// of death time.
			float shut = alive ? 1f - smooth(s.hurt) * 0.7f : 1f - smooth(phase(s.death, 0f, 3f));
			// Lid offset; negative lifts it.
			float lift = ((sin(bs) - 1f) * 8f - extra) * shut;
			// Stared at: the lid cracks open, trembling.
			if (alive && s.stare > 0.01f)
				lift = Math.min(lift, -2.5f * s.stare + sin(t * 3.0f) * 0.25f * s.stare);
			// The min keeps whichever lift is more open, so a stare can crack the lid but never
			// close it further.
			move(lid, 0f, lift, 0f);
			// The lid twists only once the rise is clearly underway.
			if (peek > 0.3f)
				rot(lid, 0f, q * q * q * q * (float) Math.PI * 0.125f * shut, 0f);
			// The mantle fills the gap under the lifted lid.
			float open = clamp(-lift / 8f, 0f, 1f);
			if (mantle != null) {
				// The mantle only shows after the lid has risen 3 units. A lift of -8 gives a gap
				// of 5 and a yScale of 5.02; 0.02 is the floor, so the scale never reaches zero.
				float gap = Math.max(0f, -lift - 3f);
				mantle.yScale = Math.max(0.02f, gap + 0.02f);
				float br = 1f + sin(t * 0.25f + s.seed * 4f) * 0.012f;
				mantle.xScale = br;
				mantle.zScale = br;
				mantle.visible = gap > 0.05f; // hidden while the shell is closed
			}
			// The head looks at the target, turned to face out of the shell, and rides up with the lid.
			rot(head, pitch, yaw - (float) Math.PI, 0f);
			// Open reaches 1 at a lift of -8, and then the head pushes 2.8 units out of the shell.
			move(head, 0f, lift * 0.3f, -2.8f * open);
			float pulse = 1f + sin(t * 0.2f + s.seed * 5f) * 0.03f;
			scale(head, alive ? pulse : pulse * (1f - 0.5f * smooth(phase(s.death, 0f, 4f))));
			if (!alive) {
				float d = s.death, quake = sin(d * 3.1f) * 0.05f * (1f - phase(d, 8f, 18f));
				rot(base, 0f, quake, quake * 0.4f);
				rot(lid, 0f, quake * 1.4f, -quake * 0.4f);
			}
		}
	}
}
