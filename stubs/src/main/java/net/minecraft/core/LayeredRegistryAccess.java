// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.core;

import java.util.Collections;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** The registries loaded from the data packs, by registry id. */
public class LayeredRegistryAccess {
    private final Map<Identifier, Registry<?>> registries;

    public LayeredRegistryAccess(Map<Identifier, Registry<?>> registries) {
        this.registries = registries;
    }

    public Map<Identifier, Registry<?>> registries() {
        return Collections.unmodifiableMap(registries);
    }
}
