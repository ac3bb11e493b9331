// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/** A brain's memories: registered types, each with an optional value and expiry. */
public class Brain<E extends LivingEntity> {
    private record Memory(Object value, long expiry) {}

    private final Map<MemoryModuleType<?>, Optional<Memory>> memories = new HashMap<>();
    private long time;

    public <U> void eraseMemory(MemoryModuleType<U> type) { if (memories.containsKey(type)) memories.put(type, Optional.empty()); }
    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ticks) {
        if (memories.containsKey(type)) memories.put(type, Optional.ofNullable(value).map(v -> new Memory(v, ticks == Long.MAX_VALUE ? ticks : time + ticks)));
    }
    @SuppressWarnings("unchecked")
    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<Memory> m = memories.get(type);
        if (m == null) return false;
        return status == MemoryStatus.REGISTERED || status == MemoryStatus.VALUE_PRESENT && m.isPresent() || status == MemoryStatus.VALUE_ABSENT && m.isEmpty();
    }
    public void tick() {
        time++;
        memories.replaceAll((t, m) -> m.filter(x -> x.expiry() > time));
    }
}
