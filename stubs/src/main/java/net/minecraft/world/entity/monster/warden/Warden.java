// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }
    public final AnimationState roarAnimationState = new AnimationState(), sniffAnimationState = new AnimationState(), emergeAnimationState = new AnimationState(),
            diggingAnimationState = new AnimationState(), attackAnimationState = new AnimationState(), sonicBoomAnimationState = new AnimationState();
    private int clientAngerLevel;
    /**
     * Both animation getters return 0 here, unlike the game, which interpolates tendril and heart
     * counters.
     */
    public float getTendrilAnimation(float partialTick) { return 0.0f; }
    public float getHeartAnimation(float partialTick) { return 0.0f; }
    public int getClientAngerLevel() { return clientAngerLevel; }
}
