// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
