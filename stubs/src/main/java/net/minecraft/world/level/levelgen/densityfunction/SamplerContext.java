// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.world.level.levelgen.densityfunction;

public record SamplerContext(boolean caches) {
    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private boolean caches;

        public Builder enableCaches() { caches = true; return this; }
        public SamplerContext build() { return new SamplerContext(caches); }
    }
}
