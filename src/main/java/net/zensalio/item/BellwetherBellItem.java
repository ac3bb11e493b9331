/*
 * A bell that rings loudly when used, draws three rings of dust around the user and calls listen
 * on nearby InfectedHuman entities. Each one that responds gets a small dust marker above its
 * head. Sound, particles and alerts happen only on the server, while the cooldown and the SUCCESS
 * result apply on both sides.
 */
package net.zensalio.item;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.InfectedHuman;

public class BellwetherBellItem extends Item {
    /**
     * Alert radius in blocks. It sizes the search box and is also the true spherical distance
     * limit.
     */
    public static final double REACH = 16.0;
    /**
     * 600 ticks, which is 30 seconds at 20 ticks a second.
     */
    public static final int COOLDOWN = 20 * 30;

    public BellwetherBellItem(Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // A use during cooldown is passed on, so nothing rings and the cooldown is not restarted.
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;

        if (level instanceof ServerLevel sl) {
            Vec3 pos = player.getEyePosition();
            // Pitch varies at random from 0.96 to 1.04. The null player means the user hears the
            // sound as well.
            sl.playSound(null, pos.x, pos.y, pos.z, ModRegistry.BELLWETHER_BELL_RING.get(), SoundSource.PLAYERS, 3.0f, 0.96f + player.getRandom().nextFloat() * 0.08f);
            // ring particles — a visible call
            for (int ring = 1; ring <= 3; ring++) {
                // The rings have radii of 0.8, 1.6 and 2.4 blocks. Each is drawn as 20 points
                // spaced 18 degrees apart, 0.4 below eye height.
                double r = 0.8 * ring;
                for (int a = 0; a < 20; a++) {
                    double ang = Math.PI * 2 * a / 20.0;
                    sl.sendParticles(new DustParticleOptions(0xC8A050, 0.7f), pos.x + Math.cos(ang) * r, pos.y - 0.4, pos.z + Math.sin(ang) * r, 1, 0, 0, 0, 0);
                }
            }
            // alert every brood near enough to hear
            List<InfectedHuman> brood = sl.getEntitiesOfClass(InfectedHuman.class, player.getBoundingBox().inflate(REACH), e -> e.isAlive() && e.distanceToSqr(player) <= REACH * REACH);
            // The inflated box is a cube, so the filter trims its corners to a sphere of radius
            // 16. Only entities whose listen returns true get the marker.
            for (InfectedHuman e : brood) {
                if (e.listen(pos)) sl.sendParticles(new DustParticleOptions(0xC8A050, 0.6f), e.getX(), e.getEyeY() + 0.3, e.getZ(), 3, 0.15, 0.1, 0.15, 0);
            }
        }
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        return InteractionResult.SUCCESS;
    }
}
