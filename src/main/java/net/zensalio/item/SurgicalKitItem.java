/*
 * Lets a player cut the brood out of themselves or another living entity. On self, use checks the
 * host stage and starts a held use. While it is held, onUseTick plays cut effects on the server,
 * and finishUsingItem does the cut at the end. On another entity, interactLivingEntity checks
 * whether the target qualifies and cuts at once.
 */
package net.zensalio.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.Brood;
import net.zensalio.entity.HostBrood;

/**
 * The surgical kit. Held in use on yourself for {@link #USE_TICKS} ticks, or
 * used directly on another host, it cuts the brood out via
 * {@link HostBrood#cutOut}; each successful cut costs one point of durability.
 */
public class SurgicalKitItem extends Item {
    public static final int USE_TICKS = 60;

    public SurgicalKitItem(Properties properties) {
        super(properties);
    }

    // ---------------- on self ----------------

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // A stage of zero or less means there is nothing to cut, so use fails at once instead of
        // starting the hold; only a server player is sent the message.
        if (HostBrood.stage(player) <= 0) {
            if (player instanceof ServerPlayer sp) {
                sp.sendOverlayMessage(Component.translatable("message.zensalio.surgical_nothing")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
            return InteractionResult.FAIL;
        }
        // Starting use hands timing to the item-use cycle: onUseTick runs each held tick, and
        // finishUsingItem runs once getUseDuration has elapsed.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BRUSH;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(level instanceof ServerLevel server)) return;
        // remaining counts down from USE_TICKS, so done counts up from 0; done % 15 == 5 holds at
        // 5, 20, 35 and 50, giving four cut effects per 60-tick use.
        int done = USE_TICKS - remaining;
        if (done % 15 == 5) {
            server.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    ModRegistry.SURGICAL_CUT.get(), SoundSource.PLAYERS, 0.5F, 1.3F + server.getRandom().nextFloat() * 0.2F);
            // The sound plays at the entity's position, while the blood spawns at the back
            // position from HostBrood.
            Vec3 back = HostBrood.back(entity);
            server.sendParticles(ModRegistry.BLOOD_DROP.get(), back.x, back.y, back.z, 3, 0.12, 0.12, 0.12, 0.06);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Durability is spent only when cutOut reports success; the entity is passed in both the
        // target and the actor positions used by interactLivingEntity.
        if (level instanceof ServerLevel server && HostBrood.cutOut(server, entity, entity)) {
            // The slot is taken from the hand in use, so the damage lands on the stack actually
            // held.
            stack.hurtAndBreak(1, entity, entity.getUsedItemHand() == InteractionHand.OFF_HAND
                    ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND);
        }
        // The same stack is returned, so the kit stays in hand unless hurtAndBreak used it up.
        return stack;
    }

    // ---------------- on another entity ----------------

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Players qualify by host stage alone; other entities qualify only if Brood.vanillaKind
        // accepts them and their stage is strictly between 0 and 20, so stage 20 or higher is
        // refused.
        boolean has = target instanceof Player p ? HostBrood.stage(p) > 0
                : Brood.vanillaKind(target) && Brood.stage(target) > 0 && Brood.stage(target) < 20;
        // PASS leaves the click to other interactions when there is nothing to cut.
        if (!has) return InteractionResult.PASS;
        if (player.level() instanceof ServerLevel server && HostBrood.cutOut(server, target, player)) {
            stack.hurtAndBreak(1, player, hand);
        }
        // SUCCESS is returned on both sides, whether or not cutOut succeeded.
        return InteractionResult.SUCCESS;
    }
}
