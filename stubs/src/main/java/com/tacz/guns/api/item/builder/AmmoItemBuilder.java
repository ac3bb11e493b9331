// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.item.builder;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Builds a stack of the gun mod's ammo item (tacz:ammo) carrying its ammo id. */
public final class AmmoItemBuilder {
    private static Item ammo;
    private Identifier ammoId;
    private int count = 1;

    private AmmoItemBuilder() {}

    public static AmmoItemBuilder create() { return new AmmoItemBuilder(); }

    public AmmoItemBuilder setId(Identifier id) { this.ammoId = id; return this; }
    public AmmoItemBuilder setCount(int count) { this.count = count; return this; }

    public ItemStack build() {
        synchronized (AmmoItemBuilder.class) {
            if (ammo == null) ammo = GunItemBuilder.register("ammo", new Item.Properties(), Item::new);
        }
        ItemStack stack = new ItemStack(ammo, count);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putString("AmmoId", String.valueOf(ammoId)));
        return stack;
    }
}
