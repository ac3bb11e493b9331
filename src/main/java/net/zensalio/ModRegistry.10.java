package net.zensalio;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.component.AttackRange;
import net.minecraft.world.item.component.Weapon;
import net.zensalio.entity.Antlerkin;
import net.zensalio.entity.Broadcast;
import net.zensalio.entity.Bunnyman;
import net.zensalio.entity.Dogman;
import net.zensalio.entity.Driftlight;
import net.zensalio.entity.FlatwoodsMonster;
import net.zensalio.entity.GiantFlytrap;
import net.zensalio.entity.GreatFlower;
import net.zensalio.entity.Harvestman;
import net.zensalio.entity.Hogshead;
import net.zensalio.entity.HollowNeighbor;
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
import net.zensalio.entity.TheWatcher;
import net.zensalio.entity.VoidLamprey;
import net.zensalio.entity.WeepingShepherd;
import net.zensalio.item.BroodHeartItem;
import net.zensalio.item.HollowWeaponItem;
import net.zensalio.platform.RegistryObject;

/**
 * Every entry is a static field, so registration runs during class initialization in the order the
 * fields appear. Each string id is what worlds and data files store, so renaming one leaves
 * existing entities and items without a match.
 */
public final class ModRegistry {

    // ---- Entity types ----
    public static final RegistryObject<EntityType<HollowNeighbor>> HOLLOW_NEIGHBOR =
            mob("hollow_neighbor", HollowNeighbor::new, 0.6F, 2.4F);
    /**
     * The two floats are passed straight to mob in the same order as every other entry, so keep
     * them in that order when adding a mob.
     */
    public static final RegistryObject<EntityType<Stitchjaw>> STITCHJAW =
            mob("stitchjaw", Stitchjaw::new, 1.5F, 0.6F);
    public static final RegistryObject<EntityType<WeepingShepherd>> WEEPING_SHEPHERD =
            mob("weeping_shepherd", WeepingShepherd::new, 0.6F, 2.2F);
    public static final RegistryObject<EntityType<LullabyMother>> LULLABY_MOTHER =
            mob("lullaby_mother", LullabyMother::new, 0.6F, 3.0F);
    public static final RegistryObject<EntityType<Broadcast>> BROADCAST =
            mob("broadcast", Broadcast::new, 0.6F, 2.0F);
    public static final RegistryObject<EntityType<LittleLamb>> LITTLE_LAMB =
            mob("little_lamb", LittleLamb::new, 0.45F, 1.1F);

    public static final RegistryObject<EntityType<TheHymnal>> THE_HYMNAL =
            mob("the_hymnal", TheHymnal::new, 0.6F, 2.4F);
    public static final RegistryObject<EntityType<TheUnderneath>> THE_UNDERNEATH =
            mob("the_underneath", TheUnderneath::new, 0.6F, 2.1F);
    public static final RegistryObject<EntityType<Antlerkin>> ANTLERKIN =
            mob("antlerkin", Antlerkin::new, 0.7F, 2.7F);
    public static final RegistryObject<EntityType<Bunnyman>> BUNNYMAN =
            mob("bunnyman", Bunnyman::new, 0.7F, 1.95F);
    public static final RegistryObject<EntityType<Hookman>> HOOKMAN =
            mob("hookman", Hookman::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Hogshead>> HOGSHEAD =
            mob("hogshead", Hogshead::new, 0.95F, 1.99F);
    public static final RegistryObject<EntityType<PorcelainMan>> PORCELAIN_MAN =
            mob("porcelain_man", PorcelainMan::new, 0.6F, 1.95F);
    public static final RegistryObject<EntityType<Harvestman>> HARVESTMAN =
            mob("harvestman", Harvestman::new, 0.7F, 1.95F);

    public static final RegistryObject<EntityType<Mothman>> MOTHMAN =
            mob("mothman", Mothman::new, 0.9F, 2.4F);
    public static final RegistryObject<EntityType<JerseyDevil>> JERSEY_DEVIL =
            mob("jersey_devil", JerseyDevil::new, 0.8F, 1.95F);
    public static final RegistryObject<EntityType<Dogman>> DOGMAN =
            mob("dogman", Dogman::new, 0.9F, 1.95F);
    public static final RegistryObject<EntityType<FlatwoodsMonster>> FLATWOODS_MONSTER =
            mob("flatwoods_monster", FlatwoodsMonster::new, 0.9F, 2.4F);

    public static final RegistryObject<EntityType<TheMended>> THE_MENDED =
            mob("the_mended", TheMended::new, 1.6F, 3.6F);

    public static final RegistryObject<EntityType<TheGardener>> THE_GARDENER =
            mob("the_gardener", TheGardener::new, 1.0F, 3.3F);
    public static final RegistryObject<EntityType<Rootling>> ROOTLING =
            mob("rootling", Rootling::new, 0.5F, 0.7F);
    public static final RegistryObject<EntityType<GreatFlower>> GREAT_FLOWER =
            mob("great_flower", GreatFlower::new, 3.0F, 2.2F);

    public static final RegistryObject<EntityType<GiantFlytrap>> GIANT_FLYTRAP =
            mob("giant_flytrap", GiantFlytrap::new, 1.6F, 4.2F);

    public static final RegistryObject<EntityType<Driftlight>> DRIFTLIGHT =
            mob("driftlight", Driftlight::new, 0.9F, 1.6F);
    public static final RegistryObject<EntityType<VoidLamprey>> VOID_LAMPREY =
            mob("void_lamprey", VoidLamprey::new, 0.9F, 0.9F);
    public static final RegistryObject<EntityType<HollowSaint>> HOLLOW_SAINT =
            mob("hollow_saint", HollowSaint::new, 1.4F, 4.6F);

    /**
     * Registered directly rather than through mob so it can use MobCategory.MISC and a client
     * tracking range of 16 chunks. The id string appears twice here and both must match, or the
     * built type carries a different key from the one it is registered under.
     */
    public static final RegistryObject<EntityType<TheWatcher>> THE_WATCHER =
            ModRegistry.ENTITIES.register("the_watcher", () ->
                    EntityType.Builder.of(TheWatcher::new, MobCategory.MISC)
                            .sized(0.6F, 2.6F).clientTrackingRange(16).build(ModRegistry.ENTITIES.key("the_watcher")));

    // ---- Weapons ---- ToolMaterial args: incorrect-blocks tag, uses, speed, attack bonus,
    //      enchantability, repair tag.
    public static final ToolMaterial SAINT = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            3000, 10.0F, 6.0F, 25, repairTag("saints_heart"));
    /**
     * Uses the SAINT material: 3000 uses and enchantability 25, the highest of the materials here.
     * It is repaired by items in the saints_heart tag.
     */
    public static final RegistryObject<Item> SAINTS_REQUIEM = weapon(
            "saints_requiem", SAINT, 5.0F, -2.6F, Rarity.EPIC, HollowWeaponItem.Kind.REQUIEM);

    /**
     * The materials are declared before the weapons that use them. A plain-name forward reference
     * to a static field in an initializer does not compile, and a qualified one would read null.
     */
    public static final ToolMaterial TOLL = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2000, 9.0F, 6.0F, 18, repairTag("bloodied_stuffing"));
    /**
     * GAFF, PORCELAIN and FANG use the diamond incorrect-blocks tag, while the other materials use
     * the netherite one.
     */
    public static final ToolMaterial GAFF = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1600, 8.0F, 4.0F, 16, repairTag("rusted_hook"));
    public static final ToolMaterial MALLET = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2200, 8.0F, 6.5F, 14, repairTag("flayed_hide"));
    public static final ToolMaterial PORCELAIN = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1400, 8.0F, 3.5F, 24, repairTag("porcelain_shard"));
    public static final ToolMaterial HORN = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2400, 10.0F, 5.5F, 20, repairTag("devil_horn"));
    public static final ToolMaterial FANG = new ToolMaterial(BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
            1800, 9.0F, 3.5F, 18, repairTag("dogman_fang"));
    public static final ToolMaterial SHEAR = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2400, 9.0F, 5.0F, 20, repairTag("heartbloom"));
    public static final ToolMaterial KNUCKLE = new ToolMaterial(BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2200, 8.0F, 5.0F, 16, repairTag("brute_knuckle"));

    /**
     * Weapon(1, 5.0F) takes one point of durability per hit, and a hit disables a struck shield
     * for 5 seconds.
     */
    public static final RegistryObject<Item> FIRE_AXE = weapon("fire_axe", TOLL, 5.0F, -3.1F, Rarity.EPIC,
            HollowWeaponItem.Kind.FIRE_AXE, p -> p.component(DataComponents.WEAPON, new Weapon(1, 5.0F)));
    /**
     * p -> p leaves the properties unchanged, so this weapon gets no extra components.
     */
    public static final RegistryObject<Item> HOOK_AND_CHAIN = weapon("hook_and_chain", GAFF, 3.0F, -2.4F, Rarity.EPIC,
            HollowWeaponItem.Kind.HOOK, p -> p);
    /**
     * Weapon(1, 3.0F) takes one durability per hit and disables a struck shield for 3 seconds, two
     * seconds less than the fire axe.
     */
    public static final RegistryObject<Item> TENDERIZER = weapon("tenderizer", MALLET, 6.0F, -3.25F, Rarity.EPIC,
            HollowWeaponItem.Kind.TENDERIZER, p -> p.component(DataComponents.WEAPON, new Weapon(1, 3.0F)));
    public static final RegistryObject<Item> PORCELAIN_NEEDLE = weapon("porcelain_needle", PORCELAIN, 2.0F, -1.6F, Rarity.EPIC,
            HollowWeaponItem.Kind.NEEDLE, p -> p);
    /**
     * AttackRange arguments are min and max reach, creative min and max reach, hitbox margin and
     * mob factor. That gives a reach of 0 to 4.5 blocks in survival and 0 to 6.5 in creative, with
     * a 0.125 block margin around targets.
     */
    public static final RegistryObject<Item> DEVIL_GLAIVE = weapon("devil_glaive", HORN, 4.0F, -2.8F, Rarity.EPIC,
            HollowWeaponItem.Kind.GLAIVE, p -> p.component(DataComponents.ATTACK_RANGE,
                    new AttackRange(0.0F, 4.5F, 0.0F, 6.5F, 0.125F, 1.0F)));
    public static final RegistryObject<Item> RENDING_CLAWS = weapon("rending_claws", FANG, 2.0F, -1.4F, Rarity.EPIC,
            HollowWeaponItem.Kind.CLAWS, p -> p);
    /**
     * Uses the SHEAR material, so any change to SHEAR also changes the bloomshears.
     */
    public static final RegistryObject<Item> GARDENERS_SHEARS = weapon("gardeners_shears", SHEAR, 4.5F, -2.7F, Rarity.EPIC,
            HollowWeaponItem.Kind.SHEARS, p -> p);
    /**
     * Shares SHEAR with the gardener's shears, so both have 2400 uses and the same repair tag.
     * fireResistant keeps the dropped item from burning in fire or lava.
     */
    public static final RegistryObject<Item> BLOOMSHEARS = weapon("bloomshears", SHEAR, 6.5F, -2.9F, Rarity.EPIC,
            HollowWeaponItem.Kind.BLOOMSHEARS, p -> p.fireResistant());
    public static final RegistryObject<Item> BRUTE_KNUCKLES = weapon("brute_knuckles", KNUCKLE, 6.0F, -3.0F, Rarity.EPIC,
            HollowWeaponItem.Kind.KNUCKLES, p -> p);

    // ---- Spawn eggs ----
    public static final RegistryObject<Item> HOLLOW_NEIGHBOR_SPAWN_EGG = egg("hollow_neighbor", HOLLOW_NEIGHBOR);
    public static final RegistryObject<Item> STITCHJAW_SPAWN_EGG = egg("stitchjaw", STITCHJAW);
    public static final RegistryObject<Item> WEEPING_SHEPHERD_SPAWN_EGG = egg("weeping_shepherd", WEEPING_SHEPHERD);
    public static final RegistryObject<Item> LULLABY_MOTHER_SPAWN_EGG = egg("lullaby_mother", LULLABY_MOTHER);
    public static final RegistryObject<Item> BROADCAST_SPAWN_EGG = egg("broadcast", BROADCAST);
    public static final RegistryObject<Item> LITTLE_LAMB_SPAWN_EGG = egg("little_lamb", LITTLE_LAMB);
    public static final RegistryObject<Item> THE_HYMNAL_SPAWN_EGG = egg("the_hymnal", THE_HYMNAL);
    public static final RegistryObject<Item> THE_UNDERNEATH_SPAWN_EGG = egg("the_underneath", THE_UNDERNEATH);
    public static final RegistryObject<Item> ANTLERKIN_SPAWN_EGG = egg("antlerkin", ANTLERKIN);
    public static final RegistryObject<Item> BUNNYMAN_SPAWN_EGG = egg("bunnyman", BUNNYMAN);
    public static final RegistryObject<Item> HOOKMAN_SPAWN_EGG = egg("hookman", HOOKMAN);
    public static final RegistryObject<Item> HOGSHEAD_SPAWN_EGG = egg("hogshead", HOGSHEAD);
    public static final RegistryObject<Item> PORCELAIN_MAN_SPAWN_EGG = egg("porcelain_man", PORCELAIN_MAN);
    public static final RegistryObject<Item> HARVESTMAN_SPAWN_EGG = egg("harvestman", HARVESTMAN);
    public static final RegistryObject<Item> MOTHMAN_SPAWN_EGG = egg("mothman", MOTHMAN);
    public static final RegistryObject<Item> JERSEY_DEVIL_SPAWN_EGG = egg("jersey_devil", JERSEY_DEVIL);
    public static final RegistryObject<Item> DOGMAN_SPAWN_EGG = egg("dogman", DOGMAN);
    public static final RegistryObject<Item> FLATWOODS_MONSTER_SPAWN_EGG = egg("flatwoods_monster", FLATWOODS_MONSTER);
    public static final RegistryObject<Item> THE_MENDED_SPAWN_EGG = egg("the_mended", THE_MENDED);
    public static final RegistryObject<Item> THE_GARDENER_SPAWN_EGG = egg("the_gardener", THE_GARDENER);
    public static final RegistryObject<Item> ROOTLING_SPAWN_EGG = egg("rootling", ROOTLING);
    public static final RegistryObject<Item> GIANT_FLYTRAP_SPAWN_EGG = egg("giant_flytrap", GIANT_FLYTRAP);
    public static final RegistryObject<Item> GREAT_FLOWER_SPAWN_EGG = egg("great_flower", GREAT_FLOWER);
    public static final RegistryObject<Item> DRIFTLIGHT_SPAWN_EGG = egg("driftlight", DRIFTLIGHT);
    public static final RegistryObject<Item> VOID_LAMPREY_SPAWN_EGG = egg("void_lamprey", VOID_LAMPREY);
    public static final RegistryObject<Item> THE_WATCHER_SPAWN_EGG = egg("the_watcher", THE_WATCHER);
    public static final RegistryObject<Item> HOLLOW_SAINT_SPAWN_EGG = egg("hollow_saint", HOLLOW_SAINT);
    /**
     * This and the following eggs reach their entity type through the class name. That compiles
     * even when the field is declared further down, but Java reads the field's value at this point
     * of static initialization, so the target must already be assigned or egg is handed null.
     */
    public static final RegistryObject<Item> INFECTED_CIVILIAN_SPAWN_EGG = egg("infected_civilian", ModRegistry.INFECTED_CIVILIAN);
    public static final RegistryObject<Item> INFECTED_POLICE_SPAWN_EGG = egg("infected_police", ModRegistry.INFECTED_POLICE);
    public static final RegistryObject<Item> INFECTED_SOLDIER_SPAWN_EGG = egg("infected_soldier", ModRegistry.INFECTED_SOLDIER);
    public static final RegistryObject<Item> THE_CONGREGATION_SPAWN_EGG = egg("the_congregation", ModRegistry.THE_CONGREGATION);
    public static final RegistryObject<Item> INFECTED_FIREFIGHTER_SPAWN_EGG = egg("infected_firefighter", ModRegistry.INFECTED_FIREFIGHTER);
    public static final RegistryObject<Item> INFECTED_PARAMEDIC_SPAWN_EGG = egg("infected_paramedic", ModRegistry.INFECTED_PARAMEDIC);
    public static final RegistryObject<Item> INFECTED_PHARMACIST_SPAWN_EGG = egg("infected_pharmacist", ModRegistry.INFECTED_PHARMACIST);
    public static final RegistryObject<Item> INFECTED_WORKER_SPAWN_EGG = egg("infected_worker", ModRegistry.INFECTED_WORKER);
    public static final RegistryObject<Item> INFECTED_OFFICER_SPAWN_EGG = egg("infected_officer", ModRegistry.INFECTED_OFFICER);
    public static final RegistryObject<Item> INFECTED_HEAVY_SPAWN_EGG = egg("infected_heavy", ModRegistry.INFECTED_HEAVY);
    public static final RegistryObject<Item> INFECTED_RESEARCHER_SPAWN_EGG = egg("infected_researcher", ModRegistry.INFECTED_RESEARCHER);
    public static final RegistryObject<Item> INFECTED_HAZMAT_SPAWN_EGG = egg("infected_hazmat", ModRegistry.INFECTED_HAZMAT);
    public static final RegistryObject<Item> INFECTED_SPITTER_SPAWN_EGG = egg("infected_spitter", ModRegistry.INFECTED_SPITTER);
    public static final RegistryObject<Item> SPECIMEN_ZERO_SPAWN_EGG = egg("specimen_zero", ModRegistry.SPECIMEN_ZERO);
    public static final RegistryObject<Item> INFECTED_OPERATOR_SPAWN_EGG = egg("infected_operator", ModRegistry.INFECTED_OPERATOR);
    public static final RegistryObject<Item> INFECTED_SNIPER_SPAWN_EGG = egg("infected_sniper", ModRegistry.INFECTED_SNIPER);
    public static final RegistryObject<Item> INFECTED_BREACHER_SPAWN_EGG = egg("infected_breacher", ModRegistry.INFECTED_BREACHER);
    public static final RegistryObject<Item> INFECTED_SQUAD_LEADER_SPAWN_EGG = egg("infected_squad_leader", ModRegistry.INFECTED_SQUAD_LEADER);
    public static final RegistryObject<Item> INFECTED_RESIDENT_SPAWN_EGG = egg("infected_resident", ModRegistry.INFECTED_RESIDENT);
    public static final RegistryObject<Item> INFECTED_CD_WARDEN_SPAWN_EGG = egg("infected_cd_warden", ModRegistry.INFECTED_CD_WARDEN);
    public static final RegistryObject<Item> SPINE_RUNNER_SPAWN_EGG = egg("spine_runner", ModRegistry.SPINE_RUNNER);
    public static final RegistryObject<Item> SHELTER_WARDEN_SPAWN_EGG = egg("shelter_warden", ModRegistry.SHELTER_WARDEN);
    public static final RegistryObject<Item> GARDENER_REBORN_SPAWN_EGG = egg("gardener_reborn", ModRegistry.GARDENER_REBORN);
    public static final RegistryObject<Item> STALKER_SPAWN_EGG = egg("stalker", ModRegistry.STALKER);
    public static final RegistryObject<Item> INFECTED_SELF_SPAWN_EGG = egg("infected_self", ModRegistry.INFECTED_SELF);
    public static final RegistryObject<Item> BROODMOTHER_SPAWN_EGG = egg("broodmother", ModRegistry.BROODMOTHER);

    // ---- Block items ----
    public static final RegistryObject<Item> BROOD_SAC_ITEM = blockItem("brood_sac", ModRegistry.BROOD_SAC, Rarity.UNCOMMON);
    /**
     * Block references are qualified the same way, so the same rule applies: each block field must
     * be initialized before this line runs.
     */
    public static final RegistryObject<Item> STOMACH_WALL_ITEM = blockItem("stomach_wall", ModRegistry.STOMACH_WALL, Rarity.RARE);
    public static final RegistryObject<Item> STOMACH_ACID_ITEM = blockItem("stomach_acid", ModRegistry.STOMACH_ACID, Rarity.RARE);
    public static final RegistryObject<Item> DIGESTED_REMAINS_ITEM = blockItem("digested_remains", ModRegistry.DIGESTED_REMAINS, Rarity.UNCOMMON);
    /**
     * Item.Properties must carry the id of the key it is registered under before the item is
     * constructed, since Item reads it in its constructor. stacksTo(1) keeps each heart in its own
     * slot, and fireResistant keeps a dropped one from burning in fire or lava.
     */
    public static final RegistryObject<Item> BROOD_HEART = ModRegistry.ITEMS.register("brood_heart", () -> new BroodHeartItem(new Item.Properties().setId(ModRegistry.ITEMS.key("brood_heart")).rarity(Rarity.EPIC).stacksTo(1).fireResistant()
            .component(DataComponents.LORE, lore("item.zensalio.brood_heart.power", "item.zensalio.brood_heart.desc"))));

    /**
     * Same ordering rule as the spawn eggs above: each referenced entity type must already be
     * assigned when this line runs.
     */
    public static final RegistryObject<Item> BELLWETHER_SPAWN_EGG = egg("bellwether", ModRegistry.BELLWETHER);
    public static final RegistryObject<Item> MOURNER_SPAWN_EGG = egg("mourner", ModRegistry.MOURNER);
    public static final RegistryObject<Item> INTERRED_SPAWN_EGG = egg("interred", ModRegistry.INTERRED);
    public static final RegistryObject<Item> PARASITE_SPAWN_EGG = egg("parasite", ModRegistry.PARASITE);
    public static final RegistryObject<Item> PARASITE_HOST_SPAWN_EGG = egg("parasite_host", ModRegistry.PARASITE_HOST);
    public static final RegistryObject<Item> STATIC_HOUND_SPAWN_EGG = egg("static_hound", ModRegistry.STATIC_HOUND);
    /**
     * The id is hollowed, not the_hollowed like the field name. Saved data follows the string, so
     * keep it as it is when renaming the field.
     */
    public static final RegistryObject<Item> THE_HOLLOWED_SPAWN_EGG = egg("hollowed", ModRegistry.THE_HOLLOWED);

}
