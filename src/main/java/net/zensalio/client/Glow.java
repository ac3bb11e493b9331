package net.zensalio.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Self-illuminating surface helper.
 *
 * Without shaders the texture is drawn via the energy-swirl render type.
 *
 * When a shader pack is active, {@code RenderTypes.entityTranslucentEmissive} is used
 * instead, with an optional sibling texture ({@code <path>_a.png}) if the resource
 * manager has one, falling back to the base texture otherwise.
 */
public final class Glow {

	private final Identifier texture;
	/**
	 * Both render types are built lazily and cached separately, so toggling shaders switches
	 * between them without rebuilding.
	 */
	private RenderType normal;
	private RenderType shaded;

	private Glow(Identifier texture) {
		this.texture = texture;
	}

	public static Glow of(Identifier texture) {
		return new Glow(texture);
	}

	public RenderType get() {
		if (ShaderCompat.active()) {
			if (shaded == null) {
				String path = texture.getPath();
				// The path must end in a 4-character extension such as ".png": "glow.png" gives
				// "glow_a.png".
				String baseNoPng = path.substring(0, path.length() - 4);
				Identifier sibling = Identifier.fromNamespaceAndPath(
						texture.getNamespace(), baseNoPng + "_a.png");
				// Looked up only once per instance; the result stays cached in shaded.
				boolean hasAlphaSibling = Minecraft.getInstance().getResourceManager()
						.getResource(sibling).isPresent();
				shaded = RenderTypes.entityTranslucentEmissive(
						hasAlphaSibling ? sibling : texture);
			}
			return shaded;
		}
		if (normal == null) {
			normal = RenderTypes.energySwirl(texture, 0, 0);
		}
		return normal;
	}
}
