/*
 * Draws a BloomPresence entity as a mode-2 Great Bloom by filling a GreatBloomRenderer.State from
 * the presence entity and handing it to GreatBloomRenderer.draw. Culling is switched off and
 * shouldRender always returns true, so state is extracted on every client. The drawing decision is
 * left to submit through state.proxy, which is set only when the entity's owner id equals the
 * local player's id. Other clients therefore extract a state for the presence but draw nothing.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.BloomPresence;
import net.zensalio.entity.GreatBloom;

/**
 * Draws a {@link BloomPresence} as a Great Bloom by reusing {@link GreatBloomRenderer#draw},
 * only for the player who owns it.
 */
public class BloomPresenceRenderer extends EntityRenderer<BloomPresence, GreatBloomRenderer.State> {
    public BloomPresenceRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public GreatBloomRenderer.State createRenderState() {
        return new GreatBloomRenderer.State();
    }

    @Override
    public void extractRenderState(BloomPresence entity, GreatBloomRenderer.State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        Minecraft mc = Minecraft.getInstance();
        boolean mine = mc.player != null && entity.owner() == mc.player.getId();
        Vec3 b = entity.bloom();
        // Overwrites the position set by super with the entity's bloom() point, so the bloom is
        // drawn there rather than at the entity's own position.
        state.x = b.x; state.y = b.y; state.z = b.z;
        state.mode = 2;
        state.phase = entity.phase();
        state.phaseTime = entity.phaseTime(partialTick);
        // Size and vertical size use mode 2 and the same phase values that draw will read, so the
        // geometry matches this state.
        state.size = GreatBloom.size(2, state.phase, state.phaseTime, entity.growth());
        state.vsize = GreatBloom.vsize(2, state.phase, state.phaseTime, entity.growth());
        state.growing = entity.growing();
        state.hunger = entity.hunger();
        // Fields a real bloom would supply are given constants here: emergence 1.0, id 1234 and
        // gap 0.
        state.emergence = 1.0f;
        state.id = 1234;
        state.gap = 0;
        state.proxy = mine;
    }

    @Override
    public boolean shouldRender(BloomPresence entity, Frustum culler, double camX, double camY, double camZ, float partialTicks) {
        return true;   // always; submit() skips it unless it belongs to this player
    }

    @Override
    protected boolean affectedByCulling(BloomPresence entity) {
        // Together with shouldRender, this keeps extraction running regardless of the entity's own
        // box, which need not sit where the bloom() position is drawn.
        return false;
    }

    @Override
    public void submit(GreatBloomRenderer.State s, PoseStack ps,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        if (!s.proxy) return;
        GreatBloomRenderer.draw(s, ps, collector, camera);
    }
}
