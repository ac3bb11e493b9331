package net.zensalio.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.zensalio.ModRegistry;

/**
 * The Civilian: the most common infected, an unarmed passer-by that grabs and bites. Its
 * spawners pass one of the civilian variants 0 to 3, or 4 for a turned villager.
 */
public class InfectedCivilian extends InfectedHuman {

    public InfectedCivilian(EntityType<? extends InfectedCivilian> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    public int infectionPerHit() { return 15; }

    // Any spawn but a conversion rolls one of the passer-by looks, never the villager.
    @Override
    protected int defaultVariant() { return random.nextInt(CIVILIAN_VARIANTS); }

    // The Civilian's kill mutation is the STALKER.
    @Override protected EntityType<? extends InfectedHuman> mutatesInto() {
        return ModRegistry.STALKER.get();
    }
}
