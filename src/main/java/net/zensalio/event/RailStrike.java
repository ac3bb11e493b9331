package net.zensalio.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.GreatFlower;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.TheWatcher;

/**
 * The weapons, for real.
 *
 * Firing starts the beam and plays the strike sounds to the shooter and
 * everyone nearby. Everything pullable within reach of the strike point is
 * caught at fire; from tick 400 it is drawn toward the point, and at tick 720
 * the strike lands: everything pullable in the column is killed or removed,
 * and the column's blocks are vaporized over the following ticks.
 */
public final class RailStrike {
    /** Blast radius at power 1. */
    public static final double RADIUS = 24.0;
    /** Reach of the field that catches entities at fire. */
    public static final double REACH = 250.0;
    /** Column blocks cleared per tick. */
    private static final int BLOCKS_PER_TICK = 4000;

    private RailStrike() {
    }

    /** A strike coming down: where it lands, who fired it, and what it pulls in. */
    private static final class Strike {
        final ResourceKey<Level> dim;
        final Vec3 at;
        final BlockPos pos;
        final boolean omni;
        final float power; // 1.0 for the Ray Gun, 4/3 for the Omni
        /**
         * Server tick count at fire; tick() measures age against the same counter.
         */
        final int start;
        final UUID owner;
        /**
         * Fixed at fire. Entities arriving later are not pulled, but the blast still hits them.
         */
        final java.util.List<Entity> caught;
        boolean blasted;

        Strike(ResourceKey<Level> dim, Vec3 at, boolean omni, float power, int start, UUID owner,
                java.util.List<Entity> caught) {
            this.dim = dim;
            this.at = at;
            this.pos = BlockPos.containing(at);
            this.omni = omni;
            this.power = power;
            this.start = start;
            this.owner = owner;
            this.caught = caught;
        }

        /** Blast radius, scaled by power. */
        double radius() {
            return RailStrike.RADIUS * power;
        }
    }

    /** The column in flight: which columns, how far along. Columns in unloaded chunks are retried for a while. */
    private static final class Vaporize {
        final ResourceKey<Level> dim;
        final BlockPos at;
        final java.util.List<int[]> columns = new java.util.ArrayList<>(); // {dx, dz, distance*100, rim}
        int next;
        int tries;

        Vaporize(ResourceKey<Level> dim, BlockPos at, double r) {
            this.dim = dim;
            this.at = at;
            // Ray Gun r = 24 scans a 49 × 49 square; Omni r = 32 scans 65 × 65.
            int n = net.minecraft.util.Mth.ceil(r);
            for (int dx = -n; dx <= n; dx++) {
                for (int dz = -n; dz <= n; dz++) {
                    double d = Math.sqrt(dx * dx + dz * dz);
                    if (d > r) {
                        continue;
                    }
                    // Distance is kept in hundredths so it sorts as an int. The rim is the outer
                    // 1.5 blocks: for r = 24, any d above 22.5.
                    columns.add(new int[]{dx, dz, (int) (d * 100), d > r - 1.5 ? 1 : 0});
                }
            }
            columns.sort((a, b) -> Integer.compare(a[2], b[2])); // the core first, then outward
        }
    }

    private static final List<Strike> STRIKES = new ArrayList<>();
    private static final List<Vaporize> JOBS = new ArrayList<>();

    /** A fresh session is a fresh region. */
    public static void clear() {
        STRIKES.clear();
        JOBS.clear();
    }

    /** Strikes still coming down. */
    public static int active() {
        return STRIKES.size();
    }

    /**
     * Fire. {@code at} is the strike point, {@code by} the shooter (caught
     * in the field too, and credited with the blast's damage).
     */
    public static void fire(ServerLevel level, Vec3 at, boolean omni, Entity by) {
        float power = omni ? 4.0f / 3.0f : 1.0f;
        // The field opens at fire and holds whatever was already near the strike point.
        java.util.List<Entity> caught = new java.util.ArrayList<>(level.getEntities(
                (Entity) null, new AABB(at, at).inflate(REACH), RailStrike::pullable));
        // The shooter is added even outside REACH or when not pullable; pull() still skips it if
        // spectating or held.
        if (by != null && !caught.contains(by)) {
            caught.add(by);
        }
        STRIKES.add(new Strike(level.dimension(), at, omni, power, level.getServer().getTickCount(),
                by == null ? null : by.getUUID(), caught));
        OrbitalBeam.rail(level, omni ? 4 : 3, at, power, by);
        for (ServerPlayer sp : level.players()) {
            // The shooter always hears it; others within 500 blocks, compared squared.
            if (sp == by || sp.distanceToSqr(at) < 500 * 500) {
                if (omni) {
                    sp.connection.send(new ClientboundSoundPacket(ModRegistry.OMNI_STRIKE_LOW.getHolder().orElseThrow(),
                            SoundSource.PLAYERS, sp.getX(), sp.getEyeY(), sp.getZ(), 1.0f, 1.0f, level.getRandom().nextLong()));
                }
                // Played at the listener, so everyone in range hears it at full volume.
                sp.connection.send(new ClientboundSoundPacket(
                        (omni ? ModRegistry.OMNI_STRIKE : ModRegistry.RAY_GUN_STRIKE).getHolder().orElseThrow(),
                        SoundSource.PLAYERS, sp.getX(), sp.getEyeY(), sp.getZ(), 1.0f, 1.0f, level.getRandom().nextLong()));
            }
        }
        ZensaLio.LOGGER.info("Static Hollow: a {} strike on {} {} {}",
                omni ? "Omni" : "Ray Gun", Mth.floor(at.x), Mth.floor(at.y), Mth.floor(at.z));
    }

    /** The field takes the living, items and orbs — and never the three milestone entities. */
    private static boolean pullable(Entity e) {
        return e.isAlive() && !e.isSpectator() && !EndingEvents.held(e)
                && !(e instanceof GreatBloom
                        || e instanceof GreatFlower
                        || e instanceof TheWatcher)
                && (e instanceof LivingEntity || e instanceof ItemEntity || e instanceof ExperienceOrb);
    }

    public static void tick(MinecraftServer server) {
        if (STRIKES.isEmpty() && JOBS.isEmpty()) {
            return;
        }
        int now = server.getTickCount();
        Iterator<Strike> it = STRIKES.iterator();
        while (it.hasNext()) {
            Strike s = it.next();
            ServerLevel level = server.getLevel(s.dim);
            // A strike whose level is gone is dropped without landing.
            if (level == null) {
                it.remove();
                continue;
            }
            int age = now - s.start;
            // Ticks 0–399 hold, 400–719 pull, and 720 lands. Removal comes first, so each strike
            // lands exactly once.
            if (age >= 720) {
                it.remove();
                blast(level, s);
            } else if (age >= 400) {
                pull(s, age);
            }
        }
        if (!JOBS.isEmpty()) {
            // Jobs run first in, first out. Later columns wait until the earlier job is finished
            // or dropped.
            vaporize(server, JOBS.get(0)); // one column job at a time
        }
    }

    /**
     * A pull toward the strike point, eased in over the hold and strongest
     * near the rim distance, capped so nothing is flung.
     */
    private static void pull(Strike s, int age) {
        // Rises from 0 at tick 400 to 1 at 700, and reaches about 1.06 by 719.
        float f = (age - 400) / 300.0f;
        double rim = 20.0 * s.power;
        for (Entity e : s.caught) {
            if (e.isRemoved() || !e.isAlive() || e.level().dimension() != s.dim
                    || e.isSpectator() || EndingEvents.held(e)) {
                continue;
            }
            Vec3 d = s.at.subtract(e.position());
            double len = d.length();
            // Avoids dividing by a near-zero length at the point itself.
            if (len < 1.0e-3) {
                continue;
            }
            // For a Ray Gun (rim 20) at f = 1: at 30 blocks, 4 / 10 = 0.4, giving a 0.1 push.
            // Within 0.25 of the rim it caps at 1.6, giving a 0.4 push. The push includes the
            // vertical.
            double mag = Math.min(1.0 / Math.max(0.25, Math.abs(len - rim)) * 4.0 * f, 1.6) * 0.25;
            Vec3 v = d.scale(mag / len);
            e.push(v.x, v.y, v.z);
            // Flags the new motion so clients receive it.
            e.needsSync = true;
        }
    }

    /**
     * Impact: everything pullable in the column is killed or removed, the
     * particles go up, the column's vaporization is queued and the landing is
     * reported. Stacked impacts blast and vaporize independently.
     */
    private static void blast(ServerLevel level, Strike s) {
        Vec3 at = s.at;
        double r = s.radius();
        // An owner who is offline or unloaded gives a damage source with no attacker.
        Entity by = s.owner == null ? null : level.getEntity(s.owner);
        DamageSource src = new DamageSource(level.registryAccess()
                .lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(OrbitalBeam.STRIKE_DAMAGE), by, by);
        // Lethal to the living anywhere in the column, top to bottom.
        AABB column = new AABB(at.x - r, level.getMinY() - 8, at.z - r, at.x + r, level.getMaxY() + 64, at.z + r);
        for (Entity e : level.getEntities((Entity) null, column, RailStrike::pullable)) {
            double dx = e.getX() - at.x, dz = e.getZ() - at.z;
            if (dx * dx + dz * dz > r * r) {
                continue;
            }
            if (e instanceof LivingEntity le) {
                // Damage far above any normal health, rather than a direct kill.
                le.hurtServer(level, src, 100000.0f);
            } else {
                e.discard(); // items and orbs are simply gone
            }
        }
        // The flash is white for the Omni, pale cyan for the Ray Gun.
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y + 2, at.z, 6, r * 0.4, 2, r * 0.4, 0);
        level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, s.omni ? 0xFFFFFFFF : 0xFF9EEDED),
                at.x, at.y + 2, at.z, 4, 1.0, 1.0, 1.0, 0);
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 4, at.z, 300, r * 0.5, 30.0, r * 0.5, 0.6);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 1, at.z, 300, r * 0.6, 4.0, r * 0.6, 1.4);
        JOBS.add(new Vaporize(s.dim, s.pos, r));
        EndingEvents.strikeLanded(level, at, by);
    }

    private static void vaporize(MinecraftServer server, Vaporize job) {
        ServerLevel level = server.getLevel(job.dim);
        if (level == null) {
            JOBS.remove(job);
            return;
        }
        // Stopping one above the minimum leaves the bottom layer.
        int min = level.getMinY() + 1; // the bottom layer stays
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int removed = 0;
        java.util.List<int[]> later = new java.util.ArrayList<>(); // columns whose chunk wasn't loaded
        BlockState air = Blocks.AIR.defaultBlockState();
        // The budget is checked per column and a started column always finishes, so a tick can
        // exceed 4000 by one column.
        while (job.next < job.columns.size() && removed < BLOCKS_PER_TICK) {
            int[] c = job.columns.get(job.next++);
            int x = job.at.getX() + c[0];
            int z = job.at.getZ() + c[1];
            if (!level.isLoaded(m.set(x, job.at.getY(), z))) {
                later.add(c);
                continue;
            }
            // 291 and 306 are block-update flags.
            int flags = c[3] == 1 ? 291 : 306; // only the rim columns update their neighbours
            int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            for (int y = top; y >= min; y--) {
                m.set(x, y, z);
                var st = level.getBlockState(m);
                if (st.isAir() || st.getDestroySpeed(level, m) < 0.0f) {
                    continue; // unbreakable blocks stay
                }
                level.setBlock(m, air, flags);
                removed++;
            }
        }
        // Revisit columns whose chunk wasn't loaded, for a bounded number of passes so one unloadable column
        // can't keep the job alive forever.
        if (!later.isEmpty() && job.tries < 30) {
            job.tries++;
            // Deferred columns go after the queued ones. tries counts calls that deferred
            // anything, so after 30 such calls still-unloaded columns are dropped.
            job.columns.addAll(later);
        }
        if (job.next >= job.columns.size()) {
            JOBS.remove(job);
            ZensaLio.LOGGER.info("Static Hollow: the strike's column at {} {} is gone",
                    job.at.getX(), job.at.getZ());
        }
    }

    /** @debug */
    public static String describe() {
        return String.format("Strikes: %d coming down, %d columns going", STRIKES.size(), JOBS.size());
    }
}
