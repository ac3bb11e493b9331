// Stand-in of the host (Minecraft, Fabric, Mojang libraries, gun mod) for this mod: only what the mod uses.
package net.minecraft.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.hasPermission;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

/** The few vanilla commands a player needs to reach the mod's content by hand. */
final class VanillaCommands {
    /** The slots `item replace entity` names, by their command names. */
    private static final Map<String, EquipmentSlot> SLOTS = Map.of("weapon.mainhand", EquipmentSlot.MAINHAND, "weapon.offhand", EquipmentSlot.OFFHAND,
            "armor.head", EquipmentSlot.HEAD, "armor.chest", EquipmentSlot.CHEST, "armor.legs", EquipmentSlot.LEGS, "armor.feet", EquipmentSlot.FEET);
    /** The most blocks one fill may set. */
    private static final int FILL_LIMIT = 32768;

    private VanillaCommands() {
    }

    static void register(CommandDispatcher<CommandSourceStack> d) {
        // Here the steps run at once inside the command by ticking the server directly, while the
        // game's tick step needs a frozen game and spreads the steps over its coming ticks.
        d.register(literal("tick").requires(hasPermission(Commands.LEVEL_ADMINS))
                .then(literal("step")
                        .executes(c -> step(c.getSource(), 1))
                        .then(argument("time", IntegerArgumentType.integer(1))
                                .executes(c -> step(c.getSource(), IntegerArgumentType.getInteger(c, "time"))))));
        // Only a bare tick count is taken, while the game's time set also accepts day, noon, night
        // and midnight, and counts with a d, s or t suffix.
        d.register(literal("time").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(literal("set")
                        .then(argument("time", IntegerArgumentType.integer(0))
                                .executes(c -> time(c.getSource(), IntegerArgumentType.getInteger(c, "time"))))));
        d.register(literal("summon").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(argument("entity", IdentifierArgument.id())
                        .executes(c -> summon(c.getSource(), IdentifierArgument.getId(c, "entity"), c.getSource().getPosition()))
                        .then(argument("pos", Vec3Argument.vec3())
                                .executes(c -> summon(c.getSource(), IdentifierArgument.getId(c, "entity"), Vec3Argument.getVec3(c, "pos"))))));
        d.register(literal("give").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(argument("targets", EntityArgument.players())
                        .then(argument("item", IdentifierArgument.id())
                                .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"), IdentifierArgument.getId(c, "item"), 1))
                                .then(argument("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c.getSource(), EntityArgument.getPlayers(c, "targets"), IdentifierArgument.getId(c, "item"),
                                                IntegerArgumentType.getInteger(c, "count")))))));
        d.register(literal("setblock").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(argument("pos", BlockPosArgument.blockPos())
                        .then(argument("block", StringArgumentType.greedyString())
                                .executes(c -> setBlock(c.getSource(), BlockPosArgument.getBlockPos(c, "pos"), StringArgumentType.getString(c, "block"))))));
        d.register(literal("tp").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(argument("location", Vec3Argument.vec3())
                        .executes(c -> teleport(c.getSource(), Vec3Argument.getVec3(c, "location")))));
        d.register(literal("fill").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(argument("from", BlockPosArgument.blockPos())
                        .then(argument("to", BlockPosArgument.blockPos())
                                .then(argument("block", StringArgumentType.greedyString())
                                        .executes(c -> fill(c.getSource(), BlockPosArgument.getBlockPos(c, "from"), BlockPosArgument.getBlockPos(c, "to"),
                                                StringArgumentType.getString(c, "block")))))));
        d.register(literal("execute").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(literal("if")
                        .then(literal("block")
                                .then(argument("pos", BlockPosArgument.blockPos())
                                        .then(argument("block", StringArgumentType.greedyString())
                                                .executes(c -> testBlock(c.getSource(), BlockPosArgument.getBlockPos(c, "pos"), StringArgumentType.getString(c, "block"))))))));
        d.register(literal("data").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(literal("get")
                        .then(literal("entity")
                                .then(argument("targets", EntityArgument.players())
                                        .then(literal("Health")
                                                .executes(c -> health(c.getSource(), EntityArgument.getPlayers(c, "targets"))))))));
        // Targets are players only, and these six slot names are the only ones, while the game's
        // item replace takes any entities and also hotbar, container and other slots.
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> targets = argument("targets", EntityArgument.players());
        for (Map.Entry<String, EquipmentSlot> slot : SLOTS.entrySet())
            targets.then(literal(slot.getKey())
                    .then(literal("with")
                            .then(argument("item", IdentifierArgument.id())
                                    .executes(c -> replace(c.getSource(), EntityArgument.getPlayers(c, "targets"), slot.getValue(), IdentifierArgument.getId(c, "item"), 1))
                                    .then(argument("count", IntegerArgumentType.integer(1, 99))
                                            .executes(c -> replace(c.getSource(), EntityArgument.getPlayers(c, "targets"), slot.getValue(), IdentifierArgument.getId(c, "item"),
                                                    IntegerArgumentType.getInteger(c, "count")))))));
        d.register(literal("item").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(literal("replace")
                        .then(literal("entity")
                                .then(targets))));
        d.register(literal("effect").requires(hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(literal("give")
                        .then(argument("targets", EntityArgument.players())
                                .then(argument("effect", IdentifierArgument.id())
                                        .executes(c -> effect(c.getSource(), EntityArgument.getPlayers(c, "targets"), IdentifierArgument.getId(c, "effect"), null, 0))
                                        .then(argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                                .executes(c -> effect(c.getSource(), EntityArgument.getPlayers(c, "targets"), IdentifierArgument.getId(c, "effect"),
                                                        IntegerArgumentType.getInteger(c, "seconds"), 0))
                                                .then(argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                        .executes(c -> effect(c.getSource(), EntityArgument.getPlayers(c, "targets"), IdentifierArgument.getId(c, "effect"),
                                                                IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier")))))))));
    }

    private static CommandSyntaxException error(String message) {
        return new CommandSyntaxException(() -> message);
    }

    private static int step(CommandSourceStack source, int ticks) {
        for (int i = 0; i < ticks; i++) source.getServer().tickServer(() -> true);
        source.sendSuccess(() -> Component.literal("Stepped " + ticks + " tick(s); server tick " + source.getServer().getTickCount()), false);
        return ticks;
    }

    private static int time(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) level.setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    private static int summon(CommandSourceStack source, Identifier id, Vec3 pos) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) throw error("Unknown entity type: " + id);
        if (!type.canSummon()) throw error("Unable to summon entity " + id);
        ServerLevel level = source.getLevel();
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw error("Unable to summon entity " + id);
        entity.snapTo(pos.x, pos.y, pos.z, 0.0f, 0.0f);
        if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), EntitySpawnReason.COMMAND, null);
        // The result of adding is ignored, so success is reported even when the level refuses the
        // entity, where the game's summon fails; nor is the position checked against the world's
        // bounds.
        level.addFreshEntity(entity);
        source.sendSuccess(() -> Component.literal("Summoned new " + id + " at " + pos.x + ", " + pos.y + ", " + pos.z), true);
        return 1;
    }

    private static int give(CommandSourceStack source, Collection<ServerPlayer> targets, Identifier id, int count) throws CommandSyntaxException {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) throw error("Unknown item '" + id + "'");
        for (ServerPlayer player : targets) {
            // One stack of the full count is made, whatever the item's stack size, where the
            // game's give splits the count into stacks of at most the maximum size and refuses
            // counts above a hundred full stacks.
            ItemStack stack = new ItemStack(item, count);
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + id + "] to " + targets.size() + " player(s)"), true);
        return targets.size();
    }

    /** A block state as typed: an id, then optionally [property=value,...], as the host's block argument reads it. */
    private static BlockState state(String text) throws CommandSyntaxException { return state(text, null); }

    /** The typed block with the properties named in the brackets set on the given state where it is of that block, else on its default. */
    private static BlockState state(String text, BlockState on) throws CommandSyntaxException {
        // Only an id with optional bracketed properties is read: block entity data in braces and #
        // block tags, which the game's block argument and block test accept, are not.
        int open = text.indexOf('[');
        Identifier id = Identifier.tryParse(open < 0 ? text : text.substring(0, open));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) throw error("Unknown block type '" + text + "'");
        BlockState state = on != null && on.is(block) ? on : block.defaultBlockState();
        if (open < 0) return state;
        if (!text.endsWith("]")) throw error("Expected closing ] for block state properties");
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            if (pair.isBlank()) continue;
            String[] kv = pair.split("=", 2);
            Property<?> property = block.getStateDefinition().getProperty(kv[0].strip());
            if (property == null || kv.length < 2) throw error("Block " + id + " does not have property '" + kv[0].strip() + "'");
            state = with(state, property, kv[1].strip());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) throws CommandSyntaxException {
        return state.setValue(property, property.getValue(value)
                .orElseThrow(() -> error("Block property '" + property.getName() + "' does not accept '" + value + "'")));
    }

    private static int setBlock(CommandSourceStack source, BlockPos pos, String block) throws CommandSyntaxException {
        if (!source.getLevel().setBlock(pos, state(block), 3)) throw error("Could not set the block");
        source.sendSuccess(() -> Component.literal("Changed the block at " + pos.toShortString()), true);
        return 1;
    }

    /** Passes when the block there is of that type with each property named in the brackets. */
    private static int testBlock(CommandSourceStack source, BlockPos pos, String block) throws CommandSyntaxException {
        BlockState at = source.getLevel().getBlockState(pos);
        if (state(block, at) != at) throw error("Test failed");
        source.sendSuccess(() -> Component.literal("Test passed"), false);
        return 1;
    }

    /** A player's health, as his entity data reads it. */
    private static int health(CommandSourceStack source, Collection<ServerPlayer> targets) throws CommandSyntaxException {
        if (targets.size() != 1) throw error("Only one entity is allowed, but the provided selector allows more than one");
        ServerPlayer player = targets.iterator().next();
        source.sendSuccess(() -> Component.literal(player.getName().getString() + " has the following entity data: " + player.getHealth() + "f"), false);
        return (int) player.getHealth();
    }

    /** The operator moves through the host's teleport, in his own level, keeping where he looks. */
    private static int teleport(CommandSourceStack source, Vec3 pos) throws CommandSyntaxException {
        Entity entity = source.getEntity();
        if (entity == null) throw error("A player is required to run this command here");
        entity.teleportTo(source.getLevel(), pos.x, pos.y, pos.z, Set.of(), entity.getYRot(), entity.getXRot(), true);
        source.sendSuccess(() -> Component.literal("Teleported " + entity.getName().getString() + " to " + pos.x + ", " + pos.y + ", " + pos.z), true);
        return 1;
    }

    private static int fill(CommandSourceStack source, BlockPos from, BlockPos to, String block) throws CommandSyntaxException {
        BlockState state = state(block);
        int x0 = Math.min(from.getX(), to.getX()), y0 = Math.min(from.getY(), to.getY()), z0 = Math.min(from.getZ(), to.getZ());
        int x1 = Math.max(from.getX(), to.getX()), y1 = Math.max(from.getY(), to.getY()), z1 = Math.max(from.getZ(), to.getZ());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        // The limit is a fixed number here, while in the game it is a game rule with this default;
        // the game's fill also takes modes such as replace, hollow, outline, keep and destroy.
        if (volume > FILL_LIMIT) throw error("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")");
        ServerLevel level = source.getLevel();
        int filled = 0;
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (level.setBlock(new BlockPos(x, y, z), state, 3)) filled++;
        if (filled == 0) throw error("No blocks were filled");
        int done = filled;
        source.sendSuccess(() -> Component.literal("Successfully filled " + done + " block(s)"), true);
        return filled;
    }

    /** Puts a new stack in each target's slot through setItemSlot, as the game's equipping does. */
    private static int replace(CommandSourceStack source, Collection<ServerPlayer> targets, EquipmentSlot slot, Identifier id, int count)
            throws CommandSyntaxException {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) throw error("Unknown item '" + id + "'");
        for (ServerPlayer player : targets) player.setItemSlot(slot, new ItemStack(item, count));
        source.sendSuccess(() -> Component.literal("Replaced a slot on " + targets.size() + " entities with " + count + " [" + id + "]"), true);
        return targets.size();
    }

    /** Seconds (30 when left out) as ticks; an instant effect takes them as ticks (1 when left out). */
    private static int effect(CommandSourceStack source, Collection<ServerPlayer> targets, Identifier id, Integer seconds, int amplifier)
            throws CommandSyntaxException {
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(id).orElseThrow(() -> error("Unknown effect: " + id));
        boolean instant = effect.value().isInstantenous();
        int ticks = seconds == null ? (instant ? 1 : 600) : instant ? seconds : seconds * 20;
        int applied = 0;
        for (ServerPlayer player : targets) if (player.addEffect(new MobEffectInstance(effect, ticks, amplifier))) applied++;
        int done = applied;
        source.sendSuccess(() -> Component.literal("Applied effect " + id + " to " + done + " player(s)"), true);
        // When no player took the effect this still reports success and returns 0, where the
        // game's effect give fails; the game also takes any living entities, an infinite duration
        // and a hide-particles flag.
        return applied;
    }
}
