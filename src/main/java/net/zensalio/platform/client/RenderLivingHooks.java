/*
 * Keeps two static listener lists run around living-entity rendering: pre and post register a
 * callback, and firePre or firePost hands the same render state and pose stack to each callback in
 * registration order, so callbacks can alter either one.
 */
package net.zensalio.platform.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class RenderLivingHooks {

    private RenderLivingHooks() {}

    private static final List<BiConsumer<LivingEntityRenderState, PoseStack>> PRE = new ArrayList<>();
    private static final List<BiConsumer<LivingEntityRenderState, PoseStack>> POST = new ArrayList<>();

    public static void pre(BiConsumer<LivingEntityRenderState, PoseStack> listener) {
        PRE.add(listener);
    }

    public static void post(BiConsumer<LivingEntityRenderState, PoseStack> listener) {
        POST.add(listener);
    }

    /**
     * With no listeners registered, nothing happens.
     */
    public static void firePre(LivingEntityRenderState state, PoseStack poseStack) {
        for (var l : PRE) l.accept(state, poseStack);
    }

    public static void firePost(LivingEntityRenderState state, PoseStack poseStack) {
        for (var l : POST) l.accept(state, poseStack);
    }
}
