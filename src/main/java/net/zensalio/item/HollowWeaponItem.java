package net.zensalio.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zensalio.event.WeaponAbilities;
import net.zensalio.event.WeaponEffects;

/** A Static Hollow weapon: its kind picks the active ability on use and the effect on a hit. */
public class HollowWeaponItem extends Item {
    /**
     * The weapon kinds. client.WeaponGeometry holds one blade row per kind indexed by ordinal(),
     * so the order is fixed: the four first weapons, then the later ones as they were added (the
     * two shears' rows share the offset hand of a double blade).
     */
    public enum Kind {
        CLEAVER, SCYTHE, STATIC, REQUIEM, FIRE_AXE, HOOK, TENDERIZER, NEEDLE, GLAIVE, CLAWS,
        SHEARS, BLOOMSHEARS, KNUCKLES
    }

    private final Kind kind;

    public HollowWeaponItem(Properties props, Kind kind) {
        super(props);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // A kind without an active ability uses as a plain sword. The host refuses a use while
        // the item is on the cooldown the ability set.
        return WeaponAbilities.use(kind, level, player, player.getItemInHand(hand))
                ? InteractionResult.SUCCESS : super.use(level, player, hand);
    }

    @Override
    public void hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        super.hurtEnemy(stack, target, attacker);
        WeaponEffects.onHit(kind, stack, target, attacker);
    }
}
