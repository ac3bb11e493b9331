// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

/** The stand-in's packet buffer: values are written and read back in order. */
public class RegistryFriendlyByteBuf {
    private final Deque<Object> values = new ArrayDeque<>();

    public void writeValue(Object value) {
        values.addLast(value);
    }

    public Object readValue() {
        return values.removeFirst();
    }
}
