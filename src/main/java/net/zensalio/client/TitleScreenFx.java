package net.zensalio.client;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;

import org.joml.Matrix3x2fStack;

/**
 * The cursed title screen, drawn behind every menu screen while no world is loaded:
 *
 * <ul>
 *   <li>Parallax layers (sky gradient, blood moon, clouds, far / mid / near city, fog bands)
 *       that follow the mouse and sway slowly.
 *   <li>A watcher figure that moves between three spots with each lightning strike, with blinking
 *       glowing eyes, plus flickering lit windows and a blinking mast beacon.
 *   <li>Lightning flashes with bolts and delayed thunder; every third strike reveals a saint.
 *   <li>Occasional blackouts of the city lights, ash and embers, and a distant bell.
 *   <li>A broadcast-tracking band that sweeps over the panorama.
 *   <li>CRT overlays: vignette, film grain, scanlines, corner legends and a fade in from black.
 *   <li>A glitching logo and our own splash text in place of the vanilla one.
 * </ul>
 *
 * <p>All layer textures live under {@code textures/gui/title/} and share a 1024x576 scene space.
 */
public final class TitleScreenFx {
	private TitleScreenFx() {
	}

	private static Identifier tex(String name) {
		return ZensaLio.id("textures/gui/title/" + name + ".png");
	}

	private static final Identifier FAR = tex("far");
	private static final Identifier MID = tex("mid");
	private static final Identifier NEAR = tex("near");
	private static final Identifier LIGHTS = tex("lights");
	private static final Identifier CLOUDS = tex("clouds");
	private static final Identifier FOG = tex("fog");
	private static final Identifier MOON = tex("moon");
	private static final Identifier BOLTS = tex("bolts");
	private static final Identifier GRAIN = tex("grain");
	private static final Identifier SCAN = tex("scan");
	private static final Identifier GLOW = tex("glow");
	private static final Identifier VIGNETTE = tex("vignette");
	private static final Identifier WATCHER = tex("watcher");
	private static final Identifier WATCHER_EYES = tex("watcher_eyes");
	private static final Identifier SAINT = tex("saint");

	private static final Identifier SPLASHES = Identifier.withDefaultNamespace("texts/splashes.txt");

	/** Source-image size (every layer shares it, so all register perfectly). */
	private static final float SW = 1024f;
	private static final float SH = 576f;

	/** Watcher sprite aspect (width / height). */
	private static final float WATCHER_ASPECT = 0.2175f;
	/** Eye box inside the watcher sprite as {x, y, width, height} fractions. */
	private static final float[] EYE_BOX = {0.3333f, 0.0975f, 0.3333f, 0.0225f};
	private static final float[][] EYES = {{0.3678f, 0.1075f}, {0.6207f, 0.1075f}};
	/** where each watcher stands - {cx, bottomY, sceneHeight} (scene-space). */
	private static final float[][] STAGES = {{866, 394, 46}, {800, 484, 96}, {905, 572, 240}};

	/** Saint sprite aspect (width / height). */
	private static final float SAINT_ASPECT = 0.51f;

	/** eight lit windows in the terraces, as {cx, cy, radius} */
	private static final float[][] WINDOWS = {
			{170, 300, 30}, {170, 362, 13},
			{115, 329, 12}, {223, 329, 12},
			{278, 341, 10}, {307, 342, 9}, {334, 343, 9}, {360, 344, 8},
	};

	// --- state ---
	private static final Random RNG = new Random();
	private static long frame;
	private static long drawnFrame = -1;
	private static long fadeStart = -1;
	/** true until the first title-screen show of this session starts the fade-in. */
	private static boolean firstTitle = true;

	// lightning
	private static long nextFlash = -1, flashStart = -100_000, thunderAt = -1;
	private static int flashCount, boltKind;
	private static float boltX;
	private static boolean saintFlash;
	private static int stage = 1; // 0 = no watcher, 1..3 = which spot the watcher stands on

	// eyes
	private static long nextBlink = -1, blinkStart = -100_000;
	private static boolean doubleBlink;
	// city blackout
	private static long nextOutage = -1, outageStart = -100_000;
	// broadcast tracking glitch
	private static long nextTrack = -1, trackStart = -100_000;
	// logo glitch
	private static long nextGlitch = -1, glitchStart = -100_000, glitchLen = 200, glitchSeed;
	// occasional far-away bell
	private static long nextBell = -1;

	// our own splash: cached on screen identity, the vanilla title screen's field is cleared
	private static Screen splashScreen;
	private static String splash;
	private static List<String> splashLines;
	private static Field splashField;
	private static boolean splashFieldTried, ownSplash;

	// virtual texture size used for the UV maths
	private static final int K = 4096;

	// base quad size that gets scaled to the wanted width/height
	private static final int Q = 256;

	public static void register() {
		// Hook the extract events of every screen once it has been initialised.
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			ScreenEvents.beforeExtract(screen).register(TitleScreenFx::onScreenRenderPre);
			ScreenEvents.afterExtract(screen).register(TitleScreenFx::onScreenRenderPost);
		});
	}

	/** Draw inside the screen, before the title screen's children, so layout buttons stay above the scene. */
	public static void onScreenRenderPre(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Every screen's pre-extract call advances this counter, even while a world is loaded.
		frame++;
		Minecraft mc = Minecraft.getInstance();
		// With a world loaded, nothing here draws, so the scene only ever appears behind menus.
		if (mc.level != null) {
			return;
		}

		boolean title = screen instanceof TitleScreen;
		if (title) {
			// This runs before the splash is picked, so ownSplash already says whether the vanilla
			// splash was cleared when drawSplash checks it.
			hideVanillaSplash((TitleScreen) screen);
			// A new splash is picked only when a different title screen instance appears; coming
			// back to the same instance keeps its splash.
			if (splashScreen != screen) {
				splashScreen = screen;
				splash = pickSplash(mc);
			}
			// The fade-in starts only on the first title screen of the session; fadeStart then
			// keeps that time for the rest of the run.
			if (firstTitle) {
				firstTitle = false;
				fadeStart = Util.getMillis();
			}
		}

		// Draw the scene at most once per frame.
		if (drawnFrame == frame) {
			return;
		}
		drawnFrame = frame;

		GuiGraphicsExtractor g = graphics;
		long now = Util.getMillis();
		// While a loading overlay shows, no timers fire and no sounds play. Overdue events then
		// fire once on the first frame after it, each rescheduled from that moment.
		boolean loading = mc.gui.overlay() != null;
		if (!loading) {
			schedule(mc, now);
		}

		int w = g.guiWidth();
		int h = g.guiHeight();
		// mx is centred to -0.5..0.5 so layers shift both ways, while my stays 0..1. The max(1,
		// ...) avoids a division by zero on a zero-sized GUI.
		float mx = Mth.clamp(mouseX / (float) Math.max(1, w), 0f, 1f) - 0.5f; // -0.5..0.5
		float my = Mth.clamp(mouseY / (float) Math.max(1, h), 0f, 1f);

		drawScene(mc, g, w, h, now, mx, my, 0f);
		trackingBand(mc, g, w, h, now, mx, my);
		overlays(mc, g, w, h, now, title);
	}

	/** Draw above the title screen's children: the logo glitch and our splash. */
	public static void onScreenRenderPost(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level != null || !(screen instanceof TitleScreen)) {
			return;
		}

		GuiGraphicsExtractor g = graphics;
		long now = Util.getMillis();
		int w = g.guiWidth();
		// fade is 0 for the first 1000 ms after fadeStart, then ramps over 1500 ms. For example,
		// 1750 ms gives 0.5, and from 2500 ms on it is 1.
		float fade = fadeStart < 0 ? 1f
				: Mth.clamp((now - fadeStart - 1000L) / 1500f, 0f, 1f); // hold dark a beat, then bring everything in
		logoGlitch(g, w, now, fade);
		if (ownSplash && splash != null && !mc.options.hideSplashTexts().get()) {
			drawSplash(mc, g, w, now, fade);
		}
	}

	// ------------------------------------------------------------------ scheduling

	private static long after(long now, int min, int max) {
		// Returns a time in [now + min, now + max). For example, after(now, 3500, 7000) gives now
		// + 3500 to now + 6999. The max(1, ...) keeps nextInt from throwing when max <= min.
		return now + min + RNG.nextInt(Math.max(1, max - min));
	}

	private static void schedule(Minecraft mc, long now) {
		// A negative nextFlash means nothing is scheduled yet, so the first call seeds every timer
		// at once.
		if (nextFlash < 0) {
			nextFlash = after(now, 3500, 7000);
			nextBlink = after(now, 1500, 4000);
			nextOutage = after(now, 9000, 20000);
			nextTrack = after(now, 6000, 14000);
			nextGlitch = after(now, 2500, 6000);
			nextBell = after(now, 20000, 40000);
		}

		if (now >= nextFlash) {
			flashStart = now;
			flashCount++;
			// Bolts land between scene x 420 and 840.
			boltX = 420 + RNG.nextFloat() * 420;
			boltKind = RNG.nextInt(2);
			// Strikes 3, 6, 9 and so on reveal the saint.
			saintFlash = flashCount % 3 == 0;
			// stage cycles 1 -> 2 -> 3 -> 0 -> 1. Because that cycle has 4 steps and saint strikes
			// come every 3, the saint meets each watcher state in turn.
			stage = (stage + 1) % 4; // the watcher moves on with every strike
			// Thunder follows 500 to 1899 ms after the flash. Strikes are at least 7 s apart, so a
			// pending thunder always plays before the next strike replaces thunderAt.
			thunderAt = now + 500 + RNG.nextInt(1400);
			nextFlash = after(now, 7000, 16000);
			if (saintFlash) {
				play(mc, ModRegistry.SAINT_AMBIENT.get(), 0.55f, 0.22f);
			}
		}
		if (thunderAt > 0 && now >= thunderAt) {
			thunderAt = -1;
			play(mc, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.8f + RNG.nextFloat() * 0.2f, 0.35f);
		}
		if (now >= nextBlink) {
			blinkStart = now;
			doubleBlink = RNG.nextFloat() < 0.3f;
			nextBlink = after(now, 2200, 6500);
		}
		if (now >= nextOutage) {
			outageStart = now;
			nextOutage = after(now, 10000, 24000);
		}
		if (now >= nextTrack) {
			trackStart = now;
			nextTrack = after(now, 9000, 20000);
			play(mc, ModRegistry.BROADCAST_SKIP.get(), 0.7f, 0.12f);
		}
		if (now >= nextGlitch) {
			glitchStart = now;
			glitchLen = 110 + RNG.nextInt(200);
			glitchSeed = RNG.nextLong();
			nextGlitch = after(now, 2500, 7000);
		}
		if (now >= nextBell) {
			nextBell = after(now, 35000, 70000);
			play(mc, SoundEvents.BELL_BLOCK, 0.5f, 0.18f);
		}
	}

	private static void play(Minecraft mc, SoundEvent sound, float pitch, float volume) {
		// forUI takes pitch before volume, matching this method's parameter order.
		mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
	}

	// ------------------------------------------------------------------ animation maths

	/** overall scene brightness for the current lightning strike, 0..1 (climb, dip, second flash, fall). */
	private static float flash(long now) {
		// flashStart starts at -100000, so before the first strike t exceeds 1100 and the flash
		// stays 0.
		float t = now - flashStart;
		if (t < 0 || t > 1100) {
			return 0f;
		}
		float a;
		if (t < 50) {
			a = t / 50f;
		} else if (t < 170) {
			a = Mth.lerp((t - 50) / 120f, 1f, 0.15f);
		} else if (t < 230) {
			a = Mth.lerp((t - 170) / 60f, 0.15f, 0.85f);
		} else {
			// The tail decays with a 260 ms time constant. At the 1100 ms cut-off it is about
			// 0.03, so dropping to 0 is not visible.
			a = 0.85f * (float) Math.exp(-(t - 230) / 260f);
		}
		return a;
	}

	/** the watchers' eyes: 1 open .. 0 closed, twice on a "double take". */
	private static float eyesOpen(long now) {
		float t = now - blinkStart;
		float open = blink(t);
		if (doubleBlink) {
			// The second blink starts 280 ms after the first, leaving a 50 ms fully open gap after
			// the first 230 ms blink.
			open = Math.min(open, blink(t - 280));
		}
		return open;
	}

	private static float blink(float t) {
		if (t < 0 || t > 230) return 1f;
		// A blink closes over 60 ms, stays shut 40 ms and reopens over 130 ms.
		if (t < 60) return 1f - t / 60f;
		if (t < 100) return 0f;
		return (t - 100) / 130f;
	}

	/** candle-ish flicker (0..1), including the rare windows going dark in a blackout. */
	private static float candle(long now, float phase) {
		float t = now;
		// The waves and noise swing around 0.78 by up to 0.26, so the clamp below keeps the result
		// in 0..1. The noise draws from the shared RNG, so the flicker differs on every call.
		float c = 0.78f + 0.11f * Mth.sin(t * 0.0071f + phase)
				+ 0.07f * Mth.sin(t * 0.0193f + phase * 2.3f)
				+ 0.05f * Mth.sin(t * 0.047f + phase * 3.7f)
				+ (RNG.nextFloat() - 0.5f) * 0.06f;
		long el = now - outageStart;
		if (el >= 0 && el < 1700) {
			// the city browns out: stutter, then dark, then staggered buzzing back on
			float out;
			// During a blackout, the first 300 ms toggle every 45 ms between 0.15 and 1. The
			// lights then sit at 0.06 until 1200 ms, and for the last 500 ms they toggle every 70
			// ms.
			if (el < 300) {
				out = (el / 45) % 2 == 0 ? 0.15f : 1f;
			} else if (el < 1200) {
				out = 0.06f;
			} else {
				out = (el / 70) % 2 == 0 ? 1f : 0.25f;
			}
			c *= out;
		}
		return Mth.clamp(c, 0f, 1f);
	}

	// ------------------------------------------------------------------ drawing helpers

	/**
	 * A textured quad showing a partial UV window of the texture (u0..u1, v0..v1 are 0..1 across it).
	 */
	private static void quad(GuiGraphicsExtractor g, Identifier id, float x, float y, float w, float h,
							 float u0, float v0, float u1, float v1, int color) {
		if (w <= 0 || h <= 0 || ARGB.alpha(color) == 0) {
			return;
		}
		Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.translate(x, y);
		pose.scale(w / (float) Q, h / (float) Q);
		// The quad is always Q x Q, stretched to w x h by the pose scale. UVs are expressed in a
		// virtual K x K texture, so u0..u1 of 0..1 covers the whole image. The max(1, ...) keeps
		// the region from rounding to zero.
		g.blit(RenderPipelines.GUI_TEXTURED, id, 0, 0,
				u0 * K, v0 * K, Q, Q, Math.max(1, Math.round((u1 - u0) * K)), Math.max(1, Math.round((v1 - v0) * K)), K, K, color);
		pose.popMatrix();
	}

	private static void quad(GuiGraphicsExtractor g, Identifier id, float x, float y, float w, float h, int color) {
		quad(g, id, x, y, w, h, 0f, 0f, 1f, 1f, color);
	}

	private static int argb(float a, int r, int gr, int b) {
		// Alpha saturates, so callers may pass values such as fl * 1.2 above 1.
		return ARGB.color(Mth.clamp((int) (a * 255), 0, 255), r, gr, b);
	}

	// ------------------------------------------------------------------ the scene

	/** scene scale = cover-fit a 1024x576 image into the screen, then a touch more. */
	private static float scale(int w, int h) {
		// Cover-fit means the larger of the two ratios is used, so no edge is left empty. The
		// extra 6% gives overscan: at w = 480 it leaves about 14 px per side, which is more than
		// the largest layer shift of 8 px mouse plus 3.2 px sway.
		return Math.max(w / SW, h / SH) * 1.06f;
	}

	/**
	 * Draw the whole parallaxed panorama. {@code tearX} shifts everything horizontally (used by the
	 * broadcast-tracking band for its torn stripe) - 0 for the normal frame.
	 */
	private static void drawScene(Minecraft mc, GuiGraphicsExtractor g, int w, int h, long now,
								  float mx, float my, float tearX) {
		float s = scale(w, h);
		float baseX = (w - SW * s) / 2f + tearX;
		// The scene is aligned to the bottom of the screen and pushed 2 px past it, so the crop
		// happens at the top.
		float baseY = h - (SH * s) + 2f;
		float sway = Mth.sin(now * 0.00011f) * 2.0f;

		boolean calm = mc.options.hideLightningFlash().get();
		// With the lightning-flash accessibility option on, flashes drop to a quarter and bolts
		// are not drawn.
		float fl = flash(now) * (calm ? 0.25f : 1f);

			Matrix3x2fStack pose = g.pose();
			// Sky: a gradient behind every parallax layer, brightened by the lightning flash.
			pose.pushMatrix();
			pose.translate(baseX, baseY);
			pose.scale(s, s);
			// The stops reach beyond 0..576 in y, and the fill spans -200..1224 in x, so the
			// overscan and parallax shifts never expose the screen behind.
			int[] ys = {-400, 0, 180, 300, 400, 576, 700};
			int[][] cs = {{8, 6, 16}, {8, 6, 16}, {26, 12, 26}, {60, 18, 30}, {122, 32, 32}, {60, 14, 18}, {40, 10, 12}};
			for (int i = 0; i < ys.length - 1; i++) {
				g.fillGradient(-200, ys[i], 1224, ys[i + 1], ARGB.color(255, cs[i][0], cs[i][1], cs[i][2]), ARGB.color(255, cs[i + 1][0], cs[i + 1][1], cs[i + 1][2]));
			}
			if (fl > 0f) {
				g.fillGradient(-200, -400, 1224, 700, argb(fl * 0.62f, 175, 165, 225), argb(fl * 0.45f, 200, 120, 150));
			}
			pose.popMatrix();

			float px = mx * -1.0f;
			// Blood moon with its glow - the farthest layer, moving least.
			layerAt(g, baseX + px * 3f + sway * 0.3f, baseY + my * 2f, s, () -> {
				quad(g, GLOW, 560, -80, 520, 400, argb(0.45f, 120, 40, 50));
				float pulse = 0.94f + 0.06f * Mth.sin(now * 0.0009f);
				quad(g, MOON, 692, -8, 256, 256, argb(1f, 255, (int) (235 * pulse), (int) (225 * pulse)));
			});
			// Drifting cloud bands (x2, opposing speeds) + bolt flash.
			float cu = (now % 400_000) / 400_000f;
			// The cloud scroll cu loops every 400 s. The second band runs 1.7 times faster in the
			// opposite direction.
			layerAt(g, baseX + px * 4f + sway * 0.5f, baseY + my * 3f, s, () -> {
				int lit = (int) (fl * 90);
				quad(g, CLOUDS, -60, -10, 1150, 300, cu, 0, cu + 1f, 1f, argb(0.8f, 190 + lit / 2, 170 + lit / 2, 190 + lit / 2));
				quad(g, CLOUDS, -60, 40, 1150, 260, 0.5f - cu * 1.7f, 0, 1.5f - cu * 1.7f, 1f, argb(0.45f, 150 + lit, 120 + lit, 140 + lit));
				float t = now - flashStart;
				// The bolt shows only during the two brightness peaks of flash(), not in the dip
				// between them.
				if (fl > 0.05f && !calm && (t < 140 || (t > 175 && t < 300))) {
					// The bolts texture holds two bolts side by side, and boltKind picks a half.
					float u = boltKind * 0.5f;
					quad(g, BOLTS, boltX - 51, -10, 102, 410, u, 0, u + 0.5f, 1f, argb(Math.min(1f, fl * 1.2f), 255, 255, 255));
				}
			});
			// The saint, visible only while the lightning lights it.
			if (saintFlash && fl > 0.02f) {
				layerAt(g, baseX + px * 4.5f, baseY + my * 3.5f, s, () -> {
					float hh = 420, ww = hh * SAINT_ASPECT;
					quad(g, SAINT, 190 - ww / 2, 392 - hh, ww, hh, argb(Math.min(1f, fl * 1.25f), 255, 255, 255));
				});
			}
			// Far background with flickering lit windows and the mast beacon.
			layerAt(g, baseX + px * 5f + sway * 0.6f, baseY + my * 4f, s, () -> {
				quad(g, FAR, 0, 0, SW, SH, -1);
				float main = candle(now, 0f);
				quad(g, LIGHTS, 0, 0, SW, SH, argb(0.35f + 0.6f * main, 255, 255, 255));
				for (int i = 0; i < WINDOWS.length; i++) {
					float[] wdw = WINDOWS[i];
					// Multiplying by main makes every window follow the shared blackout. The time
					// and phase offsets give each window its own flicker.
					float c = main * candle(now + i * 977L, i * 1.7f);
					float r = wdw[2] * (0.9f + 0.15f * c);
					quad(g, GLOW, wdw[0] - r, wdw[1] - r, r * 2, r * 2, argb(0.38f * c, 255, 70 + (int) (40 * c), 30));
				}
				float blinkT = (now % 1600) / 1600f; // beacon pulse: a short blink every 1.6 s
				float mast = blinkT < 0.25f ? Mth.sin(blinkT / 0.25f * 3.1415927f) : 0f;
				quad(g, GLOW, 895, 189, 18, 18, argb(0.85f * mast, 255, 30, 20));
				quad(g, GLOW, 902, 196, 4, 4, argb(0.4f + 0.6f * mast, 255, 120, 100));
				// Each watcher spot is drawn inside its own parallax layer, so nearer layers cover
				// it. stage 1..3 maps to STAGES index 0..2.
				if (stage == 1) {
					watcher(g, now, 0, fl);
				}
			});
			// Fog band, far.
			float fu = (now % 160_000) / 160_000f;
			layerAt(g, baseX + px * 7f + sway * 0.8f, baseY + my * 5f, s, () ->
					quad(g, FOG, -30, 340, 1100, 100, fu, 0, fu + 1f, 1f, argb(0.35f, 120 + (int) (fl * 80), 70 + (int) (fl * 60), 80 + (int) (fl * 70))));
			// Mid background.
			layerAt(g, baseX + px * 9f + sway, baseY + my * 6f, s, () -> {
				quad(g, MID, 0, 0, SW, SH, -1);
				if (stage == 2) {
					watcher(g, now, 1, fl);
				}
			});
			// Fog band, near.
			layerAt(g, baseX + px * 12f + sway * 1.2f, baseY + my * 7f, s, () ->
					quad(g, FOG, -80, 450, 1200, 130, 0.3f - fu * 1.6f, 0, 1.3f - fu * 1.6f, 1f, argb(0.32f, 90 + (int) (fl * 60), 60 + (int) (fl * 50), 70 + (int) (fl * 60))));
			// Nearest watcher spot, ash and embers.
			layerAt(g, baseX + px * 14f + sway * 1.4f, baseY + my * 8f, s, () -> {
				if (stage == 3) {
					watcher(g, now, 2, fl);
				}
				ash(g, now);
			});
			// Near foreground.
			layerAt(g, baseX + px * 16f + sway * 1.6f, baseY + my * 9f, s, () ->
					quad(g, NEAR, 0, 0, SW, SH, -1));
		}

	/** Render {@code draw} (drawn at the parallax layer's coordinate origin) at its translated offset. */
	private static void layerAt(GuiGraphicsExtractor g, float x, float y, float s, Runnable draw) {
		Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.translate(x, y);
		pose.scale(s, s);
		draw.run();
		pose.popMatrix();
	}

	/** the watcher at one of its stage spots, with blinking glowing eyes. */
	private static void watcher(GuiGraphicsExtractor g, long now, int where, float fl) {
		float[] st = STAGES[where];
		float hh = st[2];
		float ww = hh * WATCHER_ASPECT;
		float x0 = st[0] - ww / 2f;
		float y0 = st[1] - hh;

		quad(g, WATCHER, x0, y0, ww, hh, -1);

		// Open eyes overlaid on the face: lids animate open/closed on blink.
		float open = eyesOpen(now);
		// Below 0.02 the squashed eyes would be invisible, so the overlay and glows are skipped.
		if (open <= 0.02f) {
			return;
		}
		float glowI = 0.9f + 0.1f * Mth.sin(now * 0.013f);
		float ex = x0 + EYE_BOX[0] * ww;
		float ey = y0 + EYE_BOX[1] * hh;
		float ew = EYE_BOX[2] * ww;
		float eh = EYE_BOX[3] * hh;
		// Squashing the open-eyes overlay vertically around its center = lids sliding closed.
		Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		// Translating to the eye centre before scaling y makes the lids close toward the middle
		// rather than the top.
		pose.translate(0f, ey + eh / 2f);
		pose.scale(1f, open);
		quad(g, WATCHER_EYES, ex, -eh / 2f, ew, eh, argb(glowI, 255, 255, 255));
		pose.popMatrix();
		// eye glows follow the lids too
		for (float[] e : EYES) {
			float r = hh * 0.035f;
			// The glows dim by up to 60% during a flash, so the eyes read less against the bright
			// sky.
			quad(g, GLOW, x0 + e[0] * ww - r, y0 + e[1] * hh - r * open, r * 2, r * 2 * open, argb(0.55f * open * glowI * (1f - fl * 0.6f), 255, 235, 225));
		}
	}

	/** falling ash and rising embers, drawn in scene space from a fixed seed. */
	private static void ash(GuiGraphicsExtractor g, long now) {
		float t = now / 1000f;
		// The fixed seed is rebuilt every frame, so each particle keeps the same start, speed and
		// size, and only t moves it. Changing the order or count of draws from r reshuffles every
		// particle.
		Random r = new Random(1234);
		for (int i = 0; i < 34; i++) {
			float sx = r.nextFloat() * 1100, speed = 9 + r.nextFloat() * 14;
			// Ash wraps within y -40..600 and x -40..1060 in scene space.
			float y = (r.nextFloat() * 640 + t * speed) % 640 - 40;
			float x = (sx + t * speed * 0.6f + Mth.sin(t * 0.7f + i) * 6) % 1100 - 40;
			float a = 0.25f + 0.25f * r.nextFloat();
			int sz = r.nextFloat() < 0.3f ? 2 : 1;
			fillAt(g, x, y, sz, argb(a, 150, 138, 145));
		}
		for (int i = 0; i < 14; i++) {
			float sx = 80 + r.nextFloat() * 260, speed = 12 + r.nextFloat() * 18;
			// Embers rise from y 390 over 300 units and fade out linearly as they go.
			float life = (r.nextFloat() * 300 + t * speed) % 300;
			float y = 390 - life;
			float x = sx + Mth.sin(t * 1.3f + i * 2.1f) * 8 + life * 0.25f;
			float a = (1f - life / 300f) * (0.6f + 0.4f * Mth.sin(t * 9f + i));
			fillAt(g, x, y, 1, argb(a, 255, 90 + (int) (60 * a), 30));
		}
	}

	/** a small filled square at fractional coords in scene space (for ash/embers only). */
	private static void fillAt(GuiGraphicsExtractor g, float x, float y, int size, int color) {
		Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.translate(x, y);
		g.fill(0, 0, size, size, color);
		pose.popMatrix();
	}

	// ------------------------------------------------------------------ broadcast tracking glitch

	/**
	 * a band in which the whole scene is re-drawn shifted aside, with extra grain and a few bright streaks.
	 */
	private static void trackingBand(Minecraft mc, GuiGraphicsExtractor g, int w, int h, long now,
									 float mx, float my) {
		long el = now - trackStart;
		if (el < 0 || el > 1500) {
			return;
		}
		float p = el / 1500f;
		// The band is 1/14 of the screen height, but never under 8 px.
		int bandH = Math.max(8, h / 14);
		int y = (int) Mth.lerp(p, h + bandH, -bandH * 2); // sweeps bottom-to-top
		int y0 = Math.max(0, y), y1 = Math.min(h, y + bandH);
		if (y1 - y0 < 1) {
			return;
		}
		g.enableScissor(0, y0, w, y1);
		// The scissor limits the redrawn scene to the band, and the tear shift swings between 1
		// and 9 px.
		drawScene(mc, g, w, h, now, mx, my, 5f + 4f * Mth.sin(el * 0.05f)); // the slewed copy
		grain(mc, g, w, h, 0.45f);
		// a few transient bright streaks, classic damaged tape
		for (int i = 0; i < 5; i++) {
			// Streaks may land outside the visible band; the scissor hides those.
			int ly = y + RNG.nextInt(bandH), lx = RNG.nextInt(Math.max(1, w));
			g.fill(lx, ly, Math.min(w, lx + 20 + RNG.nextInt(Math.max(1, w / 3))), ly + 1, argb(0.35f, 230, 230, 235));
		}
		g.disableScissor();
		// the tear line itself
		g.fill(0, Math.max(0, y + bandH), w, Math.max(0, y + bandH + 1), argb(0.25f, 240, 240, 245));
	}

	// ------------------------------------------------------------------ CRT overlays

	/** full-screen film grain at window-pixel resolution, at a random offset every frame. */
	private static void grain(Minecraft mc, GuiGraphicsExtractor g, int w, int h, float alpha) {
		int gs = Math.max(1, mc.getWindow().getGuiScale());
		float pw = w * (float) gs, ph = h * (float) gs;
		float u = RNG.nextFloat(), v = RNG.nextFloat(); // new noise every frame
		Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.scale(1f / gs, 1f / gs);
		// Scaling by 1/gs maps one unit to one window pixel. A u span of pw/Q repeats the grain
		// once per 256 window pixels.
		quad(g, GRAIN, 0, 0, pw, ph, u, v, u + pw / Q, v + ph / Q, argb(alpha, 255, 255, 255));
		pose.popMatrix();
	}

	private static void overlays(Minecraft mc, GuiGraphicsExtractor g, int w, int h, long now, boolean title) {
		// Vignette: a strong old-TV border.
		quad(g, VIGNETTE, 0, 0, w, h, argb(0.78f, 255, 255, 255));

		grain(mc, g, w, h, 0.10f);

		// scan stripes at window-pixel resolution; the roll offset loops every 4 s
		int gs = Math.max(1, mc.getWindow().getGuiScale());
		Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.scale(1f / gs, 1f / gs);
		float pw = w * (float) gs, ph = h * (float) gs;
		float roll = (now % 4000) / 4000f;
		// The UV span gives one scan repeat per 4 window pixels across and 3 down, and roll slides
		// it vertically.
		quad(g, SCAN, 0, 0, pw, ph, 0, roll, pw / 4f, roll + ph / 3f, argb(1f, 255, 255, 255));
		pose.popMatrix();

		if (title) {
			// a heartbeat glow at the top
			float beat = beat(now);
			quad(g, GLOW, w / 2f - 160, 4, 320, 100, argb(0.20f + 0.22f * beat, 170, 12, 16));
			// VCR-style corner legends
			Font font = mc.font;
			int white = argb(0.82f, 232, 232, 236);
			boolean arrow = (now / 700) % 2 == 0; // blinking play arrow
			g.text(font, "PLAY" + (arrow ? " \u25b6" : ""), 10, 8, white, true);
			// tape clock: starts at 3:33:00 with the first fade-in and counts up in real seconds
			long secs = Math.max(0L, (now - (fadeStart < 0 ? now : fadeStart)) / 1000L) + 1980L;
			// Adding 1980 s makes the clock start at 3:33:00. The hour is fixed, so after 27
			// minutes it wraps to 3:00:00.
			String clock = String.format("AM 3:%02d:%02d", (secs / 60) % 60, secs % 60);
			g.text(font, clock, w - 10 - font.width(clock), 8, white, true);
			String date = "OCT. 31 1998";
			g.text(font, date, w - 10 - font.width(date), 19, white, true);
		}

		if (fadeStart >= 0) {
			// fade in from black
			float a = 1f - Mth.clamp((now - fadeStart) / 2000f, 0f, 1f);
			// The black fade lasts 2000 ms, ending before the logo extras reach full fade at 2500
			// ms.
			if (a > 0f) {
				g.fill(0, 0, w, h, argb(a, 0, 0, 0));
			}
		}
	}

	/**
	 * heartbeat envelope with a lub-dub period of 1.4 s: two quick bumps, long rest.
	 */
	private static float beat(long now) {
		// t runs 0..1.4 s. The beat has a full bump at 0 and a 60% bump at 0.26 s, each 0.14 s
		// long.
		float t = (now % 1400) / 1000f;
		return pulse(t, 0.0f) + 0.6f * pulse(t, 0.26f);
	}

	private static float pulse(float t, float at) {
		float d = (t - at) / 0.14f;
		if (d < 0 || d > 1) return 0f;
		return Mth.sin(d * 3.1415927f);
	}

	/**
	 * Glitch the logo: a few red/cyan shifted slices of the vanilla logo texture, plus an occasional
	 * red ghost, drawn over the logo once the fade-in is done.
	 */
	private static void logoGlitch(GuiGraphicsExtractor g, int w, long now, float fade) {
		long el = now - glitchStart;
		// The logo glitch waits until fade has reached 1.
		if (el < 0 || el > glitchLen || fade < 1f) {
			return;
		}
		// slices change every 40 ms of the glitch
		Random r = new Random(glitchSeed + el / 40);
		// Seeding from el / 40 keeps the slices fixed within each 40 ms step and identical across
		// redraws in that step.
		int x = w / 2 - 128, y = 30;
		int slices = 2 + r.nextInt(3);
		for (int i = 0; i < slices; i++) {
			int v = r.nextInt(40), sh = 2 + r.nextInt(6);
			int dx = (r.nextBoolean() ? 1 : -1) * (2 + r.nextInt(7));
			int color = r.nextBoolean()
					? argb(0.85f, 255, 60, 60)
					: argb(0.75f, 80, 230, 255);
			// Each slice copies rows v..v+sh of the 256x64 logo texture, shifted sideways by 2 to
			// 8 px.
			g.blit(RenderPipelines.GUI_TEXTURED, LogoRenderer.MINECRAFT_LOGO, x + dx, y + v,
					0f, v, 256, sh, 256, sh, 256, 64, color);
		}
		// red ghost band occasionally
		if (r.nextFloat() < 0.5f) {
			g.blit(RenderPipelines.GUI_TEXTURED, LogoRenderer.MINECRAFT_LOGO, x - 2, y,
					0f, 0f, 256, 44, 256, 44, 256, 64, argb(0.35f, 255, 40, 40));
		}
	}

	/**
	 * our own splash in place of the vanilla one (see {@link #hideVanillaSplash}), with characters
	 * corrupted and jittered during the logo glitch.
	 */
	private static void drawSplash(Minecraft mc, GuiGraphicsExtractor g, int w, long now, float fade) {
		if (fade <= 0) {
			return;
		}
		Font font = mc.font;
		String text = splash;
		boolean glitching = now - glitchStart >= 0 && now - glitchStart < glitchLen; // same cycle as the logo
		if (glitching) {
			// corrupt about a quarter of the characters
			char[] cs = text.toCharArray();
			// Seeding with glitchSeed corrupts the same characters for the whole glitch, while the
			// jitter below changes every frame.
			Random r = new Random(glitchSeed);
			for (int i = 0; i < cs.length; i++) {
				if (cs[i] != ' ' && r.nextFloat() < 0.25f) {
					cs[i] = "#%&@$?!/\\|".charAt(r.nextInt(10));
				}
			}
			text = new String(cs);
		}
		int tw = font.width(text);
		// vanilla's pulse/scale recipe
		float phase = 1.8f - Mth.abs(Mth.sin(now % 1000 / 1000f * 6.2831855f) * 0.1f);
		// phase stays within 1.7..1.8 and pulses twice a second. The text is scaled to fit its
		// width: for example, a width of 68 gives 1.8 * 100 / 100 = 1.8.
		float sc = phase * 100f / (tw + 32);
		float jx = glitching ? (RNG.nextFloat() - 0.5f) * 3f : 0f;
		float flick = 0.75f + 0.25f * Mth.sin(now * 0.021f) * Mth.sin(now * 0.0047f); // broken neon buzz
		Matrix3x2fStack pose = g.pose();
		pose.pushMatrix();
		pose.translate(w / 2f + 123 + jx, 69);
		pose.rotate(-0.34906587f); // 20 degrees
		pose.scale(sc, sc);
		// blood red, brightened by the flicker, with shadow
		g.text(font, text, -tw / 2, -8, argb(fade, (int) (150 + 70 * flick), 14, 18), true);
		pose.popMatrix();
	}

	/**
	 * Clears the vanilla title screen's splash field by reflection so only our splash is drawn. The
	 * field lookup is attempted once; if it fails, the vanilla splash is kept.
	 */
	private static void hideVanillaSplash(TitleScreen screen) {
		if (!splashFieldTried) {
			splashFieldTried = true;
			try {
				// The field is looked up by its name, once per session.
				Field f = TitleScreen.class.getDeclaredField("splash");
				if (!f.canAccess(screen)) {
					f.setAccessible(true);
				}
				splashField = f;
			} catch (Throwable t) {
				splashField = null; // calm fallback: keep the vanilla splash
				ZensaLio.LOGGER.debug("Static Hollow: keeping the vanilla splash ({})", t.toString());
			}
		}
		if (splashField == null) {
			ownSplash = false;
			return;
		}
		try {
			// ownSplash becomes true whether the field was cleared now or was already null.
			if (splashField.get(screen) != null) {
				splashField.set(screen, null); // hides the vanilla splash
			}
			ownSplash = true;
		} catch (Throwable t) {
			splashField = null; // don't retry every frame
			ownSplash = false;
		}
	}

	/**
	 * picks a line from the vanilla splash list, rarely a personal one instead.
	 */
	private static String pickSplash(Minecraft mc) {
		if (splashLines == null) {
			splashLines = new ArrayList<>();
			// The list is loaded once and cached. On a read failure it holds only the fallback
			// line.
			try (BufferedReader reader = mc.getResourceManager().openAsReader(SPLASHES)) {
				reader.lines().map(String::trim).filter(s -> !s.isEmpty()).forEach(splashLines::add);
			} catch (Exception e) {
				splashLines.add("Don't look behind you.");
			}
		}
		// An empty list yields null, and drawSplash is then skipped.
		if (splashLines.isEmpty()) {
			return null;
		}
		String s = splashLines.get(RNG.nextInt(splashLines.size()));
		// A 4% chance replaces the picked line with one that uses the player's name.
		if (mc.getUser() != null && RNG.nextFloat() < 0.04f) {
			return "I see you, " + mc.getUser().getName() + ".";
		}
		return s;
	}

}
