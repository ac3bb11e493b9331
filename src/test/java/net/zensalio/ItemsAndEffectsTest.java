/*
 * Exercises the mod's usable items, orbital weapons and status effects through the operator at
 * (0.5, 64, 0.5) on a 49-block-square stone floor at y 63. floor runs clear once and lays the
 * floor before any test. clear runs after each test: it discards non-player entities in Host.AREA,
 * empties the hands, zeroes the infection, strips effects, and restores health and position. It
 * also forgets recorded sounds. Some tests undo state that clear leaves, such as ending moments,
 * inventory or turning, in finally blocks of their own. The helpers use, summon and near act
 * relative to the operator.
 */
package net.zensalio;

import static net.zensalio.Host.AREA;
import static net.zensalio.Host.item;
import static net.zensalio.Host.sounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.entity.Brood;
import net.zensalio.entity.FleshFly;
import net.zensalio.entity.HostBrood;
import net.zensalio.entity.InfectedHuman;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.ScreamerLure;
import net.zensalio.entity.InfectedCivilian;
import net.zensalio.event.BloomTurning;
import net.zensalio.event.EndingEvents;
import net.zensalio.event.FleshInfection;
import net.zensalio.event.HauntState;
import net.zensalio.item.AudioLogItem;
import net.zensalio.item.OrbitalRailgunItem;
import net.zensalio.item.RayGunItem;

/** Usable items, the orbital gear and the effects, used by the operator on a stone floor; each case cleared after. */
class ItemsAndEffectsTest {
    @BeforeAll
    static void floor() {
        // clear is an instance method, so a throwaway instance runs it here. It also removes
        // entities and sounds left by earlier test classes on the shared server.
        new ItemsAndEffectsTest().clear();
        Host.floor(Blocks.STONE, -24, -24, 24, 24);
    }

    @AfterEach
    void clear() {
        // Players are spared so the operator survives; everything else in the area goes, whichever
        // test left it.
        for (Entity e : Host.overworld().getEntitiesOfClass(Entity.class, AREA, e -> !(e instanceof Player))) e.discard();
        ServerPlayer op = Host.operator();
        // Any item use still in progress, such as a charging railgun, is ended before the hands
        // are emptied.
        op.stopUsingItem();
        for (InteractionHand h : InteractionHand.values()) op.setItemInHand(h, ItemStack.EMPTY);
        FleshInfection.setLoad(op, 0);
        // One tick runs after the load is zeroed and before effects are stripped, so effects
        // applied during that tick are stripped too.
        Host.run("tick step 1");
        op.removeAllEffects();
        op.setHealth(op.getMaxHealth());
        op.setDeltaMovement(Vec3.ZERO);
        // Back to the centre of the block above the origin, standing on the floor, yaw 0 and level
        // pitch: the start point summon's offsets are measured from.
        op.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        // sounds() counts everything the overworld recorded, so clearing here makes each test's
        // counts start from zero.
        Host.overworld().recordedSounds.clear();
    }

    static Holder<MobEffect> effect(String id) {
        // Fails at once with NoSuchElementException if the mod has no effect under that id.
        return BuiltInRegistries.MOB_EFFECT.get(Identifier.fromNamespaceAndPath("zensalio", id)).orElseThrow();
    }

    /** The operator takes the item in his main hand and uses it, as a right click does. */
    static InteractionResult use(ItemStack stack) {
        ServerPlayer op = Host.operator();
        // The stack goes into the main hand first, so what the item leaves there, such as a bottle
        // after drinking, shows on the player.
        op.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack.use(Host.overworld(), op, InteractionHand.MAIN_HAND);
    }

    static <T extends Entity> T summon(String id, double dx, double dz, Class<T> kind) {
        ServerPlayer op = Host.operator();
        double x = op.getX() + dx, z = op.getZ() + dz;
        Host.run("summon " + id + " " + x + " 64 " + z);
        // Summons at the operator's position plus (dx, dz) at y 64. Returns the first entity of
        // that kind in a one-block-wide box from y 63 to 66 around the point; if none is found,
        // get(0) throws.
        return Host.overworld().getEntitiesOfClass(kind, new AABB(x - 0.5, 63, z - 0.5, x + 0.5, 66, z + 0.5), e -> true).get(0);
    }

    static <T extends Entity> List<T> near(Class<T> kind, double r) {
        // Counts only entities still alive within r blocks of the operator's box, so dying ones
        // not yet removed are left out.
        return Host.overworld().getEntitiesOfClass(kind, Host.operator().getBoundingBox().inflate(r), e -> e.isAlive());
    }

    // ---- usable items ----

    @Test
    void theBroodHeartGivesBroodSightOnceACooldown() {
        ItemStack heart = new ItemStack(item("brood_heart"));
        assertEquals(InteractionResult.SUCCESS, use(heart));
        assertTrue(Host.operator().hasEffect(effect("brood_sight")));
        // The same stack is used again straight away, and the cooldown makes the second use PASS.
        assertEquals(InteractionResult.PASS, use(heart));
    }

    @Test
    void theBloomSerumDrunkPullsTheInfectionBack() {
        // Sets the operator's load to 90 by command; a tick lets it take hold before it is read
        // back.
        Host.run("zensalio flesh load 90");
        Host.run("tick step 1");
        assertEquals(90, FleshInfection.load(Host.operator()));
        assertEquals(InteractionResult.CONSUME, use(new ItemStack(item("bloom_serum"))));
        Host.run("tick step 40");
        // Forty ticks after drinking, the load must have fallen from 90 to 30 or less, and the
        // hand must now hold the empty bottle.
        assertTrue(FleshInfection.load(Host.operator()) <= 30, "load " + FleshInfection.load(Host.operator()));
        assertTrue(Host.operator().getMainHandItem().is(net.minecraft.world.item.Items.GLASS_BOTTLE));
        Host.run("tick step 400"); // the serum's grace against new build-up runs out
    }

    @Test
    void theHeartbloomEatenStopsTheBleedingAndHealsFully() {
        ServerPlayer op = Host.operator();
        op.setHealth(6);
        // Poison for 400 ticks plus bleeding for 20 seconds at amplifier 0. Sixty ticks after
        // eating, both must be gone and health full again from 6.
        op.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));
        Host.run("effect give Operator zensalio:bleeding 20 0");
        use(new ItemStack(item("heartbloom")));
        Host.run("tick step 60");
        assertFalse(op.hasEffect(ModRegistry.BLEEDING.getHolder().orElseThrow()));
        assertFalse(op.hasEffect(MobEffects.POISON));
        assertEquals(op.getMaxHealth(), op.getHealth());
    }

    @Test
    void taintedMeatEatenCarriesTheFleshInfection() {
        use(new ItemStack(item("tainted_meat")));
        Host.run("tick step 60");
        assertTrue(FleshInfection.load(Host.operator()) > 0);
        assertTrue(Host.operator().hasEffect(MobEffects.NAUSEA));
    }

    @Test
    void theMendedHeartMendsItsBearerAndStopsTheBleeding() {
        ServerPlayer op = Host.operator();
        op.setHealth(4);
        Host.run("effect give Operator zensalio:bleeding 20 0");
        ItemStack heart = new ItemStack(item("mended_heart"));
        assertEquals(InteractionResult.SUCCESS, use(heart));
        // Health rises by 40% of max: with the usual 20 max, from 4 to 12, within 0.01.
        assertEquals(4 + op.getMaxHealth() * 0.4f, op.getHealth(), 0.01);
        assertFalse(op.hasEffect(ModRegistry.BLEEDING.getHolder().orElseThrow()));
        assertEquals(InteractionResult.PASS, use(heart));
        // The second use is refused, and the heart is not used up.
        assertFalse(heart.isEmpty());
    }

    @Test
    void anAudioLogPlaysItsLinesAndStopsWhenUsedAgain() {
        ItemStack log = AudioLogItem.of(1);
        // The log made by of(1) must play tape.voice.1.1 once within 12 ticks.
        assertEquals(InteractionResult.SUCCESS, use(log));
        Host.run("tick step 12");
        assertEquals(1, sounds("tape.voice.1.1"));
        // A second use stops it, so its next line, tape.voice.1.2, never plays in the 600 ticks
        // that follow.
        use(log);
        Host.run("tick step 600");
        assertEquals(0, sounds("tape.voice.1.2"));
    }

    @Test
    void theSurgicalKitCutsTheBroodOutOfItsUser() {
        ServerPlayer op = Host.operator();
        // With no brood in the operator the kit fails; brood50 then puts his brood at stage 50.
        assertEquals(InteractionResult.FAIL, use(new ItemStack(item("surgical_kit"))));
        Host.run("zensalio ending brood50");
        assertEquals(50, HostBrood.stage(op));
        ItemStack kit = new ItemStack(item("surgical_kit"));
        // A fresh kit is used so its wear can be checked. After 61 ticks the brood must be gone
        // and the kit must show 1 damage. The operator must also be bleeding and hold the
        // cut_it_out advancement.
        assertEquals(InteractionResult.CONSUME, use(kit));
        Host.run("tick step 61");
        assertEquals(0, HostBrood.stage(op));
        assertEquals(1, kit.getDamageValue());
        assertTrue(op.hasEffect(ModRegistry.BLEEDING.getHolder().orElseThrow()));
        assertTrue(op.getAdvancements().getOrStartProgress(Host.server().getAdvancements().get(ZensaLio.id("cut_it_out"))).isDone());
    }

    @Test
    void stalkerClawsHeldOnAWallSpareTheFallAndScrape() {
        ServerPlayer op = Host.operator();
        // A stone column at x 1, from y 64 to 79, stands east of the operator. He faces it at yaw
        // -90, his centre 0.35 blocks from its face at x 0.65.
        for (int y = 64; y < 80; y++) Host.overworld().setBlock(new BlockPos(1, y, 0), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        op.snapTo(0.65, 75.0, 0.5, -90.0F, 0.0F);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("stalker_claws")));
        // Six steps of 0.4 take him from y 75 down to 72.6, each starting with a fall of 5 for the
        // claws to cancel. The fall must end at 0 and a scrape must sound.
        for (int i = 0; i < 6; i++) {
            op.fallDistance = 5;
            op.setPos(op.getX(), op.getY() - 0.4, op.getZ());
            Host.run("tick step 1");
        }
        assertEquals(0, op.fallDistance, 0.001);
        assertTrue(sounds(ModRegistry.CLAWS_SCRAPE.get().location().getPath()) > 0);
    }

    /** The operator throws the item straight down at his feet; it lands. */
    static void throwDown(String id) {
        // Pitch 90 aims straight down, so the thrown item lands at the operator's feet within the
        // five ticks.
        Host.operator().setXRot(90);
        use(new ItemStack(item(id)));
        Host.run("tick step 5");
    }

    @Test
    void thrownItemsLandAndEachDoesItsOwnHarm() {
        Mob pig = summon("minecraft:pig", 1.5, 0, Mob.class);
        throwDown("gut_bomb");
        // The gut bomb must hurt and sicken the pig 1.5 blocks away while the thrower stays at
        // full health.
        assertTrue(pig.getHealth() < pig.getMaxHealth() && pig.hasEffect(MobEffects.NAUSEA));
        assertEquals(Host.operator().getMaxHealth(), Host.operator().getHealth());
        throwDown("screamer_lure");
        // Throws pile up without clearing between them: the lure must be the only one within 4
        // blocks, and the fly jar must release exactly four flies within 6.
        assertEquals(1, near(ScreamerLure.class, 4).size());
        throwDown("fly_jar");
        assertEquals(4, near(FleshFly.class, 6).size());
        Mob stunned = summon("minecraft:pig", -1.5, 0, Mob.class);
        throwDown("flashbang");
        // The flashbang must slow and weaken the second pig but not blind the thrower.
        assertTrue(stunned.hasEffect(MobEffects.SLOWNESS) && stunned.hasEffect(MobEffects.WEAKNESS));
        assertFalse(Host.operator().hasEffect(MobEffects.BLINDNESS));
        InfectedHuman civilian = summon("zensalio:infected_civilian", 0, 1.5, InfectedHuman.class);
        BlockPos turf = new BlockPos(2, 63, 2);
        // Flesh turf at (2, 63, 2) replaces a floor block. The flower ash bomb must burn and hurt
        // the civilian and turn that turf to a grass block.
        Host.overworld().setBlock(turf, ModRegistry.FLESH_TURF.get().defaultBlockState(), Block.UPDATE_ALL);
        throwDown("flower_ash_bomb");
        assertTrue(civilian.getHealth() < civilian.getMaxHealth() && civilian.isOnFire());
        assertTrue(Host.overworld().getBlockState(turf).is(Blocks.GRASS_BLOCK));
    }

    // ---- orbital gear ----

    @Test
    void theHeldOrbitalCoreHumsAndOnTheForsakenAltarIsInfusedOnceTheBloomHasChanged() {
        ServerPlayer op = Host.operator();
        BlockPos altar = op.blockPosition().offset(3, 0, 0);
        // The altar stands three blocks east of the operator's cell.
        Host.overworld().setBlock(altar, ModRegistry.FORSAKEN_ALTAR.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack core = new ItemStack(ModRegistry.ORBITAL_CORE.get());
        op.setItemInHand(InteractionHand.MAIN_HAND, core);
        // Sixty ticks in the main hand give the hum time to be recorded.
        Host.run("tick step 60");
        assertTrue(sounds(ModRegistry.ORBITAL_CORE_HUM.get().location().getPath()) > 0);
        UseOnContext on = new UseOnContext(op, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(altar), Direction.UP, altar, false));
        // Before the MUTATED moment the altar does not take the core. After it the core is used
        // up, and 280 ticks later an infused core must be in the operator's inventory.
        core.useOn(on);
        assertEquals(1, core.getCount());
        HauntState.moment(EndingEvents.MUTATED);
        try {
            core.useOn(on);
            assertTrue(core.isEmpty());
            Host.run("tick step 280");
            assertTrue(op.getInventory().contains(s -> s.is(ModRegistry.INFUSED_ORBITAL_CORE.get())));
        } finally {
            // The moment and the inventory are reset even when an assertion fails, as clear
            // touches neither.
            HauntState.forget(EndingEvents.MUTATED);
            op.getInventory().clearContent();
        }
    }

    @Test
    void theOrbitalRailgunChargedAndReleasedCallsABeamOnTheFarBlock() {
        ServerPlayer op = Host.operator();
        // At x 40.5 the operator is past the floor's edge at x 24, so the stone set 24 blocks
        // below him is the only block under his aim.
        op.snapTo(40.5, 64.0, 0.5, 0.0F, 0.0F);
        BlockPos far = op.blockPosition().below(24);
        Host.overworld().setBlock(far, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        op.setXRot(90);
        ItemStack gun = new ItemStack(ModRegistry.ORBITAL_RAILGUN.get());
        assertEquals(InteractionResult.CONSUME, use(gun));
        // The tick command runs exactly CHARGE ticks of use before the release.
        Host.run("tick step " + OrbitalRailgunItem.CHARGE);
        op.releaseUsingItem();
        // The beam is looked for within eight blocks of that far block, and the railgun must then
        // be cooling down.
        assertFalse(Host.overworld().getEntitiesOfClass(OrbitalBeam.class, new AABB(far).inflate(8), e -> true).isEmpty());
        assertTrue(op.getCooldowns().isOnCooldown(gun));
    }

    /** Fired far from the floor: the strike lands after 720 ticks and takes everything in its column. */
    @Test
    void theOmniGunHumsWhileHeldAndItsStrikeVaporizesTheColumnWhenNoFinaleTakesTheShot() {
        ServerPlayer op = Host.operator();
        // At x 300.5 the operator is far from the floor and the origin; pitch 90 aims at the stone
        // set just below him.
        op.snapTo(300.5, 64.0, 0.5, 0.0F, 90.0F);
        BlockPos mark = op.blockPosition().below();
        Host.overworld().setBlock(mark, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack omni = new ItemStack(ModRegistry.OMNI_ORBITAL_RAILGUN.get());
        assertEquals(InteractionResult.CONSUME, use(omni));
        // 70 ticks of use give the hum time to sound before the shot is released.
        Host.run("tick step 70");
        assertTrue(sounds(ModRegistry.OMNI_HUM.get().location().getPath()) > 0);
        op.releaseUsingItem();
        assertTrue(op.getCooldowns().isOnCooldown(omni));
        // The operator is moved back to the origin before the strike lands, away from its column.
        op.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        // 740 ticks covers the 720-tick delay; the aimed stone must then be air.
        Host.run("tick step 740");
        assertTrue(Host.overworld().getBlockState(mark).isAir());
    }

    @Test
    void theRayGunRecipeFromTheDataTakesTheRailgunAndTheThreePartsAndMakesTheRayGun() {
        ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, ZensaLio.id("ray_gun"));
        CraftingRecipe recipe = (CraftingRecipe) Host.server().getRecipeManager().byKey(key).orElseThrow().value();
        // CraftingInput.of(2, 2, ...) fills the grid row by row: blood and railgun on top,
        // destabilizer and reactor core below.
        CraftingInput grid = CraftingInput.of(2, 2, List.of(new ItemStack(ModRegistry.DARK_MATTER_BLOOD.get()),
                new ItemStack(ModRegistry.ORBITAL_RAILGUN.get()), new ItemStack(ModRegistry.DISCHARGE_DESTABILIZER.get()),
                new ItemStack(ModRegistry.NUCLEAR_REACTOR_CORE.get())));
        assertTrue(recipe.matches(grid, Host.overworld()));
        assertTrue(recipe.assemble(grid).is(ModRegistry.RAY_GUN.get()));
        // The railgun alone in one corner of the grid must not match.
        assertFalse(recipe.matches(CraftingInput.of(2, 2, List.of(new ItemStack(ModRegistry.ORBITAL_RAILGUN.get()),
                ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY)), Host.overworld()));
    }

    // ---- effects ----

    @Test
    void sapromyiophilousFliesHurtTheBearerAndDrone() {
        ServerPlayer op = Host.operator();
        // Ten seconds at amplifier 0. Within 100 ticks the bearer must lose health and the swarm
        // sound must be recorded.
        Host.run("effect give Operator zensalio:sapromyiophilous 10 0");
        Host.run("tick step 100");
        assertTrue(op.getHealth() < op.getMaxHealth());
        assertTrue(sounds(ModRegistry.FLIES_SWARM.get().location().getPath()) > 0);
    }

    @Test
    void aFullFleshInfectionTurnsAVillagerIntoAnInfectedCivilian() {
        Mob villager = summon("minecraft:villager", 2, 0, Mob.class);
        // Infinite infection at the TURNED amplifier must remove the villager within 25 ticks and
        // leave one Infected Civilian within 4 blocks.
        villager.addEffect(new MobEffectInstance(effect("flesh_infection"), MobEffectInstance.INFINITE_DURATION, FleshInfection.TURNED));
        Host.run("tick step 25");
        assertTrue(villager.isRemoved());
        assertEquals(1, near(InfectedCivilian.class, 4).size());
    }

    @Test
    void parasitizedGrowsABroodInAMobAndAPlayerShedsIt() {
        LivingEntity pig = summon("minecraft:pig", 2, 0, LivingEntity.class);
        // Infinite parasitism must take the pig's brood past stage 5 in 100 ticks. The same effect
        // given to the operator must be gone two ticks later.
        pig.addEffect(new MobEffectInstance(effect("parasitized"), MobEffectInstance.INFINITE_DURATION, 0));
        Host.run("tick step 100");
        assertTrue(Brood.stage(pig) > 5, "stage " + Brood.stage(pig));
        Host.run("effect give Operator zensalio:parasitized 10 0");
        Host.run("tick step 2");
        assertFalse(Host.operator().hasEffect(effect("parasitized")));
    }

    @Test
    void aBroodFitSlowsMovementAndAttacks() {
        ServerPlayer op = Host.operator();
        double speed = op.getAttributeValue(Attributes.MOVEMENT_SPEED), attack = op.getAttributeValue(Attributes.ATTACK_SPEED);
        Host.run("effect give Operator zensalio:brood_fit 10 0");
        // The fit scales movement speed to 30% and attack speed to 40%, so a base movement speed
        // of 0.1 reads 0.03. Removing the effect brings movement speed back.
        assertEquals(speed * 0.3, op.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(attack * 0.4, op.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        op.removeEffect(effect("brood_fit"));
        assertEquals(speed, op.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void markersTenderizedTakesMoreDamageAndUnseenIsNotTargeted() {
        LivingEntity plain = summon("minecraft:pig", 2, 0, LivingEntity.class);
        LivingEntity soft = summon("minecraft:pig", -2, 0, LivingEntity.class);
        // Tenderized for 160 ticks at amplifier 2. The same 5-point hit must cost the soft pig
        // 1.36 times what the plain pig lost, so 5 becomes 6.8.
        soft.addEffect(new MobEffectInstance(effect("tenderized"), 160, 2));
        ServerLevel level = Host.overworld();
        plain.hurtServer(level, level.damageSources().generic(), 5);
        soft.hurtServer(level, level.damageSources().generic(), 5);
        assertEquals((plain.getMaxHealth() - plain.getHealth()) * 1.36f, soft.getMaxHealth() - soft.getHealth(), 0.01);

        Mob zombie = summon("minecraft:zombie", 0, 3, Mob.class);
        Host.run("effect give Operator zensalio:unseen 10 0");
        // With unseen on the operator, setTarget must leave the zombie with no target at all.
        zombie.setTarget(Host.operator());
        assertNull(zombie.getTarget());
    }

    // ---- the rules these rest on ----

    @Test
    void theRailgunRefusesAnEarlyReleaseAMarkUnderfootAndTheNetherWithoutCoolingDown() {
        ServerPlayer op = Host.operator();
        // Off the floor at x 40.5, looking down at stone 24 blocks below, as in the charged
        // railgun test.
        op.snapTo(40.5, 64.0, 0.5, 0.0F, 90.0F);
        Host.overworld().setBlock(op.blockPosition().below(24), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack gun = new ItemStack(ModRegistry.ORBITAL_RAILGUN.get());
        use(gun);
        // The release after 10 ticks is the early one. The same stack is then charged a full
        // CHARGE at the origin, where the floor block is right underfoot.
        Host.run("tick step 10");
        op.releaseUsingItem();
        op.snapTo(0.5, 64.0, 0.5, 0.0F, 90.0F);
        use(gun);
        Host.run("tick step " + OrbitalRailgunItem.CHARGE);
        op.releaseUsingItem();
        // Neither attempt may call a beam anywhere in the area or start the cooldown.
        assertTrue(Host.overworld().getEntitiesOfClass(OrbitalBeam.class, AREA, e -> true).isEmpty());
        assertFalse(op.getCooldowns().isOnCooldown(gun));
        ServerLevel nether = Host.server().getLevel(Level.NETHER);
        // In the Nether the gun must refuse to start. The finally block returns the operator to
        // the overworld origin even when the assertion fails.
        op.teleportTo(nether, 0.5, 64.0, 0.5, Set.of(), 0.0F, 90.0F, false);
        try {
            assertEquals(InteractionResult.FAIL, gun.use(nether, op, InteractionHand.MAIN_HAND));
        } finally {
            op.teleportTo(Host.overworld(), 0.5, 64.0, 0.5, Set.of(), 0.0F, 0.0F, false);
        }
    }

    @Test
    void theSurgicalKitCutsAnEarlyBroodOutOfAMobButNotAGrownOne() {
        ServerPlayer op = Host.operator();
        LivingEntity early = summon("minecraft:pig", 2, 0, LivingEntity.class);
        LivingEntity grown = summon("minecraft:pig", -2, 0, LivingEntity.class);
        // The brood starts at stage 5 in one pig and at FULL in the other.
        Brood.start(early, 5);
        Brood.start(grown, Brood.FULL);
        ItemStack kit = new ItemStack(item("surgical_kit"));
        op.setItemInHand(InteractionHand.MAIN_HAND, kit);
        // The kit cuts out the early brood with SUCCESS, leaving stage 0. The grown one is refused
        // with PASS and stays FULL.
        assertEquals(InteractionResult.SUCCESS, kit.interactLivingEntity(op, early, InteractionHand.MAIN_HAND));
        assertEquals(0, Brood.stage(early));
        assertEquals(InteractionResult.PASS, kit.interactLivingEntity(op, grown, InteractionHand.MAIN_HAND));
        assertEquals(Brood.FULL, Brood.stage(grown));
        // After both tries the kit has taken one point of damage.
        assertEquals(1, kit.getDamageValue());
    }

    @Test
    void sapromyiophilousAtItsWorstStartsThePlayerTurning() {
        // Amplifier 2, the effect's worst per the test name; two ticks later the operator must be
        // turning.
        Host.run("effect give Operator zensalio:sapromyiophilous 10 2");
        Host.run("tick step 2");
        try {
            assertTrue(BloomTurning.turning(Host.operator()));
        } finally {
            // The turning state is reset whatever the outcome, as clear leaves it.
            BloomTurning.set(Host.operator(), 0);
        }
    }

    @Test
    void aVillagerKilledWithTheInfectionInItRisesButOneCarriedOffDoesNot() {
        Mob dies = summon("minecraft:villager", 2, 0, Mob.class);
        Mob goes = summon("minecraft:villager", -2, 0, Mob.class);
        // Both villagers carry infinite infection at amplifier 40.
        for (Mob v : List.of(dies, goes)) v.addEffect(new MobEffectInstance(effect("flesh_infection"), MobEffectInstance.INFINITE_DURATION, 40));
        dies.kill(Host.overworld());
        goes.discard();
        // One is killed and one discarded. After 100 ticks exactly one Infected Civilian must be
        // within 6 blocks, risen from the killed one.
        Host.run("tick step 100");
        assertEquals(1, near(InfectedCivilian.class, 6).size());
    }
}
