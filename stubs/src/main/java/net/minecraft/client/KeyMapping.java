// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client;

/** A key binding; the stand-in has no keyboard, so it is never down. */
public class KeyMapping {
    private final String name;

    public KeyMapping(String name) { this.name = name; }

    public boolean isDown() { return false; }

    @Override
    public String toString() { return name; }
}
