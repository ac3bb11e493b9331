// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity;

public class AnimationState {
    private long startTick = Long.MIN_VALUE;

    public void start(int tickCount) { startTick = tickCount * 50L; }
    public void startIfStopped(int tickCount) { if (!isStarted()) start(tickCount); }
    public void stop() { startTick = Long.MIN_VALUE; }
    public boolean isStarted() { return startTick != Long.MIN_VALUE; }
    public long getTimeInMillis(float ageInTicks) { return isStarted() ? (long) (ageInTicks * 50.0f) - startTick : 0L; }
}
