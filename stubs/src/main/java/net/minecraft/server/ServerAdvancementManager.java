// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.CloseableResourceManager;

/** The advancements read from the data packs' data/<namespace>/advancement folders. */
public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    public void load(CloseableResourceManager resources) {
        advancements.clear();
        resources.listJson("advancement").forEach((id, file) -> {
            try {
                advancements.put(id, new AdvancementHolder(id, parse(JsonParser.parseString(Files.readString(file)).getAsJsonObject())));
            } catch (IOException | RuntimeException e) {
                System.out.println("[server] Couldn't load advancement " + id + ": " + e.getMessage());
            }
        });
    }

    private static Advancement parse(JsonObject json) {
        List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : (JsonArray) group) names.add(name.getAsString());
                requirements.add(names);
            }
        } else {
            for (String c : criteria) requirements.add(List.of(c));
        }
        // Only criterion names and requirements are kept; Minecraft also decodes parent, display,
        // rewards and each criterion's trigger.
        return new Advancement(java.util.Set.copyOf(criteria), requirements);
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
