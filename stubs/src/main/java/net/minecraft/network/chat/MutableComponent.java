// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * Style and arguments stay out of the hash here, while Minecraft's MutableComponent hashes
 * contents, style and siblings together; equal components still hash alike.
 */
public class MutableComponent implements Component {
    private final String contents;
    private final boolean translatable;
    private final List<Object> args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String contents, boolean translatable, List<Object> args) {
        this.contents = contents;
        this.translatable = translatable;
        this.args = args;
    }

    /** A translatable component reads as its key (no language files here), then its arguments. */
    static String ownText(Component c) {
        if (!(c instanceof MutableComponent m) || !m.translatable || m.args.isEmpty()) return c.getContents();
        StringBuilder sb = new StringBuilder(m.contents).append(" [");
        for (int i = 0; i < m.args.size(); i++) {
            Object a = m.args.get(i);
            sb.append(i > 0 ? ", " : "").append(a instanceof Component ac ? ac.getString() : String.valueOf(a));
        }
        return sb.append(']').toString();
    }

    static Style merge(Style own, Style parent) {
        return new Style(own.color() != null ? own.color() : parent.color(), own.bold() != null ? own.bold() : parent.bold(),
                own.italic() != null ? own.italic() : parent.italic(), own.underlined() != null ? own.underlined() : parent.underlined(),
                own.strikethrough() != null ? own.strikethrough() : parent.strikethrough(),
                own.obfuscated() != null ? own.obfuscated() : parent.obfuscated(),
                own.clickEvent() != null ? own.clickEvent() : parent.clickEvent(),
                own.hoverEvent() != null ? own.hoverEvent() : parent.hoverEvent());
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getContents() {
        // Returns the plain text in this stub, while Minecraft's getContents gives a
        // ComponentContents object rather than a String.
        return contents;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.siblings.addAll(siblings);
        c.style = style;
        return c;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(contents, translatable, args);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        return setStyle(op.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return setStyle(s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && m.contents.equals(contents) && m.translatable == translatable
                && m.args.equals(args) && m.siblings.equals(siblings) && m.style.equals(style);
    }

    @Override
    public int hashCode() {
        return contents.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
