package net.zensalio.sound;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * The single room-tracing pass that early reflections are taken from.
 *
 * <p>Rays are cast from the source in rings around it plus one straight up.
 * Hits on the non-upward rays become reflection taps; the upward rays only say
 * how open the space above is. The source is first lifted out of any block it
 * sits in.
 */
public final class EchoPaths {

    /** ray length in blocks */
    public static final double REACH = 144;
    /** hits closer than this are not used as reflections */
    public static final double NEAREST = 8;
    /** metres/s */
    public static final double SPEED = 343;

    /**
     * Hits whose delays are within 0.07 s of a group's first hit merge into one tap.
     */
    private static final double MERGE = 0.07;
    private static final Vec3[] RAYS;
    private static final boolean[] UP;
    static {
        List<Vec3> r = new ArrayList<>();
        List<Boolean> u = new ArrayList<>();
        // 32 rays in all: 27 reflection rays at 0, 12 and 28 degrees, plus 5 upward (the 55-degree
        // ring and straight up). The turn offsets keep neighbouring rings from lining up.
        ring(r, u, 0, 12, 0.0, false);
        ring(r, u, 12, 9, 0.3, false);
        ring(r, u, 28, 6, 0.15, false);
        ring(r, u, 55, 4, 0.4, true);
        r.add(new Vec3(0, 1, 0));
        u.add(true);
        RAYS = r.toArray(new Vec3[0]);
        UP = new boolean[u.size()];
        for (int i = 0; i < UP.length; i++) UP[i] = u.get(i);
    }

    private EchoPaths() {}

    /**
     * Adds n unit vectors at elev degrees, 360/n degrees apart and rotated by turn steps; n=9,
     * turn 0.3 starts at 12 degrees.
     */
    private static void ring(List<Vec3> r, List<Boolean> u, double elev, int n, double turn, boolean up) {
        double e = Math.toRadians(elev);
        for (int i = 0; i < n; i++) {
            double a = (i + turn) * Math.PI * 2 / n;
            r.add(new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a)));
            u.add(up);
        }
    }

    /** @param delay seconds, @param from where the image appears to come from */
    public record Tap(Vec3 from, double delay, float gain, double distance) {}

    /**
     * {@code open} is the fraction of upward rays that miss or hit beyond 48 blocks.
     * {@code far} is the fraction of near-level rays (elevation under about 3 deg)
     * that hit a surface at 24 blocks or more.
     */
    public record Result(List<Tap> taps, float open, float far, boolean outdoors) {}

    public static Result trace(Level level, Vec3 source, Vec3 listener, int max) {
        Vec3 s = clear(level, source);
        double direct = s.distanceTo(listener);
        List<double[]> h = new ArrayList<>();
        int upRays = 0, upOpen = 0, levelRays = 0, levelFar = 0;
        for (int i = 0; i < RAYS.length; i++) {
            Vec3 dir = RAYS[i];
            // Directions are unit length, so end is exactly REACH blocks out.
            Vec3 end = s.add(dir.scale(REACH));
            BlockHitResult hit = level.clip(new ClipContext(s, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            boolean miss = hit.getType() != HitResult.Type.BLOCK;
            // A miss counts as REACH, so an upward miss always counts as open.
            double d = miss ? REACH : hit.getLocation().distanceTo(s);
            if (UP[i]) {
                upRays++;
                if (miss || d > 48) upOpen++;
                continue;
            }
            // With the current rings only the 12 horizontal rays qualify (sin 12° ≈ 0.21), so far
            // moves in steps of 1/12.
            if (dir.y < 0.05) {
                levelRays++;
                // Unlike open, misses never count as far.
                if (!miss && d >= 24) levelFar++;
            }
            // Misses and near hits still fed the counts above but give no tap.
            if (miss || d < NEAREST) continue;
            BlockPos bp = hit.getBlockPos();
            BlockState st = level.getBlockState(bp);
            float refl = reflectivity(st);
            Direction face = hit.getDirection();
            // Absolute cosine between ray and face normal: head-on gives incidence 1.0, grazing
            // falls toward 0.25.
            double facing = Math.abs(face.getStepX() * dir.x + face.getStepY() * dir.y + face.getStepZ() * dir.z);
            float incidence = (float) (0.25 + 0.75 * facing * facing);
            // Moved half a block off the face so the sight check to the listener starts outside
            // the struck block.
            Vec3 p = hit.getLocation().add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
            double back = p.distanceTo(listener);
            BlockHitResult seen = level.clip(new ClipContext(p, listener, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
            // A blocker within 1 block of the listener is ignored; occluded paths keep 30% gain.
            float shadow = seen.getType() == HitResult.Type.BLOCK && seen.getLocation().distanceToSqr(listener) > 1 ? 0.3f : 1f;
            // nearer surfaces reflect more strongly
            float spread = (float) Math.max(0.12, Math.min(1.0, 10.0 / (d + 4)));
            // Spread: d=8 gives 10/12 ≈ 0.83 and the 0.12 floor applies from about 79 blocks; the
            // 1.0 cap is never hit since d ≥ 8.
            float g = refl * incidence * shadow * spread;
            // Extra path over the direct sound; d=10, back=15, direct=8 gives 17/343 ≈ 0.050 s.
            // Clamped so a path no longer than the direct one yields 0.
            double delay = Math.max(0, d + back - direct) / SPEED;
            // Weak images and ones arriving within 45 ms of the direct sound are dropped.
            if (g < 0.04f || delay < 0.045) continue;
            // Layout: {delay, gain, x, y, z, back}.
            h.add(new double[]{delay, g, p.x, p.y, p.z, back});
        }
        // Ascending delay is needed by the windowing below.
        h.sort((a, b) -> Double.compare(a[0], b[0]));

        // each ray strikes a different point of the same wall, so the raw list
        // stutters. Energies add within the window; the position comes from the
        // strongest contributor, not the earliest.
        List<Tap> taps = new ArrayList<>();
        for (int i = 0; i < h.size();) {
            double t0 = h.get(i)[0];
            double e = 0, best = -1;
            double[] pk = h.get(i);
            int j = i;
            // The window is measured from the group's first delay, not chained. j starts at i, so
            // every pass consumes at least one hit.
            for (; j < h.size() && h.get(j)[0] - t0 < MERGE; j++) {
                double[] t = h.get(j);
                // Energies add: two hits of 0.5 give sqrt(0.5) ≈ 0.71, capped at 1.
                e += t[1] * t[1];
                if (t[1] > best) {
                    best = t[1];
                    pk = t;
                }
            }
            // Delay and position come from the strongest hit, not from t0.
            taps.add(new Tap(new Vec3(pk[2], pk[3], pk[4]), pk[0], (float) Math.min(1, Math.sqrt(e)), pk[5]));
            i = j;
        }

        // loudest first: when two images arrive at near-equal delay, the weaker
        // one is dropped rather than kept as an audible second echo.
        taps.sort((a, b) -> Float.compare(b.gain, a.gain));
        // max must not be negative, or subList throws.
        List<Tap> out = new ArrayList<>(taps.subList(0, Math.min(max, taps.size())));
        // Drops a tap only if a strictly louder one lies within 0.10 s; equal gains both stay.
        out.removeIf(t -> out.stream().anyMatch(o -> o != t && o.gain > t.gain && Math.abs(o.delay - t.delay) < 0.10));

        // No upward rays gives 0 rather than dividing by zero.
        float open = upRays == 0 ? 0 : (float) upOpen / upRays;
        float far = levelRays == 0 ? 0 : (float) levelFar / levelRays;
        // the sky itself says the most, for free, about being in or out
        boolean outdoors = level.canSeeSky(BlockPos.containing(s).above());
        return new Result(out, open, far, outdoors);
    }

    /** lifts the point by up to 1.5 blocks until it is outside any collision shape */
    private static Vec3 clear(Level level, Vec3 at) {
        // Tries offsets 0, 0.5, 1.0 and 1.5 blocks.
        for (int k = 0; k < 4; k++) {
            Vec3 p = at.add(0, k * 0.5, 0);
            if (level.getBlockState(BlockPos.containing(p)).getCollisionShape(level, BlockPos.containing(p)).isEmpty()) return p;
        }
        // If all four are inside a shape, the unlifted point is used.
        return at;
    }

    /**
     * Tags are checked before sound type, so leaves and wool keep their values whatever sound they
     * use. Results range from 0.08 to 0.95, and unlisted sounds get 0.6.
     */
    public static float reflectivity(BlockState st) {
        if (st.is(BlockTags.LEAVES)) return 0.22f;
        if (st.is(BlockTags.WOOL) || st.is(BlockTags.WOOL_CARPETS)) return 0.08f;
        SoundType t = st.getSoundType();
        // hard stone and metal surfaces reflect the most
        if (t == SoundType.STONE || t == SoundType.DEEPSLATE || t == SoundType.DEEPSLATE_BRICKS
                || t == SoundType.DEEPSLATE_TILES || t == SoundType.POLISHED_DEEPSLATE || t == SoundType.NETHER_BRICKS
                || t == SoundType.MUD_BRICKS || t == SoundType.TUFF || t == SoundType.BASALT || t == SoundType.CALCITE
                || t == SoundType.DRIPSTONE_BLOCK || t == SoundType.NETHERITE_BLOCK || t == SoundType.METAL
                || t == SoundType.COPPER || t == SoundType.IRON || t == SoundType.ANVIL || t == SoundType.BONE_BLOCK
                || t == SoundType.AMETHYST || t == SoundType.LODESTONE || t == SoundType.CHAIN
                || t == SoundType.LANTERN) return 0.95f;
        if (t == SoundType.GLASS) return 0.8f;
        if (t == SoundType.WOOD || t == SoundType.NETHER_WOOD || t == SoundType.CHERRY_WOOD
                || t == SoundType.BAMBOO_WOOD || t == SoundType.STEM) return 0.55f;
        if (t == SoundType.SNOW || t == SoundType.POWDER_SNOW || t == SoundType.MOSS
                || t == SoundType.MOSS_CARPET || t == SoundType.SLIME_BLOCK || t == SoundType.HONEY_BLOCK
                || t == SoundType.WOOL || t == SoundType.SAND || t == SoundType.SOUL_SAND
                || t == SoundType.SOUL_SOIL) return 0.15f;
        if (t == SoundType.GRASS || t == SoundType.GRAVEL || t == SoundType.ROOTED_DIRT || t == SoundType.MUD
                || t == SoundType.WET_GRASS || t == SoundType.PACKED_MUD || t == SoundType.NYLIUM) return 0.4f;
        return 0.6f;
    }
}
