package net.zensalio;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.zensalio.block.AviationLightBlock;
import net.zensalio.block.BloodSpoutBlock;
import net.zensalio.block.BloodSpoutBlockEntity;
import net.zensalio.block.DeviceBlocks;
import net.zensalio.block.GuyAnchorBlock;
import net.zensalio.block.GuyAnchorBlockEntity;
import net.zensalio.block.HandLightBlock;
import net.zensalio.block.LaunchMarkBlock;
import net.zensalio.block.MastAntennaBlock;
import net.zensalio.block.MendedStatueBlock;
import net.zensalio.block.MendedStatueBlockEntity;
import net.zensalio.block.RadioMastBlock;
import net.zensalio.block.ShelterBlocks;
import net.zensalio.block.WatchingHeadBlock;
import net.zensalio.block.WatchingHeadBlockEntity;
import net.zensalio.entity.Antlerkin;
import net.zensalio.entity.Broadcast;
import net.zensalio.entity.Bunnyman;
import net.zensalio.entity.Dogman;
import net.zensalio.entity.Driftlight;
import net.zensalio.entity.FlatwoodsMonster;
import net.zensalio.entity.GardenGate;
import net.zensalio.entity.GiantFlytrap;
import net.zensalio.entity.GreatFlower;
import net.zensalio.entity.Harvestman;
import net.zensalio.entity.Hogshead;
import net.zensalio.entity.HollowNeighbor;
import net.zensalio.entity.HollowRift;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.Hookman;
import net.zensalio.entity.JerseyDevil;
import net.zensalio.entity.LittleLamb;
import net.zensalio.entity.LullabyMother;
import net.zensalio.entity.Mothman;
import net.zensalio.entity.PorcelainMan;
import net.zensalio.entity.Rootling;
import net.zensalio.entity.Stitchjaw;
import net.zensalio.entity.TheGardener;
import net.zensalio.entity.TheHymnal;
import net.zensalio.entity.TheMended;
import net.zensalio.entity.TheUnderneath;
import net.zensalio.entity.VoidHand;
import net.zensalio.entity.VoidLamprey;
import net.zensalio.entity.VoidWreck;
import net.zensalio.entity.WeepingShepherd;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * Holds the mod's deferred registers and the handles they return. Entries join their register in
 * field order when the class initialises, but each supplier builds its object later, so get() on a
 * handle works only once that object exists.
 */
public final class ModRegistry {

    /** Block register for the mod. */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "zensalio");

    /** Entity type register for the mod. */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "zensalio");

    /** Block entity types — the watching head, the blood spout, the mended statue and the guy anchor. */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "zensalio");

    /**
     * The id string appears twice, in register and in BLOCKS.key for setId. The two copies must
     * match here and in every entry below, or the properties carry a different id from the one the
     * block is registered under.
     */
    public static final RegistryObject<Block> FUSED_RESIDENT = BLOCKS.register("fused_resident",
            () -> new ShelterBlocks.FusedResident(BlockBehaviour.Properties.of().setId(BLOCKS.key("fused_resident")).mapColor(MapColor.CRIMSON_STEM).sound(SoundType.MUD)
                    .strength(3.0f, 6.0f)));

    /**
     * A destroy time of -1 makes the block unbreakable, and vanilla piston logic also refuses to
     * push such blocks, so no push reaction is set. The 3600000 resistance keeps explosions from
     * removing it.
     */
    public static final RegistryObject<Block> ASSEMBLY_MOUNT = BLOCKS.register("assembly_mount",
            () -> new ShelterBlocks.AssemblyMount(BlockBehaviour.Properties.of().setId(BLOCKS.key("assembly_mount")).mapColor(MapColor.METAL).sound(SoundType.NETHERITE_BLOCK)
                    // Indestructible and unlootable. Light follows the ASSEMBLY property (9 when
                    // set, 2 otherwise).
                    .strength(-1.0f, 3600000.0f).noLootTable().noOcclusion()
                    .lightLevel(s -> s.getValue(ShelterBlocks.ASSEMBLY) ? 9 : 2)));

    /**
     * Unlike the mount, this block can be broken and drops loot. It gives light 6 while PARTS is
     * above 0 and none at 0. Its 1200 resistance withstands explosions, and pistons cannot move
     * it.
     */
    public static final RegistryObject<Block> ASSEMBLY_CRADLE = BLOCKS.register("assembly_cradle",
            () -> new ShelterBlocks.AssemblyCradle(BlockBehaviour.Properties.of().setId(BLOCKS.key("assembly_cradle")).mapColor(MapColor.METAL).sound(SoundType.NETHERITE_BLOCK)
                    .strength(3.0f, 1200.0f).noOcclusion().pushReaction(PushReaction.IMMOVEABLE)
                    .lightLevel(s -> s.getValue(ShelterBlocks.PARTS) > 0 ? 6 : 0)));

    /**
     * Lit at 10 whatever its state. Unbreakable like the mount.
     */
    public static final RegistryObject<Block> ROSEMONT_DEVICE = BLOCKS.register("rosemont_device",
            () -> new DeviceBlocks.RosemontDevice(BlockBehaviour.Properties.of().setId(BLOCKS.key("rosemont_device")).mapColor(MapColor.METAL).sound(SoundType.NETHERITE_BLOCK)
                    // Indestructible and unlootable, constant light 10.
                    .strength(-1.0f, 3600000.0f).noLootTable().noOcclusion().pushReaction(PushReaction.IMMOVEABLE)
                    .lightLevel(s -> 10)));

    public static final RegistryObject<Block> THORN_ROOT = BLOCKS.register("thorn_root",
            () -> new DeviceBlocks.ThornRoot(BlockBehaviour.Properties.of().setId(BLOCKS.key("thorn_root")).mapColor(MapColor.COLOR_BROWN).sound(SoundType.ROOTS)
                    // Indestructible, unlootable, constant light 2.
                    .strength(-1.0f, 3600000.0f).noLootTable().pushReaction(PushReaction.IMMOVEABLE)
                    .lightLevel(s -> 2)));

    /**
     * A hardness of 0.1 means it breaks almost at once. Pistons pop it, lava can ignite it, and it
     * never drops anything.
     */
    public static final RegistryObject<Block> BLOOM_GRAFT = BLOCKS.register("bloom_graft",
            () -> new DeviceBlocks.BloomGraft(BlockBehaviour.Properties.of().setId(BLOCKS.key("bloom_graft")).mapColor(MapColor.COLOR_LIGHT_GREEN).sound(SoundType.MOSS_CARPET)
                    .strength(0.1f).noLootTable().noOcclusion().ignitedByLava().pushReaction(PushReaction.POPPED)
                    .lightLevel(s -> 4)));

    public static final RegistryObject<Block> LAUNCH_MARK = BLOCKS.register("launch_mark",
            () -> new LaunchMarkBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("launch_mark")).mapColor(MapColor.COLOR_LIGHT_GREEN).sound(SoundType.DEEPSLATE_TILES)
                    // Indestructible, unlootable, constant light 7.
                    .strength(-1.0f, 3600000.0f).noLootTable().noOcclusion().pushReaction(PushReaction.IMMOVEABLE)
                    .lightLevel(s -> 7)));

    /**
     * A plain LanternBlock with this mod's properties. The light stays at 14 whatever the
     * lantern's state.
     */
    public static final RegistryObject<Block> DRIFTLIGHT_LANTERN = BLOCKS.register("driftlight_lantern",
            () -> new LanternBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("driftlight_lantern")).mapColor(MapColor.METAL).forceSolidOn().strength(3.5f).sound(SoundType.LANTERN)
                    .lightLevel(state -> 14).noOcclusion().pushReaction(PushReaction.POPPED)));

    // An invisible, replaceable, non-colliding light block; its light level comes from its
    // LEVEL property.
    public static final RegistryObject<Block> HAND_LIGHT = BLOCKS.register("hand_light",
            () -> new HandLightBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("hand_light")).mapColor(MapColor.NONE).replaceable()
                    .noCollision().noOcclusion().noLootTable().noTerrainParticles().instabreak().randomTicks()
                    .pushReaction(PushReaction.POPPED).sound(SoundType.EMPTY)
                    .isValidSpawn((state, level, pos, type) -> _lambda$static$230(state, level, pos, type))
                    .lightLevel(state -> state.getValue(HandLightBlock.LEVEL))));

    /** Head blocks for the mobs. */
    public static final RegistryObject<Block> HOLLOW_NEIGHBOR_HEAD_BLOCK = BLOCKS.register("hollow_neighbor_head",
            () -> new WatchingHeadBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("hollow_neighbor_head")).mapColor(MapColor.COLOR_GRAY).strength(1.0f)
                    .sound(SoundType.SLIME_BLOCK).noOcclusion()));
    public static final RegistryObject<Block> STITCHJAW_HEAD_BLOCK = headBlock("stitchjaw_head",
            MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> WEEPING_SHEPHERD_HEAD_BLOCK = headBlock("weeping_shepherd_head",
            MapColor.COLOR_BLACK);
    public static final RegistryObject<Block> LULLABY_MOTHER_HEAD_BLOCK = headBlock("lullaby_mother_head",
            MapColor.COLOR_PURPLE);
    public static final RegistryObject<Block> BROADCAST_HEAD_BLOCK = headBlock("broadcast_head",
            MapColor.COLOR_LIGHT_GRAY);
    public static final RegistryObject<Block> LITTLE_LAMB_HEAD_BLOCK = headBlock("little_lamb_head",
            MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> THE_HYMNAL_HEAD_BLOCK = headBlock("the_hymnal_head", MapColor.COLOR_RED);
    public static final RegistryObject<Block> THE_UNDERNEATH_HEAD_BLOCK = headBlock("the_underneath_head",
            MapColor.DIRT);
    /**
     * Built through watchingHeadBlock rather than headBlock. This head is listed in the
     * WATCHING_HEAD valid set, so a change to either the helper or the set needs the other kept in
     * step.
     */
    public static final RegistryObject<Block> BUNNYMAN_HEAD_BLOCK = watchingHeadBlock("bunnyman_head",
            MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> HOOKMAN_HEAD_BLOCK = headBlock("hookman_head", MapColor.SAND);
    public static final RegistryObject<Block> HOGSHEAD_HEAD_BLOCK = headBlock("hogshead_head", MapColor.TERRACOTTA_PINK);
    public static final RegistryObject<Block> PORCELAIN_MAN_HEAD_BLOCK = headBlock("porcelain_man_head", MapColor.SNOW);
    public static final RegistryObject<Block> HARVESTMAN_HEAD_BLOCK = headBlock("harvestman_head", MapColor.COLOR_BROWN);
    /**
     * Built through watchingHeadBlock and listed in WATCHING_HEAD. Change both together.
     */
    public static final RegistryObject<Block> MOTHMAN_HEAD_BLOCK = watchingHeadBlock("mothman_head",
            MapColor.COLOR_BLACK);
    public static final RegistryObject<Block> JERSEY_DEVIL_HEAD_BLOCK = headBlock("jersey_devil_head",
            MapColor.TERRACOTTA_WHITE);
    public static final RegistryObject<Block> DOGMAN_HEAD_BLOCK = headBlock("dogman_head", MapColor.COLOR_GRAY);
    /**
     * Built through watchingHeadBlock and listed in WATCHING_HEAD. Change both together.
     */
    public static final RegistryObject<Block> FLATWOODS_MONSTER_HEAD_BLOCK = watchingHeadBlock("flatwoods_monster_head",
            MapColor.COLOR_RED);
    public static final RegistryObject<Block> THE_GARDENER_HEAD_BLOCK = headBlock("the_gardener_head",
            MapColor.COLOR_GREEN);
    public static final RegistryObject<Block> ROOTLING_HEAD_BLOCK = headBlock("rootling_head",
            MapColor.TERRACOTTA_WHITE);

    /**
     * Same properties as hollow_neighbor_head apart from its id and map colour. Both are in the
     * WATCHING_HEAD set.
     */
    public static final RegistryObject<Block> ANTLERKIN_HEAD_BLOCK = BLOCKS.register("antlerkin_head",
            () -> new WatchingHeadBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("antlerkin_head")).mapColor(MapColor.COLOR_BROWN).strength(1.0f)
                    .sound(SoundType.SLIME_BLOCK).noOcclusion()));
    /**
     * The supplier calls get() on five head blocks, so it can run only after those blocks are
     * built, and the calls must stay inside the supplier. Set.of throws on a duplicate or null
     * entry, so each head may be listed only once. Any block meant to carry a
     * WatchingHeadBlockEntity has to be in this set.
     */
    public static final RegistryObject<BlockEntityType<WatchingHeadBlockEntity>> WATCHING_HEAD =
            BLOCK_ENTITIES.register("watching_head", () -> new BlockEntityType<>(WatchingHeadBlockEntity::new,
                    java.util.Set.of(HOLLOW_NEIGHBOR_HEAD_BLOCK.get(), ANTLERKIN_HEAD_BLOCK.get(),
                            BUNNYMAN_HEAD_BLOCK.get(), MOTHMAN_HEAD_BLOCK.get(), FLATWOODS_MONSTER_HEAD_BLOCK.get())));

    public static final RegistryObject<Block> BLOOD_SPOUT = BLOCKS.register("blood_spout",
            () -> new BloodSpoutBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("blood_spout")).mapColor(MapColor.DEEPSLATE)
                    .strength(2.5f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.POLISHED_DEEPSLATE)
                    .noOcclusion()));
    /**
     * The block uses the same id, "blood_spout". That is allowed because block ids and block
     * entity type ids live in separate registries. The supplier calls get() on BLOOD_SPOUT, so
     * that block must be built first.
     */
    public static final RegistryObject<BlockEntityType<BloodSpoutBlockEntity>> BLOOD_SPOUT_BE =
            BLOCK_ENTITIES.register("blood_spout", () -> new BlockEntityType<>(BloodSpoutBlockEntity::new, java.util.Set.of(BLOOD_SPOUT.get())));

    public static final RegistryObject<Block> MENDED_STATUE = BLOCKS.register("mended_statue",
            () -> new MendedStatueBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("mended_statue")).mapColor(MapColor.STONE)
                    .strength(3.0f, 9.0f).requiresCorrectToolForDrops().sound(SoundType.STONE).noOcclusion()));
    /**
     * Valid for the mended statue block alone. Its get() needs that block built first.
     */
    public static final RegistryObject<BlockEntityType<MendedStatueBlockEntity>> MENDED_STATUE_BE =
            BLOCK_ENTITIES.register("mended_statue", () -> new BlockEntityType<>(MendedStatueBlockEntity::new, java.util.Set.of(MENDED_STATUE.get())));

    // Radio mast base and top segment; both share the mast properties.
    public static final RegistryObject<Block> RADIO_MAST = BLOCKS.register("radio_mast",
            () -> new RadioMastBlock(mastProps("radio_mast"), false));

    /**
     * Same class as RADIO_MAST; only the id and the true flag differ. Each mastProps call is given
     * its own id, which must match the registered name.
     */
    public static final RegistryObject<Block> RADIO_MAST_TOP = BLOCKS.register("radio_mast_top",
            () -> new RadioMastBlock(mastProps("radio_mast_top"), true));

    public static final RegistryObject<Block> MAST_ANTENNA = BLOCKS.register("mast_antenna",
            () -> new MastAntennaBlock(mastProps("mast_antenna")));

    /** Light 12 when lit, 3 otherwise. */
    public static final RegistryObject<Block> AVIATION_LIGHT = BLOCKS.register("aviation_light",
            () -> new AviationLightBlock(mastProps("aviation_light")
                    .lightLevel(s -> s.getValue(AviationLightBlock.LIT) ? 12 : 3)
                    .sound(SoundType.GLASS)));

    public static final RegistryObject<Block> GUY_ANCHOR = BLOCKS.register("guy_anchor",
            () -> new GuyAnchorBlock(BlockBehaviour.Properties.of().setId(BLOCKS.key("guy_anchor")).mapColor(MapColor.STONE)
                    .strength(3.0f, 9.0f).requiresCorrectToolForDrops().sound(SoundType.STONE).noOcclusion()));
    /**
     * Valid for the guy anchor block alone. Its get() needs that block built first.
     */
    public static final RegistryObject<BlockEntityType<GuyAnchorBlockEntity>> GUY_ANCHOR_BE =
            BLOCK_ENTITIES.register("guy_anchor", () -> new BlockEntityType<>(GuyAnchorBlockEntity::new, java.util.Set.of(GUY_ANCHOR.get())));

    // ── entities ──────────────────────────────────────────────────────────────────────────────

    public static final RegistryObject<EntityType<HollowNeighbor>> HOLLOW_NEIGHBOR = mob("hollow_neighbor",
            HollowNeighbor::new, 0.6f, 2.4f);

    public static final RegistryObject<EntityType<Stitchjaw>> STITCHJAW = mob("stitchjaw",
            Stitchjaw::new, 1.5f, 0.6f);

    public static final RegistryObject<EntityType<WeepingShepherd>> WEEPING_SHEPHERD = mob("weeping_shepherd",
            WeepingShepherd::new, 0.6f, 2.2f);

    public static final RegistryObject<EntityType<LullabyMother>> LULLABY_MOTHER = mob("lullaby_mother",
            LullabyMother::new, 0.6f, 3.0f);

    public static final RegistryObject<EntityType<Broadcast>> BROADCAST = mob("broadcast", Broadcast::new, 0.6f, 2.0f);

    public static final RegistryObject<EntityType<LittleLamb>> LITTLE_LAMB = mob("little_lamb",
            LittleLamb::new, 0.45f, 1.1f);

    public static final RegistryObject<EntityType<TheHymnal>> THE_HYMNAL = mob("the_hymnal", TheHymnal::new, 0.6f, 2.4f);

    public static final RegistryObject<EntityType<TheUnderneath>> THE_UNDERNEATH = mob("the_underneath",
            TheUnderneath::new, 0.6f, 2.1f);

    public static final RegistryObject<EntityType<Antlerkin>> ANTLERKIN = mob("antlerkin", Antlerkin::new, 0.7f, 2.7f);
    public static final RegistryObject<EntityType<Bunnyman>> BUNNYMAN = mob("bunnyman", Bunnyman::new, 0.7f, 1.95f);
    public static final RegistryObject<EntityType<Hookman>> HOOKMAN = mob("hookman", Hookman::new, 0.6f, 1.95f);
    public static final RegistryObject<EntityType<Hogshead>> HOGSHEAD = mob("hogshead", Hogshead::new, 0.95f, 1.99f);
    public static final RegistryObject<EntityType<PorcelainMan>> PORCELAIN_MAN = mob("porcelain_man",
            PorcelainMan::new, 0.6f, 1.95f);
    public static final RegistryObject<EntityType<Harvestman>> HARVESTMAN = mob("harvestman", Harvestman::new, 0.7f, 1.95f);
    public static final RegistryObject<EntityType<Mothman>> MOTHMAN = mob("mothman", Mothman::new, 0.9f, 2.4f);
    public static final RegistryObject<EntityType<JerseyDevil>> JERSEY_DEVIL = mob("jersey_devil",
            JerseyDevil::new, 0.8f, 1.95f);
    public static final RegistryObject<EntityType<Dogman>> DOGMAN = mob("dogman", Dogman::new, 0.9f, 1.95f);
    public static final RegistryObject<EntityType<FlatwoodsMonster>> FLATWOODS_MONSTER = mob("flatwoods_monster",
            FlatwoodsMonster::new, 0.9f, 2.4f);
    /**
     * The widest and tallest boxes here belong to THE_MENDED, GIANT_FLYTRAP and HOLLOW_SAINT.
     * Spawn checks need that much free space.
     */
    public static final RegistryObject<EntityType<TheMended>> THE_MENDED = mob("the_mended", TheMended::new, 1.6f, 3.6f);

    public static final RegistryObject<EntityType<TheGardener>> THE_GARDENER = mob("the_gardener",
            TheGardener::new, 1.0f, 3.3f);

    public static final RegistryObject<EntityType<Rootling>> ROOTLING = mob("rootling", Rootling::new, 0.5f, 0.7f);

    public static final RegistryObject<EntityType<GreatFlower>> GREAT_FLOWER = mob("great_flower",
            GreatFlower::new, 3.0f, 2.2f);

    public static final RegistryObject<EntityType<GiantFlytrap>> GIANT_FLYTRAP = mob("giant_flytrap",
            GiantFlytrap::new, 1.6f, 4.2f);

    public static final RegistryObject<EntityType<Driftlight>> DRIFTLIGHT = mob("driftlight", Driftlight::new, 0.9f, 1.6f);

    public static final RegistryObject<EntityType<VoidLamprey>> VOID_LAMPREY = mob("void_lamprey", VoidLamprey::new, 0.9f, 0.9f);

    /**
     * With noSummon it cannot be created by the summon command. updateInterval(1) sends position
     * updates every tick to clients within 10 chunks.
     */
    public static final RegistryObject<EntityType<VoidHand>> VOID_HAND = ENTITIES.register("void_hand",
            () -> EntityType.Builder.of(VoidHand::new, MobCategory.MISC)
                    .sized(1.4f, 0.8f).clientTrackingRange(10).updateInterval(1)
                    .noSummon().fireImmune().build(ENTITIES.key("void_hand")));

    /**
     * Registered as "garden_gate", not under the field name. Saved entities and commands refer to
     * that id.
     */
    public static final RegistryObject<EntityType<GardenGate>> GATE_LEAF = ENTITIES.register("garden_gate",
            () -> EntityType.Builder.of(GardenGate::new, MobCategory.MISC)
                    .sized(3.0f, 3.0f).clientTrackingRange(10)
                    .fireImmune().build(ENTITIES.key("garden_gate")));

    public static final RegistryObject<EntityType<HollowSaint>> HOLLOW_SAINT = mob("hollow_saint",
            HollowSaint::new, 1.4f, 4.6f);

    /**
     * noSave keeps it out of chunk saves, so it does not survive an unload and reload. Unlike
     * VOID_HAND and VOID_WRECK, it can still be summoned.
     */
    public static final RegistryObject<EntityType<HollowRift>> HOLLOW_RIFT = ENTITIES.register("hollow_rift",
            () -> EntityType.Builder.of(HollowRift::new, MobCategory.MISC)
                    .sized(3.0f, 0.4f).clientTrackingRange(10)
                    .noSave().fireImmune().build(ENTITIES.key("hollow_rift")));

    /**
     * Neither saved nor summonable. Its tracking range is 0 chunks, against 10 for the other MISC
     * types here.
     */
    public static final RegistryObject<EntityType<VoidWreck>> VOID_WRECK = ENTITIES.register("void_wreck",
            () -> EntityType.Builder.of(VoidWreck::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f).clientTrackingRange(0)
                    .noSave().noSummon().fireImmune().build(ENTITIES.key("void_wreck")));

}
