// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.item.IGun;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Builds a gun stack of the gun mod's gun item (registered as tacz:modern_kinetic_gun when first needed). */
public final class GunItemBuilder {
    private Identifier gunId;
    private int ammoCount;
    private boolean ammoInBarrel;

    private GunItemBuilder() {}

    public static GunItemBuilder create() { return new GunItemBuilder(); }

    public GunItemBuilder setId(Identifier id) { this.gunId = id; return this; }
    public GunItemBuilder setAmmoCount(int count) { this.ammoCount = count; return this; }
    public GunItemBuilder setAmmoInBarrel(boolean inBarrel) { this.ammoInBarrel = inBarrel; return this; }

    public ItemStack build() {
        ItemStack stack = new ItemStack(Gun.ITEM);
        IGun gun = (IGun) Gun.ITEM;
        gun.setGunId(stack, gunId);
        gun.setCurrentAmmoCount(stack, ammoCount);
        gun.setBulletInBarrel(stack, ammoInBarrel);
        return stack;
    }

    static final class Gun extends Item implements IGun {
        static final Item ITEM = register("modern_kinetic_gun", new Item.Properties().stacksTo(1), Gun::new);

        private Gun(Properties properties) { super(properties); }
    }

    static Item register(String path, Item.Properties properties, java.util.function.Function<Item.Properties, Item> factory) {
        Identifier id = Identifier.fromNamespaceAndPath("tacz", path);
        Item existing = BuiltInRegistries.ITEM.getValue(id);
        if (existing != null) return existing;
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id);
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
