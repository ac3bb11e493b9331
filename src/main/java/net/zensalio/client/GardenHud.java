package net.zensalio.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GiantFlytrap;

/**
 * The garden's presence on the player's screen: flies crawling over the view while the
 * effect is active, a dark-green stain that thickens over the whole view, and the inside
 * of the trap while the player rides a flytrap.
 */
public final class GardenHud {

	private GardenHud() {
	}

	/**
	 * Draw order matters: each later call paints over the earlier ones, so the stain lies under
	 * the flies and the trap's jaws cover both.
	 */
	public static void extract(GuiGraphicsExtractor g, Minecraft mc, LocalPlayer player, float dt, float partial) {
		int w = g.guiWidth();
		int h = g.guiHeight();
		taken(g, player, w, h, dt, partial);
		flies(g, player, w, h, dt);
		trap(g, player, w, h, dt, partial);
	}

	// ---- flies over the eyes ----

	private static final int FLIES = 22;
	/** x, y (0..1 screen space), heading, speed, phase, life */
	private static final float[][] FLY = new float[FLIES][6];
	/**
	 * Cleared whenever the effect is absent, so the next time it starts every fly respawns at a
	 * screen edge.
	 */
	private static boolean seeded;

	private static void flies(GuiGraphicsExtractor g, LocalPlayer player, int w, int h, float dt) {
		MobEffectInstance e = ModRegistry.SAPROMYIOPHILOUS.getHolder().map(player::getEffect).orElse(null);
		if (e == null) {
			seeded = false;
			return;
		}
		// The fly count depends on the amplifier: 14 at amplifier 0 and 21 from amplifier 1 up.
		int n = Math.min(FLIES, 7 + 7 * Math.min(2, e.getAmplifier() + 1));
		Random r = new Random();
		if (!seeded) {
			for (int i = 0; i < FLIES; i++) spawn(FLY[i], r);
			seeded = true;
		}
		// Fly size grows with GUI height: 240 gives 1 pixel, 480 gives 2.
		float scale = Math.max(1f, h / 240f);
		for (int i = 0; i < n; i++) {
			float[] f = FLY[i];
			// Wing phase only; it grows without bound and is read only through sin.
			f[4] += dt;
			// random jitter of heading and occasional speed bursts
			if (r.nextFloat() < dt * 1.6f) f[2] += (r.nextFloat() - 0.5f) * 2.4f;
			if (r.nextFloat() < dt * 0.25f) f[3] = 0.9f + r.nextFloat() * 0.8f;
			// A speed burst decays back to a base speed set by i % 3: 0.05, 0.11 or 0.17.
			f[3] = Mth.lerp(Math.min(1f, dt * 1.5f), f[3], 0.05f + 0.06f * (i % 3));
			// steer away from the centre of the screen, then move
			float cx = f[0] - 0.5f, cy = f[1] - 0.5f;
			// Inside the central box the heading is pulled toward the outward angle, which keeps
			// the middle of the view mostly clear.
			if (Math.abs(cx) < 0.30f && Math.abs(cy) < 0.28f) {
				float out = (float) Math.atan2(cy, cx);
				f[2] += Math.min(1f, dt * 3f) * (float) Math.toRadians(Mth.wrapDegrees(Math.toDegrees(out - f[2])));
			}
			f[0] += Mth.cos(f[2]) * f[3] * dt * 0.25f;
			// Positions are fractions of the screen, so the y step is scaled by w / h to give the
			// same pixel speed on both axes.
			f[1] += Mth.sin(f[2]) * f[3] * dt * 0.25f * w / h;
			// A fly more than 5% past any edge is respawned.
			if (f[0] < -0.05f || f[0] > 1.05f || f[1] < -0.05f || f[1] > 1.05f) spawn(f, r);
			// drawn as a tiny dark blob with a wing flicker
			int x = (int) (f[0] * w), y = (int) (f[1] * h);
			int s = Math.max(1, Math.round(scale));
			g.fill(x - s, y - s, x + 2 * s, y + s, ARGB.color(235, 18, 20, 14));        // body
			g.fill(x + 2 * s, y - s / 2 - 1, x + 3 * s, y + s / 2 + 1, ARGB.color(235, 34, 36, 22)); // head
			int glint = 90 + (int) (80 * Math.abs(Mth.sin(f[4] * 40f + i)));            // wings, fluttering
			g.fill(x - s, y - 2 * s, x + s, y - s, ARGB.color(glint, 170, 180, 190));
			g.fill(x - s, y + s, x + s, y + 2 * s, ARGB.color(glint, 170, 180, 190));
			g.fill(x + 3 * s, y - s / 2, x + 3 * s + 1, y + s / 2, ARGB.color(200, 120, 20, 20)); // red eyes
		}
	}

	// ---- the stain: it seeps over your whole view ----

	private static final Identifier ROT =
			ZensaLio.id("textures/misc/rot_vignette.png");

	/** smoothed stain strength (0..1) and the last progress of the effect */
	private static float green, lastK;

	/**
	 * The stain: a green vignette and fog that thicken as the effect runs down, pulsing
	 * with a heartbeat, and slide back out once the effect fades.
	 */
	private static void taken(GuiGraphicsExtractor g, LocalPlayer player, int w, int h, float dt, float partial) {
		MobEffectInstance e = ModRegistry.SAPROMYIOPHILOUS.getHolder().map(player::getEffect).orElse(null);
		float target = 0;
		// Only amplifier 2 and above drives the stain.
		if (player.isAlive() && e != null && e.getAmplifier() >= 2) {
			// progress over the last 200 ticks of the effect
			lastK = 1f - Mth.clamp((e.getDuration() - partial) / 200f, 0, 1);
			target = lastK;
		} else if (!player.isAlive() && lastK > 0.8f) {
			// died near the end: keep a light green fog on the death screen
			target = 0.32f;
		} else if (player.isAlive()) {
			// lastK is kept while dead, so the death-screen fog can check it, and it only decays
			// while alive.
			lastK = Math.max(0, lastK - dt * 1.5f);
		}
		// rise fast, clear slowly
		green += (target - green) * Math.min(1f, dt * (target > green ? 5f : 0.7f));
		// Below this the stain is invisible, so nothing is drawn.
		if (green < 0.004f) return;

		float k = green;
		// pulse: slows as the stain grows
		float rate = 0.55f - 0.35f * k;
		// The negative half of the sine is clipped and the power of 8 squeezes each beat into a
		// short spike.
		float beat = (float) Math.pow(Math.max(0f, Mth.sin(player.tickCount * rate + partial * rate)), 8.0);

		// the vignette reaches full opacity well before the fog does
		float edge = Mth.clamp(k * 1.6f, 0f, 1f) * (0.85f + 0.15f * beat);
		g.blit(RenderPipelines.GUI_TEXTURED, ROT, 0, 0, 0, 0, w, h, w, h, ARGB.white(edge));

		// the fog above it: eased in, so it only starts past k = 0.25 and turns opaque at the peak
		float fill = Mth.clamp((k - 0.25f) / 0.75f, 0f, 1f);
		fill = fill * fill * (3 - 2 * fill); // smoothstep
		int a = (int) (255 * Mth.clamp(fill * (0.92f + 0.08f * beat), 0f, 1f));
		if (a > 0) g.fill(0, 0, w, h, ARGB.color(a, 52 + (int) (20 * beat), 96 + (int) (24 * beat), 28));
	}

	private static void spawn(float[] f, Random r) {
		switch (r.nextInt(4)) {
			case 0 -> { f[0] = r.nextFloat(); f[1] = 0; }   // top
			case 1 -> { f[0] = r.nextFloat(); f[1] = 1; }   // bottom
			case 2 -> { f[0] = 0; f[1] = r.nextFloat(); }   // left
			default -> { f[0] = 1; f[1] = r.nextFloat(); }  // right
		}
		// New flies head toward the screen centre, within ±0.6 rad.
		f[2] = (float) Math.atan2(0.5f - f[1], 0.5f - f[0]) + (r.nextFloat() - 0.5f) * 1.2f;
		f[3] = 0.4f + r.nextFloat() * 0.5f;
		// A random wing phase stops the flies from fluttering in step.
		f[4] = r.nextFloat() * 10f;
		f[5] = 1f;
	}

	// ---- the inside of the flytrap ----

	/** 0..1 blend for the jaw overlay, eased so the screen doesn't slam shut */
	private static float jaws;

	private static void trap(GuiGraphicsExtractor g, LocalPlayer player, int w, int h, float dt, float partial) {
		boolean in = player.getVehicle() instanceof GiantFlytrap;
		// The jaws close at rate 6 and open at 3.
		jaws = Mth.lerp(Math.min(1f, dt * (in ? 6f : 3f)), jaws, in ? 1f : 0f);
		if (jaws < 0.01f) return;
		float push = 0, chew = 0;
		if (player.getVehicle() instanceof GiantFlytrap trap) {
			push = trap.struggle() / 12f;
			float t = trap.moveTime(partial);
			// the jaw walls swell once per 24-tick chew cycle
			double phase = (t % 24 - 8) / 8f * Math.PI;
			chew = (float) Math.max(0, Math.sin(phase));
		}
		// the jaw closes from every edge; struggling opens it a little
		int edge = (int) (h * (0.16f + 0.08f * chew - 0.08f * push) * jaws);
		int red = ARGB.color((int) (200 * jaws), 96, 10, 14);
		int deep = ARGB.color((int) (235 * jaws), 40, 4, 8);
		g.fill(0, 0, w, edge, deep);
		g.fill(0, h - edge, w, h, deep);
		g.fill(0, 0, edge / 2, h, red);
		g.fill(w - edge / 2, 0, w, h, red);
		// teeth: wedges along the closing edges
		int teeth = 11;
		// Any pixels left over after w / 11 on the right get no teeth.
		int tw = w / teeth;
		int tl = (int) (h * (0.12f + 0.06f * chew - 0.07f * push) * jaws);
		for (int i = 0; i < teeth; i++) {
			int x0 = i * tw;
			// Each tooth is built from 2-pixel rows that narrow from about 18% of tw down to 1
			// pixel at the tip.
			for (int k = 0; k < tl; k += 2) {
				float f = (float) k / Math.max(1, tl);
				int half = (int) (tw * 0.18f * (1 - f)) + 1;
				int cx = x0 + tw / 2;
				g.fill(cx - half, edge + k, cx + half, edge + k + 2,
						ARGB.color((int) (230 * jaws), 150, 170, 90));
				// Lower teeth are offset by half a tooth so they interleave with the upper ones.
				cx = x0 + tw;
				g.fill(cx - half, h - edge - k - 2, cx + half, h - edge - k,
						ARGB.color((int) (230 * jaws), 150, 170, 90));
			}
		}
	}
}
