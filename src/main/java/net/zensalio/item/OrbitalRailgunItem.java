package net.zensalio.item;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.OrbitalBeam;

/**
 * Look where you want the sky to fall — a laser line and a ring mark the intended
 * impact (the strike target is your crosshair surface). Hold right-click to charge
 * (~2.5s). Release to fire: an {@link OrbitalBeam} is called onto the target.
 * Releasing early, too close to a target, or with nothing to aim at fires nothing
 * and starts no cooldown. Only works in the Overworld.
 */
public class OrbitalRailgunItem extends Item {

    /**
     * CHARGE counts ticks: at 20 ticks a second, 50 ticks is the 2.5 s charge.
     */
    public static final int CHARGE   = 50;
    public static final int COOLDOWN = 240;  // 12s
    public static final double RANGE = 200; // block range for locking
    public static final double TOO_CLOSE = 16; // refuse to call a strike on top of the shooter

    public OrbitalRailgunItem(Properties p) { super(p); }

    /**
     * The long use duration only gives a fixed start. Elapsed ticks are always this value minus
     * the remaining count, so a hold never runs out in practice.
     */
    @Override public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity user) { return 72000; }
    @Override public net.minecraft.world.item.ItemUseAnimation getUseAnimation(ItemStack stack) {
        return net.minecraft.world.item.ItemUseAnimation.BOW;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The cooldown is checked before the dimension, so a cooling gun gives only the click. The
        // two refusals differ in pitch (1.0 here, 0.7 below).
        if (player.getCooldowns().isOnCooldown(held)) {
            if (level instanceof ServerLevel sl2)
                sl2.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    net.zensalio.ModRegistry.RAILGUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            return InteractionResult.FAIL;
        }
        if (level.dimension() != Level.OVERWORLD) {
            if (level instanceof ServerLevel sl3) {
                sl3.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    net.zensalio.ModRegistry.RAILGUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 0.7f);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("message.zensalio.railgun_no_sky")
                    .withStyle(net.minecraft.ChatFormatting.DARK_AQUA, net.minecraft.ChatFormatting.ITALIC));
            }
            return InteractionResult.FAIL;
        }
        // Passing a null player to playSound broadcasts to everyone nearby, the shooter included.
        if (level instanceof ServerLevel sl1)
            sl1.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                net.zensalio.ModRegistry.RAILGUN_CHARGE.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /** Where the railgun is pointing (blocks or fluids), or null when nothing is in range. */
    public static Vec3 aim(Level level, net.minecraft.world.entity.LivingEntity e) {
        Vec3 eye = e.getEyePosition();
        Vec3 end = eye.add(e.getLookAngle().scale(RANGE));
        // Fluid.ANY stops the ray on water and lava surfaces. This returns the exact hit point,
        // not a block centre.
        BlockHitResult hr = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, e));
        return hr.getType() == HitResult.Type.MISS ? null : hr.getLocation();
    }

    /** Right-hand muzzle: in front of the face, offset to the shooter's right, a touch low. */
    static Vec3 muzzle(net.minecraft.world.entity.LivingEntity e) {
        Vec3 look = e.getLookAngle();
        // (-z, 0, x) is the look vector turned 90° in the horizontal plane. Looking straight up or
        // down leaves nothing to normalize, so the sideways offset drops out.
        Vec3 right = new Vec3(-look.z, 0, look.x).normalize();
        return e.getEyePosition().add(look.scale(1.1)).add(right.scale(0.30)).add(0, -0.25, 0);
    }

    @Override
    public void onUseTick(Level level, net.minecraft.world.entity.LivingEntity entity, ItemStack stack, int remaining) {
        if (!(level instanceof ServerLevel sl)) return;
        // Elapsed hold time: if remaining is 71975, t is 25.
        int t = getUseDuration(stack, entity) - remaining;
        // Charge fraction from 0 to 1. For example, t = 25 gives k = 0.5, and it stays 1 past
        // CHARGE.
        float k = Mth.clamp(t / (float) CHARGE, 0f, 1f);
        Vec3 at = aim(level, entity);
        Vec3 m = muzzle(entity);

        // intensifying electricity at the muzzle
        if (t % 2 == 0)
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, m.x, m.y, m.z, 1 + (int)(k * 3), 0.12, 0.12, 0.12, 0.05 * k);

        if (at == null) return;                      // nothing to lock onto — keep charging quietly
        // Distance is taken from the feet, as in releaseUsing, so the orange warning matches the
        // refusal on release.
        double dist = at.distanceTo(entity.position());
        boolean tooClose = dist < TOO_CLOSE;

        // a glowing blaster line from the muzzle to the impact point
        if (t % 2 == 0) {
            Vec3 d = at.subtract(m); double len = d.length();
            // One dot per 1.5 blocks, capped at 80. A 60-block line gets 40 dots; a 200-block line
            // gets 80. Under 1.5 blocks n is 0 and no line is drawn.
            int n = (int) Math.min(80, len / 1.5);
            // orange when too close, green once fully charged, red while charging
            int col = tooClose ? 0xFF8020 : (k >= 1f ? 0x40FFF0 : 0xFF2828);
            // Starting at i = 1 puts no dot on the muzzle, and the last dot lands on the target.
            for (int i = 1; i <= n; i++) {
                Vec3 p = m.add(d.scale(i / (double) n));
                sl.sendParticles(new DustParticleOptions(col, 0.5f), p.x, p.y, p.z, 1, 0, 0, 0, 0);
            }
        }

        // tightening telegraph ring at the impact point — end rods once fully charged
        if (t % 3 == 0) {
            // The ring radius shrinks from 5.0 to 1.5 blocks as the charge fills. At k = 0.5 it is
            // 3.25.
            double r = Mth.lerp(k, 5.0, 1.5);
            int pts = 18;
            for (int i = 0; i < pts; i++) {
                // The ring turns 0.24 rad per drawn frame, since it is drawn every 3 ticks.
                double a = (Math.PI * 2 * i / pts) + t * 0.08;
                sl.sendParticles(k >= 1f ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                        at.x + Math.cos(a) * r, at.y + 0.15, at.z + Math.sin(a) * r, 1, 0, 0, 0, 0);
            }
        }

        // fully charged → a clear "release" moment: a ready sound + overlay message
        if (t == CHARGE && entity instanceof ServerPlayer sp) {
            // This runs only on the exact tick t == CHARGE, and only if a target was locked on
            // that tick. With nothing in range, the early return above skips the ready cue.
            sl.playSound(null, sp.getX(), sp.getEyeY(), sp.getZ(),
                net.zensalio.ModRegistry.RAILGUN_READY.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
            if (tooClose)
                sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("message.zensalio.railgun_too_close")
                    .withStyle(net.minecraft.ChatFormatting.GOLD));
            else
                sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable("message.zensalio.railgun_ready")
                    .withStyle(net.minecraft.ChatFormatting.AQUA, net.minecraft.ChatFormatting.BOLD));
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, net.minecraft.world.entity.LivingEntity entity, int remaining) {
        // The client does nothing here; only the server decides the shot.
        if (!(level instanceof ServerLevel sl)) return true;
        int t = getUseDuration(stack, entity) - remaining;
        if (t < CHARGE) {
            sl.playSound(null, entity.getX(), entity.getEyeY(), entity.getZ(),
                net.zensalio.ModRegistry.RAILGUN_EMPTY.get(), SoundSource.PLAYERS, 0.7f, 0.8f);
            return false; // released early — nothing builds up
        }
        Vec3 at = aim(level, entity);
        // This uses the same feet-based distance rule as the preview, so a refusal here matches
        // the orange line.
        if (at == null || at.distanceTo(entity.position()) < TOO_CLOSE) {
            // nothing to strike from range — the shot is refused, so it spends nothing (no cooldown, no stat)
            sl.playSound(null, entity.getX(), entity.getEyeY(), entity.getZ(),
                net.zensalio.ModRegistry.RAILGUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 0.6f);
            if (entity instanceof ServerPlayer sp)
                sp.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                        at == null ? "message.zensalio.railgun_no_lock" : "message.zensalio.railgun_too_close")
                    .withStyle(net.minecraft.ChatFormatting.GOLD));
            return false;
        }

        Vec3 m = muzzle(entity);
        // the shot — a muzzle flash and a burst of end rods
        sl.playSound(null, entity.getX(), entity.getEyeY(), entity.getZ(),
            net.zensalio.ModRegistry.RAILGUN_FIRE.get(), SoundSource.PLAYERS, 2.0f, 1.0f);
        sl.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(ParticleTypes.FLASH, 0xFF9CF0FF),
                m.x, m.y, m.z, 1, 0, 0, 0, 0);
        sl.sendParticles(ParticleTypes.END_ROD, m.x, m.y, m.z, 16, 0.1, 0.1, 0.1, 0.25);
        // recoil — a push back against the look direction, synced to clients
        Vec3 back = entity.getLookAngle().scale(-0.35);
        entity.push(back.x, 0.05, back.z);
        entity.needsSync = true;

        OrbitalBeam.fire(sl, 2, at, null, 1.0f, entity);

        // Only players get the cooldown and stat. Any other living user fires with no cooldown.
        if (entity instanceof Player pl) {
            pl.getCooldowns().addCooldown(stack, COOLDOWN);
            // fired strikes count as item use — the shot went off
            pl.awardStat(net.minecraft.stats.Stats.ITEM_USED.get(this));
        }
        return true;
    }
}
