// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
    private int swell, oldSwell;
    public boolean isPowered() { return false; }
    public float getSwelling(float partialTick) { return net.minecraft.util.Mth.lerp(partialTick, oldSwell, swell) / 28.0f; }
}
