package net.zensalio.client;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.zensalio.ModRegistry;
import net.zensalio.entity.CathedralLight;

/**
 * Finds sky-lit glass by scanning the sections already loaded around the player and spawning one {@link CathedralLight} per
 * contiguous pane.
 *
 * <p>Rescanning happens every few seconds and each window is reconciled against the lights already spawned rather than despawned
 * and respawned. Lights whose glass disappears (e.g. chunk unloaded) are removed.</p>
 */
public final class GodRays
{
    private GodRays() {}

    private static final int SCAN_EVERY = 60;
    private static final int RADIUS_CHUNKS = 4;
    private static final int RADIUS_SECTIONS = 4;
    private static final int MAX_WINDOWS = 64;
    private static final int MAX_PANES = 96;

    // Client-only entity ids, counting down from a large negative value so they don't collide with server ids.
    private static int nextId = -1397227520;
    private static ClientLevel level;
    /** One light per window, keyed by the window's lowest pane and its facing — the rescan reuses these instead of respawning them. */
    private static final Map<Long, CathedralLight> LIGHTS = new HashMap<>();
    private static int timer;

    public static void tick(Minecraft mc)
    {
        ClientLevel lvl = mc.level;
        // A new or absent level invalidates every stored light, so the map is emptied without
        // touching its entities. Setting timer to 10 makes the first scan in the new level run on
        // the tenth call, this one included.
        if (lvl != level) { LIGHTS.clear(); level = lvl; timer = 10; }
        if (lvl == null || mc.player == null) return;
        // After that first scan, scans run every SCAN_EVERY (60) calls.
        if (--timer > 0) return;
        timer = SCAN_EVERY;
        // A scan that throws is dropped whole. The next attempt comes SCAN_EVERY calls later, and
        // LIGHTS keeps whatever the failed pass had already put in.
        try { scan(lvl, mc.player.blockPosition()); } catch (RuntimeException ignored) {}
    }

    /**
     * Direction of a sky angle (degrees) at a given tilt: {@code angle} swings the arc around the horizon axis, and
     * {@code tilt} rotates that arc out of the zenith plane.
     */
    public static Vec3 skyDir(float angleDegrees, float tiltDegrees)
    {
        double a = Math.toRadians(angleDegrees);
        double r = Math.toRadians(tiltDegrees);
        // Angle 0 with tilt 0 gives (0, 1, 0), straight up. Angle 90 gives (-1, 0, 0). A non-zero
        // tilt moves the zenith toward -Z: tilt 30 at angle 0 gives (0, 0.87, -0.5).
        return new Vec3(-Math.sin(a), Math.cos(a) * Math.cos(r), -Math.cos(a) * Math.sin(r));
    }

    /**
     * The direction a window's light travels: the opposite of {@code sky} (which points at the sun or moon), pushed at least
     * slightly downward and at least partly along the window's inward direction.
     */
    public static Vec3 lightInto(CathedralLight.Window w, Vec3 sky)
    {
        Vec3 l = sky.scale(-1);
        // Splits the light into its component along the inward direction and the rest. The rest is
        // forced to fall by at least 0.2, and the inward part is raised to at least 0.6. Sun
        // straight overhead gives 0.6 inward and -1 down before normalising.
        double in = l.dot(w.in);
        Vec3 along = l.subtract(w.in.scale(in));
        along = new Vec3(along.x, Math.min(along.y, -0.2), along.z);
        return along.add(w.in.scale(Math.max(in, 0.6))).normalize();
    }

    /**
     * How brightly a window's light shows for a given sky direction: a base level that rises with the sky height, blended toward
     * full as the light shines more directly into the window.
     */
    public static float facing(CathedralLight.Window w, Vec3 sky)
    {
        float f = (float) -sky.dot(w.in);
        // The base is 0.30 with the sky direction's y at 0.5 or below and 0.50 at 0.95 or above.
        // The blend starts at f = -0.08 and is full at f = 0.37.
        float shaded = 0.30F + 0.20F * smooth((float) (sky.y - 0.5) / 0.45F);
        return shaded + (1F - shaded) * smooth((f + 0.08F) / 0.45F);
    }

    /**
     * The sky this frame: the direction toward the dominant light source, how strong it is, and whether it is the moon. Sun and
     * moon follow {@link EnvironmentAttributes#SUN_ANGLE} and {@link EnvironmentAttributes#MOON_ANGLE}, tilted by
     * {@code ShaderCompat.sunPathRotation()}.
     */
    public record Sky(Vec3 dir, float strength, boolean moon) {}

    public static Sky sky(float partialTick)
    {
        Minecraft mc = Minecraft.getInstance();
        EnvironmentAttributeProbe probe = mc.gameRenderer.mainCamera().attributeProbe();
        float tilt = ShaderCompat.sunPathRotation();
        Vec3 sun = skyDir(probe.getValue(EnvironmentAttributes.SUN_ANGLE, partialTick), tilt);
        Vec3 moon = skyDir(probe.getValue(EnvironmentAttributes.MOON_ANGLE, partialTick), tilt);
        // Day ramps from 0 to 1 as the sun's y goes from -0.03 to 0.17.
        float day = smooth((float) (sun.y + 0.03) / 0.20F);
        // Night is weighted by (1 - day), so the moon only wins once the sun is low. A tie goes to
        // the sun.
        float night = smooth((float) (moon.y + 0.03) / 0.20F) * (1F - day);
        return day >= night ? new Sky(sun, day, false) : new Sky(moon, night, true);
    }

    // Find pane blocks, join contiguous runs into windows, then reconcile with the lights already spawned: reuse a matching light,
    // replace it only if its pane count or kind changed, and spawn only what's new. Anything not seen this pass is swept out.
    private static void scan(ClientLevel lvl, BlockPos at)
    {
        Block cathedralGlass = ModRegistry.CATHEDRAL_GLASS.get();
        Block mansionWindow = ModRegistry.MANSION_WINDOW.get();
        LongOpenHashSet found = new LongOpenHashSet();
        // An arithmetic shift by 4 floors, so negative coordinates map to the right chunk and
        // section. For example, -1 becomes -1, not 0.
        int pcx = at.getX() >> 4, pcz = at.getZ() >> 4, psy = at.getY() >> 4;

        // This covers 9 by 9 chunks, and within each only sections no more than RADIUS_SECTIONS
        // above or below the player.
        for (int cx = pcx - RADIUS_CHUNKS; cx <= pcx + RADIUS_CHUNKS; cx++)
        for (int cz = pcz - RADIUS_CHUNKS; cz <= pcz + RADIUS_CHUNKS; cz++)
        {
            LevelChunk chunk = lvl.getChunkSource().getChunk(cx, cz, false);
            if (chunk == null) continue;
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++)
            {
                int sy = lvl.getSectionYFromSectionIndex(i);
                LevelChunkSection section = sections[i];
                if (Math.abs(sy - psy) > RADIUS_SECTIONS || section == null || section.hasOnlyAir()) continue;
                // The palette check skips the 4096-block walk for sections that cannot hold either
                // glass.
                if (!section.maybeHas(s -> s.is(cathedralGlass) || s.is(mansionWindow))) continue;
                for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++)
                {
                    BlockState bs = section.getBlockState(x, y, z);
                    if (bs.is(cathedralGlass) || bs.is(mansionWindow))
                        found.add(BlockPos.asLong(cx * 16 + x, sy * 16 + y, cz * 16 + z));
                }
            }
        }

        Set<Long> seen = new HashSet<>();
        LongOpenHashSet left = new LongOpenHashSet(found);
        int windows = 0;
        // Regions left over once MAX_WINDOWS windows are built are never marked seen, so the sweep
        // below removes their lights.
        while (!left.isEmpty() && windows < MAX_WINDOWS)
        {
            LongArrayList pane = new LongArrayList();
            LongArrayList queue = new LongArrayList();
            long first = left.iterator().nextLong();
            // The first block fixes the region's kind. The flood only joins the same block, so
            // cathedral glass touching a mansion window forms two windows.
            Block kindBlock = lvl.getBlockState(BlockPos.of(first)).getBlock();
            int kind = (kindBlock == mansionWindow) ? 1 : 0;
            queue.add(first);
            left.remove(first);
            while (!queue.isEmpty())
            {
                long p = queue.removeLong(queue.size() - 1);
                pane.add(p);
                for (Direction d : Direction.values())
                {
                    long n = BlockPos.offset(p, d);
                    // Removing from left on enqueue keeps every block in at most one region. All
                    // six directions are followed, so vertical runs join too.
                    if (left.contains(n) && lvl.getBlockState(BlockPos.of(n)).is(kindBlock))
                    { left.remove(n); queue.add(n); }
                }
            }
            CathedralLight.Window w = window(lvl, pane, kind);
            // A region that is not a window still has its blocks consumed, and it does not count
            // toward MAX_WINDOWS.
            if (w == null) continue;
            windows++;
            long key = key(pane, w.in);
            seen.add(key);

            CathedralLight light = LIGHTS.get(key);
            // A live light is kept when its pane count and kind still match. The new Window is
            // then discarded, and the old one keeps its pane positions.
            if (light == null || light.isRemoved() || light.window.panes.length != w.panes.length || light.window.kind != w.kind)
            {
                if (light != null && !light.isRemoved()) lvl.removeEntity(light.getId(), Entity.RemovalReason.DISCARDED);
                light = new CathedralLight(ModRegistry.CATHEDRAL_LIGHT.get(), lvl);
                // Ids only ever decrease, so a light respawned under the same key still gets a
                // fresh id.
                light.setId(nextId--);
                light.place(w);
                lvl.addEntity(light);
                LIGHTS.put(key, light);
            }
            // This runs on every scan for reused and new lights alike, so beams follow the sun
            // between rescans.
            reach(lvl, light.window);
        }

        // Sweep any lights whose glass is no longer present.
        var it = LIGHTS.entrySet().iterator();
        while (it.hasNext())
        {
            var e = it.next();
            if (!seen.contains(e.getKey()))
            {
                if (!e.getValue().isRemoved()) lvl.removeEntity(e.getValue().getId(), Entity.RemovalReason.DISCARDED);
                it.remove();
            }
        }
    }

    private static long key(LongArrayList pane, Vec3 in)
    {
        long min = Long.MAX_VALUE;
        for (int i = 0; i < pane.size(); i++) min = Math.min(min, pane.getLong(i));
        // For an axis-aligned unit inward vector the offset is 14 for +X, 8 for -X, 18 for +Z and
        // 4 for -Z. This keeps the four facings of the same lowest block apart.
        return min * 31 + (long) (in.x * 3 + in.z * 7 + 11);
    }

    /**
     * Turns a glass region into a {@link CathedralLight.Window}, or {@code null} if it doesn't face lit sky. The inward direction
     * comes from a vote over every pane's neighbours on either side, so it works for windows on any side. A window must be flat
     * along X or Z and clearly darker on one side.
     */
    private static CathedralLight.Window window(ClientLevel lvl, LongArrayList pane, int kind)
    {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (int i = 0; i < pane.size(); i++)
        {
            long p = pane.getLong(i);
            int x = BlockPos.getX(p), y = BlockPos.getY(p), z = BlockPos.getZ(p);
            minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
            maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
        }
        Vec3 in = null; float best = 0;
        // A single-block column is flat on both axes. The stronger vote wins, and X wins a tie
        // because the comparison is strict.
        if (minX == maxX) { float v = inward(lvl, pane, Direction.Axis.X); if (Math.abs(v) > Math.abs(best)) { best = v; in = new Vec3(Math.signum(v), 0, 0); } }
        if (minZ == maxZ) { float v = inward(lvl, pane, Direction.Axis.Z); if (Math.abs(v) > Math.abs(best)) { best = v; in = new Vec3(0, 0, Math.signum(v)); } }
        // At least 30% net of the counted panes must agree on a side. Horizontal sheets are never
        // flat along X or Z alone, so they never qualify.
        if (in == null || Math.abs(best) < 0.3F) return null;

        // The step is ceil(n / MAX_PANES). For example, 200 panes give a step of 3, which keeps 67
        // of them. No more than MAX_PANES are ever kept.
        int n = pane.size(), step = Math.max(1, (n + MAX_PANES - 1) / MAX_PANES);
        List<Vec3> starts = new ArrayList<>();
        List<Float> shades = new ArrayList<>();
        for (int i = 0; i < n; i += step)
        {
            long p = pane.getLong(i);
            int x = BlockPos.getX(p), y = BlockPos.getY(p), z = BlockPos.getZ(p);
            // Each start sits at the pane centre, moved half a block inward onto the glass's inner
            // face.
            starts.add(new Vec3(x + 0.5 + in.x * 0.5, y + 0.5, z + 0.5 + in.z * 0.5));
            // The shade lies between 0.72 and 1.22. It depends only on position, so a pane keeps
            // its shade across rescans.
            shades.add(0.72F + 0.50F * hash(x * 7.13F + y * 3.31F + z * 5.77F));
        }
        float[] shade = new float[shades.size()];
        for (int i = 0; i < shade.length; i++) shade[i] = shades.get(i);
        AABB box = new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        return new CathedralLight.Window(in, starts.toArray(new Vec3[0]), shade, box,
                hash(minX * 0.37F + minY * 1.7F + minZ * 0.53F) * 100F, kind);
    }

    // Compare sky light on both sides of each pane along the axis; positive means the plus side is darker, i.e. the room lies that way.
    private static float inward(ClientLevel lvl, LongArrayList pane, Direction.Axis axis)
    {
        Direction plus = Direction.get(Direction.AxisDirection.POSITIVE, axis);
        int votePlus = 0, voteMinus = 0, count = 0;
        BlockPos.MutableBlockPos plusPos = new BlockPos.MutableBlockPos();
        BlockPos.MutableBlockPos minusPos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < pane.size(); i++)
        {
            long p = pane.getLong(i);
            plusPos.set(p).move(plus);
            minusPos.set(p).move(plus.getOpposite());
            // Only count panes where neither neighbour is solid.
            if (lvl.getBlockState(plusPos).isSolidRender() || lvl.getBlockState(minusPos).isSolidRender()) continue;
            count++;
            int la = lvl.getBrightness(LightLayer.SKY, plusPos), lb = lvl.getBrightness(LightLayer.SKY, minusPos);
            // A vote needs at least 9 sky light on the brighter side and a gap of at least 2.
            // Smaller differences count toward the total but vote neither way.
            if (Math.max(la, lb) >= 9)
            {
                if (la + 1 < lb) votePlus++; else if (lb + 1 < la) voteMinus++;
            }
        }
        if (count == 0) return 0F;
        // The result lies in [-1, 1], with 0 when no pane had two open neighbours.
        return (float) (votePlus - voteMinus) / count;
    }

    // Casts each pane's ray along the current light direction: how far it travels before hitting something solid, and the face
    // it lands on, or nothing.
    private static void reach(ClientLevel lvl, CathedralLight.Window w)
    {
        // Partial tick 0 uses the sky at the current tick; the result holds until the next scan.
        Sky sky = sky(0F);
        Vec3 l = lightInto(w, sky.dir());
        w.workedFor = l;
        final float REACH = 26.0F;
        for (int i = 0; i < w.panes.length; i++)
        {
            // The small inward nudge keeps the ray from starting on the pane's own face.
            Vec3 from = w.panes[i].add(w.in.scale(0.02));
            Vec3 to = from.add(l.scale(REACH));
            BlockHitResult hit = lvl.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, CollisionContext.empty()));
            if (hit.getType() == HitResult.Type.MISS) { w.reach[i] = REACH; w.landsOn[i] = null; }
            else
            {
                // A hit closer than 0.3 is reported as 0.3, so a beam never collapses to nothing.
                w.reach[i] = (float) Math.max(0.3, hit.getLocation().distanceTo(from));
                Direction face = hit.getDirection();
                w.landsOn[i] = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }

    /**
     * Eases each of a window's shown beam lengths toward its latest reach by {@code amount}; a beam not yet shown (negative)
     * snaps straight to its reach.
     */
    public static void ease(CathedralLight.Window w, float amount)
    {
        for (int i = 0; i < w.shown.length; i++)
            w.shown[i] = w.shown[i] < 0F ? w.reach[i] : Mth.lerp(amount, w.shown[i], w.reach[i]);
    }

    private static float smooth(float x)
    {
        x = Mth.clamp(x, 0F, 1F);
        // This is smoothstep on [0, 1]: smooth(0.5) = 0.5, and the slope is zero at both ends.
        return x * x * (3F - 2F * x);
    }

    // Deterministic [0,1) hash.
    private static float hash(float n)
    {
        // The result is always in [0, 1), and the same input always gives the same output.
        double x = Math.sin(n * 12.9898 + 4.1414) * 43758.5453;
        return (float) (x - Math.floor(x));
    }
}
