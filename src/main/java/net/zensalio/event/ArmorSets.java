package net.zensalio.event;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.zensalio.ModRegistry;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.HollowSaint;
import net.zensalio.item.ArmorSet;
import net.zensalio.item.HollowArmorItem;
import net.zensalio.platform.LivingChangeTargetEvent;
import net.zensalio.platform.LivingHurtEvent;

/**
 * Full-set detection and per-set bonuses. An entity wears a set when all four armor slots hold a
 * {@link HollowArmorItem} of the same {@link ArmorSet}.
 */
public final class ArmorSets {
    private ArmorSets() {}

    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    /** Set while a Static Mail shock is being dealt, so the shock's own damage does not retrigger
     *  the hurt reactions. */
    private static boolean shocking;

    /** Grace gained per grace tick by a menaced creature. */
    public static final int GRACE_STEP = 4;
    /** Range within which a crowned wearer menaces a creature. */
    private static final double MENACE_RANGE = 14.0;
    /** Grace needed before a creature is calmed. */
    private static final int GRACE_TICKS = 70;

    public static void register() {
        // Server-only gameplay: run the set tick every 10 server ticks.
        ServerTickEvents.END_SERVER_TICK.register(ArmorSets::onServerTick);
        LivingHurtEvent.listen(ArmorSets::onHurt);
        LivingChangeTargetEvent.listen(ArmorSets::onChangeTarget);
    }

    /**
     * Returns null unless all four slots hold HollowArmorItems of one set. An empty slot or mixed
     * sets gives null.
     */
    public static ArmorSet fullSet(LivingEntity entity) {
        ArmorSet shared = null;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack stack = entity.getItemBySlot(slot);
            if (!(stack.getItem() instanceof HollowArmorItem piece)) return null;
            if (shared == null) {
                shared = piece.set();
            } else if (shared != piece.set()) {
                return null;
            }
        }
        return shared;
    }

    private static void onServerTick(MinecraftServer server) {
        // All set effects below last longer than this 10-tick interval, so they stay on without
        // gaps while the set is worn.
        if (server.getTickCount() % 10 != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isAlive() || player.isSpectator()) continue;
            ArmorSet set = fullSet(player);
            // Without a full set nothing runs, not even ArmorPowers.tick.
            if (set == null) continue;
            ServerLevel level = player.level();

            switch (set) {
                case STITCHSKIN -> {
                    // A brief mend whenever the wearer is below half health.
                    if (player.getHealth() < player.getMaxHealth() * 0.5f
                            && !player.hasEffect(MobEffects.REGENERATION)) {
                        // Not applied over an existing Regeneration, so a stronger or longer one
                        // is kept.
                        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 50, 0, true, false, true));
                    }
                    // These four sets are handled here alone and never reach ArmorPowers.tick.
                    continue;
                }
                case ANTLERBONE -> {
                    // Quick-footed in the gloom.
                    BlockPos head = BlockPos.containing(player.getX(), player.getEyeY(), player.getZ());
                    if (level.getMaxLocalRawBrightness(head) <= 7) {
                        player.addEffect(new MobEffectInstance(MobEffects.SPEED, 30, 0, true, false, true));
                    }
                    continue;
                }
                case STATIC_MAIL -> {
                    // Nearby creepypasta glow.
                    for (CreepypastaEntity c : level.getEntitiesOfClass(CreepypastaEntity.class,
                            player.getBoundingBox().inflate(32))) {
                        c.addEffect(new MobEffectInstance(MobEffects.GLOWING, 30, 0, true, false));
                    }
                    continue;
                }
                case SAINTS -> {
                    for (CreepypastaEntity c : level.getEntitiesOfClass(CreepypastaEntity.class,
                            player.getBoundingBox().inflate(32))) {
                        // Only a creature currently targeting this wearer is cleared.
                        if (spared(c, player) && c.getTarget() == player) {
                            c.setTarget(null); // creatures that spare the wearer drop him as a target
                        }
                    }
                    continue;
                }
                default -> ArmorPowers.tick(player, set, level);
            }
        }
    }

    /** A creepypasta (other than a Hollow Saint) spares a full Saints wearer it has not been angered
     *  or hurt by. */
    private static boolean spared(LivingEntity creature, Player player) {
        // Sparing needs the full Saints set. The crown alone is not enough.
        return creature instanceof CreepypastaEntity ce
                && !(creature instanceof HollowSaint)
                && !ce.isAngeredBy(player)
                && creature.getLastHurtByMob() != player
                && fullSet(player) == ArmorSet.SAINTS;
    }

    public static boolean wearsCrown(Player p) {
        return p.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof HollowArmorItem h
               && h.helmet() == HollowArmorItem.Helmet.SAINTS_CROWN;
    }

    /** The nearest crowned wearer in range menaces the creature; if it spares him, it gains grace
     *  while looking at him and is calmed once enough has built up. */
    public static void tickGrace(CreepypastaEntity creature, ServerLevel level) {
        ServerPlayer closest = null;
        if (creature.isAlive()) {
            // Compared in squared distance: 14 blocks gives 196.
            double bestSq = MENACE_RANGE * MENACE_RANGE;
            for (ServerPlayer p : level.players()) {
                // Players this creature is already calmed by and still spares are passed over.
                // Menace moves to the next crowned player in range.
                if (!p.isAlive() || p.isSpectator() || !wearsCrown(p) || (creature.isCalmedBy(p) && spared(creature, p))) continue;
                double sq = p.distanceToSqr(creature);
                if (sq < bestSq) { bestSq = sq; closest = p; }
            }
        }

        // −1 means nobody is menacing. It is also set for a dead creature.
        creature.setMenacing(closest == null ? -1 : closest.getId());
        if (closest != null && spared(creature, closest)) {
            creature.getLookControl().setLookAt(closest, 30f, 30f);
            // At 4 grace per call, 70 is reached on the 18th call: 17 × 4 = 68, 18 × 4 = 72.
            if (creature.addGrace(closest, GRACE_STEP) < GRACE_TICKS) return;
            creature.calm(closest);
            creature.setMenacing(-1);
            if (creature.getTarget() == closest) creature.setTarget(null);
            double cx = creature.getX(), cy = creature.getY() + creature.getBbHeight() * 0.75, cz = creature.getZ();
            level.sendParticles(ParticleTypes.END_ROD, cx, cy, cz, 10, 0.3, 0.4, 0.3, 0.015);
            level.sendParticles(ParticleTypes.WHITE_ASH, cx, cy, cz, 24, 0.5, 0.6, 0.5, 0.0);
            level.playSound(null, creature.getX(), creature.getY(), creature.getZ(),
                    ModRegistry.GRACE_CALM.get(), SoundSource.HOSTILE, 0.9f, 0.95f + creature.getRandom().nextFloat() * 0.1f);
        } else {
            // Grace resets whenever there is no spared, menacing player. It must build in one
            // unbroken run.
            creature.resetGrace();
        }
    }

    /** Keep sparing creatures from acquiring the wearer as a target. */
    private static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getNewTarget() instanceof Player p && spared(event.getEntity(), p)) event.setNewTarget(null);
    }

    private static void onHurt(LivingHurtEvent event) {
        // Damage dealt by the shock below would otherwise re-enter every reaction here, including
        // a shock back if the attacker also wears Static Mail.
        if (shocking) return;
        ArmorPowers.onHurt(event.getEntity(), event.getSource(), event.getAmount());
        BloodCough.onHurt(event.getEntity(), event.getSource(), event.getAmount());
        LivingEntity wearer = event.getEntity();
        DamageSource source = event.getSource();
        // A creepypasta hurt by any player's damage is angered and returns early. It never shocks,
        // though ArmorPowers and BloodCough have already run.
        if (wearer instanceof CreepypastaEntity creature && source.getEntity() instanceof Player player) {
            creature.anger(player);
            return;
        }
        // Static Mail shocks a melee attacker.
        if (wearer.level() instanceof ServerLevel level && source.getEntity() instanceof LivingEntity attacker
                && source.getDirectEntity() == attacker && attacker != wearer
                && fullSet(wearer) == ArmorSet.STATIC_MAIL) {
            // The flag is set before hurtServer so the nested hurt event returns at once. The
            // finally clears it even if the damage call throws.
            shocking = true;
            try {
                attacker.hurtServer(level, wearer.damageSources().indirectMagic(wearer, wearer), 3.0f);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, attacker.getX(),
                        attacker.getY() + attacker.getBbHeight() * 0.6, attacker.getZ(), 14, 0.3, 0.4, 0.3, 0.2);
                level.playSound(null, attacker.getX(), attacker.getY(), attacker.getZ(),
                        ModRegistry.BROADCAST_GAZE.get(), SoundSource.PLAYERS, 0.8f, 1.4f);
            } finally {
                shocking = false;
            }
        }
    }
}
