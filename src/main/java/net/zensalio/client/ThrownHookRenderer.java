package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ModRegistry;
import net.zensalio.entity.ThrownHook;
import net.zensalio.item.HollowWeaponItem;

import org.joml.Quaternionf;

/** Renders the thrown {@link ThrownHook}: the hook-and-chain item at the hook's position, turned
 *  away from the thrower's hand and rolled by its spin, with the chain drawn between the hand and
 *  the hook. The item model is picked through the stack's damage value, {@link #HEAD_MODEL}. */
public class ThrownHookRenderer extends EntityRenderer<ThrownHook, ThrownHookRenderer.State> {

    /**
     * Damage value set on a fresh stack every frame; the item's model picks its variant from it,
     * so changing this number changes which model is drawn.
     */
    private static final int HEAD_MODEL = 2;

    private final ItemModelResolver itemModelResolver;

    public ThrownHookRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
    }

    public static class State extends EntityRenderState {
        public final ItemStackRenderState item = new ItemStackRenderState();
        /** Hook position relative to the entity. */
        public Vec3 hook = Vec3.ZERO;
        /** Thrower's hand relative to the entity, or {@code null} when the owner isn't a client
         *  player. */
        public Vec3 hand = null;
        /** Roll of the hook, degrees. */
        public float spin;
        /** 1 while the hook is in phase 1 or 2, 0 otherwise. */
        public float taut;
        /** Age in ticks, including the render partial. */
        public float time;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public boolean shouldRender(ThrownHook entity, Frustum culler, double camX, double camY, double camZ, float partialTicks) {
        // Always drawn: the chain reaches back to the thrower, well outside the hook's own box.
        return true;
    }

    /**
     * Kept false together with shouldRender, so the hook and its chain are never culled by the
     * hook's own box.
     */
    @Override
    protected boolean affectedByCulling(ThrownHook entity) {
        return false;
    }

    @Override
    public void extractRenderState(ThrownHook entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);

        Vec3 at = entity.getPosition(partialTick);
        Entity caught = entity.caught();
        byte phase = entity.state();
        // Only phase 1 with a caught entity moves the hook to the target, at 0.6 of its height;
        // every other phase draws it at its own position.
        if (caught != null && phase == 1) {
            // Snaring a target: draw the hook at the caught entity's body instead of its own spot.
            at = caught.getPosition(partialTick).add(0, caught.getBbHeight() * 0.6, 0);
        }
        // Relative to the entity because the pose stack's origin is the entity's position;
        // Vec3.ZERO when nothing is caught.
        state.hook = at.subtract(entity.getPosition(partialTick));

        // The blade tip when the owner holds the hook weapon, otherwise a point on the owner's body.
        state.hand = null;
        if (entity.getOwner() instanceof AbstractClientPlayer owner) {
            Minecraft mc = Minecraft.getInstance();
            // Only the local player seen in first person counts as the own view; other players and
            // third person pass false to the blade position.
            boolean ownView = owner == mc.player && mc.options.getCameraType().isFirstPerson();
            Vec3 hand = owner.getMainHandItem().getItem() instanceof HollowWeaponItem weapon && weapon.kind() == HollowWeaponItem.Kind.HOOK
                    ? WeaponGeometry.blade(owner, HollowWeaponItem.Kind.HOOK, ownView, 0, partialTick)
                    : owner.getPosition(partialTick).add(0, owner.getBbHeight() * 0.55, 0);
            // Same entity-relative frame as state.hook, so the chain and the aiming direction can
            // subtract the two directly.
            state.hand = hand.subtract(entity.getPosition(partialTick));
        }

        state.spin = entity.spin(partialTick);
        // Passed to HookChain as its tautness; any phase other than 1 or 2 draws a slack chain.
        state.taut = (phase == 1 || phase == 2) ? 1f : 0f;
        state.time = entity.tickCount + partialTick;
        // A new stack is built every extract, so the damage value never leaks onto a real item.
        ItemStack head = new ItemStack(ModRegistry.HOOK_AND_CHAIN.get());
        head.setDamageValue(HEAD_MODEL);
        this.itemModelResolver.updateForNonLiving(state.item, head, ItemDisplayContext.NONE, entity);
    }

    /**
     * Submits the chain between hand and hook, then the hook item itself, pointed away from the
     * hand and rolled by {@link ThrownHook#spin}.
     */
    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);

        // No chain is drawn when the owner isn't a client player; the item is still drawn.
        if (state.hand != null) {
            HookChain.submit(poseStack, collector, state.hook, state.hand, 1f, state.taut,
                    state.lightCoords, state.time);
        }

        // Everything up to popPose is shifted to the hook; the chain is submitted before, from the
        // entity's origin.
        poseStack.pushPose();
        poseStack.translate(state.hook.x, state.hook.y, state.hook.z);

        // Point the item's up axis away from the hand (straight up when there is no hand).
        Vec3 away;
        if (state.hand == null) {
            away = new Vec3(0, 1, 0);
        } else {
            away = state.hook.subtract(state.hand);
        }
        // Below a squared length of 1e-6 (0.001 blocks) the direction is undefined, so normalize
        // is skipped and the item keeps its unrotated up axis.
        if (away.lengthSqr() > 1.0e-6) {
            away = away.normalize();
            poseStack.rotate(new Quaternionf().rotationTo(0f, 1f, 0f,
                    (float) away.x, (float) away.y, (float) away.z));
        }
        if (state.spin != 0f) {
            // Degrees to radians (pi/180): a spin of 90 gives about 1.571. Applied after the
            // aiming rotation, so it turns about the item's Z axis in the aimed frame.
            poseStack.rotate(new Quaternionf().rotationZ(state.spin * 0.017453292F));
        }
        poseStack.scale(0.8f, 0.8f, 0.8f);
        state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
