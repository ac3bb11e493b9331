/*
 * One item class serves every orbital part kind, telling them apart by an int kind fixed at
 * construction. The INFUSED kind always shows the glint. The CORE kind, used on the forsaken
 * altar, hands off to EndingFinale.infuse. Each tick that a part sits in either hand, a switch on
 * its kind emits particles and sounds. These are timed by the holder's tickCount and placed at the
 * point estimated by hand().
 */
package net.zensalio.item;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.event.EndingFinale;

import org.jetbrains.annotations.Nullable;

/**
 * One of the orbital artifact parts. Its kind picks the particles and sounds it gives off while held;
 * the Core can also be used on the forsaken altar to infuse it.
 */
public class OrbitalPartItem extends Item {
    /**
     * Kind ids passed to the constructor. INFUSED has no case of its own in the ambient switch and
     * falls to the default branch.
     */
    public static final int ARRAY = 0, CELL = 1, SOUL = 2, CORE = 3, INFUSED = 4, REACTOR = 5, DESTABILIZER = 6, DARK_BLOOD = 7;

    private final int kind;

    public OrbitalPartItem(Properties props, int kind) {
        super(props);
        this.kind = kind;
    }

    public int kind() { return kind; }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Infused parts always glint, and other kinds follow the base rule.
        return kind == INFUSED || super.isFoil(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only the Core used on the forsaken altar is special. Any other kind or block gets the
        // base behaviour.
        if (kind != CORE) return super.useOn(context);
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (!state.is(ModRegistry.FORSAKEN_ALTAR.get())) return super.useOn(context);
        // Infusion needs a player and runs only on the server. SUCCESS is still returned on both
        // sides, even without a player, so the click is claimed either way.
        if (context.getLevel() instanceof ServerLevel sl && context.getPlayer() != null) {
            EndingFinale.infuse(sl, context.getClickedPos(), context.getPlayer(), context.getItemInHand());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, entity, slot);
        // Only a part held in a hand gives off ambient effects. Any other slot, including null,
        // returns here.
        if (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) return;
        // Spectators and non-living holders emit nothing.
        if (!(entity instanceof LivingEntity living) || entity.isSpectator()) return;
        RandomSource rand = level.getRandom();
        // t % n == 0 fires once every n ticks of the holder's life. rand.nextInt(n) == 0 fires on
        // average once in n ticks.
        int t = entity.tickCount;
        // Each part's ambient while held.
        Vec3 anchor = hand(living, slot == EquipmentSlot.OFFHAND);
        switch (kind) {
            case OrbitalPartItem.ARRAY -> {
                // A red mote sweeping back and forth a few blocks ahead of the carrier.
                if (t % 3 == 0) {
                    Vec3 look = living.getLookAngle();
                    // The sideways sway repeats about every 52 ticks (2π/0.12). The forward reach
                    // of 4 ± 1 blocks repeats about every 75 ticks (2π/0.084).
                    double a = t * 0.12;
                    // A horizontal vector perpendicular to the look, used as the sway axis.
                    Vec3 side = new Vec3(-look.z, 0, look.x).normalize();
                    // The look is flattened and renormalized, so looking up or down does not
                    // shorten the reach.
                    Vec3 point = living.position().add(look.multiply(1, 0, 1).normalize().scale(4.0 + Math.sin(a * 0.7))).add(side.scale(Math.sin(a) * 2.0));
                    // Drawn just above foot level rather than at the height of the computed point.
                    level.sendParticles(new DustParticleOptions(0xFF2020, 0.6f), point.x, living.getY() + 0.05, point.z, 1, 0, 0, 0, 0);
                }
                if (t % 80 == 0) level.playSound(null, living.getX(), living.getY(), living.getZ(), ModRegistry.RAILGUN_READY.get(), SoundSource.PLAYERS, 0.25f, 1.8f);
            }
            case OrbitalPartItem.CELL -> {
                // Steady sparks every 4 ticks, plus a random crackle with a bigger burst about
                // once every 70 ticks.
                if (t % 4 == 0) level.sendParticles(ParticleTypes.ELECTRIC_SPARK, anchor.x, anchor.y, anchor.z, 2, 0.15, 0.15, 0.15, 0.05);
                if (rand.nextInt(70) == 0) {
                    level.playSound(null, anchor.x, anchor.y, anchor.z, ModRegistry.STATIC_ARC.get(), SoundSource.PLAYERS, 0.4f, 1.4f + rand.nextFloat() * 0.3f);
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, anchor.x, anchor.y, anchor.z, 10, 0.25, 0.25, 0.25, 0.2);
                }
            }
            case OrbitalPartItem.SOUL -> {
                // With count 0 the offsets act as a direction, so one soul particle rises at speed
                // 0.04 instead of scattering.
                if (t % 5 == 0) level.sendParticles(ParticleTypes.SOUL, anchor.x, anchor.y, anchor.z, 0, 0, 1, 0, 0.04);
                // A whisper about once every 240 ticks, which is 12 seconds.
                if (rand.nextInt(240) == 0) level.playSound(null, anchor.x, anchor.y, anchor.z, ModRegistry.WHISPER.get(), SoundSource.PLAYERS, 0.35f, 0.8f + rand.nextFloat() * 0.3f);
            }
            case OrbitalPartItem.CORE -> {
                if (t % 6 == 0) {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, anchor.x, anchor.y, anchor.z, 1, 0.12, 0.12, 0.12, 0.02);
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, anchor.x, anchor.y, anchor.z, 1, 0.08, 0.08, 0.08, 0);
                }
                // A hum every 60 ticks, which is 3 seconds.
                if (t % 60 == 0) level.playSound(null, anchor.x, anchor.y, anchor.z, ModRegistry.ORBITAL_CORE_HUM.get(), SoundSource.PLAYERS, 0.35f, 1.0f);
            }
            case OrbitalPartItem.REACTOR -> {
                if (t % 5 == 0) level.sendParticles(new DustParticleOptions(0x3C78FF, 0.7f), anchor.x, anchor.y + 0.1, anchor.z, 2, 0.12, 0.2, 0.12, 0);
                if (t % 9 == 0) level.sendParticles(ParticleTypes.GLOW, anchor.x, anchor.y, anchor.z, 1, 0.15, 0.15, 0.15, 0);
                // A geiger tick every 40 ticks, pitch 1.0 to 1.1.
                if (t % 40 == 0) level.playSound(null, anchor.x, anchor.y, anchor.z, ModRegistry.GEIGER_SLOW.get(), SoundSource.PLAYERS, 0.35f, 1.0f + rand.nextFloat() * 0.1f);
            }
            case OrbitalPartItem.DESTABILIZER -> {
                if (t % 3 == 0) level.sendParticles(new DustParticleOptions(0xB45AFF, 0.6f), anchor.x, anchor.y + 0.15, anchor.z, 2, 0.1, 0.12, 0.1, 0);
                if (t % 5 == 0) level.sendParticles(ParticleTypes.ELECTRIC_SPARK, anchor.x, anchor.y + 0.2, anchor.z, 1, 0.15, 0.15, 0.15, 0.04);
                // About once every 90 ticks comes a louder, lower arc with a large spark and dust
                // burst.
                if (rand.nextInt(90) == 0) {
                    level.playSound(null, anchor.x, anchor.y, anchor.z, ModRegistry.STATIC_ARC.get(), SoundSource.PLAYERS, 0.5f, 0.7f + rand.nextFloat() * 0.2f);
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, anchor.x, anchor.y, anchor.z, 16, 0.3, 0.3, 0.3, 0.3);
                    level.sendParticles(new DustParticleOptions(0xE6C8FF, 1.0f), anchor.x, anchor.y, anchor.z, 8, 0.25, 0.25, 0.25, 0);
                }
            }
            case OrbitalPartItem.DARK_BLOOD -> {
                if (t % 4 == 0) {
                    // Each mote starts at a random angle on a 0.8-block ring around the anchor.
                    double a = rand.nextDouble() * Math.PI * 2.0, d = 0.8;
                    double px = anchor.x + Math.cos(a) * d;
                    double pz = anchor.z + Math.sin(a) * d;
                    // REVERSE_PORTAL motes start on a ring and drift inward toward the hand.
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL, px, anchor.y + 0.2, pz, 0, anchor.x - px, 0, anchor.z - pz, 0.08);
                }
                if (t % 11 == 0) {
                    level.sendParticles(new DustParticleOptions(0x7828D2, 0.9f), anchor.x, anchor.y, anchor.z, 1, 0.1, 0.1, 0.1, 0);
                    // Count 0 again: a single end rod rising at 0.03.
                    level.sendParticles(ParticleTypes.END_ROD, anchor.x, anchor.y + 0.1, anchor.z, 0, 0, 0.03, 0, 1.0);
                }
                if (t % 100 == 0) level.playSound(null, anchor.x, anchor.y, anchor.z, ModRegistry.WHISPER.get(), SoundSource.PLAYERS, 0.25f, 0.5f);
            }
            default -> {
                // The infused part (and any other kind).
                if (t % 3 == 0) level.sendParticles(ParticleTypes.SQUID_INK, anchor.x, anchor.y, anchor.z, 0, 0, 0.25, 0, 0.2);
                if (t % 7 == 0) level.sendParticles(new DustParticleOptions(0x8A30C8, 0.8f), anchor.x, anchor.y, anchor.z, 2, 0.2, 0.2, 0.2, 0);
                // The same hum as the Core, but lower in pitch and slightly louder.
                if (t % 60 == 0) level.playSound(null, anchor.x, anchor.y, anchor.z, ModRegistry.ORBITAL_CORE_HUM.get(), SoundSource.PLAYERS, 0.4f, 0.7f);
            }
        }
    }

    /** Approximate world position of the hand the part rests in. */
    static Vec3 hand(LivingEntity living, boolean offhand) {
        // Body yaw, not head yaw, converted to radians. 0.017453292 is π/180.
        float yaw = living.yBodyRot * 0.017453292F;
        // Non-players count as right-handed.
        boolean main = (living instanceof Player p && p.getMainArm() == HumanoidArm.RIGHT)
                || !(living instanceof Player);
        // -0.38 puts the point on the holder's right: a right-handed main hand or a left-handed
        // off hand. The other two cases go left.
        double side = (main != offhand) ? -0.38 : 0.38;
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // The point is 0.45 ahead along (fx, fz), shifted by side along (fz, -fx), at 55 percent
        // of height. For example, yaw 0 gives fx 0 and fz 1, so a right-handed main hand lands at
        // x − 0.38, z + 0.45.
        return new Vec3(living.getX() + fx * 0.45 + fz * side, living.getY() + living.getBbHeight() * 0.55, living.getZ() + fz * 0.45 - fx * side);
    }
}
