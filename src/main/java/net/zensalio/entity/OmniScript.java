package net.zensalio.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class OmniScript {
	public static final int OMNI = 3;
	public static final int CALL = 0;
	public static final int WATCHER_IN = 40;
	public static final int GLINT = 60;
	public static final int LIFT = 86;
	public static final double LIFT_FROM = 4.0;
	public static final int LIFT_TIME = 60;

	private OmniScript() {
	}

	/**
	 * Sized so a climb starting at LIFT_V0 and slowing by 0.98 each tick covers exactly LIFT_FROM
	 * in LIFT_TIME ticks. 0.98^60 ≈ 0.298, so LIFT_V0 ≈ 0.08 / 0.702 ≈ 0.114, and 0.08 / 0.02 = 4
	 * = LIFT_FROM. The 0.08 is LIFT_FROM * 0.02, so it must change whenever LIFT_FROM does.
	 */
	public static final double LIFT_V0 = 0.08 / (1.0 - Math.pow(0.98, LIFT_TIME));
	public static final int ENTRY = 110;
	public static final int VAPOR = 216;
	public static final int BOOM = 232;
	public static final int HOVER = 300;
	public static final int UNFOLD = 306;
	public static final int CONVERGE = 330;
	public static final int RINGS = 5;
	public static final int RING_TIME = 30;
	public static final int LOCK = 520;
	public static final int BLOOM_FIRES = LOCK + 28;
	public static final int FIRE = BLOOM_FIRES + 12;
	public static final int CLASH = FIRE + 12;
	public static final int POWER = CLASH + 248;
	public static final int SURGE = POWER + 64;
	public static final float HELP = 0.45F;
	public static final int RISE = POWER - 44;
	public static final int DESCEND = SURGE + 296;
	public static final double SOUND = 17.15;
	public static final int DRIVE = POWER + 80;
	public static final int NOVA = DRIVE + 60;
	public static final int SETTLE = NOVA + 340;
	public static final int FAREWELL = SETTLE + 10;
	public static final int ASCEND = SETTLE + 90;
	public static final int BARS_OUT = ASCEND + 104;
	public static final int END = ASCEND + 130;
	public static final double EMIT = 56.0;
	public static final float MEET = 0.5F;
	private static final float[] RING_AT = {0.86F, 0.71F, 0.56F, 0.41F, 0.26F};
	public static final int SPEECH = 0;
	public static final int SYSTEM = 1;
	public static final int ALERT = 2;

	public static int ringIn(int i) {
		// Rings enter every 30 ticks from CONVERGE + 10, and each locks RING_TIME later. Locks
		// fall at 370, 400, 430, 460 and 490, all before LOCK at 520.
		return CONVERGE + 10 + i * RING_TIME;
	}

	public static int ringLock(int i) {
		return ringIn(i) + RING_TIME;
	}

	public static float ringAt(int i) {
		// i must be 0 to RINGS - 1, with one height per ring, from high to low.
		return RING_AT[i];
	}

	public static final class Anchors {
		public final Vec3 shooter;
		public final Vec3 mouth;
		public final Vec3 watcher;
		public final float mouthR;
		public final float stationH;
		public final float growth;
		public final float strength;
		public final Vec3 dir;
		public final Vec3 side;
		public final Vec3 station;
		public final Vec3 emitter;
		public final Vec3 hands;
		final Vec3 orbit;
		final Vec3 boomAt;
		public final double rimY;
		public final double cupR;
		public final double cupTop;
		public final boolean helped;
		public final Vec3 seat;
		public final Vec3 perch;
		public final Vec3 perchHands;

		public Anchors(Vec3 shooter, Vec3 mouth, Vec3 watcher, float mouthR,
				float stationH, float growth, float strength) {
			this.shooter = shooter;
			this.mouth = mouth;
			this.watcher = watcher;
			this.mouthR = mouthR;
			this.stationH = stationH;
			this.growth = growth;
			// Clamped before helped and push read it, so any strength outside 0..1 is pulled back
			// into that range.
			this.strength = Mth.clamp(strength, 0.0F, 1.0F);
			// Horizontal direction from the shooter to the mouth.
			Vec3 d = new Vec3(mouth.x - shooter.x, 0.0, mouth.z - shooter.z);
			// A shooter within 0.01 of the mouth horizontally gives no usable direction, so +z is
			// used instead of normalizing a near-zero vector.
			this.dir = d.lengthSqr() < 1.0e-4 ? new Vec3(0.0, 0.0, 1.0) : d.normalize();
			// This is dir turned a quarter turn in the horizontal plane, so dir and side are both
			// level and unit length.
			this.side = new Vec3(-dir.z, 0.0, dir.x);
			this.station = mouth.add(0.0, stationH, 0.0);
			this.emitter = station.add(0.0, -EMIT, 0.0);
			// The watcher's hands sit just in front of them, toward the mouth.
			Vec3 wb = new Vec3(mouth.x - watcher.x, 0.0, mouth.z - watcher.z);
			Vec3 wdir = wb.lengthSqr() < 1.0e-4 ? dir : wb.normalize();
			this.hands = watcher.add(0.0, 1.8719999999999999, 0.0).add(wdir.scale(0.75));
			this.orbit = station.add(dir.scale(1500.0)).add(side.scale(-950.0)).add(0.0, 2300.0, 0.0);
			this.boomAt = station.add(dir.scale(70.0)).add(side.scale(-50.0)).add(0.0, 170.0, 0.0);
			// size / tall works out to sqrt(growth). For example, growth 4 gives size 22, tall 11,
			// a ratio of 2, and a rimY 16.5 above the mouth.
			double size = 5.5F * growth;
			double tall = 5.5 * Math.sqrt(growth);
			this.rimY = mouth.y + 1.5 * tall;
			double[] lift = BloomShape.liftedReach(size / tall);
			this.cupR = lift[0] * size;
			this.cupTop = rimY + lift[1] * tall;
			// The shooter counts as helped from strength 0.45 up.
			this.helped = this.strength >= HELP;
			// seat reads dir, reach, cupR, mouthR, rimY and emitter, so all of those must be
			// assigned before this line. perch and perchHands depend on seat in turn.
			this.seat = OmniScript.seat(this);
			this.perch = seat.add(side.scale(2.4));
			Vec3 sb = new Vec3(emitter.x - perch.x, 0.0, emitter.z - perch.z);
			Vec3 pdir = sb.lengthSqr() < 1.0e-4 ? dir : sb.normalize();
			this.perchHands = perch.add(0.0, 1.8719999999999999, 0.0).add(pdir.scale(0.75));
		}

		public double reach() {
			return Math.hypot(mouth.x - shooter.x, mouth.z - shooter.z);
		}

		public Vec3 muzzle() {
			return shooter.add(0.0, 1.35, 0.0).add(dir.scale(0.9)).add(side.scale(0.3));
		}
	}

	/**
	 * Smoothstep on an input clamped to 0..1, flat at both ends.
	 */
	private static double ease(double x) {
		x = Mth.clamp(x, 0.0, 1.0);
		return x * x * (3.0 - 2.0 * x);
	}

	private static double progress(double t, double from, double to) {
		return Mth.clamp((t - from) / (to - from), 0.0, 1.0);
	}

	// Height of the bloom's top surface at (x, z); the rim height outside the
	// canopy.
	public static double topAt(Anchors m, double x, double z) {
		double[] span = petalSpan(m, x, z);
		// An upper value below zero is treated as the rim, so the result is never lower than rimY.
		return m.rimY + (span == null ? 0.0 : Math.max(0.0, span[1]));
	}

	// True when no sample on the line from -> to passes through the petals,
	// with a small margin around them.
	public static boolean seen(Anchors m, Vec3 from, Vec3 to) {
		double tall = 5.5 * Math.sqrt(m.growth);
		int steps = 48;
		// Only interior samples are tested, so an end sitting in the petals does not count as
		// blocked. The band is widened by 1 below and by a quarter of tall plus 1.5 above.
		for (int i = 1; i < steps; i++) {
			Vec3 p = from.lerp(to, (double) i / steps);
			double[] span = petalSpan(m, p.x, p.z);
			if (span != null && p.y > m.rimY + span[0] - 1.0
					&& p.y < m.rimY + span[1] + 0.25 * tall + 1.5) {
				return false;
			}
		}
		return true;
	}

	static Vec3 over(Anchors m, Vec3 way, double out, double lift) {
		double x = m.mouth.x + way.x * out;
		double z = m.mouth.z + way.z * out;
		// The height starts from the canopy top at that point, so lift is measured above the
		// petals, not above the mouth.
		return new Vec3(x, topAt(m, x, z) + lift, z);
	}

	static Vec3 toYou(Anchors m, double deg) {
		double r = Math.toRadians(deg);
		double c = Math.cos(r);
		double s = Math.sin(r);
		Vec3 back = m.dir.scale(-1.0);
		// The horizontal direction back toward the shooter, turned deg degrees about the vertical.
		// An angle of 0 gives -dir.
		return new Vec3(back.x * c - back.z * s, 0.0, back.x * s + back.z * c);
	}

	// Where you're sent to watch: out from the mouth toward the shooter,
	// above the canopy, and raised further until the view is clear.
	static Vec3 seat(Anchors m) {
		// out never exceeds reach, so the seat is never past the shooter. Example: reach 200, cupR
		// 50 and mouthR 20 give max(120, 42.5, 27) = 120.
		double reach = m.reach();
		double out = Math.max(Math.max(reach - 80.0, Math.min(reach, m.cupR * 0.85)),
				Math.min(reach, m.mouthR * 1.35));
		Vec3 way = m.dir.scale(-1.0);
		double x = m.mouth.x + way.x * out;
		double z = m.mouth.z + way.z * out;
		double y = Math.max(m.shooter.y + 20.0, topAt(m, x, z) + 12.0);
		// Climb until the eye sees both the emitter and the midpoint of the
		// span, capped below the emitter.
		Vec3 meet = m.mouth.add(0.0, span(m) * 0.5, 0.0);
		// The climb takes at most 60 steps of 4, so it adds up to 240. If the view never clears,
		// the last height is used.
		for (int i = 0; i < 60; i++) {
			Vec3 eye = new Vec3(x, y + 1.9, z);
			if (seen(m, eye, m.emitter) && seen(m, eye, meet)) {
				break;
			}
			y += 4.0;
		}
		// The cap 30 below the emitter wins over the climb. The shooter's height wins over both
		// when the emitter is less than 30 above the shooter.
		return new Vec3(x, Math.max(m.shooter.y, Math.min(y, m.emitter.y - 30.0)), z);
	}

	/**
	 * Lifted from LIFT (86) up to, but not including, DESCEND (1180).
	 */
	public static boolean lifted(double t) {
		return t >= LIFT && t < DESCEND;
	}

	// Vertical offset during the lift: starts LIFT_FROM below the seat and
	// eases up to it over LIFT_TIME ticks.
	public static double rise(double t) {
		double k = t - LIFT;
		if (k <= 0.0) {
			return -LIFT_FROM;
		}
		if (k >= LIFT_TIME) {
			return 0.0;
		}
		// This is the sum of that slowing climb over k ticks. At k = LIFT_TIME it gives exactly 0,
		// so the curve joins the flat branch above without a jump.
		return -LIFT_FROM + LIFT_V0 * (1.0 - Math.pow(0.98, k)) / 0.02;
	}

	public static Vec3 seatAt(Anchors m, double t) {
		return lifted(t) ? m.seat.add(0.0, rise(t), 0.0) : m.shooter;
	}

	public static Vec3 watcherAt(Anchors m, double t) {
		if (!lifted(t)) {
			return m.watcher;
		}
		// The same lift, with a gentle bob fading in.
		return m.perch.add(0.0, rise(t) + 0.30 * Math.sin(t * 0.07) * progress(t, 146.0, 186.0), 0.0);
	}

	public static Vec3 handsAt(Anchors m, double t) {
		if (!lifted(t)) {
			return m.hands;
		}
		// The hands move by the watcher's offset from the perch, so they rise and bob together
		// with the watcher.
		return m.perchHands.add(watcherAt(m, t).subtract(m.perch));
	}

	// Fraction along from -> to of the first sample inside the petals; -1
	// when nothing blocks it.
	public static double firstBlocked(Anchors m, Vec3 from, Vec3 to) {
		int steps = 96;
		// Unlike seen, this tests the last sample, the target itself, and adds no margin around
		// the petals.
		for (int i = 1; i <= steps; i++) {
			double k = (double) i / steps;
			Vec3 p = from.lerp(to, k);
			double[] span = petalSpan(m, p.x, p.z);
			if (span != null && p.y > m.rimY + span[0] && p.y < m.rimY + span[1]) {
				return k;
			}
		}
		return -1.0;
	}

	// Overdrive level when shooting alone: builds from POWER to SURGE and
	// fades out just after the nova; zero when helped.
	public static float overdrive(Anchors m, double t) {
		if (m.helped || t < POWER || t >= NOVA + 20) {
			return 0.0F;
		}
		// The ramp runs from POWER to POWER + 64, which is SURGE. The fade spans NOVA to NOVA +
		// 20, where the early return takes over.
		return (float) (ease(progress(t, POWER, POWER + 64)) * (1.0 - progress(t, NOVA, NOVA + 20)));
	}

	// Ticks for the nova's shock to travel from the centre of the rim to the
	// given point.
	public static double shockArrival(Anchors m, Vec3 of) {
		// 17.15 blocks per tick is 343 per second at 20 ticks a second, the speed of sound. A
		// viewer 343 blocks away is hit 20 ticks after NOVA.
		return of.distanceTo(new Vec3(m.mouth.x, m.rimY, m.mouth.z)) / SOUND;
	}

	// ===== the station's path ================================================

	private static Vec3 orbitAt(Anchors m, double t) {
		return m.orbit.add(m.side.scale(Math.min(t, ENTRY) * 2.6));
	}

	private static Vec3 entryAt(Anchors m, double s) {
		Vec3 o = orbitAt(m, ENTRY);
		Vec3 c1 = o.add(m.boomAt.subtract(o).scale(0.35)).add(0.0, -260.0, 0.0);
		Vec3 c2 = m.boomAt.add(m.dir.scale(220.0)).add(m.side.scale(-120.0)).add(0.0, 330.0, 0.0);
		return EndingScript.bezier(o, c1, c2, m.boomAt, s);
	}

	private static Vec3 brakeAt(Anchors m, double s) {
		// The brake leaves boomAt along the entry curve's final heading, so the path has no kink
		// at BOOM.
		Vec3 v = entryAt(m, 1.0).subtract(entryAt(m, 0.98)).normalize();
		return EndingScript.bezier(m.boomAt, m.boomAt.add(v.scale(70.0)),
				m.station.add(0.0, 46.0, 0.0), m.station, s);
	}

	public static Vec3 stationAt(Anchors m, double t) {
		if (t < ENTRY) {
			return orbitAt(m, t);
		}
		if (t < BOOM) {
			// An exponent above 1 starts the fall slowly and speeds it up. The brake below eases
			// out, reaching the station exactly at HOVER.
			return entryAt(m, Math.pow(progress(t, ENTRY, BOOM), 1.18));
		}
		if (t < HOVER) {
			return brakeAt(m, 1.0 - Math.pow(1.0 - progress(t, BOOM, HOVER), 2.6));
		}
		Vec3 v = m.station.add(0.0, 0.9 * Math.sin(t * 0.05) * (1.0 - ease(progress(t, CONVERGE, LOCK)) * 0.8), 0.0);
		if (t >= FIRE && t < ASCEND) {
			// The brief kick upward as it fires.
			v = v.add(0.0, 3.0 * Math.exp(-(t - FIRE) / 8.0), 0.0);
			if (t > CLASH && t < NOVA) {
				double j = 0.35 + 0.50 * clash(m, t);
				v = v.add(Math.sin(t * 1.7) * j * 0.4, Math.sin(t * 2.3) * j * 0.3,
						Math.sin(t * 1.9 + 1.0) * j * 0.4);
			}
		}
		if (t >= NOVA + 30) {
			// After the nova it drifts slowly upward.
			v = v.add(0.0, 0.12 * (Math.min(t, ASCEND) - NOVA - 30.0), 0.0);
		}
		if (t >= ASCEND) {
			double k = t - ASCEND;
			v = v.add(m.dir.scale(-0.002 * k * k)).add(0.0, 0.016 * k * k + 0.05 * k, 0.0);
		}
		return v;
	}

	// Direction the station's underside points: a fixed tilt in orbit, along
	// its path while falling in, then straight down once it hangs.
	public static Vec3 stationDown(Anchors m, double t) {
		Vec3 straight = new Vec3(0.0, -1.0, 0.0);
		if (t < ENTRY - 30) {
			return new Vec3(0.35, -0.85, 0.4).normalize();
		}
		// t is held at BOOM - 1 so both samples, at most BOOM - 0.5, stay on the entry curve.
		// After BOOM the last falling heading is blended to straight down over 56 ticks.
		Vec3 v = stationAt(m, Math.min(t, BOOM - 1) + 0.5).subtract(stationAt(m, Math.min(t, BOOM - 1) - 0.5));
		Vec3 down = v.lengthSqr() < 1.0e-6 ? straight : v.normalize();
		if (t < ENTRY) {
			return new Vec3(0.35, -0.85, 0.4).normalize().lerp(down, ease(progress(t, ENTRY - 30, ENTRY))).normalize();
		}
		if (t < BOOM) {
			return down;
		}
		return down.lerp(straight, ease(progress(t, BOOM, BOOM + 56))).normalize();
	}

	public static float unfold(double t) {
		return (float) (ease(progress(t, UNFOLD, UNFOLD + 40))
				* (1.0 - ease(progress(t, ASCEND - 30, ASCEND + 20))));
	}

	public static float ringSpin(double t) {
		// The angle has three parts. First, a steady 0.004 per tick. Second, a term growing with
		// the square of time from CONVERGE to LOCK, adding 0.04 * 190 = 7.6 by LOCK and then held.
		// Third, 0.012 per tick after LOCK. The angle stays continuous at LOCK.
		return (float) (t * 0.004 + 0.04 * Math.max(0.0, Math.min(t, LOCK) - CONVERGE)
				* progress(t, CONVERGE, LOCK) + 0.012 * Math.max(0.0, t - LOCK));
	}

	// ===== the beams =========================================================

	public static double span(Anchors m) {
		return m.emitter.y - m.mouth.y;
	}

	// Highest point the clash is pushed to: 0.58 with no strength, 0.93 at
	// full strength.
	public static float push(Anchors m) {
		return Mth.lerp(m.strength, 0.58F, 0.93F);
	}

	// Where the two beams meet, as a fraction of the span up from the mouth.
	public static float clash(Anchors m, double t) {
		float push = push(m);
		if (t < CLASH) {
			// 0.5 matches both fronts reaching MEET at CLASH, so the beams join without a jump.
			// MEET and this value must agree.
			return 0.5F;
		}
		if (t < POWER) {
			// Pushed up toward the ceiling, with a wobble.
			double k = ease(progress(t, CLASH, POWER - 20));
			double breath = (0.020 + 0.020 * k) * Math.sin(t * 0.13) + 0.012 * Math.sin(t * 0.41 + 1.0);
			// k reaches 1 at POWER - 20, leaving 20 ticks of wobble at push before the hold.
			return (float) (0.5 + (push - 0.5F) * k + breath);
		}
		if (t < SURGE) {
			// Held near the ceiling, creeping a little higher.
			return (float) (push + 0.012 * progress(t, POWER, SURGE) + 0.025 * Math.sin(t * 0.5)
					* progress(t, POWER, SURGE));
		}
		if (t < DRIVE) {
			// The surge knocks it back down a little.
			double k = ease(progress(t, SURGE, DRIVE));
			// This ends at push - 0.148 at DRIVE, exactly where the collapse below starts. With no
			// strength it goes 0.58, then 0.432 at DRIVE, then 0 at DRIVE + 60, which is NOVA.
			return (float) (push + 0.012 - 0.160 * k);
		}
		// Then it collapses down onto the mouth.
		double k = progress(t, DRIVE, DRIVE + 60);
		return (float) Math.max(0.0, (push - 0.148) * (1.0 - Math.pow(k, 1.8)));
	}

	public static Vec3 clashAt(Anchors m, double t) {
		return m.mouth.add(0.0, span(m) * clash(m, t), 0.0);
	}

	// How far your beam reaches down from the emitter, as a fraction of the
	// span.
	public static float omniFront(Anchors m, double t) {
		if (t < FIRE) {
			return 0.0F;
		}
		if (t < CLASH) {
			return (float) (progress(t, FIRE, CLASH) * MEET);
		}
		return (float) (1.0 - clash(m, t));
	}

	// How far the bloom's beam reaches up from the mouth, as a fraction of
	// the span; zero before it fires and after the nova.
	public static float bloomFront(Anchors m, double t) {
		if (t < BLOOM_FIRES || t >= NOVA) {
			return 0.0F;
		}
		if (t < CLASH) {
			return (float) (progress(t, BLOOM_FIRES, CLASH) * MEET);
		}
		return clash(m, t);
	}

	// ===== the camera ========================================================

	private static Vec3 jig(double t, double amp) {
		if (amp <= 0.0) {
			return Vec3.ZERO;
		}
		return new Vec3(Math.sin(t * 2.3) + 0.5 * Math.sin(t * 5.1),
				Math.sin(t * 3.1 + 1.0) + 0.4 * Math.sin(t * 6.7),
				Math.sin(t * 2.7 + 2.0)).scale(amp);
	}

	// Camera shake for an eye at the given point: the boom, the fight, and
	// the nova's shock arriving.
	public static double shake(Anchors m, double t, Vec3 viewer) {
		double s = 0.0;
		// The boom as the station brakes.
		if (t > BOOM - 2 && t < BOOM + 60) {
			s += 0.35 * Math.exp(-(t - BOOM) / 14.0);
		}
		if (t > BOOM && t < HOVER) {
			s += 0.04;
		}
		if (t >= FIRE && t < NOVA) {
			s += 0.05 + 0.12 * Math.exp(-(t - FIRE) / 10.0) + 0.04 * progress(t, CLASH, SURGE);
		}
		if (t >= SURGE && t < NOVA) {
			s += 0.10 * Math.exp(-(t - SURGE) / 20.0) + 0.08 * progress(t, DRIVE, NOVA);
		}
		// The shock is only felt inside this window, so a viewer more than about 4,459 blocks out
		// (260 * 17.15) never feels it.
		if (t >= NOVA - 12 && t < NOVA + 260) {
			s += 0.12 * Math.exp(-(t - NOVA) / 50.0) * progress(t, NOVA - 12, NOVA);
			double hit = NOVA + shockArrival(m, viewer);
			if (t > hit - 1) {
				// Ramps in over the two ticks around the arrival, then a sharp 16-tick decay plus
				// a slower 90-tick tail.
				s += 0.95 * Math.exp(-(t - hit) / 16.0) * progress(t, hit - 1, hit + 1)
						+ 0.18 * Math.exp(-(t - hit) / 90.0);
			}
		}
		return s;
	}

	public static EndingScript.Shot camera(Anchors m, double t) {
		EndingScript.Shot base = frame(m, t);
		return new EndingScript.Shot(base.eye.add(jig(t, shake(m, t, base.eye))), base.look, base.id);
	}

	static EndingScript.Shot frame(Anchors m, double t) {
		Vec3 sh = m.shooter;
		Vec3 dir = m.dir;
		Vec3 side = m.side;
		Vec3 wa = m.watcher;
		Vec3 st = stationAt(m, t);
		// Never frame wider than the cup or far past the shooter.
		double big = Math.min(m.cupR, m.reach() + 110.0);
		if (t < GLINT) {
			double k = ease(t / GLINT);
			Vec3 eye = sh.subtract(dir.scale(3.2)).add(side.scale(1.4)).add(0.0, 2.0 + 0.6 * k, 0.0);
			Vec3 look = m.muzzle().add(dir.scale(8.0)).add(0.0, 4.0 + 34.0 * k, 0.0);
			return shot(m, eye, look, 1);
		}
		if (t < LIFT) {
			double k = ease(progress(t, GLINT, LIFT));
			// In front of the watcher, the look tilting up.
			Vec3 eye = wa.add(dir.scale(3.6)).add(side.scale(-1.2)).add(0.0, 1.1, 0.0);
			Vec3 sight = wa.add(0.0, 2.3, 0.0);
			Vec3 look = sight.add(dir.scale(5.0)).add(0.0, 2.0 + 12.0 * k, 0.0);
			return shot(m, eye, look, 2);
		}
		if (t < ENTRY + 40) {
			// Just lifted: from below the pair, the look turns up to the
			// station.
			double k = ease(progress(t, ENTRY + 2, ENTRY + 40));
			Vec3 mid = m.seat.lerp(m.perch, 0.5);
			Vec3 eye = mid.subtract(dir.scale(7.5)).subtract(side.scale(3.2)).add(0.0, -0.6, 0.0);
			Vec3 now = seatAt(m, t).lerp(watcherAt(m, t), 0.5).add(0.0, 1.5, 0.0);
			Vec3 up = st.subtract(eye).normalize();
			Vec3 look = now.lerp(eye.add(up.scale(now.distanceTo(eye))), k);
			return shot(eye, look, 3);
		}
		if (t < BOOM) {
			// The station's descent, from above the bloom.
			double k = ease(progress(t, ENTRY + 40, BOOM));
			Vec3 eye = over(m, toYou(m, 35.0), big * 0.50, 14.0 + 6.0 * k);
			return shot(m, eye, st, 4);
		}
		if (t < HOVER) {
			// The braking, from high above the bloom.
			Vec3 eye = over(m, toYou(m, -10.0), big * 0.90, 24.0);
			return shot(m, eye, st.add(0.0, -10.0, 0.0), 5);
		}
		if (t < 420) {
			double k = ease(progress(t, HOVER, 420));
			return wide(m, 45.0 - 8.0 * k, big * (0.86 + 0.04 * k),
					m.station.lerp(m.mouth, 0.50 + 0.04 * k), 6);
		}
		if (t < LOCK) {
			// Beside the mouth, rising along the span as the rings align.
			double k = ease(progress(t, 420, LOCK));
			Vec3 eye = over(m, toYou(m, -50.0), Math.max(m.cupR * 0.30, m.mouthR * 1.25), 8.0);
			eye = new Vec3(eye.x, Math.max(eye.y, m.mouth.y + span(m) * (0.30 + 0.25 * k)), eye.z);
			Vec3 look = m.mouth.add(0.0, span(m) * (0.62 - 0.12 * k), 0.0);
			return shot(m, eye, look, 7);
		}
		if (t < FIRE) {
			// Just below the emitter, looking down at the mouth.
			Vec3 eye = m.emitter.add(toYou(m, 0.0).scale(7.0)).add(side.scale(3.0)).add(0.0, -6.0, 0.0);
			Vec3 look = m.mouth.add(toYou(m, 0.0).scale(m.mouthR * 0.08));
			return shot(m, eye, look, 8);
		}
		if (t < 640) {
			double k = ease(progress(t, FIRE, 640));
			return wide(m, -50.0 + 6.0 * k, big * (0.90 - 0.02 * k),
					m.station.lerp(m.mouth, 0.52), 9);
		}
		if (t < 696) {
			// From below and beside the pair, looking toward the clash with
			// their heads in frame.
			double k = ease(progress(t, 640, 696));
			Vec3 mid = m.seat.lerp(m.perch, 0.5);
			Vec3 con = clashAt(m, t);
			Vec3 away = new Vec3(con.x - mid.x, 0.0, con.z - mid.z).normalize();
			Vec3 port = new Vec3(-away.z, 0.0, away.x);
			Vec3 eye = mid.subtract(away.scale(6.0 - 0.8 * k)).subtract(port.scale(5.5)).add(0.0, -1.6, 0.0);
			Vec3 aim = con.subtract(eye).normalize();
			Vec3 head = mid.add(0.0, 1.6, 0.0);
			Vec3 look = eye.add(aim.scale(10.0)).lerp(head, 0.32);
			return shot(eye, look, 19);
		}
		if (t < 740) {
			// Low over the bloom, on the clash.
			double size = 5.5F * m.growth;
			Vec3 eye = over(m, toYou(m, 20.0), Math.max(10.4 * size, big * 0.40), 3.0);
			return shot(m, eye, clashAt(m, t), 10);
		}
		if (t < 780) {
			// Closer in, kept no lower than just under the clash.
			double k = ease(progress(t, 740, 780));
			Vec3 con = clashAt(m, t);
			Vec3 eye = over(m, toYou(m, -35.0), big * (0.42 - 0.05 * k), 6.0);
			eye = new Vec3(eye.x, Math.max(eye.y, con.y - 8.0), eye.z);
			return shot(m, eye, con, 11);
		}
		if (t < DRIVE) {
			// Helped: over the watcher's hands toward the emitter. Alone:
			// beside and below the station.
			double k = ease(progress(t, 780, DRIVE));
			if (m.helped) {
				Vec3 h = m.perchHands;
				Vec3 at = m.emitter.subtract(h).normalize();
				Vec3 port = at.cross(new Vec3(0.0, 1.0, 0.0));
				port = port.lengthSqr() < 1.0e-4 ? side : port.normalize();
				if (port.dot(m.seat.subtract(m.perch)) > 0.0) {
					port = port.scale(-1.0);
				}
				// Stay on the side away from the seat.
				Vec3 eye = h.subtract(at.scale(4.6 - 0.8 * k)).add(port.scale(1.9)).add(0.0, 0.6 + 0.4 * k, 0.0);
				return shot(m, eye, h.lerp(m.emitter, 0.5 + 0.2 * k), 12);
			}
			Vec3 eye = st.add(side.scale(32.0 - 4.0 * k)).add(toYou(m, 0.0).scale(18.0)).add(0.0, -24.0 - 6.0 * k, 0.0);
			return shot(m, eye, m.emitter.lerp(clashAt(m, t), 0.12 + 0.12 * k), 13);
		}
		if (t < NOVA) {
			// From the shooter's head, along the beam toward the mouth.
			Vec3 look = clashAt(m, t).lerp(m.mouth, 0.3);
			Vec3 head = seatAt(m, t).add(0.0, 1.62, 0.0);
			Vec3 eye = head.add(look.subtract(head).normalize().scale(0.75));
			return shot(m, eye, look, 14);
		}
		if (t < 1110) {
			// After the nova, looking up from the mouth.
			double k = ease(progress(t, NOVA, 1110));
			Vec3 eye = over(m, toYou(m, -15.0), big * 0.90, 26.0);
			Vec3 look = m.mouth.add(0.0, Math.max(24.0, m.mouthR * 0.60) + 110.0 * k, 0.0);
			return shot(m, eye, look, 15);
		}
		if (t < FAREWELL) {
			// The look settling back down onto the mouth.
			double k = ease(progress(t, 1110, FAREWELL));
			Vec3 eye = over(m, toYou(m, 30.0), big * 0.95, 40.0 - 10.0 * k);
			Vec3 look = m.mouth.add(0.0, 150.0 * (1.0 - k) + 10.0, 0.0);
			return shot(m, eye, look, 16);
		}
		if (t < 1440) {
			// Close on the watcher for the farewell.
			Vec3 away = new Vec3(sh.x - wa.x, 0.0, sh.z - wa.z);
			away = away.lengthSqr() < 1.0e-4 ? dir.scale(-1.0) : away.normalize();
			Vec3 port = new Vec3(-away.z, 0.0, away.x);
			double k = ease(progress(t, FAREWELL, 1440));
			Vec3 eye = wa.add(away.scale(3.0 - 0.6 * k)).add(port.scale(0.7)).add(0.0, 2.10, 0.0);
			return shot(m, eye, wa.add(0.0, 2.25, 0.0), 17);
		}
		Vec3 eye = over(m, toYou(m, 10.0), big * 0.70, 10.0);
		Vec3 look = m.mouth.add(0.0, 60.0, 0.0).lerp(st, 0.25 + 0.6 * ease(progress(t, 1440, 1500)));
		return shot(m, eye, look, 18);
	}

	private static EndingScript.Shot wide(Anchors m, double deg, double out, Vec3 look, int id) {
		Vec3 eye = over(m, toYou(m, deg), out, 10.0);
		// Keep the eye at least halfway up between the mouth and the station.
		double horizon = (m.station.y + m.mouth.y) * 0.5;
		// The floor is applied after over, so a low canopy never pulls the eye below the midpoint
		// height.
		return shot(m, new Vec3(eye.x, Math.max(eye.y, horizon), eye.z), look, id);
	}

	/**
	 * This overload skips clear, so its eye may sit inside the canopy. Frames that must stay out
	 * of the petals use the Anchors overload.
	 */
	private static EndingScript.Shot shot(Vec3 eye, Vec3 look, int id) {
		return new EndingScript.Shot(eye, look, 100 + id);
	}

	private static EndingScript.Shot shot(Anchors m, Vec3 eye, Vec3 look, int id) {
		return shot(clear(m, eye), look, id);
	}

	/**
	 * Gives the same value as the rimY field, since 1.5 * 5.5 = 8.25.
	 */
	public static double rimY(Anchors m) {
		return m.mouth.y + 8.25 * Math.sqrt(m.growth);
	}

	public static double[] petalSpan(Anchors m, double x, double z) {
		double size = 5.5F * m.growth;
		double tall = 5.5 * Math.sqrt(m.growth);
		Vec3 p = m.mouth;
		double[] span = BloomShape.liftedSpan(Math.hypot(x - p.x, z - p.z) / size, size / tall);
		return span == null ? null : new double[]{span[0] * tall, span[1] * tall};
	}

	// No frame sits inside the canopy: an eye within the petals is lifted to
	// just above them.
	private static Vec3 clear(Anchors m, Vec3 eye) {
		double[] petal = petalSpan(m, eye.x, eye.z);
		if (petal == null) {
			return eye;
		}
		double below = rimY(m) + petal[0] - 1.8;
		double above = rimY(m) + petal[1] + 1.8;
		// An eye within 1.8 of the petal band, or inside it, is moved to 1.8 above the upper
		// surface. Eyes outside the canopy pass through unchanged.
		return eye.y > below && eye.y < above ? new Vec3(eye.x, above, eye.z) : eye;
	}

	public static float white(double t) {
		// Rises over 4 ticks, holds full white for 6, then fades over 38.
		if (t < NOVA - 4 || t > NOVA + 44) {
			return 0.0F;
		}
		if (t < NOVA) {
			return (float) progress(t, NOVA - 4, NOVA);
		}
		if (t < NOVA + 6) {
			// Held at full white briefly.
			return 1.0F;
		}
		return (float) (1.0 - ease(progress(t, NOVA + 6, NOVA + 44)));
	}

	public static float black(double t) {
		if (t < 8) {
			return (float) (1.0 - ease(t / 8.0));
		}
		if (t > END - 10) {
			// This fade stops at 0.6, not full black.
			return (float) ease((t - (END - 10)) / 10.0) * 0.6F;
		}
		return 0.0F;
	}

	public static float bars(double t) {
		// The bars slide in over the first 14 ticks and out over the last 26, from BARS_OUT to
		// END.
		return (float) (ease(t / 14.0) * (1.0 - ease(progress(t, BARS_OUT, END))));
	}

	public static float clear(double t) {
		return (float) (ease(progress(t, 0, 30)) * (1.0 - ease(progress(t, BARS_OUT - 4, END))));
	}

	// ===== subtitles =========================================================

	public record Caption(int from, int to, String key, int style) {
	}

	/**
	 * Entries are not sorted by start, and spans of different styles overlap. Styles use the
	 * SPEECH, SYSTEM and ALERT values.
	 */
	public static final Caption[] CAPTIONS = {
			new Caption(64, 108, "look_up", 0),
			new Caption(110, 148, "come_up", 0),
			new Caption(150, 228, "always_up_there", 0),
			new Caption(112, 230, "sys.entry", 1),
			new Caption(234, 298, "sys.retro", 1),
			new Caption(302, 328, "sys.online", 1),
			new Caption(330, 518, "sys.align", 1),
			new Caption(350, 430, "everything_it_has", 0),
			new Caption(450, 516, "nowhere_to_hide", 0),
			new Caption(520, 560, "sys.locked", 2),
			new Caption(562, 600, "sys.fire", 1),
			new Caption(604, 818, "sys.counter", 1),
			new Caption(610, 700, "fighting_it", 0),
			new Caption(728, 816, "too_strong", 0),
			new Caption(830, 898, "take_mine", 0),
			new Caption(886, 958, "sys.surge", 1),
			new Caption(1322, 1392, "farewell1", 0),
			new Caption(1396, 1458, "farewell2", 0),
			new Caption(1462, 1516, "farewell3", 0)
	};

	// Captions when the shooter has no help.
	public static final Caption[] CAPTIONS_ALONE = {
			new Caption(64, 108, "look_up", 0),
			new Caption(110, 148, "come_up", 0),
			new Caption(150, 228, "always_up_there", 0),
			new Caption(112, 230, "sys.entry", 1),
			new Caption(234, 298, "sys.retro", 1),
			new Caption(302, 328, "sys.online", 1),
			new Caption(330, 518, "sys.align", 1),
			new Caption(350, 430, "everything_it_has", 0),
			new Caption(450, 516, "nowhere_to_hide", 0),
			new Caption(520, 560, "sys.locked", 2),
			new Caption(562, 600, "sys.fire", 1),
			new Caption(604, 818, "sys.counter", 1),
			new Caption(610, 700, "fighting_it", 0),
			new Caption(728, 816, "not_enough", 0),
			new Caption(830, 898, "no_need", 0),
			new Caption(822, 880, "sys.overdrive", 1),
			new Caption(886, 958, "sys.overdrive_full", 1),
			new Caption(1322, 1392, "farewell1", 0),
			new Caption(1396, 1458, "farewell2", 0),
			new Caption(1462, 1516, "farewell3", 0)
	};

	public static Caption[] captions(Anchors m) {
		// A null anchor gets the helped captions.
		return m == null || m.helped ? CAPTIONS : CAPTIONS_ALONE;
	}

	/**
	 * Example: at t = 400 two rings are locked, and from 490 on all five are.
	 */
	public static int ringsLocked(double t) {
		int lit = 0;
		for (int i = 0; i < RINGS; i++) {
			if (t >= ringLock(i)) {
				lit++;
			}
		}
		return lit;
	}
}
