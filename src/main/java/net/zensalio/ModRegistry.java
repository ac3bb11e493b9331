package net.zensalio;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.zensalio.effect.BleedingEffect;
import net.zensalio.effect.BroodFitEffect;
import net.zensalio.effect.FleshInfectionEffect;
import net.zensalio.effect.HollowEffect;
import net.zensalio.effect.LastBreathEffect;
import net.zensalio.effect.ParasitizedEffect;
import net.zensalio.effect.SapromyiophilousEffect;
import net.zensalio.item.RayGunRecipe;
import net.zensalio.platform.DeferredRegister;
import net.zensalio.platform.RegistryObject;
import net.zensalio.worldgen.HollowStructures;

/*
 * Deferred registers and registry entries of the mod: structures, particles,
 * effects, recipe serializers and sound events.
 */
public final class ModRegistry {

    /**
     * Every register uses the same "zensalio" namespace, so an entry's id is
     * zensalio:<name>. Changing the string in one register moves all of its entries to another
     * namespace and strands any saved or data-driven reference to the old ids.
     */
    public static final DeferredRegister<Block> BLOCKS = 
        DeferredRegister.create(Registries.BLOCK, "zensalio");
    public static final DeferredRegister<Item> ITEMS = 
        DeferredRegister.create(Registries.ITEM, "zensalio");
    public static final DeferredRegister<EntityType<?>> ENTITIES = 
        DeferredRegister.create(Registries.ENTITY_TYPE, "zensalio");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = 
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "zensalio");
    public static final DeferredRegister<SoundEvent> SOUNDS = 
        DeferredRegister.create(Registries.SOUND_EVENT, "zensalio");
    public static final DeferredRegister<CreativeModeTab> TABS = 
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "zensalio");

    // Structures and their pieces.
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
        DeferredRegister.create(Registries.STRUCTURE_TYPE, "zensalio");
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECES =
        DeferredRegister.create(Registries.STRUCTURE_PIECE, "zensalio");
    /**
     * Each entry must be declared below the register it calls, because a static initializer that
     * names a register further down does not compile. Only a name and a supplier are passed here,
     * so the structure type is built when the register fires, not during class initialization.
     */
    public static final RegistryObject<StructureType<HollowStructures.Cathedral>> CATHEDRAL_STRUCTURE =
        STRUCTURE_TYPES.register("cathedral", HollowStructures.type(HollowStructures.Cathedral.CODEC));
    public static final RegistryObject<StructureType<HollowStructures.Altar>> ALTAR_STRUCTURE =
        STRUCTURE_TYPES.register("forsaken_altar", HollowStructures.type(HollowStructures.Altar.CODEC));
    /**
     * A structure type and its piece type can share a name such as "cathedral" because they sit in
     * different registries. Within one register, a name may appear only once.
     */
    public static final RegistryObject<StructurePieceType> CATHEDRAL_PIECE =
        STRUCTURE_PIECES.register("cathedral", HollowStructures.piece(HollowStructures.CathedralPiece::new));
    public static final RegistryObject<StructurePieceType> ALTAR_PIECE =
        STRUCTURE_PIECES.register("forsaken_altar", HollowStructures.piece(HollowStructures.AltarPiece::new));

    /**
     * Structure starts and pieces in saved chunks, and worldgen data, refer to these by registry
     * id. Renaming one breaks those references.
     */
    public static final RegistryObject<StructureType<HollowStructures.BreachAltar>> BREACH_ALTAR_STRUCTURE =
        STRUCTURE_TYPES.register("breach_altar", HollowStructures.type(HollowStructures.BreachAltar.CODEC));
    public static final RegistryObject<StructureType<HollowStructures.Mansion>> MANSION_STRUCTURE =
        STRUCTURE_TYPES.register("murder_mansion", HollowStructures.type(HollowStructures.Mansion.CODEC));
    public static final RegistryObject<StructureType<HollowStructures.Gardens>> GARDENS_STRUCTURE =
        STRUCTURE_TYPES.register("botanic_gardens", HollowStructures.type(HollowStructures.Gardens.CODEC));
    public static final RegistryObject<StructurePieceType> ACT2_PIECE =
        STRUCTURE_PIECES.register("act2_site", HollowStructures.piece(HollowStructures.Act2Piece::new));
    public static final RegistryObject<StructureType<HollowStructures.FleshSite>> FLESH_SITE_STRUCTURE =
        STRUCTURE_TYPES.register("flesh_site", HollowStructures.type(HollowStructures.FleshSite.CODEC));
    public static final RegistryObject<StructurePieceType> FLESH_SITE_PIECE =
        STRUCTURE_PIECES.register("flesh_site", HollowStructures.piece(HollowStructures.FleshSitePiece::new));

    /**
     * PARTICLES and EFFECTS are declared here, above their first entries, to keep the
     * declaration-order rule noted for the structure entries.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
        DeferredRegister.create(Registries.PARTICLE_TYPE, "zensalio");
    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(Registries.MOB_EFFECT, "zensalio");

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "zensalio");
    /**
     * The supplier returns the shared RayGunRecipe.SERIALIZER instance instead of building a new
     * one. Registering that same object under a second name would put one instance in the registry
     * twice.
     */
    public static final RegistryObject<RecipeSerializer<RayGunRecipe>> RAY_GUN_RECIPE =
        RECIPE_SERIALIZERS.register("ray_gun", () -> RayGunRecipe.SERIALIZER);
    /**
     * The SimpleParticleType flag is vanilla's overrideLimiter. With true, as on the slash
     * particles, the client spawns the particle even when the player is far away or has particles
     * turned down. With false, the normal distance and particle-setting limits apply.
     */
    public static final RegistryObject<SimpleParticleType> SLASH_FLESH = PARTICLES.register("slash_flesh",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_BONE = PARTICLES.register("slash_bone",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_STATIC = PARTICLES.register("slash_static",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_HOLY = PARTICLES.register("slash_holy",
            () -> new SimpleParticleType(true));
    /**
     * The ambient, drip and debris particles keep the flag false, so the client's limits can drop
     * them instead of spawning them at any range.
     */
    public static final RegistryObject<SimpleParticleType> BLOOD_DROP = PARTICLES.register("blood_drop",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLOOD_POOL = PARTICLES.register("blood_pool",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLOOD_TRAIL = PARTICLES.register("blood_trail",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> GARDEN_WISP = PARTICLES.register("garden_wisp",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> LANTERN_MOTE = PARTICLES.register("lantern_mote",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> CARRION_FLY = PARTICLES.register("carrion_fly",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SPORE = PARTICLES.register("spore",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> POLLEN = PARTICLES.register("pollen",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PETAL = PARTICLES.register("petal",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> NECTAR_DRIP = PARTICLES.register("nectar_drip",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BONE_ASH = PARTICLES.register("bone_ash",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> STATIC_SPARK = PARTICLES.register("static_spark",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> HOLY_EMBER = PARTICLES.register("holy_ember",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SLASH_CHOP = PARTICLES.register("slash_chop",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_GAFF = PARTICLES.register("slash_gaff",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_HEAVY = PARTICLES.register("slash_heavy",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_THREAD = PARTICLES.register("slash_thread",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_HELLFIRE = PARTICLES.register("slash_hellfire",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_CLAW = PARTICLES.register("slash_claw",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SLASH_SNIP = PARTICLES.register("slash_snip",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> HELL_EMBER = PARTICLES.register("hell_ember",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PORCELAIN_CHIP = PARTICLES.register("porcelain_chip",
            () -> new SimpleParticleType(false));

    /**
     * These four, BEAST_SOUL, and the slash particles all pass true. Switching one to false lets a
     * reduced particle setting or distance hide it.
     */
    public static final RegistryObject<SimpleParticleType> SHADOW_WISP = PARTICLES.register("shadow_wisp",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> VOID_EMBER = PARTICLES.register("void_ember",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> SOUL_FACE = PARTICLES.register("soul_face",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> BONE_SHARD = PARTICLES.register("bone_shard",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> BEAST_FEATHER = PARTICLES.register("beast_feather",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_SPORE = PARTICLES.register("beast_spore",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_SOUL = PARTICLES.register("beast_soul",
            () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> BLOOD_MIST = PARTICLES.register("blood_mist",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_SPARK = PARTICLES.register("beast_spark",
            () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BEAST_GOO = PARTICLES.register("beast_goo",
            () -> new SimpleParticleType(false));

    /**
     * Effects that have their own class are registered by constructor reference. The supplier runs
     * when the register fires, not when this field is initialized.
     */
    public static final RegistryObject<MobEffect> BLEEDING = EFFECTS.register("bleeding", BleedingEffect::new);
    public static final RegistryObject<MobEffect> SAPROMYIOPHILOUS =
        EFFECTS.register("sapromyiophilous", SapromyiophilousEffect::new);
    /**
     * TENDERIZED, UNSEEN and BROOD_SIGHT have no class of their own and differ only by the
     * MobEffectCategory and the int handed to HollowEffect. Changing the category changes whether
     * vanilla treats the effect as harmful or beneficial, not only how it looks.
     */
    public static final RegistryObject<MobEffect> TENDERIZED = EFFECTS.register("tenderized",
        () -> new HollowEffect(MobEffectCategory.HARMFUL, 0xB0403A));
    public static final RegistryObject<MobEffect> UNSEEN = EFFECTS.register("unseen",
        () -> new HollowEffect(MobEffectCategory.BENEFICIAL, 0xE8E2D6));
    public static final RegistryObject<MobEffect> FLESH_INFECTION =
        EFFECTS.register("flesh_infection", FleshInfectionEffect::new);
    public static final RegistryObject<MobEffect> LAST_BREATH =
        EFFECTS.register("last_breath", LastBreathEffect::new);
    public static final RegistryObject<MobEffect> BROOD_SIGHT =
        EFFECTS.register("brood_sight", () -> new HollowEffect(MobEffectCategory.BENEFICIAL, 0xD0202A));
    public static final RegistryObject<MobEffect> PARASITIZED =
        EFFECTS.register("parasitized", ParasitizedEffect::new);
    public static final RegistryObject<MobEffect> BROOD_FIT =
        EFFECTS.register("brood_fit", BroodFitEffect::new);

    // === SOUNDS =============================================================

    public static final RegistryObject<SoundEvent> NEIGHBOR_AMBIENT = sound("entity.hollow_neighbor.ambient");
    /**
     * These names must keep to resource-path characters: lowercase letters, digits and _ - . /.
     * The game's sounds.json for the namespace keys on the same strings, so a name with no
     * matching entry there plays nothing.
     */
    public static final RegistryObject<SoundEvent> NEIGHBOR_HURT = sound("entity.hollow_neighbor.hurt");
    public static final RegistryObject<SoundEvent> NEIGHBOR_DEATH = sound("entity.hollow_neighbor.death");
    public static final RegistryObject<SoundEvent> STITCHJAW_AMBIENT = sound("entity.stitchjaw.ambient");
    public static final RegistryObject<SoundEvent> STITCHJAW_HURT = sound("entity.stitchjaw.hurt");
    public static final RegistryObject<SoundEvent> STITCHJAW_DEATH = sound("entity.stitchjaw.death");
    public static final RegistryObject<SoundEvent> SHEPHERD_AMBIENT = sound("entity.weeping_shepherd.ambient");
    public static final RegistryObject<SoundEvent> SHEPHERD_HURT = sound("entity.weeping_shepherd.hurt");
    public static final RegistryObject<SoundEvent> SHEPHERD_DEATH = sound("entity.weeping_shepherd.death");
    public static final RegistryObject<SoundEvent> MOTHER_AMBIENT = sound("entity.lullaby_mother.ambient");
    public static final RegistryObject<SoundEvent> MOTHER_HURT = sound("entity.lullaby_mother.hurt");
    public static final RegistryObject<SoundEvent> MOTHER_DEATH = sound("entity.lullaby_mother.death");
    public static final RegistryObject<SoundEvent> MOTHER_PULL = sound("entity.lullaby_mother.pull");
    public static final RegistryObject<SoundEvent> MOTHER_STAB = sound("entity.lullaby_mother.stab");
    /**
     * KNIFE_DRAW belongs to the lullaby_mother group even though its field name does not say so.
     * The id string, not the field name, is what the sound definitions key on.
     */
    public static final RegistryObject<SoundEvent> KNIFE_DRAW = sound("entity.lullaby_mother.knife");
    public static final RegistryObject<SoundEvent> BROADCAST_AMBIENT = sound("entity.broadcast.ambient");
    public static final RegistryObject<SoundEvent> BROADCAST_HURT = sound("entity.broadcast.hurt");
    public static final RegistryObject<SoundEvent> BROADCAST_DEATH = sound("entity.broadcast.death");
    public static final RegistryObject<SoundEvent> BROADCAST_SKIP = sound("entity.broadcast.skip");
    public static final RegistryObject<SoundEvent> BROADCAST_GAZE = sound("entity.broadcast.gaze");
    public static final RegistryObject<SoundEvent> LAMB_AMBIENT = sound("entity.little_lamb.ambient");
    public static final RegistryObject<SoundEvent> LAMB_ANGRY = sound("entity.little_lamb.angry");
    public static final RegistryObject<SoundEvent> LAMB_REVEAL = sound("entity.little_lamb.reveal");
    public static final RegistryObject<SoundEvent> LAMB_HURT = sound("entity.little_lamb.hurt");
    public static final RegistryObject<SoundEvent> LAMB_DEATH = sound("entity.little_lamb.death");
    public static final RegistryObject<SoundEvent> HYMNAL_AMBIENT = sound("entity.the_hymnal.ambient");
    public static final RegistryObject<SoundEvent> HYMNAL_SING = sound("entity.the_hymnal.sing");
    public static final RegistryObject<SoundEvent> HYMNAL_HURT = sound("entity.the_hymnal.hurt");
    public static final RegistryObject<SoundEvent> HYMNAL_DEATH = sound("entity.the_hymnal.death");
    public static final RegistryObject<SoundEvent> UNDER_AMBIENT = sound("entity.the_underneath.ambient");
    public static final RegistryObject<SoundEvent> UNDER_EMERGE = sound("entity.the_underneath.emerge");
    public static final RegistryObject<SoundEvent> UNDER_BURROW = sound("entity.the_underneath.burrow");
    public static final RegistryObject<SoundEvent> UNDER_HURT = sound("entity.the_underneath.hurt");
    public static final RegistryObject<SoundEvent> UNDER_DEATH = sound("entity.the_underneath.death");
    public static final RegistryObject<SoundEvent> UNDER_BREATH = sound("entity.the_underneath.breath");
    public static final RegistryObject<SoundEvent> UNDER_BED_BREATH = sound("entity.the_underneath.bed_breath");
    public static final RegistryObject<SoundEvent> ANTLER_AMBIENT = sound("entity.antlerkin.ambient");
    public static final RegistryObject<SoundEvent> ANTLER_MIMIC = sound("entity.antlerkin.mimic");
    public static final RegistryObject<SoundEvent> ANTLER_HURT = sound("entity.antlerkin.hurt");
    public static final RegistryObject<SoundEvent> ANTLER_DEATH = sound("entity.antlerkin.death");
    public static final RegistryObject<SoundEvent> SAINT_AMBIENT = sound("entity.hollow_saint.ambient");
    public static final RegistryObject<SoundEvent> SAINT_ROAR = sound("entity.hollow_saint.roar");
    public static final RegistryObject<SoundEvent> SAINT_HURT = sound("entity.hollow_saint.hurt");
    public static final RegistryObject<SoundEvent> SAINT_DEATH = sound("entity.hollow_saint.death");
    public static final RegistryObject<SoundEvent> SAINT_SUMMON = sound("entity.hollow_saint.summon");
    public static final RegistryObject<SoundEvent> SAINT_TRANSFORM = sound("entity.hollow_saint.transform");
    public static final RegistryObject<SoundEvent> SAINT_SUMMON_ROAR = sound("entity.hollow_saint.summon_roar");
    public static final RegistryObject<SoundEvent> WATCHER_BEAM = sound("entity.the_watcher.beam");
    // --- Per-entity attack sounds ---
    public static final RegistryObject<SoundEvent> NEIGHBOR_ATTACK = sound("entity.hollow_neighbor.attack");
    /**
     * Entities that have no line in this block have no attack sound of their own registered in
     * this class.
     */
    public static final RegistryObject<SoundEvent> NEIGHBOR_STARE = sound("entity.hollow_neighbor.stare");
    public static final RegistryObject<SoundEvent> STITCHJAW_ATTACK = sound("entity.stitchjaw.attack");
    public static final RegistryObject<SoundEvent> STITCHJAW_STEP = sound("entity.stitchjaw.step");
    public static final RegistryObject<SoundEvent> SHEPHERD_ATTACK = sound("entity.weeping_shepherd.attack");
    public static final RegistryObject<SoundEvent> SHEPHERD_BELL = sound("entity.weeping_shepherd.bell");
    public static final RegistryObject<SoundEvent> MOTHER_ATTACK = sound("entity.lullaby_mother.attack");
    public static final RegistryObject<SoundEvent> BROADCAST_ATTACK = sound("entity.broadcast.attack");
    public static final RegistryObject<SoundEvent> LAMB_ATTACK = sound("entity.little_lamb.attack");
    public static final RegistryObject<SoundEvent> HYMNAL_ATTACK = sound("entity.the_hymnal.attack");
    public static final RegistryObject<SoundEvent> UNDER_ATTACK = sound("entity.the_underneath.attack");
    public static final RegistryObject<SoundEvent> ANTLER_ATTACK = sound("entity.antlerkin.attack");
    public static final RegistryObject<SoundEvent> ANTLER_STEP = sound("entity.antlerkin.step");
    public static final RegistryObject<SoundEvent> SAINT_ATTACK = sound("entity.hollow_saint.attack");
    public static final RegistryObject<SoundEvent> SAINT_HEARTBEAT = sound("entity.hollow_saint.heartbeat");

    // === Event sounds =======================================================
    public static final RegistryObject<SoundEvent> KNOCK = sound("event.knock");
    /**
     * The "event.", "block." and "item." prefixes are just part of the id string and carry no
     * meaning to the registry.
     */
    public static final RegistryObject<SoundEvent> WHISPER = sound("event.whisper");
    public static final RegistryObject<SoundEvent> VANISH = sound("event.vanish");
    public static final RegistryObject<SoundEvent> SCREAM = sound("event.scream");
    public static final RegistryObject<SoundEvent> ALTAR_AWAKEN = sound("event.altar_awaken");
    public static final RegistryObject<SoundEvent> WATCHER_STATIC = sound("event.watcher_static");
    public static final RegistryObject<SoundEvent> WATCHER_BREATH = sound("event.watcher_breath");
    public static final RegistryObject<SoundEvent> RELIQUARY_HUM = sound("block.reliquary.hum");
    public static final RegistryObject<SoundEvent> RELIQUARY_OFFER = sound("block.reliquary.offer");
    /** Per-material armor equip sounds. */
    public static final RegistryObject<SoundEvent> EQUIP_STITCHSKIN = sound("item.armor.equip_stitchskin");
    /**
     * EQUIP_STATIC's id is equip_static_mail, not equip_static, so data that refers to this sound
     * must use the longer name.
     */
    public static final RegistryObject<SoundEvent> EQUIP_ANTLERBONE = sound("item.armor.equip_antlerbone");
    public static final RegistryObject<SoundEvent> EQUIP_STATIC = sound("item.armor.equip_static_mail");
    public static final RegistryObject<SoundEvent> EQUIP_SAINTS = sound("item.armor.equip_saints");

}
