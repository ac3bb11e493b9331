// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** An explosion: blocks within the radius whose resistance it overcomes are removed (no rays, no knockback). */
public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;

    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level; this.center = center; this.radius = radius; this.fire = fire; this.interaction = interaction;
    }

    public ServerLevel level() { return level; }

    private List<BlockPos> calculateExplodedPositions() {
        List<BlockPos> out = new ArrayList<>();
        if (interaction == Level.ExplosionInteraction.NONE || interaction == Level.ExplosionInteraction.TRIGGER) return out;
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) continue;
            double d = Math.sqrt(p.distToCenterSqr(center));
            float power = radius * (1.0f - (float) (d / radius)) * 1.3f;
            if (d <= radius && s.getDestroySpeed(level, p) >= 0 && power > (s.getBlock().getExplosionResistance() + 0.3f) * 0.3f) out.add(p.immutable());
        }
        return out;
    }

    public void explode() {
        level.levelEvent(2000, BlockPos.containing(center), 0);
        List<BlockPos> blown = calculateExplodedPositions();
        // Blown blocks simply become air here: unlike a vanilla explosion, nothing drops from them
        // and no entity takes damage.
        for (BlockPos p : blown) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        if (fire) for (BlockPos p : blown) if (level.getRandom().nextInt(3) == 0 && level.getBlockState(p.below()).isSolid()) level.setBlock(p, BaseFireBlock.getState(level, p), 3);
    }
}
