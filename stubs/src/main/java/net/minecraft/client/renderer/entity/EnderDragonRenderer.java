// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonRenderer extends EntityRenderer<EnderDragon, EnderDragonRenderState> {
    public EnderDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public EnderDragonRenderState createRenderState() { return new EnderDragonRenderState(); }

    @Override
    public void extractRenderState(EnderDragon dragon, EnderDragonRenderState state, float partialTick) {
        super.extractRenderState(dragon, state, partialTick);
        state.flapTime = (dragon.tickCount + partialTick) * 0.1F;
        state.deathTime = ((LivingEntity) dragon).deathTime > 0 ? ((LivingEntity) dragon).deathTime + partialTick : 0.0F;
        state.hasRedOverlay = ((LivingEntity) dragon).hurtTime > 0;
        state.beamOffset = null;
    }

    /** A beam from the dragon to a crystal at the given offset: a thin box of quads along it. */
    public static void submitCrystalBeams(float x, float y, float z, float time, PoseStack poseStack, SubmitNodeCollector collector, int light) {
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(null), (pose, vc) -> {
            for (int i = 0; i < 8; i++) {
                float t = i >> 1 & 1;
                vc.addVertex(pose, x * t + ((i & 1) * 0.75F), y * t, z * t).setColor(-1).setLight(light);
            }
        });
    }
}
