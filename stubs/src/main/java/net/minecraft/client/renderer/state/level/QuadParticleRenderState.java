// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The quads the particles put out this frame. */
public class QuadParticleRenderState {
    public record Quad(SingleQuadParticle.Layer layer, float x, float y, float z, float size, TextureAtlasSprite sprite) {
    }

    public final List<Quad> quads = new ArrayList<>();

    public void add(SingleQuadParticle.Layer layer, float x, float y, float z, float size, TextureAtlasSprite sprite) {
        quads.add(new Quad(layer, x, y, z, size, sprite));
    }
}
