package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;
import net.zensalio.block.FleshBlocks;

/**
 * Ambience that follows how much living flesh is around the player in the overworld.
 *
 * <p><b>What it listens to</b>: a sampled count of FleshBlocks.Living blocks in a box around the
 * player, refreshed about once a second and eased into a smoothed 0..1 amount.
 *
 * <p><b>Two layers</b>:
 * <ul>
 *   <li>The <i>bed</i> loop — started once the amount is above silence, its volume follows the
 *       amount, and it stops when the amount falls back to nearly zero.</li>
 *   <li>The <i>additions</i> — occasional one-shot sounds at randomised intervals once the amount
 *       is high enough, more frequent and louder the more flesh there is.</li>
 * </ul>
 */
public final class FleshAmbience {
    private FleshAmbience() {}

    /** Smoothed 0..1; falls to 0 outside the overworld or away from flesh. */
    private static float amount;
    /**
     * The latest sampled amount, before smoothing; amount eases toward it every frame.
     */
    private static float target;

    public static float amount() { return amount; }

    /** Called once per frame; dt is the frame time. */
    public static void frame(Minecraft mc, LocalPlayer player, float dt) {
        Level level = player.level();
        if (level.dimension() != Level.OVERWORLD) {
            target = 0f;
        } else {
            // sample every 20 ticks, not every frame; the smoothing hides the steps
            if (player.tickCount - lookedTick >= 20 || player.tickCount < lookedTick) {
                lookedTick = player.tickCount;
                target = look(level, player.blockPosition());
            }
        }
        // At 0.4 per second, the amount takes a few seconds to follow a change.
        amount += (target - amount) * Math.min(1.0f, dt * 0.4f);

        // The bed stops itself below 0.01 and restarts only above 0.02, so it doesn't flicker at
        // the edge. It also restarts if the sound manager dropped it.
        if (amount > 0.02f && (bed == null || bed.isStopped() || !mc.getSoundManager().isActive(bed))) {
            bed = new Loop(player.getRandom());
            mc.getSoundManager().play(bed);
        }

        // additions: a randomised wait between one-shots, shorter the more flesh there is
        if (amount > 0.15f) {
            untilAddition -= dt;
            if (untilAddition <= 0f) {
                // Full flesh waits 9 to 12.6 s; at 0.15 the wait is 9 to 27.9 s.
                untilAddition = 9f + player.getRandom().nextFloat() * 18f * (1.2f - amount);
                mc.getSoundManager().play(SimpleSoundInstance.forUI(ModRegistry.FLESH_ADDITIONS.get(),
                        0.9f + player.getRandom().nextFloat() * 0.2f,   // pitch varies a little each time
                        0.35f + 0.4f * amount)); // volume grows with the amount
            }
        }
    }

    /** Coarse sweep around the feet (294 sample points). */
    private static float look(Level level, BlockPos at) {
        int found = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // 7 x 7 x 6 = 294 points, spaced every 4 blocks across and 2 blocks up.
        for (int dx = -12; dx <= 12; dx += 4)
        for (int dz = -12; dz <= 12; dz += 4)
        for (int dy = -6; dy <= 4; dy += 2) {
            p.set(at.getX() + dx, at.getY() + dy, at.getZ() + dz);
            // isLoaded first, so unloaded chunks are skipped
            if (level.isLoaded(p) && level.getBlockState(p).getBlock() instanceof FleshBlocks.Living) found++;
        }
        // Living flesh at about a tenth of the points reads as the full amount.
        return Math.min(1f, found / 30f); // 30 samples found = full amount
    }

    /**
     * -100 makes the first frame sample at once.
     */
    private static int lookedTick = -100;

    private static Loop bed;
    /**
     * Counts down only while amount is above 0.15, so the first addition comes 12 s into that.
     */
    private static float untilAddition = 12f;

    private static final class Loop extends AbstractTickableSoundInstance {
        Loop(RandomSource random) {
            super(ModRegistry.FLESH_LOOP.get(), SoundSource.AMBIENT, random);
            this.looping = true;
            this.delay = 0;
            this.volume = 0.01f;
            // Relative with no attenuation, so the loop plays at the listener at a fixed level set
            // only by volume.
            this.relative = true;
            this.attenuation = SoundInstance.Attenuation.NONE;
        }
        @Override public void tick() {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.player.isRemoved()) { stop(); return; }
            // Tops out at 0.9 volume.
            volume = Math.max(0f, Math.min(1f, amount * 0.9f));
            if (amount < 0.01f) stop();
        }
    }
}
