// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Sniffer extends Animal {
    public Sniffer(EntityType<? extends Sniffer> type, Level level) { super(type, level); }
    public final AnimationState feelingHappyAnimationState = new AnimationState(), scentingAnimationState = new AnimationState(), sniffingAnimationState = new AnimationState(),
            diggingAnimationState = new AnimationState(), risingAnimationState = new AnimationState();
    public boolean isSearching() { return false; }
}
