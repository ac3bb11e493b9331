package net.zensalio;
import java.util.List;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.zensalio.block.HeadBlock;
import net.zensalio.block.SpecimenJarBlock;
import net.zensalio.block.WatchingHeadBlock;
import net.zensalio.entity.Antlerkin;
import net.zensalio.entity.Bellwether;
import net.zensalio.entity.Bloater;
import net.zensalio.entity.Broadcast;
import net.zensalio.entity.Broodmother;
import net.zensalio.entity.Brute;
import net.zensalio.entity.Bunnyman;
import net.zensalio.entity.Crawler;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.Dogman;
import net.zensalio.entity.Driftlight;
import net.zensalio.entity.FlatwoodsMonster;
import net.zensalio.entity.FleshFly;
import net.zensalio.entity.GardenerReborn;
import net.zensalio.entity.GiantFlytrap;
import net.zensalio.entity.GreatFlower;
import net.zensalio.entity.Harvestman;
import net.zensalio.entity.Hive;
import net.zensalio.entity.Hogshead;
import net.zensalio.entity.HollowNeighbor;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.Hookman;
import net.zensalio.entity.InfectedBreacher;
import net.zensalio.entity.InfectedCdWarden;
import net.zensalio.entity.InfectedCivilian;
import net.zensalio.entity.InfectedFirefighter;
import net.zensalio.entity.InfectedHazmat;
import net.zensalio.entity.InfectedHeavy;
import net.zensalio.entity.InfectedOfficer;
import net.zensalio.entity.InfectedOperator;
import net.zensalio.entity.InfectedParamedic;
import net.zensalio.entity.InfectedPharmacist;
import net.zensalio.entity.InfectedPolice;
import net.zensalio.entity.InfectedResearcher;
import net.zensalio.entity.InfectedResident;
import net.zensalio.entity.InfectedSelf;
import net.zensalio.entity.InfectedSniper;
import net.zensalio.entity.InfectedSoldier;
import net.zensalio.entity.InfectedSpitter;
import net.zensalio.entity.InfectedSquadLeader;
import net.zensalio.entity.InfectedWorker;
import net.zensalio.entity.Interred;
import net.zensalio.entity.JerseyDevil;
import net.zensalio.entity.LabCorpse;
import net.zensalio.entity.LittleLamb;
import net.zensalio.entity.LullabyMother;
import net.zensalio.entity.Mothman;
import net.zensalio.entity.Mourner;
import net.zensalio.entity.Parasite;
import net.zensalio.entity.ParasiteHost;
import net.zensalio.entity.PorcelainMan;
import net.zensalio.entity.Rootling;
import net.zensalio.entity.Screamer;
import net.zensalio.entity.ShelterWarden;
import net.zensalio.entity.SpecimenTendril;
import net.zensalio.entity.SpecimenZero;
import net.zensalio.entity.SpineRunner;
import net.zensalio.entity.Splitter;
import net.zensalio.entity.SporePod;
import net.zensalio.entity.Stalker;
import net.zensalio.entity.StaticHound;
import net.zensalio.entity.Stitchjaw;
import net.zensalio.entity.TheCongregation;
import net.zensalio.entity.TheGardener;
import net.zensalio.entity.TheHollowed;
import net.zensalio.entity.TheHymnal;
import net.zensalio.entity.TheMended;
import net.zensalio.entity.TheUnderneath;
import net.zensalio.entity.TheWatcher;
import net.zensalio.entity.VoidHand;
import net.zensalio.entity.VoidLamprey;
import net.zensalio.entity.WallArm;
import net.zensalio.entity.WeepingShepherd;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

/**
 * Central store for the mod's registered blocks and entity types, plus the shared property
 * builders and default attribute registration for them.
 */
public final class ModRegistry {

	/**
	 * Static fields initialize in textual order, so both registers must stay declared above every
	 * mob(...) field; moving them lower would leave ENTITIES null when mob() runs.
	 */
	public static final DeferredRegister<Block> BLOCKS =
			DeferredRegister.create(Registries.BLOCK, "zensalio");
	public static final DeferredRegister<EntityType<?>> ENTITIES =
			DeferredRegister.create(Registries.ENTITY_TYPE, "zensalio");

	/**
	 * Sizes are width then height in blocks: hollow_neighbor is 0.6 wide and 2.4 tall, while
	 * stitchjaw below is 1.5 wide but only 0.6 tall. The width is the side of a square footprint,
	 * so great_flower at 3.0 spans three blocks each way.
	 */
	public static final RegistryObject<EntityType<HollowNeighbor>> HOLLOW_NEIGHBOR = mob(
			"hollow_neighbor", HollowNeighbor::new, 0.6f, 2.4f);
	public static final RegistryObject<EntityType<Stitchjaw>> STITCHJAW = mob(
			"stitchjaw", Stitchjaw::new, 1.5f, 0.6f);
	public static final RegistryObject<EntityType<WeepingShepherd>> WEEPING_SHEPHERD = mob(
			"weeping_shepherd", WeepingShepherd::new, 0.6f, 2.2f);
	public static final RegistryObject<EntityType<LullabyMother>> LULLABY_MOTHER = mob(
			"lullaby_mother", LullabyMother::new, 0.6f, 3.0f);
	public static final RegistryObject<EntityType<Broadcast>> BROADCAST = mob(
			"broadcast", Broadcast::new, 0.6f, 2.0f);
	public static final RegistryObject<EntityType<LittleLamb>> LITTLE_LAMB = mob(
			"little_lamb", LittleLamb::new, 0.45f, 1.1f);
	public static final RegistryObject<EntityType<TheHymnal>> THE_HYMNAL = mob(
			"the_hymnal", TheHymnal::new, 0.6f, 2.4f);
	public static final RegistryObject<EntityType<TheUnderneath>> THE_UNDERNEATH = mob(
			"the_underneath", TheUnderneath::new, 0.6f, 2.1f);
	public static final RegistryObject<EntityType<Antlerkin>> ANTLERKIN = mob(
			"antlerkin", Antlerkin::new, 0.7f, 2.7f);
	public static final RegistryObject<EntityType<Bunnyman>> BUNNYMAN = mob(
			"bunnyman", Bunnyman::new, 0.7f, 1.95f);
	public static final RegistryObject<EntityType<Hookman>> HOOKMAN = mob(
			"hookman", Hookman::new, 0.6f, 1.95f);
	public static final RegistryObject<EntityType<Hogshead>> HOGSHEAD = mob(
			"hogshead", Hogshead::new, 0.95f, 1.99f);
	public static final RegistryObject<EntityType<PorcelainMan>> PORCELAIN_MAN = mob(
			"porcelain_man", PorcelainMan::new, 0.6f, 1.95f);
	public static final RegistryObject<EntityType<Harvestman>> HARVESTMAN = mob(
			"harvestman", Harvestman::new, 0.7f, 1.95f);
	public static final RegistryObject<EntityType<Mothman>> MOTHMAN = mob(
			"mothman", Mothman::new, 0.9f, 2.4f);
	public static final RegistryObject<EntityType<JerseyDevil>> JERSEY_DEVIL = mob(
			"jersey_devil", JerseyDevil::new, 0.8f, 1.95f);
	public static final RegistryObject<EntityType<Dogman>> DOGMAN = mob(
			"dogman", Dogman::new, 0.9f, 1.95f);
	public static final RegistryObject<EntityType<FlatwoodsMonster>> FLATWOODS_MONSTER = mob(
			"flatwoods_monster", FlatwoodsMonster::new, 0.9f, 2.4f);
	public static final RegistryObject<EntityType<TheMended>> THE_MENDED = mob(
			"the_mended", TheMended::new, 1.6f, 3.6f);
	public static final RegistryObject<EntityType<TheGardener>> THE_GARDENER = mob(
			"the_gardener", TheGardener::new, 1.0f, 3.3f);
	public static final RegistryObject<EntityType<Rootling>> ROOTLING = mob(
			"rootling", Rootling::new, 0.5f, 0.7f);
	public static final RegistryObject<EntityType<GreatFlower>> GREAT_FLOWER = mob(
			"great_flower", GreatFlower::new, 3.0f, 2.2f);
	public static final RegistryObject<EntityType<GiantFlytrap>> GIANT_FLYTRAP = mob(
			"giant_flytrap", GiantFlytrap::new, 1.6f, 4.2f);
	public static final RegistryObject<EntityType<Driftlight>> DRIFTLIGHT = mob(
			"driftlight", Driftlight::new, 0.9f, 1.6f);
	public static final RegistryObject<EntityType<VoidLamprey>> VOID_LAMPREY = mob(
			"void_lamprey", VoidLamprey::new, 0.9f, 0.9f);
	public static final RegistryObject<EntityType<HollowSaint>> HOLLOW_SAINT = mob(
			"hollow_saint", HollowSaint::new, 1.4f, 4.6f);
	public static final RegistryObject<EntityType<InfectedCivilian>> INFECTED_CIVILIAN = mob(
			"infected_civilian", InfectedCivilian::new, 0.6f, 1.95f);
	public static final RegistryObject<EntityType<InfectedPolice>> INFECTED_POLICE = mob(
			"infected_police", InfectedPolice::new, 0.6f, 1.95f);

	/**
	 * Makes the given properties non-occluding, never a redstone conductor, never suffocating,
	 * with spawn and view-blocking rules delegated to their own helpers.
	 */
	private static BlockBehaviour.Properties see(BlockBehaviour.Properties p) {
		// The redstone and suffocation rules are fixed to false for every state and position, so
		// blocks built from these properties neither conduct redstone nor suffocate entities
		// inside them.
		return p.noOcclusion()
				.isValidSpawn((s, w, pos, type) -> _lambda$see$0(s, w, pos, type))
				.isRedstoneConductor((s, w, pos) -> false)
				.isSuffocating((s, w, pos) -> false)
				.isViewBlocking((s, w, pos, shape) -> _lambda$see$3(s, w, pos, shape));
	}

	/**
	 * Every jar shares these properties; only the name and the contents passed to the block
	 * differ.
	 */
	private static RegistryObject<Block> specimenJar(String name, SpecimenJarBlock.Contents contents) {
		// The block is built inside the supplier, so nothing is constructed while this helper
		// runs. The id from BLOCKS.key(name) must use the same name the block is registered under.
		return BLOCKS.register(name, () -> new SpecimenJarBlock(
				BlockBehaviour.Properties.of().setId(BLOCKS.key(name))
						.mapColor(MapColor.COLOR_LIGHT_GREEN).strength(0.3f).sound(SoundType.GLASS)
						.noOcclusion().lightLevel(s -> 4).pushReaction(PushReaction.POPPED),
				contents));
	}

	/**
	 * One recipe for every plant in the mod: no collision, instant break, popped when pushed.
	 * With {@code offset} set, the plant's model is randomly shifted on the XZ plane.
	 */
	private static BlockBehaviour.Properties plantProps(
			String name, SoundType sound, int light, boolean offset) {
		// The light lambda ignores the state and returns the captured value, so a plant glows at
		// the same level in every state. Minecraft light levels run from 0 to 15.
		BlockBehaviour.Properties p = BlockBehaviour.Properties.of()
				.setId(BLOCKS.key(name))
				.mapColor(MapColor.PLANT)
				.noCollision()
				.instabreak()
				.sound(sound)
				.lightLevel(s -> light)
				.pushReaction(PushReaction.POPPED);
		// Without offset, the properties are returned unchanged and the plant renders centred in
		// its block.
		return offset ? p.offsetType(BlockBehaviour.OffsetType.XZ) : p;
	}

	/** Properties shared by the crystal blocks: needs the right tool, does not occlude. */
	private static BlockBehaviour.Properties crystalProps(String name, SoundType sound) {
		// The single-argument strength sets hardness and blast resistance both to 1.5. With
		// requiresCorrectToolForDrops, breaking the block with the wrong tool drops nothing.
		return BlockBehaviour.Properties.of().setId(BLOCKS.key(name)).mapColor(MapColor.COLOR_PINK)
				.strength(1.5f)
				.requiresCorrectToolForDrops()
				.sound(sound)
				.noOcclusion()
				.isValidSpawn((s, w, pos, type) -> _lambda$crystalProps$0(s, w, pos, type))
				.isRedstoneConductor((s, w, pos) -> false)
				.isSuffocating((s, w, pos) -> false)
				.isViewBlocking((s, w, pos, shape) -> _lambda$crystalProps$3(s, w, pos, shape));
	}

	/**
	 * These properties are identical to headBlock's; only the block class differs.
	 */
	private static RegistryObject<Block> watchingHeadBlock(String name, MapColor color) {
		return BLOCKS.register(name, () -> new WatchingHeadBlock(BlockBehaviour.Properties.of()
				.setId(BLOCKS.key(name)).mapColor(color).strength(1.0f).sound(SoundType.SLIME_BLOCK)
				.noOcclusion()));
	}

	/**
	 * Hardness 5.0 and blast resistance 6.0 are set separately here, unlike the single-value
	 * strength calls elsewhere. Without the correct tool, breaking the block drops nothing.
	 */
	private static BlockBehaviour.Properties mastProps(String name) {
		return BlockBehaviour.Properties.of().setId(BLOCKS.key(name)).mapColor(MapColor.METAL)
				.strength(5.0f, 6.0f)
				.requiresCorrectToolForDrops()
				.sound(SoundType.IRON)
				.noOcclusion();
	}

	/**
	 * These properties are identical to watchingHeadBlock's; only the block class differs.
	 */
	private static RegistryObject<Block> headBlock(String name, MapColor color) {
		return BLOCKS.register(name, () -> new HeadBlock(BlockBehaviour.Properties.of()
				.setId(BLOCKS.key(name)).mapColor(color).strength(1.0f).sound(SoundType.SLIME_BLOCK)
				.noOcclusion()));
	}

	/**
	 * Only CreepypastaEntity subclasses can go through this helper, and every type it makes is a
	 * MONSTER with the same tracking range.
	 */
	private static <T extends CreepypastaEntity> RegistryObject<EntityType<T>> mob(
			String name, EntityType.EntityFactory<T> factory, float width, float height) {
		// clientTrackingRange is counted in chunks, so 10 means clients keep tracking the entity
		// out to about 160 blocks. The key passed to build uses the same name as the registration,
		// and both must stay in step.
		return ENTITIES.register(name,
				() -> EntityType.Builder.of(factory, MobCategory.MONSTER).sized(width, height).clientTrackingRange(10)
						.build(ENTITIES.key(name)));
	}

	/**
	 * The creepypasta mob types that can be summoned, in a fixed order. Only valid once the
	 * entity types have been registered.
	 */
	public static List<EntityType<? extends CreepypastaEntity>> summonableCreepypastas() {
		// The order here is part of the result and matches the first nine mob fields; callers that
		// pick by position depend on it. List.of rejects null elements, and the list it returns
		// cannot be modified.
		return List.of(HOLLOW_NEIGHBOR.get(), STITCHJAW.get(), WEEPING_SHEPHERD.get(),
				LULLABY_MOTHER.get(), BROADCAST.get(), LITTLE_LAMB.get(), THE_HYMNAL.get(),
				THE_UNDERNEATH.get(), ANTLERKIN.get());
	}

	/** Registers the default attributes of every mod entity type with Fabric. */
	public static void registerAttributes() {
		// Each get() reads a registered type, so this method must run after entity registration
		// has finished. Every type created through mob() needs a matching line here, or it has no
		// default attributes.
		FabricDefaultAttributeRegistry.register(HOLLOW_NEIGHBOR.get(),
				HollowNeighbor.createAttributes().build());
		FabricDefaultAttributeRegistry.register(STITCHJAW.get(), Stitchjaw.createAttributes().build());
		FabricDefaultAttributeRegistry.register(WEEPING_SHEPHERD.get(),
				WeepingShepherd.createAttributes().build());
		FabricDefaultAttributeRegistry.register(LULLABY_MOTHER.get(),
				LullabyMother.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BROADCAST.get(), Broadcast.createAttributes().build());
		FabricDefaultAttributeRegistry.register(LITTLE_LAMB.get(),
				LittleLamb.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_HYMNAL.get(), TheHymnal.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_UNDERNEATH.get(),
				TheUnderneath.createAttributes().build());
		FabricDefaultAttributeRegistry.register(ANTLERKIN.get(), Antlerkin.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BUNNYMAN.get(), Bunnyman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HOOKMAN.get(), Hookman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HOGSHEAD.get(), Hogshead.createAttributes().build());
		FabricDefaultAttributeRegistry.register(PORCELAIN_MAN.get(),
				PorcelainMan.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HARVESTMAN.get(), Harvestman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(MOTHMAN.get(), Mothman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(JERSEY_DEVIL.get(),
				JerseyDevil.createAttributes().build());
		FabricDefaultAttributeRegistry.register(DOGMAN.get(), Dogman.createAttributes().build());
		FabricDefaultAttributeRegistry.register(FLATWOODS_MONSTER.get(),
				FlatwoodsMonster.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_MENDED.get(), TheMended.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_GARDENER.get(),
				TheGardener.createAttributes().build());
		FabricDefaultAttributeRegistry.register(ROOTLING.get(), Rootling.createAttributes().build());
		FabricDefaultAttributeRegistry.register(GREAT_FLOWER.get(),
				GreatFlower.createAttributes().build());
		FabricDefaultAttributeRegistry.register(GIANT_FLYTRAP.get(),
				GiantFlytrap.createAttributes().build());
		FabricDefaultAttributeRegistry.register(DRIFTLIGHT.get(), Driftlight.createAttributes().build());
		FabricDefaultAttributeRegistry.register(VOID_LAMPREY.get(),
				VoidLamprey.createAttributes().build());
		FabricDefaultAttributeRegistry.register(VOID_HAND.get(), VoidHand.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HOLLOW_SAINT.get(),
				HollowSaint.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_WATCHER.get(),
				TheWatcher.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_CIVILIAN.get(),
				InfectedCivilian.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_POLICE.get(),
				InfectedPolice.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SOLDIER.get(),
				InfectedSoldier.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_CONGREGATION.get(),
				TheCongregation.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_FIREFIGHTER.get(),
				InfectedFirefighter.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_PARAMEDIC.get(),
				InfectedParamedic.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_PHARMACIST.get(),
				InfectedPharmacist.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_WORKER.get(),
				InfectedWorker.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_OFFICER.get(),
				InfectedOfficer.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_HEAVY.get(),
				InfectedHeavy.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_RESEARCHER.get(),
				InfectedResearcher.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_HAZMAT.get(),
				InfectedHazmat.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SPITTER.get(),
				InfectedSpitter.createAttributes().build());
		FabricDefaultAttributeRegistry.register(LAB_CORPSE.get(),
				LabCorpse.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPECIMEN_ZERO.get(),
				SpecimenZero.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPECIMEN_TENDRIL.get(),
				SpecimenTendril.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_OPERATOR.get(),
				InfectedOperator.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SNIPER.get(),
				InfectedSniper.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_BREACHER.get(),
				InfectedBreacher.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SQUAD_LEADER.get(),
				InfectedSquadLeader.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_RESIDENT.get(),
				InfectedResident.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_CD_WARDEN.get(),
				InfectedCdWarden.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPINE_RUNNER.get(),
				SpineRunner.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SHELTER_WARDEN.get(),
				ShelterWarden.createAttributes().build());
		FabricDefaultAttributeRegistry.register(WALL_ARM.get(), WallArm.createAttributes().build());
		FabricDefaultAttributeRegistry.register(GARDENER_REBORN.get(),
				GardenerReborn.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPORE_POD.get(), SporePod.createAttributes().build());
		FabricDefaultAttributeRegistry.register(STALKER.get(), Stalker.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INFECTED_SELF.get(),
				InfectedSelf.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BROODMOTHER.get(),
				Broodmother.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BELLWETHER.get(), Bellwether.createAttributes().build());
		FabricDefaultAttributeRegistry.register(MOURNER.get(), Mourner.createAttributes().build());
		FabricDefaultAttributeRegistry.register(INTERRED.get(), Interred.createAttributes().build());
		FabricDefaultAttributeRegistry.register(PARASITE.get(), Parasite.createAttributes().build());
		FabricDefaultAttributeRegistry.register(PARASITE_HOST.get(),
				ParasiteHost.createAttributes().build());
		FabricDefaultAttributeRegistry.register(STATIC_HOUND.get(),
				StaticHound.createAttributes().build());
		FabricDefaultAttributeRegistry.register(THE_HOLLOWED.get(),
				TheHollowed.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BLOATER.get(), Bloater.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SCREAMER.get(), Screamer.createAttributes().build());
		FabricDefaultAttributeRegistry.register(BRUTE.get(), Brute.createAttributes().build());
		FabricDefaultAttributeRegistry.register(SPLITTER.get(), Splitter.createAttributes().build());
		FabricDefaultAttributeRegistry.register(CRAWLER.get(), Crawler.createAttributes().build());
		FabricDefaultAttributeRegistry.register(HIVE.get(), Hive.createAttributes().build());
		FabricDefaultAttributeRegistry.register(FLESH_FLY.get(), FleshFly.createAttributes().build());
	}
}
