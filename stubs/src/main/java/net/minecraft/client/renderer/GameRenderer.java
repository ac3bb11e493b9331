// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector4f;

/** Renders a frame: camera, fog, every entity by its renderer, then the HUD; what was drawn is kept in {@link Frame}. */
public class GameRenderer {
    public record EntityDraw(Entity entity, String renderer, int submissions, int vertices, Throwable failure) {
    }

    public record BlockEntityDraw(net.minecraft.world.level.block.entity.BlockEntity blockEntity, String renderer, int submissions, int vertices,
                                  Throwable failure) {
    }

    public record Frame(float fov, FogData fog, Vector4f fogColor, List<EntityDraw> entities, List<BlockEntityDraw> blockEntities, GuiGraphicsExtractor hud,
                        List<String> hudElements) {
    }

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final FogRenderer fogRenderer = new FogRenderer();
    private final GameRenderState gameRenderState = new GameRenderState();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera mainCamera() { return mainCamera; }

    public GameRenderState gameRenderState() { return gameRenderState; }

    /** Takes the frame's camera state from the camera, already placed at the camera entity's eyes. */
    public void extractCamera(DeltaTracker deltaTracker, float worldPartialTicks) {
        CameraRenderState state = gameRenderState.levelRenderState.cameraRenderState;
        state.pos = mainCamera.position();
        state.blockPos = mainCamera.blockPosition();
        state.orientation = new org.joml.Quaternionf(mainCamera.rotation());
        state.initialized = true;
    }

    public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        // Ignores the camera and partial tick, so none of Minecraft's modifiers to field of view
        // apply; only the option value or 70 comes out.
        return useFovSetting ? minecraft.options.fov : 70.0F;
    }

    public Frame render(DeltaTracker deltaTracker) {
        float pt = deltaTracker.getGameTimeDeltaPartialTick(true);
        mainCamera.setup(minecraft.getCameraEntity(), pt);
        extractCamera(deltaTracker, pt);
        float fov = getFov(mainCamera, pt, true);
        mainCamera.setFov(fov);
        int distance = minecraft.options.getEffectiveRenderDistance();
        Vector4f fogColor = new Vector4f();
        fogRenderer.computeFogColor(mainCamera, pt, minecraft.level, distance, 0.0F, fogColor);
        FogData fog = fogRenderer.setupFog(mainCamera, distance, deltaTracker, 0.0F, minecraft.level);
        List<EntityDraw> draws = new ArrayList<>();
        if (minecraft.level != null) {
            for (Entity e : minecraft.level.entitiesForRendering()) draws.add(drawEntity(e, pt));
        }
        List<BlockEntityDraw> blockDraws = new ArrayList<>();
        if (minecraft.level != null) {
            for (var be : List.copyOf(minecraft.level.blockEntities())) blockDraws.add(drawBlockEntity(be, pt));
        }
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        List<String> elements = new ArrayList<>();
        if (minecraft.level != null) {
            net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.elements().forEach((id, element) -> {
                int before = hud.drawn.size();
                element.extractRenderState(hud, deltaTracker);
                elements.add(id + ": " + (hud.drawn.size() - before) + " drawn");
            });
        }
        net.minecraft.client.gui.screens.Screen screen = minecraft.gui.screen();
        if (screen != null) {
            int before = hud.drawn.size();
            // The mouse is always passed as 0, 0, where Minecraft gives the screen the scaled
            // cursor position.
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.beforeExtract(screen).invoker().beforeExtract(screen, hud, 0, 0, pt);
            screen.extractRenderState(hud, 0, 0, pt);
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, hud, 0, 0, pt);
            elements.add("screen " + screen.getClass().getName() + ": " + (hud.drawn.size() - before) + " drawn");
        }
        if (minecraft.gui.overlay() != null) {
            int before = hud.drawn.size();
            minecraft.gui.overlay().extractRenderState(hud, 0, 0, pt);
            elements.add("overlay " + minecraft.gui.overlay().getClass().getName() + ": " + (hud.drawn.size() - before) + " drawn");
        }
        return new Frame(fov, fog, fogColor, draws, blockDraws, hud, elements);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockEntityDraw drawBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be, float pt) {
        net.minecraft.client.renderer.blockentity.BlockEntityRenderer renderer = minecraft.getBlockEntityRenderDispatcher().getRenderer(be);
        if (renderer == null) return new BlockEntityDraw(be, null, 0, 0, null);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        try {
            Vec3 cam = mainCamera.position();
            var state = renderer.createRenderState();
            renderer.extractRenderState(be, state, pt, cam, null);
            PoseStack poseStack = new PoseStack();
            poseStack.translate(be.getBlockPos().getX() - cam.x, be.getBlockPos().getY() - cam.y, be.getBlockPos().getZ() - cam.z);
            renderer.submit(state, poseStack, collector, gameRenderState.levelRenderState.cameraRenderState);
            return new BlockEntityDraw(be, renderer.getClass().getName(), collector.submissions.size(), collector.vertices(), null);
        } catch (RuntimeException | LinkageError e) {
            return new BlockEntityDraw(be, renderer.getClass().getName(), collector.submissions.size(), collector.vertices(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private EntityDraw drawEntity(Entity entity, float pt) {
        EntityRenderer renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
        if (renderer == null) return new EntityDraw(entity, null, 0, 0, null);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        try {
            Vec3 cam = mainCamera.position();
            if (renderer.shouldRender(entity, new Frustum(), cam.x, cam.y, cam.z, pt)) {
                var state = renderer.createRenderState(entity, pt);
                PoseStack poseStack = new PoseStack();
                Vec3 offset = renderer.getRenderOffset(state);
                poseStack.translate(state.x - cam.x + offset.x, state.y - cam.y + offset.y, state.z - cam.z + offset.z);
                renderer.submit(state, poseStack, collector, gameRenderState.levelRenderState.cameraRenderState);
            }
            return new EntityDraw(entity, renderer.getClass().getName(), collector.submissions.size(), collector.vertices(), null);
        } catch (RuntimeException | LinkageError e) {
            return new EntityDraw(entity, renderer.getClass().getName(), collector.submissions.size(), collector.vertices(), e);
        }
    }
}
