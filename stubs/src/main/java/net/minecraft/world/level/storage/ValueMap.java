// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Saved values by key: what one side writes, the other reads back. */
public class ValueMap implements ValueInput, ValueOutput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private <T> T get(String key, Class<T> type, T fallback) { Object v = values.get(key); return type.isInstance(v) ? type.cast(v) : fallback; }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return get(key, Boolean.class, fallback); }
    @Override public int getIntOr(String key, int fallback) { return get(key, Integer.class, fallback); }
    @Override public long getLongOr(String key, long fallback) { return get(key, Long.class, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return get(key, Float.class, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return get(key, Double.class, fallback); }
    @Override public Optional<Long> getLong(String key) { return Optional.ofNullable(get(key, Long.class, null)); }
    @Override public Optional<int[]> getIntArray(String key) { return Optional.ofNullable(get(key, int[].class, null)).map(int[]::clone); }
    @Override public <T> Optional<T> read(String key, Codec<T> codec) { return values.containsKey(key) ? Optional.ofNullable(codec.decode(values.get(key))) : Optional.empty(); }
    @Override public <T> void store(String key, Codec<T> codec, T value) { if (value != null) values.put(key, codec.encode(value)); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putLong(String key, long value) { values.put(key, value); }
    @Override public void putFloat(String key, float value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putIntArray(String key, int[] value) { values.put(key, value.clone()); }
}
