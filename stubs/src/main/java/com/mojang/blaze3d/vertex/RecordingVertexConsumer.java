// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.blaze3d.vertex;

/** Counts the vertices it is given and keeps their bounds. */
public class RecordingVertexConsumer implements VertexConsumer {
    public int vertices;
    public float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
    public float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) { return this; }

    @Override
    public VertexConsumer setUv(float u, float v) { return this; }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) { return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }

    @Override
    public String toString() {
        return vertices == 0 ? "0 vertices" : String.format("%d vertices in [%.2f %.2f %.2f .. %.2f %.2f %.2f]",
                vertices, minX, minY, minZ, maxX, maxY, maxZ);
    }
}
