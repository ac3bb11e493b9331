package net.zensalio.item;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Ray Gun. Hold to steady for {@link #SCOPE} ticks, then release to call a
 * {@link net.zensalio.event.RailStrike} onto the block you aim at, up to
 * {@link #RANGE} blocks away.
 *
 * <ul>
 *   <li><b>Overworld only:</b> elsewhere there is no sky to strike from.</li>
 *   <li><b>Long cooldown:</b> {@link #COOLDOWN} ticks after each shot.</li>
 *   <li><b>Omni mode:</b> the gun hums and sheds RGB particles while held, and a
 *       release may be taken over by {@link net.zensalio.event.EndingFinale}.</li>
 *   <li><b>Hand-over:</b> the plain gun can be given to the waiting entity of the
 *       {@link net.zensalio.event.RayGunRitual}.</li>
 * </ul>
 */
public class RayGunItem extends Item {

    /**
     * RANGE is in blocks; at 20 ticks a second, SCOPE is 1 s and COOLDOWN is 2 minutes.
     */
    public static final double RANGE    = 300;   // block range for aiming
    public static final int    SCOPE    = 20;    // hold to steady before the strike
    public static final int    COOLDOWN = 2400;  // 2 minutes

    /**
     * Fixed at construction. Every behaviour split below keys off this flag.
     */
    private final boolean omni; // the omni variant (RGB particles, hum)

    public RayGunItem(Properties p, boolean omni) { super(p); this.omni = omni; }

    public boolean omni() { return omni; }

    /** True for BOTH ray guns — any system that should treat "one gun" treats both. */
    public static boolean isRayGun(ItemStack s) { return s.getItem() instanceof RayGunItem; }

    /**
     * As with the railgun, elapsed ticks are this value minus the remaining count.
     */
    @Override public int getUseDuration(ItemStack s, net.minecraft.world.entity.LivingEntity u) { return 72000; }
    @Override public net.minecraft.world.item.ItemUseAnimation getUseAnimation(ItemStack s) {
        return net.minecraft.world.item.ItemUseAnimation.BOW;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(held)) {
            if (level instanceof ServerLevel sl)
                sl.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    net.zensalio.ModRegistry.RAILGUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 0.8f);
            return InteractionResult.FAIL;
        }
        // outside the Overworld there's no sky to strike from
        if (level.dimension() != Level.OVERWORLD) {
            if (level instanceof ServerLevel sl2) {
                sl2.playSound(null, player.getX(), player.getEyeY(), player.getZ(),
                    net.zensalio.ModRegistry.RAILGUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 0.7f);
                player.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                        "message.zensalio.railgun_no_sky")
                    .withStyle(net.minecraft.ChatFormatting.DARK_AQUA, net.minecraft.ChatFormatting.ITALIC));
            }
            return InteractionResult.FAIL;
        }
        // Unlike the railgun, starting to hold plays no sound.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    /**
     * Right-clicking the ritual's waiting entity with the plain gun hands the gun over.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack s, Player player,
                                                  net.minecraft.world.entity.LivingEntity target, InteractionHand hand) {
        // The omni gun passes on both sides, so the click falls through to an ordinary use.
        if (omni) return InteractionResult.PASS;  // the omni gun isn't handed over
        // The client cannot see the ritual state, so it predicts only by entity type. The server
        // makes the real decision with waitingIs below.
        if (player.level().isClientSide()) // client predicts SUCCESS for the Watcher so the arm swings
            return target instanceof net.zensalio.entity.TheWatcher
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
        if (!net.zensalio.event.RayGunRitual.waitingIs(target)) return InteractionResult.PASS;
        // handOver runs only with a ServerLevel and a ServerPlayer. SUCCESS is still returned
        // whenever the entity is the waiting one.
        if (player.level() instanceof ServerLevel sl && player instanceof ServerPlayer sp)
            net.zensalio.event.RayGunRitual.handOver(sl, sp, s);
        return InteractionResult.SUCCESS;
    }

    /** The block the gun points at (fluids ignored), or null when nothing is in range. */
    public static net.minecraft.world.phys.BlockHitResult aim(Level level, net.minecraft.world.entity.LivingEntity e) {
        Vec3 eye = e.getEyePosition();
        Vec3 end = eye.add(e.getLookAngle().scale(RANGE));
        // Fluid.NONE lets the ray pass through water, so a strike lands on the block beneath. The
        // whole hit result is returned because the caller needs the block position.
        var hr = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, e));
        return hr.getType() == HitResult.Type.MISS ? null : hr;
    }

    /** The lens: just ahead of the face, a touch right, a touch low. */
    static Vec3 muzzle(net.minecraft.world.entity.LivingEntity e) {
        Vec3 look = e.getLookAngle();
        Vec3 right = new Vec3(-look.z, 0, look.x).normalize();
        return e.getEyePosition().add(look.scale(1.2)).add(right.scale(0.30)).add(0, -0.30, 0);
    }

    /** The shot: past the scope, off cooldown, and aimed at a block. */
    @Override
    public boolean releaseUsing(ItemStack stack, Level level, net.minecraft.world.entity.LivingEntity entity, int remaining) {
        // The client does nothing here; the server decides the shot.
        if (!(level instanceof ServerLevel sl)) return true;
        int t = getUseDuration(stack, entity) - remaining;
        // An early release spends nothing: no sound, no cooldown.
        if (t < SCOPE) return false; // released too soon — the lens never steadied
        if (entity instanceof Player pl && pl.getCooldowns().isOnCooldown(stack)) return false; // a held strike can't jump the cooldown

        // the omni gun lets the ending take the shot first
        if (omni && entity instanceof ServerPlayer sp
                && net.zensalio.event.EndingFinale.omniFired(sl, sp, stack))
            return true; // consumed — the ending takes over

        // Aim is resolved only after the finale declines. A shot the finale takes needs no block
        // in range and gets no cooldown or stat here.
        var hit = aim(level, entity);
        // A miss is refused and spends no cooldown.
        if (hit == null) {
            sl.playSound(null, entity.getX(), entity.getEyeY(), entity.getZ(),
                net.zensalio.ModRegistry.RAILGUN_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 0.6f);
            if (entity instanceof ServerPlayer sp2)
                sp2.sendOverlayMessage(net.minecraft.network.chat.Component.translatable(
                        "message.zensalio.ray_gun_no_target").withStyle(net.minecraft.ChatFormatting.GOLD));
            return false;
        }

        // Strikes land on the block centre, so any face of the same block gives the same target.
        Vec3 at = Vec3.atCenterOf(hit.getBlockPos());
        Vec3 m = muzzle(entity);
        // the blast: a flash at the lens and a recoil back against you
        sl.sendParticles(net.minecraft.core.particles.ColorParticleOption.create(
                ParticleTypes.FLASH, omni ? 0xFFE0B0FF : 0xFF9EEDED), m.x, m.y, m.z, 1, 0, 0, 0, 0);
        sl.sendParticles(omni ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.END_ROD,
                m.x, m.y, m.z, 14, 0.1, 0.1, 0.1, 0.2);
        Vec3 back = entity.getLookAngle().scale(-0.30);
        entity.push(back.x, 0.04, back.z);
        entity.needsSync = true;

        net.zensalio.event.RailStrike.fire(sl, at, omni, entity);

        // Only players get the cooldown and stat. Any other living user can fire again at once.
        if (entity instanceof Player pl) {
            pl.getCooldowns().addCooldown(stack, COOLDOWN);
            pl.awardStat(net.minecraft.stats.Stats.ITEM_USED.get(this));
        }
        return true;
    }

    /** Scope-up: a breathing aim dust rides the barrel; the omni gun's RGB pulses with the lens. */
    @Override
    public void onUseTick(Level level, net.minecraft.world.entity.LivingEntity entity, ItemStack stack, int remaining) {
        if (!(level instanceof ServerLevel sl)) return;
        int t = getUseDuration(stack, entity) - remaining;
        if (t % 3 == 0) {
            Vec3 m = muzzle(entity);
            if (omni)
                sl.sendParticles(new DustParticleOptions(rgb(entity.tickCount), 0.5f),
                        m.x, m.y, m.z, 1, 0.05, 0.05, 0.05, 0);
            else
                sl.sendParticles(new DustParticleOptions(0x9EEDED, 0.45f), m.x, m.y, m.z, 1, 0.05, 0.05, 0.05, 0);
        }
    }

    /** While held in either hand, the omni gun hums, shifts colour and sparks. */
    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, net.minecraft.world.entity.Entity owner,
                              @org.jetbrains.annotations.Nullable net.minecraft.world.entity.EquipmentSlot slot) {
        super.inventoryTick(stack, level, owner, slot);
        // A null slot means the gun is not equipped. Only the two hands get effects.
        if (!omni || (slot != net.minecraft.world.entity.EquipmentSlot.MAINHAND
                && slot != net.minecraft.world.entity.EquipmentSlot.OFFHAND)) return;
        if (!(owner instanceof net.minecraft.world.entity.LivingEntity carrier) || carrier.isSpectator()) return;

        net.minecraft.util.RandomSource r = level.getRandom();
        int t = owner.tickCount;
        Vec3 hand = OrbitalPartItem.hand(carrier, slot == net.minecraft.world.entity.EquipmentSlot.OFFHAND);
        if (t % 4 == 0)
            level.sendParticles(new DustParticleOptions(rgb(t), 0.6f),
                    hand.x, hand.y, hand.z, 1, 0.25, 0.15, 0.25, 0);
        // One chance in 50 per tick gives a spark burst about every 2.5 s on average.
        if (r.nextInt(50) == 0)
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, hand.x, hand.y, hand.z, 4, 0.2, 0.2, 0.2, 0.1);
        // The hum repeats every 70 ticks, or 3.5 s.
        if (t % 70 == 0)
            level.playSound(null, hand.x, hand.y, hand.z, net.zensalio.ModRegistry.OMNI_HUM.get(),
                    SoundSource.PLAYERS, 0.45f, 1f);
    }

    /** A slow rainbow: the hue cycles with {@code t}. */
    public static int rgb(float t) {
        // The hue advances 0.02 per tick, a full cycle every 50 ticks. For example, t = 75 gives h
        // = 0.5.
        float h = (t * 0.02f) % 1f;
        // The mask keeps only 0xRRGGBB and drops any top byte.
        return net.minecraft.util.Mth.hsvToRgb(h, 0.85f, 1f) & 0xFFFFFF;
    }
}
