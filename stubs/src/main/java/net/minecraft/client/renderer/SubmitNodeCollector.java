// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.RecordingVertexConsumer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Draws each submission at once into a recording vertex consumer and keeps what was drawn. */
public class SubmitNodeCollector {
    public record Submission(String kind, RenderType type, int order, RecordingVertexConsumer drawn) {
    }

    public final List<Submission> submissions;
    private final int order;

    public SubmitNodeCollector() { this(new ArrayList<>(), 0); }

    private SubmitNodeCollector(List<Submission> submissions, int order) {
        this.submissions = submissions;
        this.order = order;
    }

    public SubmitNodeCollector order(int order) { return new SubmitNodeCollector(submissions, order); }

    private RecordingVertexConsumer begin(String kind, RenderType type) {
        RecordingVertexConsumer vc = new RecordingVertexConsumer();
        submissions.add(new Submission(kind, type, order, vc));
        return vc;
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last(), begin("geometry", type));
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay, int outlineColor) {
        submitModel(model, state, poseStack, type, light, overlay, -1, null, outlineColor);
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, net.minecraft.resources.Identifier texture, int light, int overlay, int outlineColor) {
        submitModel(model, state, poseStack, model.renderType(texture), light, overlay, -1, null, outlineColor);
    }

    /**
     * The sprite and outline colour are ignored here and in submitModelPart, so a given sprite
     * does not remap the model's UVs as it does in Minecraft.
     */
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType type, int light, int overlay,
                                int tint, TextureAtlasSprite sprite, int outlineColor) {
        model.setupAnim(state);
        model.renderToBuffer(poseStack, begin("model", type), light, overlay, tint);
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType type, int light, int overlay, TextureAtlasSprite sprite, int tint) {
        part.render(poseStack, begin("model_part", type), light, overlay, tint);
    }

    public int vertices() {
        int n = 0;
        for (Submission s : submissions) n += s.drawn().vertices;
        return n;
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
