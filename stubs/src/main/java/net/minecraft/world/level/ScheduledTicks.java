// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;

/** Ticks scheduled for blocks or fluids at positions, run when their game time comes. */
public class ScheduledTicks<T> {
    private record Entry<T>(BlockPos pos, T type, long due) {}

    private final List<Entry<T>> pending = new ArrayList<>();
    private long now;

    public void schedule(BlockPos pos, T type, int delay) {
        if (!hasScheduledTick(pos, type)) pending.add(new Entry<>(pos.immutable(), type, now + Math.max(delay, 1)));
    }
    public boolean hasScheduledTick(BlockPos pos, T type) {
        for (Entry<T> e : pending) if (e.pos.equals(pos) && e.type == type) return true;
        return false;
    }

    /** Drops the ticks pending inside the box. */
    public void clearArea(net.minecraft.world.level.levelgen.structure.BoundingBox box) { pending.removeIf(e -> box.isInside(e.pos)); }

    /** Advances to the game time and runs every tick due by then, in the order scheduled. */
    public void tick(long gameTime, BiConsumer<BlockPos, T> run) {
        now = gameTime;
        List<Entry<T>> due = new ArrayList<>();
        for (Iterator<Entry<T>> it = pending.iterator(); it.hasNext(); ) {
            Entry<T> e = it.next();
            if (e.due <= gameTime) { due.add(e); it.remove(); }
        }
        for (Entry<T> e : due) run.accept(e.pos, e.type);
    }
}
