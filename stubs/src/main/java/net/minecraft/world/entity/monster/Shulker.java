// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.DyeColor;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.level.Level;

public class Shulker extends AbstractGolem {
    public Shulker(EntityType<? extends Shulker> type, Level level) { super(type, level); }
    private Direction attachFace = Direction.DOWN;
    private DyeColor color;
    public Direction getAttachFace() { return attachFace; }
    public DyeColor getColor() { return color; }
    public Vec3 getRenderPosition(float partialTick) { return null; }
    public float getClientPeekAmount(float partialTick) { return 0.0f; }
}
