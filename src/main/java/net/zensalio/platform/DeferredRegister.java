/*
 * Collects named entries for one registry under one namespace, then registers them in a single
 * pass. register(name, factory) only records a RegistryObject keyed by the mod id and that name,
 * and the factory isn't called yet. register() looks up the target registry and asks each
 * RegistryObject, in the order added, to build and register its value. Once register() has run,
 * adding an entry throws.
 */
package net.zensalio.platform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A small DeferredRegister, API-shaped after NeoForge's: entries are collected first, and
 * register() then registers them all, in order.
 */
public final class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final String modid;
    private final List<RegistryObject<T>> entries = new ArrayList<>();
    /**
     * Set by the first register() call; it blocks new entries and repeat passes.
     */
    private boolean done;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public ResourceKey<T> key(String name) {
        return ResourceKey.create(registry, Identifier.fromNamespaceAndPath(modid, name));
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        if (done) throw new IllegalStateException("Static Hollow: too late to register " + name);
        // The key is built for T and retyped to I; the casts change nothing at runtime.
        RegistryObject<I> object = new RegistryObject<>((ResourceKey<I>) (ResourceKey<?>) key(name), factory);
        entries.add((RegistryObject<T>) object);
        return object;
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    /** Registers every entry, in order; later calls do nothing. */
    public void register() {
        if (done) return;
        // Set before the lookup, so if the registry is missing and this throws, a later call
        // returns without trying again.
        done = true;
        Registry<T> target = (Registry<T>) BuiltInRegistries.REGISTRY.getValue(registry.identifier());
        if (target == null) {
            throw new IllegalStateException("Static Hollow: no registry " + registry.identifier());
        }
        for (RegistryObject<T> object : entries) {
            object.register(target);
        }
    }
}
