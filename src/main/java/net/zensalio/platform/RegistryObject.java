package net.zensalio.platform;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A registration that isn't open yet when the mod initializes - a Supplier, with the holder and
 * id that NeoForge's RegistryObject offers too.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceKey<T> key;
    private final Supplier<? extends T> factory;
    private T value;
    private Holder<T> holder;

    RegistryObject(ResourceKey<T> key, Supplier<? extends T> factory) {
        this.key = key;
        this.factory = factory;
    }

    @Override
    public T get() {
        // value stays null until register() has run; get() throws rather than returning null.
        if (value == null) throw new IllegalStateException("Static Hollow: " + key + " isn't registered yet");
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public Optional<Holder<T>> getHolder() {
        return Optional.ofNullable(holder);
    }

    public Identifier getId() {
        return key.identifier();
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    /** Called once, in order, by DeferredRegister. */
    <R> void register(Registry<R> registry) {
        // The factory runs only here, so the object is made only once its registry is open.
        T made = factory.get();
        Holder.Reference<R> ref = Registry.registerForHolder(registry, (ResourceKey<R>) key, (R) made);
        // value and holder are set only after registerForHolder returns; if it throws, the object
        // stays unregistered.
        this.value = made;
        this.holder = (Holder<T>) ref;
    }
}
