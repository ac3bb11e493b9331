package net.zensalio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

class StartTest {
    @Test
    void theServerStartRegistersTheModAndRunsItsCommands() {
        Host.operator();
        assertTrue(BuiltInRegistries.ITEM.containsKey(Identifier.fromNamespaceAndPath("zensalio", "ray_gun")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(Identifier.fromNamespaceAndPath("zensalio", "static_hound")));
        assertFalse(FabricLoader.getInstance().isModLoaded("tacz"));
        List<String> said = Host.run("zensalio underbed");
        assertEquals(List.of("Something will be under Operator's bed the next time they lie down."), said);
    }
}
