// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Frog extends Animal {
    public Frog(EntityType<? extends Frog> type, Level level) { super(type, level); }
    public final AnimationState jumpAnimationState = new AnimationState(), croakAnimationState = new AnimationState(), tongueAnimationState = new AnimationState();
    private Holder<FrogVariant> variant;
    public Holder<FrogVariant> getVariant() { return variant; }
}
