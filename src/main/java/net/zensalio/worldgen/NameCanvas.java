/*
 * Keeps the latest block string written at each position in a map keyed by the packed BlockPos
 * long, so a later put replaces an earlier one; reads treat unset positions as air.
 */
package net.zensalio.worldgen;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Random;

import net.minecraft.core.BlockPos;

/** A Canvas that records block names by position. */
public final class NameCanvas implements Canvas {
    private final Long2ObjectOpenHashMap<String> names = new Long2ObjectOpenHashMap<>();
    private final Random random;

    /**
     * The Random is seeded here, so canvases built with the same seed hand out the same sequence.
     */
    public NameCanvas(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public void put(int x, int y, int z, String block) {
        names.put(BlockPos.asLong(x, y, z), block);
    }

    @Override
    public String at(int x, int y, int z) {
        String s = names.get(BlockPos.asLong(x, y, z));
        if (s == null) {
            return "air";
        }
        // Strips any bracketed state, so "lectern[facing=east]" reads as "lectern".
        int b = s.indexOf('[');
        return b < 0 ? s : s.substring(0, b);
    }

    /** Full state string, or null if nothing was put there. */
    public String full(int x, int y, int z) {
        return names.get(BlockPos.asLong(x, y, z));
    }

    @Override
    public Random random() {
        return random;
    }

    /**
     * Returns the live map, so changes made through it affect this canvas.
     */
    public Long2ObjectOpenHashMap<String> all() {
        return names;
    }
}
