// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();

    /** A particle type's sprites: frames named after the type, blank art. */
    static SpriteSet of(net.minecraft.resources.Identifier type, int frames) {
        return new SpriteSet() {
            private TextureAtlasSprite frame(int i) { return new TextureAtlasSprite(type.withPath(type.getPath() + "_" + i)); }

            @Override public TextureAtlasSprite get(int age, int lifetime) { return frame(lifetime <= 0 ? 0 : age * (frames - 1) / lifetime); }

            @Override public TextureAtlasSprite get(RandomSource random) { return frame(random.nextInt(frames)); }

            @Override public TextureAtlasSprite first() { return frame(0); }
        };
    }
}
