package net.zensalio.event;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.HollowRift;
import net.zensalio.entity.Infected;
import net.zensalio.entity.ThrownHook;
import net.zensalio.item.HollowWeaponItem;

/**
 * The active abilities of the Hollow weapons and their on-hit effects: the tenderizer's slam, the
 * needle's vanish, the thrown hook, the knuckles' hurl, the glaive's leap, the fire axe's ground
 * split, the claws' pounce and the shears' thorns and lattice. Effects resolve server-side; the
 * pending ones are advanced by {@link #tick()}.
 */
public final class WeaponAbilities {

    /** Shared cooldown of the weapon abilities. */
    static final int ABILITY_COOLDOWN = 200;

    /** Hotbar cooldown after throwing the hook — short, so it can be recalled soon after. */
    static final int HOOK_COOLDOWN = 12;

    public static final int HOOK_RETURN_COOLDOWN = ABILITY_COOLDOWN;

    static final int CHOP_COOLDOWN = ABILITY_COOLDOWN, SLAM_COOLDOWN = ABILITY_COOLDOWN,
            UNSEEN_COOLDOWN = ABILITY_COOLDOWN,
            UNSEEN_TICKS = 6 * 20;             // ticks a shadow-stepped player stays unseen

    // The knuckles' hurl: anything taller or tougher than this can't be lifted.
    private static final float HURL_MAX_HEIGHT = 3.0F;
    private static final float HURL_MAX_HEALTH = 150.0F;
    static final int HURL_COOLDOWN = ABILITY_COOLDOWN;
    private static final int HURL_HOLD = 8;    // ~0.4s of windup before the throw leaves the hand

    private WeaponAbilities() {}

    private static Holder<MobEffect> tenderized() {
        // This throws if the effect has not been registered.
        return (Holder) ModRegistry.TENDERIZED.getHolder().orElseThrow();
    }

    private static Holder<MobEffect> unseen() {
        return (Holder) ModRegistry.UNSEEN.getHolder().orElseThrow();
    }

    private static Holder<MobEffect> bleeding() {
        return (Holder) ModRegistry.BLEEDING.getHolder().orElseThrow();
    }

    /**
     * Fire the active ability of {@code kind}. Returns true if the kind has one. On the server
     * this applies the effect and starts the cooldown; on the client only the glaive's and the
     * claws' launch is applied.
     */
    public static boolean use(HollowWeaponItem.Kind kind, Level level, Player player, ItemStack stack) {
        switch (kind) {
            // Kinds not listed have no active ability and return false before any side effect.
            case FIRE_AXE, HOOK, TENDERIZER, NEEDLE, GLAIVE, CLAWS, SHEARS, BLOOMSHEARS, KNUCKLES -> {}
            default -> { return false; }
        }
        if (level instanceof ServerLevel server) {
            switch (kind) {
                case FIRE_AXE      -> { JOBS.add(new Split(server, player));    cooldown(player, stack, CHOP_COOLDOWN); }
                case HOOK          -> {
                    // A hook already out is recalled instead of throwing another.
                    ThrownHook out = ThrownHook.of(player);
                    // Recalling starts no cooldown, only the reel sound.
                    if (out != null) {
                        out.recall();
                        play(server, player, ModRegistry.WEAPON_HOOK_REEL.get(), 0.8F, 1.1F);
                    } else {
                        ThrownHook.throwFrom(server, player);
                        stack.setDamageValue(1);
                        play(server, player, ModRegistry.WEAPON_HOOK_THROW.get(), 1f, 1f);
                        cooldown(player, stack, HOOK_COOLDOWN);
                    }
                }
                case TENDERIZER    -> { slam(server, player);                   cooldown(player, stack, SLAM_COOLDOWN); }
                case NEEDLE        -> { vanish(server, player);                 cooldown(player, stack, UNSEEN_COOLDOWN); }
                case GLAIVE        -> {
                    // A second leap by the same player replaces the pending one.
                    LEAPS.put(player, new Leap(server));                             // watch for the landing
                    // Thirty-six ticks of slow falling, with no particles or icon, carry the leap.
                    // The landing removes what is left.
                    player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 36, 0, false, false, false));
                    play(server, player, ModRegistry.WEAPON_GLAIVE_LEAP.get(), 1f, 1f);
                    // The lunge shows where it came from: a soot bloom at the feet.
                    server.sendParticles(ModRegistry.HELL_EMBER.get(), player.getX(), player.getY() + 0.2,
                            player.getZ(), 24, 0.4, 0.1, 0.4, 0.08);
                    server.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), player.getY() + 0.2,
                            player.getZ(), 8, 0.4, 0.1, 0.4, 0.02);
                    cooldown(player, stack, LEAP_COOLDOWN);
                }
                case CLAWS         -> {
                    JOBS.add(new Pounce(server, player));
                    play(server, player, ModRegistry.WEAPON_CLAWS_POUNCE.get(), 1f, 1f);
                    cooldown(player, stack, POUNCE_COOLDOWN);
                }
                case SHEARS        -> {
                    JOBS.add(new Thorns(server, player));
                    play(server, player, ModRegistry.SHEARS_PRUNE.get(), 1f, 1f);
                    cooldown(player, stack, THORNS_COOLDOWN);
                }
                case BLOOMSHEARS   -> { lattice(server, player); play(server, player, ModRegistry.BLOOMSHEARS_LATTICE.get(), 1f, 1f); cooldown(player, stack, ABILITY_COOLDOWN); }
                // A miss costs only 10 ticks of cooldown. Any catch or blow costs the full
                // cooldown.
                case KNUCKLES      -> cooldown(player, stack, hurl(server, player) ? ABILITY_COOLDOWN : 10);
                default -> { }
            }
        } else if (kind == HollowWeaponItem.Kind.GLAIVE || kind == HollowWeaponItem.Kind.CLAWS) {
            launch(kind, player);
        }
        return true;
    }

    /**
     * The knuckles' grab: latch onto the nearest target in front, then carry and hurl it. Targets
     * too tall or too tough to lift take a full blow instead.
     */
    private static boolean hurl(ServerLevel level, Player player) {
        // Latch on an adjacent target within a short cone in front of the player.
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves no horizontal look, so the cone falls back to +Z.
        flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.normalize();
        LivingEntity best = null;
        double bestD = 3.6;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3.6, 1.5, 3.6))) {
            if (!WeaponEffects.fairGame(e, player) || !player.hasLineOfSight(e)) {
                continue;
            }
            Vec3 to = e.position().subtract(player.position()).multiply(1, 0, 1);
            double d = to.length() - e.getBbWidth() * 0.5;
            // A target within half a block counts from any direction, because its direction is
            // unreliable that close. Otherwise it must lie within about 57° of the flat look.
            // Distance is measured to the near edge of the target's width, so wide targets reach
            // farther.
            if (d < bestD && (to.lengthSqr() < 0.25 || to.normalize().dot(flat) > 0.55)) {
                bestD = d;
                best = e;
            }
        }
        play(level, player, ModRegistry.KNUCKLES_GRAB.get(), 1f, 1f);
        // The grab sound plays even on a miss.
        if (best == null) {
            return false;
        }
        // Anything taller than 3 blocks or with more than 150 max health can't be lifted. It takes
        // a blow at the player's full attack damage instead.
        if (best.getBbHeight() > HURL_MAX_HEIGHT || best.getMaxHealth() > HURL_MAX_HEALTH) {
            // Too big to lift: the grab lands as a full blow and staggers the target instead.
            best.hurtServer(level, player.damageSources().playerAttack(player), (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
            stagger(best, player);
            burst(level, ModRegistry.BLOOD_DROP.get(), best, 12, 0.2);
            play(level, best, ModRegistry.KNUCKLES_HIT.get(), 1.2F, 0.8F);
            return true;
        }
        // The catch itself deals a fixed 3. Navigation is stopped so the mob doesn't walk out of
        // the grip before the carry starts.
        best.hurtServer(level, player.damageSources().playerAttack(player), 3f);
        if (best instanceof Mob m) {
            m.getNavigation().stop();
        }
        JOBS.add(new Hurl(level, player, best));
        return true;
    }

    /** The carry: hold the catch in front, then after a short hold heave it airborne in an arc. */
    private static final class Hurl implements Job {
        private final ServerLevel level;
        private final Player player;
        private final LivingEntity held;
        private int age;

        Hurl(ServerLevel level, Player player, LivingEntity held) {
            this.level = level;
            this.player = player;
            this.held = held;
        }

        @Override
        public boolean step() {
            age++;
            if (!player.isAlive() || player.level() != level || !held.isAlive() || held.level() != level) {
                return true;                       // dropped, dead, or elsewhere — the grip's gone
            }
            Vec3 look = player.getLookAngle();
            // Age is 1 on the first step, so the carry lasts seven ticks and the throw leaves on
            // the eighth.
            if (age < HURL_HOLD) {
                // Shoulder height, at arm's reach: ease the carry onto a point in front. needsSync
                // is set every tick so the movement reaches the clients.
                Vec3 hold = player.getEyePosition()
                        .add(look.multiply(1, 0, 1).normalize().scale(1.4 + held.getBbWidth() * 0.5))
                        .add(0, -held.getBbHeight() * 0.45, 0);
                // Each tick closes 45% of the gap to the hold point, easing the catch into place
                // instead of snapping it there.
                held.setDeltaMovement(hold.subtract(held.position()).scale(0.45));
                held.needsSync = true;
                held.resetFallDistance();
                if (held instanceof Mob m) {
                    m.getNavigation().stop();      // keep their own AI from walking them out of the grip
                }
                return false;
            }
            // Throw: an arcing fling along the sight line, weakened by knockback resistance.
            Vec3 dir = new Vec3(look.x, Math.max(look.y, -0.05), look.z).normalize();
            // The result is never below 0.25, so even full knockback resistance leaves a quarter
            // of the horizontal fling. A resistance of 0.4 leaves 0.6.
            double k = Math.max(0.25, 1.0 - held.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            // The vertical part is at least 0.42, so every throw arcs.
            held.setDeltaMovement(dir.x * 1.15 * k, 0.42 + Math.max(0, dir.y) * 0.7, dir.z * 1.15 * k);
            held.needsSync = true;
            play(level, player, ModRegistry.KNUCKLES_HURL.get(), 1.1F, 1f);
            JOBS.add(new Flight(level, player, held));
            return true;
        }
    }

    /** A hurled body in the air: hit whoever it carries into, then a slap on landing. */
    private static final class Flight implements Job {
        // Ticks before the flight is given up.
        private static final int MAX = 40;

        private final ServerLevel level;
        private final Player player;
        private final LivingEntity flying;
        private final Set<LivingEntity> struck = new HashSet<>();
        private int age;

        Flight(ServerLevel level, Player player, LivingEntity flying) {
            this.level = level;
            this.player = player;
            this.flying = flying;
            // The thrower and the body itself are excluded from the hits.
            struck.add(flying);
            struck.add(player);
        }

        @Override
        public boolean step() {
            age++;
            // A body still airborne after 40 ticks is given up without a landing hit.
            if (!flying.isAlive() || flying.level() != level || age > MAX) {
                return true;
            }
            Vec3 v = flying.getDeltaMovement();
            double speed = v.horizontalDistance();
            if (age % 2 == 0) {
                level.sendParticles(ParticleTypes.CLOUD, flying.getX(), flying.getY() + 0.3,
                        flying.getZ(), 1, 0.1, 0.1, 0.1, 0.0);
            }
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    flying.getBoundingBox().inflate(0.4), e -> !struck.contains(e) && WeaponEffects.fairGame(e, player))) {
                struck.add(e);
                e.hurtServer(level, player.damageSources().playerAttack(player), 5f);
                e.push(v.x * 0.6, 0.3, v.z * 0.6);
                e.needsSync = true;
                play(level, e, ModRegistry.KNUCKLES_HIT.get(), 0.9F, 1.2F);
            }
            // A fast wall hit hurts more than a landing; a slow bump against a wall does nothing.
            if ((flying.horizontalCollision && speed > 0.25) || (age > 3 && flying.onGround())) {
                float hit = flying.horizontalCollision ? 6f : 3f;
                flying.hurtServer(level, player.damageSources().playerAttack(player), hit);
                BlockState under = level.getBlockState(BlockPos.containing(flying.getX(), flying.getY() - 0.2, flying.getZ()));
                if (!under.isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                            flying.getX(), flying.getY() + 0.1, flying.getZ(), 20, 0.4, 0.1, 0.4, 0.15);
                }
                play(level, flying, ModRegistry.WEAPON_TENDERIZER_SLAM.get(), 0.8F, 1.3F);
                return true;
            }
            return false;
        }
    }

    /** The bloomshears: three lines of bloom tendrils fanning out along the facing. */
    private static void lattice(ServerLevel level, Player player) {
        Vec3 look = player.getLookAngle();
        double base = Math.atan2(look.z, look.x);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ROOTED_DIRT.defaultBlockState()),
                player.getX() + look.x, player.getY() + 0.2, player.getZ() + look.z, 20, 0.4, 0.1, 0.4, 0.1);
        for (int line = 0; line < 3; line++) {
            // The three lines sit at −20°, 0° and +20° from the facing. Ranks fall from 1.8 to
            // 10.2 blocks out.
            double a = base + (line - 1) * Math.toRadians(20);
            for (int k = 0; k < 7; k++) {
                double d = 1.8 + k * 1.4;
                // Spots where no ground is found get no tendril. The rest of that line still
                // tries.
                Vec3 g = DeviceEvents.ground(level, player.getX() + Math.cos(a) * d, player.getZ() + Math.sin(a) * d, player.getY());
                if (g != null) {
                    // Farther ranks and outer lines rise later: a green wave rolling away from the player.
                    BloomTendril.spike(level, g, 4 + k + line * 2, 8f, player);
                }
            }
        }
    }

    /** The glaive's leap and the claws' pounce: send the wielder forward and up. */
    private static void launch(HollowWeaponItem.Kind kind, Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // A straight up or down look gives no forward push, only the lift.
        flat = flat.lengthSqr() < 1.0E-4 ? Vec3.ZERO : flat.normalize();
        if (kind == HollowWeaponItem.Kind.GLAIVE) {
            player.setDeltaMovement(flat.scale(1.15).add(0, 0.95, 0));
        } else {
            // The claws' pounce lifts 0.32 from the ground but only 0.12 in mid-air.
            player.setDeltaMovement(flat.scale(1.55).add(0, player.onGround() ? 0.32 : 0.12, 0));
        }
    }

    /** Start the ability's hotbar cooldown (creative players keep their loadout ready). */
    private static void cooldown(Player player, ItemStack stack, int ticks) {
        // Creative players never get the cooldown.
        if (!player.getAbilities().instabuild) {
            player.getCooldowns().addCooldown(stack, ticks);
        }
    }

    /** The per-kind effects of a landed hit; {@code full} marks a fully charged one. */
    static void onHit(HollowWeaponItem.Kind kind, LivingEntity target, LivingEntity attacker, ServerLevel level, boolean full) {
        switch (kind) {
            case FIRE_AXE -> {
                // A full hit staggers and throws red and wooden chips.
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 16 : 6, 0.2);
                if (full) {
                    stagger(target, attacker);
                    burst(level, new BlockParticleOption(ParticleTypes.BLOCK,
                            Blocks.CONCRETE.pick(DyeColor.RED).defaultBlockState()), target, 8, 0.15);
                    burst(level, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SPRUCE_PLANKS.defaultBlockState()),
                            target, 8, 0.15);
                }
                play(level, target, ModRegistry.WEAPON_FIRE_AXE_HIT.get(), full ? 1f : 0.55F, 1f);
            }
            case HOOK -> {
                // A full hit opens a bleed and tugs the target toward the hook.
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 12 : 5, 0.15);
                if (full) {
                    BleedingEffect.wound(target, attacker, 60);
                    // If the attacker and target stand at the same spot there is no direction, so
                    // the tug is skipped. This avoids normalizing a zero vector.
                    Vec3 to = attacker.position().subtract(target.position()).multiply(1, 0, 1);
                    if (to.lengthSqr() > 1.0E-4) {
                        to = to.normalize().scale(0.55);
                        target.push(to.x, 0.12, to.z);       // a tug toward the hook
                        target.needsSync = true;
                    }
                    play(level, target, ModRegistry.WEAPON_HOOK_LATCH.get(), 0.9F, 1.1F);
                }
            }
            case TENDERIZER -> {
                // The gore: wet meat puffs of blood and the odd shredded chunk.
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 18 : 6, 0.18);
                burst(level, new ItemParticleOption(ParticleTypes.ITEM, Items.BEEF), target, full ? 8 : 3, 0.12);
                if (full) {
                    tenderize(target, attacker);
                    // Overlapping positions have no direction, so the shove is skipped.
                    Vec3 away = target.position().subtract(attacker.position()).multiply(1, 0, 1);
                    if (away.lengthSqr() > 1.0E-4) {
                        away = away.normalize().scale(0.45);
                        target.push(away.x, 0.18, away.z);   // shoved back a step
                        target.needsSync = true;
                    }
                }
                play(level, target, ModRegistry.WEAPON_TENDERIZER_HIT.get(), full ? 1f : 0.6F, 1f);
            }
            case NEEDLE -> {
                // Just a few porcelain chips (the backstab bonus lives in modifyDamage()).
                burst(level, ModRegistry.PORCELAIN_CHIP.get(), target, 3, 0.08);
            }
            case GLAIVE -> {
                // Hot steel: a bloom of ember at the strike, and a fully charged hit sets the
                // target alight for four seconds.
                burst(level, ModRegistry.HELL_EMBER.get(), target, full ? 18 : 6, 0.06);
                if (full && !target.fireImmune()) {
                    target.igniteForTicks(80);
                    burst(level, ParticleTypes.FLAME, target, 10, 0.04);
                    play(level, target, ModRegistry.WEAPON_GLAIVE_BURN.get(), 0.9F, 1f);
                }
            }
            case CLAWS -> {
                // Every strike feeds the frenzy, and some tear the hide open.
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 10 : 5, 0.18);
                frenzy(level, attacker);
                // The bleed chance is 45% on a full hit and 25% otherwise.
                if (attacker.getRandom().nextFloat() < (full ? 0.45F : 0.25F)) {
                    BleedingEffect.wound(target, attacker, 60);
                }
            }
            case SHEARS -> {
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 10 : 4, 0.16);
                burst(level, ModRegistry.PETAL.get(), target, full ? 5 : 2, 0.04);
                if (full) {
                    JOBS.add(new Snip(level, target, attacker));
                }
            }
            case BLOOMSHEARS -> {
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 12 : 5, 0.16);
                burst(level, ModRegistry.SPORE.get(), target, full ? 8 : 3, 0.05);
                burst(level, ModRegistry.PETAL.get(), target, full ? 4 : 1, 0.04);
                if (full) {
                    JOBS.add(new Snip(level, target, attacker));
                }
            }
            case KNUCKLES -> {
                // A full hit staggers, shoves the target away and leaves it nauseous.
                burst(level, ModRegistry.BLOOD_DROP.get(), target, full ? 14 : 5, 0.20);
                if (full) {
                    stagger(target, attacker);
                    Vec3 away = target.position().subtract(attacker.position()).multiply(1, 0, 1);
                    if (away.lengthSqr() > 1.0E-4) {
                        // The factor floors at 0 here, so full knockback resistance cancels the
                        // shove entirely. The hurl floors at 0.25 instead.
                        double k = Math.max(0, 1.0 - target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
                        away = away.normalize().scale(0.70 * k);           // knockback resistance dulls the shove
                        target.push(away.x, 0.15, away.z);
                        target.needsSync = true;
                    }
                    target.addEffect(new MobEffectInstance(MobEffects.NAUSEA, 60, 0, false, true, true), attacker);
                    burst(level, ParticleTypes.CRIT, target, 10, 0.30);
                }
                play(level, target, ModRegistry.KNUCKLES_HIT.get(), full ? 1.1F : 0.6F, full ? 0.9F : 1.1F);
            }
            default -> { }
        }
    }

    /** The stagger: a beat of heavy slowness and a small hop. */
    private static void stagger(LivingEntity target, LivingEntity attacker) {
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 2, false, true, true), attacker);
        target.push(0, 0.2, 0);
        target.needsSync = true;
    }

    // --- Tenderized: the hammer's leave-behind ---

    /**
     * Stack {@code tenderized} on the target (refreshing the window and stepping the amplitude, up
     * to level III).
     */
    private static void tenderize(LivingEntity target, LivingEntity attacker) {
        MobEffectInstance had = target.getEffect(WeaponAbilities.tenderized());
        // The amplifier rises by one per full hit and stops at 2 (level III). Each application
        // also resets the timer to 160 ticks.
        int amp = had == null ? 0 : Math.min(2, had.getAmplifier() + 1);
        target.addEffect(new MobEffectInstance(WeaponAbilities.tenderized(), 8 * 20, amp, false, true, true), attacker);
    }

    // --- Frenzy: the claws' rhythm ---

    private static final Identifier FRENZY_SPEED = ZensaLio.id("claws_frenzy");
    private static final int FRENZY_WINDOW = 40;

    /** Per-wielder frenzy: the stack count and the tick of the last hit (for window + decay). */
    private static final class Frenzy {
        int stacks;
        long last;
    }

    /**
     * Weak keys keep this map from holding a player object alive on its own. LEAPS does the same.
     */
    private static final Map<Player, Frenzy> FRENZIES = new WeakHashMap<>();

    /** Each claws hit within the window adds a stack (up to four) of +0.22 attack speed. */
    private static void frenzy(ServerLevel level, LivingEntity attacker) {
        if (!(attacker instanceof Player player)) {
            return;
        }
        long now = level.getGameTime();
        Frenzy f = FRENZIES.computeIfAbsent(player, p -> new Frenzy());
        // Hits at most 40 ticks apart add a stack, up to four; a longer gap starts over at one.
        // For example, hits at ticks 100 and 130 give 2 stacks (+0.44 attack speed), while hits at
        // 100 and 141 reset to 1. A new entry has last = 0, and both branches then give 1 stack,
        // so the first hit is always 1.
        f.stacks = now - f.last <= FRENZY_WINDOW ? Math.min(4, f.stacks + 1) : 1;
        f.last = now;
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null) {
            // The modifier keeps the same id, so each hit replaces it instead of adding another.
            // The bonus never goes above 0.88.
            speed.addOrUpdateTransientModifier(new AttributeModifier(FRENZY_SPEED, 0.22 * f.stacks,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    private static void endFrenzy(Player player) {
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null) {
            speed.removeModifier(FRENZY_SPEED);
        }
    }

    /**
     * Adjust incoming damage: tenderized targets take more, and the attacker's weapon kind adds
     * its own bonus when the blow is a direct melee hit.
     */
    static float modifyDamage(LivingEntity target, DamageSource source, float amount) {
        MobEffectInstance soft = target.getEffect(WeaponAbilities.tenderized());
        if (soft != null) {
            // Tenderized is applied before the weapon bonus, and both multiply. For example, 10
            // damage at level II becomes 12.4, and a needle strike from the vanish then makes it
            // 37.2.
            amount *= 1f + 0.12f * (soft.getAmplifier() + 1);     // I: +12% · II: +24% · III: +36%
        }
        // Only a blow whose direct source is the attacker gets a bonus; projectiles don't. The
        // weapon is read from the main hand when the damage resolves.
        if (target.level() instanceof ServerLevel level
                && source.getEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == attacker
                && attacker.getMainHandItem().getItem() instanceof HollowWeaponItem weapon) {
            switch (weapon.kind()) {
                case FIRE_AXE -> {
                    // A charged chop ignores part of the armor.
                    if (WeaponEffects.charged(attacker)) {
                        amount = pierce(target, source, amount);
                    }
                }
                case NEEDLE -> {
                    // Striking from the vanish triples the blow and ends the vanish; otherwise a hit
                    // from behind deals extra and slows.
                    if (attacker.hasEffect(WeaponAbilities.unseen())) {
                        amount *= 3f;
                        attacker.removeEffect(WeaponAbilities.unseen());
                        attacker.removeEffect(MobEffects.INVISIBILITY);
                        burst(level, ModRegistry.PORCELAIN_CHIP.get(), target, 20, 0.15);
                        burst(level, ModRegistry.BLOOD_DROP.get(), target, 16, 0.2);
                        play(level, target, ModRegistry.WEAPON_NEEDLE_BACKSTAB.get(), 1f, 0.9F);
                    } else if (behind(target, attacker)) {
                        amount *= 1.75f;
                        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1, false, true, true), attacker);
                        burst(level, ModRegistry.PORCELAIN_CHIP.get(), target, 10, 0.1);
                        play(level, target, ModRegistry.WEAPON_NEEDLE_BACKSTAB.get(), 0.6F, 1.2F);
                    }
                }
                case CLAWS -> {
                    // Hitting a bleeding target heals the wounded wielder a little.
                    if (target.hasEffect(WeaponAbilities.bleeding()) && attacker.getHealth() < attacker.getMaxHealth()) {
                        // The heal is 20% of the damage so far, capped at 3. For example, 10
                        // damage heals 2 and 20 damage heals 3. It only applies while the wielder
                        // is hurt.
                        attacker.heal(Math.min(3f, amount * 0.2f));
                        level.sendParticles(ModRegistry.BLOOD_MIST.get(), attacker.getX(),
                                attacker.getY() + attacker.getBbHeight() * 0.6, attacker.getZ(), 3, 0.2, 0.2, 0.2, 0);
                    }
                }
                case SHEARS -> {
                    // Targets under a third of their health take extra damage.
                    if (target.getHealth() < target.getMaxHealth() / 3f) {
                        amount *= 1.5f;
                        burst(level, ModRegistry.PETAL.get(), target, 8, 0.08);
                        burst(level, ModRegistry.BLOOD_DROP.get(), target, 8, 0.2);
                    }
                }
                case BLOOMSHEARS -> {
                    if (target instanceof Infected) {
                        amount *= 1.5f;                   // the flowering wants its kin
                        burst(level, ModRegistry.SPORE.get(), target, 10, 0.08);
                    }
                }
                default -> { }
            }
            return amount;
        }
        return amount;
    }

    /** Scale the damage as if the target had only 40% of its armor and toughness. */
    private static float pierce(LivingEntity target, DamageSource source, float amount) {
        float armor = target.getArmorValue();
        // Targets without armor have nothing to pierce.
        if (armor <= 0f) {
            return amount;
        }
        float tough = (float) target.getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float full = CombatRules.getDamageAfterAbsorb(target, amount, source, armor, tough);
        float less = CombatRules.getDamageAfterAbsorb(target, amount, source, armor * 0.4f, tough * 0.4f);
        // The pre-armor amount is scaled by the ratio of the two post-armor results. For example,
        // if full armor would let 6 of 10 through and 40% armor would let 8.4 through, 10 × 8.4 /
        // 6 = 14 is returned. A near-zero full result returns the amount unchanged, so there is no
        // division by almost nothing.
        return full > 0.01f ? amount * less / full : amount;
    }

    /** True when the attacker is roughly behind the target's facing. */
    private static boolean behind(LivingEntity target, LivingEntity attacker) {
        Vec3 facing = Vec3.directionFromRotation(0, target.yBodyRot);
        Vec3 to = attacker.position().subtract(target.position()).multiply(1, 0, 1);
        // The attacker must stand more than about 107° from the body's facing, a cone of roughly
        // ±72° around the back. Standing on the target counts as not behind.
        return to.lengthSqr() > 1.0E-4 && facing.dot(to.normalize()) < -0.3;
    }

    /** True when the target is under the needle's vanish. */
    static boolean hidden(LivingEntity target) {
        return target != null && target.hasEffect(WeaponAbilities.unseen());
    }

    // --- Pending jobs: a state machine per ability, advanced once per server tick ---

    private interface Job {
        boolean step();                       // false to keep running, true when finished
    }

    private static final List<Job> JOBS = new ArrayList<>();

    // --- Fire axe ability: the ground split ---

    /** The split: a crack running along the ground in front, hurting and tossing up whoever stands on it. */
    private static final class Split implements Job {
        private final ServerLevel level;
        private final Player player;
        private final Vec3 origin;
        private final Vec3 dir;
        private final Set<LivingEntity> hit = new HashSet<>();
        private final float damage;
        private int y;
        private int step;

        Split(ServerLevel level, Player player) {
            this.level = level;
            this.player = player;
            Vec3 look = player.getLookAngle().multiply(1, 0, 1);
            this.dir = look.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0, player.getYRot()) : look.normalize();
            this.origin = player.position();
            // The small lift keeps a position a hair below a block top from flooring one block too
            // low.
            this.y = Mth.floor(player.getY() + 0.01);
            this.damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.75f;
            play(level, player, ModRegistry.WEAPON_FIRE_AXE_SPLIT.get(), 1f, 1f);
        }

        @Override
        public boolean step() {
            // Eight steps at 0.4 + step × 0.9 blocks: the crack runs from 1.3 to 7.6 blocks out.
            if (!player.isAlive() || player.level() != level || ++step > 8) {
                return true;
            }
            Vec3 p = origin.add(dir.scale(0.4 + step * 0.9));
            // Find standing room near the last height, so the crack follows slopes.
            BlockPos ground = null;
            // The search tries one block up down to two blocks down. The crack climbs single
            // steps, drops up to two, and stops at anything steeper. A spot needs a sturdy top
            // face beneath it and no collision of its own.
            for (int dy = 1; dy >= -2 && ground == null; dy--) {
                BlockPos at = BlockPos.containing(p.x, y + dy, p.z);
                BlockPos below = at.below();
                if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                        && level.getBlockState(at).getCollisionShape(level, at).isEmpty()) {
                    ground = at;
                }
            }
            if (ground == null) {
                return true;                       // no ground: the crack ends here
            }
            y = ground.getY();
            BlockState under = level.getBlockState(ground.below());
            BlockParticleOption chips = new BlockParticleOption(ParticleTypes.BLOCK, under);
            double gy = ground.getY() + 0.05;
            level.sendParticles(chips, p.x, gy, p.z, 22, 0.32, 0.05, 0.32, 0.18);
            for (int i = 0; i < 4; i++) {
                // A count of 0 makes the three offsets a motion vector scaled by the last
                // argument. Here the chips shoot straight up at 0.3 to 0.5.
                level.sendParticles(chips, p.x + (player.getRandom().nextDouble() - 0.5) * 0.5, gy,
                        p.z + (player.getRandom().nextDouble() - 0.5) * 0.5, 0, 0, 1, 0,
                        0.3 + player.getRandom().nextDouble() * 0.2);
            }
            level.sendParticles(ParticleTypes.DUST_PLUME, p.x, gy, p.z, 3, 0.25, 0, 0.25, 0.02);
            DamageSource source = player.damageSources().playerAttack(player);
            AABB box = new AABB(p.x - 0.9, gy - 0.5, p.z - 0.9, p.x + 0.9, gy + 2.2, p.z + 0.9);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
                // The order matters. The entity is recorded in hit before the hurt is tried, so
                // each entity is tried once per split even if the hurt is refused. It is only
                // staggered and tossed when the hurt lands.
                if (WeaponEffects.fairGame(e, player) && hit.add(e) && e.hurtServer(level, source, damage)) {
                    stagger(e, player);
                    e.push(0, 0.38, 0);
                    burst(level, ModRegistry.BLOOD_DROP.get(), e, 10, 0.2);
                }
            }
            return false;
        }
    }

    // --- Glaive-axe ability: hell-charged leap, landing scorches the crowd ---

    static final int LEAP_COOLDOWN = ABILITY_COOLDOWN;

    /** Per-leap state: where to watch for the landing. */
    private static final class Leap {
        final ServerLevel level;
        int age;

        Leap(ServerLevel level) {
            this.level = level;
        }
    }

    private static final java.util.Map<Player, Leap> LEAPS = new java.util.WeakHashMap<>();

    /** Land the glaive's leap: damage, ignition and knockback around the player. */
    private static void land(ServerLevel level, Player player) {
        // The leap's slow falling is cut short on landing.
        player.removeEffect(MobEffects.SLOW_FALLING);
        double radius = 3.5;
        float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8f;
        DamageSource source = player.damageSources().playerAttack(player);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius, 1.5, radius))) {
            if (!WeaponEffects.fairGame(e, player)) {
                continue;
            }
            Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
            double d = away.length();
            // The box is square, so the horizontal distance is checked again to keep the blast
            // round. Only targets actually hurt are set alight and pushed.
            if (d > radius || !e.hurtServer(level, source, damage)) {
                continue;
            }
            if (!e.fireImmune()) {
                e.igniteForTicks(80);
            }
            // Every hurt target is pushed 0.7 outward whatever its distance. One at the exact
            // center is only lifted.
            Vec3 push = d > 0.001 ? away.scale(0.7 / d) : Vec3.ZERO;
            e.setDeltaMovement(e.getDeltaMovement().add(push.x, 0.3, push.z));
            e.needsSync = true;
        }
        // The blast of heat: a ring of flame and embers.
        double y = player.getY() + 0.1;
        for (int i = 0; i < 36; i++) {
            double a = i / 36.0 * Math.PI * 2;
            // The ring alternates radii of 1.2, 2.0 and 2.8 blocks.
            double r = 1.2 + (i % 3) * 0.8;
            double x = player.getX() + Math.cos(a) * r;
            double z = player.getZ() + Math.sin(a) * r;
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0.05, 0.05, 0.05, 0.02);
            level.sendParticles(ModRegistry.HELL_EMBER.get(), x, y, z, 1, 0.1, 0.1, 0.1, 0.05);
        }
        level.sendParticles(ParticleTypes.LAVA, player.getX(), y, player.getZ(), 10, 0.6, 0.1, 0.6, 0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, player.getX(), y + 0.3, player.getZ(), 16, 1.0, 0.3, 1.0, 0.02);
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), y + 0.2, player.getZ(), 1, 0, 0, 0, 0);
        play(level, player, ModRegistry.WEAPON_GLAIVE_LAND.get(), 1.2F, 1f);
    }

    // --- Sharper claws: a vicious leap at the nearest creature, then rending slashes ---

    static final int POUNCE_COOLDOWN = ABILITY_COOLDOWN;

    /** The pounce: snap to the nearest creature, then rake it for a few ticks. */
    private static final class Pounce implements Job {
        private final ServerLevel level;
        private final Player player;
        private LivingEntity target;
        private int age;
        private int rakes;

        Pounce(ServerLevel level, Player player) {
            this.level = level;
            this.player = player;
        }

        @Override
        public boolean step() {
            if (!player.isAlive() || player.level() != level) {
                return true;
            }
            age++;
            if (target == null) {
                // spring: the nearest creature in the leap's path (forward-weighted, so you choose
                // where it lands). Failing to find one within a few ticks spends the pounce.
                player.resetFallDistance();
                Vec3 look = player.getLookAngle().multiply(1, 0, 1);
                look = look.lengthSqr() < 1.0E-4 ? Vec3.ZERO : look.normalize();
                double best = Double.MAX_VALUE;
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(1.4, 0.6, 1.4))) {
                    if (!WeaponEffects.fairGame(e, player)) {
                        continue;
                    }
                    Vec3 to = e.position().subtract(player.position()).multiply(1, 0, 1);
                    double d = to.length();
                    // The distance check must come first. A target standing exactly on the player
                    // (d = 0) is then taken without dividing by zero. Beyond 1.2 blocks, a target
                    // must lie within about 78° of the flat look. If the look is straight up or
                    // down, the look is zero and only that close range can be picked.
                    if ((d <= 1.2 || to.scale(1 / d).dot(look) >= 0.2) && d < best) {
                        best = d;
                        target = e;
                    }
                }
                if (target != null) {
                    // bleed off the leap's momentum as the rend begins
                    player.setDeltaMovement(player.getDeltaMovement().multiply(0.15, 1.0, 0.15));
                    player.needsSync = true;
                    // Age restarts at the latch, so the rakes fall on ages 1, 4 and 7 and the job
                    // ends after the third.
                    age = 0;
                }
                // With no target, the pounce keeps searching each tick and is spent after 12
                // ticks.
                return target == null && age > 12;
            }
            if (!target.isAlive()) {
                return true;
            }
            // a quick wind-up, then three rapid rakes
            if (age % 3 == 1 && rakes < 3) {
                rake();
            }
            return rakes >= 3;
        }

        private void rake() {
            LivingEntity t = target;
            // The rakes land three ticks apart, inside the hurt immunity window left by the
            // previous hit. Clearing it lets each rake count.
            t.setInvulnerableTime(0);
            // Each rake deals 55% of the player's attack damage, read when the rake lands.
            float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.55f;
            if (t.hurtServer(level, player.damageSources().playerAttack(player), damage)) {
                // Each landed rake sprays blood and shows a claw slash; the third lays in a wound.
                burst(level, ModRegistry.BLOOD_DROP.get(), t, 10, 0.22);
                double y = t.getY() + t.getBbHeight() * 0.55;
                // A count of 0 makes the offsets the slash's direction. The sign flips between
                // rakes so they alternate sides.
                level.sendParticles(ModRegistry.SLASH_CLAW.get(), t.getX(), y, t.getZ(), 0,
                        rakes % 2 == 0 ? 0.5 : -0.6, 1.1, 0, 1);
                // Only a landed third rake opens the bleed.
                if (rakes == 2) {                       // the third rake opens a bleed
                    BleedingEffect.wound(t, player, 60);
                }
            }
            // The rake sound plays once, on the first rake, whether or not it landed.
            if (rakes == 0) {
                play(level, t, ModRegistry.WEAPON_CLAWS_RAKE.get(), 1f, 1f);
            }
            rakes++;
        }
    }

    private static void slam(ServerLevel level, Player player) {
        double radius = 4.5;
        float base = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.7f;
        DamageSource source = player.damageSources().playerAttack(player);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius, 2, radius))) {
            if (!WeaponEffects.fairGame(e, player)) {
                continue;
            }
            Vec3 away = e.position().subtract(player.position()).multiply(1, 0, 1);
            double d = away.length();
            if (d > radius) {
                continue;
            }
            // Damage falls off linearly with horizontal distance. For example, with attack 10 the
            // base is 7: at the center a target takes 7 and is lifted 0.75, and at 4.5 blocks it
            // takes 3.5 and is lifted 0.5.
            float near = (float) (1.0 - d / radius);
            if (e.hurtServer(level, source, base * (0.5f + 0.5f * near))) {
                tenderize(e, player);
                // The outward push is always 0.5, whatever the distance. A target at the exact
                // center gets only the lift.
                Vec3 push = d > 0.001 ? away.scale(0.5 / d) : Vec3.ZERO;
                e.setDeltaMovement(e.getDeltaMovement().add(push.x, 0.5 + 0.25 * near, push.z));
                e.needsSync = true;
                burst(level, ModRegistry.BLOOD_DROP.get(), e, 8, 0.2);
            }
        }
        // the ground takes the blow: the block-break cloud at the player's feet
        BlockPos below = BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ());
        BlockState under = level.getBlockState(below);
        if (!under.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                    player.getX(), player.getY() + 0.05, player.getZ(), 50, 0.6, 0.05, 0.6, 0.25);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY() + 0.3, player.getZ(), 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.DUST_PLUME, player.getX(), player.getY() + 0.05, player.getZ(), 12, 0.8, 0, 0.8, 0.03);
        play(level, player, ModRegistry.WEAPON_TENDERIZER_SLAM.get(), 1.2F, 1f);
        // Six rings 0.75 apart reach 4.5 blocks, the slam's radius. Rings step from 14 to 34
        // points, and odd rings shift by half a slot.
        JOBS.add(new Ring(level, player.position(), 6, 0.75));
    }

    /** The slam's tremor: block debris radiating out from the swing. */
    private static final class Ring implements Job {
        private final ServerLevel level;
        private final Vec3 center;
        private final int steps;
        private final double spacing;
        private int step;

        Ring(ServerLevel level, Vec3 center, int steps, double spacing) {
            this.level = level;
            this.center = center;
            this.steps = steps;
            this.spacing = spacing;
        }

        @Override
        public boolean step() {
            step++;
            if (step > steps) {
                return true;
            }
            double r = step * spacing;
            int n = 10 + step * 4;
            for (int i = 0; i < n; i++) {
                double a = (i + (step % 2) * 0.5) / n * Math.PI * 2;
                double x = center.x + Math.cos(a) * r;
                double z = center.z + Math.sin(a) * r;
                BlockPos at = BlockPos.containing(x, center.y - 0.2, z);
                BlockState state = level.getBlockState(at);
                if (!state.isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                            x, center.y + 0.05, z, 2, 0.08, 0.02, 0.08, 0.15);
                }
            }
            return false;
        }
    }

    // --- Needle: vanish ---

    private static void vanish(ServerLevel level, Player player) {
        // The vanish lasts 120 ticks. The invisibility alongside runs for the same time.
        player.addEffect(new MobEffectInstance(WeaponAbilities.unseen(), UNSEEN_TICKS, 0, false, false, true));
        // Vanilla invisibility alongside, without particles or icon.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, UNSEEN_TICKS, 0, false, false, false));
        // Drop the targeting of mobs already chasing the player.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(32))) {
            if (mob.getTarget() == player) {
                mob.setTarget(null);
            }
        }
        double y = player.getY() + player.getBbHeight() * 0.5;
        level.sendParticles(ModRegistry.PORCELAIN_CHIP.get(), player.getX(), y, player.getZ(), 18, 0.3, 0.5, 0.3, 0.06);
        level.sendParticles(ParticleTypes.WHITE_ASH, player.getX(), y, player.getZ(), 40, 0.4, 0.6, 0.4, 0.01);
        play(level, player, ModRegistry.WEAPON_NEEDLE_UNSEEN.get(), 0.9F, 1f);
    }

    // --- Shears: the follow-up snip ---

    /** Ticks between the hit and the snip. */
    private static final int SNIP_DELAY = 5;

    /** The snip hits for half the wielder's attack damage. */
    private static final float SNIP_SHARE = 0.5f;

    /** The pending snip: a second cut that lands a few ticks after a full hit. */
    private static final class Snip implements Job {
        private final ServerLevel level;
        private final LivingEntity target;
        private final LivingEntity attacker;
        private final float damage;
        private int age;

        Snip(ServerLevel level, LivingEntity target, LivingEntity attacker) {
            this.level = level;
            this.target = target;
            this.attacker = attacker;
            this.damage = (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE) * SNIP_SHARE;
        }

        @Override
        public boolean step() {
            // The snip waits four ticks and lands on the fifth. The damage was fixed when the hit
            // landed.
            if (++age < SNIP_DELAY) {
                return false;
            }
            // A target more than 6 blocks from the attacker (squared 36) escapes the snip.
            if (!target.isAlive() || !attacker.isAlive() || target.level() != level
                    || target.distanceToSqr(attacker) >= 36) {          // slipped away: the snip is spent
                return true;
            }
            DamageSource source = attacker instanceof Player p
                    ? p.damageSources().playerAttack(p) : attacker.damageSources().mobAttack(attacker);
            // The snip lands a few ticks after the hit it follows, still inside that hit's
            // immunity window. Clearing the window lets the snip count.
            target.setInvulnerableTime(0);
            if (target.hurtServer(level, source, damage)) {
                burst(level, ModRegistry.BLOOD_DROP.get(), target, 8, 0.18);
                burst(level, ModRegistry.PETAL.get(), target, 3, 0.05);
            }
            // The snip sound plays even when the cut is refused.
            play(level, target, ModRegistry.SHEARS_SNIP.get(), 0.8F, 1.25F);
            return true;
        }
    }

    // --- Shears: a row of thorns marching through the crowd ---

    static final int THORNS_COOLDOWN = ABILITY_COOLDOWN;

    /** The thorns: a line of rift spikes growing away down the facing for ~10 blocks. */
    private static final class Thorns implements Job {
        private static final int COUNT = 7;            // spikes in the row, one every other tick

        private final ServerLevel level;
        private final Player player;
        private final Vec3 origin;
        private final Vec3 dir;
        private double y;
        private int age;
        private int done;

        Thorns(ServerLevel level, Player player) {
            this.level = level;
            this.player = player;
            Vec3 look = player.getLookAngle().multiply(1, 0, 1);
            this.dir = look.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0, player.getYRot()) : look.normalize();
            this.origin = player.position();
            this.y = player.getY();
            // the cast: a puff of the ground underfoot
            BlockState under = level.getBlockState(BlockPos.containing(player.getX(), player.getY() - 0.2, player.getZ()));
            if (!under.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, under),
                        player.getX() + dir.x * 0.8, player.getY() + 0.05, player.getZ() + dir.z * 0.8, 24, 0.3, 0.05, 0.3, 0.15);
            }
        }

        @Override
        public boolean step() {
            if (!player.isAlive() || player.level() != level || done >= COUNT) {
                return true;
            }
            // Spikes go out on every other tick, so seven spikes take 13 ticks. They reach from
            // 1.6 to 9.7 blocks out.
            if (age++ % 2 != 0) {
                return false;
            }
            // Each spike looks for ground from where the last one stood, so the row climbs slopes
            // and stops at walls.
            Vec3 p = origin.add(dir.scale(1.6 + done * 1.35));
            Vec3 at = null;
            BlockPos base = BlockPos.containing(p.x, y, p.z);
            for (int dy = 1; dy >= -2 && at == null; dy--) {
                BlockPos q = base.above(dy);
                if (level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                        && level.getBlockState(q.below()).isFaceSturdy(level, q.below(), Direction.UP)) {
                    at = new Vec3(p.x, q.getY(), p.z);
                }
            }
            if (at == null) {
                return true;                       // no ground: the row ends here
            }
            y = at.y;
            // The facing is turned into a yaw in degrees, shifted by 90°, and jittered by up to
            // ±20° per spike.
            float yaw = (float) (Mth.atan2(dir.z, dir.x) * 57.29577951308232) - 90f
                    + (player.getRandom().nextFloat() - 0.5f) * 40f;
            HollowRift.effect(level, 8, 3, at, yaw, 0.9f + done * 0.03f, player);
            done++;
            return false;
        }
    }

    /** Advance the pending jobs, the glaive leaps and the claws frenzies once per server tick. */
    static void tick() {
        List<Job> done = new ArrayList<>();
        // Steps may queue new jobs (a throw queues its flight, a hit queues a snip), so the loop
        // runs over a copy. Jobs added during this pass are not stepped until the next tick.
        // Finished jobs are removed only after the loop.
        for (Job job : new ArrayList<>(JOBS)) {
            if (job.step()) {
                done.add(job);
            }
        }
        JOBS.removeAll(done);
        Iterator<Map.Entry<Player, Leap>> leaps = LEAPS.entrySet().iterator();
        while (leaps.hasNext()) {
            Map.Entry<Player, Leap> e = leaps.next();
            Player player = e.getKey();
            Leap leap = e.getValue();
            leap.age++;
            // A leap that hasn't landed within 100 ticks ends without its landing blast.
            if (!player.isAlive() || player.isRemoved() || player.level() != leap.level || leap.age > 100) {
                leaps.remove();
                continue;
            }
            // Fall distance is cleared every airborne tick, so the landing deals no fall damage.
            player.resetFallDistance();
            // The first four ticks are skipped so the player, who may still be touching the ground
            // as the launch starts, doesn't land at once. Water ends the leap like ground does.
            if (leap.age > 4 && (player.onGround() || player.isInWater())) {
                land(leap.level, player);
                leaps.remove();
                continue;
            }
            leap.level.sendParticles(ModRegistry.HELL_EMBER.get(), player.getX(), player.getY() + 0.3,
                    player.getZ(), 2, 0.25, 0.2, 0.25, 0.01);
            if (leap.age % 3 == 0) {
                leap.level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 0.4, player.getZ(), 1,
                        0.2, 0.2, 0.2, 0.0);
            }
        }
        // A frenzy lapses when the claws leave the hand or the window passes without a hit.
        Iterator<Map.Entry<Player, Frenzy>> frenzies = FRENZIES.entrySet().iterator();
        while (frenzies.hasNext()) {
            Map.Entry<Player, Frenzy> e = frenzies.next();
            Player player = e.getKey();
            boolean clawed = player.getMainHandItem().getItem() instanceof HollowWeaponItem w
                    && w.kind() == HollowWeaponItem.Kind.CLAWS;
            // A frenzy entry is dropped and its bonus removed as soon as the claws leave the main
            // hand, the player is removed, or 40 ticks pass without a hit.
            if (clawed && !player.isRemoved() && player.level().getGameTime() - e.getValue().last <= FRENZY_WINDOW) {
                continue;
            }
            endFrenzy(player);
            frenzies.remove();
        }
    }

    /** Play a sound at the entity's middle with a slight pitch wobble. */
    private static void play(ServerLevel level, Entity at, SoundEvent sound, float volume, float pitch) {
        // The pitch wobbles by ±8% around the given pitch, from 0.92 to 1.08 times.
        level.playSound(null, at.getX(), at.getY() + at.getBbHeight() * 0.5, at.getZ(), sound, SoundSource.PLAYERS,
                volume, pitch * (0.92F + level.getRandom().nextFloat() * 0.16F));
    }

    /** Spray particles over the entity's body, spread by its size. */
    private static void burst(ServerLevel level, ParticleOptions type, LivingEntity at, int count, double speed) {
        level.sendParticles(type, at.getX(), at.getY() + at.getBbHeight() * 0.55, at.getZ(), count,
                at.getBbWidth() * 0.3, at.getBbHeight() * 0.25, at.getBbWidth() * 0.3, speed);
    }
}
