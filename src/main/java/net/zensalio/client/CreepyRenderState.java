/*
 * Mutable render state extending HumanoidRenderState with creature-specific fields that the
 * renderers and layers read. For example, CreatureGlowLayer reads time, night, glowScale and
 * dying. Defaults that are not zero include glowScale 1, dyingTotal 40, swingLength 8, emerge 1,
 * modelScale 1, carryChange 100, clutchAcross 0.5, and -1 for peek, peekDuck and beamTargetId. The
 * array fields are final with fixed sizes, so their contents can change but their lengths cannot.
 */
package net.zensalio.client;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.phys.Vec3;

public class CreepyRenderState extends HumanoidRenderState {

    /**
     * In the glow layer, the flicker is 0.86 + 0.14·sin(time·0.37)·sin(time·0.11+1), which keeps
     * the pulse between 0.72 and 1.0 before any other scaling.
     */
    public float time;

    /**
     * Multiplies the glow pulse. At 0, the pulse drops below 0.01 and the glow layer skips
     * drawing.
     */
    public float glowScale = 1.0f;

    /**
     * The glow fades linearly over the first 20 ticks of dying. At 10 the pulse is halved, and
     * from 20 on it is 0 and nothing is drawn.
     */
    public float dying;
    public float dyingTotal = 40.0f;

    public float vanillaDeath;

    public float watched;

    public float aggro;

    public float speed;

    public int action;

    public float special;

    public int move;
    public float moveTime;
    public float moveParam;
    public Vec3 staticTo;

    public boolean alt;

    public float walkPos;
    public float walkSpeed;
    public float attack;
    public float swingLength = 8.0f;

    public float heartPhase;

    public Vec3 beamFrom;
    public Vec3 beamTo;
    public boolean beamFace;
    public String beamBone;
    public float[] beamOffset;
    public float beamPower;
    public boolean beamOn;
    public boolean beamHell;

    public int entityId;
    public int beamTargetId = -1;

    public float emerge = 1.0f;
    public boolean hanging;
    /** Camera position. */
    public boolean hasCamera;
    public float camX, camY, camZ;
    public float modelScale = 1.0f;
    public float bleedFlow;
    public float bleedWet;
    /**
     * For night-only glows, the pulse is multiplied by 0.08 + 0.62·night, so 0 gives 0.08 and 1
     * gives 0.70.
     */
    public float night;
    public int bleedLevel;
    public float reel;
    public float reelHeave;
    /** The block being carried, if any. */
    public final BlockModelRenderState carriedBlock = new BlockModelRenderState();
    public boolean carrying;
    public float carryChange = 100.0f;
    public boolean carryPlaced;
    public float rise;
    public float peek = -1.0f;
    public float peekDuck = -1.0f;
    public int bedMode;
    public float bedTime;
    public float bedYaw;
    public Vec3 chainTo;
    public float chainOut;
    public float chainTaut;

    public float blend;
    public int bossPhase;
    public float heat;
    public float agony;
    public final int[] wounds = new int[6];
    public final float[] woundRun = new float[6];
    public int woundSpray;
    public boolean hasWounds;
    public float hurt;
    public boolean limpLeft;
    public float clutchAcross = 0.5f;
    public float clutchHigh;
    public float sink;
    public Vec3 tetherTo;
    public Vec3 laserTo;
    public float laserPower;
    public float tetherOut;
    public Vec3 lashTo;
    public float lashOut;
    public float lashTaut;
    public boolean devoured;
    public boolean rooted;
    /** 8 tendrils of 7 joints each. */
    public final float[][] tendrils = new float[8][7];
    public int tendrilCount;
    public final float[] petalLift = new float[15];
    public boolean sensed;
    public boolean sensedRed;
    public boolean sensedKin;
    public boolean hollowed;
    public boolean realGun;
    public int graft;
    public float brood;
    public boolean broodBursting;
    public boolean broodSpent;
    public int variant;
    /** Carrion-fly swarm: count and radius. */
    public int flies;
    public float flyRadius;
    public float flyLow;
    public float flyHigh;
}
