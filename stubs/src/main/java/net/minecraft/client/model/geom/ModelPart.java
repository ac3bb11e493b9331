// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import net.minecraft.util.RandomSource;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public boolean hasChild(String name) { return children.containsKey(name); }

    public boolean isEmpty() { return cubes.isEmpty(); }

    public PartPose getInitialPose() { return initialPose; }

    public void setInitialPose(PartPose pose) { this.initialPose = pose; }

    public void resetPose() { loadPose(initialPose); }

    public void loadPose(PartPose pose) {
        x = pose.x(); y = pose.y(); z = pose.z();
        xRot = pose.xRot(); yRot = pose.yRot(); zRot = pose.zRot();
        xScale = pose.xScale(); yScale = pose.yScale(); zScale = pose.zScale();
    }

    public void setPos(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public void setRotation(float xRot, float yRot, float zRot) { this.xRot = xRot; this.yRot = yRot; this.zRot = zRot; }

    public List<ModelPart> getAllParts() {
        List<ModelPart> out = new ArrayList<>();
        out.add(this);
        for (ModelPart c : children.values()) out.addAll(c.getAllParts());
        return out;
    }

    public Function<String, ModelPart> createPartLookup() {
        Map<String, ModelPart> all = new LinkedHashMap<>();
        collect(this, all);
        return all::get;
    }

    private static void collect(ModelPart part, Map<String, ModelPart> into) {
        part.children.forEach((n, c) -> { into.putIfAbsent(n, c); collect(c, into); });
    }

    public Cube getRandomCube(RandomSource random) { return cubes.get(random.nextInt(cubes.size())); }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) poseStack.scale(xScale, yScale, zScale);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) for (Cube c : cubes) c.compile(poseStack.last(), buffer, light, overlay, color);
        for (ModelPart c : children.values()) c.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    public void visit(PoseStack poseStack, Visitor visitor) { visit(poseStack, visitor, ""); }

    private void visit(PoseStack poseStack, Visitor visitor, String path) {
        if (!visible) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        for (int i = 0; i < cubes.size(); i++) visitor.visit(poseStack.last(), path, i, cubes.get(i));
        String prefix = path.isEmpty() ? "" : path + "/";
        children.forEach((n, c) -> c.visit(poseStack, visitor, prefix + n));
        poseStack.popPose();
    }

    @FunctionalInterface
    public interface Visitor {
        void visit(PoseStack.Pose pose, String path, int index, Cube cube);
    }

    public static class Cube {
        public final Polygon[] polygons;
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texW, float texH) {
            minX = x; minY = y; minZ = z; maxX = x + w; maxY = y + h; maxZ = z + d;
            float x0 = x - growX, y0 = y - growY, z0 = z - growZ, x1 = maxX + growX, y1 = maxY + growY, z1 = maxZ + growZ;
            // Mirroring here only swaps the x bounds, whereas the real cube also reverses each
            // face's vertex order and flips its normal.
            if (mirror) { float t = x1; x1 = x0; x0 = t; }
            // Every face gets the same fixed UVs from 0 to 8, and texU, texV, texW and texH are
            // ignored. The real cube derives each face's UVs from the texture offset, box size and
            // texture dimensions.
            Vertex a = new Vertex(x0, y0, z0, 0, 0), b = new Vertex(x1, y0, z0, 0, 8), c = new Vertex(x1, y1, z0, 8, 8),
                    dd = new Vertex(x0, y1, z0, 8, 0), e = new Vertex(x0, y0, z1, 0, 0), f = new Vertex(x1, y0, z1, 0, 8),
                    g = new Vertex(x1, y1, z1, 8, 8), hh = new Vertex(x0, y1, z1, 8, 0);
            polygons = new Polygon[] {
                    new Polygon(new Vertex[] {f, e, a, b}, new Vector3f(0, -1, 0)),
                    new Polygon(new Vertex[] {c, dd, hh, g}, new Vector3f(0, 1, 0)),
                    new Polygon(new Vertex[] {a, e, hh, dd}, new Vector3f(-1, 0, 0)),
                    new Polygon(new Vertex[] {b, a, dd, c}, new Vector3f(0, 0, -1)),
                    new Polygon(new Vertex[] {f, b, c, g}, new Vector3f(1, 0, 0)),
                    new Polygon(new Vertex[] {e, f, g, hh}, new Vector3f(0, 0, 1))};
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            for (Polygon p : polygons)
                for (Vertex v : p.vertices())
                    buffer.addVertex(pose, v.x() / 16.0F, v.y() / 16.0F, v.z() / 16.0F).setColor(color).setUv(v.u(), v.v())
                            .setOverlay(overlay).setLight(light).setNormal(pose, p.normal().x(), p.normal().y(), p.normal().z());
        }
    }

    public record Polygon(Vertex[] vertices, Vector3fc normal) {
    }

    public record Vertex(float x, float y, float z, float u, float v) {
    }
}
