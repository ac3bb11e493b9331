package net.zensalio.compat;

/**
 * Icons for TaCZ's own creative tabs.
 */
public final class TaczTabs {

    private TaczTabs() {}

    private static final boolean TACZ = net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("tacz");
    /**
     * Tabs are keyed by instance, not by equals.
     */
    private static final java.util.Map<net.minecraft.world.item.CreativeModeTab, Boolean> OURS =
            new java.util.IdentityHashMap<>();

    /**
     * Icon for a TaCZ tab: its first display item. Whether a tab is TaCZ's is
     * identity-cached per tab.
     *
     * @return the first item, or null to keep the tab's own icon
     */
    public static net.minecraft.world.item.ItemStack icon(net.minecraft.world.item.CreativeModeTab tab) {
        if (!TACZ) return null;
        // A false result is cached too, so each tab is looked up in the registry only once.
        Boolean hit = OURS.get(tab);
        if (hit == null) {
            var key = net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab);
            hit = key != null && "tacz".equals(key.getNamespace()) && !"other".equals(key.getPath()); // the "other" tab keeps its own icon
            OURS.put(tab, hit);
        }
        if (!hit) return null;
        var items = tab.getDisplayItems();
        // A tab with no display items keeps its own icon.
        return items.isEmpty() ? null : items.iterator().next();
    }

}
