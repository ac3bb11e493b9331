package net.zensalio.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.GardenKin;

/**
 * A vine that grows over the glasshouse walls like any vine, but coils round the living that
 * push through it: it holds them and, now and then, tightens.
 */
public class StranglerVineBlock extends VineBlock {

    public StranglerVineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
        InsideBlockEffectApplier effects, boolean precise) {
        if (!(entity instanceof LivingEntity living) || GardenKin.is(entity) || entity.isSpectator()
            || entity instanceof Player p && p.getAbilities().instabuild) return;
        entity.makeStuckInBlock(state, new Vec3(0.5, 0.4, 0.5));
        // About one tick in 30 the coils tighten for a point of damage.
        if (level instanceof ServerLevel server && server.getRandom().nextInt(30) == 0) {
            living.hurtServer(server, server.damageSources().generic(), 1.0f);
        }
    }
}
