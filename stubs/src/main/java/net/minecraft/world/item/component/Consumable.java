// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** How an item is eaten or drunk: time, animation, sound and the effects applied at the end. */
public record Consumable(float consumeSeconds, ItemUseAnimation animation, @Nullable Holder<SoundEvent> sound, boolean hasConsumeParticles, List<ConsumeEffect> onConsumeEffects) {
    public int consumeTicks() { return (int) (consumeSeconds * 20.0F); }

    /** Plays the sound, applies the effects, uses up one item; returns what is left in the hand. */
    public ItemStack onConsume(Level level, LivingEntity entity, ItemStack stack, @Nullable Item remainder) {
        // Only the sound is played here. The stub never reads hasConsumeParticles and awards no
        // item-used statistic, whereas Minecraft also emits consume particles and counts the use
        // for players.
        if (sound != null) level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), sound.value(), SoundSource.NEUTRAL, 1.0F, 1.0F);
        if (!level.isClientSide()) for (ConsumeEffect effect : onConsumeEffects) effect.apply(level, stack, entity);
        stack.consume(1, entity);
        if (remainder == null || entity instanceof Player p && p.isCreative()) return stack;
        if (stack.isEmpty()) return new ItemStack(remainder);
        if (entity instanceof Player p && !p.getInventory().add(new ItemStack(remainder))) p.drop(new ItemStack(remainder), false);
        return stack;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private float consumeSeconds = 1.6F;
        private ItemUseAnimation animation = ItemUseAnimation.EAT;
        /**
         * The sound starts as null here, so a consumable built without one plays no sound.
         * Minecraft's builder defaults to the generic eating sound.
         */
        private Holder<SoundEvent> sound;
        private boolean hasConsumeParticles = true;
        private final List<ConsumeEffect> effects = new ArrayList<>();

        public Builder consumeSeconds(float seconds) { this.consumeSeconds = seconds; return this; }
        public Builder animation(ItemUseAnimation animation) { this.animation = animation; return this; }
        public Builder sound(Holder<SoundEvent> sound) { this.sound = sound; return this; }
        public Builder hasConsumeParticles(boolean particles) { this.hasConsumeParticles = particles; return this; }
        public Builder onConsume(ConsumeEffect effect) { effects.add(effect); return this; }
        public Consumable build() { return new Consumable(consumeSeconds, animation, sound, hasConsumeParticles, List.copyOf(effects)); }
    }
}
