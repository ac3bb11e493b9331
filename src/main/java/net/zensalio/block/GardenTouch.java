/*
 * Applies a flower's touch to a player on the server. touched filters the level and entity, then
 * branches on Kind. Each branch first returns if the player already has its guard effect, so
 * repeated contact does nothing until that effect wears off. Otherwise it adds effects, plays
 * sounds at the block centre or at the player, and sends particles; the fern branch also changes
 * its block state.
 */
package net.zensalio.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.zensalio.ModRegistry;

/**
 * Every Living Gardens flower in one place. A touch gives the player a short
 * effect with sounds and particles; while that effect is still on, the flower
 * does nothing.
 */
public final class GardenTouch {
    private GardenTouch() {}

    /**
     * Selects the switch branch in touched; each constant has its own guard effect and its own set
     * of effects, sounds and particles.
     */
    public enum Kind { LILY, ORCHID, FERN, POD, BELL }

    public static void touched(Level level, BlockPos pos, Entity who, Kind kind) {
        // Runs only where the level is a ServerLevel, which can broadcast sounds and particles,
        // and only for players; any other entity or level returns at once.
        if (!(level instanceof ServerLevel sl) || !(who instanceof Player p)) return;
        if (p.isSpectator() || !p.isAlive()) return;
        // Centre of the touched block: pos (10, 64, -3) gives (10.5, 64.5, -2.5).
        double cx = pos.getX() + 0.5, cy = pos.getY() + 0.5, cz = pos.getZ() + 0.5;

        switch (kind) {
            case LILY -> {
                // Brief Darkness, and the player's own name whispered back.
                if (has(p, MobEffects.DARKNESS)) return;
                // 80 ticks is four seconds at 20 ticks a second; amplifier 0 is level I, not
                // ambient, with particles and icon shown.
                p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, true, true));
                sl.playSound(null, p.getX(), p.getEyeY(), p.getZ(), ModRegistry.LILY_WHISPER.get(), SoundSource.BLOCKS, 1.4f, 0.75f);
                sl.playSound(null, cx, cy, cz, ModRegistry.GARDENS_WHISPER.get(), SoundSource.BLOCKS, 0.9f, 0.8f);
                sl.sendParticles(ModRegistry.GARDEN_WISP.get(), p.getX(), p.getY() + 1.0, p.getZ(),
                        24, 0.6, 0.8, 0.6, 0.02);
                // Sent only to the touching player, with the name between ellipses: a player named
                // P sees ...P...
                p.sendSystemMessage(Component.literal("..." + p.getName().getString() + "...")
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
            case ORCHID -> {
                // Only Invisibility is checked, so a player who already has Slow Falling from
                // elsewhere still gets both effects.
                if (has(p, MobEffects.INVISIBILITY)) return;
                p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200, 0, false, true, true));
                p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, true, true));
                sl.playSound(null, cx, cy, cz, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.2f, 0.6f);
                for (int i = 0; i < 16; i++) {
                    // 0.785 is about pi/4, so the 16 wisps make two turns of eight at radius 0.6,
                    // each 0.12 higher than the last; i = 15 ends 1.8 above the feet.
                    double ang = i * 0.785;
                    sl.sendParticles(ModRegistry.GARDEN_WISP.get(),
                            p.getX() + Math.cos(ang) * 0.6, p.getY() + 0.12 * i, p.getZ() + Math.sin(ang) * 0.6,
                            1, 0, 0, 0, 0);
                }
                sl.sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1.0, p.getZ(), 8, 0.4, 0.6, 0.4, 0.02);
            }
            case FERN -> {
                if (has(p, MobEffects.GLOWING)) return;
                p.addEffect(new MobEffectInstance(MobEffects.GLOWING, 160, 0, false, true, true));
                sl.playSound(null, cx, cy, cz, SoundEvents.ENDER_EYE_DEATH, SoundSource.BLOCKS, 0.8f, 0.6f);
                sl.playSound(null, cx, cy, cz, ModRegistry.LILY_WHISPER.get(), SoundSource.BLOCKS, 0.6f, 0.5f);
                BlockState fs = level.getBlockState(pos);
                // Open the fern's eyes; a scheduled tick closes them again
                if (fs.getBlock() instanceof WatchingFernBlock
                        && !fs.getValue(WatchingFernBlock.EYES).booleanValue()) {
                    // Flag 2 sends the change to clients without notifying neighbours. The eyes
                    // check above means a touch while the eyes are open schedules no second tick.
                    level.setBlock(pos, fs.setValue(WatchingFernBlock.EYES, true), 2);
                    // 100 ticks, five seconds.
                    level.scheduleTick(pos, fs.getBlock(), 100);
                }
                sl.sendParticles(new DustParticleOptions(0xD8E070, 0.8f), cx, cy + 0.3, cz,
                        10, 0.3, 0.3, 0.3, 0);
            }
            case POD -> {
                if (has(p, MobEffects.NIGHT_VISION)) return;
                // 400 ticks, twenty seconds, the longest duration in any branch.
                p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, false, true, true));
                sl.playSound(null, cx, cy, cz, SoundEvents.SPORE_BLOSSOM_BREAK, SoundSource.BLOCKS, 1.2f, 1.3f);
                sl.playSound(null, cx, cy, cz, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 0.7f);
                sl.sendParticles(ModRegistry.LANTERN_MOTE.get(), cx, cy, cz, 30, 0.6, 0.5, 0.6, 0.03);
                sl.sendParticles(ModRegistry.LANTERN_MOTE.get(), p.getX(), p.getY() + 1.0, p.getZ(), 14, 0.5, 0.7, 0.5, 0.01);
            }
            case BELL -> {
                // Weakness and a short, stronger Slowness
                if (has(p, MobEffects.WEAKNESS)) return;
                p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0, false, true, true));
                // Amplifier 1 is Slowness II. It lasts 80 ticks against Weakness's 200, so after
                // it ends a new touch stays blocked until Weakness fades.
                p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1, false, true, true));
                sl.playSound(null, cx, cy, cz, ModRegistry.GARDENS_WHISPER.get(), SoundSource.BLOCKS, 1.0f, 0.55f);
                sl.playSound(null, cx, cy, cz, SoundEvents.POINTED_DRIPSTONE_DRIP_WATER, SoundSource.BLOCKS, 1.4f, 0.6f);
                // One burst about 1.8 above the player's feet, the other 0.3 under the block
                // centre.
                sl.sendParticles(ModRegistry.BLOOD_DROP.get(), p.getX(), p.getY() + 1.8, p.getZ(), 18, 0.35, 0.2, 0.35, 0.02);
                sl.sendParticles(ModRegistry.BLOOD_DROP.get(), cx, cy - 0.3, cz, 10, 0.2, 0.1, 0.2, 0.02);
            }
        }
    }

    /**
     * Every branch guard goes through this single check.
     */
    private static boolean has(Player p, Holder<MobEffect> e) {
        return p.hasEffect(e);
    }
}
