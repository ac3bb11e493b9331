package net.zensalio;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.zensalio.entity.Bellwether;
import net.zensalio.entity.BileGlob;
import net.zensalio.entity.BilePuddle;
import net.zensalio.entity.Bloater;
import net.zensalio.entity.BloomPresence;
import net.zensalio.entity.BloomTendril;
import net.zensalio.entity.Broodmother;
import net.zensalio.entity.Brute;
import net.zensalio.entity.CathedralLight;
import net.zensalio.entity.CongregationPart;
import net.zensalio.entity.Crawler;
import net.zensalio.entity.Cutscene;
import net.zensalio.entity.FleshCloud;
import net.zensalio.entity.FleshFly;
import net.zensalio.entity.GardenerReborn;
import net.zensalio.entity.GreatBloom;
import net.zensalio.entity.Hive;
import net.zensalio.entity.HollowBreach;
import net.zensalio.entity.HurledBlade;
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
import net.zensalio.entity.LabCorpse;
import net.zensalio.entity.Mourner;
import net.zensalio.entity.OrbitalBeam;
import net.zensalio.entity.Parasite;
import net.zensalio.entity.ParasiteHost;
import net.zensalio.entity.RosemontMissile;
import net.zensalio.entity.Screamer;
import net.zensalio.entity.ScreamerLure;
import net.zensalio.entity.ShelterWarden;
import net.zensalio.entity.SpecimenTendril;
import net.zensalio.entity.SpecimenZero;
import net.zensalio.entity.SpineRunner;
import net.zensalio.entity.Splitter;
import net.zensalio.entity.SporePod;
import net.zensalio.entity.Stalker;
import net.zensalio.entity.StaticHound;
import net.zensalio.entity.TheCongregation;
import net.zensalio.entity.TheHollowed;
import net.zensalio.entity.TheWatcher;
import net.zensalio.entity.ThrownAshBomb;
import net.zensalio.entity.ThrownFlashbang;
import net.zensalio.entity.ThrownHook;
import net.zensalio.entity.ThrownMedicine;
import net.zensalio.entity.ThrownMutantPart;
import net.zensalio.entity.WallArm;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;

public final class ModRegistry {

    /**
     * Declared first because static fields are set top to bottom. Every register call below reads
     * ENTITIES, and a helper that ran before this line would see null.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "zensalio");

    /**
     * Blocks stay above their item fields at the end of the class, which those fields rely on.
     */
    public static final RegistryObject<Block> HOLLOW_STONE = stone("hollow_stone", 1.8F, SoundType.DEEPSLATE);
    public static final RegistryObject<Block> HOLLOW_STONE_BRICKS = stone("hollow_stone_bricks", 2.0F, SoundType.DEEPSLATE_BRICKS);

    /**
     * Clients track entities within a range given in chunks, so 0 is the smallest setting. noSave
     * keeps it out of chunk data, so it does not survive an unload or restart, and noSummon makes
     * /summon reject it. The string passed to ENTITIES.key repeats the registered name in every
     * builder here; keep the two equal when adding or renaming a type.
     */
    public static final RegistryObject<EntityType<CathedralLight>> CATHEDRAL_LIGHT = ENTITIES.register("cathedral_light",
            () -> EntityType.Builder.<CathedralLight>of(CathedralLight::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(0).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("cathedral_light")));
    /**
     * Range 16 chunks = 256 blocks. updateInterval(2) gives ten position updates a second at 20
     * ticks per second.
     */
    public static final RegistryObject<EntityType<GreatBloom>> GREAT_BLOOM = ENTITIES.register("great_bloom",
            () -> EntityType.Builder.<GreatBloom>of(GreatBloom::new, MobCategory.MISC)
                    .sized(6.0F, 3.0F).clientTrackingRange(16).updateInterval(2).fireImmune()
                    .build(ENTITIES.key("great_bloom")));
    /**
     * Written with the chunk, since there is no noSave, but /summon rejects it. updateInterval(1)
     * syncs its position every tick.
     */
    public static final RegistryObject<EntityType<BloomTendril>> BLOOM_TENDRIL = ENTITIES.register("bloom_tendril",
            () -> EntityType.Builder.<BloomTendril>of(BloomTendril::new, MobCategory.MISC)
                    .sized(1.2F, 1.2F).clientTrackingRange(16).updateInterval(1).noSummon().fireImmune()
                    .build(ENTITIES.key("bloom_tendril")));
    /**
     * 20 ticks between syncs is one update a second, over the same 320 blocks as the cutscene.
     */
    public static final RegistryObject<EntityType<OrbitalBeam>> ORBITAL_BEAM = ENTITIES.register("orbital_beam",
            () -> EntityType.Builder.<OrbitalBeam>of(OrbitalBeam::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).clientTrackingRange(20).updateInterval(20).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("orbital_beam")));
    /**
     * 40 ticks between syncs is one update every two seconds. Range 20 chunks = 320 blocks.
     */
    public static final RegistryObject<EntityType<Cutscene>> CUTSCENE = ENTITIES.register("cutscene",
            () -> EntityType.Builder.<Cutscene>of(Cutscene::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(20).updateInterval(40).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("cutscene")));
    /**
     * Range 6 chunks = 96 blocks, with a sync every half second.
     */
    public static final RegistryObject<EntityType<BloomPresence>> BLOOM_PRESENCE = ENTITIES.register("bloom_presence",
            () -> EntityType.Builder.<BloomPresence>of(BloomPresence::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(6).updateInterval(10).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("bloom_presence")));

    public static final RegistryObject<EntityType<InfectedCivilian>> INFECTED_CIVILIAN = mob("infected_civilian", InfectedCivilian::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedPolice>> INFECTED_POLICE = mob("infected_police", InfectedPolice::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedSoldier>> INFECTED_SOLDIER = mob("infected_soldier", InfectedSoldier::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedFirefighter>> INFECTED_FIREFIGHTER = mob("infected_firefighter", InfectedFirefighter::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedParamedic>> INFECTED_PARAMEDIC = mob("infected_paramedic", InfectedParamedic::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedPharmacist>> INFECTED_PHARMACIST = mob("infected_pharmacist", InfectedPharmacist::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedWorker>> INFECTED_WORKER = mob("infected_worker", InfectedWorker::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedOfficer>> INFECTED_OFFICER = mob("infected_officer", InfectedOfficer::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedHeavy>> INFECTED_HEAVY = mob("infected_heavy", InfectedHeavy::new, 0.9F, 2.4F);

    /**
     * 4 chunks and 10 ticks are the figures vanilla uses for thrown snowballs and eggs: 64 blocks,
     * two syncs a second.
     */
    public static final RegistryObject<EntityType<ThrownMedicine>> THROWN_MEDICINE = ENTITIES.register("thrown_medicine",
            () -> EntityType.Builder.<ThrownMedicine>of(ThrownMedicine::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).noSave().noSummon()
                    .build(ENTITIES.key("thrown_medicine")));

    public static final RegistryObject<EntityType<InfectedResearcher>> INFECTED_RESEARCHER = mob("infected_researcher", InfectedResearcher::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedHazmat>> INFECTED_HAZMAT = mob("infected_hazmat", InfectedHazmat::new, 0.7F, 2.0F);
    public static final RegistryObject<EntityType<InfectedSpitter>> INFECTED_SPITTER = mob("infected_spitter", InfectedSpitter::new, 0.6F, 2.1F);
    /**
     * Unlike most MISC types here, it has neither noSave nor noSummon, so it is written with the
     * chunk and /summon accepts it. It keeps the builder's default update interval.
     */
    public static final RegistryObject<EntityType<LabCorpse>> LAB_CORPSE = ENTITIES.register("lab_corpse",
            () -> EntityType.Builder.<LabCorpse>of(LabCorpse::new, MobCategory.MISC)
                    .sized(1.0F, 0.5F).clientTrackingRange(8).build(ENTITIES.key("lab_corpse")));

    /**
     * updateInterval(5) syncs four times a second, more often than the thrown items at 10 ticks.
     */
    public static final RegistryObject<EntityType<BileGlob>> BILE_GLOB = ENTITIES.register("bile_glob",
            () -> EntityType.Builder.<BileGlob>of(BileGlob::new, MobCategory.MISC)
                    .sized(0.35F, 0.35F).clientTrackingRange(6).updateInterval(5).noSave().noSummon()
                    .build(ENTITIES.key("bile_glob")));
    /**
     * A box 2.2 wide and 0.2 tall, so it lies flat. It is not saved, so no puddle remains after a
     * reload.
     */
    public static final RegistryObject<EntityType<BilePuddle>> BILE_PUDDLE = ENTITIES.register("bile_puddle",
            () -> EntityType.Builder.<BilePuddle>of(BilePuddle::new, MobCategory.MISC)
                    .sized(2.2F, 0.2F).clientTrackingRange(6).updateInterval(20).noSave().noSummon()
                    .build(ENTITIES.key("bile_puddle")));

    /**
     * Same tracking figures as thrown_medicine.
     */
    public static final RegistryObject<EntityType<ThrownAshBomb>> THROWN_ASH_BOMB = ENTITIES.register("thrown_ash_bomb",
            () -> EntityType.Builder.<ThrownAshBomb>of(ThrownAshBomb::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(4).updateInterval(10).noSave().noSummon()
                    .build(ENTITIES.key("thrown_ash_bomb")));

    public static final RegistryObject<EntityType<ThrownMutantPart>> THROWN_MUTANT_PART = ENTITIES.register("thrown_mutant_part",
            () -> EntityType.Builder.<ThrownMutantPart>of(ThrownMutantPart::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(10).noSave().noSummon()
                    .build(ENTITIES.key("thrown_mutant_part")));

    /**
     * The id is "lure", not the class name; the same rule about changing ids applies.
     */
    public static final RegistryObject<EntityType<ScreamerLure>> LURE = ENTITIES.register("lure",
            () -> EntityType.Builder.<ScreamerLure>of(ScreamerLure::new, MobCategory.MISC)
                    .sized(0.5F, 0.4F).clientTrackingRange(8).updateInterval(4).noSave().noSummon()
                    .build(ENTITIES.key("lure")));

    /**
     * 0.6 by 1.8 is the vanilla player hitbox.
     */
    public static final RegistryObject<EntityType<InfectedSelf>> INFECTED_SELF = mob("infected_self", InfectedSelf::new, 0.6F, 1.8F);

        public static final RegistryObject<EntityType<Broodmother>> BROODMOTHER = mob("broodmother", Broodmother::new, 3.2F, 4.4F);
        public static final RegistryObject<EntityType<Bellwether>> BELLWETHER = mob("bellwether", Bellwether::new, 0.8F, 2.6F);
        public static final RegistryObject<EntityType<Mourner>> MOURNER = mob("mourner", Mourner::new, 0.6F, 2.15F);
        public static final RegistryObject<EntityType<Interred>> INTERRED = mob("interred", Interred::new, 0.6F, 1.95F);

    /**
     * MONSTER puts it in the hostile category that natural-spawn caps count. Every other type
     * built directly in this class uses MISC. It is synced every tick.
     */
    public static final RegistryObject<EntityType<Parasite>> PARASITE = ENTITIES.register("parasite",
            () -> EntityType.Builder.<Parasite>of(Parasite::new, MobCategory.MONSTER)
                    .sized(0.7F, 0.45F).clientTrackingRange(10).updateInterval(1).build(ENTITIES.key("parasite")));
    public static final RegistryObject<EntityType<ParasiteHost>> PARASITE_HOST = mob("parasite_host", ParasiteHost::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<StaticHound>> STATIC_HOUND = mob("static_hound", StaticHound::new, 0.9F, 1.2F);
    /**
     * Registered as "hollowed", without the "the_" that the_congregation and the_watcher keep.
     * Commands and saved worlds refer to this string, not to the field name, so changing it leaves
     * existing entities of this type unresolved.
     */
    public static final RegistryObject<EntityType<TheHollowed>> THE_HOLLOWED = mob("hollowed", TheHollowed::new, 0.65F, 2.3F);
    public static final RegistryObject<EntityType<SpecimenZero>> SPECIMEN_ZERO = mob("specimen_zero", SpecimenZero::new, 1.8F, 7.5F);
    /**
     * 0.9 wide but 5.0 tall. Not saved and not summonable, so none exists after a reload unless
     * spawned again.
     */
    public static final RegistryObject<EntityType<SpecimenTendril>> SPECIMEN_TENDRIL = ENTITIES.register("specimen_tendril",
            () -> EntityType.Builder.<SpecimenTendril>of(SpecimenTendril::new, MobCategory.MISC)
                    .sized(0.9F, 5.0F).clientTrackingRange(10).updateInterval(1).fireImmune().noSave().noSummon()
                    .build(ENTITIES.key("specimen_tendril")));

    public static final RegistryObject<EntityType<InfectedOperator>> INFECTED_OPERATOR = mob("infected_operator", InfectedOperator::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedSniper>> INFECTED_SNIPER = mob("infected_sniper", InfectedSniper::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedBreacher>> INFECTED_BREACHER = mob("infected_breacher", InfectedBreacher::new, 0.7F, 1.95F);
    public static final RegistryObject<EntityType<InfectedSquadLeader>> INFECTED_SQUAD_LEADER = mob("infected_squad_leader", InfectedSquadLeader::new, 0.65F, 2.0F);
    public static final RegistryObject<EntityType<InfectedResident>> INFECTED_RESIDENT = mob("infected_resident", InfectedResident::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<InfectedCdWarden>> INFECTED_CD_WARDEN = mob("infected_cd_warden", InfectedCdWarden::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<SpineRunner>> SPINE_RUNNER = mob("spine_runner", SpineRunner::new, 1.2F, 1.1F);
    public static final RegistryObject<EntityType<ShelterWarden>> SHELTER_WARDEN = mob("shelter_warden", ShelterWarden::new, 2.6F, 3.4F);
    /**
     * Synced every tick. It is not saved, so it is gone after a reload.
     */
    public static final RegistryObject<EntityType<WallArm>> WALL_ARM = ENTITIES.register("wall_arm",
            () -> EntityType.Builder.<WallArm>of(WallArm::new, MobCategory.MISC)
                    .sized(0.9F, 2.0F).clientTrackingRange(10).updateInterval(1).noSave().noSummon()
                    .build(ENTITIES.key("wall_arm")));

    public static final RegistryObject<EntityType<ThrownFlashbang>> THROWN_FLASHBANG = ENTITIES.register("thrown_flashbang",
            () -> EntityType.Builder.<ThrownFlashbang>of(ThrownFlashbang::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(5).noSave().noSummon()
                    .build(ENTITIES.key("thrown_flashbang")));
    public static final RegistryObject<EntityType<GardenerReborn>> GARDENER_REBORN = mob("gardener_reborn", GardenerReborn::new, 1.3F, 3.4F);
    public static final RegistryObject<EntityType<SporePod>> SPORE_POD = mob("spore_pod", SporePod::new, 1.0F, 1.1F);
    /**
     * Saved but not summonable, like bloom_tendril, and synced every tick out to 256 blocks.
     */
    public static final RegistryObject<EntityType<RosemontMissile>> ROSEMONT_MISSILE = ENTITIES.register("rosemont_missile",
            () -> EntityType.Builder.<RosemontMissile>of(RosemontMissile::new, MobCategory.MISC)
                    .sized(1.4F, 2.8F).clientTrackingRange(16).updateInterval(1).noSummon().fireImmune()
                    .build(ENTITIES.key("rosemont_missile")));

    public static final RegistryObject<EntityType<Stalker>> STALKER = mob("stalker", Stalker::new, 1.1F, 1.0F);
    public static final RegistryObject<EntityType<Bloater>> BLOATER = mob("bloater", Bloater::new, 1.2F, 1.9F);
    public static final RegistryObject<EntityType<Screamer>> SCREAMER = mob("screamer", Screamer::new, 0.6F, 2.0F);
    public static final RegistryObject<EntityType<Brute>> BRUTE = mob("brute", Brute::new, 1.6F, 2.9F);
    public static final RegistryObject<EntityType<Splitter>> SPLITTER = mob("splitter", Splitter::new, 0.7F, 1.95F);
    public static final RegistryObject<EntityType<Crawler>> CRAWLER = mob("crawler", Crawler::new, 0.8F, 0.6F);
    public static final RegistryObject<EntityType<Hive>> HIVE = mob("hive", Hive::new, 0.9F, 1.8F);
    public static final RegistryObject<EntityType<FleshFly>> FLESH_FLY = mob("flesh_fly", FleshFly::new, 0.4F, 0.4F);
    /**
     * A box 4.0 wide by 1.5 tall, synced twice a second. It takes no fire damage and is not saved.
     */
    public static final RegistryObject<EntityType<FleshCloud>> FLESH_CLOUD = ENTITIES.register("flesh_cloud",
            () -> EntityType.Builder.<FleshCloud>of(FleshCloud::new, MobCategory.MISC)
                    .sized(4.0F, 1.5F).clientTrackingRange(8).updateInterval(10).noSave().noSummon().fireImmune()
                    .build(ENTITIES.key("flesh_cloud")));

    public static final RegistryObject<EntityType<TheCongregation>> THE_CONGREGATION = mob("the_congregation", TheCongregation::new, 3.6F, 3.6F);
    /**
     * Not saved, so none exists after a reload unless spawned again. The box is 3.4 by 3.6,
     * against 3.6 by 3.6 for the_congregation.
     */
    public static final RegistryObject<EntityType<CongregationPart>> CONGREGATION_PART = ENTITIES.register("congregation_part",
            () -> EntityType.Builder.<CongregationPart>of(CongregationPart::new, MobCategory.MISC)
                    .sized(3.4F, 3.6F).clientTrackingRange(10).updateInterval(1).fireImmune().noSave().noSummon()
                    .build(ENTITIES.key("congregation_part")));
    /**
     * Saved and summonable, like lab_corpse. A range of 12 chunks is 192 blocks.
     */
    public static final RegistryObject<EntityType<HollowBreach>> HOLLOW_BREACH = ENTITIES.register("hollow_breach",
            () -> EntityType.Builder.<HollowBreach>of(HollowBreach::new, MobCategory.MISC)
                    .sized(1.2F, 3.2F).clientTrackingRange(12).fireImmune()
                    .build(ENTITIES.key("hollow_breach")));
    /**
     * Also saved and summonable. A range of 16 chunks is 256 blocks.
     */
    public static final RegistryObject<EntityType<TheWatcher>> THE_WATCHER = ENTITIES.register("the_watcher",
            () -> EntityType.Builder.<TheWatcher>of(TheWatcher::new, MobCategory.MISC)
                    .sized(0.6F, 2.6F).clientTrackingRange(16)
                    .build(ENTITIES.key("the_watcher")));
    /**
     * Synced every tick so its flight path stays current on clients. It is not saved.
     */
    public static final RegistryObject<EntityType<ThrownHook>> THROWN_HOOK = ENTITIES.register("thrown_hook",
            () -> EntityType.Builder.<ThrownHook>of(ThrownHook::new, MobCategory.MISC)
                    .sized(0.4F, 0.4F).clientTrackingRange(8).updateInterval(1).noSave().noSummon()
                    .build(ENTITIES.key("thrown_hook")));
    /**
     * Same tracking as thrown_hook: 8 chunks = 128 blocks, one sync per tick.
     */
    public static final RegistryObject<EntityType<HurledBlade>> HURLED_BLADE = ENTITIES.register("hurled_blade",
            () -> EntityType.Builder.<HurledBlade>of(HurledBlade::new, MobCategory.MISC)
                    .sized(0.5F, 0.5F).clientTrackingRange(8).updateInterval(1).noSave().noSummon()
                    .build(ENTITIES.key("hurled_blade")));

    /**
     * Each block passed here must be declared above this line. Java rejects a forward read of a
     * static field by simple name in an initializer, and static fields are assigned in declaration
     * order. The item reuses its block's name; blocks and items sit in separate registries, so the
     * shared id does not clash.
     */
    public static final RegistryObject<Item> FORSAKEN_ALTAR_ITEM = blockItem("forsaken_altar", FORSAKEN_ALTAR, Rarity.EPIC);
    public static final RegistryObject<Item> HOLLOW_RELIQUARY_ITEM = blockItem("hollow_reliquary", HOLLOW_RELIQUARY, Rarity.EPIC);
    public static final RegistryObject<Item> HEAD_PEDESTAL_ITEM = blockItem("head_pedestal", HEAD_PEDESTAL, Rarity.RARE);
    public static final RegistryObject<Item> CATHEDRAL_CORNERSTONE_ITEM = blockItem("cathedral_cornerstone", CATHEDRAL_CORNERSTONE, Rarity.EPIC);
    public static final RegistryObject<Item> HOLLOW_STONE_ITEM = blockItem("hollow_stone", HOLLOW_STONE, Rarity.COMMON);
    public static final RegistryObject<Item> HOLLOW_STONE_BRICKS_ITEM = blockItem("hollow_stone_bricks", HOLLOW_STONE_BRICKS, Rarity.COMMON);
}
