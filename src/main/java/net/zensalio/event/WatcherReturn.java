package net.zensalio.event;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.TheWatcher;

/**
 * "Ten days later": ten days after the finale the Watcher comes back,
 * reads where you are - house, mine, woods or open field - and shows
 * up accordingly. Then he warns everyone nearby about the parasites
 * that will start spreading.
 *
 * The ten days run on the overworld clock.
 */
public final class WatcherReturn {

	private WatcherReturn() {
	}

	/** Permanent moment flag. */
	static final String DONE = "watcher.return";

	/** Overworld clock time for the ten-days timer. */
	private static final String SINCE = "watcher.return.since";

	/** Clock ticks in ten days. */
	public static final long DAYS = 240_000L;

	// Contexts - where the Watcher found you.
	public static final int HOUSE = 0;
	public static final int MINE = 1;
	public static final int WOODS = 2;
	public static final int FIELD = 3;
	static final String[] NAMES = {"house", "mine", "woods", "field"};

	// Watcher behaviour phases.
	private static final int KNOCK = 0;
	private static final int GONE = 1;
	private static final int DOOR = 2;
	private static final int WALK = 3;
	private static final int PEEK = 4;
	private static final int AMBUSH = 5;
	private static final int BEHIND = 6;
	private static final int STARE = 7;
	private static final int TALK = 8;

	private static int t = -1;
	private static int ctx;
	private static int phase;
	private static int pt;
	private static ServerPlayer who;
	private static ServerLevel lvl;
	private static int watcherId = -1;
	private static Vec3 pos;
	private static final java.util.List<Vec3> WAY = new java.util.ArrayList<>();
	private static Vec3 hide;
	private static BlockPos window;
	private static BlockPos door;
	private static Direction doorOut;
	/** Outside the door, walkable - where he stands to open it. */
	private static Vec3 doorStand;
	private static int looked;
	private static int killed;
	private static int talkT;

	/** The lines he says - context first, then "the parasites". */
	private static java.util.List<String> lines;
	/** Retry clock after a cut-short visit (server ticks). */
	private static int retryAt;

	// --- Smallness (ctx 1) -------------------------------------------

	/** Set when a tunnel is too low for him; he is then drawn at
	 *  0.72 scale. */
	private static boolean low;
	private static boolean seeped;

	// --- Defend + kill (the promise) ---------------------------------

	/** A hostile monster he's grabbing, then lifting off the ground
	 *  and dropping to ash. {@code null} when he has nothing. */
	private static Mob seized;
	/** Ticks spent with the current victim - drives the lift and
	 *  the eventual kill. */
	private static int seizedT;
	/** Where the victim was grabbed - it is held above this spot
	 *  while it is lifted. */
	private static Vec3 seizedFrom;

	public static void serverStarted() {
		// Static state outlives a world, so every field the scheduler reads is cleared on server
		// start.
		t = -1;
		who = null;
		lvl = null;
		watcherId = -1;
		WAY.clear();
		seized = null;
		retryAt = 0;
	}

	public static boolean running() {
		return t >= 0;
	}

	public static boolean done() {
		return HauntState.hasMoment(DONE);
	}

	public static void tick(MinecraftServer server) {
		ServerLevel ow = server.overworld();
		if (ow == null) return;
		if (t >= 0) {
			run(server);
			return;
		}
		// Scheduling is heavy - window scans, pathfinding. Only check
		// once every 100 ticks, and only when idle.
		int now = server.getTickCount();
		// Runs on only one tick in each hundred (ticks 41, 141, 241...), and never before retryAt,
		// so a cut-short visit waits its minute before the next try.
		if (now % 100 != 41 || now < retryAt || done() || !due(ow) || busy())
			return;
		// The first overworld player who's ready gets the visit.
		for (ServerPlayer p : ow.players()) {
			if (ready(p)) {
				start(p, -1);
				return;
			}
		}
	}

	static boolean due(ServerLevel ow) {
		if (!OmniFinale.over() || !OmniFinale.done()) return false;
		Long since = HauntState.getNumber(SINCE);
		if (since == null) since = OmniFinale.overClock();
		if (since == null) {
			since = ow.getOverworldClockTime();
			HauntState.setNumber(SINCE, since);
		}
		// The ten days run from the stored start, else the finale's end clock, else now; only that
		// last fallback is stored, so the timer then starts from the first check. Example: since
		// 1000, the visit is due once the clock reaches 241000.
		return ow.getOverworldClockTime() - since >= DAYS;
	}

	/** Someone else owns the stage right now. */
	private static boolean busy() {
		return OmniFinale.running() || OmniReclaim.running()
				|| EndingEvents.running() || RayGunRitual.busy()
				|| WatcherBuild.running();
	}

	private static boolean ready(ServerPlayer p) {
		// On the ground or in water, and not otherwise occupied.
		return p.isAlive() && !p.isSpectator() && !p.isSleeping()
				&& !p.isPassenger() && !p.isFallFlying()
				&& (p.onGround() || p.isInWater());
	}

	// --- Looking ------------------------------------------------------

	private static boolean open(ServerLevel l, BlockPos p) {
		// Open means no collision box and no fluid; a closed door or a water cell is not open.
		return l.getBlockState(p).getCollisionShape(l, p).isEmpty()
				&& l.getFluidState(p).isEmpty();
	}

	/** Solid, seeable panes: pretty much anything you look through. */
	private static boolean glass(BlockState s) {
		// Glass blocks through the impermeable tag, or panes: bars-type blocks with the glass
		// sound.
		return s.is(BlockTags.IMPERMEABLE)
				|| (s.getBlock() instanceof IronBarsBlock
					&& s.getSoundType() == SoundType.GLASS);
	}

	/** Something solid above, by the same height query the contexts use. */
	private static boolean roofed(ServerLevel l, BlockPos p) {
		// Something motion-blocking (leaves aside) lies above this cell when the column's top is
		// higher than it.
		return l.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				p.getX(), p.getZ()) > p.getY();
	}

	/** Open sky reached within two steps along {@code d}, through open cells. */
	private static boolean outside(ServerLevel l, BlockPos cell, Direction d) {
		for (int i = 0; i <= 2; i++) {
			BlockPos q = cell.relative(d, i);
			// After the first cell, a step is blocked only if both the feet cell and the one above
			// are closed.
			if (i > 0 && !open(l, q) && !open(l, q.above())) return false;
			// The starting cell itself counts: if it already has open sky, it is outside.
			if (!roofed(l, q)) return true; // reached open sky: outside
		}
		return false; // still roofed: not outside
	}

	private static boolean inside(ServerLevel l, BlockPos cell, Direction d) {
		return roofed(l, cell) && roofed(l, cell.relative(d));
	}

	/** A glass wall between open "outside" and roofed "inside". */
	private static BlockPos findWindow(ServerLevel l, ServerPlayer p) {
		BlockPos o = p.blockPosition();
		BlockPos best = null;
		double bd = Double.MAX_VALUE;
		for (BlockPos q : BlockPos.betweenClosed(o.offset(-12, -1, -12), o.offset(12, 3, 12))) {
			if (!glass(l.getBlockState(q))) continue;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				BlockPos a = q.relative(d);          // outside
				BlockPos b = q.relative(d.getOpposite()); // inside
				// The glass must have an open, outside cell on one side and an open, roofed cell
				// on the other; distance is taken from the inside cell.
				if (!(open(l, a) && open(l, b) && outside(l, a, d) && inside(l, b, d.getOpposite())))
					continue;
				double dd = b.distToCenterSqr(p.position());
				if (dd < bd) {
					bd = dd;
					best = q.immutable();
					// Set as a side effect; it is meaningful only when findWindow returns a
					// window.
					windowOut = d;
				}
			}
		}
		return best;
	}

	/** Outward of the wall the window was found in; see {@link #doorOut}. */
	private static Direction windowOut;

	private static BlockPos findDoor(ServerLevel l, ServerPlayer p) {
		BlockPos o = p.blockPosition();
		BlockPos best = null;
		double bd = Double.MAX_VALUE;
		for (BlockPos q : BlockPos.betweenClosed(o.offset(-16, -2, -16), o.offset(16, 2, 16))) {
			BlockState s = l.getBlockState(q);
			if (!(s.getBlock() instanceof DoorBlock)) continue;
			// Only the lower half, so a door is found once and door.above() is its upper half.
			if (s.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) continue;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				BlockPos a = q.relative(d);
				BlockPos b = q.relative(d.getOpposite());
				if (!(open(l, a) && open(l, b) && outside(l, a, d) && inside(l, b, d.getOpposite())))
					continue;	// a 1-thick doorway out of a roofed tunnel is not an entrance
				double dd = b.distToCenterSqr(p.position());
				if (dd < bd) {
					bd = dd;
					best = q.immutable();
					doorOut = d; // points outward (away from the player)
				}
			}
		}
		return best;
	}

	/** Two open blocks over solid footing. */
	private static boolean standable(ServerLevel l, BlockPos f) {
		return open(l, f) && open(l, f.above())
				&& !l.getBlockState(f.below()).getCollisionShape(l, f.below()).isEmpty();
	}

	/**
	 * The Watcher fits in a tunnel and you cannot - if some walkable
	 * passage leads off into dark rock, he's in it and this is where
	 * he comes out. Breadth-first from the player, 13 steps' reach,
	 * rising and falling a block a step the way terrain does. The
	 * farthest spot that can still see you wins, so he comes out
	 * watching you; failing that, the farthest spot reached.
	 */

	private static Vec3 findTunnel(ServerLevel l, ServerPlayer p) {
		TUNNEL.clear();
		BlockPos s = p.blockPosition();
		Vec3 eye = p.getEyePosition();
		java.util.Map<Long, Long> parent = new java.util.HashMap<>();
		java.util.Map<Long, Integer> steps = new java.util.HashMap<>();
		java.util.ArrayDeque<BlockPos> todo = new java.util.ArrayDeque<>();
		// Long.MIN_VALUE marks the root, so the walk back up the parents stops at the player's own
		// cell.
		parent.put(s.asLong(), Long.MIN_VALUE);
		steps.put(s.asLong(), 0);
		todo.add(s);
		BlockPos seen = null, far = null;
		int seenN = 0, farN = 0;
		// Capping the visited set at 4000 cells bounds the work, however open the caves are.
		while (!todo.isEmpty() && parent.size() < 4000) {
			BlockPos c = todo.poll();
			int n = steps.get(c.asLong());
			if (n > farN) {
				farN = n;
				far = c;
			}
			// A spot must be at least 3 steps out to count as watching you; ">=" lets a later cell
			// at the same depth take over.
			if (n >= 3 && n >= seenN && sightFrom(l, c, eye, p)) {
				seenN = n;
				seen = c; // down the passage, and watching you
			}
			if (n >= 13) continue;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				// Level first, then one up, then one down; the break keeps only the first
				// unvisited standable cell per direction, so each direction adds at most one step.
				for (int dy : new int[]{0, 1, -1}) {
					BlockPos m = c.relative(d).above(dy);
					if (parent.containsKey(m.asLong()) || !standable(l, m)) continue;
					parent.put(m.asLong(), c.asLong());
					steps.put(m.asLong(), n + 1);
					todo.add(m);
					break;
				}
			}
		}
		BlockPos at = seen != null ? seen : far;
		if (at == null) return null;
		java.util.List<BlockPos> back = new java.util.ArrayList<>();
		// The parents run from the cell next to his spot back to the player's cell; his own spot
		// is not included.
		for (long q = parent.get(at.asLong()); q != Long.MIN_VALUE; q = parent.get(q))
			back.add(BlockPos.of(q));
		// The last two entries (the player's cell and the one beside it) are dropped, so the
		// waypoints stop short and the final approach goes to the spot beside the player instead.
		for (int i = 0; i < back.size() - 2; i++) TUNNEL.add(back.get(i));
		return Vec3.atBottomCenterOf(at);
	}

	/** The path from his tunnel spot toward the player, filled by
	 *  {@link #findTunnel}. */
	private static final java.util.List<BlockPos> TUNNEL = new java.util.ArrayList<>();

	/** Whether a head standing here has a clear line to the player's eye. */
	private static boolean sightFrom(ServerLevel l, BlockPos f, Vec3 eye, ServerPlayer p) {
		Vec3 head = Vec3.atBottomCenterOf(f).add(0, 1.5, 0);
		return l.clip(new net.minecraft.world.level.ClipContext(head, eye,
				net.minecraft.world.level.ClipContext.Block.COLLIDER,
				net.minecraft.world.level.ClipContext.Fluid.NONE, p))
				.getType() == net.minecraft.world.phys.HitResult.Type.MISS;
	}

	/**
	 * A workable tree: 5-14 blocks off, trunk and crown read through
	 * the standard logs tag (oaks, spruces, dark oak... whatever this
	 * world grew). Trees score toward being in front of you, and
	 * toward nine blocks off.
	 *
	 * @return a ground position to hide at, or {@code null}
	 */
	private static Vec3 findTree(ServerLevel l, ServerPlayer p) {
		Vec3 look = p.getLookAngle().multiply(1, 0, 1);
		// Looking straight up or down leaves no horizontal look, so +z is used instead.
		look = look.lengthSqr() < 1.0E-4 ? new net.minecraft.world.phys.Vec3(0, 0, 1) : look.normalize();
		BlockPos o = p.blockPosition();
		Vec3 best = null;
		double bs = -Double.MAX_VALUE;
		for (BlockPos q : BlockPos.betweenClosed(o.offset(-14, -2, -14), o.offset(14, 3, 14))) {
			double dx = q.getX() + 0.5 - p.getX(), dz = q.getZ() + 0.5 - p.getZ();
			double dist = Math.sqrt(dx * dx + dz * dz);
			if (dist < 5 || dist > 14) continue;
			if (!l.getBlockState(q).is(BlockTags.LOGS)) continue;
			if (!l.getBlockState(q.above()).is(BlockTags.LOGS)) continue; // a stump won't hide him
			if (l.getBlockState(q.below()).is(BlockTags.LOGS)) continue; // mid-trunk, not a base
			if (!l.getBlockState(q.above(2)).is(BlockTags.LOGS)) continue; // the trunk must be tall enough
			Vec3 out = new Vec3(dx / dist, 0, dz / dist);
			// 0.95 blocks past the trunk centre, on the far side from the player.
			Vec3 behind = new Vec3(q.getX() + 0.5, q.getY(), q.getZ() + 0.5).add(out.scale(0.95));
			Vec3 at = OmniReclaim.standNear(l, behind, q.getY(), 2);
			if (at == null) continue;
			// A tree straight ahead scores 4, straight behind -4; each block away from nine loses
			// 0.3. Example: ahead at 14 blocks scores 2.5.
			double score = out.dot(look) * 4 - Math.abs(dist - 9) * 0.3;
			if (score > bs) {
				bs = score;
				best = at;
			}
		}
		return best;
	}

	static int context(ServerLevel l, ServerPlayer p) {
		BlockPos eye = BlockPos.containing(p.getEyePosition());
		// top is the first height above the highest motion-blocking, non-leaf block in this
		// column; over is how far that lies above the player's feet.
		int top = l.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, eye.getX(), eye.getZ());
		int over = top - p.blockPosition().getY();
		if (roofed(l, eye)) {		// under a roof
			// Only a shallow roof (1 to 16 blocks above the feet) can be a house, and only when a
			// window or door is found. Example: feet at 40, top at 70 gives 30, which is a mine.
			if (over <= 16 && over >= 1) {
				window = findWindow(l, p);
				door = findDoor(l, p);
				if (window != null || door != null) return HOUSE;
			}
			// Roofed but shallow with no window or door falls through to the tree search.
			if (over >= 6) return MINE;
		}
		hide = findTree(l, p);
		return hide != null ? WOODS : FIELD;
	}

	// --- Starting -----------------------------------------------------

	static boolean start(ServerPlayer p, int force) {
		if (t >= 0 || !(p.level() instanceof ServerLevel l)) return false;
		// context() fills only the fields its branch reaches, so all three are cleared first; none
		// may carry over from an earlier visit.
		window = null;
		door = null;
		hide = null;
		int c = context(l, p);
		// A forced house or woods takes effect only if a window, door or tree is really found;
		// mine and field are taken as asked, whatever was read. -1 leaves the reading as it is.
		if (force == HOUSE && c != HOUSE) {
			window = findWindow(l, p);
			door = findDoor(l, p);
			c = window == null && door == null ? c : HOUSE;
		} else if (force == WOODS && c != WOODS) {
			hide = findTree(l, p);
			c = hide != null ? WOODS : c;
		} else if (force == MINE || force == FIELD) {
			c = force;
		}
		Vec3 here = p.position();
		Vec3 look = p.getLookAngle().multiply(1, 0, 1);
		look = look.lengthSqr() < 1.0E-4 ? new net.minecraft.world.phys.Vec3(0, 0, 1) : look.normalize();
		WAY.clear();
		switch (c) {
			case MINE -> {
				Vec3 at = findTunnel(l, p);
				if (at != null) {
					pos = at;
					for (BlockPos q : TUNNEL) WAY.add(Vec3.atBottomCenterOf(q));
				} else {
					Vec3 b = OmniReclaim.standNear(l, here.subtract(look.scale(2.4)),
							here.y, 2, 2);
					pos = b != null ? b : here.subtract(look.scale(0.8));
				}
				phase = STARE; // he watches from the dark first
			}
			case WOODS -> {
				pos = hide;
				phase = PEEK;
			}
			case HOUSE -> {
				// Stand OUTSIDE the pane; with no pane, at the doorstep.
				if (window != null) {
					Vec3 g = Vec3.atBottomCenterOf(window);
					Vec3 out = net.minecraft.world.phys.Vec3.atLowerCornerOf(windowOut.getUnitVec3i());
					Vec3 o = g.add(out.scale(0.95));
					// The pane's centre height less 2.2. Example: a window at y 64 gives 62.3, and
					// ground between 61.7 and 64 is used instead.
					double hang = window.getY() + 0.5 - 2.2;
					// Stand him on the ground outside when it is close
					// below the pane; otherwise hang him at the pane.
					Vec3 ground = OmniReclaim.standNear(l, o, window.getY() - 2, 2, 2);
					pos = new Vec3(o.x,
							ground != null && ground.y >= hang - 0.6 && ground.y <= window.getY() ? ground.y : hang,
							o.z);
				} else {
					pos = doorFront(l);
				}
				// Where he stands to open the door later.
				if (door != null) doorStand = doorFront(l);
				phase = KNOCK;
			}
			default -> {
				Vec3 at = OmniReclaim.standNear(l, here.subtract(look.scale(2.4)),
						here.y, 3);
				pos = at != null ? at : here.subtract(look.scale(2.4));
				phase = BEHIND; // he waits close behind you
			}
		}
		TheWatcher w = ModRegistry.THE_WATCHER.get()
				.create(l, net.minecraft.world.entity.EntitySpawnReason.EVENT);
		if (w == null) return false;
		w.script();
		// A house always has a window or a door here, so the door branch only runs with door set.
		float yaw = (c == HOUSE && window != null) ? yawTo(pos, Vec3.atBottomCenterOf(window))
				: (c == HOUSE) ? yawTo(pos, Vec3.atBottomCenterOf(door))
				: (c == FIELD) ? yawTo(pos, pos.add(look)) : yawTo(pos, here);
		w.snapTo(pos.x, pos.y, pos.z, yaw, 0);
		w.setYHeadRot(yaw);
		w.setYBodyRot(yaw);
		// Shrink him in a tunnel too low for him - at his spot, at
		// yours, or anywhere along his way.
		low = (c == MINE) && (!open(l, BlockPos.containing(pos).above(2))
				|| !open(l, p.blockPosition().above(2)));
		for (Vec3 q : WAY) low |= c == MINE && !open(l, BlockPos.containing(q).above(2));
		net.minecraft.world.entity.ai.attributes.AttributeInstance scale =
				w.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.SCALE);
		if (scale != null) scale.setBaseValue(low ? 0.72 : 1.0);
		l.addFreshEntity(w);
		watcherId = w.getId();
		ctx = c;
		who = p;
		lvl = l;
		// t is set last: any early return above leaves the event idle with t at -1.
		t = 0;
		pt = 0;
		looked = 0;
		killed = 0;
		seeped = false;
		talkT = -1;
		seized = null;
		lines = null;
		w.setAction(c == HOUSE ? 14 : c == WOODS ? 15 : c == FIELD ? 5 : 0);
		if (c == MINE) {
			ink(l, pos);
			l.playSound(null, pos.x, pos.y + 1.5, pos.z,
					ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 1f, 0.6f);
		}
		ZensaLio.LOGGER.info("Static Hollow: ten days on, the Watcher comes back for {} ({})",
				p.getName().getString(), NAMES[c]);
		return true;
	}

	/** A walkable spot 1.3 blocks out from the door, on the nearest floor. */
	private static Vec3 doorFront(ServerLevel l) {
		Vec3 out = net.minecraft.world.phys.Vec3.atLowerCornerOf(doorOut.getUnitVec3i());
		Vec3 o = Vec3.atBottomCenterOf(door).add(out.scale(1.3));
		Vec3 at = OmniReclaim.standNear(l, o, door.getY(), 3);
		return at != null ? at : new Vec3(o.x, door.getY(), o.z);
	}

	private static float yawTo(Vec3 from, Vec3 to) {
		// Minecraft yaw is zero along +z, so 90 is taken off the atan2 angle. Example: a target
		// straight along +z gives atan2 of 90 and a yaw of 0.
		return (float) (Math.toDegrees(Math.atan2(to.z - from.z, to.x - from.x)) - 90.0);
	}

	/** Minecraft's pitch convention: -atan2(dy, horizontalDistance),
	 *  negative looks up. */
	private static float pitchTo(Vec3 from, Vec3 to) {
		double dx = to.x - from.x, dz = to.z - from.z;
		return (float) -Math.toDegrees(Math.atan2(to.y - from.y, Math.sqrt(dx * dx + dz * dz)));
	}

	/** A burst of ink and dark dust around him. */
	private static void ink(ServerLevel l, Vec3 at) {
		l.sendParticles(ParticleTypes.SQUID_INK, at.x, at.y + 1.2, at.z,
				36, 0.3, 0.9, 0.3, 0.02);
		l.sendParticles(new net.minecraft.core.particles.DustParticleOptions(0x0A0A12, 1.4f),
				at.x, at.y + 1.0, at.z, 20, 0.35, 0.8, 0.35, 0);
	}

	private static TheWatcher watcher() {
		net.minecraft.world.entity.Entity e = watcherId < 0 || lvl == null ? null
				: lvl.getEntity(watcherId);
		// He is looked up by id each tick, so a removed or unloaded entity reads as null.
		return e instanceof TheWatcher w ? w : null;
	}

	/** Who hears the dialogue: the visited player and anyone within 48 blocks. */
	private static java.util.List<ServerPlayer> listeners() {
		java.util.List<ServerPlayer> out = new java.util.ArrayList<>();
		if (who != null) out.add(who);
		if (lvl != null && who != null) {
			for (ServerPlayer p : lvl.players())
				if (p != who && p.distanceToSqr(who) < 48 * 48) out.add(p);
		}
		return out;
	}

	// --- The routine --------------------------------------------------

	private static void run(MinecraftServer server) {
		ServerPlayer p = who;
		TheWatcher w = watcher();
		// The visit ends (and is retried later) if the player dies, leaves, changes level, the
		// Watcher entity is gone, or the player is over 96 blocks from him.
		if (p == null || p.isRemoved() || !p.isAlive() || p.level() != lvl
				|| w == null || p.distanceToSqr(pos) > 96 * 96) {
			stop(server, false);
			return;
		}
		t++;
		// k is the phase clock before the increment, so a phase sees k = 0 on its first tick. It
		// keeps counting while defend() takes over the tick; the talk clock does not.
		int k = pt++;
		Vec3 you = p.getEyePosition();
		Vec3 head = pos.add(0, 2.25 * (low ? 0.72 : 1), 0);
		// The promise: while he's close to you, anything hostile that
		// comes near is dealt with.
		boolean guard = ctx == MINE || (phase == WALK && ctx != WOODS) || phase == TALK;
		if (guard && defend(p, w)) return;

		switch (phase) {
			case KNOCK -> {
				Vec3 at = window != null ? Vec3.atBottomCenterOf(window) : Vec3.atBottomCenterOf(door);
				float yaw = yawTo(pos, at);
				w.place(pos, yaw, yaw, 8);
				w.setAction(14);
				// Each knock sounds, and shakes dust off the pane or
				// door for three beats.
				for (int b : TheWatcher.KNOCKS) if (k == b) {
					lvl.playSound(null, at.x, at.y + 0.5, at.z,
							ModRegistry.WATCHER_KNOCK.get(), SoundSource.HOSTILE,
							1.6f, 0.95f + lvl.getRandom().nextFloat() * 0.1f);
				}
				// Dust falls on each knock and again 5 and 10 ticks later.
				for (int b : TheWatcher.KNOCKS) for (int i = 0; i < 3; i++) if (k == b + i * 5) {
					BlockPos g = window != null ? window : door.above();
					lvl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
									ParticleTypes.BLOCK, lvl.getBlockState(g)),
							g.getX() + 0.5, g.getY() + 0.5, g.getZ() + 0.5, 4, 0.3, 0.3, 0.3, 0.05);
				}
				if (k == 92) Act2Events.say(listeners(), "let me in.");
				// At 118 ticks: with both a window and a door he vanishes from the pane and
				// reappears at the door; with only a door he opens it; with only a window he walks
				// through the glass.
				if (k >= 118) {
					if (window != null && door != null) {
						ink(lvl, pos);
						lvl.playSound(null, pos.x, pos.y + 1.5, pos.z,
								ModRegistry.WATCHER_STATIC.get(), SoundSource.HOSTILE, 0.8f, 0.7f);
						go(GONE);
					} else if (door != null) {
						go(DOOR);
					} else {
						Vec3 in = net.minecraft.world.phys.Vec3.atLowerCornerOf(
								windowOut.getOpposite().getUnitVec3i());
						Vec3 past = Vec3.atBottomCenterOf(window).add(in.scale(1.3));
						Vec3 f = OmniReclaim.standNear(lvl, past, p.getY(), 4);
						WAY.add(f != null ? f : new Vec3(past.x, p.getY(), past.z));
						go(WALK);
					}
				}
			}
			case GONE -> {
				if (k == 0) w.setInvisible(true);
				if (k == 3) {
					// doorStand was set in start() whenever a door was found, and this branch is
					// only reached when both exist.
					pos = doorStand;	// from the pane round to the door
					float yaw = yawTo(pos, Vec3.atBottomCenterOf(door));
					w.place(pos, yaw, yaw, 0);
					w.setAction(0);
				}
				if (k >= 18) {
					w.setInvisible(false);
					ink(lvl, pos);
					go(DOOR);
				}
			}
			case DOOR -> {
				float yaw = yawTo(pos, Vec3.atBottomCenterOf(door));
				w.place(pos, yaw, yaw, 0);
				w.setAction(0);
				if (k == 12) {
					BlockState s = lvl.getBlockState(door);
					// Flags 2 and 8: clients are sent the change and it re-renders at once; no
					// neighbour update is requested.
					if (s.getBlock() instanceof DoorBlock
							&& !s.getValue(net.minecraft.world.level.block.DoorBlock.OPEN))
						lvl.setBlock(door, s.setValue(net.minecraft.world.level.block.DoorBlock.OPEN,
								true), 10);
					lvl.playSound(null, door.getX() + 0.5, door.getY() + 1, door.getZ() + 0.5,
							ModRegistry.WATCHER_DOOR.get(), SoundSource.BLOCKS, 1.4f, 1);
				}
				if (k >= 30) {
					// In through the door, a stride past it.
					Vec3 in = net.minecraft.world.phys.Vec3.atLowerCornerOf(
							doorOut.getOpposite().getUnitVec3i());
					Vec3 past = Vec3.atBottomCenterOf(door).add(in.scale(1.4));
					WAY.add(new Vec3(past.x, door.getY(), past.z));
					go(WALK);
				}
			}
			case WALK -> {
				// He walks the waypoints in order, then up to you.
				Vec3 goal = WAY.isEmpty() ? near(p) : WAY.get(0);
				Vec3 d = goal.subtract(pos);
				double len = Math.sqrt(d.x * d.x + d.z * d.z);
				// 0.1 blocks a tick, two blocks a second at 20 ticks a second.
				double step = 0.1;
				// Within one step he snaps onto the goal and takes the next waypoint; with none
				// left the goal is beside the player, and reaching it starts the talk.
				if (len <= step) {
					pos = goal;
					if (!WAY.isEmpty()) WAY.remove(0);
					else go(TALK);
				} else {
					double f = step / len;
					// Height closes 1.5 times faster than ground, so he settles onto a new floor
					// level before arriving.
					pos = pos.add(d.x * f, d.y * Math.min(1, f * 1.5), d.z * f);
				}
				// Face his next waypoint while he's still making
				// ground, you once the waypoints are done.
				float yaw = yawTo(pos, WAY.isEmpty() ? you : goal);
				w.place(pos, yaw, yaw, 0);
				w.setAction(8);
				if (k % 14 == 4) step();
				// Passing through a window with no door: he seeps
				// through the pane in ink.
				if (ctx == HOUSE && door == null && window != null && pos.distanceToSqr(Vec3.atBottomCenterOf(window)) < 2.6) {
					if (!seeped) {
						seeped = true;
						lvl.playSound(null, pos.x, pos.y + 1.5, pos.z, ModRegistry.WATCHER_SEEP.get(), SoundSource.HOSTILE, 1.4f, 1.0f);
					}
					if (k % 2 == 0) ink(lvl, pos);
				}
				// 900 ticks, 45 seconds, caps the walk if he never reaches you.
				if (k > 900) go(TALK); // he gives up on walking
			}
			case PEEK -> {
				float yaw = yawTo(pos, you);
				w.place(pos, yaw, yaw, Mth.clamp(pitchTo(head, you), -30, 30));
				w.setAction(15);
				if (k % 120 == 8)
					lvl.playSound(null, pos.x, pos.y + 2.0, pos.z,
							ModRegistry.WATCHER_PEEK.get(), SoundSource.HOSTILE, 0.9f,
							0.9f + lvl.getRandom().nextFloat() * 0.15f);
				// looked counts ticks spent in view, not separate glances.
				if (sees(p, head, 1.7)) looked++;
				// Once you've looked at him long enough, or he's waited
				// long enough, he rushes you.
				if ((looked >= 24 && k >= 40) || k >= 260) {
					// hide is reused as the rush's fixed starting point.
					hide = pos;
					lvl.playSound(null, p.getX(), p.getEyeY(), p.getZ(),
							ModRegistry.WATCHER_AMBUSH.get(), SoundSource.HOSTILE, 1.6f, 1);
					w.setAction(10);
					go(AMBUSH);
				}
			}
			case AMBUSH -> {
				// A quick, smooth rush - eased, so he decelerates into
				// position. Ink pours out behind him.
				Vec3 to = near(p, 1.7);
				// Ease-out over seven ticks: k 0 gives 0.27 of the way, k 3 gives 0.67, k 6 lands.
				// The target is taken fresh each tick, so he lands beside you even if you move.
				double f = Math.min(1, (k + 1) / 7.0);
				f = 1 - (1 - f) * (1 - f);
				pos = hide.lerp(to, f);
				float yaw = yawTo(pos, you);
				w.place(pos, yaw, yaw, Mth.clamp(pitchTo(head, you), -30, 30));
				lvl.sendParticles(ParticleTypes.SQUID_INK, pos.x, pos.y + 1.2, pos.z,
						6, 0.2, 0.6, 0.2, 0.01);
				if (k >= 7) go(TALK);
			}
			case BEHIND -> {
				float yaw = yawTo(pos, you);
				w.place(pos, yaw, yaw, Mth.clamp(pitchTo(head, you), -30, 30));
				w.setAction(5);
				if (k % 60 == 10)
					lvl.playSound(null, pos.x, pos.y + 2.0, pos.z,
							ModRegistry.WATCHER_BREATHING.get(), SoundSource.HOSTILE, 0.9f,
							0.9f + lvl.getRandom().nextFloat() * 0.15f);
				// Said only once, and only if you haven't looked at him by then.
				if (k == 70 && looked == 0) Act2Events.say(listeners(), "turn around.");
				if (sees(p, head)) looked++;
				if (looked >= 4 || k >= 220) {
					w.setAction(10);
					go(TALK);
				}
			}
			case STARE -> {
				float yaw = yawTo(pos, you);
				w.place(pos, yaw, yaw, Mth.clamp(pitchTo(head, you), -40, 40));
				w.setAction(0);
				if (k >= 40) go(WALK); // then he comes out
			}
			default -> talk(server, p, w, you, head);
		}
	}

	/** One of his footfalls: the surface under him decides the sound. */
	private static void step() {
		// The block 0.2 below his feet, so he hears the floor he stands on rather than the air at
		// his feet.
		BlockState s = lvl.getBlockState(BlockPos.containing(pos.x, pos.y - 0.2, pos.z));
		net.minecraft.world.level.block.SoundType st = s.getSoundType();
		net.minecraft.sounds.SoundEvent e =
				st == net.minecraft.world.level.block.SoundType.WOOD
						|| st == net.minecraft.world.level.block.SoundType.CHERRY_WOOD
						|| st == net.minecraft.world.level.block.SoundType.BAMBOO_WOOD
						|| st == net.minecraft.world.level.block.SoundType.NETHER_WOOD
						|| s.is(net.minecraft.tags.BlockTags.PLANKS) ? ModRegistry.WATCHER_TREAD_WOOD.get()
						: s.is(net.minecraft.tags.BlockTags.DIRT)
								|| s.is(net.minecraft.tags.BlockTags.LEAVES)
								|| s.is(net.minecraft.tags.BlockTags.SAND)
								|| st == net.minecraft.world.level.block.SoundType.GRASS
								|| st == net.minecraft.world.level.block.SoundType.SNOW
								|| st == net.minecraft.world.level.block.SoundType.MOSS
								|| st == net.minecraft.world.level.block.SoundType.WET_GRASS
								|| st == net.minecraft.world.level.block.SoundType.MUD
								|| st == net.minecraft.world.level.block.SoundType.HONEY_BLOCK
								|| s.isAir() ? ModRegistry.WATCHER_TREAD_SOFT.get()
								: ModRegistry.WATCHER_TREAD_STONE.get();
		lvl.playSound(null, pos.x, pos.y, pos.z, e, SoundSource.HOSTILE, 1.2f,
				0.9f + lvl.getRandom().nextFloat() * 0.15f);
	}

	/** Move to the next phase, restarting the phase clock. */
	private static void go(int next) {
		phase = next;
		pt = 0;
	}

	/** Whether the player is looking at this point - within 22 degrees
	 *  of their view, with a clear enough line. */
	private static boolean sees(ServerPlayer p, Vec3 at) {
		return sees(p, at, 1.2);
	}

	/** {@code slack} lets a little cover hide him (partial visibility). */
	private static boolean sees(ServerPlayer p, Vec3 at, double slack) {
		Vec3 eye = p.getEyePosition();
		Vec3 d = at.subtract(eye);
		double len = d.length();
		if (len < 0.001) return false;
		// cos 22 degrees is about 0.927; anything outside that cone of the view direction is not
		// seen.
		if (p.getLookAngle().dot(d.scale(1 / len)) < Math.cos(Math.toRadians(22))) return false;
		net.minecraft.world.phys.BlockHitResult hit = lvl.clip(new ClipContext(eye, at,
				ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, p));
		return hit.getType() == net.minecraft.world.phys.HitResult.Type.MISS
				|| hit.getLocation().distanceTo(at) < slack;
	}

	/** A spot beside the player on the Watcher's own side.
	 *  {@code by} is the distance from the player. */
	private static Vec3 near(ServerPlayer p) {
		return near(p, 2.3);
	}

	private static Vec3 near(ServerPlayer p, double by) {
		Vec3 d = new Vec3(pos.x - p.getX(), 0, pos.z - p.getZ());
		// If he stands exactly on the player, fall back to the player's look direction, then to
		// +z.
		if (d.lengthSqr() < 1.0E-4) d = p.getLookAngle().multiply(1, 0, 1);
		if (d.lengthSqr() < 1.0E-4) d = new net.minecraft.world.phys.Vec3(0, 0, 1);
		d = d.normalize();
		return new Vec3(p.getX() + d.x * by, p.getY(), p.getZ() + d.z * by);
	}

	// --- Talking ------------------------------------------------------

	private static void talk(MinecraftServer server, ServerPlayer p,
			TheWatcher w, Vec3 you, Vec3 head) {
		// The lines are built once, on the first talk tick, so kills after this point don't change
		// the mine line.
		if (lines == null) {
			lines = new java.util.ArrayList<>();
			// Context first: where you were.
			switch (ctx) {
				case HOUSE -> lines.add(door != null ? "you should lock your doors."
						: "glass doesn't keep me out. nothing does.");
				case MINE -> lines.add(killed > 0 ? "careful. they were about to tear you apart." : "there you are. down in the dark, as always.");
				case WOODS -> {
					lines.add("boo.");
					lines.add("did i scare you? good. you should be scared.");
				}
				default -> lines.add("it's me. i'm back.");
			}
			lines.add("ten days. i'm rested now - stronger, like i said i'd be.");
			lines.add("but i didn't come to talk about me. it's the parasites.");
			lines.add("the infection in those new places - blackwater - it isn't from here.");
			lines.add("it came into this realm from another one. the null static zone.");
			lines.add("the flesh is dying back. with the flower dead it's got nothing to grow from.");
			lines.add("they don't need the flower. they'll get into anything with blood in it - a cow, a horse, a villager.");
			lines.add("you won't see it often. but if something you know starts acting wrong, don't let it near you.");
			lines.add("keep your eyes open.");
			talkT = 0;
		}
		int k = talkT++;
		// Walk to the talking spot if we're not already there.
		double dist = Math.hypot(p.getX() - pos.x, p.getZ() - pos.z);
		// Past six blocks he closes in at 0.16 blocks a tick toward a spot three blocks from you.
		if (dist > 6.0) {
			Vec3 goal = near(p, 3.0);
			Vec3 d = goal.subtract(pos);
			double len = Math.max(1.0E-4, Math.sqrt(d.x * d.x + d.z * d.z));
			double f = Math.min(1, 0.16 / len);
			pos = pos.add(d.x * f, d.y * f, d.z * f);
			w.setAction(8);
			if (k % 12 == 3) step();
		} else if (k > 60 || ctx == MINE || ctx == HOUSE) {
			w.setAction(0);
		}
		float yaw = yawTo(pos, you);
		w.place(pos, yaw, yaw, Mth.clamp(pitchTo(head, you), -35, 35));
		int gap = 84;
		for (int i = 0; i < lines.size(); i++) {
			// One line every 84 ticks from tick 14. Example: nine lines are said at 14 through
			// 686.
			if (k == 14 + i * gap) {
				Act2Events.say(listeners(), lines.get(i));
				if (i == 0) Act2Events.staticHiss(listeners(), 0.8f);
			}
		}
		// Ends 20 ticks after the slot a further line would take: 790 for nine lines.
		if (k == 14 + lines.size() * gap + 20) stop(server, true);
	}

	// --- Defending and killing ----------------------------------------

	/**
	 * Keep hostility away from the player, and turn it to ash: the
	 * nearest threat is grabbed, lifted for 16 ticks, then killed.
	 *
	 * @return true while he's dealing with something
	 */
	private static boolean defend(ServerPlayer p, TheWatcher w) {
		if (seized != null) {
			int k = seizedT++;
			// A victim killed or removed elsewhere is dropped, and the search resumes on the next
			// tick divisible by four.
			if (!seized.isAlive() || seized.isRemoved()) {
				seized = null;
				return false;
			}
			Vec3 at = seized.position();
			float yaw = yawTo(pos, at);
			w.place(pos, yaw, yaw, Mth.clamp(pitchTo(pos.add(0, 2.25 * (low ? 0.72 : 1), 0),
					at.add(0, seized.getBbHeight() * 0.5, 0)), -40, 40));
			w.setAction(16);
			// Lift it where it was grabbed, shaking more as it rises.
			double lift = Math.min(1.7, k * 0.12);
			double jx = (lvl.getRandom().nextDouble() - 0.5) * 0.12 * Math.min(1, k / 6.0);
			double jz = (lvl.getRandom().nextDouble() - 0.5) * 0.12 * Math.min(1, k / 6.0);
			seized.setPos(seizedFrom.x + jx, seizedFrom.y + lift, seizedFrom.z + jz);
			seized.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
			// Ink and dark dust around the victim.
			if (k % 2 == 0) {
				lvl.sendParticles(ParticleTypes.SQUID_INK,
						seized.getX(), seized.getY() + seized.getBbHeight() * 0.5, seized.getZ(),
						3, 0.25, 0.3, 0.25, 0.01);
				lvl.sendParticles(new net.minecraft.core.particles.DustParticleOptions(0x101018, 1.2f),
						seized.getX(), seized.getY() + seized.getBbHeight() * 0.5, seized.getZ(),
						4, 0.3, 0.4, 0.3, 0);
			}
			// The kill comes on the 17th held tick (k 16).
			if (k >= 16) {		// gone to ash
				Vec3 c = seized.position().add(0, seized.getBbHeight() * 0.5, 0);
				lvl.playSound(null, c.x, c.y, c.z, ModRegistry.WATCHER_KILL.get(),
						SoundSource.HOSTILE, 1.4f, 0.9f + lvl.getRandom().nextFloat() * 0.2f);
				lvl.sendParticles(ParticleTypes.SQUID_INK, c.x, c.y, c.z,
						40, 0.4, 0.5, 0.4, 0.12);
				lvl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, c.x, c.y, c.z,
						12, 0.3, 0.4, 0.3, 0.06);
				Mob m = seized;
				seized = null;
				// AI and gravity are given back before the damage, so the body falls as normal.
				m.setNoGravity(false);
				m.setNoAi(false);
				// A huge magic hit kills nearly anything; kill() covers whatever still stands.
				m.hurtServer(lvl, lvl.damageSources().magic(), 10_000f);
				if (m.isAlive()) m.kill(lvl);
				killed++;
			}
			return true;
		}
		// Look for something to grab every four ticks.
		if (t % 4 != 0) return false;
		Mob best = null;
		double bd = Double.MAX_VALUE;
		for (Mob m : lvl.getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(16, 8, 16),
				m -> m instanceof net.minecraft.world.entity.monster.Enemy && m.isAlive()
						&& !(m instanceof TheWatcher)
						&& m.getMaxHealth() <= 100.0f	// even a vindicator gets gone; a wither or warden isn't his to take
						&& (m.getTarget() == p || m.distanceToSqr(p) < 7 * 7))) {
			double d = m.distanceToSqr(p);
			if (d < bd) {
				bd = d;
				best = m;
			}
		}
		if (best == null) return false;
		seized = best;
		seizedT = 0;
		seizedFrom = best.position();
		// Frozen AI and gravity let setPos hold it in the air; stop() and the kill both undo this.
		best.setNoAi(true);
		best.setNoGravity(true);
		lvl.playSound(null, best.getX(), best.getY() + 1, best.getZ(),
				ModRegistry.WATCHER_SEIZE.get(), SoundSource.HOSTILE, 1.2f,
				0.95f + lvl.getRandom().nextFloat() * 0.1f);
		return true;
	}

	// --- Ending -------------------------------------------------------

	private static void stop(MinecraftServer server, boolean finished) {
		TheWatcher w = watcher();
		if (w != null) {
			w.setInvisible(false);
			w.vanishNow();
		}
		// A visit cut short must not leave its victim frozen in the air.
		if (seized != null) {
			seized.setNoGravity(false);
			seized.setNoAi(false);
			seized = null;
		}
		// Listeners are collected before who and lvl are cleared, since listeners() needs both.
		java.util.List<ServerPlayer> heard = listeners();
		t = -1;
		watcherId = -1;
		WAY.clear();
		// Only a finished visit sets the permanent flag, starts the parasites and awards the
		// advancement to everyone who heard it.
		if (finished) {
			HauntState.moment(DONE);
			ParasiteBloom.begin(server.overworld());
			for (ServerPlayer pl : heard) {
				net.minecraft.advancements.AdvancementHolder ah =
						server.getAdvancements().get(ZensaLio.id("ten_days_later"));
				if (ah != null && !pl.getAdvancements().getOrStartProgress(ah).isDone())
					pl.getAdvancements().award(ah, "requirement");
			}
			ZensaLio.LOGGER.info("Static Hollow: the Watcher's warned them about the parasites");
		} else {
			// Try again in a minute.
			retryAt = server.getTickCount() + 1200;
			ZensaLio.LOGGER.info("Static Hollow: the Watcher's visit was cut short - he'll be back");
		}
		who = null;
		lvl = null;
	}

	// --- Console / testing --------------------------------------------

	public static String describe() {
		return "Watcher's return: "
				+ (running() ? NAMES[ctx] + ", phase " + phase + " at " + pt + " (" + t + "), killed " + killed
						: "not now")
				+ ", done: " + done()
				+ (lvl != null ? "" : "");
	}

	/** Start a full visit here. {@code how} is house/mine/woods/
	 *  field, or null to read the situation. */
	public static boolean testStart(ServerPlayer p, String how) {
		// An unknown name gives -1, so the situation is read as if unforced.
		int f = how == null ? -1 : java.util.Arrays.asList(NAMES).indexOf(how);
		return start(p, f);
	}

	public static void reset() {
		HauntState.forget(DONE);
		HauntState.forget(SINCE);
		ParasiteBloom.reset();
	}

	public static void makeDue(ServerLevel ow) {
		// Backdates the start by exactly ten days, so the next check finds it due.
		HauntState.setNumber(SINCE, ow.getOverworldClockTime() - DAYS);
	}
}
