/*
 * Once the Flesh is awake and has erupted, the server tick does two jobs. Every 40 ticks it checks
 * whether a player has come near a standing nest for the first time. Every 600 ticks, while fewer
 * than four nests stand, it may dig a new nest 30 to 58 blocks from a player standing on Flesh
 * stage 2 or higher. suitable screens a candidate column; form carves the pit, lip, sacs, ribs and
 * arena, records the pit's bottom in HauntState under the next index and grows a Broodmother
 * there. Nest state lives only in HauntState: a count, one built position per index, and a cleared
 * moment per index that cleared sets.
 */
package net.zensalio.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.Broodmother;

/**
 * Broodmother nests: pits the Flesh digs near players once it has erupted, each with a
 * {@link net.zensalio.entity.Broodmother} grown at the bottom. Nests are numbered and stored in
 * {@link HauntState}; a nest stays standing until it is cleared.
 */
public final class NestEvents {

    /**
     * Only static members; instances are never made.
     */
    private NestEvents() {}

    /**
     * Holds how many nests have ever formed, which is also the next free index; clearing a nest
     * never lowers it, so indexes stay fixed.
     */
    public static final String COUNT = "nest.count";
    /**
     * A moment set on the first sighting of any nest; once it exists watch returns at once.
     */
    private static final String SEEN = "nest.seen";
    private static final String FIRST_CLEARED = "nest.first_cleared";

    /**
     * RADIUS is the pit's radius in blocks, DEPTH how far the centre of the floor sits below the
     * ground, and ARENA the radius of the bone-tooth ring.
     */
    public static final int RADIUS = 10;
    public static final int DEPTH = 4;
    public static final int ARENA = 23;

    /**
     * 20 ticks per second times 30 seconds gives 600 ticks between attempts to form a nest.
     */
    private static final int CHECK_EVERY = 20 * 30;
    /**
     * Minimum horizontal distance in blocks between a new column and any standing nest.
     */
    private static final double APART = 160;
    private static final int MAX_STANDING = 4;

    /**
     * For example, index 3 gives "nest.3" for its position and "nest.3.cleared" for its cleared
     * moment.
     */
    static String key(int n) { return "nest." + n; }
    static String clearedKey(int n) { return "nest." + n + ".cleared"; }

    /**
     * A missing count reads as 0; the stored Long is narrowed to int.
     */
    public static int count() { Long v = HauntState.getNumber(COUNT); return v == null ? 0 : (int) (long) v; }

    /**
     * Null when nothing has been recorded under that index.
     */
    public static BlockPos at(int n) { return HauntState.getBuilt(key(n)); }

    public static boolean isCleared(int n) { return HauntState.hasMoment(clearedKey(n)); }

    /** Nest indexes standing and not yet cleared. */
    public static List<Integer> standing() {
        List<Integer> out = new ArrayList<>();
        // Indexes with no recorded position or with a cleared moment are skipped.
        for (int i = 0; i < count(); i++) if (at(i) != null && !isCleared(i)) out.add(i);
        return out;
    }

    static void tick(MinecraftServer server, int now) {
        ServerLevel ow = server.overworld();
        // Nothing happens without an overworld, an awake Flesh and the "flesh.erupted" moment.
        if (ow == null || !FleshSpread.awake() || !HauntState.hasMoment("flesh.erupted")) return;
        // Sightings are checked every 40 ticks, even when the nest cap is reached.
        if (now % 40 == 0) watch(ow);
        // The cap is checked before any attempt, and form is followed by return, so at most one
        // nest forms per call.
        if (now % CHECK_EVERY != 0 || standing().size() >= MAX_STANDING) return;
        RandomSource r = ow.getRandom();
        for (ServerPlayer p : ow.players()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            int stage = FleshSpread.stageAt(ow, p.blockPosition());
            // Stage 3 or more gives a one-in-three chance per player, stage 2 one in eight
            // (r.nextInt(8) == 0), and lower stages never qualify.
            if (stage < 2 || r.nextInt(stage >= 3 ? 3 : 8) != 0) continue;
            for (int tries = 0; tries < 8; tries++) {
                double a = r.nextDouble() * Math.PI * 2;
                // The distance runs from 30 to just under 58 blocks in a random direction; only
                // the column's X and Z matter, so Y is 0.
                double d = 30 + r.nextDouble() * 28;
                BlockPos col = BlockPos.containing(p.getX() + Math.cos(a) * d, 0, p.getZ() + Math.sin(a) * d);
                // The candidate must itself be at stage 2 or more and pass suitable with unseen
                // set; up to 8 columns are tried per player.
                if (FleshSpread.stageAt(ow, col) >= 2 && suitable(ow, col, true)) { form(ow, col, r.nextFloat() * 360); return; }
            }
        }
    }

    static boolean suitable(ServerLevel ow, BlockPos col, boolean unseen) {
        // A guarded column is rejected before anything else is read.
        if (FleshSpread.guarded(col)) return false;
        for (int i = 0; i < count(); i++) {
            BlockPos o = at(i);
            if (o == null || isCleared(i)) continue;
            // Distance is horizontal only, and cleared nests do not count, so a new nest can sit
            // on top of a cleared one.
            if (Math.hypot(o.getX() - col.getX(), o.getZ() - col.getZ()) < APART) return false;
        }
        // Offsets of -16, 0 and 16 in each axis give a 3 by 3 grid of 16-block chunks around the
        // column; hasChunk only reports whether a chunk is loaded, so an unloaded neighbourhood
        // rejects the column.
        int reach = 16;
        for (int dx = -reach; dx <= reach; dx += 16)
            for (int dz = -reach; dz <= reach; dz += 16)
                if (!ow.hasChunk((col.getX() + dx) >> 4, (col.getZ() + dz) >> 4)) return false;
        if (!ow.hasChunk((col.getX() + reach) >> 4, (col.getZ() + reach) >> 4)
                || !ow.hasChunk((col.getX() - reach) >> 4, (col.getZ() - reach) >> 4)
                || !ow.hasChunk((col.getX() + reach) >> 4, (col.getZ() - reach) >> 4)
                || !ow.hasChunk((col.getX() - reach) >> 4, (col.getZ() + reach) >> 4)) return false;
        // Fluid at the ground rejects the column. So does ground within 8 blocks of the minimum
        // height, since the floor sits 4 below the ground and its lining 2 more (ground 65 gives
        // lining down to 59).
        BlockPos g = FleshSpread.ground(ow, col.getX(), col.getZ());
        if (!ow.getBlockState(g).getFluidState().isEmpty() || g.getY() <= ow.getMinY() + 8) return false;
        // the ground around the rim must be dry and fairly level
        int lo = g.getY(), hi = g.getY();
        // Twelve samples 30 degrees apart on the circle at RADIUS; k = 3 gives angle pi/2, offset
        // (0, 10).
        for (int k = 0; k < 12; k++) {
            double a = k * Math.PI / 6;
            BlockPos e = FleshSpread.ground(ow, col.getX() + (int) Math.round(Math.cos(a) * RADIUS),
                    col.getZ() + (int) Math.round(Math.sin(a) * RADIUS));
            if (!ow.getBlockState(e).getFluidState().isEmpty()) return false;
            lo = Math.min(lo, e.getY());
            hi = Math.max(hi, e.getY());
        }
        // The spread includes the centre's height and may be at most 5; samples from 62 to 68
        // differ by 6 and reject the column.
        if (hi - lo > DEPTH + 1) return false;
        // With unseen set, any player within 26 blocks of the column rejects it.
        return !unseen || ow.getNearestPlayer(col.getX() + 0.5, g.getY(), col.getZ() + 0.5, 26, false) == null;
    }

    /**
     * Does no suitability check of its own: tick calls suitable first, formAhead does not. Returns
     * the new nest's index.
     */
    public static int form(ServerLevel ow, BlockPos col, float yaw) {
        BlockPos g = FleshSpread.ground(ow, col.getX(), col.getZ());
        RandomSource r = ow.getRandom();
        int floorY = g.getY() - DEPTH;

        // Scans a square reaching 2 past RADIUS and splits it by distance d: the pit (d up to 10),
        // the lip (up to 11.6) and an outer ring turned to Flesh.
        for (int dx = -RADIUS - 2; dx <= RADIUS + 2; dx++) {
            for (int dz = -RADIUS - 2; dz <= RADIUS + 2; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                int x = g.getX() + dx, z = g.getZ() + dz;
                if (d <= RADIUS) {
                    // The floor rises with the square of d/RADIUS, giving a bowl: d = 5 gives
                    // floorY + 1, and d = 10 gives floorY + 4, level with the centre ground.
                    int f = floorY + (int) Math.round(DEPTH * (d / RADIUS) * (d / RADIUS));
                    BlockPos top = FleshSpread.ground(ow, x, z);
                    // Clears to 8 above whichever is higher, the local ground or the centre
                    // ground, so hills over the pit are cut away; blocks with block entities are
                    // left.
                    int clearTo = Math.max(top.getY(), g.getY()) + 8;
                    for (int y = f + 1; y <= clearTo; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        if (!ow.getBlockState(p).isAir() && !ow.getBlockState(p).hasBlockEntity())
                            ow.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                    // Three layers from f - 2 to f are lined; only the top one, y == f, gets the
                    // surface mix.
                    for (int y = f - 2; y <= f; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        if (!ow.getBlockState(p).hasBlockEntity())
                            ow.setBlock(p, lining(d, y == f, r), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                } else if (d <= RADIUS + 1.6) {
                    BlockPos top = FleshSpread.ground(ow, x, z);
                    int lipY = Math.max(top.getY(), g.getY());
                    // Fills from just above the local ground to the lip height, one block higher
                    // where d < 10.9: ground 63, centre 65 and d = 10.5 fill y 64 to 66.
                    for (int y = top.getY() + 1; y <= lipY + (d < RADIUS + 0.9 ? 1 : 0); y++)
                        ow.setBlock(new BlockPos(x, y, z), r.nextInt(3) == 0
                                ? ModRegistry.VEINED_STONE.get().defaultBlockState()
                                : ModRegistry.FLESH_MASS.get().defaultBlockState(),
                                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    // A pustule replaces the top lip block one time in nine, and only with air
                    // above it.
                    BlockPos lip = new BlockPos(x, lipY + (d < RADIUS + 0.9 ? 1 : 0), z);
                    if (r.nextInt(9) == 0 && ow.getBlockState(lip.above()).isAir())
                        ow.setBlock(lip, ModRegistry.FLESH_PUSTULE.get().defaultBlockState(),
                                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                } else {
                    // outside the lip the ground turns to Flesh, up to three layers deep
                    BlockPos top = FleshSpread.ground(ow, x, z);
                    // dy of 0, -1 and -2 touch the ground block and the two below it; convert
                    // gives null where a block stays as it is.
                    for (int dy = 0; dy > -3; dy--) {
                        BlockPos p = top.above(dy);
                        BlockState s = ow.getBlockState(p);
                        BlockState to = FleshSpread.convert(s, 3, r.nextFloat());
                        if (to != null) FleshSpread.place(ow, p, s, to);
                    }
                }
            }
        }

        // The centre of the floor; it is stored as the nest's position and the Broodmother stands
        // on it.
        BlockPos bottom = new BlockPos(g.getX(), floorY, g.getZ());

        // two rings of brood sacs on the floor, and two mouth vents near the edge
        sacRing(ow, g, floorY, 4.2, 5, yaw + 45);
        sacRing(ow, g, floorY, 7.4, 8, yaw + 60);
        for (int k = 0; k < 2; k++) {
            // The two vents sit on opposite sides along yaw, 1.2 blocks inside the rim, on the
            // bowl's surface.
            double a = Math.toRadians(yaw + k * 180.0F);
            BlockPos p = floorAt(ow, g, floorY, Math.cos(a) * (RADIUS - 1.2), Math.sin(a) * (RADIUS - 1.2));
            ow.setBlock(p, ModRegistry.MOUTH_VENT.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        // five ribs, 72 degrees apart
        for (int k = 0; k < 5; k++)
            rib(ow, g, floorY, Math.toRadians(yaw + 126 + k * 72 + 0), r);

        // four nerve stalks just outside the rim
        for (int k = 0; k < 4; k++) {
            // Radius 12.5 puts the stalks past the lip's outer edge at 11.6; each needs two air
            // blocks, and gets a second segment half the time.
            double a = Math.toRadians(yaw + k * 90 + 18);
            int x = g.getX() + (int) Math.round(Math.cos(a) * (RADIUS + 2.5));
            int z = g.getZ() + (int) Math.round(Math.sin(a) * (RADIUS + 2.5));
            BlockPos top = FleshSpread.ground(ow, x, z).above();
            if (ow.getBlockState(top).isAir() && ow.getBlockState(top.above()).isAir()) {
                ow.setBlock(top, ModRegistry.NERVE_STALK.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                if (r.nextBoolean()) ow.setBlock(top.above(), ModRegistry.NERVE_STALK.get().defaultBlockState(),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }

        // a ring of bone teeth around the pen
        arena(ow, g, yaw, r);

        // The index is read before the count is raised, so the first nest is 0 and the count
        // becomes 1.
        int n = count();
        HauntState.setBuilt(key(n), bottom);
        HauntState.setNumber(COUNT, n + 1);

        // The Broodmother stands on the floor block and is given the nest index n.
        Broodmother.grow(ow, Vec3.atBottomCenterOf(bottom.above()), yaw, n, false);

        // The sound and particles centre two blocks above the floor.
        Vec3 c = Vec3.atCenterOf(bottom.above(2));
        ow.playSound(null, c.x, c.y, c.z, ModRegistry.NEST_FORM.get(), SoundSource.HOSTILE, 12.0f,
                0.9f + r.nextFloat() * 0.15f);
        ow.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ModRegistry.FLESH_MASS.get().defaultBlockState()),
                c.x, c.y, c.z, 60, 5.0, 1.0, 5.0, 0.15);
        ow.sendParticles(ModRegistry.BLOOD_MIST.get(), c.x, c.y, c.z, 40, 4.0, 0.8, 4.0, 0.04);
        for (ServerPlayer p : ow.players())
            if (p.isAlive() && p.distanceToSqr(c) < 96 * 96) ShelterEvents.shake(p, 8);
        return n;
    }

    /** The pen around the nest's pit: natural blocks above the ring between the lip and the arena
     *  edge are cleared, then a ring of bone teeth on Flesh bases is raised at the edge, with the
     *  odd nerve stalk between them. */
    private static void arena(ServerLevel ow, BlockPos g, float yaw, RandomSource r) {
        // top is one above the centre ground, so clearing covers from two to 27 blocks above it.
        int top = g.getY() + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // clear natural blocks over the pen
        for (int dx = -ARENA - 1; dx <= ARENA + 1; dx++)
            for (int dz = -ARENA - 1; dz <= ARENA + 1; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Only the ring between the lip (11.6) and the arena edge (23.5) is cleared; the
                // pit and lip are left as form built them, and natural decides which blocks go.
                if (d <= RADIUS + 1.6 || d > ARENA + 0.5) continue;
                for (int y = top + 1; y <= top + 26; y++) {
                    m.set(g.getX() + dx, y, g.getZ() + dz);
                    BlockState s = ow.getBlockState(m);
                    if (!s.isAir() && !s.hasBlockEntity() && net.zensalio.worldgen.SurfaceSite.natural(s))
                        ow.setBlock(m, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
        // 16 teeth spaced 22.5 degrees apart, starting 11 degrees past yaw.
        int bones = 16;
        for (int k = 0; k < bones; k++) {
            double a = Math.toRadians(yaw + k * 360.0 / bones + 11); // offset off the ribs
            int x = g.getX() + (int) Math.round(Math.cos(a) * ARENA);
            int z = g.getZ() + (int) Math.round(Math.sin(a) * ARENA);
            BlockPos base = FleshSpread.ground(ow, x, z);
            ow.setBlock(base, ModRegistry.FLESH_MASS.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // Each tooth is 2 to 4 bone blocks on a Flesh base that replaces the ground block.
            int h = 2 + r.nextInt(3);
            for (int i = 1; i <= h; i++)
                ow.setBlock(base.above(i), Blocks.BONE_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            // The tip sits one above the column and one step outward, its axis along the larger of
            // cos and sin: a = 0 gives offset (1, 0, 0) and axis X.
            BlockPos tip = base.above(h + 1).offset((int) Math.round(Math.cos(a)), 0, (int) Math.round(Math.sin(a)));
            if (ow.getBlockState(tip).isAir())
                ow.setBlock(tip, Blocks.BONE_BLOCK.defaultBlockState().setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS,
                        Math.abs(Math.cos(a)) > Math.abs(Math.sin(a)) ? net.minecraft.core.Direction.Axis.X
                                : net.minecraft.core.Direction.Axis.Z),
                        Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);            // leaning tip, outward
            // pi/16 is half a tooth spacing (11.25 degrees), so each stalk falls midway to the
            // next tooth and appears half the time on air.
            double b = a + Math.PI / bones;                           // and a stalk between them
            int sx = g.getX() + (int) Math.round(Math.cos(b) * ARENA);
            int sz = g.getZ() + (int) Math.round(Math.sin(b) * ARENA);
            BlockPos s = FleshSpread.ground(ow, sx, sz).above();
            if (ow.getBlockState(s).isAir() && r.nextInt(2) == 0)
                ow.setBlock(s, ModRegistry.NERVE_STALK.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** A nest's floor: Flesh mass below the surface; on the surface, mass with the odd pustule
     *  near the centre, and veined stone, mass or Flesh turf further out. */
    private static BlockState lining(double d, boolean surface, RandomSource r) {
        // Every layer below the surface is plain mass.
        if (!surface) return ModRegistry.FLESH_MASS.get().defaultBlockState();
        double t = d / RADIUS;
        float roll = r.nextFloat();
        // t < 0.45 is the inner 45% of the radius, with 6% pustules. Further out, rolls give 25%
        // veined stone, 35% mass and 40% turf; d = 6 gives t = 0.6, and a roll of 0.5 gives mass.
        if (t < 0.45) return roll < 0.06f ? ModRegistry.FLESH_PUSTULE.get().defaultBlockState()
                : ModRegistry.FLESH_MASS.get().defaultBlockState();
        if (roll < 0.25f) return ModRegistry.VEINED_STONE.get().defaultBlockState();
        return roll < 0.60f ? ModRegistry.FLESH_MASS.get().defaultBlockState()
                : ModRegistry.FLESH_TURF.get().defaultBlockState();
    }

    /** The floor surface at offset (dx, dz) from the column centre. */
    private static BlockPos floorAt(ServerLevel ow, BlockPos g, int floorY, double dx, double dz) {
        // The same bowl formula as in form, so anything placed here lands on the lined surface; d
        // is taken before dx and dz are rounded.
        double d = Math.sqrt(dx * dx + dz * dz);
        int f = floorY + (int) Math.round(DEPTH * (d / RADIUS) * (d / RADIUS));
        return new BlockPos(g.getX() + (int) Math.round(dx), f, g.getZ() + (int) Math.round(dz));
    }

    /**
     * Places n sacs evenly around a circle of radius rad, starting at start degrees.
     */
    private static void sacRing(ServerLevel ow, BlockPos g, int floorY, double rad, int n, float start) {
        for (int k = 0; k < n; k++) {
            double a = Math.toRadians(start + k * 360.0 / n);
            BlockPos fl = floorAt(ow, g, floorY, Math.cos(a) * rad, Math.sin(a) * rad);
            // A floor block without a sturdy top face is replaced with mass so the sac has
            // something to rest on.
            if (!ow.getBlockState(fl).isFaceSturdy(ow, fl, net.minecraft.core.Direction.UP))
                ow.setBlock(fl, ModRegistry.FLESH_MASS.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            BlockPos at = fl.above();
            if (ow.getBlockState(at).isAir() || ow.getBlockState(at).canBeReplaced()) {
                // placed without neighbour updates; the scheduled tick starts the sac
                ow.setBlock(at, ModRegistry.BROOD_SAC.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                // Sacs start 20 to 39 ticks after placement, in place of the check onPlace scheduled.
                ow.getBlockTicks().clearArea(new net.minecraft.world.level.levelgen.structure.BoundingBox(at));
                ow.scheduleTick(at, ModRegistry.BROOD_SAC.get(), 20 + ow.getRandom().nextInt(20));
            }
        }
    }

    /** One rib: a bone curve rising from the rim and arching back in over the pit, with strands of
     *  hanging tissue under its upper part. */
    private static void rib(ServerLevel ow, BlockPos g, int floorY, double a, RandomSource r) {
        // The unit direction from the pit's centre out toward this rib's rim.
        double cx = Math.cos(a), cz = Math.sin(a);
        int rimY = g.getY() + 1;
        // quadratic Bezier in (distance from centre, y)
        double[] start = {RADIUS + 0.5, rimY - 1}, ctrl = {RADIUS - 1.5, rimY + 11}, end = {5, rimY + 7};
        BlockPos last = null;
        // 41 samples; skipping repeats keeps each block to one placement and one tissue roll.
        int steps = 40;
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps, u = 1 - t;
            double d = u * u * start[0] + 2 * u * t * ctrl[0] + t * t * end[0];
            double y = u * u * start[1] + 2 * u * t * ctrl[1] + t * t * end[1];
            BlockPos p = BlockPos.containing(g.getX() + 0.5 + cx * d, y, g.getZ() + 0.5 + cz * d);
            if (p.equals(last)) continue; // consecutive steps can land in the same block
            last = p;
            BlockState s = ow.getBlockState(p);
            // Only air, replaceable blocks or Flesh mass become bone; other solid blocks leave a
            // gap in the rib.
            if (s.isAir() || s.canBeReplaced() || s.is(ModRegistry.FLESH_MASS.get())) {
                // The rising lower part (t < 0.45) is vertical bone; the arch turns horizontal
                // along the rib's main direction.
                net.minecraft.core.Direction.Axis axis = t < 0.45 ? net.minecraft.core.Direction.Axis.Y
                        : (Math.abs(cx) > Math.abs(cz) ? net.minecraft.core.Direction.Axis.X : net.minecraft.core.Direction.Axis.Z);
                ow.setBlock(p, net.minecraft.world.level.block.Blocks.BONE_BLOCK.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.RotatedPillarBlock.AXIS, axis), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                if (t > 0.35 && r.nextInt(3) == 0) { // a strand of hanging tissue below the rib
                    int len = 1 + r.nextInt(2);
                    for (int k = 1; k <= len; k++) {
                        BlockPos h = p.below(k);
                        // A strand stops at the first non-air block, and never reaches 2 blocks
                        // above the centre floor or lower.
                        if (!ow.getBlockState(h).isAir() || h.getY() <= floorY + 2) break;
                        ow.setBlock(h, ModRegistry.HANGING_TISSUE.get().defaultBlockState(),
                                Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
    }

    /** The first time any player comes within 40 blocks of a standing nest, a hiss and three
     *  lines are played to the players nearby. */
    private static void watch(ServerLevel ow) {
        if (HauntState.hasMoment(SEEN)) return;
        for (int i : standing()) {
            BlockPos o = at(i);
            List<ServerPlayer> near = new ArrayList<>();
            for (ServerPlayer p : ow.players())
                if (p.isAlive() && !p.isSpectator() && p.blockPosition().closerThan(o, 40)) near.add(p);
            // moment is called only when someone is near; when it returns false this nest is
            // skipped.
            if (near.isEmpty() || !HauntState.moment(SEEN)) continue;

            MinecraftServer server = ow.getServer();
            Act2Events.staticHiss(near, 0.6f);
            // The lines come 10, 100 and 200 ticks later, to the same list of players gathered
            // here.
            Act2Events.later(server, 10, () -> Act2Events.say(near,
                    "a bed of them, round something in the middle. it's copying the flower."));
            Act2Events.later(server, 100, () -> Act2Events.say(near,
                    "the flower made seeds. the Flesh makes eggs. she's asleep in the bottom of that."));
            Act2Events.later(server, 200, () -> Act2Events.say(near,
                    "don't go near the sacs. and if you have the ash - she hates the ash."));
            // Only the first nest with players near it plays the lines.
            return;
        }
    }

    /** A nest dies: it is marked cleared, some Flesh around the spot withers, and the first clear
     *  has lines played to the players nearby. */
    public static void cleared(ServerLevel level, int nest, Vec3 pos) {
        if (nest >= 0) { // a negative index means no nest to mark
            HauntState.moment(clearedKey(nest));
        }

        List<ServerPlayer> near = new ArrayList<>();
        // Players within 64 blocks, compared squared.
        for (ServerPlayer p : level.players()) if (p.isAlive() && p.distanceToSqr(pos) < 64 * 64) near.add(p);
        // With no one near, the && stops before FIRST_CLEARED is touched, so a clear nobody
        // witnesses leaves the lines for a later clear.
        if (!near.isEmpty() && HauntState.moment(FIRST_CLEARED)) {
            MinecraftServer server = level.getServer();
            Act2Events.later(server, 60, () -> Act2Events.say(near,
                    "she grew round a seed of the flower. it's in what's left of her - still beating."));
            Act2Events.later(server, 150, () -> Act2Events.say(near,
                    "take it. the flower's seed knows the Flesh. hold it to you and you'll see them through anything."));
        }

        // exposed Flesh mass around the spot withers
        BlockPos c = BlockPos.containing(pos);
        RandomSource r = level.getRandom();
        // 18 random columns in the 7 by 7 square around the spot, repeats possible; each is
        // scanned upward from 2 below, and only its first exposed mass block withers.
        for (int k = 0; k < 18; k++) {
            int dx = r.nextInt(7) - 3, dz = r.nextInt(7) - 3;
            for (int dy = -2; dy <= 1; dy++) {
                BlockPos p = c.offset(dx, dy, dz);
                if (level.getBlockState(p).is(ModRegistry.FLESH_MASS.get()) && level.getBlockState(p.above()).isAir()) {
                    level.setBlock(p, ModRegistry.WITHERED_FLESH.get().defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    break;
                }
            }
        }
        level.sendParticles(ParticleTypes.SMOKE, pos.x, pos.y + 0.4, pos.z, 30, 2.0, 0.3, 2.0, 0.01);
    }

    /** Debug: form a nest the given number of blocks ahead of the player, facing back at them. */
    public static int formAhead(ServerPlayer p, int ahead) {
        ServerLevel lvl = p.level();
        // Pitch 0 keeps the direction level, so only the player's yaw decides where the nest goes.
        Vec3 look = Vec3.directionFromRotation(0, p.getYRot());
        BlockPos col = BlockPos.containing(p.getX() + look.x * ahead, 0, p.getZ() + look.z * ahead);
        // Loads the target chunk, since form skips the loaded-chunk checks in suitable.
        lvl.getChunk(col.getX() >> 4, col.getZ() >> 4);
        // Turning the yaw by 180 and wrapping it to -180..180 faces the nest back toward the
        // player.
        return form(lvl, col, net.minecraft.util.Mth.wrapDegrees(p.getYRot() + 180));
    }

}
