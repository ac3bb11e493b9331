/*
 * Renders the aquatic beasts: squid, fish, pufferfish, tropical fish, dolphin, turtle, axolotl,
 * guardian and nautilus, each a subclass of HollowBeastRenderer. Each extractBeast copies live
 * entity values into a BeastRenderState, and setupRotations, scale, getModelTint and submit later
 * read them back to pose and tint the shared rig. The shared helpers smooth and bellyUp ease a
 * death roll in over a set number of death ticks. Flag bits written at extract time choose the
 * branches: bit 1 stranded, 2 swimming, 4 egg, 8 laying. The guardian adds a custom-geometry beam,
 * and the nautilus adds a layer that draws vanilla saddle and armour.
 */
package net.zensalio.client.beast;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.animal.nautilus.NautilusArmorModel;
import net.minecraft.client.model.animal.nautilus.NautilusSaddleModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.NautilusRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.dolphin.Dolphin;
import net.minecraft.world.entity.animal.fish.Pufferfish;
import net.minecraft.world.entity.animal.fish.Salmon;
import net.minecraft.world.entity.animal.fish.TropicalFish;
import net.minecraft.world.entity.animal.nautilus.AbstractNautilus;
import net.minecraft.world.entity.animal.nautilus.ZombieNautilus;
import net.minecraft.world.entity.animal.nautilus.ZombieNautilusVariant;
import net.minecraft.world.entity.animal.squid.GlowSquid;
import net.minecraft.world.entity.animal.squid.Squid;
import net.minecraft.world.entity.animal.turtle.Turtle;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zensalio.ZensaLio;
import net.zensalio.client.CreepyRenderState;
import net.zensalio.client.model.Aquatics;
import net.zensalio.client.model.BeastAnimator;
import net.zensalio.client.model.BeastMeshes;
import net.zensalio.client.model.RigModel;

/**
 * Render classes for the aquatic beasts.
 *
 * <p>{@link BeastRenderState#flags} bit {@code 1} marks a beast that is
 * out of the water, set at extract time.</p>
 */
public final class WaterRenderers {
	/**
	 * Holds only static helpers and nested renderers, so it is never instantiated.
	 */
	private WaterRenderers() {}

	/** Hermite smoothing of a 0..1 factor, for eased pose blends. */
	static float smooth(float x) {
		// Clamping first keeps the cubic inside 0..1. For x = 0.25 the result is 0.0625 * 2.5 =
		// 0.15625, and 0.5 maps to 0.5.
		x = Mth.clamp(x, 0, 1);
		return x * x * (3 - 2 * x);
	}

	/**
	 * Rolls a dying creature belly-up, easing the roll in over the given ticks.
	 *
	 * @param s      beast state with {@code death} and {@code deathSide}
	 * @param poseStack current pose
	 * @param h      pivot height of the roll
	 * @param ticks  death ticks over which the roll eases in
	 */
	static void bellyUp(BeastRenderState s, PoseStack poseStack, float h, float ticks) {
		// Nothing happens before death ticks start. Translating up, rotating and translating back
		// makes the roll turn about a point h above the current origin. With death 5 and ticks 10,
		// k = smooth(0.5) = 0.5, so the roll is 90 degrees, signed by deathSide.
		if (s.death > 0) {
			float k = WaterRenderers.smooth(s.death / ticks);
			poseStack.translate(0, h, 0);
			poseStack.rotateDegrees(Axis.ZP, 180 * k * s.deathSide);
			poseStack.translate(0, -h, 0);
		}
	}

	/** Squid and glow squid. */
	public static class SquidRenderer<T extends Squid> extends HollowBeastRenderer<T> {
		/**
		 * Picks the glow squid's layer, mesh and name in the constructor, and gates the glow-only
		 * branches in extractBeast and getBlockLightLevel.
		 */
		private final boolean glow;

		public SquidRenderer(EntityRendererProvider.Context context, boolean glow) {
			super(context,
				glow ? BeastRegistry.GLOW_SQUID : BeastRegistry.SQUID,
				glow ? BeastMeshes.GLOW_SQUID_BONES : BeastMeshes.SQUID_BONES,
				new Aquatics.Squid(),
				glow ? "hollow_glow_squid" : "hollow_squid",
				1f, 0.7f, 0.4f);
			this.glow = glow;
			this.core.fall = BeastCore.Fall.OWN;
		}

		@Override
		protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
			// Interpolates tentacle angle, body pitch and body yaw between the last two ticks.
			// pose2 and special are applied as rotations in setupRotations.
			s.pose = Mth.lerp(partialTick, entity.oldTentacleAngle, entity.tentacleAngle);
			s.pose2 = Mth.lerp(partialTick, entity.xBodyRotO, entity.xBodyRot);
			s.special = Mth.lerp(partialTick, entity.zBodyRotO, entity.zBodyRot);
			if (this.glow && entity instanceof GlowSquid g) {
				// glow dims while the glow squid is darkened after a hit
				s.glowBoost = 1 - Mth.clamp(g.getDarkTicksRemaining() / 10f, 0, 1) * 0.85f;
				s.eyeTint = 0xFF90FFF0;
			} else {
				s.eyeTint = 0xFFFFD890;
			}
		}

		/** The glow squid lights itself, less so while darkened. */
		@Override
		protected int getBlockLightLevel(T entity, BlockPos pos) {
			if (this.glow && entity instanceof GlowSquid g) {
				int level = (int) Mth.clampedLerp(1.0F - g.getDarkTicksRemaining() / 10.0F, 0.0F, 15.0F);
				// A full level of 15 is returned as is, and any lower level is raised to the light
				// the superclass reports.
				return level == 15 ? 15 : Math.max(level, super.getBlockLightLevel(entity, pos));
			}

			return super.getBlockLightLevel(entity, pos);
		}

		@Override
		protected void setupRotations(CreepyRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
			var s = (BeastRenderState) state;
			// pivot about the body centre, lower for babies
			float up = s.isBaby ? 0.25f : 0.5f;
			poseStack.translate(0, up, 0);
			poseStack.rotateDegrees(Axis.YP, 180 - bodyRot);
			poseStack.rotateDegrees(Axis.XP, s.pose2);
			poseStack.rotateDegrees(Axis.YP, s.special);
			if (s.death > 0) {
				// Adds a pitch of up to 160 degrees over 14 death ticks. At death 7 it is 160 *
				// smooth(0.5) = 80 degrees.
				poseStack.rotateDegrees(Axis.XP, 160 * WaterRenderers.smooth(s.death / 14f));
			}
			// This shift comes after all the rotations, so it moves along the rotated axes.
			poseStack.translate(0, s.isBaby ? -0.6f : -1.2f, 0);
		}
	}

	/**
	 * Generic fish — tail wag on the yaw, flops on its side on land and
	 * rolls belly-up on death; salmon scale by variant.
	 */
	public static class FishRenderer<T extends Mob> extends HollowBeastRenderer<T> {
		/** Belly-up pivot height, scaled by the fish's size. */
		private final float centre;

		public FishRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer, String[][] bones, BeastAnimator animator, String name, float shadow, float centre) {
			super(context, layer, bones, animator, name, 1f, shadow, 0.1f);
			this.centre = centre;
			this.core.fall = BeastCore.Fall.OWN;
		}

		@Override
		protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
			// Bit 1 is set when the fish is out of water, and setupRotations reads it through
			// has(1).
			s.flags = entity.isInWater() ? 0 : 1;
			// Only salmon vary in size: SMALL gives 0.5, LARGE gives 1.5 and any other variant
			// gives 1. Every other fish uses 1.
			float size = switch (entity) {
				case Salmon salmon -> switch (salmon.getVariant()) {
					case SMALL -> 0.5f;
					case LARGE -> 1.5f;
					default -> 1f;
				};
				default -> 1f;
			};
			// Stored once so that scale() and the belly-up pivot both use the same factor.
			s.size = size;
			s.eyeTint = 0xFFE8F0FF;
		}

		@Override
		protected void setupRotations(CreepyRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
			// The parent's rotations come first, and the wag, flop and roll below stack on top of
			// them.
			super.setupRotations(state, poseStack, bodyRot, entityScale);
			var s = (BeastRenderState) state;
			boolean land = s.has(1);
			float amp = land ? 1.3f : 1f;
			float speed = land ? 1.7f : 1f;
			// The wag stops once death ticks start, leaving only the belly-up roll.
			if (s.death <= 0) {
				// tail wag on the yaw, wider and faster when stranded
				poseStack.rotateDegrees(Axis.YP, amp * 4.3f * Mth.sin(speed * 0.6f * s.ageInTicks));
			}
			// A stranded fish lies at 90 degrees on its side and never rolls belly-up, so only one
			// of the two poses applies.
			if (land) {
				// flop on the side
				poseStack.translate(0.1f, 0.1f, -0.1f);
				poseStack.rotateDegrees(Axis.ZP, 90);
			} else {
				// The pivot scales with size: a centre of 0.2 on a large salmon rolls about 0.3.
				WaterRenderers.bellyUp(s, poseStack, this.centre * s.size, 10);
			}
		}

		@Override
		protected void scale(CreepyRenderState state, PoseStack poseStack) {
			// The size factor multiplies whatever scale the parent applied, so a small salmon ends
			// up at half.
			super.scale(state, poseStack);
			float k = ((BeastRenderState) state).size;
			poseStack.scale(k, k, k);
		}
	}

	/** Pufferfish — eased puff swell, floats belly-up on death. */
	public static class PufferfishRenderer extends HollowBeastRenderer<Pufferfish> {
		public PufferfishRenderer(EntityRendererProvider.Context context) {
			super(context, BeastRegistry.PUFFERFISH, BeastMeshes.PUFFERFISH_BONES, new Aquatics.Pufferfish(), "hollow_pufferfish", 1f, 0.2f, 0.25f);
			this.core.fall = BeastCore.Fall.OWN;
		}

		@Override
		protected void extractBeast(Pufferfish entity, BeastRenderState s, float partialTick) {
			// two eased puff stages, each worth half the swell
			int puff = entity.getPuffState();
			// Tick count plus partial tick gives a continuous time base for both eases.
			float now = entity.tickCount + partialTick;
			// The first stage is requested at puff state 1 or more and the second at 2. Each term
			// is weighted by 0.5 and keyed by the entity id and its slot, 0 or 1.
			s.pose = 0.5f * ease(entity.getId(), 0, puff >= 1, 3f, now)
					 + 0.5f * ease(entity.getId(), 1, puff >= 2, 3f, now);
			s.flags = entity.isInWater() ? 0 : 1;
			s.eyeTint = 0xFFFFF0A0;
		}

		@Override
		protected float getShadowRadius(CreepyRenderState state) {
			// The shadow grows with the swell: 0.1 when deflated, 0.2 at half and 0.3 when fully
			// puffed.
			return 0.1f + 0.2f * ((BeastRenderState) state).pose;
		}

		@Override
		protected void setupRotations(CreepyRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
			var s = (BeastRenderState) state;
			// gentle bob
			poseStack.translate(0, Mth.cos(s.ageInTicks * 0.05f) * 0.08f, 0);
			super.setupRotations(state, poseStack, bodyRot, entityScale);
			if (s.has(1)) {
				// Out of water the fish lies on its side, and the dying roll is applied only in
				// water.
				poseStack.translate(0.1f, 0.1f, 0.0f);
				poseStack.rotateDegrees(Axis.ZP, 90);
			} else {
				// floats belly-up on death
				WaterRenderers.bellyUp(s, poseStack, 0.25f, 10);
			}
		}
	}

	/** Both tropical variants from one entity — the variant picks model, texture and marks. */
	public static class TropicalRenderer extends HollowBeastRenderer<TropicalFish> {
		/**
		 * small is the model the superclass built from TROPICAL_A. large is baked here from
		 * TROPICAL_B with its own Fish animator.
		 */
		private final RigModel small, large;
		private final Identifier[] textures = {
			ZensaLio.id("textures/entity/beast/hollow_tropical_a.png"),
			ZensaLio.id("textures/entity/beast/hollow_tropical_b.png")
		};

		public TropicalRenderer(EntityRendererProvider.Context context) {
			super(context, BeastRegistry.TROPICAL_A, BeastMeshes.TROPICAL_A_BONES, new Aquatics.Fish(), "hollow_tropical_a", 1f, 0.15f, 0.1f);
			this.small = this.getModel();
			this.large = new RigModel(context.bakeLayer(BeastRegistry.TROPICAL_B), BeastMeshes.TROPICAL_B_BONES, new Aquatics.Fish());
			this.core.fall = BeastCore.Fall.OWN;
			this.overlays(1);
		}

		@Override
		protected void extractBeast(TropicalFish entity, BeastRenderState s, float partialTick) {
			var pattern = entity.getPattern();
			// Only the LARGE base counts as the b shape, and every other base uses the a shape.
			boolean b = pattern.base() == TropicalFish.Base.LARGE;
			s.alt = b; // picks the model in submit
			s.texture = this.textures[b ? 1 : 0];
			// The marks file name is built from the shape letter and the pattern's serialized
			// name, so a large-base fish gives hollow_tropical_b_marks_ followed by that name.
			s.overlay[0] = ZensaLio.id("textures/entity/beast/hollow_tropical_" + (b ? "b" : "a") + "_marks_" + pattern.getSerializedName() + ".png");
			// The pattern colour tints the marks overlay, separately from the base tint returned
			// by getModelTint.
			s.overlayColor[0] = entity.getPatternColor().getTextureDiffuseColor();
			// the base colour tints the whole model
			s.woolColor = entity.getBaseColor().getTextureDiffuseColor();
			s.flags = entity.isInWater() ? 0 : 1;
			s.noGlow = b;
		}

		@Override
		public void submit(CreepyRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
			// One renderer serves both shapes, so the model field is reassigned on every submit
			// before the parent draws. Without this, the shape chosen last would be drawn for
			// every fish.
			this.model = state.alt ? this.large : this.small;
			super.submit(state, poseStack, collector, camera);
		}

		@Override
		protected int getModelTint(CreepyRenderState state) {
			// Reads woolColor, which extractBeast fills from the base colour.
			return ((BeastRenderState) state).woolColor;
		}

		@Override
		protected void setupRotations(CreepyRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
			super.setupRotations(state, poseStack, bodyRot, entityScale);
			var s = (BeastRenderState) state;
			if (s.death <= 0) {
				poseStack.rotateDegrees(Axis.YP, 4.3f * Mth.sin(0.6f * s.ageInTicks));
			}
			if (s.has(1)) {
				poseStack.translate(0.2f, 0.1f, 0.0f);
				poseStack.rotateDegrees(Axis.ZP, 90);
			} else {
				// The large shape rolls about a higher pivot, 0.3 against 0.12.
				WaterRenderers.bellyUp(s, poseStack, s.alt ? 0.3f : 0.12f, 10);
			}
		}
	}

	/** Dolphin — carries its held item in the jaw, wobbles when stranded, rolls belly-up on death. */
	public static class DolphinRenderer extends HollowBeastRenderer<Dolphin> {
		/**
		 * Resolves the held item each extract into the state's right-hand item slot, which the
		 * MouthItemLayer added in the constructor draws at the jaw.
		 */
		private final ItemModelResolver items;

		public DolphinRenderer(EntityRendererProvider.Context context) {
			super(context, BeastRegistry.DOLPHIN, BeastMeshes.DOLPHIN_BONES, new Aquatics.Dolphin(), "hollow_dolphin", 1f, 0.7f, 0.4f);
			this.items = context.getItemModelResolver();
			this.core.fall = BeastCore.Fall.OWN;
			this.addLayer(new MouthItemLayer(this, "jaw", 0f, 1f, -3f, 90, 0.6f));
		}

		@Override
		protected void extractBeast(Dolphin entity, BeastRenderState s, float partialTick) {
			s.flags = entity.isInWater() ? 0 : 1;
			// Uses the GROUND display context for the carried main-hand item.
			this.items.updateForLiving(s.rightHandItemState, entity.getMainHandItem(), ItemDisplayContext.GROUND, entity);
			s.eyeTint = 0xFFD0F0FF;
		}

		@Override
		protected void setupRotations(CreepyRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
			super.setupRotations(state, poseStack, bodyRot, entityScale);
			var s = (BeastRenderState) state;
			// wobble on the roll axis while out of the water
			if (s.has(1) && s.death <= 0) {
				// Rolls up to 6 degrees each way at a rate of 0.9 per tick, and stops once dying
				// so it does not mix with the belly-up roll.
				poseStack.rotateDegrees(Axis.ZP, 6.0f * Mth.sin(s.ageInTicks * 0.9f));
			}
			// Unlike the fish, the dolphin rolls belly-up wherever it is, over 12 ticks. Death 6
			// gives smooth(0.5) = 0.5, a 90-degree roll.
			WaterRenderers.bellyUp(s, poseStack, 0.3f, 12);
		}
	}

	/** Turtle — egg and egg-laying flags, dies on its back. */
	public static class TurtleRenderer extends HollowBeastRenderer<Turtle> {
		public TurtleRenderer(EntityRendererProvider.Context context) {
			super(context, BeastRegistry.TURTLE, BeastMeshes.TURTLE_BONES, new Aquatics.Turtle(), "hollow_turtle", 1f, 0.7f, 0.55f);
			// Death uses the core's BACK fall with a height of 0.55. This class does not override
			// setupRotations and so never calls bellyUp.
			this.core.fall = BeastCore.Fall.BACK;
			this.core.backHeight = 0.55f;
		}

		@Override
		protected void extractBeast(Turtle entity, BeastRenderState s, float partialTick) {
			// Combines bits: 1 for grounded out of water, 4 for an adult carrying an egg, 8 for
			// laying. An adult laying on land with an egg gives 1 | 4 | 8 = 13, and babies never
			// get bit 4.
			s.flags = (!entity.isInWater() && entity.onGround() ? 1 : 0)
					| (!entity.isBaby() && entity.hasEgg() ? 4 : 0)
					| (entity.isLayingEgg() ? 8 : 0);
		}

		@Override
		protected float getShadowRadius(CreepyRenderState state) {
			float r = super.getShadowRadius(state);
			// Baby shadows shrink to 83 percent of the inherited radius.
			return state.isBaby ? r * 0.83f : r;
		}
	}

	/** Axolotl — colour variants, play-dead, and a swim when it has the water. */
	public static class AxolotlRenderer extends HollowBeastRenderer<Axolotl> {
		public AxolotlRenderer(EntityRendererProvider.Context context) {
			super(context, BeastRegistry.AXOLOTL, BeastMeshes.AXOLOTL_BONES, new Aquatics.Axolotl(), "hollow_axolotl", 1f, 0.5f, 0.25f);
		}

		@Override
		protected void extractBeast(Axolotl entity, BeastRenderState s, float partialTick) {
			// The texture name comes from the variant's serialized name.
			s.texture = this.texture(entity.getVariant().getSerializedName());
			// The play-dead factor drives the pose and nearly closes the eyes: a factor of 1 gives
			// eyesShut 0.9.
			s.pose = entity.playingDeadAnimator.getFactor(partialTick);
			s.eyesShut = s.pose * 0.9f;
			// swims only when mostly in water and mostly off the ground
			boolean swim = entity.inWaterAnimator.getFactor(partialTick) > 0.5f
				&& entity.onGroundAnimator.getFactor(partialTick) < 0.5f;
			// Bit 2 marks swimming. Axolotls never get bit 1.
			s.flags = swim ? 2 : 0;
		}
	}

	/** Guardian and elder guardian, with the attack beam. */
	public static class GuardianRenderer extends HollowBeastRenderer<Guardian> {
		/**
		 * The side strips sample u 0..0.5 of this texture and the end cap samples u 0.5..1, as the
		 * vertex u values below show.
		 */
		private static final Identifier BEAM =
			ZensaLio.id("textures/entity/beast/hollow_guardian_beam.png");
		private static final RenderType BEAM_TYPE = RenderTypes.entityCutoutNoCull(GuardianRenderer.BEAM);

		private final boolean elder;

		public GuardianRenderer(EntityRendererProvider.Context context, boolean elder) {
			super(context, BeastRegistry.GUARDIAN, BeastMeshes.GUARDIAN_BONES,
				new Aquatics.Guardian(), "hollow_guardian",
				elder ? 2.35f : 1f, elder ? 1.2f : 0.5f, elder ? 1.0f : 0.45f);
			this.elder = elder;
		}

		@Override
		protected void extractBeast(Guardian entity, BeastRenderState s, float partialTick) {
			s.texture = this.texture(this.elder ? "elder" : "guardian");
			// spike extension is the inverse of the spikes animation
			s.pose = 1 - entity.getSpikesAnimation(partialTick);
			s.pose2 = entity.getTailAnimation(partialTick);
			LivingEntity target = entity.getActiveAttackTarget();
			if (target != null) {
				// The charge fraction, which drives glow, beam colour and width.
				s.beamPower = entity.getAttackAnimationScale(partialTick);
				// Attack time plus partial tick is the beam's clock for scroll, spin and flicker.
				s.special = entity.getClientSideAttackTime() + partialTick;
				// beam from the eye to the target's middle; glow grows with the charge
				s.beamTo = position(target, target.getBbHeight() * 0.5, partialTick);
				s.beamFrom = entity.getEyePosition(partialTick);
				// A half-charged beam gives 0.30 + 0.35 = 0.65, and a full charge gives 1.
				s.glowBoost = 0.30f + 0.70f * s.beamPower;
			} else {
				// Clearing beamTo keeps submit from drawing a beam when there is no target.
				s.beamTo = null;
				s.beamPower = 0;
				s.glowBoost = 0.25f;
			}
			s.eyeTint = this.elder ? 0xFFE0FFFF : 0xFFFFC080;
		}

		/**
		 * Interpolates between the old and current position, then lifts by yOffset.
		 */
		private static Vec3 position(LivingEntity e, double yOffset, float partialTick) {
			return new Vec3(
				Mth.lerp(partialTick, e.xOld, e.getX()),
				Mth.lerp(partialTick, e.yOld, e.getY()) + yOffset,
				Mth.lerp(partialTick, e.zOld, e.getZ()));
		}

		@Override
		public boolean shouldRender(Guardian entity, Frustum culler, double camX, double camY, double camZ, float partialTicks) {
			// The body's own visibility test comes first. A guardian outside the view is still
			// drawn when the box around its beam is visible.
			if (super.shouldRender(entity, culler, camX, camY, camZ, partialTicks)) {
				return true;
			}
			if (entity.hasActiveAttackTarget()) {
				LivingEntity target = entity.getActiveAttackTarget();
				if (target != null) {
					// Partial tick 1 uses the current positions, with the start at eye height
					// above the guardian's position and the end at the target's mid-height.
					Vec3 to = position(target, target.getBbHeight() * 0.5, 1f);
					Vec3 from = position(entity, entity.getEyeHeight(), 1f);
					return culler.isVisible(new AABB(from.x, from.y, from.z, to.x, to.y, to.z));
				}
			}
			return false;
		}

		@Override
		public void submit(CreepyRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
			super.submit(state, poseStack, collector, camera);
			// Both ends are needed, and extractBeast nulls beamTo whenever there is no active
			// target.
			if (state.beamTo != null && state.beamFrom != null) {
				// the beam starts at eye height
				poseStack.pushPose();
				// beamFrom is the eye position, so the origin is lifted by eyeHeight to line it up
				// with the start of beamTo minus beamFrom.
				poseStack.translate(0, state.eyeHeight, 0);
				GuardianRenderer.beam(poseStack, collector, state.beamTo.subtract(state.beamFrom),
					state.special, state.beamPower);
				// Popping keeps the beam's rotations from leaking into anything drawn afterwards.
				poseStack.popPose();
			}
		}

		/**
		 * Draws the beam along {@code v}: two crossed scrolling quads and an
		 * end cap, coloured and widened by the charge, with a periodic flicker.
		 */
		private static void beam(PoseStack poseStack, SubmitNodeCollector collector, Vec3 v, float time, float scale) {
			// The length is the distance plus one block. Normalizing afterwards leaves only the
			// direction for the two angles.
			float length = (float) (v.length() + 1.0);
			v = v.normalize();
			// acos of the y component tilts the local +Y axis toward the direction, after yRot has
			// turned it around Y. 57.295776 converts radians to degrees.
			float xRot = (float) Math.acos(v.y);
			float yRot = Mth.HALF_PI - (float) Math.atan2(v.z, v.x);
			poseStack.rotateDegrees(Axis.YP, yRot * 57.295776f);
			poseStack.rotateDegrees(Axis.XP, xRot * 57.295776f);
			// The spin angle runs backwards at 0.075 radians per unit of time.
			float rot = time * 0.05f * -1.5f;
			// Colour follows the square of the charge. At scale 1 every channel reaches 255, at 0
			// it is (30, 90, 96), and at 0.5, c2 = 0.25 gives (86, 131, 135).
			float c2 = scale * scale;
			int r = 0x1E + (int) (c2 * 225f);
			int g = 0x5A + (int) (c2 * 165f);
			int b = 0x60 + (int) (c2 * 159f);
			// When floor(time * 3) is a multiple of 5 the colour dims to three quarters, and the
			// compound assignments truncate back to int.
			float flick = Mth.floor(time * 3f) % 5 == 0 ? 0.75f : 1f;
			r *= flick; g *= flick; b *= flick;
			// The radius of the side quads runs from 0.17 uncharged to 0.23 at full charge.
			float wide = 0.2f * (0.85f + 0.3f * c2);
			// end cap corners at odd multiples of a quarter pi
			float wnx = Mth.cos(rot + 2.3561945f) * 0.282f;
			float wnz = Mth.sin(rot + 2.3561945f) * 0.282f;
			float enx = Mth.cos(rot + 0.7853982f) * 0.282f;
			float enz = Mth.sin(rot + 0.7853982f) * 0.282f;
			float wsx = Mth.cos(rot + 3.926991f) * 0.282f;
			float wsz = Mth.sin(rot + 3.926991f) * 0.282f;
			float esx = Mth.cos(rot + 5.4977875f) * 0.282f;
			float esz = Mth.sin(rot + 5.4977875f) * 0.282f;
			// the two crossed side quads
			float wx = Mth.cos(rot + Mth.PI) * wide;
			float wz = Mth.sin(rot + Mth.PI) * wide;
			float ex = Mth.cos(rot) * wide;
			float ez = Mth.sin(rot) * wide;
			float nx = Mth.cos(rot + Mth.HALF_PI) * wide;
			float nz = Mth.sin(rot + Mth.HALF_PI) * wide;
			float sx = Mth.cos(rot + 4.712389f) * wide;
			float sz = Mth.sin(rot + 4.712389f) * wide;
			// The modulo applies to time * 0.5 before adding -1, so minV stays in -1..0 for
			// non-negative time. maxV then spans 2.5 v-units per block of length.
			float minV = -1f + time * 0.5f % 1;
			float maxV = minV + length * 2.5f;
			// The lambda needs effectively final copies because the flicker reassigned r, g and b.
			int fr = r;
			int fg = g;
			int fb = b;
			// The geometry is a callback drawn later with this pose, so every value it uses is
			// fixed beforehand.
			collector.submitCustomGeometry(poseStack, GuardianRenderer.BEAM_TYPE, (pose, buffer) -> {
				// three quads, full bright and without overlay
				vertex(buffer, pose, wx, length, wz, fr, fg, fb, 0.4999f, maxV);
				vertex(buffer, pose, wx, 0, wz, fr, fg, fb, 0.4999f, minV);
				vertex(buffer, pose, ex, 0, ez, fr, fg, fb, 0, minV);
				vertex(buffer, pose, ex, length, ez, fr, fg, fb, 0, maxV);
				vertex(buffer, pose, nx, length, nz, fr, fg, fb, 0.4999f, maxV);
				vertex(buffer, pose, nx, 0, nz, fr, fg, fb, 0.4999f, minV);
				vertex(buffer, pose, sx, 0, sz, fr, fg, fb, 0, minV);
				vertex(buffer, pose, sx, length, sz, fr, fg, fb, 0, maxV);
				// The cap switches every whole unit of time between v 0.5..1 and v 0..0.5.
				float vBase = Mth.floor(time) % 2 == 0 ? 0.5f : 0;
				vertex(buffer, pose, wnx, length, wnz, fr, fg, fb, 0.5f, vBase + 0.5f);
				vertex(buffer, pose, enx, length, enz, fr, fg, fb, 1, vBase + 0.5f);
				vertex(buffer, pose, esx, length, esz, fr, fg, fb, 1, vBase);
				vertex(buffer, pose, wsx, length, wsz, fr, fg, fb, 0.5f, vBase);
			});
		}

		private static void vertex(VertexConsumer b, PoseStack.Pose pose, float x, float y, float z, int r, int g, int bl, float u, float v) {
			// Every vertex is opaque, with its normal fixed to +Y in the pose's frame.
			b.addVertex(pose, x, y, z)
				.setColor(r, g, bl, 255)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(0xF000F0)
				.setNormal(pose, 0, 1, 0);
		}
	}

	/**
	 * Wild and zombie nautilus from one class: the variant picks the
	 * texture and accents, and saddle and armour are drawn with the
	 * vanilla models through the equipment renderer.
	 */
	public static class NautilusRenderer<T extends AbstractNautilus> extends HollowBeastRenderer<T> {
		public NautilusRenderer(EntityRendererProvider.Context context) {
			super(context, BeastRegistry.NAUTILUS, BeastMeshes.NAUTILUS_BONES, new Aquatics.Nautilus(), "hollow_nautilus", 1f, 0.7f, 0.45f);
			this.core.fall = BeastCore.Fall.OWN;
			this.addLayer(new NautilusGearLayer(this, context));
		}

		@Override
		protected void extractBeast(T entity, BeastRenderState s, float partialTick) {
			// Defaults to the wild texture. A zombie nautilus picks zombie_warm for the WARM model
			// type and zombie for any other.
			String variant = "nautilus";
			if (entity instanceof ZombieNautilus z) {
				var modelAndTexture = z.getVariant().value().modelAndTexture();
				variant = modelAndTexture.model() == ZombieNautilusVariant.ModelType.WARM
					? "zombie_warm" : "zombie";
			}
			s.texture = this.texture(variant);
			// alt marks any zombie variant and selects the green eye tint.
			s.alt = !"nautilus".equals(variant);
			s.eyeTint = s.alt ? 0xFFB0FFC0 : 0xFFFFE0A0;
			// Gear is captured in the same pass so that the layer reads it from the state.
			NautilusGearLayer.extract(entity, s);
		}

		@Override
		protected void setupRotations(CreepyRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
			super.setupRotations(state, poseStack, bodyRot, entityScale);
			// Rolls belly-up about a 0.6 pivot over 14 death ticks, after the parent's rotations.
			WaterRenderers.bellyUp((BeastRenderState) state, poseStack, 0.6f, 14);
		}
	}

	/**
	 * Draws the vanilla nautilus saddle and body armour over the beast
	 * model through the equipment renderer; skipped for invisible and
	 * baby nautilus.
	 */
	static class NautilusGearLayer extends RenderLayer<CreepyRenderState, RigModel> {
		/**
		 * The equipment renderer draws an item's asset layers onto the vanilla armour and saddle
		 * models, which are baked once per layer.
		 */
		private final EquipmentLayerRenderer equipment;
		private final NautilusArmorModel armor;
		private final NautilusSaddleModel saddle;

		NautilusGearLayer(RenderLayerParent<CreepyRenderState, RigModel> parent, EntityRendererProvider.Context context) {
			super(parent);
			this.equipment = context.getEquipmentRenderer();
			this.armor = new NautilusArmorModel(context.bakeLayer(ModelLayers.NAUTILUS_ARMOR));
			this.saddle = new NautilusSaddleModel(context.bakeLayer(ModelLayers.NAUTILUS_SADDLE));
		}

		static void extract(AbstractNautilus entity, BeastRenderState s) {
			// Copies the stacks so the state holds its own items, apart from later changes to the
			// entity's slots.
			s.headEquipment = entity.getItemBySlot(EquipmentSlot.SADDLE).copy();
			s.chestEquipment = entity.getBodyArmorItem().copy();
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, CreepyRenderState state, float yRot, float xRot) {
			// Invisible and baby nautilus draw no gear, which is why n.isBaby can be set to false.
			if (state.isInvisible || state.isBaby) {
				return;
			}
			// Submitted models are drawn later, so each submit fills a state object of its own.
			NautilusRenderState n = new NautilusRenderState();
			// Only these animation, rotation and outline fields are carried from the beast state
			// into the fresh vanilla state.
			n.ageInTicks = state.ageInTicks;
			n.walkAnimationPos = state.walkAnimationPos;
			n.walkAnimationSpeed = state.walkAnimationSpeed;
			n.yRot = state.yRot;
			n.xRot = state.xRot;
			n.isBaby = false;
			n.outlineColor = state.outlineColor;
			// Armour is submitted before the saddle, and both share the same state and light.
			this.draw(state.chestEquipment, EquipmentClientInfo.LayerType.NAUTILUS_BODY, this.armor,
				n, poseStack, collector, lightCoords);
			this.draw(state.headEquipment, EquipmentClientInfo.LayerType.NAUTILUS_SADDLE, this.saddle,
				n, poseStack, collector, lightCoords);
		}

		private void draw(ItemStack item, EquipmentClientInfo.LayerType type,
				Model<? super NautilusRenderState> model, NautilusRenderState n,
				PoseStack poseStack, SubmitNodeCollector collector, int light) {
			// Items without an equippable component, or whose component has no asset id, draw
			// nothing.
			Equippable equippable = item.get(DataComponents.EQUIPPABLE);
			if (equippable == null || equippable.assetId().isEmpty()) {
				return; // bare — nothing to draw
			}
			// Draws the layers of the given type for the item's asset, passing the outline colour
			// along.
			this.equipment.renderLayers(type, equippable.assetId().get(), model, n, item,
				poseStack, collector, light, null, n.outlineColor, 1);
		}
	}
}
