// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A lightning bolt: lives a few ticks and strikes the entities around it once, unless visual only. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly, struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); noPhysics = true; }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    @Override
    public void tick() {
        super.tick();
        if (!struck && !visualOnly && level() instanceof ServerLevel sl) {
            struck = true;
            List<Entity> hit = sl.getEntities(this, getBoundingBox().inflate(3.0, 6.0, 3.0), Entity::isAlive);
            for (Entity e : hit) e.thunderHit(sl, this);
        }
        if (--life < 0) discard();
    }

    @Override protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
