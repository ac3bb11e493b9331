// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** The literal text, or the translation key of a translatable component. */
    String getContents();

    MutableComponent copy();

    MutableComponent plainCopy();

    @Override
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = MutableComponent.merge(getStyle(), parent);
        Optional<T> r = consumer.accept(style, MutableComponent.ownText(this));
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) {
            r = sibling.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, false, List.of());
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, true, List.of(args));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
