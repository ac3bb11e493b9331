package net.zensalio.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity.SwingDescription;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.item.HollowWeaponItem;
import net.zensalio.item.HollowWeaponItem.Kind;

/**
 * The client view of a weapon. Two moments get attention:
 *
 *  - the swing: when a new main-hand swing begins, a slash particle is spawned
 *    in front of the player and the swing sound is played locally.
 *  - the carry: a small stream of themed particles off the held weapon.
 *
 * Swings are detected from each player's current swing, so this covers your
 * own hand and every other player's.
 */
public final class WeaponFx {
    private WeaponFx() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(WeaponFx::onClientTick);
    }

    /** Last seen swing per player, so a swing is detected at the moment it begins. */
    private static final Map<Integer, SwingDescription> SWINGS = new HashMap<>();

    public static void onClientTick(Minecraft client) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level, every cached swing is discarded so nothing carries over to the next
        // world.
        if (level == null) { SWINGS.clear(); return; }
        // While paused, the cache is left untouched, and a swing seen on unpause is compared
        // against the last pre-pause value.
        if (mc.isPaused()) return;

        for (AbstractClientPlayer player : level.players()) {
            SwingDescription swing = player.getCurrentSwing();
            // Read the previous swing before overwriting it. Comparison below is by reference, so
            // a swing counts as new only when getCurrentSwing returns a different object.
            SwingDescription last = SWINGS.get(player.getId());
            // A finished swing is dropped here, so the next swing is always compared against null
            // and fires.
            if (swing == null) SWINGS.remove(player.getId());
            else SWINGS.put(player.getId(), swing);

            // The swing cache is updated above this filter, so a swing already running when a
            // weapon is drawn is never mistaken for a new one.
            if (!(player.getMainHandItem().getItem() instanceof HollowWeaponItem weapon)) continue;
            if (player.isInvisible()) continue;

            // Only the local player in first person gets the near-camera placement; everyone else,
            // including your own body in third person, uses the world-space layout.
            boolean ownView = player == mc.player && mc.options.getCameraType().isFirstPerson();

            // a new swing started this tick: throw the slash + sound
            if (swing != null && swing != last && swing.hand() == InteractionHand.MAIN_HAND) {
                slash(level, player, weapon.kind(), ownView);
            }
            // continuous ambient motes regardless
            ambient(level, player, weapon.kind(), ownView);
        }

        // tidy cache of players no longer in the level
        Iterator<Integer> it = SWINGS.keySet().iterator();
        // Entries whose entity id no longer resolves in this level are removed; players still
        // present but not swinging were already removed above.
        while (it.hasNext()) {
            if (level.getEntity(it.next()) == null) it.remove();
        }
    }

    /** The slash particle for a swing. */
    private static SimpleParticleType slashOf(Kind kind) {
        // These switch expressions must name every Kind, so adding a kind fails to compile until
        // slashOf, swingSound and the slash size are extended. The ambient switch is a statement,
        // so a new kind there just gets no motes.
        return switch (kind) {
            case CLEAVER -> ModRegistry.SLASH_FLESH.get();
            case SCYTHE -> ModRegistry.SLASH_BONE.get();
            case STATIC -> ModRegistry.SLASH_STATIC.get();
            case REQUIEM -> ModRegistry.SLASH_HOLY.get();
            case FIRE_AXE -> ModRegistry.SLASH_CHOP.get();
            case HOOK -> ModRegistry.SLASH_GAFF.get();
            case TENDERIZER -> ModRegistry.SLASH_HEAVY.get();
            case NEEDLE -> ModRegistry.SLASH_THREAD.get();
            case GLAIVE -> ModRegistry.SLASH_HELLFIRE.get();
            case CLAWS -> ModRegistry.SLASH_CLAW.get();
            case SHEARS -> ModRegistry.SLASH_SNIP.get();
            case BLOOMSHEARS -> ModRegistry.SLASH_SNIP.get();
            case KNUCKLES -> ModRegistry.SLASH_HEAVY.get();
        };
    }

    /** The swing sound for each kind. */
    private static SoundEvent swingSound(Kind kind) {
        return switch (kind) {
            case CLEAVER -> ModRegistry.CLEAVER_SWING.get();
            case SCYTHE -> ModRegistry.SCYTHE_SWING.get();
            case STATIC -> ModRegistry.STATIC_SWING.get();
            case REQUIEM -> ModRegistry.REQUIEM_SWING.get();
            case FIRE_AXE -> ModRegistry.WEAPON_FIRE_AXE_SWING.get();
            case HOOK -> ModRegistry.WEAPON_HOOK_SWING.get();
            case TENDERIZER -> ModRegistry.WEAPON_TENDERIZER_SWING.get();
            case NEEDLE -> ModRegistry.WEAPON_NEEDLE_SWING.get();
            case GLAIVE -> ModRegistry.WEAPON_GLAIVE_SWING.get();
            case CLAWS -> ModRegistry.WEAPON_CLAWS_SWING.get();
            case SHEARS -> ModRegistry.SHEARS_SNIP.get();
            case BLOOMSHEARS -> ModRegistry.SHEARS_SNIP.get(); // reuses the shears' snip
            case KNUCKLES -> ModRegistry.KNUCKLES_SWING.get();
        };
    }

    private static void slash(ClientLevel level, AbstractClientPlayer player, Kind kind, boolean ownView) {
        RandomSource r = level.getRandom();
        Vec3 look = player.getLookAngle();
        Vec3 eye = player.getEyePosition();
        // first person: further out along the look and smaller;
        // third person: closer to the player at full size
        float size = switch (kind) {
            case STATIC -> 1.1f;
            case SCYTHE -> 1.5f;
            case REQUIEM -> 1.35f;
            case CLEAVER -> 1.0f;
            case FIRE_AXE -> 1.25f;
            case HOOK -> 1.05f;
            case TENDERIZER -> 1.35f;
            case NEEDLE -> 0.95f;
            case GLAIVE -> 1.6f;
            case CLAWS -> 0.9f;
            case SHEARS -> 1.2f;
            case BLOOMSHEARS -> 1.45f;
            case KNUCKLES -> 1.15f;
        };
        // For example, GLAIVE in first person is 1.6 * 0.62 ≈ 0.99 in size, placed 2.4 blocks
        // along the look and 0.2 below the eye; in third person it is 1.6 at 1.4 blocks.
        double reach = ownView ? 2.4 : 1.4;
        if (ownView) size *= 0.62f;
        Vec3 at = eye.add(look.scale(reach)).add(0, -0.2, 0);
        // Roll ranges from 0.20 to 0.50, or 0.30 to 0.60 for the scythe.
        double roll = 0.35 + (r.nextDouble() - 0.5) * 0.3 + (kind == Kind.SCYTHE ? 0.1 : 0);
        // The slash particle receives roll and size through the speed arguments, not as motion.
        level.addParticle(slashOf(kind), at.x, at.y, at.z, roll, size, 0);

        // kind flavour around the swipe: sparks for the static blade, embers for
        // the requiem and the glaive, petals for the shears
        if (kind == Kind.STATIC) {
            // Horizontal spread is ±0.6; the vertical offset runs from -0.18 to +0.42, so sparks
            // lean upward.
            for (int i = 0; i < 6; i++) {
                level.addParticle(ModRegistry.STATIC_SPARK.get(),
                        at.x + (r.nextDouble() - 0.5) * 1.2,
                        at.y + (r.nextDouble() - 0.3) * 0.6,
                        at.z + (r.nextDouble() - 0.5) * 1.2, 0, 0, 0);
            }
        } else if (kind == Kind.REQUIEM) {
            for (int i = 0; i < 4; i++) {
                level.addParticle(ModRegistry.HOLY_EMBER.get(),
                        at.x + (r.nextDouble() - 0.5),
                        at.y + (r.nextDouble() - 0.3) * 0.5,
                        at.z + (r.nextDouble() - 0.5), 0, 0.02, 0);
            }
        } else if (kind == Kind.GLAIVE) {
            // glowing motes kicking up along the sweep
            for (int i = 0; i < 6; i++) {
                level.addParticle(ModRegistry.HELL_EMBER.get(),
                        at.x + (r.nextDouble() - 0.5) * 1.3,
                        at.y + (r.nextDouble() - 0.3) * 0.6,
                        at.z + (r.nextDouble() - 0.5) * 1.3, 0, 0.03, 0);
            }
        } else if (kind == Kind.SHEARS) {
            // the snap throws a few petal flakes along the cut
            for (int i = 0; i < 3; i++) {
                level.addParticle(ModRegistry.PETAL.get(),
                        at.x + (r.nextDouble() - 0.5) * 1.0,
                        at.y + (r.nextDouble() - 0.3) * 0.5,
                        at.z + (r.nextDouble() - 0.5) * 1.0, 0, -0.01, 0);
            }
        }
        // the weapon's own swing sound, played locally at the player
        level.playLocalSound(player.getX(), player.getY() + 1.2, player.getZ(),
                swingSound(kind), SoundSource.PLAYERS, 0.55f,
                0.9f + r.nextFloat() * 0.2f, false);
    }

    private static void ambient(ClientLevel level, AbstractClientPlayer player, Kind kind, boolean ownView) {
        RandomSource r = level.getRandom();
        // Horizontal movement over the last tick, given to ambient particles so they keep pace
        // with a moving player instead of trailing behind.
        double vx = player.getX() - player.xo, vz = player.getZ() - player.zo;
        switch (kind) {
            case CLEAVER -> {
                // blood drips mostly from the tip, sometimes along the outer half of the blade
                if (r.nextInt(12) == 0) {
                    Vec3 p = r.nextInt(4) == 0
                            ? WeaponGeometry.blade(player, kind, ownView, 0.5 + r.nextDouble() * 0.5)
                            : WeaponGeometry.tip(player, kind, ownView);
                    level.addParticle(ModRegistry.BLOOD_DROP.get(), p.x, p.y, p.z, vx, -0.02, vz);
                }
            }
            case SCYTHE -> {
                // bone-pale ash sheds off the blade as it moves
                if (r.nextInt(9) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, 0.3 + r.nextDouble() * 0.7);
                    level.addParticle(ModRegistry.BONE_ASH.get(), p.x, p.y, p.z, vx, -0.01, vz);
                }
            }
            case STATIC -> {
                if (r.nextInt(3) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, r.nextDouble());
                    level.addParticle(ModRegistry.STATIC_SPARK.get(), p.x, p.y, p.z,
                            vx + (r.nextDouble() - 0.5) * 0.03, 0.01, vz + (r.nextDouble() - 0.5) * 0.03);
                }
                // a quiet crackle now and then, close to the wielder
                if (r.nextInt(140) == 0) {
                    level.playLocalSound(player.getX(), player.getY() + 1.0, player.getZ(),
                            ModRegistry.STATIC_SWING.get(), SoundSource.PLAYERS, 0.12f, 1.6f + r.nextFloat() * 0.3f, false);
                }
            }
            case REQUIEM -> {
                if (r.nextInt(5) == 0) {
                    // One emission in 5 starts at the very base; the rest start between 0.1 and
                    // 1.0 along the blade.
                    Vec3 p = r.nextInt(5) == 0
                            ? WeaponGeometry.blade(player, kind, ownView, 0.0)   // sometimes from the base of the blade
                            : WeaponGeometry.blade(player, kind, ownView, 0.1 + r.nextDouble() * 0.9);
                    level.addParticle(ModRegistry.HOLY_EMBER.get(), p.x, p.y, p.z, vx, 0.01, vz);
                }
            }
            case FIRE_AXE, TENDERIZER -> {
                // blood drips off the blade — a little rarer for the fire axe
                if (r.nextInt(kind == Kind.FIRE_AXE ? 18 : 15) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, r.nextDouble());
                    level.addParticle(ModRegistry.BLOOD_DROP.get(), p.x, p.y, p.z, vx, -0.02, vz);
                }
            }
            case HOOK -> {
                // blood drips off the tip — only while the hook is undamaged
                if (player.getMainHandItem().getDamageValue() == 0 && r.nextInt(16) == 0) {
                    Vec3 p = WeaponGeometry.tip(player, kind, ownView);
                    level.addParticle(ModRegistry.BLOOD_DROP.get(), p.x, p.y, p.z, vx, -0.02, vz);
                }
            }
            case NEEDLE -> {
                // porcelain chips now and then fall off along the needle
                if (r.nextInt(70) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, r.nextDouble());
                    level.addParticle(ModRegistry.PORCELAIN_CHIP.get(), p.x, p.y, p.z, vx, -0.01, vz);
                }
            }
            case GLAIVE -> {
                // glowing motes rise along the edge,
                // and a thread of smoke curls off the tip now and then
                if (r.nextInt(3) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, r.nextDouble());
                    level.addParticle(ModRegistry.HELL_EMBER.get(), p.x, p.y, p.z, vx, 0.012, vz);
                }
                // Embers and smoke roll independently, so both can appear in the same tick.
                if (r.nextInt(12) == 0) {
                    Vec3 p = WeaponGeometry.tip(player, kind, ownView);
                    level.addParticle(ParticleTypes.SMOKE, p.x, p.y, p.z, vx, 0.02, vz);
                }
            }
            case CLAWS -> {
                // blood drips off the outer part of the claws now and then
                if (r.nextInt(14) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, 0.6 + r.nextDouble() * 0.4);
                    level.addParticle(ModRegistry.BLOOD_DROP.get(), p.x, p.y, p.z, vx, -0.02, vz);
                }
            }
            case SHEARS -> {
                // a drop of nectar beads off the tip now and then
                if (r.nextInt(20) == 0) {
                    Vec3 p = WeaponGeometry.tip(player, kind, ownView);
                    level.addParticle(ModRegistry.NECTAR_DRIP.get(), p.x, p.y, p.z, vx, -0.02, vz);
                }
                // and, more rarely, a petal from near the base of the blades
                if (r.nextInt(80) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, 0.05);
                    level.addParticle(ModRegistry.PETAL.get(), p.x, p.y, p.z, vx, -0.01, vz);
                }
            }
            case BLOOMSHEARS -> {
                // nectar drips more often, and spores drift up off the blades
                if (r.nextInt(16) == 0) {
                    Vec3 p = WeaponGeometry.tip(player, kind, ownView);
                    level.addParticle(ModRegistry.NECTAR_DRIP.get(), p.x, p.y, p.z, vx, -0.02, vz);
                }
                if (r.nextInt(40) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, 0.3 + r.nextDouble() * 0.6);
                    level.addParticle(ModRegistry.SPORE.get(), p.x, p.y, p.z, vx, 0.01, vz);
                }
            }
            case KNUCKLES -> {
                // now and then a fresh drop falls near the fists
                if (r.nextInt(26) == 0) {
                    Vec3 p = WeaponGeometry.blade(player, kind, ownView, 0.7 + r.nextDouble() * 0.3);
                    level.addParticle(ModRegistry.BLOOD_DROP.get(), p.x, p.y, p.z, vx, -0.02, vz);
                }
            }
        }
    }
}
