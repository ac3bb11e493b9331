// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.squid;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Squid extends AgeableMob {
    public float xBodyRot, xBodyRotO, zBodyRot, zBodyRotO, tentacleAngle, oldTentacleAngle;
    private float tentacleMovement;

    public Squid(EntityType<? extends Squid> type, Level level) { super(type, level); }

    @Override
    public void aiStep() {
        super.aiStep();
        xBodyRotO = xBodyRot;
        zBodyRotO = zBodyRot;
        oldTentacleAngle = tentacleAngle;
        // The tentacle phase advances a fixed 0.1 per tick here, while Minecraft's Squid advances
        // it by a random per-squid speed.
        tentacleMovement += 0.1f;
        if (tentacleMovement > (float) Math.PI * 2) tentacleMovement -= (float) Math.PI * 2;
        tentacleAngle = Mth.sin(tentacleMovement * tentacleMovement / (float) Math.PI) * (float) Math.PI * 0.25f;
        zBodyRot += (float) Math.PI * 0.01f;
        xBodyRot += (-((float) Mth.atan2(getDeltaMovement().horizontalDistance(), getDeltaMovement().y)) * (180f / (float) Math.PI) - xBodyRot) * 0.1f;
    }
}
