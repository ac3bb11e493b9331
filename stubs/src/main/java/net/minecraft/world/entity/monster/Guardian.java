// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Guardian extends Monster {
    public Guardian(EntityType<? extends Guardian> type, Level level) { super(type, level); }
    private LivingEntity activeAttackTarget;
    private int clientSideAttackTime;
    public LivingEntity getActiveAttackTarget() { return activeAttackTarget; }
    public boolean hasActiveAttackTarget() { return activeAttackTarget != null; }
    public int getClientSideAttackTime() { return clientSideAttackTime; }
    public float getAttackAnimationScale(float partialTick) { return 0.0f; }
    public float getSpikesAnimation(float partialTick) { return 0.0f; }
    public float getTailAnimation(float partialTick) { return 0.0f; }
}
