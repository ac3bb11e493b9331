/*
 * Draws the mod's rigged creatures and the effects attached to their bones. Each frame,
 * extractRenderState copies entity data into a CreepyRenderState: the timers, blends, beam, chain
 * and wound data, plus smoothing values kept on the entity itself. submit then draws the body
 * through the vanilla humanoid path and adds effects and particles. Those effects are placed with
 * anchor(), which replays the same pose transform, including the per-style emerge, burrow and
 * death poses in scale(). The optional withGlow, withVariants and withWounds builders add layers
 * after construction, and two id-to-tick maps keep blood particles to one burst per creature per
 * tick.
 */
package net.zensalio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.zensalio.ZensaLio;
import net.zensalio.client.model.CreatureAnimator;
import net.zensalio.client.model.RigModel;
import net.zensalio.entity.CreepypastaEntity;
import net.zensalio.entity.HollowSaint;
import net.zensalio.entity.Wounds;

/**
 * Renders a creature from its hand-built {@link RigModel}.
 * Every living creature but the Watcher breathes; each style gets its own death animation
 * and a few a custom idle (see {@link #scale}).
 */
public class CreepyHumanoidRenderer<T extends Mob>
        extends HumanoidMobRenderer<T, CreepyRenderState, RigModel> {

    /**
     * Base skin, used when no variant table is set and the alt skin is not chosen or absent.
     */
    private final Identifier texture;
    /**
     * Null when no alt name was given; getTextureLocation then falls back to the base skin even
     * when the state asks for alt.
     */
    private final Identifier altTexture;
    /**
     * Chooses the overlay layer added at construction, the branch taken in scale(), and which
     * extra effects submit() draws.
     */
    private final RigModel.Style style;
    /**
     * All three axes take the single constructor scale. scale() applies it last, after the style
     * poses, and extractRenderState copies it into the state as modelScale.
     */
    private final float scaleX, scaleY, scaleZ;
    /**
     * Null until withVariants is called; once set, it overrides both the base and the alt skin.
     */
    private net.minecraft.resources.Identifier[] variantTextures;
    /**
     * Null unless withWounds is called. extractWounds then reports no wounds, so the blood effects
     * never run, and this layer is also the region-to-bone lookup for placing blood.
     */
    private WoundLayer wounds; // body-worn wounds

    /**
     * Bakes the given layer into a RigModel with the bone table and animator, then adds layers in
     * a fixed order: at most one style overlay, then the sensed, weapon-graft and brood layers
     * that every creature gets. Layers from the with* builders are added after these, so they come
     * later in the list.
     */
    public CreepyHumanoidRenderer(EntityRendererProvider.Context context,
                                  ModelLayerLocation layer, String[][] bones, CreatureAnimator anim,
                                  String textureName, String altTextureName,
                                  RigModel.Style style, float scale, float shadowRadius) {
        super(context, new RigModel(context.bakeLayer(layer), bones, anim), shadowRadius);
        this.texture = ZensaLio.id("textures/entity/" + textureName + ".png");
        this.altTexture = altTextureName == null
                ? null
                : ZensaLio.id("textures/entity/" + altTextureName + ".png");
        this.style = style;
        this.scaleX = this.scaleY = this.scaleZ = scale;
        // Style-specific overlay layers.
        if (style == RigModel.Style.BROADCAST) {
            this.addLayer(new BroadcastScreenLayer(this));
            this.addLayer(new BroadcastAntennaLayer(this));
        } else if (style == RigModel.Style.HYMNAL) {
            this.addLayer(new HymnalBloodLayer(this));
        } else if (style == RigModel.Style.ANTLER) {
            this.addLayer(new AntlerkinEyesLayer(this));
        } else if (style == RigModel.Style.SAINT) {
            this.addLayer(new SaintGlowLayer(this));
        } else if (style == RigModel.Style.NEIGHBOR) {
            // The NEIGHBOR glow texture name is the skin name with a _glow suffix.
            this.addLayer(new CreatureGlowLayer(this, textureName + "_glow"));
        } else if (style == RigModel.Style.MENDED) {
            this.addLayer(new MendedLayer(this));
        }
        // Passed as a method reference so the layer uses whichever skin getTextureLocation picks
        // for the current state, variants and alt included.
        this.addLayer(new SensedLayer(this, this::getTextureLocation));
        this.addLayer(new WeaponGraftLayer(this));
        // The brood layer gets the path part of this creature's model layer location.
        this.addLayer(new BroodLayer(this, context, layer.model().getPath()));
    }

    /** Adds a glow overlay layer. */
    public CreepyHumanoidRenderer<T> withGlow(String name, boolean night) {
        this.addLayer(new CreatureGlowLayer(this, name, night));
        return this;
    }

    /** One skin per variant index; the render state's variant picks it. */
    public CreepyHumanoidRenderer<T> withVariants(String... albedoIds) {
        this.variantTextures = new net.minecraft.resources.Identifier[albedoIds.length];
        for (int i = 0; i < albedoIds.length; i++) {
            this.variantTextures[i] = ZensaLio.id("textures/entity/" + albedoIds[i] + ".png");
        }
        return this;
    }

    /** Adds a wound layer; {@code regionBones} maps each {@link Wounds#region} to a bone. */
    public CreepyHumanoidRenderer<T> withWounds(String[] regionBones) {
        this.wounds = new WoundLayer(this, regionBones);
        this.addLayer(this.wounds);
        return this;
    }

    /** Giant creatures extend past their small tracking box; widen the culling box. */
    @Override
    protected AABB getBoundingBoxForCulling(T entity, float partialTick) {
        AABB box = super.getBoundingBoxForCulling(entity, partialTick);
        if (entity instanceof net.zensalio.entity.GreatFlower) return box.inflate(6, 2, 6);
        if (entity instanceof net.zensalio.entity.Broodmother) return box.inflate(3.5, 1, 3.5);
        if (entity instanceof net.zensalio.entity.GiantFlytrap) return box.inflate(5.5, 1.5, 5.5);
        if (entity instanceof net.zensalio.entity.VoidHand) return box.inflate(6, 12, 6);
        if (entity instanceof net.zensalio.entity.VoidLamprey) return box.inflate(4.5, 2, 4.5);
        if (entity instanceof net.zensalio.entity.Driftlight) return box.inflate(0.8, 1.2, 0.8);
        if (entity instanceof net.zensalio.entity.TheCongregation) {
            double g = 6.3;
            return box.inflate(g, 1, g);
        }
        if (entity instanceof net.zensalio.entity.SpecimenZero) return box.inflate(4.5, 3, 4.5);
        if (entity instanceof net.zensalio.entity.SpecimenTendril) return box.inflate(7, 4, 7);
        return box;
    }

    @Override
    public CreepyRenderState createRenderState() {
        return new CreepyRenderState();
    }

    /** The variant skin if any; otherwise the alt skin when asked for and present, else the base one. */
    @Override
    public Identifier getTextureLocation(CreepyRenderState s) {
        if (this.variantTextures != null) {
            return this.variantTextures[net.minecraft.util.Mth.clamp(s.variant, 0, this.variantTextures.length - 1)];
        }
        return (s.alt && this.altTexture != null) ? this.altTexture : this.texture;
    }

    @Override
    public void extractRenderState(T entity, CreepyRenderState state, float partialTick) {
        // Must come first: the camera offset and the laser, beam and lamp vectors below are
        // measured from state.x, y and z, which super fills.
        super.extractRenderState(entity, state, partialTick);
        // Per-entity offset so a pack never animates in lock-step.
        state.time = entity.tickCount + partialTick + (entity.getId() % 97) * 13.0f;
        // Horizontal speed in blocks per tick from the current motion; vertical motion is ignored.
        state.speed = (float) entity.getDeltaMovement().horizontalDistance();
        // Vanilla death clock, only once death has begun (deathTime > 0).
        state.vanillaDeath = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0f;
        state.entityId = entity.getId();
        state.variant = entity instanceof net.zensalio.entity.InfectedHuman ih ? ih.variant() : 0;
        state.realGun = entity instanceof net.zensalio.entity.InfectedHuman && net.zensalio.entity.GunHands.holding(entity);
        // A held gun wins over a graft. An InfectedHuman holding a gun gets 1, the soldier,
        // officer and heavy types get 2, and everything else gets 0.
        state.graft = state.realGun ? 1 : (entity instanceof net.zensalio.entity.InfectedSoldier
                || entity instanceof net.zensalio.entity.InfectedOfficer
                || entity instanceof net.zensalio.entity.InfectedHeavy) ? 2 : 0; // 1 = held gun, 2 = grafted gun
        // A brood of 21 flags the burst and 22 the spent stage; any positive value still reports
        // growth from broodGrowth.
        if (entity instanceof net.zensalio.entity.InfectedHuman ob && ob.brood() > 0) {
            state.brood = ob.broodGrowth(partialTick);
            state.broodBursting = ob.brood() == 21;
            state.broodSpent = ob.brood() == 22;
        } else {
            state.brood = 0F; state.broodBursting = false; state.broodSpent = false;
        }
        // A dormant Congregation barely glows.
        state.glowScale = (entity instanceof net.zensalio.entity.TheCongregation cg && cg.isDormant()) ? 0.12F : 1.0F;
        // -1 means no beam target; submit draws the Watcher's SaintFx effect only when this is 0
        // or more.
        state.beamTargetId = entity instanceof net.zensalio.entity.TheWatcher bw ? bw.getBeamTarget() : -1;
        state.hanging = entity instanceof net.zensalio.entity.TheWatcher tw && tw.isHanging();
        // Camera offset relative to the creature.
        net.minecraft.world.phys.Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
        state.hasCamera = cam != null;
        // The offset is stored as floats only when a camera position exists; otherwise hasCamera
        // is false and the old offset is left in place.
        if (cam != null) { state.camX = (float) (cam.x - state.x); state.camY = (float) (cam.y - state.y); state.camZ = (float) (cam.z - state.z); }
        state.modelScale = scaleX;
        state.night = ArmorLights.night(partialTick);
        // The Tendril's body yaw follows its own turn.
        if (entity instanceof net.zensalio.entity.SpecimenTendril t) {
            // Replaces the body yaw that super just set.
            state.bodyRot = t.yawNow(partialTick);
        }
        // Sniper sight-line: feet-relative vector to its target; null when it has nothing to aim at.
        state.laserTo = null;
        if (entity instanceof net.zensalio.entity.InfectedSniper sn) {
            net.minecraft.world.entity.Entity to = sn.laserTarget();
            if (to != null) {
                // Aims at 72% of the target's height, then subtracts the sniper's position so the
                // vector starts at its feet.
                state.laserTo = to.getPosition(partialTick)
                        .add(0, to.getBbHeight() * 0.72, 0).subtract(state.x, state.y, state.z);
                state.laserPower = sn.lockProgress(partialTick);
            }
        }
        // Only CreepypastaEntity and TheWatcher carry a walk track. It is fed the raw X, Z and
        // tick count, then sampled at the partial tick.
        net.zensalio.entity.WalkTrack walk = entity instanceof net.zensalio.entity.CreepypastaEntity wc ? wc.clientWalk
                : entity instanceof net.zensalio.entity.TheWatcher tw2 ? tw2.clientWalk : null;
        if (walk != null) {
            walk.update(entity.getX(), entity.getZ(), entity.tickCount);
            state.walkPos = walk.pos(partialTick);
            state.walkSpeed = walk.speed(partialTick);
            // Creepypasta creatures pass their attack counter and swing length; the Watcher's
            // track always gets 0 attacks and the default swing.
            state.attack = entity instanceof net.zensalio.entity.CreepypastaEntity wa
                    ? walk.swing(wa.getAttackCount(), entity.tickCount, partialTick, wa.swingTicks())
                    : walk.swing(0, entity.tickCount, partialTick);
            // Non-Creepypasta walkers (the Watcher) use 8 ticks. Without a walk track this field
            // keeps its previous value.
            state.swingLength = entity instanceof net.zensalio.entity.CreepypastaEntity wsl ? wsl.swingTicks() : 8f;
        } else {
            state.walkPos = 0.0f;
            state.walkSpeed = 0.0f;
            state.attack = 0.0f;
        }
        // Raw watched / aggressive targets 0/1; smoothed per entity below.
        var player = Minecraft.getInstance().player;
        // Counts only while the creature is alive and a local player exists, so a dead creature's
        // blend eases back toward 0.
        float rawWatched = player != null && entity.isAlive()
                && net.zensalio.entity.CreepypastaEntity.isBeingWatchedBy(player, entity) ? 1.0f : 0.0f;
        float rawAggro = entity.isAggressive() ? 1.0f : 0.0f;
        if (entity instanceof CreepypastaEntity live) {
            state.dying = live.getDeathProgress(partialTick);
            state.dyingTotal = live.getTotalDeathTicks();
            // Exponential easing: each call closes 6% of the gap. Example: going from 0 toward 1,
            // the blend reads 0.06, 0.116 and 0.169 after three frames and about 0.5 after eleven.
            // Aggro closes 10% per call.
            live.clientWatchBlend += (rawWatched - live.clientWatchBlend) * 0.06f;
            live.clientAggroBlend += (rawAggro - live.clientAggroBlend) * 0.10f;
            state.watched = live.clientWatchBlend;
            state.aggro = live.clientAggroBlend;
            state.action = live.animAction();
            state.special = live.animSpecial(partialTick);
            state.alt = live.animAlt();
            // A dead creature reports move 0, which also zeroes moveTime and turns off move-gated
            // effects such as the Broadcast static, the Rootling sink and the Gardener lash.
            state.move = live.isAlive() ? live.currentMove() : 0; // dead stops moving
            state.moveTime = state.move != 0 ? live.moveTime(partialTick) : 0f;
            state.moveParam = live.moveParam();
            // Tendril sweep direction: +1 or -1 by the sign of the sweep
            if (live instanceof net.zensalio.entity.SpecimenTendril stSw) {
                // Example: a sweep from 350 to 10 degrees wraps to +20 and gives +1, while 10 to
                // 350 wraps to -20 and gives -1.
                state.moveParam = net.minecraft.util.Mth.wrapDegrees(stSw.sweepTo() - stSw.sweepFrom()) >= 0f ? 1f : -1f;
            }
            // Broadcast static beam end, once its beam move is past tick 18; null otherwise.
            state.staticTo = null;
            if (live instanceof net.zensalio.entity.Broadcast bcSt && (state.move == 1 && state.moveTime > 18f)) {
                net.minecraft.world.phys.Vec3 bs = bcSt.beamEnd();
                // A beam end with squared length of 0.0001 or less counts as none.
                state.staticTo = bs.lengthSqr() > 0.0001 ? bs : null;
            }
            // Antlerkin: night form follows the night level.
            if (style == RigModel.Style.ANTLER) state.alt = state.night > 0.35f;
            // emerge 0 -> 1
            state.emerge = live.emergeProgress(partialTick);
            // Both bleed values are interpolated between the entity's previous and current client
            // tick, like positions are.
            state.bleedFlow = net.minecraft.util.Mth.lerp(partialTick, live.clientBleedFlowPrev, live.clientBleedFlow);
            state.bleedWet = net.minecraft.util.Mth.lerp(partialTick, live.clientBleedWetPrev, live.clientBleedWet);
            state.bleedLevel = live.bleedLevel();
            state.reelHeave = 0;
            state.reel = 0f;
            state.rise = live instanceof net.zensalio.entity.HollowSaint sre && sre.isRising()
                    ? sre.riseTicks() + partialTick : 0f;
            if (live instanceof net.zensalio.entity.HollowSaint hsv) {
                boolean shrift = state.dying > 0;
                boolean strike = state.action == 3 && !shrift;
                // The heart rate multiplier is 0.25 alive and 0.9 while dying. It is then
                // multiplied by 1.6 in alt form, and during an action-3 strike by 1 + 2.5 ×
                // special. Example: alive, alt form, striking with special 0.4 gives 0.25 × 1.6 ×
                // 2 = 0.8.
                float breathe = (shrift ? 0.9f : 0.25f) * (state.alt ? 1.6f : 1f) * (strike ? 1f + state.special * 2.5f : 1f);
                state.heartPhase = hsv.clientHeartPhase(state.time, breathe);
            }
            if (live instanceof net.zensalio.entity.TheMended tmV) {
                // TheMended overwrites the rise computed above with its own rising clock. heat and
                // agony read rise, bossPhase and action, so those must be set first.
                state.rise = tmV.isRising() ? tmV.riseTicks() + partialTick : 0f;
                state.bossPhase = tmV.phase();
                state.heat = MendedFx.heatOf(state.rise, state.action, state.special, state.bossPhase, state.dying, state.time);
                state.agony = MendedFx.agonyOf(state.rise, state.action, state.special, state.bossPhase, state.dying, state.time, state.night);
            }
            // Dead creatures are skipped so their death animation keeps playing. While frozen, the
            // animation inputs are replaced by the last pose saved while unfrozen, so the creature
            // stops mid-motion. When not frozen, the current inputs are saved instead, and
            // clientHasPose keeps a creature seen on its first frame from freezing into an empty
            // pose.
            if (live instanceof net.zensalio.entity.Act2Creature freezer && freezer.freezesWhenSeen()
                    && live.isAlive()) {
                // frozen when the server says so or when the local player is looking at it
                boolean frozen = freezer.isFrozen()
                        || (player != null && net.zensalio.entity.Act2Creature.inViewOf(player, entity));
                if (frozen && freezer.clientHasPose) {
                    state.time = freezer.clientFrozenTime;
                    state.walkPos = freezer.clientFrozenWalkPos;
                    state.walkSpeed = freezer.clientFrozenWalkSpeed;
                    state.aggro = freezer.clientFrozenAggro;
                    state.special = freezer.clientFrozenSpecial;
                    state.attack = 0f;
                } else {
                    freezer.clientFrozenTime = state.time;
                    freezer.clientFrozenWalkPos = state.walkPos;
                    freezer.clientFrozenWalkSpeed = state.walkSpeed;
                    freezer.clientFrozenAggro = state.aggro;
                    freezer.clientFrozenSpecial = state.special;
                    freezer.clientHasPose = true;
                }
            }
            state.blend = live instanceof net.zensalio.entity.Act2Creature blender ? blender.animBlend(partialTick) : 0f;
            // Wound data is copied after the freeze check and is not part of the saved pose, so it
            // stays current while frozen.
            extractWounds(live, state, partialTick);
            // Reset before either chain extractor, because both return early without touching it
            // when no chain is out.
            state.chainTo = null;
            if (live instanceof net.zensalio.entity.Hookman hk) {
                extractChain(hk, state, partialTick);
            } else if (live instanceof net.zensalio.entity.TheMended tm2) {
                extractMendedChain(tm2, state, partialTick);
            }
            // The Rootling sinks while burrowing.
            state.sink = (live instanceof net.zensalio.entity.Rootling && state.move == 2)
                    ? net.zensalio.entity.Rootling.burrowDepth(state.moveTime) : 0f;
            state.devoured = false;
            // FlowerFx.extract may raise tendrilCount for a GreatFlower; submit draws flower
            // tendrils only when it is above 0.
            state.tendrilCount = 0;
            if (live instanceof net.zensalio.entity.TheGardener gdv) {
                state.devoured = gdv.isDevoured();
                extractGardener(gdv, state, partialTick);
            } else if (live instanceof net.zensalio.entity.GreatFlower gf) {
                FlowerFx.extract(gf, state, partialTick);
                // Petal lift eases toward its aim (set by drapePetals).
                for (int k = 0; k < 15; k++) {
                    gf.clientPetalLift[k] += (gf.clientPetalAim[k] - gf.clientPetalLift[k]) * 0.12f;
                    state.petalLift[k] = gf.clientPetalLift[k];
                }
            } else if (live instanceof net.zensalio.entity.GiantFlytrap gt) {
                state.rooted = true;
                // Example: a struggle of 6 gives special 0.5.
                state.special = gt.struggle() / 12f;
            }
            if (live instanceof net.zensalio.entity.HollowNeighbor nev) {
                state.peek = nev.peekTime(partialTick);
                state.peekDuck = nev.peekDuckTime(partialTick);
            }
            if (live instanceof net.zensalio.entity.TheUnderneath ul) {
                state.bedMode = ul.bedMode();
                // bedTime is read only in a bed mode; mode 0 reports 0.
                state.bedTime = state.bedMode == 0 ? 0f : ul.bedTime(partialTick);
                state.bedYaw = live.getYRot();
                // No shadow in the peek modes or once deep in the burrow.
                if (state.bedMode >= 4 || (state.move == 2 && net.zensalio.entity.TheUnderneath.burrowSink(state.moveTime) > 0.6f)) {
                    state.shadowPieces.clear();
                    state.shadowRadius = 0f;
                }
            } else {
                state.bedMode = 0;
            }
        } else if (entity instanceof net.zensalio.entity.TheWatcher ring) {
            // False, so that submit roots the Watcher's beam between its hands instead of at a
            // face bone.
            state.beamFace = false;
            extractBeam(ring, state, partialTick);
            ring.clientWatchBlend += (rawWatched - ring.clientWatchBlend) * 0.02f;
            state.watched = ring.clientWatchBlend;
            state.dying = 0f;
            state.aggro = 0f;
            state.action = ring.getAction();
            // Actions 8 and up read their own act clock.
            state.special = state.action >= 8
                    ? ring.actTime(partialTick) : 0f;
            state.alt = false;
            state.emerge = 1f;
        }
        // Runs after both branches, so a LampBeamer's settings replace whatever extractBeam set,
        // and beamFace becomes true.
        if (entity instanceof net.zensalio.entity.LampBeamer beamer) extractLamp(beamer, entity, state, partialTick);
        // Runs after every other field is filled, so the sensed layer sees this frame's final
        // values.
        SensedLayer.extract(state);
        // Flies around infected bodies; the count thins with distance.
        if (entity instanceof net.zensalio.entity.Infected && !(entity instanceof net.zensalio.entity.FleshFly) && !state.isInvisible) {
            float w = entity.getBbWidth(), h = entity.getBbHeight();
            state.flies = FlySwarm.count(w, h, state.distanceToCameraSq, 5);
            // Example: a body 0.6 wide and 1.8 tall gets a radius of 0.68, with flies between 0.45
            // and 1.89 blocks while alive, or 0 and 0.81 once dying.
            state.flyRadius = 0.35f + w * 0.55f;
            state.flyLow = h * (state.dying > 0 ? 0.0f : 0.25f);
            state.flyHigh = h * (state.dying > 0 ? 0.45f : 1.05f); // lower over a corpse
        } else {
            state.flies = 0;
        }
    }

    /** Copies the client wound state of a bleeding Act 2 creature into the render state. */
    private void extractWounds(net.zensalio.entity.CreepypastaEntity live, CreepyRenderState state,
                               float partialTick) {
        state.hasWounds = false;
        state.woundSpray = 0;
        state.hurt = 0f;
        if (this.wounds == null || !(live instanceof net.zensalio.entity.Act2Creature a2) || !a2.bleedsWounds()) return;
        for (int i = 0; i < 6; i++) {
            int c = a2.clientWound[i];
            state.wounds[i] = c;
            state.woundRun[i] = net.minecraft.util.Mth.lerp(partialTick, a2.clientWoundRunPrev[i], a2.clientWoundRun[i]);
            // A wound code of 0 is an empty slot; hasWounds turns true when any of the six codes
            // is non-zero.
            state.hasWounds |= c != 0;
        }
        // Bit i marks a pending spray for slot i; woundBlood clears each bit on the entity as it
        // plays it.
        state.woundSpray = a2.clientWoundSpray; // bit-set
        state.hurt = net.minecraft.util.Mth.lerp(partialTick, a2.clientHurtPrev, a2.clientHurt);
        state.limpLeft = a2.clientLimpLeft;
        state.clutchAcross = a2.clientClutchAcross;
        state.clutchHigh = a2.clientClutchHigh;
    }

    /** Eases the lamp beam toward on/off and sets its ends relative to the feet. */
    private void extractLamp(net.zensalio.entity.LampBeamer orc, T entity, CreepyRenderState state, float pt) {
        state.beamFrom = null;
        state.beamTo = null;
        state.beamFace = true;
        net.minecraft.world.entity.Entity locked = orc.beamTarget();
        float power = orc.clientBeam() + ((locked != null ? 1f : 0f) - orc.clientBeam())
                * (locked != null ? 0.3f : 0.35f);
        orc.setClientBeam(power);
        state.beamPower = power;
        state.beamOn = locked != null; // lit by the lock, not the lingering beam
        state.beamHell = true;
        state.beamBone = orc.beamBone();
        state.beamOffset = orc.beamOffset();
        // Ends are set only while the lock holds: the root at 70% of the caster's height, the
        // target at 60% of its own. Once the lock drops, both stay null and submit draws no beam,
        // even though the power value is still fading.
        if (locked != null && power > 0.01f) {
            net.minecraft.world.phys.Vec3 here = new net.minecraft.world.phys.Vec3(state.x, state.y, state.z);
            state.beamFrom = new net.minecraft.world.phys.Vec3(0, entity.getBbHeight() * 0.70, 0);
            state.beamTo = locked.getPosition(pt).add(0, locked.getBbHeight() * 0.60, 0).subtract(here);
        }
    }

    /** Sets the chain's target vector + extension envelope; the socket is pinned in the renderer. */
    private void extractChain(net.zensalio.entity.Hookman hook, CreepyRenderState state, float pt) {
        if (hook.currentAct() != 1 || !hook.isAlive()) return;
        float at = hook.actTime(pt);
        int wind = 11, fly = 4, hold = 12;
        if (at < wind + 1f) return; // still winding up: the hook hasn't left
        net.minecraft.world.entity.Entity target = hook.caught();
        if (target == null) target = hook.getTarget(); // in flight, before contact
        if (target == null || at > wind + fly + hold + 4) return;
        net.minecraft.world.phys.Vec3 aim = target.getPosition(pt)
                .add(0, target.getBbHeight() * 0.62, 0);
        state.chainTo = aim.subtract(hook.getPosition(pt)); // feet-origin, like every beam target
        float out = Mth.clamp((at - wind - 1f) / (fly - 1f), 0f, 1f);
        float back = Mth.clamp((at - wind - fly - hold) / 4f, 0f, 1f);
        state.chainOut = smooth(out) * (1f - smooth(back));
        state.chainTaut = hook.caught() != null ? 1f : 0.3f; // contact tenses the line
    }

    /** Mirrors {@link #extractChain} for TheMended's chain off its own act clock. */
    private void extractMendedChain(net.zensalio.entity.TheMended m, CreepyRenderState state, float pt) {
        if (m.currentAct() != 2 || !m.isAlive()) return;
        float at = m.actTime(pt);
        int wind = 12, fly = 5, hold = 14;
        net.minecraft.world.entity.Entity target = m.chainTarget();
        if (at < wind + 1f || target == null || at > wind + fly + hold + 5) return;
        net.minecraft.world.phys.Vec3 aim = target.getPosition(pt).add(0, target.getBbHeight() * 0.60, 0);
        state.chainTo = aim.subtract(m.getPosition(pt)); // feet-origin, like every beam target
        float out = Mth.clamp((at - wind - 1f) / (fly - 1f), 0f, 1f);
        float back = Mth.clamp((at - wind - fly - hold) / 5f, 0f, 1f);
        if (!m.chainHeld() && at > wind + fly + 1f) // a miss pulls back early
            back = Math.max(back, Mth.clamp((at - wind - fly - 1f) / 4f, 0f, 1f));
        state.chainOut = smooth(out) * (1f - smooth(back));
        state.chainTaut = m.chainHeld() ? 1f : 0.3f;
    }

    /** Samples the Gardener's tether to its heart block and its lash to a victim, both feet-relative. */
    private void extractGardener(net.zensalio.entity.TheGardener g, CreepyRenderState state, float pt) {
        state.tetherTo = null;
        state.lashTo = null;
        // A dead Gardener forgets its lashed victim, so a later lash starts fresh.
        if (!g.isAlive()) {
            g.clientLashId = -1;
            return;
        }
        net.minecraft.world.phys.Vec3 at = g.getPosition(pt);
        net.minecraft.core.BlockPos heart = g.heart();
        if (heart != null) {
            float out = 0f;
            // A Gardener that is dormant and not standing watch has its tether fully out. During
            // move 1 the tether stays out for 22 ticks, then pulls back over 7. Example: move time
            // 25.5 gives phase 0.5 and out 0.5. In any other case out stays 0 and no tether is
            // drawn.
            if (g.isDormant() && !g.isStandingWatch()) out = 1f;
            else if (state.move == 1) { // the tether lets go 22 ticks into move 1, over 7 ticks
                float tear = 22f, back = tear + 7f;
                out = 1f - smooth(phase(state.moveTime, tear, back));
            }
            // Drawn only while the Gardener is within 12 blocks of the heart block's center.
            if (out > 0.01f && heart.distToCenterSqr(at) < 12d * 12d) {
                state.tetherTo = net.minecraft.world.phys.Vec3.atCenterOf(heart).subtract(at);
                state.tetherOut = out;
            }
        }
        if (state.move != 4) {
            g.clientLashId = -1;
            return;
        }
        // clientLashId remembers the victim across frames. A newly seen victim starts a 3-tick
        // flight, and while it is held the release time stays at -1. When the server's id turns
        // negative, the current move time becomes the release and the line pulls back over 5
        // ticks.
        int id = g.lashed();
        float mt = state.moveTime;
        if (id >= 0) {
            if (g.clientLashId != id) {
                g.clientLashId = id;
                // Example: a victim first seen at move time 10 gives a flight from 9 to 12; first
                // seen at 20, the cap gives 12 to 15.
                g.clientLashFrom = Math.min(mt, 13f) - 1f;
            }
            g.clientLashRelease = -1f;
        } else if (g.clientLashId >= 0 && g.clientLashRelease < 0f) {
            g.clientLashRelease = mt; // the victim was let go: start pulling back
        }
        if (g.clientLashId < 0) return;
        // Looked up by the remembered id, so the retracting lash can still reach a victim the
        // server no longer names.
        net.minecraft.world.entity.Entity victim = g.level().getEntity(g.clientLashId);
        float back = g.clientLashRelease < 0f ? 0f : phase(mt, g.clientLashRelease, g.clientLashRelease + 5f);
        if (victim == null || back >= 1f) return;
        net.minecraft.world.phys.Vec3 aim = victim.getPosition(pt).add(0, victim.getBbHeight() * 0.55, 0);
        state.lashTo = aim.subtract(at);
        float fly = phase(mt, g.clientLashFrom, g.clientLashFrom + 3f);
        state.lashOut = smooth(fly) * (1f - smooth(back));
        // While held, tautness follows flight progress; while pulling back it stays at 0.2.
        state.lashTaut = g.clientLashRelease < 0f ? fly : 0.2f;
    }

    /**
     * Bell-shaped lift over transform progress: it ramps up between 0.04 and 0.30, holds at 1, and
     * falls between 0.86 and 0.98. Example: progress 0.17 gives phase 0.5 and lift 0.5. scale()
     * and extractBeam both use it, so the Saint's body and a beam aimed at it rise together.
     */
    private static float saintRise(float t) {
        return smooth(phase(t, 0.04f, 0.30f)) * (1f - smooth(phase(t, 0.86f, 0.98f)));
    }

    /** Eases the Watcher's beam and sets its origin and target relative to the feet. */
    private void extractBeam(net.zensalio.entity.TheWatcher ring, CreepyRenderState state, float pt) {
        state.beamFrom = null;
        state.beamTo = null;
        boolean live = ring.getAction() == 7;
        ring.clientBeam += ((live ? 1f : 0f) - ring.clientBeam) * (live ? 0.25f : 0.35f);
        state.beamPower = ring.clientBeam;
        state.beamOn = live;
        if (state.beamPower < 0.01f) return; // nothing to show this frame
        // Looked up by the synced id; an unknown id leaves both ends null.
        net.minecraft.world.entity.Entity target = ring.level().getEntity(ring.getBeamTarget());
        if (target == null) return;
        net.minecraft.world.phys.Vec3 here = new net.minecraft.world.phys.Vec3(state.x, state.y, state.z);
        boolean hell = ring.getBeamMode() == 1;
        state.beamHell = hell;
        net.minecraft.world.phys.Vec3 tp;
        if (hell) {
            // Ground mode: just above the target's feet.
            tp = target.getPosition(pt).add(0, 0.12, 0);
        } else if (ring.getBeamMode() == 2) {
            tp = ring.aimPoint(target, pt);
        } else {
            // Otherwise the target's heart point, if the Saint effects know one.
            tp = SaintFx.heartOf(target.getId());
        }
        // Used when aimPoint or SaintFx gives no point: 58% of the target's height, plus up to 1.1
        // blocks for a transforming Saint. Example: at transform progress 0.5, saintRise is 1, so
        // the aim lifts 1.1 blocks.
        if (tp == null) {
            // A transforming Saint rises, so the beam rises with it.
            double lift = target instanceof net.zensalio.entity.HollowSaint sr && sr.isTransforming()
                    ? saintRise(sr.animSpecial(pt)) * 1.1 : 0;
            tp = target.getPosition(pt).add(0, target.getBbHeight() * 0.58 + lift, 0);
        }
        // Taken from the Watcher's beamOrigin relative to its current position; submit may replace
        // it with this frame's hand midpoint.
        net.minecraft.world.phys.Vec3 from = ring.beamOrigin(target).subtract(ring.position());
        state.beamFrom = from;
        state.beamTo = tp.subtract(here);
    }

    @Override
    public void submit(CreepyRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        // In the peek modes only the peek is drawn.
        if (style == RigModel.Style.UNDER && state.bedMode >= 4) {
            UnderPeek.submit(state, poseStack, collector, camera);
            return;
        }
        // TheMended's body is not drawn during the early part of its rise.
        boolean unformed = style == RigModel.Style.MENDED && state.rise > 0f && state.rise < 404.0f;
        if (!unformed) super.submit(state, poseStack, collector, camera);
        // In a shader shadow pass only the body is drawn, with no effects or particles.
        if (ShaderCompat.shadowPass()) return;
        if (state.flies > 0) {
            FlySwarm.submit(collector, poseStack, state.lightCoords,
                    state.ageInTicks, state.entityId, state.flies, state.flyRadius, state.flyLow,
                    state.flyHigh);
        }
        if (state.hasWounds && this.wounds != null) woundBlood(state);
        if (style == RigModel.Style.MENDED) {
            net.minecraft.world.phys.Vec3 vestBase = unformed ? null : anchor(state, "chest", 0f, -6f, 0f);
            net.minecraft.world.phys.Vec3 vestLamp = unformed ? null : anchor(state, "lamp", 0f, 0f, -0.8f);
            net.minecraft.world.phys.Vec3 vestBack = unformed ? null : anchor(state, "chest", 0f, -6f, 6.6f);
            MendedFx.render(state, poseStack, collector, camera, vestBase, vestLamp, vestBack);
        }
        if (style == RigModel.Style.SAINT) {
            net.minecraft.world.phys.Vec3 bulb = anchor(state, "heart", 0f, 0f, 0f);
            // Falls back to 58% of the box height when the rig has no heart bone.
            if (bulb == null) bulb = new net.minecraft.world.phys.Vec3(0, state.boundingBoxHeight * 0.58, 0);
            net.minecraft.world.phys.Vec3[] body = new net.minecraft.world.phys.Vec3[9];
            // Nine face anchors; a missing face bone leaves a null slot in the array.
            for (int i = 0; i < body.length; i++) body[i] = anchor(state, "face_" + i, 0f, -0.5f, -1.2f);
            SaintFx.renderSaint(state, poseStack, collector, camera, bulb, body);
            if (state.bleedLevel > 0 && state.dying <= 0) gutBlood(state);
        } else if (style == RigModel.Style.WATCHER && state.beamTargetId >= 0) {
            SaintFx.renderWatcher(state, poseStack, collector);
        }
        if (style == RigModel.Style.WATCHER && (state.action == 11
                || state.action == 12
                || state.action == 13)) {
            net.minecraft.world.phys.Vec3 hr = anchor(state, "hand_r", 0f, 2.6f, 0f);
            net.minecraft.world.phys.Vec3 hl = anchor(state, "hand_l", 0f, 2.6f, 0f);
            if (hr != null && hl != null)
                ReclaimFx.hands(state.x + hr.x, state.y + hr.y, state.z + hr.z,
                        state.x + hl.x, state.y + hl.y, state.z + hl.z, state.action);
            // u counts from a fixed point in the act clock. The eyes show for 60 ticks after it
            // and fade between u 48 and 58.
            float u = state.special - 244.0f;
            if (state.action == 12 && u > 0f && u < 60f) {
                net.minecraft.world.phys.Vec3 er = anchor(state, "head", -1.3f, -4.6f, -3.25f);
                net.minecraft.world.phys.Vec3 el = anchor(state, "head", 1.3f, -4.6f, -3.25f);
                if (er != null && el != null)
                    LaunchFx.watcherEyes(poseStack, collector, camera, er, el,
                            u, 1f - FxDraw.smooth((u - 48f) / 10f));
            }
        }
        if (style == RigModel.Style.WATCHER && state.action == 10
                && !ShaderCompat.shadowPass()) {
            net.minecraft.world.phys.Vec3 er = anchor(state, "head", -1.3f, -4.6f, -3.25f);
            net.minecraft.world.phys.Vec3 el = anchor(state, "head", 1.3f, -4.6f, -3.25f);
            if (er != null && el != null)
                LaunchFx.watcherEyes(poseStack, collector, camera, er, el, state.special);
        }
        if (style == RigModel.Style.GARDEN) {
            if (state.tetherTo != null) {
                net.minecraft.world.phys.Vec3 throatT = anchor(state, "face", 0f, 0f, -1f);
                if (throatT != null)
                    GardenerFx.tether(poseStack, collector, state.tetherTo, throatT,
                            state.tetherOut, state.lightCoords, state.time);
            }
            // Runs from submit but does its own throttle, probing at most once every 3 game ticks
            // per flower.
            drapePetals(state);
            if (state.tendrilCount > 0) {
                net.minecraft.world.phys.Vec3 throat = anchor(state, "heart", 0f, -4f, 0f);
                if (throat != null) {
                    FlowerFx.submit(poseStack, collector, throat, state);
                }
            }
            if (state.lashTo != null) {
                net.minecraft.world.phys.Vec3 lashHand = anchor(state, "hand_l", 0f, 4f, 0f);
                if (lashHand != null)
                    GardenerFx.lash(poseStack, collector, lashHand, state.lashTo,
                            state.lashOut, state.lashTaut, state.lightCoords, state.time);
            }
        }
        if (state.chainTo != null) {
            net.minecraft.world.phys.Vec3 socket = anchor(state, "hook_point", 0f, 1.2f, 0f);
            if (socket != null) {
                HookChain.submit(poseStack, collector, socket, state.chainTo,
                        state.chainOut, state.chainTaut, state.lightCoords, state.time);
            }
        }
        if (style == RigModel.Style.BROADCAST && state.move == 1 && state.dying <= 0) {
            // The static leaves from the screen face.
            net.minecraft.world.phys.Vec3 face = anchor(state, "head", 0f, -4f, -5.3f);
            if (face != null) {
                // The camera position relative to the creature's feet, which the static beam
                // receives along with the camera orientation.
                net.minecraft.world.phys.Vec3 cam = camera.pos.subtract(state.x, state.y, state.z);
                StaticBeam.submit(poseStack, collector, face, state.staticTo, cam,
                        camera.orientation, state.moveTime, state.entityId);
            }
        }
        if (state.laserTo != null && state.dying <= 0) {
            net.minecraft.world.phys.Vec3 mouth = anchor(state, "laser_tip", 0f, 0f, 0f);
            if (mouth != null) {
                net.minecraft.world.phys.Vec3 cam = camera.pos.subtract(state.x, state.y, state.z);
                SniperLaser.submit(poseStack, collector, mouth, state.laserTo, cam,
                        camera.orientation, state.time, state.laserPower);
            }
        }
        if (state.beamFrom != null && state.beamTo != null) {
            net.minecraft.world.phys.Vec3 from = state.beamFrom;
            // The beam root follows this frame's pose: a face bone if given, else between the hands.
            net.minecraft.world.phys.Vec3 hr = anchor(state, "hand_r", 0f, 3f, 0f);
            net.minecraft.world.phys.Vec3 hl = anchor(state, "hand_l", 0f, 3f, 0f);
            net.minecraft.world.phys.Vec3 faceMouth = (state.beamFace && state.beamBone != null)
                    ? anchor(state, state.beamBone, state.beamOffset[0], state.beamOffset[1], state.beamOffset[2])
                    : null;
            if (faceMouth != null) {
                from = faceMouth;
            } else if (hr != null && hl != null && !state.beamFace) {
                from = hr.add(hl).scale(0.5);
                // Remember the hand point on the Watcher, in world space.
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                net.minecraft.world.entity.Entity ringEnt = mc.level == null ? null : mc.level.getEntity(state.entityId);
                if (ringEnt instanceof net.zensalio.entity.TheWatcher ringStash) {
                    // Stored in world space by adding the feet position back, and stamped with the
                    // current game time.
                    ringStash.clientHands = from.add(state.x, state.y, state.z);
                    ringStash.clientHandsTime = ringEnt.level().getGameTime();
                }
            }
            net.minecraft.world.phys.Vec3 cam = camera.pos.subtract(state.x, state.y, state.z);
            ShadowBeam.submit(poseStack, collector, from, state.beamTo, cam,
                    camera.orientation, state.time, state.beamPower, state.beamOn, state.beamHell);
        }
    }

    /** Sample points on each petal segment (base, mid, tip), in bone pixels. */
    private static final float[][][] PETAL_POINTS = {
            {{-11, -4.5f, 3}, {0, -4.5f, 11}, {11, -4.5f, 19}, {-11, 0, 19}, {0, 0, 3}, {11, 0, 11}},
            {{-14, -2.3f, 4}, {0, -2.3f, 12}, {14, -2.3f, 21}, {-14, 2.3f, 21}, {0, 2.3f, 4}, {14, 2.3f, 12}},
            {{-12, -2.2f, 4}, {0, -2.2f, 11}, {12, -2.2f, 18}, {-9, 2.2f, 18}, {0, 2.2f, 4}, {12, 2.2f, 11}}};
    /**
     * Bone name suffixes by segment, so petal 2's tip is petal_2_tip.
     */
    private static final String[] PETAL_SEG = {"", "_mid", "_tip"};

    /** Every 3 ticks, probes each GreatFlower petal segment against the ground: a buried segment raises
     *  its aim, a clear one lowers it, and one resting just above solid ground holds. */
    private void drapePetals(CreepyRenderState state) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Found through the client level by id, because the state holds no entity reference.
        if (mc.level == null || !(mc.level.getEntity(state.entityId)
                instanceof net.zensalio.entity.GreatFlower gdn)) return;
        long now = mc.level.getGameTime();
        // The timestamp is kept on the flower, so the throttle holds per flower.
        if (now - gdn.clientPetalAt < 3L) return;
        gdn.clientPetalAt = now;
        net.minecraft.world.phys.Vec3 origin = new net.minecraft.world.phys.Vec3(state.x, state.y, state.z);
        for (int k = 0; k < 5; k++) {
            for (int seg = 0; seg < 3; seg++) {
                String bone = "petal_" + k + PETAL_SEG[seg];
                boolean drape = false, gift = false;
                for (float[] mp : PETAL_POINTS[seg]) {
                    net.minecraft.world.phys.Vec3 wp = anchor(state, bone, mp[0], mp[1], mp[2]);
                    if (wp == null) continue;
                    wp = wp.add(origin);
                    // A point counts as buried when there is solid ground 0.12 above it, and as
                    // resting when there is solid ground 0.3 below it.
                    if (solidAt(mc.level, wp.add(0, 0.12, 0))) drape = true;   // inside the ground
                    else if (solidAt(mc.level, wp.add(0, -0.3, 0))) gift = true; // resting just above it
                }
                int i = k * 3 + seg; // flat index: 3 segments per petal
                if (drape) gdn.clientPetalAim[i] = Math.min(1.3f, gdn.clientPetalAim[i] + 0.08f);
                else if (gift) { /* resting on the ground: hold */ }
                else gdn.clientPetalAim[i] = Math.max(0f, gdn.clientPetalAim[i] - 0.03f);
            }
        }
    }

    /** Is {@code p} inside a block's collision shape? */
    private static boolean solidAt(net.minecraft.world.level.Level level, net.minecraft.world.phys.Vec3 p) {
        net.minecraft.core.BlockPos bp = net.minecraft.core.BlockPos.containing(p);
        net.minecraft.world.level.block.state.BlockState bs = level.getBlockState(bp);
        if (bs.isAir()) return false;
        net.minecraft.world.phys.shapes.VoxelShape shape = bs.getCollisionShape(level, bp);
        if (shape.isEmpty()) return false;
        for (AABB box : shape.toAabbs()) if (box.move(bp).contains(p)) return true;
        return false;
    }

    /** Blood dripping from the Saint's guts, scaled by bleedLevel; at most once per creature per tick. */
    private final java.util.Map<Integer, Long> lastGutBlood = new java.util.HashMap<>();

    /**
     * Skipped while paused or with no level. With bleed level 1, each upper gut bone drips every 4
     * ticks in turn. Level 2 adds the lower pair, with every bone dripping every 2 ticks; level 3
     * drips from all four every tick, two drops each.
     */
    private void gutBlood(CreepyRenderState state) {
        net.minecraft.client.multiplayer.ClientLevel level = Minecraft.getInstance().level;
        if (level == null || Minecraft.getInstance().isPaused()) return;
        long now = level.getGameTime();
        Long prev = this.lastGutBlood.put(state.entityId, now);
        if (prev != null && prev == now) return; // already done this tick
        if (this.lastGutBlood.size() > 16) this.lastGutBlood.clear();
        net.minecraft.util.RandomSource rng = level.getRandom();
        int bleed = state.bleedLevel;
        String[] bones = {"guts_0_2", "guts_1_1", "guts_0_0", "guts_1_0"};
        float[] horizon = {3.0f, 2.0f, 0.0f, 0.0f};
        int every = bleed >= 3 ? 1 : (bleed == 2 ? 2 : 4);
        float yaw = state.bodyRot * net.minecraft.util.Mth.DEG_TO_RAD;
        // Unit vector of where the body faces. Example: a body yaw of 90 degrees gives fx = -1, fz
        // = 0.
        double fx = -net.minecraft.util.Mth.sin(yaw), fz = net.minecraft.util.Mth.cos(yaw); // where the body faces
        for (int i = 0; i < bones.length; i++) {
            // Staggers the bones: with every = 2, bones 0 and 2 drip on even ticks and bones 1 and
            // 3 on odd ones.
            if (now % every != i % every) continue;
            if (i >= 2 && bleed < 2) continue; // the lower pair only bleeds from level 2
            net.minecraft.world.phys.Vec3 at = anchor(state, bones[i], 0.0f, horizon[i], 0.0f);
            if (at == null) continue;
            int n = (bleed >= 3 ? 2 : 1) + (state.reelHeave > 0.3f ? 5 : 0);
            for (int k = 0; k < n; k++) {
                // The lower pair is pushed forward harder, and more when the body heaves.
                double push = i >= 2
                        ? 0.05 + state.reelHeave * 0.18
                        : 0.01;
                double vx = fx * push * rng.nextDouble() + (rng.nextDouble() - 0.5D) * 0.03D;
                double vz = fz * push * rng.nextDouble() + (rng.nextDouble() - 0.5D) * 0.03D;
                level.addParticle(net.zensalio.ModRegistry.BLOOD_DROP.get(),
                        state.x + at.x, state.y + at.y, state.z + at.z,
                        vx, -0.02D - rng.nextDouble() * 0.05D, vz);
            }
        }
    }

    /** Wound blood: a spray burst from each freshly hit wound, plus a drip from every open wound
     *  at most once per creature per tick. */
    private final java.util.Map<Integer, Long> lastWoundBlood = new java.util.HashMap<>();

    /**
     * Plays fresh-hit sprays first, then the steady drip. The sprays are consumed on the entity,
     * so they are not limited by the per-tick map; the drip runs at most once per creature per
     * game tick.
     */
    private void woundBlood(CreepyRenderState state) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel level = mc.level;
        if (level == null || mc.isPaused()) return;
        net.minecraft.util.RandomSource rng = level.getRandom();
        float[] press = new float[11], drip = new float[3];
        // fresh-hit spray, once per pending bit
        if (state.woundSpray != 0 && level.getEntity(state.entityId)
                instanceof net.zensalio.entity.Act2Creature hit) {
            // Only bits set both in the state and still on the entity play, and they are cleared
            // on the entity at once, so each hit sprays once even if several frames fall in the
            // same tick.
            int mask = hit.clientWoundSpray & state.woundSpray;
            hit.clientWoundSpray &= ~mask; // consumed
            for (int i = 0; i < 6; i++) {
                // placeWound fills the first three slots with a surface point and the next three
                // with a direction; a tip three pixels along that direction gives the spray its
                // heading.
                if ((mask & (1 << i)) == 0 || !placeWound(state.wounds[i], press)) continue;
                String bone = this.wounds.bone(net.zensalio.entity.Wounds.region(state.wounds[i]));
                net.minecraft.world.phys.Vec3 mouth = anchor(state, bone, press[0], press[1], press[2]);
                net.minecraft.world.phys.Vec3 tip = anchor(state, bone,
                        press[0] + press[3] * 3f, press[1] + press[4] * 3f, press[2] + press[5] * 3f);
                if (mouth == null || tip == null) continue;
                net.minecraft.world.phys.Vec3 dir = tip.subtract(mouth).normalize();
                int sev = net.zensalio.entity.Wounds.severity(state.wounds[i]);        // bigger wound, bigger burst
                // Example: severity 2 gives 13 particles, every third a trail, plus one mist puff
                // because severity is at least 2.
                int n = 5 + sev * 4;
                for (int k = 0; k < n; k++) {
                    double sp = 0.07D + rng.nextDouble() * (0.08D + 0.05D * sev);
                    level.addParticle(k % 3 == 0
                                    ? net.zensalio.ModRegistry.BLOOD_TRAIL.get()
                                    : net.zensalio.ModRegistry.BLOOD_DROP.get(),
                            state.x + mouth.x, state.y + mouth.y, state.z + mouth.z,
                            dir.x * sp + (rng.nextDouble() - 0.5D) * 0.06D,
                            dir.y * sp + 0.04D + rng.nextDouble() * 0.05D,
                            dir.z * sp + (rng.nextDouble() - 0.5D) * 0.06D);
                }
                if (sev >= 2) level.addParticle(net.zensalio.ModRegistry.BLOOD_MIST.get(),
                        state.x + mouth.x + dir.x * 0.1D, state.y + mouth.y + dir.y * 0.1D,
                        state.z + mouth.z + dir.z * 0.1D, dir.x * 0.02D, 0.01D, dir.z * 0.02D);
            }
        }
        // steady drip from every open wound
        long now = level.getGameTime();
        Long prev = this.lastWoundBlood.put(state.entityId, now);
        if (prev != null && prev.longValue() == now) return; // already done this tick
        if (this.lastWoundBlood.size() > 32) this.lastWoundBlood.clear();
        for (int i = 0; i < 6; i++) {
            int code = state.wounds[i];
            int sev = net.zensalio.entity.Wounds.severity(code);
            if (code == 0) continue;
            // Example: severity 2 at hurt 0.5 gives round(14 × 0.75) = 11 ticks between drops;
            // full hurt halves the base, and the result is never below 2.
            int baseEvery = sev >= 3 ? 5 : (sev == 2 ? 14 : 38); // ticks per drop by severity
            int every = Math.max(2, Math.round(baseEvery * (1f - 0.5f * state.hurt))); // faster while hurt
            // Offsetting by slot and entity id staggers the drops, so wounds and creatures do not
            // all drip on the same tick.
            if ((now + i * 7L + state.entityId) % every != 0L) continue;
            if (!placeWound(code, press)) continue;
            // WoundSurface.dripPoint derives the drip point from the placed wound and that slot's
            // interpolated run value.
            WoundSurface.dripPoint(press, state.woundRun[i], drip);
            net.minecraft.world.phys.Vec3 part = anchor(state,
                    wounds.bone(net.zensalio.entity.Wounds.region(code)), drip[0], drip[1], drip[2]);
            if (part == null) continue;
            level.addParticle(net.zensalio.ModRegistry.BLOOD_TRAIL.get(),
                    state.x + part.x, state.y + part.y, state.z + part.z,
                    (rng.nextDouble() - 0.5) * 0.01,
                    -0.02D - rng.nextDouble() * 0.03D,
                    (rng.nextDouble() - 0.5) * 0.01);
        }
    }

    /** Places a wound on its bone's surface into {@code press}; false if the bone is missing or hidden. */
    private boolean placeWound(int code, float[] press) {
        // Code 0 means no wound and returns false without a lookup.
        String bone = code == 0 ? null : this.wounds.bone(net.zensalio.entity.Wounds.region(code));
        ModelPart part = bone == null ? null : this.getModel().opt(bone);
        return part != null && part.visible && WoundSurface.place(part, code, press);
    }

    /** Feet-relative point for a bone offset, reproducing this frame's body transform
     *  (via {@link RigModel}.translateTo()). */
    private net.minecraft.world.phys.Vec3 anchor(CreepyRenderState state, String bone,
                                                 float px, float py, float pz) {
        if (this.getModel().opt(bone) == null) return null;
        // Rebuilds the living-entity transform in the same order the renderer applies it: entity
        // scale, body yaw, the death fall, the (-1, -1, 1) flip, this.scale(), then the -1.501 lift.
        // Any change to that order or to scale() must be kept in step here, or every anchored
        // effect drifts off its bone.
        com.mojang.blaze3d.vertex.PoseStack ps = new com.mojang.blaze3d.vertex.PoseStack();
        ps.scale(state.scale, state.scale, state.scale);
        ps.rotateDegrees(com.mojang.math.Axis.YP, 180.0f - state.bodyRot);
        ps.rotateDegrees(Axis.ZP, vanillaFall(state) * 90f);
        ps.scale(-1.0f, -1.0f, 1.0f);
        this.scale(state, ps); // the body posture, so anchors follow it
        ps.translate(0.0f, -1.501f, 0.0f);
        this.getModel().translateTo(bone, ps);
        org.joml.Vector3f v = ps.last().pose()
                .transformPosition(px / 16f, py / 16f, pz / 16f, new org.joml.Vector3f());
        return new net.minecraft.world.phys.Vec3(v.x, v.y, v.z);
    }

    @Override
    public boolean shouldRender(T entity, net.minecraft.client.renderer.culling.Frustum frustum,
                                double x, double y, double z, float partialTicks) {
        // Creatures with beams, chains or big effects keep rendering while those play.
        if (entity instanceof net.zensalio.entity.TheWatcher wb && wb.getAction() == 7) return true;
        if (entity instanceof net.zensalio.entity.FlatwoodsMonster fwb && fwb.beamTarget() != null) return true;
        if (entity instanceof net.zensalio.entity.Broadcast bcm && bcm.currentMove() == 1) return true;
        if ((entity instanceof net.zensalio.entity.HollowSaint s
                && (s.isTransforming() || s.isDeadOrDying() || SaintFx.bursting(s.getId())))
                || entity instanceof net.zensalio.entity.TheGardener) return true;
        if (entity instanceof net.zensalio.entity.InfectedSniper snv && snv.laserTarget() != null) return true;
        if (entity instanceof net.zensalio.entity.TheMended tm && (tm.isRising() || tm.isDeadOrDying()
                || tm.currentAct() == 13 || tm.currentAct() == 2 || tm.beamTarget() != null)) return true;
        return super.shouldRender(entity, frustum, x, y, z, partialTicks);
    }

    @Override
    protected boolean affectedByCulling(T entity) {
        // Bosses, active beams and dying creatures are never culled.
        boolean hollowBoss = entity instanceof net.zensalio.entity.TheMended;
        boolean roomWalker = entity instanceof net.zensalio.entity.HollowSaint
                || entity instanceof net.zensalio.entity.TheGardener
                || entity instanceof net.zensalio.entity.TheWatcher w && w.getAction() == 7
                || entity instanceof net.zensalio.entity.FlatwoodsMonster fw && fw.beamTarget() != null;
        boolean broadcasting = entity instanceof net.zensalio.entity.Broadcast bc && bc.currentMove() == 1;
        boolean dying = entity instanceof net.zensalio.entity.CreepypastaEntity c && c.isDeadOrDying();
        if (hollowBoss || roomWalker || broadcasting || dying) return false;
        return super.affectedByCulling(entity);
    }

    @Override
    protected void scale(CreepyRenderState state, PoseStack poseStack) {
        super.scale(state, poseStack);
        float d = state.dying;
        float t = state.time;
        boolean alive = d <= 0;

        // Emerging: rises out of the ground, shaking and tilted, while alive.
        if (state.emerge < 1f && alive) {
            float p = smooth(state.emerge);
            float jitter = (1f - p);
            // Example: at emerge 0.5, smooth gives 0.5, so the body sits half of (height + 0.3)
            // below, tilted -9.5 degrees with a ±3 degree wobble. The sideways jitter changes once
            // per tick.
            poseStack.translate((hash((float) Math.floor(t)) - 0.5f) * 0.06f * jitter,
                    (1f - p) * (state.boundingBoxHeight + 0.3f), 0f);
            poseStack.rotateDegrees(Axis.XP,
                    -38f * (1f - p) * (1f - p) + Mth.sin(t * 1.3f) * 6f * (1f - p));
        }
        // Sinking into the floor while burrowing.
        if (state.sink > 0f && alive) {
            // Example: halfway down, at sink 0.5, the shake peaks at 0.04 blocks.
            float shake = state.sink * (1f - state.sink) * 4f * 0.04f; // strongest halfway down
            float fr = (float) Math.floor(t);
            poseStack.translate((hash(fr) - 0.5f) * shake, state.sink * (state.boundingBoxHeight + 0.25f),
                    (hash(fr + 3f) - 0.5f) * shake);
        }
        switch (style) {
            case NEIGHBOR -> {
                if (alive && state.peek >= 0) {
                    // The head rises from 0.85 below to its place over 14 ticks, then ducks 1.4
                    // down over 7 ticks.
                    float r = 1f - smooth(phase(state.peek, 0, 14));            // rise
                    float duck = state.peekDuck >= 0 ? smooth(phase(state.peekDuck, 0, 7)) : 0f; // then duck back
                    poseStack.translate(0f, r * 0.85f + duck * 1.4f, 0f);
                }
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    // Example: with a dyingTotal of 60, the body sinks 2.2 blocks and flattens to
                    // 40% width between ticks 44 and 59.
                    float k = smooth(phase(d, 44, state.dyingTotal - 1));
                    poseStack.translate(0f, k * 2.2f, 0f);
                    float flat = 1f - k * 0.6f;
                    poseStack.scale(flat, 1f, flat);
                }
            }
            case SHEPHERD -> {
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    fade(state, poseStack, 15f);
                }
            }
            case CRAWLER -> {                             // bursts
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    // Over the last 6 ticks of death the body shrinks to 10% size.
                    float pop = 1f - smooth(phase(d, state.dyingTotal - 6f, state.dyingTotal)) * 0.9f;
                    poseStack.scale(pop, pop, pop);
                }
            }
            case MOTHER -> {                              // falls forward
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    // Tips 78 degrees forward between death ticks 68 and 84, then shrinks over the
                    // last 8.
                    poseStack.rotateDegrees(Axis.XP, -78f * smooth(phase(d, 68, 84)));
                    fade(state, poseStack, 8f);
                }
            }
            case BROADCAST -> {                           // crushed flat
                if (alive) {
                    float frame = (float) Math.floor(t / 2f);   // 2-tick steps
                    // The jitter holds for a 2-tick step; a step jumps only when its hash is above
                    // 0.85.
                    if (hash(frame) > 0.85f) {
                        poseStack.translate((hash(frame + 5f) - 0.5f) * 0.15f, 0f,
                                (hash(frame + 9f) - 0.5f) * 0.15f);
                    }
                } else {
                    cancelVanillaFall(state, poseStack);
                    // squashes first, then shrinks away
                    float chew = smooth(phase(d, state.dyingTotal - 16, state.dyingTotal - 8));
                    float gone = smooth(phase(d, state.dyingTotal - 8, state.dyingTotal));
                    poseStack.translate(0f, -chew * 1.0f, 0f);
                    poseStack.scale(1f - gone * 0.97f, 1f - chew * 0.97f, 1f - gone * 0.97f);
                }
            }
            case CHILD -> {
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    fade(state, poseStack, 15f);
                }
            }
            case HYMNAL -> {                             // hovers, and rises away on death
                if (alive) {
                    poseStack.translate(0f, -0.35f - Mth.sin(t * 0.10f) * 0.08f, 0f);
                } else {
                    cancelVanillaFall(state, poseStack);
                    float rise = smooth(phase(d, 10f, state.dyingTotal));
                    poseStack.translate(0f, -0.35f - rise * 3.0f, 0f);
                    fade(state, poseStack, 12f);
                }
            }
            case UNDER -> {
                // In a bed mode the depth comes only from bedDepth, and the rest of this branch is
                // skipped.
                if (state.bedMode != 0 && alive) {
                    poseStack.translate(0f, bedDepth(state), 0f);
                    break;
                }
                // Alive, special 0 puts it 2.15 blocks down and special 1 fully up; dying, it
                // sinks back between tick 10 and 5 ticks before the end.
                float b = alive ? 1f - smooth(state.special) : smooth(phase(d, 10f, state.dyingTotal - 5f));
                if (alive && state.move == 2)
                    b = Math.max(b, net.zensalio.entity.TheUnderneath.burrowSink(state.moveTime));
                if (!alive) cancelVanillaFall(state, poseStack);
                poseStack.translate(0f, b * 2.15f, 0f);
            }
            case SAINT -> {
                // Rising from below, shaking until it is up.
                if (alive && state.rise > 0f) {
                    // Rises from 5.8 blocks down, with a shake that appears once the rise has
                    // begun.
                    float up = HollowSaint.riseProgress(state.rise);
                    float seep = (1f - up) * (up > 0f ? 0.05f : 0f);
                    poseStack.translate((hash((float) Math.floor(t)) - 0.5f) * seep,
                            (1f - up) * 5.8f,
                            (hash((float) Math.floor(t) + 3f) - 0.5f) * seep);
                }
                // Transforming: lifts and shakes.
                if (alive && state.action == 3) {
                    float k = state.special;
                    float rise = saintRise(k);
                    float yank = phase(k, 0.15f, 0.78f) * (1f - phase(k, 0.80f, 0.90f));
                    float fr = (float) Math.floor(t);
                    poseStack.translate((hash(fr) - 0.5f) * yank * 0.06f, -rise * 1.1f,
                            (hash(fr + 3f) - 0.5f) * yank * 0.06f);
                }
                // Death: thrashes, is lifted and dragged, then shrinks away.
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    float lift = HollowSaint.deathLift(d);
                    // Flinch strength sums several death-phase ramps; the noise changes every 2
                    // ticks.
                    float flinch = phase(d, 30f, 60f) * 0.04f + phase(d, HollowSaint.HAND_GRAB, HollowSaint.HAND_GRAB + 4f) * 0.10f
                            + HollowSaint.escape(d) * 0.12f + HollowSaint.yank(d) * 0.15f;
                    float fr = (float) Math.floor(t * 0.5f);
                    poseStack.translate((hash(fr) - 0.5f) * flinch, -lift,
                            (hash(fr + 3f) - 0.5f) * flinch);
                    float sway = phase(d, 150f, 196f);
                    poseStack.rotateDegrees(Axis.XP, Mth.sin(d * 0.9f) * 6f * sway);
                    poseStack.rotateDegrees(Axis.ZP, Mth.sin(d * 0.7f) * 5f * sway);
                    // Shrinks to nothing over death ticks 196 to 200.
                    float pixel = 1f - smooth(phase(d, 196f, 200f));
                    poseStack.scale(pixel, pixel, pixel);
                }
            }
            case WATCHER -> {
                if (state.hanging) {
                    poseStack.translate(0f, -2.6f, 0f);
                    poseStack.rotateDegrees(Axis.ZP, 180f);   // head down
                    break;
                }
                if (state.action == 3) {
                    // Tilts only while the sine is positive, reaching the full 28 degrees once it
                    // passes 0.5.
                    float hipcock = smooth(Mth.clamp(Mth.sin(t * 0.05f) * 2f, 0f, 1f));
                    poseStack.rotateDegrees(Axis.ZP, 28f * hipcock);
                    break;
                }
                if (state.action == 4) poseStack.translate(0f, 0.75f, 0f);
            }
            case ANTLER -> {
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    fade(state, poseStack, 8f);
                }
            }
            case ACT2 -> {
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    fade(state, poseStack, 10f);
                }
            }
            case MENDED -> {
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    fade(state, poseStack, 26f);
                }
            }
            case GARDEN -> {
                // A devoured Gardener only cancels the vanilla fall, a rooted one fades, and any
                // other crumbles and sinks.
                if (!alive && state.devoured) {
                    cancelVanillaFall(state, poseStack);
                    break;
                }
                if (!alive && state.rooted) {
                    cancelVanillaFall(state, poseStack);
                    fade(state, poseStack, 10f);
                    break;
                }
                if (!alive) {
                    cancelVanillaFall(state, poseStack);
                    // crumbles and sinks into the ground, then fades
                    float k = smooth(phase(d, Math.min(70f, state.dyingTotal * 0.55f), state.dyingTotal - 1f));
                    float crumble = k * (1f - k) * 4f * 0.035f;
                    float fr = (float) Math.floor(t * 0.5f);
                    poseStack.translate((hash(fr) - 0.5f) * crumble, k * 2.3f,
                            (hash(fr + 3f) - 0.5f) * crumble);
                    fade(state, poseStack, 10f);
                }
            }
        }
        // Slow breathing for everything alive except the Watcher.
        float breathe = style != RigModel.Style.WATCHER && alive ? Mth.sin(t * 0.08f) * 0.012f : 0f;
        poseStack.scale(scaleX + breathe, scaleY - breathe * 0.5f, scaleZ + breathe);
    }

    /** Shrinks away over the last {@code total} ticks of death. */
    private static void fade(CreepyRenderState state, PoseStack poseStack, float total) {
        float k = smooth(phase(state.dying, state.dyingTotal - total, state.dyingTotal));
        float s = 1f - k * 0.95f;
        poseStack.scale(s, s, s);
    }

    /** Undo vanilla's death-fall rotation so the custom death animations own the pose. */
    private static void cancelVanillaFall(CreepyRenderState state, PoseStack poseStack) {
        poseStack.rotateDegrees(Axis.ZP, -vanillaFall(state) * 90f);
    }

    private static float vanillaFall(CreepyRenderState state) {
        // Mirrors vanilla's death-fall angle, as a share of 90 degrees: sqrt((deathTime - 1) / 20 *
        // 1.6), capped at 1. For example, deathTime 5 gives raw 0.32, fall about 0.566 and -50.9
        // degrees; from deathTime 13.5 on, the fall is capped at 1, a full 90 degrees. While
        // alive, vanillaDeath is 0, raw is negative and nothing is rotated.
        float raw = (state.vanillaDeath - 1f) / 20f * 1.6f;
        float fall = raw <= 0f ? 0f : Mth.sqrt(raw);
        if (fall > 1f) {
            fall = 1f;
        }
        return fall;
    }

    /** How deep under the floor the Underneath sits in each bed mode, by bed time. */
    private static float bedDepth(CreepyRenderState s) {
        float tt = s.bedTime;
        switch (s.bedMode) {
            case 1 -> {
                float mouse = 0f;
                for (float knock : new float[]{2f, 13f, 24f}) { // three knocks
                    float kt = tt - knock;
                    if (kt > 0f && kt < 3f) mouse -= Mth.sin(kt / 3f * Mth.PI) * 0.08f;
                }
                float over = smooth(phase(tt, 24f, 44f));
                float peek = smooth(phase(tt, 60f, 90f));
                float y = Mth.lerp(over, 2.6f, 2.0f);
                y = Mth.lerp(peek, y, 1.05f);
                return y + mouse + (Mth.sin(s.time * 0.05f) * 0.03f) * over;
            }
            case 2 -> {
                float seat = 7f;
                if (tt < seat)
                    return Mth.lerp(smooth(tt / seat), 1.05f, 0.95f);
                float dive = Math.min(1f, (tt - seat) / 34f);
                return 0.95f + smooth(dive) * 1.75f;
            }
            default -> {
                return 2.7f + Math.min(1f, tt / 70f);
            }
        }
    }

    /** Linear 0..1 ramp between {@code start} and {@code end}. */
    private static float phase(float t, float start, float end) {
        return Mth.clamp((t - start) / (end - start), 0f, 1f);
    }

    /** Smoothstep easing: gentle acceleration out of a pose instead of a robotic linear ramp. */
    private static float smooth(float x) {
        x = Math.max(0f, Math.min(1f, x));
        return x * x * (3f - 2f * x);
    }

    /** Stable 0..1 noise per input value. */
    private static float hash(float n) {
        double x = Math.sin(n * 12.9898) * 43758.5453;
        return (float) (x - Math.floor(x));
    }
}
