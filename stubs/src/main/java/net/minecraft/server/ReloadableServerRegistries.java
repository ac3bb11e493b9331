// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    /** The loot tables of the data packs, each as the items its pools name; a missing table is the empty one. */
    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();

        public void load(CloseableResourceManager resources) {
            lootTables.clear();
            resources.listJson("loot_table").forEach((id, file) -> {
                try {
                    // A table is only the flat list of items its entries name, one of each;
                    // Minecraft decodes pools, rolls, conditions and functions.
                    lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id), new LootTable(items(JsonParser.parseString(Files.readString(file)))));
                } catch (IOException | RuntimeException e) {
                    System.out.println("[server] Couldn't load loot table " + id + ": " + e.getMessage());
                }
            });
        }

        /** Every item entry anywhere in the table. */
        private static List<ItemStack> items(JsonElement json) {
            List<ItemStack> out = new ArrayList<>();
            if (json.isJsonArray()) {
                for (JsonElement e : json.getAsJsonArray()) out.addAll(items(e));
            } else if (json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                if (o.has("type") && o.get("type").getAsString().equals("minecraft:item") && o.has("name")) {
                    Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(o.get("name").getAsString()));
                    if (item != null) out.add(new ItemStack(item, 1));
                }
                // Loot functions are skipped, so counts and other item changes Minecraft would
                // apply are lost.
                for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().equals("functions")) out.addAll(items(e.getValue()));
            }
            return out;
        }

        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
