// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot, yRot, xRot;
    public float scale = 1.0F, ageScale = 1.0F;
    public float deathTime;
    public float walkAnimationPos, walkAnimationSpeed;
    public boolean isBaby, isInWater, isFullyFrozen, hasRedOverlay;
}
