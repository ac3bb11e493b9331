/*
 * Connects the TaCZ gun mod to this mod's guns and mobs. register() installs the Hands adapter
 * into GunHands.guns, then adds TaCZ listeners for hits, kills and block impacts, the command tree
 * and a per-tick hook. gun() and ammo() build the item stacks used by dropGun, Hands and the
 * commands. The static RANGES list is the only shared state: the "test" command adds entries and
 * tickTests advances and removes them at the end of each server tick.
 */
package net.zensalio.compat;

import com.mojang.brigadier.CommandDispatcher;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.server.AmmoHitBlockEvent;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.entity.EntityKineticBullet;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.ZensaLio;
import net.zensalio.entity.Infected;
import net.zensalio.event.FleshInfection;

/**
 * TaCZ integration: hit, kill and block-impact effects for the Mended guns,
 * the gun hands used by the Infected, and a test command for the guns.
 */
public final class TaczCompat {

    private TaczCompat() {}

    /** Per-round infection load, by the gun that fired it. Higher = deadlier. */
    private static int loadFor(Identifier gun) {
        // Keyed on the path alone; the only caller has already checked the namespace with ours().
        // For example, a mended_marksman hit adds 14 load, and any other zensalio gun path adds 5.
        return switch (gun.getPath()) {
            case "mended_smg" -> 4;
            case "mended_shotgun" -> 2;
            case "mended_marksman" -> 14;
            default -> 5;
        };
    }

    private static boolean ours(Identifier id) {
        // A null id, or an id from any other namespace, returns false, so other mods' guns and
        // rounds get none of the effects below.
        return id != null && "zensalio".equals(id.getNamespace());
    }

    public static void register() {
        // Wire the mobs' gun hands to TaCZ gun items.
        net.zensalio.entity.GunHands.guns = new Hands();

        // Infected shooters: their shots never hurt other Infected, and what
        // does land is scaled down per gun, with no headshot bonus.
        EntityHurtByGunEvent.PRE.register(e -> {
            LivingEntity by = e.getAttacker();
            // Only hits whose attacker is an Infected are changed; player and other shots pass
            // through untouched.
            if (!(by instanceof Infected)) return;
            if (e.getHurtEntity() instanceof Infected) {
                // Cancelling in PRE stops the hit, so Infected never damage each other.
                e.setCanceled(true);
                return;
            }
            // A null gun id falls back to 0.5. Otherwise a base of 10 becomes 5.7 for the
            // marksman, 6.0 for the shotgun and 4.5 for anything else.
            float scale = e.getGunId() == null ? 0.5F : switch (e.getGunId().getPath()) {
                case "mended_marksman" -> 0.57F;
                case "mended_shotgun" -> 0.60F;
                default -> 0.45F;
            };
            e.setBaseAmount(e.getBaseAmount() * scale);
            // Setting the multiplier to 1.0 makes a headshot deal the same scaled amount as a body
            // shot.
            e.setHeadshotMultiplier(1.0F);
        });

        // HURT by one of our guns: tissue spit + infection-load bump, on the
        // logical server only.
        EntityHurtByGunEvent.POST.register(e -> {
            // Runs only on the server side, and only for guns in this mod's namespace.
            if (e.getLogicalSide().isClient() || !ours(e.getGunId())) return;
            // A dead victim or a non-living target gets no load and no particles.
            if (!(e.getHurtEntity() instanceof LivingEntity v) || !v.isAlive()) return;
            if (!(v.level() instanceof ServerLevel level)) return;

            // Load is added per hit, so each pellet or round that lands raises it again.
            FleshInfection.add(v, loadFor(e.getGunId()));

            // Tissue spit around the wound.
            double x = v.getX(), y = v.getY() + v.getBbHeight() * 0.6, z = v.getZ();
            // Both bursts centre at 60% of the victim's height so they appear at the torso rather
            // than the feet.
            level.sendParticles(ModRegistry.SPORE.get(), x, y, z, 4, 0.15, 0.2, 0.15, 0.01);
            level.sendParticles(ModRegistry.BLOOD_DROP.get(), x, y, z, 3, 0.1, 0.15, 0.1, 0.12);
        });

        // KILL by one of our guns: a victim below a load of 30 still dies infected.
        EntityKillByGunEvent.CALLBACK.register(e -> {
            if (e.getLogicalSide().isClient() || !ours(e.getGunId())) return;
            LivingEntity dead = e.getKilledEntity();
            if (dead == null || !(dead.level() instanceof ServerLevel level)) return;
            // 30 is the cut-off. A victim already at 30 or more is left alone; one at, say, 12 is
            // passed to diedInfected with 30.
            if (FleshInfection.load(dead) >= 30) return;
            FleshInfection.diedInfected(level, dead, 30);
        });

        // One of our rounds hits a block: a small wet impact on the wall.
        AmmoHitBlockEvent.CALLBACK.register(e -> {
            EntityKineticBullet ammo = e.getAmmo();
            // Unlike the hit listeners, this one is keyed on the round's ammo id, not the gun id.
            if (ammo == null || !ours(ammo.getAmmoId())) return;
            if (!(e.getLevel() instanceof ServerLevel level)) return;
            // Particles spawn at the exact hit point on the block face, not at the block centre.
            Vec3 at = e.getHitResult().getLocation();
            level.sendParticles(ModRegistry.SPORE.get(), at.x, at.y, at.z, 3, 0.05, 0.05, 0.05, 0.02);
            level.sendParticles(
                    new BlockParticleOption(ParticleTypes.BLOCK, ModRegistry.FLESH_MASS.get().defaultBlockState()), at.x, at.y, at.z, 2, 0.05, 0.05, 0.05, 0.05);
        });

        MendedRot.register();

        // Commands are added through the Fabric callback so they reach every dispatcher the server
        // builds.
        CommandRegistrationCallback.EVENT.register((d, r, env) -> commands(d));
        // Without this hook, ranges started by the test command would never fire or be cleaned up.
        ServerTickEvents.END_SERVER_TICK.register(s -> tickTests());
        ZensaLio.LOGGER.info("Static Hollow: TaCZ found - the Mended guns are in.");
    }

    /** Drops a Mended gun of the given kind and some of its rounds at {@code from}. */
    public static void dropGun(ServerLevel level, LivingEntity from, String gun) {
        // Returns before gun() and ammo() are reached, so no TaCZ class is touched when TaCZ is
        // absent.
        if (!FabricLoader.getInstance().isModLoaded("tacz")) return;
        // Any unrecognised kind falls to the SMG, as do the round and load choices below.
        String id = switch (gun) {
            case "shotgun" -> "mended_shotgun";
            case "marksman" -> "mended_marksman";
            default -> "mended_smg";
        };
        String round = switch (gun) {
            case "shotgun" -> "infected_buckshot";
            case "marksman" -> "infected_rifle_round";
            default -> "infected_round";
        };
        int loaded = switch (gun) {
            case "shotgun" -> 3;
            case "marksman" -> 2;
            default -> 12;
        };
        ItemStack stack = gun(id, loaded);
        // An empty stack is skipped so nothing is spawned for a gun id that did not build.
        if (!stack.isEmpty()) from.spawnAtLocation(level, stack);
        // Only the exact kind "smg" gets 16 to 31 rounds. Every other kind, including an
        // unrecognised one that received the SMG above, gets 4 to 9.
        ItemStack rounds = ammo(round,
                gun.equals("smg") ? 16 + level.getRandom().nextInt(16) : 4 + level.getRandom().nextInt(6));
        if (!rounds.isEmpty()) from.spawnAtLocation(level, rounds);
        // The mist is centred one block above the entity's feet.
        level.sendParticles(ModRegistry.BLOOD_MIST.get(), from.getX(), from.getY() + 1.0, from.getZ(), 8, 0.3, 0.3, 0.3, 0.04);
    }

    /** TaCZ-backed hands: mobs hold and fire the same Mended guns the player does. */
    private static final class Hands implements net.zensalio.entity.GunHands.Guns {

        @Override
        public net.minecraft.world.item.ItemStack gun(String kind) {
            String id = switch (kind) {
                case "shotgun" -> "mended_shotgun";
                case "marksman" -> "mended_marksman";
                default -> "mended_smg";
            };
            // Built with an empty mag and no chamber; fill() then sets the per-kind load.
            var stack = TaczCompat.gun(id, 0);
            fill(stack, kind);
            return stack;
        }

        @Override
        public boolean isGun(net.minecraft.world.item.ItemStack stack) {
            // An empty stack short-circuits before TaCZ is queried.
            return !stack.isEmpty() && com.tacz.guns.api.item.IGun.getIGunOrNull(stack) != null;
        }

        @Override
        public void ready(Mob holder) {
            // initialData() runs before draw(), so the operator state is set before the gun is
            // drawn; the test command uses the same order.
            var op = IGunOperator.fromLivingEntity(holder);
            op.initialData();
            op.draw(holder::getMainHandItem);
        }

        /** One shot at {@code target}; bolts or redraws when needed. */
        @Override
        public boolean fire(Mob shooter, LivingEntity target, float spread, String kind) {
            var stack = shooter.getMainHandItem();
            var gun = com.tacz.guns.api.item.IGun.getIGunOrNull(stack);
            // A non-gun in the main hand returns false without firing.
            if (gun == null) return false;
            // Mobs don't manage mags; top it off when dry.
            if (gun.getCurrentAmmoCount(stack) <= 0 && !gun.hasBulletInBarrel(stack)) fill(stack, kind);
            // Face the target, aiming a little below the eyes, with random spread.
            var to = target.getEyePosition().subtract(0, target.getBbHeight() * 0.25, 0)
                    .subtract(shooter.getEyePosition());
            // atan2(-x, z) gives the yaw angle the code sets on the shooter: a target straight
            // along +z gives 0, and one along -x gives 90. The jitter is up to plus or minus
            // spread degrees, so a spread of 4 gives ±4.
            float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z))
                    + (shooter.getRandom().nextFloat() - 0.5F) * 2.0F * spread;
            // The sign is flipped so that a target above the shooter gives a negative pitch. The
            // jitter is 0.7 of the yaw jitter, so a spread of 4 gives ±2.8.
            float pitch = (float) -Math.toDegrees(Math.atan2(to.y,
                            Math.sqrt(to.x * to.x + to.z * to.z)))
                    + (shooter.getRandom().nextFloat() - 0.5F) * 1.4F * spread;
            shooter.setYRot(yaw);
            shooter.setXRot(pitch);
            // The head yaw is set as well as the body yaw so the head turns to face the aim
            // direction.
            shooter.yHeadRot = yaw;
            var op = IGunOperator.fromLivingEntity(shooter);
            op.aim(true);
            // The shot takes the jittered angles through suppliers, not the entity's rotation.
            var r = op.shoot(() -> pitch, () -> yaw);
            if (r == com.tacz.guns.api.entity.ShootResult.NEED_BOLT) {
                // Bolting uses this call, so it reports no shot; the next call can fire.
                op.bolt();
                return false;
            }
            if (r == com.tacz.guns.api.entity.ShootResult.NOT_DRAW) {
                // An undrawn gun is redrawn and the call reports no shot; the caller has to try
                // again later.
                op.draw(shooter::getMainHandItem);
                return false;
            }
            if (r == com.tacz.guns.api.entity.ShootResult.SUCCESS) {
                // Chamber the next round if the shot left the barrel empty.
                if (!gun.hasBulletInBarrel(stack) && gun.getCurrentAmmoCount(stack) > 0) op.bolt();
                return true;
            }
            // Any other result counts as a miss with no recovery step.
            return false;
        }

        private static void fill(net.minecraft.world.item.ItemStack stack, String kind) {
            var gun = com.tacz.guns.api.item.IGun.getIGunOrNull(stack);
            if (gun == null) return;
            // Unknown kinds get the SMG's 30, matching the default in gun().
            int mag = switch (kind) {
                case "shotgun" -> 6;
                case "marksman" -> 5;
                default -> 30;
            };
            gun.setCurrentAmmoCount(stack, mag);
            // Without a chambered round the first shoot() after a refill could come back
            // NEED_BOLT.
            gun.setBulletInBarrel(stack, true); // round chambered
        }
    }

    /** Build a gun stack with an ammo count already in the mag. */
    public static ItemStack gun(String id, int ammo) {
        // The id is resolved in this mod's namespace. The barrel is always built empty, so a
        // holder starts with a loaded mag and an empty chamber.
        return GunItemBuilder.create().setId(ZensaLio.id(id)).setAmmoCount(ammo).setAmmoInBarrel(false).build();
    }

    /** Build an infection-bullet stack of the given round. */
    public static ItemStack ammo(String id, int count) {
        // The id is resolved in this mod's namespace, the same as in gun().
        return AmmoItemBuilder.create().setId(ZensaLio.id(id)).setCount(count).build();
    }

    /**
     * Test rig for the Mended guns: a gunned shooter and a target, with the
     * shots, the target's health and its infection load written to the log.
     * {@code t[0]} counts ticks, {@code t[1]} counts shots.
     */
    private record Range(
            Mob shooter,
            LivingEntity target,
            int[] t,
            String gun) {}

    /**
     * Entries live here until tickTests removes them, so several ranges can run at once.
     */
    private static final java.util.List<Range> RANGES = new java.util.ArrayList<>();

    private static void commands(
            CommandDispatcher<CommandSourceStack> d) {
        // The whole command tree requires game-master permission.
        d.register(Commands.literal("zensalio")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("guns")
                        .then(Commands.literal("give").then(Commands.argument("gun", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .executes(c -> {
                                    String id = com.mojang.brigadier.arguments.StringArgumentType.getString(c, "gun");
                                    // Given with an empty mag.
                                    ItemStack stack = gun(id, 0);
                                    // Failure is reported as "No such gun" both when the stack
                                    // builds empty and when the inventory add fails.
                                    boolean ok = !stack.isEmpty() && c.getSource()
                                            .getPlayerOrException()
                                            .getInventory()
                                            .add(stack);
                                    c.getSource().sendSuccess(() -> Component.literal(ok ? "Given " + id : "No such gun: " + id), false);
                                    // Returns 1 on success and 0 otherwise.
                                    return ok ? 1 : 0;
                                })))
                        .then(
                                Commands.literal("test").then(Commands.argument("gun", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .then(Commands.argument("pos", net.minecraft.commands.arguments.coordinates.Vec3Argument.vec3())
                                                .executes(c -> {
                                                    String id = com.mojang.brigadier.arguments.StringArgumentType.getString(c, "gun");
                                                    Vec3 p = net.minecraft.commands.arguments.coordinates.Vec3Argument.getVec3(c, "pos");
                                                    var level = c.getSource().getLevel();
                                                    Mob target = EntityTypes.PILLAGER.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
                                                    Mob shooter = EntityTypes.HUSK.create(level, net.minecraft.world.entity.EntitySpawnReason.COMMAND);
                                                    // If either mob cannot be created, nothing is
                                                    // spawned or queued.
                                                    if (target == null || shooter == null) return 0;
                                                    // Target and shooter stand 10 blocks apart along z,
                                                    // both with AI off so neither moves.
                                                    target.setPos(p.x, p.y, p.z - 5);
                                                    target.setNoAi(true);
                                                    shooter.setPos(p.x, p.y, p.z + 5);
                                                    shooter.setNoAi(true);
                                                    // 180 degrees of yaw faces -z, toward the target.
                                                    shooter.setYRot(180); // face -z, the target
                                                    shooter.setYHeadRot(180);
                                                    // 60 rounds in the mag but none chambered, so the
                                                    // first pull may need a bolt; tickTests handles
                                                    // that.
                                                    var stack = gun(id, 60);
                                                    shooter.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, stack);
                                                    level.addFreshEntity(target);
                                                    level.addFreshEntity(shooter);
                                                    var op = IGunOperator.fromLivingEntity(shooter);
                                                    // Operator state is set and the gun drawn before the
                                                    // range is queued, so the first tick can shoot.
                                                    op.initialData();
                                                    op.draw(shooter::getMainHandItem);
                                                    // Both counters start at 0: ticks in slot 0, shots
                                                    // in slot 1.
                                                    RANGES.add(new Range(shooter, target, new int[] {
                                                        0, 0
                                                    }, id));
                                                    ZensaLio.LOGGER.info("[guntest] {} gun stack empty={} at {}", id, stack.isEmpty(), p);
                                                    return 1;
                                                }))))));
    }

    private static void tickTests() {
        if (RANGES.isEmpty()) return;
        // An explicit iterator allows finished ranges to be removed during the loop.
        var it = RANGES.iterator();
        while (it.hasNext()) {
            var r = it.next();
            // Counts the ticks for this range, so the first tick gives 1.
            int t = ++r.t()[0];
            var s = r.shooter();
            var tg = r.target();
            // After the first second, pull the trigger every 4 ticks.
            if (t > 20 && t % 4 == 0 && tg.isAlive() && s.isAlive()) {
                // Re-aim every pull.
                var to = tg.getEyePosition().subtract(s.getEyePosition());
                // Same angle formula as Hands.fire, but aimed straight at the eyes with no spread.
                float yaw = (float) Math.toDegrees(Math.atan2(-to.x, to.z));
                float pitch = (float) -Math.toDegrees(Math.atan2(to.y,
                                Math.sqrt(to.x * to.x + to.z * to.z)));
                s.setYRot(yaw);
                s.setXRot(pitch);
                var op = IGunOperator.fromLivingEntity(s);
                var res = op.shoot(() -> pitch, () -> yaw);
                // A NEED_BOLT result is bolted and still counted as a shot.
                if (res == com.tacz.guns.api.entity.ShootResult.NEED_BOLT) op.bolt();
                // Every pull is counted, whatever shoot() returned.
                r.t()[1]++;
                // Log the first three shots and every fifth after.
                if (r.t()[1] <= 3 || r.t()[1] % 5 == 0)
                    ZensaLio.LOGGER.info("[guntest] {} shot {} -> {}; target hp {} load {}",
                            r.gun(),
                            r.t()[1],
                            res,

                            tg.getHealth(),
                            FleshInfection.load(tg));
            }
            // The last pull happens at t = 200, so a full run makes 45 pulls (t = 24 to 200 in
            // steps of 4). It ends at t = 201 or as soon as the target dies.
            if (t > 200 || !tg.isAlive()) {
                ZensaLio.LOGGER.info("[guntest] {} done after {} shots: target alive={} hp={} load={}",
                        r.gun(),
                        r.t()[1],
                        tg.isAlive(),
                        tg.getHealth(),
                        FleshInfection.load(tg));
                // The shooter is always removed; the target is discarded only while it is still
                // alive.
                s.discard();
                if (tg.isAlive()) tg.discard();
                it.remove();
            }
        }
    }

}
