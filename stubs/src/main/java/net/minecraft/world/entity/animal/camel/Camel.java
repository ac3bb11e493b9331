// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.level.Level;

public class Camel extends AbstractHorse {
    public Camel(EntityType<? extends Camel> type, Level level) { super(type, level); }
    private long poseTime;
    private boolean sitting, dashing;
    public long getPoseTime() { return poseTime; }
    public boolean isCamelSitting() { return sitting; }
    public boolean isDashing() { return dashing; }
}
