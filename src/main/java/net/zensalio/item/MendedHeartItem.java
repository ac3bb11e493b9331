package net.zensalio.item;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;

/** The Mended's heart: it still mends. Held up, it sews its bearer's wounds shut and stops the
 *  bleeding, then rests. It is never used up. */
public class MendedHeartItem extends Item {
    /** Share of max health one mending restores. */
    public static final float MENDS = 0.4f;
    public static final int COOLDOWN = 20 * 120;        // two minutes

    public MendedHeartItem(Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        if (level instanceof ServerLevel sl) {
            player.heal(player.getMaxHealth() * MENDS);
            player.removeEffect(ModRegistry.BLEEDING.getHolder().orElseThrow());
            sl.playSound(null, player.getX(), player.getY(), player.getZ(), ModRegistry.MENDED_MEND.get(), SoundSource.PLAYERS, 1.0f, 1.1f);
            sl.sendParticles(new DustParticleOptions(0x8A0E12, 1.0f), player.getX(), player.getY() + player.getBbHeight() * 0.6, player.getZ(), 12, 0.4, 0.4, 0.4, 0);
        }
        // The cooldown applies on both sides. Only the server mends.
        player.getCooldowns().addCooldown(stack, COOLDOWN);
        return InteractionResult.SUCCESS;
    }
}
