package net.zensalio.item;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.zensalio.ModRegistry;

import org.jspecify.annotations.Nullable;

/**
 * The Stalker's claws.
 *
 * <p>While held, a player pressed against a wall in the air takes no fall
 * damage; moving along the wall periodically plays a scraping sound and
 * kicks up particles of the wall block.
 */
public class StalkerClawsItem extends Item {
    /** Last-seen height and distance moved on the wall since the last scrape, per player. */
    private static final Map<Player, double[]> CLIMB = new WeakHashMap<>();

    public StalkerClawsItem(Properties properties) {
        super(properties);
    }

    public static boolean held(Player player) {
        return player.getMainHandItem().getItem() instanceof StalkerClawsItem
                || player.getOffhandItem().getItem() instanceof StalkerClawsItem;
    }

    /** True while the entity's slightly widened bounding box touches something solid. */
    public static boolean onWall(Level level, Entity e) {
        AABB box = e.getBoundingBox();
        // The box grows 0.12 sideways but shrinks 0.15 at the feet and 0.10 at the head, so floor
        // and ceiling alone never count as a wall.
        AABB around = new AABB(box.minX - 0.12, box.minY + 0.15, box.minZ - 0.12,
                box.maxX + 0.12, box.maxY - 0.10, box.maxZ + 0.12);
        return !level.noCollision(e, around);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        super.inventoryTick(stack, level, owner, slot);
        if (!(owner instanceof Player player)) return;
        if (slot != EquipmentSlot.MAINHAND && slot != EquipmentSlot.OFFHAND) return;
        // With claws in both hands only the main hand runs, so distance is not counted twice in
        // one tick.
        if (slot == EquipmentSlot.OFFHAND && player.getMainHandItem().getItem() instanceof StalkerClawsItem) return;

        // A new entry starts at the current height so the first dy is zero; the weak map lets
        // entries go once a player object is dropped.
        double[] c = CLIMB.computeIfAbsent(player, p -> new double[]{p.getY(), 0.0});
        double dy = player.getY() - c[0];
        // Height is updated before the climbing check, so dy always spans exactly one tick even
        // after time off the wall.
        c[0] = player.getY();

        // Climbing: airborne, not flying, and pressed against a wall.
        if (player.onGround() || player.getAbilities().flying || !onWall(level, player)) {
            // Leaving the wall, landing or flying restarts the distance count.
            c[1] = 0;
            return;
        }
        player.resetFallDistance();
        // Climbing up and sliding down both add to the distance.
        c[1] += Math.abs(dy);
        // A scrape plays each time more than 0.9 blocks of vertical travel has built up.
        if (c[1] <= 0.9) return;
        c[1] = 0;

        // One rake of the claws on the wall: a sound and a few block particles.
        level.playSound(null, player.getX(), player.getY() + 1, player.getZ(),
                ModRegistry.CLAWS_SCRAPE.get(), SoundSource.PLAYERS, 0.6F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        // The wall block is sampled 0.6 ahead along the look direction at chest height; if that is
        // air, the sound still plays but no particles appear.
        BlockPos at = BlockPos.containing(player.getX() + player.getLookAngle().x * 0.6,
                player.getY() + 1.2, player.getZ() + player.getLookAngle().z * 0.6);
        BlockState wall = level.getBlockState(at);
        if (!wall.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, wall),
                    player.getX() + player.getLookAngle().x * 0.4, player.getY() + 1.2,
                    player.getZ() + player.getLookAngle().z * 0.4,
                    5, 0.15, 0.2, 0.15, 0.05);
        }
    }
}
