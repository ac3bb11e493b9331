// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
    public Allay(EntityType<? extends Allay> type, Level level) { super(type, level); }
    public float getHoldingItemAnimationProgress(float partialTick) { return getMainHandItem().isEmpty() ? 0.0f : 1.0f; }
    public float getSpinningProgress(float partialTick) { return 0.0f; }
    public boolean isDancing() { return false; }
}
