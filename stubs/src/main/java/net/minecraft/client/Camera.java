// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private Entity entity;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private float fov = 70.0F;
    private final net.minecraft.world.attribute.EnvironmentAttributeProbe attributeProbe = new net.minecraft.world.attribute.EnvironmentAttributeProbe();

    /**
     * Unlike the real camera, this ignores partialTick and third-person views: it takes the
     * entity's current eye position and rotation, with no interpolation and no pulling back, and a
     * null entity keeps the old position.
     */
    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        if (entity == null) return;
        setPosition(new Vec3(entity.getX(), entity.getEyeY(), entity.getZ()));
        setRotation(entity.getYRot(), entity.getXRot());
        attributeProbe.tick(entity.level(), position);
    }

    public net.minecraft.world.attribute.EnvironmentAttributeProbe attributeProbe() { return attributeProbe; }

    protected void setPosition(Vec3 pos) { this.position = pos; }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public Entity entity() { return entity; }

    public float xRot() { return xRot; }

    public float yRot() { return yRot; }

    public Quaternionf rotation() { return rotation; }

    public float getFov() { return fov; }

    public void setFov(float fov) { this.fov = fov; }
}
