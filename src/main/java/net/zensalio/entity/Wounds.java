package net.zensalio.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Wounds on a creature. Each one is packed into a single int slot: where the
 * hit landed on the body, how bad it is, and a freshness counter the client
 * animates on.
 */
public final class Wounds {
    private Wounds() {}

    /** Wound slots carried per creature. When all are full, the least severe wound is replaced. */
    public static final int SLOTS = 6;

    // body regions; 0 is left free so an empty slot reads as no wound
    public static final int HEAD = 1, CHEST = 2, BELLY = 3, ARM_R = 4, ARM_L = 5;
    public static final int FOREARM_R = 6, FOREARM_L = 7, LEG_R = 8, LEG_L = 9, SHIN_R = 10, SHIN_L = 11;

    public static final int FRONT = 0, BACK = 1, RIGHT = 2, LEFT = 3;

    /** Health fraction below which a creature counts as badly hurt. */
    public static final float HURT_FROM = 0.42f;

    /* ===== wound word layout ===== */
    //   bits  0-3   region
    //   bits  4-5   face (0 front, 1 back, 2 right, 3 left, of the body)
    //   bits  6-11  u   (0-63 across the face, 0 = body-right)
    //   bits 12-17  v   (0-63 down the region, 0 = its top)
    //   bits 18-19  severity 1-3
    //   bits 20-27  roll  (8 bits)
    //   bits 28-30  freshness (3 bits, bumped each time a hit lands on the slot)
    //   bit  31     unused

    public static int region(int w)   { return w & 0xF; }
    public static int face(int w)     { return (w >> 4) & 0x3; }
    public static float u(int w)      { return ((w >> 6) & 0x3F) / 63f; }
    public static float v(int w)      { return ((w >> 12) & 0x3F) / 63f; }
    public static int severity(int w) { return (w >> 18) & 0x3; }
    /**
     * Maps the stored byte 0..255 onto about -0.7..0.7, so 0 gives -0.7 and 255 gives 0.7.
     */
    public static float roll(int w)   { return (((w >> 20) & 0xFF) / 255f - 0.5f) * 1.4f; }
    /**
     * The unsigned shift keeps bit 31 from spreading into the result; the 0x7 mask alone would
     * also give 0 to 7.
     */
    public static int fresh(int w)    { return (w >>> 28) & 0x7; }

    /** A wound is on the body's left if its region is a left limb, or, elsewhere, if it sits on the left face or the left half of the front or back. */
    public static boolean onLeft(int w) {
        int r = region(w);
        if (r == ARM_L || r == FOREARM_L || r == LEG_L || r == SHIN_L) return true;
        if (r == ARM_R || r == FOREARM_R || r == LEG_R || r == SHIN_R) return false;
        int f = face(w);
        // On the front and back faces, u runs from the body's right (0) to its left (1), so past
        // 0.5 is the left half.
        return f == LEFT || ((f == FRONT || f == BACK) && u(w) > 0.5f);
    }

    public static boolean isLeg(int w) { int r = region(w); return r == LEG_R || r == LEG_L || r == SHIN_R || r == SHIN_L; }

    private static int pack(int region, int face, float u, float v, int severity, int roll, int fresh) {
        // u and v are kept as 6-bit steps of 1/63, so u = 0.5 stores as 32. The client's exact
        // float compares work only because both sides are read back through the same quantization.
        int qu = net.minecraft.util.Mth.clamp(Math.round(u * 63f), 0, 63);
        int qv = net.minecraft.util.Mth.clamp(Math.round(v * 63f), 0, 63);
        // Severity is forced into 1..3, and open always passes a region of 1 or more, so a
        // recorded wound never packs to 0, which is the empty-slot value.
        return (region & 0xF) | ((face & 0x3) << 4) | (qu << 6) | (qv << 12)
                | ((net.minecraft.util.Mth.clamp(severity, 1, 3) & 0x3) << 18)
                | ((roll & 0xFF) << 20) | ((fresh & 0x7) << 28);
    }

    private static int worse(int w, int by) {
        // The raw roll bits are passed back unchanged. Freshness at 7 wraps to 0 under pack's
        // mask, which still differs from the old value.
        return pack(region(w), face(w), u(w), v(w), Math.min(3, severity(w) + by), (w >> 20) & 0xFF, fresh(w) + 1);
    }

    /** Records a hit as a wound, placed in the creature's own frame. */
    static void open(Act2Creature mob, net.minecraft.world.damagesource.DamageSource source, float amount) {
        net.minecraft.world.entity.Entity direct = source.getDirectEntity();
        // Damage with no direct entity, self-inflicted hits and client-side calls leave no wound.
        if (direct == null || direct == mob || !(mob.level() instanceof net.minecraft.server.level.ServerLevel level)) return;

        net.minecraft.world.phys.Vec3 hit = hitPoint(mob, source, direct);

        // lie it down against her OWN body, because that's the surface the wound sits on
        float yaw = mob.yBodyRot * Mth.DEG_TO_RAD;
        double dx = hit.x - mob.getX(), dz = hit.z - mob.getZ();
        // The hit is projected onto the body's facing (-sin, cos) and onto its right-hand axis, so
        // a positive side value means the creature's own right.
        double fwd = dx * -net.minecraft.util.Mth.sin(yaw) + dz * net.minecraft.util.Mth.cos(yaw);
        double side = dx * -net.minecraft.util.Mth.cos(yaw) + dz * -net.minecraft.util.Mth.sin(yaw);
        // The 0.2 floor keeps very thin boxes from blowing up side / half.
        double half = Math.max(0.2, mob.getBbWidth() * 0.5);
        float s = (float) net.minecraft.util.Mth.clamp(side / half, -1, 1);
        float h = (float) net.minecraft.util.Mth.clamp((hit.y - mob.getY()) / Math.max(0.5, mob.getBbHeight()), 0, 1);

        // A hit counts as a flank hit when the sideways offset clearly dominates. For example, fwd
        // 0.3 with side 0.4 gives 0.3 < 0.36, so it lands on a side face.
        int face; boolean flank = Math.abs(fwd) < Math.abs(side) * 0.9;
        if (flank) face = side >= 0 ? RIGHT : LEFT;
        else face = fwd >= 0 ? FRONT : BACK;

        // region from the hit height; the side bands and flank hits go to a limb
        int region; float v0, v1; boolean limb;
        if (h >= 0.82f)      { region = HEAD;  v0 = 0.82f; v1 = 1.0f; limb = false; }
        else if (h >= 0.60f) { limb = flank || Math.abs(s) > 0.66f; region = limb ? (s >= 0 ? ARM_R : ARM_L) : CHEST; v0 = 0.60f; v1 = 0.82f; }
        else if (h >= 0.45f) { limb = flank || Math.abs(s) > 0.70f; region = limb ? (s >= 0 ? FOREARM_R : FOREARM_L) : BELLY; v0 = 0.45f; v1 = 0.60f; }
        else if (h >= 0.22f) { region = s >= 0 ? LEG_R : LEG_L; v0 = 0.22f; v1 = 0.45f; limb = true; }
        else                 { region = s >= 0 ? SHIN_R : SHIN_L; v0 = 0.0f; v1 = 0.22f; limb = true; }

        net.minecraft.util.RandomSource rng = mob.getRandom();
        float u;
        // On a flank, a hit level with +half forward gives u = 0 and one at -half gives u = 1.
        if (flank)       u = 0.5f - (float) net.minecraft.util.Mth.clamp(fwd / half, -1, 1) * 0.5f;
        else if (limb)   u = 0.35f + rng.nextFloat() * 0.30f;          // down an arm or leg, not head-on into the joint
        else             u = (1f - s) * 0.5f;                          // 0 = their right side

        // v is inverted within the band so that 0 is the band's top. In the chest band, h = 0.82
        // gives v = 0 and h = 0.60 gives v = 1.
        float v = 1f - (h - v0) / (v1 - v0);
        // About ±0.06 of jitter is added, then the value is kept within 0.15..0.85 so wounds never
        // sit on a region edge.
        u = net.minecraft.util.Mth.clamp(u + (rng.nextFloat() - 0.5f) * 0.12f, 0.15f, 0.85f);
        v = net.minecraft.util.Mth.clamp(v + (rng.nextFloat() - 0.5f) * 0.12f, 0.15f, 0.85f);

        // Only hits of 10 or more open at severity 2. Severity 3 comes only from worsening.
        int sev = amount >= 10f ? 2 : 1;

        // the same hole again just gets worse rather than piling up pellets as separate holes
        int near = -1; float bestD = 0.45f;
        for (int i = 0; i < SLOTS; i++) {
            int w = mob.wound(i);
            if (w == 0 || region(w) != region || face(w) != face) continue;
            float d = Math.abs(u(w) - u) + Math.abs(v(w) - v);
            if (d < bestD) { bestD = d; near = i; }
        }

        if (near >= 0) {
            mob.setWound(near, worse(mob.wound(near), sev));
        } else {
            // a free slot, else the least severe wound gets forgotten
            int slot = -1;
            for (int i = 0; i < SLOTS && slot < 0; i++) if (mob.wound(i) == 0) slot = i;
            if (slot < 0) {
                slot = 0;
                // When every slot is full, ties in severity evict the lowest index.
                for (int i = 1; i < SLOTS; i++) if (severity(mob.wound(i)) < severity(mob.wound(slot))) slot = i;
            }
            // Freshness carries on from the slot's previous word, so a reused slot always changes.
            // An empty slot starts at 1.
            mob.setWound(slot, pack(region, face, u, v, sev, rng.nextInt(256), 1 + fresh(mob.wound(slot))));
        }

        // Light first hits stay silent. Heavier hits and repeats on an existing wound play the
        // sound.
        if (sev > 1 || near >= 0) {
            level.playSound(null, hit.x, hit.y, hit.z, net.zensalio.ModRegistry.CREATURE_WOUND.get(),
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.8f, 0.85f + rng.nextFloat() * 0.3f);
        }
    }

    /** Where a hurt actually landed, in world space. Projectiles and area damage have no swing to ask, so those line up velocity against the box. */
    private static net.minecraft.world.phys.Vec3 hitPoint(Act2Creature mob, net.minecraft.world.damagesource.DamageSource source, net.minecraft.world.entity.Entity direct) {
        net.minecraft.world.phys.AABB box = mob.getBoundingBox();
        // Damage whose owner differs from the direct entity is treated like a projectile even if
        // it isn't one.
        boolean projectile = direct instanceof net.minecraft.world.entity.projectile.Projectile
                || source.getEntity() != direct;

        if (!projectile && direct instanceof net.minecraft.world.entity.LivingEntity attacker) {
            net.minecraft.world.phys.Vec3 eye = attacker.getEyePosition();
            java.util.Optional<net.minecraft.world.phys.Vec3> ray = box.clip(eye, eye.add(attacker.getViewVector(1f).scale(8)));
            if (ray.isPresent()) return ray.get();
            // looking somewhere else. Put it on the hull, on their side, which is where the swing came from
            net.minecraft.world.phys.Vec3 ctr = box.getCenter();
            // The fallback height is 62% up the attacker, held inside the target's box.
            double y = net.minecraft.util.Mth.clamp(attacker.getY() + attacker.getBbHeight() * 0.62,
                    box.minY + 0.1, box.maxY - 0.05);
            net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(
                    attacker.getX() - ctr.x, 0, attacker.getZ() - ctr.z);
            // If the attacker stands on the box centre, there is no direction, so the hit sits on
            // the centre column.
            to = to.lengthSqr() < 1.0e-6 ? net.minecraft.world.phys.Vec3.ZERO
                    : to.normalize().scale(mob.getBbWidth() * 0.5);
            return new net.minecraft.world.phys.Vec3(ctr.x + to.x, y, ctr.z + to.z);
        }
        // a direct source that isn't living: the nearest point of the box to it
        if (!projectile) return clampInto(box, direct.position());

        net.minecraft.world.phys.Vec3 p = direct.position().add(0, direct.getBbHeight() * 0.5, 0);
        net.minecraft.world.phys.Vec3 vel = direct.getDeltaMovement();
        if (vel.lengthSqr() > 1.0e-4) {
            // The segment spans three ticks of motion on each side of the projectile's middle,
            // against a slightly inflated box.
            java.util.Optional<net.minecraft.world.phys.Vec3> ray = box.inflate(0.05)
                    .clip(p.subtract(vel.scale(3)), p.add(vel.scale(3)));
            if (ray.isPresent()) return ray.get();
        }
        return clampInto(box, p);
    }

    private static net.minecraft.world.phys.Vec3 clampInto(net.minecraft.world.phys.AABB box, net.minecraft.world.phys.Vec3 p) {
        return new net.minecraft.world.phys.Vec3(
                net.minecraft.util.Mth.clamp(p.x, box.minX, box.maxX),
                net.minecraft.util.Mth.clamp(p.y, box.minY, box.maxY),
                net.minecraft.util.Mth.clamp(p.z, box.minZ, box.maxZ));
    }

    /* ===== server tick: the slow meanness ===== */

    private static final int WORSEN_EVERY = 220;
    private static final Identifier LIMP = net.zensalio.ZensaLio.id("wounded_limp");

    static void serverTick(Act2Creature mob) {
        if (!mob.isAlive()) return;
        // The floor of 1 keeps a zero max health from dividing by zero.
        float f = mob.getHealth() / Math.max(1f, mob.getMaxHealth());

        // while bleeding or badly hurt, the worst wound that can still worsen goes up one level per period
        if ((mob.tickCount + mob.getId()) % WORSEN_EVERY == 0
                && (mob.bleedLevel() > 0 || f < HURT_FROM)) {
            // Adding the id spreads creatures across the 220-tick period so they don't all worsen
            // on one tick. A tie keeps the lower slot.
            int pick = -1;
            for (int i = 0; i < SLOTS; i++) {
                int w = mob.wound(i);
                if (w != 0 && severity(w) < 3 && (pick < 0 || severity(w) > severity(mob.wound(pick)))) pick = i;
            }
            if (pick >= 0) {
                int w = mob.wound(pick);
                // Freshness is left alone here, so the client does not spray for this worsening.
                mob.setWound(pick, pack(region(w), face(w), u(w), v(w), severity(w) + 1, (w >> 20) & 0xFF, fresh(w)));
            }
        }

        // and the body says so, checked every half second so we don't chase the health bar
        if ((mob.tickCount + mob.getId()) % 10 == 0) {
            AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) {
                // k runs from 0 at HURT_FROM up to 1 at a health fraction of 0.08.
                float k = f >= HURT_FROM ? 0f : Mth.clamp((HURT_FROM - f) / (HURT_FROM - 0.08f), 0f, 1f);
                // The modifier takes five levels between -0.08 and -0.28. For example, k = 0.5
                // rounds to 2 and gives -0.18.
                double slow = k <= 0f ? 0.0 : -0.08 - Math.round(k * 4) * 0.05;   // quantized or it re-applies forever
                AttributeModifier now = speed.getModifier(LIMP);
                if (slow == 0.0) {
                    if (now != null) speed.removeModifier(LIMP);
                } else if (now == null || Math.abs(now.amount() - slow) > 1.0e-4) {
                    // The modifier is only re-added when the level has actually changed.
                    speed.addOrUpdateTransientModifier(new AttributeModifier(LIMP, slow, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
            }
        }
    }

    /** How long the trail running down an open wound gets. The client eases its own copy toward this. */
    public static float runLength(int severity) {
        // Severity 0 or below, meaning an empty slot, has no trail.
        return severity <= 0 ? 0f : severity == 1 ? 3.0f : severity == 2 ? 5.5f : 8.5f;
    }

    /**
     * Client-side state the wound visuals animate from: trail lengths, spray
     * flags, the hurt pose, which leg limps and where the hand clutches.
     */
    static void clientTick(Act2Creature mob) {
        boolean first = !mob.clientWoundsSeen;
        mob.clientWoundsSeen = true;

        // trails ease toward their length rather than jumping to it
        for (int i = 0; i < SLOTS; i++) {
            int w = mob.wound(i), was = mob.clientWound[i];
            if (w != was) {
                boolean moved = region(w) != region(was) || face(w) != face(was)
                        || u(w) != u(was) || v(w) != v(was);
                if (first) {
                    // First sight of this creature: wounds it already has
                    // show their trails at full length.
                    mob.clientWoundRun[i] = runLength(severity(w));
                } else {
                    // A wound that moved restarts its trail from zero. A wound that only worsened
                    // keeps growing from where it was.
                    if (moved) mob.clientWoundRun[i] = 0;
                    // A new wound, or one that was just hit again, sprays.
                    // A wound that only worsened on its own does not.
                    if (w != 0 && (moved || fresh(w) != fresh(was))) mob.clientWoundSpray |= 1 << i;
                }
                mob.clientWoundRunPrev[i] = mob.clientWoundRun[i];
                mob.clientWound[i] = w;
            }
            float run = mob.clientWoundRun[i];
            mob.clientWoundRunPrev[i] = run;
            if (w != 0) {
                float max = runLength(severity(w));
                // Each tick the trail grows by at least 0.03 plus 2.5% of what remains, capped at
                // the target. Severity 3 from zero reaches about 0.24 after one tick. A lower
                // target snaps down at once.
                mob.clientWoundRun[i] = Math.min(max, run + 0.03f + Math.max(0f, max - run) * 0.025f);
            }
        }

        // how hurt she looks starts at the same threshold the server gates on
        float f = mob.getHealth() / Math.max(1f, mob.getMaxHealth());
        // The pose reaches full hurt at 0.12 rather than the server's 0.08.
        float target = Mth.clamp((HURT_FROM - f) / (HURT_FROM - 0.12f), 0f, 1f);
        // Smoothstep, so the pose eases in and out of the extremes.
        target = target * target * (3 - 2 * target);
        mob.clientHurtPrev = mob.clientHurt;
        mob.clientHurt += (target - mob.clientHurt) * 0.06f;

        // which leg hitches, and where the hand goes
        int worstLeg = 0, worstBody = 0;
        for (int i = 0; i < SLOTS; i++) {
            int w = mob.clientWound[i];
            if (w == 0) continue;
            if (isLeg(w)) {
                // A severity-0 start lets any leg wound win. Ties keep the earlier slot.
                if (severity(w) > severity(worstLeg)) worstLeg = w;
            } else if (region(w) != HEAD && severity(w) > severity(worstBody)) {
                worstBody = w;
            }
        }
        // Without a leg wound the limp side comes from the id, and without a
        // body wound the hand reaches for the centre.
        mob.clientLimpLeft = worstLeg != 0 ? onLeft(worstLeg) : (mob.getId() & 1) == 0;
        float across = 0.5f, high = 0f;
        if (worstBody != 0) {
            across = onLeft(worstBody) ? 0f : 1f;
            int r = region(worstBody);
            // Chest and upper-arm wounds draw the hand high, and everything else low.
            high = (r == CHEST || r == ARM_R || r == ARM_L) ? 1f : 0f;
        }
        mob.clientClutchAcross += (across - mob.clientClutchAcross) * 0.08f;
        mob.clientClutchHigh += (high - mob.clientClutchHigh) * 0.08f;
    }
}
