/*
 * An armour item tagged with its ArmorSet and helmet style. ButcherRage reads the set to decide
 * whether a head piece can glow.
 */
package net.zensalio.item;

import net.minecraft.world.item.Item;

public class HollowArmorItem extends Item {
    public enum Helmet { ANTLER_SKULL, TELEVISION, SAINTS_CROWN, HOGS_HEAD, MOTH_HOOD, SPADE_HOOD, STRAW_HAT, RESPIRATOR }

    private final ArmorSet set;
    private final Helmet helmet;

    public HollowArmorItem(Properties props, ArmorSet set, Helmet helmet) {
        super(props);
        this.set = set;
        this.helmet = helmet;
    }

    public ArmorSet set() { return set; }
    public Helmet helmet() { return helmet; }
}
