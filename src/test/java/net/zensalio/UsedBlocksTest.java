/*
 * Checks the mod's placed blocks one kind at a time in a live test level. Each test sets blocks
 * through BlocksTest's helpers at its own distant coordinates. It then has the operator use,
 * strike, stand in or step onto them while ticks are stepped, and reads back block state
 * properties, nearby entities, recorded sounds and particles, effects, and the lines sent to him.
 * Replies come back as translation keys or literal text, with action bar lines marked by a prefix.
 * The helpers here wrap use with an item, a block-centred hit, standing in a block and entity
 * searches. home runs after every test and returns the operator to the overworld at HOME with
 * effects cleared, health full and no motion, so one test's poison or teleport does not reach the
 * next.
 */
package net.zensalio;

import static net.zensalio.BlocksTest.at;
import static net.zensalio.BlocksTest.level;
import static net.zensalio.BlocksTest.set;
import static net.zensalio.Host.sounds;
import static net.zensalio.Host.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.zensalio.block.BindingAltarBlock;
import net.zensalio.block.BreachAltarBlock;
import net.zensalio.block.BroodSacBlock;
import net.zensalio.block.BurstpodBlock;
import net.zensalio.block.CathedralBlocks;
import net.zensalio.block.CathedralBuilder;
import net.zensalio.block.FlytrapBlock;
import net.zensalio.block.GardenGateBlock;
import net.zensalio.entity.Interred;
import net.zensalio.entity.TheMended;
import net.zensalio.event.BloomEvents;
import net.zensalio.event.HauntState;

/** The cathedral, altar, garden, site and other blocks, placed and used by the operator as a player's use reaches them. */
class UsedBlocksTest {
    /**
     * Where home puts the operator back: the centre of block 0,64,0, feet at height 64.
     */
    private static final Vec3 HOME = new Vec3(0.5, 64, 0.5);

    /**
     * Sets the block's default state with UPDATE_ALL, so neighbours react and clients are told,
     * and returns the state the level now holds there.
     */
    static BlockState put(BlockPos pos, Block b) {
        level().setBlock(pos, b.defaultBlockState(), Block.UPDATE_ALL);
        return at(pos);
    }

    /** The operator uses the block with the item in his hand, as the host does: the item first, then the empty hand. */
    static List<String> useWith(BlockPos pos, ItemStack stack) {
        // Lines sent to the operator are collected in a list for the length of the use, and the
        // console hook is cleared again before the result is checked.
        ServerPlayer op = Host.operator();
        List<String> sent = new ArrayList<>();
        op.console = sent::add;
        InteractionResult r = at(pos).useItemOn(stack, level(), op, InteractionHand.MAIN_HAND, hit(pos));
        // Any result from the item other than TRY_WITH_EMPTY_HAND is kept as final, and the use
        // only passes if the final result is SUCCESS.
        if (r == InteractionResult.TRY_WITH_EMPTY_HAND) r = at(pos).useWithoutItem(level(), op, hit(pos));
        op.console = null;
        assertEquals(InteractionResult.SUCCESS, r);
        return sent;
    }

    static BlockHitResult hit(BlockPos pos) {
        // A hit on the top face at the block's centre, not from inside it.
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /**
     * Joins the sent lines with newlines, so a single line compares as itself.
     */
    static String said(List<String> sent) {
        return String.join("\n", sent);
    }

    /** The operator stands in the block, and the server runs n ticks. */
    static List<String> stand(BlockPos pos, int n) {
        // Feet at the block's centre and bottom, at yaw 0 and pitch 0. The returned list is
        // whatever the tick command sent back.
        Host.operator().snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        return Host.run("tick step " + n);
    }

    static <T extends Entity> List<T> near(Class<T> type, BlockPos pos, double r) {
        // Counts only living entities whose boxes meet the block's box grown by r on every side.
        return level().getEntitiesOfClass(type, new AABB(pos).inflate(r), Entity::isAlive);
    }

    static Block block(String id) {
        // Looks a block up by its id in the zensalio namespace, for blocks the tests name as text.
        return BuiltInRegistries.BLOCK.getValue(Identifier.parse("zensalio:" + id));
    }

    @AfterEach
    void home() {
        ServerPlayer op = Host.operator();
        // Coming back from another dimension needs the teleport; already in the overworld, snapTo
        // alone places him.
        if (op.level() != level()) op.teleportTo(level(), HOME.x, HOME.y, HOME.z, java.util.Set.of(), 0, 0, false);
        // Clears effects, refills health and stops any motion, so the next test starts from rest.
        op.removeAllEffects();
        op.setHealth(op.getMaxHealth());
        op.setDeltaMovement(Vec3.ZERO);
        op.snapTo(HOME.x, HOME.y, HOME.z, 0, 0);
    }

    // ---- altars, reliquary, tombs, organ, confessional ----

    @Test
    void theBindingAltarIsColdOutsideTheBloomAndBreaksOnASecondUseWithinTheWarning() {
        // Far out in the overworld, outside the bloom dimension, the altar only answers cold.
        BlockPos out = new BlockPos(-1200, 64, 1200);
        set(out, "binding_altar");
        assertEquals("message.zensalio.binding_cold", said(use(out)));
        ServerLevel bloom = Host.server().getLevel(BloomEvents.BLOOM);
        BlockPos altar = new BlockPos(400, 80, 400);
        // In the bloom dimension the operator stands two blocks south of the altar. The first use
        // warns and leaves it whole; the second breaks it.
        Host.operator().teleportTo(bloom, 400.5, 81, 402.5, java.util.Set.of(), 0, 0, false);
        bloom.setBlock(altar, block("binding_altar").defaultBlockState(), Block.UPDATE_ALL);
        assertEquals("message.zensalio.binding_warn", said(use(altar)));
        assertFalse(bloom.getBlockState(altar).getValue(BindingAltarBlock.BROKEN));
        use(altar);
        assertTrue(bloom.getBlockState(altar).getValue(BindingAltarBlock.BROKEN));
        // The break is recorded in BloomEvents, not only in the block, so after home the overworld
        // altar from the start answers broken.
        assertTrue(BloomEvents.broken());
        home();
        assertEquals("message.zensalio.binding_broken", said(use(out)));
    }

    @Test
    void theBreachAltarRaisesItsShrineAndWakesOnlyOnceTheBossIsDefeated() {
        BlockPos altar = new BlockPos(1600, 64, -1600);
        set(altar, "breach_altar");
        // One forced random tick raises the shrine and sets BUILT.
        at(altar).randomTick(level(), altar, level().getRandom());
        assertTrue(at(altar).getValue(BreachAltarBlock.BUILT));
        // Boss defeat is static and may already be set by an earlier test in the same run. Only
        // when it is not is the dormant reply checked, and the flag is then set by hand.
        if (!HauntState.isBossDefeated()) {
            assertEquals("It is warm, like skin. It doesn't answer. Not yet.", said(use(altar)));
            HauntState.setBossDefeated();
        }
        // With the boss down, the use wakes the altar and starts Act 2; a further use only reports
        // it awake.
        use(altar);
        assertTrue(at(altar).getValue(BreachAltarBlock.AWAKE));
        assertTrue(HauntState.isAct2());
        assertEquals("It is awake. Somewhere, something is waking with it.", said(use(altar)));
    }

    @Test
    void theMendingAltarCountsEachKindOfHeadOnItsPedestalsAndBeginsAtNine() {
        BlockPos altar = new BlockPos(-1600, 64, -1600);
        set(altar, "mending_altar");
        assertEquals("The pedestals are empty. The spikes on them are waiting.", said(use(altar)));
        String[] heads = {"bunnyman_head", "hookman_head", "hogshead_head", "porcelain_man_head", "harvestman_head",
            "mothman_head", "jersey_devil_head", "dogman_head", "flatwoods_monster_head"};
        for (int i = 0; i < 9; i++) {
            // Nine pedestals sit in a row three blocks south, from four west to four east. After
            // the third is placed, the altar counts two kinds: bunnyman on the first two, hogshead
            // on the third.
            BlockPos ped = altar.offset(-4 + i, 0, 3);
            set(ped, "trophy_pedestal");
            set(ped.above(), i < 2 ? heads[0] : heads[i]);   // the first head twice: it counts once
            if (i == 2) assertEquals("It drinks what you've brought. 2 of nine.", said(use(altar)));
        }
        // After the loop the row holds eight kinds, with bunnyman counted once.
        assertEquals("It is so close to whole. 8 of nine.", said(use(altar)));
        // A ninth pedestal three blocks north carries the one missing kind, hookman. The use that
        // follows brings exactly one Mended within eight blocks, and using the altar again only
        // reports that it has begun.
        BlockPos last = altar.offset(0, 0, -3);
        set(last, "trophy_pedestal");
        set(last.above(), heads[1]);
        use(altar);
        assertEquals(1, near(TheMended.class, altar, 8).size());
        assertEquals("It has already begun. It is standing up.", said(use(altar)));
    }

    @Test
    void theReliquaryTakesTheNineHeadsAndCallsTheSaint() {
        BlockPos rel = new BlockPos(2400, 64, 2400);
        set(rel, "hollow_reliquary");
        // Unlike the mending altar, the reliquary counts heads, not kinds: three hookman heads on
        // the first three pedestals read as three faces.
        int[][] q = CathedralBuilder.PEDESTALS;
        for (int i = 0; i < 3; i++) set(rel.offset(q[i][0], 1, q[i][1]), "hookman_head");
        assertEquals("3 of nine faces. It waits for the rest.", said(use(rel)));
        // Filling every pedestal, the first three again, lets it call the saint, and the heads are
        // taken: the first pedestal's spot is air afterwards.
        for (int[] p : q) set(rel.offset(p[0], 1, p[1]), "hookman_head");
        assertTrue(said(use(rel)).contains("The nine faces open their eyes."));
        assertTrue(at(rel.offset(q[0][0], 1, q[0][1])).isAir());
    }

    @Test
    void aSealedTombOpensFromEitherHalfAndItsDeadRises() {
        BlockPos foot = new BlockPos(-2400, 64, 2400);
        Block tomb = block("sarcophagus");
        // Both halves are sealed and face north, with the head one block north of the foot. Using
        // the head half opens the foot too and raises one Interred within three blocks.
        BlockState f = tomb.defaultBlockState().setValue(CathedralBlocks.FACING, Direction.NORTH).setValue(CathedralBlocks.SEALED, true);
        level().setBlock(foot, f, Block.UPDATE_ALL);
        level().setBlock(foot.north(), f.setValue(CathedralBlocks.PART, net.minecraft.world.level.block.state.properties.BedPart.HEAD), Block.UPDATE_ALL);
        use(foot.north());
        assertTrue(at(foot).getValue(CathedralBlocks.OPEN));
        assertTrue(at(foot.north()).getValue(CathedralBlocks.OPEN));
        assertEquals(1, near(Interred.class, foot, 3).size());
    }

    // ---- garden and bloom blocks ----

    @Test
    void gardenTrapsHoldWhatStandsInThemAndTheFlytrapBitesThenReopens() {
        BlockPos vine = new BlockPos(-800, 90, -800);
        // Both vines are placed in turn at the same spot. After one tick inside, a one-block step
        // east as the player's own move must cover less than 0.6, and the id names the vine that
        // failed.
        for (String id : new String[] {"strangler_vine", "clutchvine"}) {
            set(vine, id);
            stand(vine, 1);
            double x = Host.operator().getX();
            Host.operator().move(MoverType.PLAYER, new Vec3(1, 0, 0));   // the client's step, as the host applies it
            assertTrue(Host.operator().getX() - x < 0.6, id);
        }
        BlockPos trap = new BlockPos(-800, 90, -790);
        set(trap, "gnashing_flytrap");
        // The flytrap gives light level 4 as placed.
        assertEquals(4, at(trap).getLightEmission());
        // One tick standing in it shuts it and bites. home then takes the operator out, and within
        // 60 ticks the trap is open again.
        stand(trap, 1);
        assertFalse(at(trap).getValue(FlytrapBlock.OPEN));
        assertTrue(Host.operator().getHealth() < Host.operator().getMaxHealth());
        home();
        Host.run("tick step 60");
        assertTrue(at(trap).getValue(FlytrapBlock.OPEN));
    }

    @Test
    void podsSwellAndBurstSacsHatchAndPustulesPopWhenTouched() {
        ServerPlayer op = Host.operator();
        BlockPos pod = new BlockPos(800, 90, -800);
        set(pod, "burstpod");
        // One tick in the pod swells it to 1. With the operator standing 2.5 blocks south, outside
        // it but close, 40 more ticks see it burst and poison him.
        stand(pod, 1);
        assertEquals(1, at(pod).getValue(BurstpodBlock.SWELL));
        op.snapTo(pod.getX() + 0.5, pod.getY(), pod.getZ() + 2.5, 0, 0);   // stepped out, still close by
        Host.run("tick step 40");
        assertTrue(at(pod).getValue(BurstpodBlock.BURST));
        assertTrue(op.hasEffect(MobEffects.POISON));

        BlockPos sac = new BlockPos(800, 90, -780);
        // A 13 by 13 stone floor one block below the sac gives what hatches ground to stand on.
        // With the operator 2.5 blocks off, within 100 ticks the sac bursts, his infection load
        // rises above zero, and some living thing that is not a player is found within 24 blocks.
        for (BlockPos f : BlockPos.betweenClosed(sac.offset(-6, -1, -6), sac.offset(6, -1, 6))) put(f, Blocks.STONE);
        set(sac, "brood_sac");
        op.snapTo(sac.getX() + 0.5, sac.getY(), sac.getZ() + 2.5, 0, 0);
        Host.run("tick step 100");
        assertTrue(at(sac).getValue(BroodSacBlock.BURST));
        assertTrue(net.zensalio.event.FleshInfection.load(op) > 0);
        assertFalse(near(LivingEntity.class, sac, 24).stream().allMatch(e -> e instanceof Player));

        BlockPos pustule = new BlockPos(800, 90, -760);
        set(pustule, "bloom_pustule");
        op.snapTo(pustule.getX() + 0.5, pustule.getY() + 1, pustule.getZ() + 0.5, 0, 0);
        // Effects are counted before the strike, since poison from the pod may still be running.
        // Striking the pustule turns it into bloom flesh and adds exactly one effect.
        int had = op.getActiveEffects().size();
        at(pustule).attack(level(), pustule, op);
        assertTrue(at(pustule).is(ModRegistry.BLOOM_FLESH.get()));
        assertEquals(had + 1, op.getActiveEffects().size());
    }

    @Test
    void sacsSetOffByTheirMotherHatchWithinTheirStaggeredDelays() {
        BlockPos centre = new BlockPos(2800, 80, -2800);
        List<BlockPos> sacs = new ArrayList<>();
        for (BlockPos f : BlockPos.betweenClosed(centre.offset(-8, -1, -8), centre.offset(8, -1, 8))) put(f, Blocks.STONE);
        for (int i = 0; i < 8; i++) {
            // Eight sacs stand two blocks apart, from seven west to seven east, every other one
            // four blocks south, on a 17 by 17 stone floor.
            BlockPos sac = centre.offset(-7 + 2 * i, 0, (i % 2) * 4);
            set(sac, "brood_sac");
            sacs.add(sac);
        }
        Host.run("tick step 30");   // each first check is done, and each sac polls again 40 ticks later
        // burstNear reports all eight sacs within 16 blocks as set off.
        assertEquals(8, BroodSacBlock.burstNear(level(), centre, 16, null));
        // 29 ticks later every sac has burst, so each staggered delay ends within those 29 ticks.
        Host.run("tick step 29");
        for (BlockPos sac : sacs) assertTrue(at(sac).getValue(BroodSacBlock.BURST), sac.toString());
    }

    @Test
    void gardenFlowersLightTheGlasshouseAndGiveTheirTouchOnce() {
        ServerPlayer op = Host.operator();
        BlockPos p = new BlockPos(-800, 90, 800);
        set(p, "lantern_pod");
        // The lantern pod gives light level 10. Each flower then replaces the last at the same
        // spot, and one tick standing in it applies its touch.
        assertEquals(10, at(p).getLightEmission());
        stand(p, 1);
        assertTrue(op.hasEffect(MobEffects.NIGHT_VISION));
        set(p, "weeping_bell");
        stand(p, 1);
        assertTrue(op.hasEffect(MobEffects.WEAKNESS));
        assertTrue(op.hasEffect(MobEffects.SLOWNESS));
        // The ghost orchid is set on potting soil placed beneath it first.
        put(p.below(), ModRegistry.POTTING_SOIL.get());
        set(p, "ghost_orchid");
        stand(p, 1);
        assertTrue(op.hasEffect(MobEffects.INVISIBILITY));
        set(p, "whispering_lily");
        // Three ticks in the lily apply Darkness. Leaving out the last line, exactly one whisper
        // naming the operator is sent.
        List<String> sent = stand(p, 3);
        assertTrue(op.hasEffect(MobEffects.DARKNESS));
        assertEquals(List.of("..." + op.getName().getString() + "..."), sent.subList(0, sent.size() - 1));   // once, while the darkness lasts
    }

    @Test
    void theGardenGateWontOpenByHandAndTheKeyOnlyTurnsHalfwayInAStrayGate() {
        BlockPos gate = new BlockPos(-900, 64, -900);
        set(gate, "garden_gate");
        // Recorded sounds are cleared so the counts below start from this gate alone, and each use
        // sends exactly one line.
        level().recordedSounds.clear();
        assertEquals(1, useWith(gate, new ItemStack(Blocks.STONE.asItem())).size());   // another item: the locked-gate reply
        assertEquals(1, sounds(ModRegistry.GATE_LOCKED.get().location().getPath()));
        // The key gets one line and the half-turn sound, and the gate stays shut.
        assertEquals(1, useWith(gate, new ItemStack(ModRegistry.GARDEN_KEY.get())).size());
        assertEquals(1, sounds(net.minecraft.sounds.SoundEvents.IRON_DOOR_OPEN.location().getPath()));   // the key turns halfway
        assertFalse(at(gate).getValue(GardenGateBlock.OPEN));
    }

    // ---- site blocks call the story handlers ----

    @Test
    void siteBlocksHandTheirUseToTheStoryHandlers() {
        ServerPlayer op = Host.operator();
        BlockPos o = new BlockPos(1200, 64, 1200);
        // The operator stands 4.5 blocks north of a row of site blocks two apart along x.
        op.snapTo(o.getX() + 0.5, o.getY(), o.getZ() - 4.5, 0, 0);
        BlockPos reader = o, locker = o.offset(2, 0, 0), lever = o.offset(4, 0, 0), remains = o.offset(6, 0, 0), cradle = o.offset(8, 0, 0),
            device = o.offset(10, 0, 0), radio = o.offset(12, 0, 0), genLever = o.offset(14, 0, 0);
        set(reader, "keycard_reader");
        // Without a card the reader denies; with a level 2 keycard it grants and sets GRANTED.
        assertEquals("[action bar] message.zensalio.keycard_denied", said(use(reader)));
        assertEquals("[action bar] message.zensalio.keycard_granted", said(useWith(reader, new ItemStack(ModRegistry.LEVEL_2_KEYCARD.get()))));
        assertTrue(at(reader).getValue(net.zensalio.block.LabBlocks.GRANTED));
        set(locker, "hazmat_locker");
        level().recordedSounds.clear();
        use(locker);
        assertTrue(at(locker).getValue(net.zensalio.block.LabBlocks.OPEN));
        assertEquals(1, sounds(ModRegistry.LOCKER_OPEN.get().location().getPath()));
        set(lever, "coolant_lever");
        use(lever);
        assertTrue(at(lever).getValue(net.zensalio.block.LabBlocks.PULLED));
        set(remains, "digested_remains");
        // The first use picks the remains; a second use finds them already picked.
        use(remains);
        assertTrue(at(remains).getValue(net.zensalio.block.StomachBlocks.PICKED));
        assertEquals("[action bar] message.zensalio.remains_picked", said(use(remains)));
        set(cradle, "military_cradle");
        assertEquals("[action bar] message.zensalio.cradle_locked", said(use(cradle)));
        set(device, "rosemont_device");
        // On its own the cradle stays locked, and the Device answers with a lifting line.
        assertTrue(said(use(device)).startsWith("[action bar] message.zensalio.device_lifting"));
        set(genLever, "generator_lever");
        use(genLever);
        assertTrue(at(genLever).getValue(net.zensalio.block.ShelterBlocks.ON));
        set(radio, "radio_set");
        // The radio's line comes through within 12 ticks, tagged as radio.
        use(radio);
        assertTrue(said(Host.run("tick step 12")).contains("[radio] "));
    }

    @Test
    void fleshAndParasiteGrowthActOnThoseWhoComeNear() {
        ServerPlayer op = Host.operator();
        BlockPos o = new BlockPos(-1200, 64, -1200);
        BlockPos pustule = o, pool = o.offset(4, 0, 0), floor = o.offset(8, 0, 0), pod = o.offset(12, 0, 0);
        set(pustule, "flesh_pustule");
        // Placed 1.05 above the pustule and moved down 0.1 by his own step, the operator lands on
        // it. It bursts at once, and one tick later his infection load is exactly 5.
        op.snapTo(pustule.getX() + 0.5, pustule.getY() + 1.05, pustule.getZ() + 0.5, 0, 0);
        op.move(MoverType.PLAYER, new Vec3(0, -0.1, 0));   // the player's own step down onto it
        assertTrue(at(pustule).isAir());
        Host.run("tick step 1");
        assertEquals(5, net.zensalio.event.FleshInfection.load(op));
        set(floor, "rotten_floor");
        op.snapTo(floor.getX() + 0.5, floor.getY() + 1.05, floor.getZ() + 0.5, 0, 0);
        // The rotten floor gives way within 10 ticks of being stepped on.
        op.move(MoverType.PLAYER, new Vec3(0, -0.1, 0));
        Host.run("tick step 10");
        assertTrue(at(floor).isAir());
        set(pool, "flesh_pool");
        stand(pool, 1);
        double x = op.getX();
        // Inside the flesh pool, a one-block step east covers 0.7, within 0.01.
        op.move(MoverType.PLAYER, new Vec3(1, 0, 0));
        assertEquals(0.7, op.getX() - x, 0.01);
        set(pod, "parasite_pod");
        // Two blocks east of the pod, 21 ticks are enough to hatch it and leave exactly one
        // Parasite within four blocks.
        op.snapTo(pod.getX() + 2.5, pod.getY(), pod.getZ() + 0.5, 0, 0);
        Host.run("tick step 21");
        assertTrue(at(pod).getValue(net.zensalio.block.ParasiteBlocks.HATCHED));
        assertEquals(1, near(net.zensalio.entity.Parasite.class, pod, 4).size());
    }

    @Test
    void theDirectorsDeskBreaksOnTheThirdBlowAndTheArmyCradleOpensAfterItsThirdStrike() {
        ServerPlayer op = Host.operator();
        BlockPos desk = new BlockPos(1200, 64, -1200), cradle = desk.offset(6, 0, 0);
        op.snapTo(desk.getX() + 3.5, desk.getY(), desk.getZ() - 2.5, 0, 0);
        set(desk, "director_desk");
        // Two blows drop nothing within two blocks. The third breaks the desk and drops two items,
        // each a level 2 keycard or an audio log.
        at(desk).attack(level(), desk, op);
        at(desk).attack(level(), desk, op);
        assertTrue(level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(desk).inflate(2)).isEmpty());
        at(desk).attack(level(), desk, op);
        assertEquals(2, level().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new AABB(desk).inflate(2),
            i -> i.getItem().is(ModRegistry.LEVEL_2_KEYCARD.get()) || i.getItem().is(ModRegistry.AUDIO_LOG.get())).size());
        set(cradle, "military_cradle");
        // Each strike on the cradle is followed by RosemontEvents.WIND ticks. Three strikes bring
        // LOCK to 3, a use then takes it to 4, and a further use finds the cradle empty.
        for (int i = 0; i < 3; i++) {
            at(cradle).attack(level(), cradle, op);
            Host.run("tick step " + net.zensalio.event.RosemontEvents.WIND);
        }
        assertEquals(3, at(cradle).getValue(net.zensalio.block.CityBlocks.LOCK));
        use(cradle);
        assertEquals(4, at(cradle).getValue(net.zensalio.block.CityBlocks.LOCK));
        assertEquals("[action bar] message.zensalio.cradle_empty", said(use(cradle)));
    }

    @Test
    void aTombGivesUpItsDeadOrItsGoodsOnlyOnTheFirstOpeningAndTheLabLockersHoldTwoSuits() {
        BlockPos foot = new BlockPos(-2400, 64, -2400);
        BlockState f = block("sarcophagus").defaultBlockState().setValue(CathedralBlocks.FACING, Direction.EAST);
        level().setBlock(foot, f, Block.UPDATE_ALL);
        level().setBlock(foot.offset(1, 0, 0), f.setValue(CathedralBlocks.PART, net.minecraft.world.level.block.state.properties.BedPart.HEAD), Block.UPDATE_ALL);
        AABB around = new AABB(foot).inflate(4);
        // The first opening gives up its dead or its goods, counted as non-player entities within
        // four blocks. Shutting it with setOpen and opening it again opens the lid but adds none.
        use(foot);
        int given = level().getEntitiesOfClass(Entity.class, around, e -> !(e instanceof Player)).size();
        assertTrue(given > 0);
        CathedralBlocks.Sarcophagus.setOpen(level(), foot, at(foot), false);
        use(foot);
        assertTrue(at(foot).getValue(CathedralBlocks.OPEN));
        assertEquals(given, level().getEntitiesOfClass(Entity.class, around, e -> !(e instanceof Player)).size());

        BlockPos locker = foot.offset(0, 0, 8);
        set(locker, "hazmat_locker");
        List<String> third = List.of();
        for (int i = 0; i < 3; i++) {
            third = use(locker);   // opened
            use(locker);           // shut again
        }
        assertEquals(List.of("[action bar] message.zensalio.locker_empty"), third);   // two suits in all, for every locker
    }

    // ---- jars, markers, heads, the mast and its wires, the statue ----

    @Test
    void aGuyAnchorRunsItsWiresToTheMastAndTheTopAntennaIsTheTip() {
        BlockPos foot = new BlockPos(3200, 64, 0);
        // Nine mast blocks are set, then two antennas. Setting the upper antenna leaves the one
        // below without TIP, so only the top one is the tip.
        for (int y = 0; y < 9; y++) set(foot.above(y), "radio_mast");
        set(foot.above(9), "mast_antenna");
        set(foot.above(10), "mast_antenna");
        assertFalse(at(foot.above(9)).getValue(net.zensalio.block.MastAntennaBlock.TIP));
        assertTrue(at(foot.above(10)).getValue(net.zensalio.block.MastAntennaBlock.TIP));
        // An anchor six blocks east runs two wires to the mast, at heights 67 and 70, which is
        // three and six above the mast's foot at 64.
        BlockPos anchor = foot.offset(6, 0, 0);
        set(anchor, "guy_anchor");
        Vec3[] wires = ((net.zensalio.block.GuyAnchorBlockEntity) level().getBlockEntity(anchor)).wires();
        assertEquals(2, wires.length);
        assertEquals(List.of(67.0, 70.0), java.util.stream.Stream.of(wires).map(w -> w.y).sorted().toList());
        assertTrue(wires[0].x > foot.getX() + 0.5 && wires[0].x < foot.getX() + 1);   // on the mast, on the anchor's side
    }

    @Test
    void specimenJarsSpillWhenBrokenAndShatterWhereAKnockedJarLands() {
        BlockPos jar = new BlockPos(-3200, 70, 0);
        // The jar sits at height 70, with a 7 by 7 stone floor six blocks below at 64 for a
        // knocked jar to land on.
        for (BlockPos f : BlockPos.betweenClosed(jar.offset(-3, -6, -3), jar.offset(3, -6, 3))) put(f, Blocks.STONE);
        set(jar, "specimen_jar_heart");
        level().recordedParticles.clear();
        // Broken through the operator's own game mode, the heart jar spills particles.
        assertTrue(Host.operator().gameMode.destroyBlock(jar));
        assertFalse(level().recordedParticles.isEmpty());
        set(jar, "specimen_jar_eye");
        level().recordedSounds.clear();
        // Knocked east, the eye jar leaves its block at once. Within 60 ticks it lands and
        // shatters exactly once, leaving no entity within 4 blocks across or 8 up or down.
        net.zensalio.block.SpecimenJarBlock.knockOff(level(), jar, Direction.EAST);
        assertTrue(at(jar).isAir());
        Host.run("tick step 60");
        assertEquals(1, sounds(ModRegistry.JAR_SHATTER.get().location().getPath()));
        assertTrue(level().getEntitiesOfClass(Entity.class, new AABB(jar).inflate(4, 8, 4), e -> !(e instanceof Player)).isEmpty());
    }

    @Test
    void headsAndGraveMarkersTurnToFaceWhoeverSetsThemDown() {
        ServerPlayer op = Host.operator();
        BlockPos ground = new BlockPos(0, 63, -3200);
        op.snapTo(ground.getX() + 0.5, 64, ground.getZ() + 3.5, 180, 0);   // looking north
        // For a head and a gravestone alike, the stone and the air above it are reset and the item
        // is used on the stone's top face. With the operator three blocks south looking north, the
        // placed block must face south, toward him.
        for (net.minecraft.world.item.Item item : List.of(ModRegistry.HOOKMAN_HEAD.get(), ModRegistry.GRAVESTONE.get().asItem())) {
            put(ground, Blocks.STONE);
            put(ground.above(), Blocks.AIR);
            new ItemStack(item).useOn(new net.minecraft.world.item.context.UseOnContext(op, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground).add(0, 0.5, 0), Direction.UP, ground, false)));
            assertEquals(Direction.SOUTH, at(ground.above()).getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING), item.toString());
        }
    }

    @Test
    void theMendedStatuePoursFromItsMouthOntoTheFloorAheadOfIt() {
        BlockPos statue = new BlockPos(3200, 64, 3200);
        put(statue.below(), Blocks.STONE);
        put(statue.offset(0, -4, -2), Blocks.STONE);   // the floor under the pour, two blocks ahead
        set(statue, "mended_statue");
        // The statue faces north, so its pour lands on the floor placed two blocks north.
        assertEquals(Direction.NORTH, at(statue).getValue(net.zensalio.block.MendedStatueBlock.FACING));
        // landY is the top of that floor block: with the statue at 64 the floor block is at 60 and
        // its top at 61, which is 64 minus 3.
        assertEquals(statue.getY() - 3, ((net.zensalio.block.MendedStatueBlockEntity) level().getBlockEntity(statue)).landY(), 0.01);
    }
}
