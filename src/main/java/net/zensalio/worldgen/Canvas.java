package net.zensalio.worldgen;

import java.util.Random;

/**
 * A surface that a blueprint draws on: block names by position relative to the blueprint's
 * origin. Names are block ids ({@code minecraft:} may be left out, {@code sh:} is the mod's
 * namespace) and may carry state in brackets, e.g. {@code oak_stairs[facing=north,half=top]}.
 */
public interface Canvas {

    /** Sets the block at a position; a later put replaces an earlier one. */
    void put(int x, int y, int z, String block);

    /** The bare id at a position, without its state; "air" where nothing was put. */
    String at(int x, int y, int z);

    /** The blueprint's random source, seeded by the canvas. */
    Random random();

    /** Fills the inclusive box from the low corner to the high one. */
    default void fill(int x0, int y0, int z0, int x1, int y1, int z1, String block) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    put(x, y, z, block);
    }

    /** Whether nothing, or air, stands at a position. */
    default boolean isAir(int x, int y, int z) {
        String s = at(x, y, z);
        return s.equals("air") || s.equals("minecraft:air");
    }

    /** True one time in {@code n}: a single nextInt(n) == 0 draw. */
    default boolean chance(int n) {
        return random().nextInt(n) == 0;
    }

    /** Puts the block only where the position is still air, keeping whatever was drawn. */
    default void soft(int x, int y, int z, String block) {
        if (isAir(x, y, z)) put(x, y, z, block);
    }

    /** A stair facing {@code facing} (north, south, east, west), upside down when {@code top}. */
    static String stairs(String block, String facing, boolean top) {
        return block + "[facing=" + facing + ",half=" + (top ? "top" : "bottom") + "]";
    }

    /** A slab in the top or bottom half. */
    static String slab(String block, boolean top) {
        return block + "[type=" + (top ? "top" : "bottom") + "]";
    }

    /** A pillar block along an axis ('x', 'y' or 'z'). */
    static String axis(String block, char axis) {
        return block + "[axis=" + axis + "]";
    }

    /** The opposite of a horizontal direction name. */
    static String opposite(String facing) {
        return switch (facing) {
            case "north" -> "south";
            case "south" -> "north";
            case "east" -> "west";
            case "west" -> "east";
            case "up" -> "down";
            default -> "up";
        };
    }
}
