// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.color;

import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeColor;

public final class ColorLerper {
    private ColorLerper() {
    }

    public static int getLerpedColor(Type type, float time) {
        DyeColor[] all = DyeColor.values();
        int step = (int) Math.floor(time / 25.0F);
        float f = (time % 25.0F) / 25.0F;
        int a = type.getColor(all[Math.floorMod(step, all.length)]), b = type.getColor(all[Math.floorMod(step + 1, all.length)]);
        return ARGB.color(255, (int) (ARGB.red(a) + (ARGB.red(b) - ARGB.red(a)) * f),
                (int) (ARGB.green(a) + (ARGB.green(b) - ARGB.green(a)) * f), (int) (ARGB.blue(a) + (ARGB.blue(b) - ARGB.blue(a)) * f));
    }

    public enum Type {
        SHEEP, MUSIC_NOTE, TEXT;

        public int getColor(DyeColor color) { return color.getTextureDiffuseColor(); }
    }
}
