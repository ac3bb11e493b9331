// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
