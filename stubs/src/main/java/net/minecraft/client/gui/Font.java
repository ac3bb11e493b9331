// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Every glyph is 6 pixels wide and lines are 9 high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.length() * 6; }

    public int width(FormattedText text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(plain(text)); }

    static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        String s = text.getString();
        int per = Math.max(1, maxWidth / 6);
        for (int i = 0; i < s.length(); i += per) out.add(FormattedCharSequence.forward(s.substring(i, Math.min(s.length(), i + per)), net.minecraft.network.chat.Style.EMPTY));
        if (out.isEmpty()) out.add(FormattedCharSequence.EMPTY);
        return out;
    }
}
