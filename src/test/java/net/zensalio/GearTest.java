/*
 * Drives the mod's wearable and held gear on the shared server that Host starts. Each test fills
 * the operator's slots or hands, steps ticks with the tick command, and checks effects, blocks,
 * sounds or entities. The server and operator are shared with other test classes, so most tests
 * undo the slots, effects, health or pitch they set before returning. A failed assertion skips
 * that cleanup.
 */
package net.zensalio;

import static net.zensalio.Host.item;
import static net.zensalio.Host.sounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomData;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.item.RayGunItem;
import net.zensalio.entity.StaticHound;

class GearTest {
    /**
     * Order matters: wear fills these slots from its arguments in the same order, head first and
     * feet last.
     */
    static final EquipmentSlot[] ARMOUR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Takes either no pieces, which empties all four armour slots, or at least four item ids. With
     * one to three, pieces[i] fails out of bounds once i passes the last piece; with five or more,
     * the extras are ignored.
     */
    static void wear(ServerPlayer op, String... pieces) {
        for (int i = 0; i < ARMOUR.length; i++) {
            op.setItemSlot(ARMOUR[i], pieces.length == 0 ? ItemStack.EMPTY : new ItemStack(item(pieces[i])));
        }
    }

    @Test
    void aFullStitchskinSetMendsAWoundedWearerAndKeepsHimFromBleeding() {
        ServerPlayer op = Host.operator();
        wear(op, "stitchskin_mask", "stitchskin_vest", "stitchskin_leggings", "stitchskin_boots");
        op.setHealth(6);
        Host.run("tick step 10");
        assertTrue(op.hasEffect(MobEffects.REGENERATION));
        // Bleeding for ten seconds at amplifier 1. Two ticks later it must already be gone, so the
        // set strips it rather than letting it run out.
        Host.run("effect give Operator zensalio:bleeding 10 1");
        Host.run("tick step 2");
        assertFalse(op.hasEffect(ModRegistry.BLEEDING.getHolder().orElseThrow()));
        // Called with no pieces, wear empties the armour. Regeneration and health are reset too,
        // so later tests on the shared operator start unwounded.
        wear(op);
        op.removeEffect(MobEffects.REGENERATION);
        op.setHealth(op.getMaxHealth());
    }

    @Test
    void aChargedCleaverHitMakesTheTargetBleed() {
        ServerPlayer op = Host.operator();
        // The hound is created by hand two blocks east of the operator rather than summoned, so
        // the test holds the instance it checks.
        StaticHound hound = ModRegistry.STATIC_HOUND.get().create(Host.overworld(), EntitySpawnReason.COMMAND);
        hound.setPos(op.getX() + 2, op.getY(), op.getZ());
        Host.overworld().addFreshEntity(hound);
        ItemStack cleaver = new ItemStack(item("sinew_cleaver"));
        op.setItemInHand(InteractionHand.MAIN_HAND, cleaver);
        // Forty ticks pass with the cleaver held before the hit; the test takes that hold as what
        // charges it.
        Host.run("tick step 40");
        // Calls the item's on-hit hook directly instead of swinging at the hound.
        cleaver.hurtEnemy(hound, op);
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(hound.hasEffect(ModRegistry.BLEEDING.getHolder().orElseThrow()));
        // sounds() counts every recording of that path in the overworld so far, so any count above
        // zero shows the hit sound played.
        assertTrue(sounds(ModRegistry.CLEAVER_HIT.get().location().getPath()) > 0);
    }

    @Test
    void aHeldGlaiveLightsTheCellAtTheHoldersEyes() {
        ServerPlayer op = Host.operator();
        op.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(item("devil_glaive")));
        Host.run("tick step 4");
        // The cell is taken from the eye position at check time. The light must stand there after
        // four ticks, and the same cell must be air four ticks after the glaive leaves the off
        // hand.
        BlockPos eyes = BlockPos.containing(op.getX(), op.getEyeY(), op.getZ());
        assertTrue(Host.overworld().getBlockState(eyes).is(ModRegistry.HAND_LIGHT.get()));
        op.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        Host.run("tick step 4");
        assertTrue(Host.overworld().getBlockState(eyes).isAir());
    }

    @Test
    void theBellwetherBellRingsAndGoesOnCooldown() {
        ServerPlayer op = Host.operator();
        Host.run("give Operator zensalio:bellwether_bell");
        ItemStack bell = new ItemStack(item("bellwether_bell"));
        op.setItemInHand(InteractionHand.MAIN_HAND, bell);
        long before = sounds(ModRegistry.BELLWETHER_BELL_RING.get().location().getPath());
        // The first use rings once, raising the recorded count by exactly one. The second use
        // straight after must PASS, which is how the cooldown shows.
        assertEquals(InteractionResult.SUCCESS, bell.use(Host.overworld(), op, InteractionHand.MAIN_HAND));
        assertEquals(before + 1, sounds(ModRegistry.BELLWETHER_BELL_RING.get().location().getPath()));
        assertEquals(InteractionResult.PASS, bell.use(Host.overworld(), op, InteractionHand.MAIN_HAND));
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void bleedingGivenByCommandPulsesHealthAway() {
        ServerPlayer op = Host.operator();
        op.setHealth(op.getMaxHealth());
        Host.run("effect give Operator zensalio:bleeding 10 1");
        // Ten seconds of bleeding at amplifier 1; after 100 ticks any health below max shows it
        // pulsed.
        Host.run("tick step 100");
        assertTrue(op.getHealth() < op.getMaxHealth());
        op.removeEffect(ModRegistry.BLEEDING.getHolder().orElseThrow());
        op.setHealth(op.getMaxHealth());
    }
    @Test
    void aSteadiedRayGunShotCallsDownABeamOnTheBlockAimedAt() {
        ServerPlayer op = Host.operator();
        ServerLevel level = Host.overworld();
        BlockPos under = op.blockPosition().below();
        // With pitch 90 the operator looks straight down onto this stone, the block aimed at. Flag
        // 3 sends the block update and notifies clients.
        level.setBlock(under, Blocks.STONE.defaultBlockState(), 3);
        op.setXRot(90);
        ItemStack gun = new ItemStack(item("ray_gun"));
        op.setItemInHand(InteractionHand.MAIN_HAND, gun);
        assertEquals(InteractionResult.CONSUME, gun.use(level, op, InteractionHand.MAIN_HAND));
        // releaseUsing takes the time left, so duration minus SCOPE stands for a use held exactly
        // SCOPE ticks, the steadied shot; it must return true.
        assertTrue(gun.releaseUsing(level, op, gun.getUseDuration(op) - RayGunItem.SCOPE));
        // The beam is searched for in a box eight blocks around the aimed block, not at an exact
        // spot.
        assertFalse(level.getEntitiesOfClass(OrbitalBeam.class, new AABB(under).inflate(8)).isEmpty());
        assertTrue(op.getCooldowns().isOnCooldown(gun));
        op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        op.setXRot(0);
    }

    @Test
    void aCarriedReactorPartSlowsItsCarrierAndAStaleCopyCrumbles() {
        ServerPlayer op = Host.operator();
        ItemStack part = new ItemStack(ModRegistry.REACTOR_CORE.get());
        // Slot 20 is in the main inventory, off the hotbar, so the slowness comes from carrying
        // the part rather than holding it.
        op.getInventory().setItem(20, part);
        Host.run("tick step 20");
        assertTrue(op.hasEffect(MobEffects.SLOWNESS));
        CompoundTag tag = new CompoundTag();
        tag.putLong("zensalio_part", 12345L);
        // Overwrites the stack's custom data with a "zensalio_part" value chosen by the test. One
        // tick later the same stack object must be empty, which the test name calls a stale copy
        // crumbling.
        part.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        Host.run("tick step 1");
        assertTrue(part.isEmpty());
        op.getInventory().setItem(20, ItemStack.EMPTY);
    }
}
