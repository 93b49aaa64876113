/*
 * Simulates the computer-controlled riders and holds the shared M3G rendering state. Each rider
 * instance is prepared by spawn, which must run before update because it allocates the arrays
 * update writes. update then runs once per frame. It moves the rider along the track's segment
 * chain and keeps GameState.segmentOccupancy in step with the rider's lane and segment. It also
 * rebuilds the matrix a renderer can draw with. The static half draws a frame: beginFrame binds
 * Graphics3D and captures the camera, renderObject draws each mesh relative to that camera, and
 * releaseTarget unbinds. beginFrame must come before renderObject, since renderObject draws
 * nothing while unbound. The remaining static methods check counters and properties and store the
 * results.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;
import javax.microedition.midlet.MIDlet;

/**
 * Static fields are one drawing context shared by all riders; instance fields belong to one rider
 * and are kept and reused each time it respawns.
 */
public final class Renderer
{
    /**
     * Cleared into the viewport each frame by beginFrame; reset turns off its colour clearing.
     */
    static Background background;
    /**
     * Bound to a Graphics target only between beginFrame and releaseTarget.
     */
    static Graphics3D graphics3D;
    /**
     * Gets its projection from setPerspective and is installed on graphics3D by reset.
     */
    private static Camera     camera;
    /**
     * Holds only the inverted camera rotation; beginFrame zeroes its translation, and renderObject
     * subtracts the camera position from each object instead.
     */
    private static final Matrix4 cameraView;
    /**
     * Scratch product of cameraView and viewOffset, rebuilt for every object drawn.
     */
    private static final Matrix4 worldView;
    /**
     * Scratch copy of an object's matrix with the camera position subtracted from its translation.
     */
    private static final Matrix4 viewOffset;
    /**
     * One M3G Transform reused for every render call, loaded from Engine.matrixBuffer.
     */
    private static final Transform  transform;

    /**
     * Row-major 4x4 with the translation in elements 3, 7 and 11, and the right, up and negated
     * heading axes in the first three columns; spawn allocates it.
     */
    float[]                   matrix; // rider transform matrix

    /**
     * Camera world position captured in beginFrame; renderObject uses it for distance culling and
     * to make translations camera-relative.
     */
    private static float      camX;
    private static float      camY;
    private static float      camZ;

    /**
     * Screen rotation in quarter turns; setupCamera turns by -90 times this and beginFrame by +90
     * times this.
     */
    private static int        rotation;
    /**
     * True only while graphics3D is bound; this stops a second bind in beginFrame and drawing in
     * renderObject while unbound.
     */
    private static boolean    rendering;
    /**
     * Vertical field of view in degrees, shared by setupCamera and the M3G camera.
     */
    private static float      fieldOfView;
    /**
     * Viewport size from the last beginFrame; setupCamera takes its aspect ratio from these.
     */
    private static int        viewWidth;
    private static int        viewHeight;

    /**
     * Makes the 5 percent baseSpeed increase near the player happen at most once per spawn.
     */
    private boolean           boosted;

    static short              lastIndex;
    // { 77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67 }
    static byte[]             keyBytes;
    /**
     * checkLimit(2) tests this against the open range 0 to 500.
     */
    static int                sceneCounter;
    static byte[]             nameBytes;

    /* ---- physics / state fields ---- */
    byte                      state;        // 0 = following the track, 1 = heading to a fixed exit point, 2 = removed

    // Per-rider tables: index 0 for racing riders, variant + 1 for traffic riders
    private static final float[] topSpeeds = { 110.0f, 300.0f, 110.0f, 110.0f, 300.0f, 300.0f, 300.0f, 300.0f, 110.0f, 150.0f, 110.0f };
    /**
     * Copied into turnRate by spawn; row 0 is for racing riders and row variant + 1 for traffic
     * riders, so traffic variants run 0 to 9.
     */
    private static final float[] turnRates = { 0.5f, 0.2f, 1.0f, 1.0f, 0.2f, 0.2f, 0.2f, 0.2f, 1.0f, 0.4f, 1.0f };
    /**
     * Copied into maxSpeed by spawn, with the same row layout as topSpeeds.
     */
    private static final float[] maxSpeeds = { 4.4f, 7.2f, 4.4f, 4.4f, 8.5f, 7.2f, 7.2f, 7.2f, 4.4f, 4.6f, 4.4f };
    /**
     * Starts at 1 and falls by 0.3 per second while braking, to a floor of 0, so a full stop takes
     * about 3.3 seconds.
     */
    private float             speed;          // throttle factor, lowered while braking
    /**
     * Indexed by worldIndex - 1 and compared with a squared distance, so the corridor radius is
     * about 18.7 units in world 1 and 15.8 in world 2.
     */
    static final float[]      maxDistance;    // per-stage limit on the distance from the track line
    boolean             braking;        // slows the rider down when set
    private float             tilt;           // smoothed yaw offset applied to the matrix
    boolean             idle;           // true = no steering, the rider only drifts
    /**
     * Holds the squared horizontal distance to trackPoint, passed through nonZeroFloat, not the
     * plain distance.
     */
    float             distance;       // computed distance from track point
    float             power;          // engine power (from stats)
    /**
     * Only racing riders use it: gravity of 14 units per second squared pulls it down, and landing
     * on the track can push it back up.
     */
    private float             verticalSpeed;  // vertical velocity
    /**
     * Set when the target has already jumped two segments ahead; cleared on each segment crossing.
     */
    private boolean           turning;        // target already moved ahead on this segment
    boolean             active;         // simulated this frame
    /**
     * Decays by 4 times deltaTime per frame; tilt follows it.
     */
    float             lean;           // target yaw offset, decays over time
    float             topSpeed;
    float             turnRate;
    float             forwardSpeed;
    /**
     * For racing riders, update resets this each frame to 1 - forwardSpeed / 200, floored at 0.5.
     * It sets how far along a segment the target moves two segments ahead.
     */
    private float             steerFactor;
    /**
     * Rate per second at which heading is blended toward the target direction.
     */
    private float             steerRate;
    /**
     * Racing riders' speed target before the catch-up boost and the power ratio are applied.
     */
    private float             baseSpeed;
    /**
     * Kept in 0 to segmentCount - 1 by wrapping after every change.
     */
    public short              trackIndex;     // current segment index
    /**
     * Changes by the same step as trackIndex but is never wrapped; update compares it with
     * segmentCount * lapCount to detect the finish.
     */
    public short              trackProgress;  // total segment progress counter (never wraps)
    /**
     * Lanes 0 and 1 are used with direction -1 and lanes 2 and 3 with direction +1 when update
     * places or reroutes traffic.
     */
    private byte              laneIndex;
    /**
     * +1 or -1: the sign of the rider's travel through segment indices.
     */
    private byte              direction;
    byte                kind;           // 0 = traffic rider, 1 = racing rider
    byte                variant;        // table row for traffic riders
    float             velocityX;
    float             velocityZ;
    float[]           position;       // [x, y, z]
    float[]           heading;        // unit direction [dx, dy, dz]
    /**
     * Lane point one or two segments ahead while state is 0, or a fixed exit point once state is
     * 1.
     */
    private float[]           targetPoint;    // upcoming target position [x, y, z]
    /**
     * Element 3 is the parameter t along the segment: 0 at the segment's vertex and 1 at the next.
     * update clamps it to that range after each projection.
     */
    public float[]            trackPoint;     // track projection [x, y, z, t]
    float             maxSpeed;       // from maxSpeeds


    /**
     * Drops the per-rider arrays; spawn allocates them again, but calling update before another
     * spawn would throw a NullPointerException.
     */
    final void release()
    {
        this.matrix = null;
        this.position = null;
        this.heading = null;
        this.targetPoint = null;
        this.trackPoint = null;
    }

    /**
     * Writes a projection matrix with values scaled by 16384. At 60 degrees, tan 30 is about
     * 0.577; at 240x320 the aspect term is 0.433, so element 0 is about 37837 and element 5 is
     * about 28378.
     */
    static void setupCamera(final Matrix4 gl)
    {
        final float halfFov = GameUtils.tanDegrees(Renderer.fieldOfView * 0.5f);
        final float aspect = halfFov * Renderer.viewWidth / Renderer.viewHeight;
        gl.setIdentity();
        gl.setElement(0, (int)(16384.0f / aspect));
        gl.setElement(5, (int)(16384.0f / halfFov));
        gl.setElement(10, 0);
        gl.setElement(14, -16384);
        gl.setElement(15, 0);
        // Counter-rotates the projection when the screen is turned, matching the opposite turn
        // applied to cameraView in beginFrame.
        if (Renderer.rotation != 0) {
            gl.rotate(-90 * Renderer.rotation, 0.0f, 0.0f, 1.0f);
        }
    }

    static {
        // Creates the M3G objects once at class load; reset replaces them with fresh ones.
        Renderer.background = new Background();
        Renderer.graphics3D = Graphics3D.getInstance();
        Renderer.camera = new Camera();
        cameraView = new Matrix4();
        worldView = new Matrix4();
        viewOffset = new Matrix4();
        transform = new Transform();
        Renderer.rendering = false;
        Renderer.fieldOfView = 60.0f;
        Renderer.keyBytes = new byte[] { 77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67 };
        Renderer.nameBytes = new byte[] { 47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70 };
        // Index 0 is used in world 1 and index 1 in world 2.
        maxDistance = new float[] { 350.0f, 250.0f };
    }

    /**
     * Resets all per-rider motion state and picks speed and handling by kind. It then aims at the
     * next lane point and builds an initial matrix facing it. For kinds other than 0 and 1, the
     * stats from the previous spawn are kept.
     */
    public final void spawn(final byte variant, final byte kind, final int trackIndex, final byte laneIndex, final byte direction, final float x, final float y, final float z)
    {
        // Arrays are allocated only on first use, so respawning from update reuses them.
        if (this.matrix == null) {
            this.matrix = new float[16];
        }
        if (this.position == null) {
            this.position = new float[] { 0.0f, 0.0f, 0.0f };
        }
        if (this.heading == null) {
            this.heading = new float[] { 0.0f, 0.0f, 0.0f };
        }
        if (this.targetPoint == null) {
            this.targetPoint = new float[] { 0.0f, 0.0f, 0.0f };
        }
        if (this.trackPoint == null) {
            this.trackPoint = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
        }
        this.speed = 1.0f;
        this.braking = false;
        this.turning = false;
        this.tilt = 0.0f;
        this.idle = false;
        this.distance = 0.0f;
        this.verticalSpeed = 0.0f;
        this.active = false;
        this.lean = 0.0f;
        this.velocityX = 0.01f;
        this.velocityZ = 0.01f;
        this.state = 0;
        this.boosted = false;
        this.variant = variant;
        this.laneIndex = laneIndex;
        this.trackIndex = (short)trackIndex;
        // Progress starts at the spawn segment, not at zero, so lap detection counts from there.
        this.trackProgress = this.trackIndex;
        this.kind = kind;
        this.direction = direction;
        this.position[0] = x;
        this.position[1] = y;
        this.position[2] = z;
        // Cleared here; the first update recomputes it by projection.
        this.trackPoint[3] = (this.trackPoint[2] = (this.trackPoint[1] = (this.trackPoint[0] = 0.0f)));
        switch (this.kind) {
            case 1: {
                // Skill level 4 gives a factor of 1.5 and skill level 0 gives 1.7, plus a random
                // term of up to 5.
                this.baseSpeed = GameState.baseRaceSpeed * (1.5f + 0.05f * (4 - GameState.skillLevel)) + GameUtils.nextRandomFloat() * 5.0f;
                // Each step of profileData[0] above 1 adds 10 percent.
                this.baseSpeed *= 1.0f + 0.1f * (CarGame.profileData[0] - 1);
                if (GameState.worldIndex == 1 && GameState.condition == 2) {
                    this.baseSpeed *= 0.95f;
                }
                // Class 1 of the player's vehicle makes racing riders 3 percent slower; class 2
                // makes them 5 percent slower.
                if (PlayerCar.carClasses[PlayerCar.bikeIndex] == 1) {
                    this.baseSpeed *= 0.97f;
                }
                else if (PlayerCar.carClasses[PlayerCar.bikeIndex] == 2) {
                    this.baseSpeed *= 0.95f;
                }
                // Racing riders start from a standstill and accelerate toward their target speed
                // in update.
                this.forwardSpeed = 0.0f;
                // Uses the same expression that update divides by, so the power ratio there starts
                // at exactly 1.
                this.power = GameState.enginePowers[0] * GameState.powerPercent / 100.0f;
                this.topSpeed = topSpeeds[0];
                this.turnRate = turnRates[0];
                this.steerFactor = 0.6f;
                this.steerRate = 1.7f;
                this.maxSpeed = maxSpeeds[0];
                break;
            }
            case 0: {
                // Traffic speed is fixed at spawn: 15 plus up to 25 times the random value.
                this.forwardSpeed = 15.0f + GameUtils.nextRandomFloat() * 25.0f;
                this.power = GameState.enginePowers[this.variant + 1];
                this.topSpeed = topSpeeds[this.variant + 1];
                this.turnRate = turnRates[this.variant + 1];
                this.steerFactor = 0.75f;
                this.steerRate = 2.0f;
                this.maxSpeed = maxSpeeds[this.variant + 1];
                break;
            }
        }
        // Aims one segment ahead; for direction -1, updateTargetPoint lowers the step so the
        // target is the current segment's own vertex.
        this.updateTargetPoint(1, false);
        this.heading[0] = this.targetPoint[0] - this.position[0];
        this.heading[1] = this.targetPoint[1] - this.position[1];
        this.heading[2] = this.targetPoint[2] - this.position[2];
        GameUtils.normalize(this.heading);
        // basis: right = heading x up, up = right x heading
        float rightX = -this.heading[2];
        float rightZ = this.heading[0];
        // Up is right crossed with heading; right is not normalised, so up is only unit-length
        // when heading is level.
        float upX = 0.0f * this.heading[2] - rightZ * this.heading[1];
        float upY = rightZ * this.heading[0] - rightX * this.heading[2];
        float upZ = rightX * this.heading[1] - 0.0f * this.heading[0];
        // Column 2 holds minus heading, so the model's local -z axis points along the direction of
        // travel.
        this.matrix[0] = rightX;
        this.matrix[1] = upX;
        this.matrix[2] = -this.heading[0];
        this.matrix[3] = this.position[0];
        this.matrix[4] = 0.0f;
        this.matrix[5] = upY;
        this.matrix[6] = -this.heading[1];
        // The drawn position is raised 0.7 above the simulated position.
        this.matrix[7] = this.position[1] + 0.7f;
        this.matrix[8] = rightZ;
        this.matrix[9] = upZ;
        this.matrix[10] = -this.heading[2];
        this.matrix[11] = this.position[2];
        this.matrix[12] = 0.0f;
        this.matrix[13] = 0.0f;
        this.matrix[14] = 0.0f;
        this.matrix[15] = 1.0f;
    }

    /**
     * Starts a frame and stores the viewport and rotation for setupCamera. It also captures the
     * camera position and builds the inverse camera rotation.
     */
    static void beginFrame(final Graphics target, final Matrix4 cameraMatrix, final int rotation, final int vx, final int vy, final int vw, final int vh)
    {
        // A frame left bound is released first, because M3G rejects binding a Graphics3D that
        // already has a target.
        if (Renderer.rendering) {
            releaseTarget();
        }
        Renderer.viewWidth = vw;
        Renderer.viewHeight = vh;
        Renderer.rotation = rotation;
        // Binds with a depth buffer and no rendering hints.
        Renderer.graphics3D.bindTarget(target, true, 0);
        Renderer.graphics3D.setViewport(vx, vy, vw, vh);
        Renderer.graphics3D.clear(Renderer.background);
        // Position and rotation are separated: translation goes into camX, camY and camZ, and
        // cameraView keeps only the rotation.
        if (cameraMatrix != null) {
            camX = cameraMatrix.getTranslation(3);
            camY = cameraMatrix.getTranslation(7);
            camZ = cameraMatrix.getTranslation(11);
            Renderer.cameraView.set(cameraMatrix);
            Renderer.cameraView.setElement(3, 0);
            Renderer.cameraView.setElement(7, 0);
            Renderer.cameraView.setElement(11, 0);
            if (Renderer.rotation != 0) {
                Renderer.cameraView.rotate(90 * Renderer.rotation, 0.0f, 0.0f, 1.0f);
            }
            // A rigid inverse turns the camera's orientation into the world-to-view rotation.
            Renderer.cameraView.invertRigid();
        }
        else {
            // With no camera matrix the rotation is identity, but camX, camY and camZ keep their
            // values from the previous frame.
            Renderer.cameraView.setIdentity();
        }
        Renderer.rendering = true;
    }

    /**
     * Advances the rider by one frame. It may first relocate idle-distance traffic. Then it
     * integrates velocity, crosses segment boundaries and keeps the rider near the track line.
     * Finally it steers toward the target, rebuilds the matrix and adjusts speed. The occupancy
     * cell is left at the start and re-entered at the end.
     */
    public final void update(final boolean active)
    {
        this.active = active;
        if (this.state == 2) {
            this.active = false;
        }
        // Inactive traffic more than 4 segments from the player is moved near the player instead
        // of being simulated far away.
        if (this.kind == 0 && !this.active && !GameState.raceOver) {
            // Signed segment gap corrected for wrap-around: with 100 segments, rider at 2 and
            // player at 98 gives -96, corrected to 4, which does not trigger relocation.
            int distance = this.trackIndex - RiderPhysics.segmentIndex;
            if (distance < -50) {
                distance += GameState.segmentCount;
            }
            else if (distance > 50) {
                distance -= GameState.segmentCount;
            }
            if (Math.abs(distance) > 4) {
                // Leaves the old cell before the index changes, so the count stays tied to the
                // cell actually occupied.
                --GameState.segmentOccupancy[this.laneIndex][this.trackIndex];
                if (GameUtils.nextRandomFloat() > 0.3f) {
                    // Above 0.3 the rider goes ahead of the player, otherwise behind, by 2 plus
                    // the truncated random part.
                    this.trackIndex = (short)(RiderPhysics.segmentIndex + 2 + (int)(GameUtils.nextRandomFloat() * 2.0f));
                }
                else {
                    this.trackIndex = (short)(RiderPhysics.segmentIndex - 2 - (int)(GameUtils.nextRandomFloat() * 2.0f));
                }
                // One wrap is enough because the offset from the player's segment is small.
                if (this.trackIndex >= GameState.segmentCount) {
                    this.trackIndex -= GameState.segmentCount;
                }
                else if (this.trackIndex < 0) {
                    this.trackIndex += GameState.segmentCount;
                }
                // If flag bit 0x2 is set on the new segment or either neighbour, the rider is
                // removed (state 2). Its occupancy has already been released.
                if ((GameState.segmentFlags[this.trackIndex] & 0x2) == 0x2 || (GameState.segmentFlags[(this.trackIndex + 1 < GameState.segmentCount) ? (this.trackIndex + 1) : 0] & 0x2) == 0x2 || (GameState.segmentFlags[((this.trackIndex - 1 >= 0) ? this.trackIndex : GameState.segmentCount) - 1] & 0x2) == 0x2) {
                    this.state = 2;
                    return;
                }
                // Starts from a random lane and keeps any strictly emptier one. With counts 1, 0,
                // 0, 2 and start lane 3, the choice moves to lane 0, then lane 1, and stays at
                // lane 1.
                int laneCandidate = (int)(GameUtils.nextRandomFloat() * 4.0f);
                byte bestOwner = GameState.segmentOccupancy[laneCandidate][this.trackIndex];
                for (int checkLane = 0; checkLane < 4; ++checkLane) {
                    if (GameState.segmentOccupancy[checkLane][this.trackIndex] < bestOwner) {
                        laneCandidate = checkLane;
                        bestOwner = GameState.segmentOccupancy[laneCandidate][this.trackIndex];
                    }
                }
                this.laneIndex = (byte)laneCandidate;
                this.direction = (byte)((laneCandidate < 2) ? -1 : 1);
                byte variant = 1;
                // Weighted pick using cumulative weights from index 1 of the world's row. With
                // weights 3, 5, 2 and a draw of 6, the interval 3 to 8 matches index 2, giving
                // variant 1. If nothing matches, the result is variant 0.
                final int remaining = (int)(GameUtils.nextRandomFloat() * GameState.variantWeightTotal);
                int offset = 0;
                int valueIndex = 1;
                while (valueIndex < GameState.variantWeights[GameState.worldIndex - 1].length) {
                    if (offset <= remaining && remaining < offset + GameState.variantWeights[GameState.worldIndex - 1][valueIndex]) {
                        variant = (byte)valueIndex;
                        break;
                    }
                    offset += GameState.variantWeights[GameState.worldIndex - 1][valueIndex];
                    ++valueIndex;
                }
                this.variant = (byte)(variant - 1);
                // Occupies the new cell before spawn, so the decrement and increment later in this
                // call stay balanced.
                ++GameState.segmentOccupancy[this.laneIndex][this.trackIndex];
                // Respawning also resets trackProgress to the new index.
                this.spawn(this.variant, (byte)0, this.trackIndex, this.laneIndex, this.direction, GameState.lanePoint(0, this.trackIndex, this.laneIndex), GameState.lanePoint(1, this.trackIndex, this.laneIndex), GameState.lanePoint(2, this.trackIndex, this.laneIndex));
            }
        }
        // Returns before the occupancy decrement, so skipped riders keep their cell counted.
        if (!this.active && this.idle || this.state == 2) {
            return;
        }
        // The rider leaves its cell for this frame and rejoins, possibly in another lane or
        // segment, at the end.
        --GameState.segmentOccupancy[this.laneIndex][this.trackIndex];
        // Drag: each frame velocity loses 2 times deltaTime of itself, so 10 percent at a
        // deltaTime of 0.05.
        this.velocityX = GameUtils.zeroSmallFloat(this.velocityX - this.velocityX * 2.0f * Engine.deltaTime);
        this.velocityZ = GameUtils.zeroSmallFloat(this.velocityZ - this.velocityZ * 2.0f * Engine.deltaTime);
        if (this.braking) {
            this.speed -= 0.3f * Engine.deltaTime;
            if (this.speed < 0.0f) {
                this.speed = 0.0f;
            }
        }
        // Thrust acts only in the horizontal plane; height is set separately below.
        if (!this.idle) {
            this.velocityX += GameUtils.zeroSmallFloat(this.heading[0] * Engine.deltaTime * this.forwardSpeed * this.speed);
            this.velocityZ += GameUtils.zeroSmallFloat(this.heading[2] * Engine.deltaTime * this.forwardSpeed * this.speed);
        }
        this.position[0] += this.velocityX * Engine.deltaTime;
        this.position[2] += this.velocityZ * Engine.deltaTime;
        if (this.state == 0) {
            boolean onTrack = false;
            // t from this projection decides whether the rider nears the segment's end or start.
            projectOntoTrack(this.trackPoint, this.position[0], this.position[2], this.trackIndex);
            byte trackSide = 0;
            // A crossing is only tested past 0.8 toward the next segment or below 0.2 toward the
            // previous one.
            if (this.trackPoint[3] > 0.8f) {
                trackSide = 1;
            }
            else if (this.trackPoint[3] < 0.2f) {
                trackSide = -1;
            }
            if (trackSide != 0) {
                // Segment i's cross line runs between trackVertices 2i and 2i+1. Forward uses the
                // line of segment i+1, wrapped over 2 * segmentCount; backward uses segment i's
                // line with its ends swapped, so one sign test serves both.
                float prevX;
                float prevZ;
                float nextX;
                float nextZ;
                if (trackSide == 1) {
                    int ri = (this.trackIndex << 1) + 2;
                    if (ri >= GameState.segmentCount << 1) {
                        ri -= GameState.segmentCount << 1;
                    }
                    prevX = GameState.trackVertices[0][ri];
                    prevZ = GameState.trackVertices[2][ri];
                    nextX = GameState.trackVertices[0][ri + 1];
                    nextZ = GameState.trackVertices[2][ri + 1];
                }
                else {
                    prevX = GameState.trackVertices[0][(this.trackIndex << 1) + 1];
                    prevZ = GameState.trackVertices[2][(this.trackIndex << 1) + 1];
                    nextX = GameState.trackVertices[0][this.trackIndex << 1];
                    nextZ = GameState.trackVertices[2][this.trackIndex << 1];
                }
                // Two-dimensional cross product: zero or negative means the position is on or past
                // the boundary line.
                if ((nextX - prevX) * (this.position[2] - prevZ) - (this.position[0] - prevX) * (nextZ - prevZ) <= 0.0f) {
                    onTrack = true;
                    if (RiderPhysics.lookupCode > 0 && RiderPhysics.lookupCode < 600) {
                        Engine.setState((byte)75);
                    }
                    // Index and progress move together; only the index is wrapped.
                    this.trackIndex += trackSide;
                    this.trackProgress += trackSide;
                    if (this.trackIndex >= GameState.segmentCount) {
                        this.trackIndex -= GameState.segmentCount;
                        // A racing rider brakes once its progress reaches all laps: with 80
                        // segments and 3 laps, at 240.
                        if (this.kind == 1 && this.trackProgress >= GameState.segmentCount * GameState.lapCount) {
                            this.braking = true;
                        }
                    }
                    else if (this.trackIndex < 0) {
                        this.trackIndex += GameState.segmentCount;
                    }
                    // Re-projected so t is relative to the newly entered segment.
                    projectOntoTrack(this.trackPoint, this.position[0], this.position[2], this.trackIndex);
                    if (this.active && !this.idle && this.kind == 0) {
                        // Active traffic moves to the less occupied lane of its direction's pair;
                        // on a tie it takes lane 1 or 3.
                        this.laneIndex = ((this.direction == -1) ? ((byte)((GameState.segmentOccupancy[0][this.trackIndex] < GameState.segmentOccupancy[1][this.trackIndex]) ? 0 : 1)) : ((byte)((GameState.segmentOccupancy[2][this.trackIndex] < GameState.segmentOccupancy[3][this.trackIndex]) ? 2 : 3)));
                    }
                    // If the target already jumped ahead on the last segment, re-aiming is skipped
                    // this once.
                    if (!this.turning && !this.idle) {
                        this.updateTargetPoint(1, false);
                    }
                    this.turning = false;
                    if (this.kind == 0) {
                        // Converts to the layout's fixed numbering, allowing for the start offset
                        // and reversed direction. With 80 segments, offset 5, reversed, and index
                        // 10, the result is -10 - 5 + 80 - 1 = 64.
                        final int absIdx = (GameState.trackDirection == 1) ? (this.trackIndex + GameState.startOffset) : (-this.trackIndex - GameState.startOffset + GameState.segmentCount - 1);
                        int wrappedIdx;
                        if (absIdx >= GameState.segmentCount) {
                            wrappedIdx = absIdx - GameState.segmentCount;
                        }
                        else if (absIdx < 0) {
                            wrappedIdx = absIdx + GameState.segmentCount;
                        }
                        else {
                            wrappedIdx = absIdx;
                        }
                        // On certain segments of certain tracks, traffic stops following the track
                        // and drives straight to a fixed point; it is removed once within about
                        // 3.2 units of it.
                        exitPoints: {
                            if (GameState.worldIndex == 2 && GameState.trackIndex == 5) {
                                switch (wrappedIdx) {
                                    case 42: {
                                        this.state = 1;
                                        this.targetPoint[0] = -136.35887f;
                                        this.targetPoint[1] = -15.561726f;
                                        this.targetPoint[2] = 519.37787f;
                                        break exitPoints;
                                    }
                                    case 59: {
                                        this.state = 1;
                                        this.targetPoint[0] = -900.8252f;
                                        this.targetPoint[1] = 0.0f;
                                        this.targetPoint[2] = 1076.2906f;
                                        break exitPoints;
                                    }
                                }
                            }
                            else if (GameState.worldIndex == 1 && GameState.trackIndex == 1) {
                                switch (wrappedIdx) {
                                    case 12: {
                                        this.state = 1;
                                        this.targetPoint[0] = -969.2423f;
                                        this.targetPoint[1] = 0.0f;
                                        this.targetPoint[2] = -690.9707f;
                                        break exitPoints;
                                    }
                                    case 19: {
                                        this.state = 1;
                                        this.targetPoint[0] = -618.5155f;
                                        this.targetPoint[1] = 0.0f;
                                        this.targetPoint[2] = -1058.3951f;
                                        break exitPoints;
                                    }
                                    case 36: {
                                        this.state = 1;
                                        this.targetPoint[0] = 338.24106f;
                                        this.targetPoint[1] = -0.018555472f;
                                        this.targetPoint[2] = -1123.6119f;
                                        break exitPoints;
                                    }
                                    case 41: {
                                        this.state = 1;
                                        this.targetPoint[0] = 485.4475f;
                                        this.targetPoint[1] = -24.6033f;
                                        this.targetPoint[2] = -841.9167f;
                                        break exitPoints;
                                    }
                                    case 69: {
                                        this.state = 1;
                                        this.targetPoint[0] = 363.16345f;
                                        this.targetPoint[1] = 10.164333f;
                                        this.targetPoint[2] = 1013.64233f;
                                        break exitPoints;
                                    }
                                    case 75: {
                                        this.state = 1;
                                        this.targetPoint[0] = 46.747887f;
                                        this.targetPoint[1] = 18.3594f;
                                        this.targetPoint[2] = 598.15326f;
                                        break exitPoints;
                                    }
                                }
                            }
                            else if (GameState.worldIndex == 1 && GameState.trackIndex == 3) {
                                switch (wrappedIdx) {
                                    case 4: {
                                        this.state = 1;
                                        this.targetPoint[0] = -957.6014f;
                                        this.targetPoint[1] = 0.0f;
                                        this.targetPoint[2] = -687.1866f;
                                        break exitPoints;
                                    }
                                    case 11: {
                                        this.state = 1;
                                        this.targetPoint[0] = -621.9241f;
                                        this.targetPoint[1] = 0.0f;
                                        this.targetPoint[2] = -1061.2524f;
                                        break exitPoints;
                                    }
                                }
                            }
                            else if (GameState.worldIndex == 1 && GameState.trackIndex == 4) {
                                switch (wrappedIdx) {
                                    case 52: {
                                        this.state = 1;
                                        this.targetPoint[0] = 334.59793f;
                                        this.targetPoint[1] = 10.22185f;
                                        this.targetPoint[2] = 1075.2311f;
                                        break exitPoints;
                                    }
                                    case 58: {
                                        this.state = 1;
                                        this.targetPoint[0] = 45.980648f;
                                        this.targetPoint[1] = 18.3594f;
                                        this.targetPoint[2] = 606.40045f;
                                        break exitPoints;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Clamping stops the turn test and the height from using points beyond the segment's
            // ends.
            if (this.trackPoint[3] > 1.0f) {
                this.trackPoint[3] = 1.0f;
            }
            else if (this.trackPoint[3] < 0.0f) {
                this.trackPoint[3] = 0.0f;
            }
            // A steerFactor of 0.75 gives 0.9 in world 1 (at the cap) and 0.75 elsewhere. A racing
            // rider at 0.5 gets 0.6 in world 1.
            float turnThreshold = this.steerFactor * ((GameState.worldIndex == 1) ? 1.2f : 1.0f);
            if (turnThreshold > 0.9f) {
                turnThreshold = 0.9f;
            }
            // Forward riders test how far t has gone toward 1; backward riders test how far it has
            // fallen toward 0. Either way, once past the threshold the target is moved two
            // segments ahead.
            if (((this.direction == 1 && this.trackPoint[3] >= turnThreshold) || (this.direction == -1 && this.trackPoint[3] <= 1.0f - turnThreshold)) && !this.turning && !this.idle) {
                this.updateTargetPoint(2, true);
            }
            if (this.active) {
                this.distance = GameUtils.nonZeroFloat((this.position[0] - this.trackPoint[0]) * (this.position[0] - this.trackPoint[0]) + (this.position[2] - this.trackPoint[2]) * (this.position[2] - this.trackPoint[2]));
                // Both sides are squared. A squared distance of 700 against a limit of 350 moves
                // the rider a quarter of the way toward the track point.
                if (this.distance > Renderer.maxDistance[GameState.worldIndex - 1]) {
                    this.position[0] += (this.trackPoint[0] - this.position[0]) * (1.0f - Renderer.maxDistance[GameState.worldIndex - 1] / this.distance) * 0.5f;
                    this.position[2] += (this.trackPoint[2] - this.position[2]) * (1.0f - Renderer.maxDistance[GameState.worldIndex - 1] / this.distance) * 0.5f;
                }
                // Racing riders fall and land on the track height. Landing with no boundary
                // crossed this frame adds upward speed equal to the climb divided by deltaTime, so
                // rises can launch them.
                if (this.kind == 1) {
                    this.verticalSpeed -= 14.0f * Engine.deltaTime;
                    this.position[1] += this.verticalSpeed * Engine.deltaTime;
                    if (this.position[1] < this.trackPoint[1]) {
                        if (!onTrack) {
                            this.verticalSpeed += (this.trackPoint[1] - this.position[1]) / Engine.deltaTime;
                        }
                        this.position[1] = this.trackPoint[1];
                    }
                }
                else {
                    this.verticalSpeed = 0.0f;
                    this.position[1] = this.trackPoint[1];
                }
            }
            else {
                this.verticalSpeed = 0.0f;
                this.position[1] = this.trackPoint[1];
            }
        }
        if (this.active && this.kind == 1) {
            // Player's segment position (index plus t) minus this rider's, using wrapped indices;
            // it is positive when the player is further along.
            final float segProximity = RiderPhysics.segmentIndex + RiderPhysics.projection[3] - this.trackIndex - this.trackPoint[3];
            byte targetLane = this.laneIndex;
            // When the rider is just behind the player, it takes the player's lane if that lane's
            // count there is exactly 1 on a shared segment, or 0 otherwise. Failing that, it takes
            // the first empty lane in the order 2, 3, 1, 0, or else keeps its lane.
            if (segProximity < 0.03f && segProximity > ((GameState.worldIndex == 1) ? -0.35f : -0.45f) && GameState.segmentOccupancy[RiderPhysics.laneIndex][this.trackIndex] == ((this.trackIndex == RiderPhysics.segmentIndex) ? 1 : 0)) {
                targetLane = RiderPhysics.laneIndex;
            }
            else if (GameState.segmentOccupancy[2][this.trackIndex] == 0) {
                targetLane = 2;
            }
            else if (GameState.segmentOccupancy[3][this.trackIndex] == 0) {
                targetLane = 3;
            }
            else if (GameState.segmentOccupancy[1][this.trackIndex] == 0) {
                targetLane = 1;
            }
            else if (GameState.segmentOccupancy[0][this.trackIndex] == 0) {
                targetLane = 0;
            }
            if (this.laneIndex != targetLane) {
                this.laneIndex = targetLane;
                // After a lane change, it re-aims one segment ahead in the first half of the
                // segment and two in the second.
                this.updateTargetPoint((this.trackPoint[3] < 0.5f) ? 1 : 2, false);
            }
        }
        if (!this.idle) {
            // Direction to the target is built in the shared GameState.tempVector, overwriting
            // whatever it held.
            GameState.tempVector[0] = this.targetPoint[0] - this.position[0];
            GameState.tempVector[1] = this.targetPoint[1] - this.position[1];
            GameState.tempVector[2] = this.targetPoint[2] - this.position[2];
            GameUtils.normalize(GameState.tempVector);
            // Active racing riders lose speed in proportion to how far the heading must turn; the
            // gap between the two unit vectors ranges from 0 to 2, scaled by 0.17 per second.
            if (this.kind == 1 && this.active) {
                this.forwardSpeed -= GameUtils.zeroSmallFloat((float)Math.sqrt((GameState.tempVector[0] - this.heading[0]) * (GameState.tempVector[0] - this.heading[0]) + (GameState.tempVector[1] - this.heading[1]) * (GameState.tempVector[1] - this.heading[1]) + (GameState.tempVector[2] - this.heading[2]) * (GameState.tempVector[2] - this.heading[2])) * Engine.deltaTime * 0.17f);
            }
            // Heading moves toward the target direction at steerRate per second; it is
            // renormalised only while active.
            this.heading[0] += (GameState.tempVector[0] - this.heading[0]) * this.steerRate * Engine.deltaTime;
            this.heading[1] += (GameState.tempVector[1] - this.heading[1]) * this.steerRate * Engine.deltaTime;
            this.heading[2] += (GameState.tempVector[2] - this.heading[2]) * this.steerRate * Engine.deltaTime;
            this.heading[0] = GameUtils.zeroSmallFloat(this.heading[0]);
            this.heading[1] = GameUtils.zeroSmallFloat(this.heading[1]);
            this.heading[2] = GameUtils.zeroSmallFloat(this.heading[2]);
            if (this.active) {
                GameUtils.normalize(this.heading);
            }
        }
        if (this.active) {
            if (!this.idle) {
                float rightX = -this.heading[2];
                float rightZ = this.heading[0];
                float upX = 0.0f * this.heading[2] - rightZ * this.heading[1];
                float upY = rightZ * this.heading[0] - rightX * this.heading[2];
                float upZ = rightX * this.heading[1] - 0.0f * this.heading[0];
                this.matrix[0] = rightX;
                this.matrix[1] = upX;
                this.matrix[2] = -this.heading[0];
                this.matrix[3] = this.position[0];
                this.matrix[4] = 0.0f;
                this.matrix[5] = upY;
                this.matrix[6] = -this.heading[1];
                this.matrix[7] = this.position[1] + 0.7f;
                this.matrix[8] = rightZ;
                this.matrix[9] = upZ;
                this.matrix[10] = -this.heading[2];
                this.matrix[11] = this.position[2];
                this.matrix[12] = 0.0f;
                this.matrix[13] = 0.0f;
                this.matrix[14] = 0.0f;
                this.matrix[15] = 1.0f;
                // Tilt eases toward lean and yaws the matrix about its local y axis. Heading is
                // then read back from the rotated matrix, so the yaw feeds into the next frame's
                // movement.
                this.tilt += (this.lean - this.tilt) * Engine.deltaTime;
                Engine.tempMatrix.setFromArray(this.matrix);
                Engine.tempMatrix.rotate(this.tilt, 0.0f, 1.0f, 0.0f);
                Engine.tempMatrix.toArray(this.matrix);
                this.heading[0] = -this.matrix[2];
                this.heading[1] = -this.matrix[6];
                this.heading[2] = -this.matrix[10];
            }
            else {
                // An idle rider only follows its position and spins about its local z axis by -7.5
                // times deltaTime times its horizontal speed: speed 4 at deltaTime 0.05 gives
                // -1.5.
                this.matrix[3] = this.position[0];
                this.matrix[7] = this.position[1] + 0.7f;
                this.matrix[11] = this.position[2];
                if (this.velocityX != 0.0f || this.velocityZ != 0.0f) {
                    Engine.tempMatrix.setFromArray(this.matrix);
                    final float spinAmount = (float)Math.sqrt(this.velocityX * this.velocityX + this.velocityZ * this.velocityZ) * 0.25f;
                    Engine.tempMatrix.rotate(-Engine.deltaTime * 30.0f * spinAmount, 0.0f, 0.0f, 1.0f);
                    Engine.tempMatrix.toArray(this.matrix);
                }
            }
        }
        if (!this.idle) {
            if (this.kind == 1) {
                // Player's total progress minus this rider's; positive means the player is ahead.
                final float aheadAmount = RiderPhysics.totalSegments + RiderPhysics.projection[3] - this.trackProgress - this.trackPoint[3];
                float speedBoost = this.baseSpeed;
                // Catch-up boost within 2 segments of the player in world 1, or 3 elsewhere. At a
                // gap of 1 this adds 8 percent, or 12 percent in world 1. Below 0.15 the factor
                // becomes 0.15 minus the gap.
                if (aheadAmount > 0.0f && aheadAmount < ((GameState.worldIndex == 1) ? 2.0f : 3.0f)) {
                    float boostFactor = aheadAmount;
                    if (aheadAmount < 0.15f) {
                        boostFactor = 0.15f - aheadAmount;
                    }
                    speedBoost = this.baseSpeed * (1.0f + boostFactor * 0.08f * ((GameState.worldIndex == 1) ? 1.5f : 1.0f));
                    // One vehicle selection pins baseSpeed at 112 each time; otherwise baseSpeed
                    // is raised once by 5 percent and stays raised.
                    if (CarGame.selectedTab == 1 && CarGame.selectedCarIndex[CarGame.selectedTab] == 18) {
                        this.baseSpeed = 112.0f;
                    }
                    else if (!this.boosted) {
                        this.boosted = true;
                        this.baseSpeed *= 1.05f;
                    }
                }
                // The power ratio starts at 1, leaving the factor at 1; if power were half that
                // value the factor would be 0.8.
                float targetSpeed = speedBoost * (1.0f - (0.4f - this.power / GameUtils.nonZeroFloat(GameState.enginePowers[0] * GameState.powerPercent / 100.0f) * 0.4f));
                // Slowing down happens at one twentieth of the rate of speeding up.
                if (targetSpeed < this.forwardSpeed) {
                    this.forwardSpeed += (targetSpeed - this.forwardSpeed) * Engine.deltaTime * 0.05f;
                }
                else {
                    this.forwardSpeed += (targetSpeed - this.forwardSpeed) * Engine.deltaTime;
                }
                this.forwardSpeed = GameUtils.zeroSmallFloat(this.forwardSpeed);
                // A forwardSpeed of 60 gives 0.7; 100 and above give the floor of 0.5.
                this.steerFactor = 1.0f - this.forwardSpeed / 200.0f;
                if (this.steerFactor < 0.5f) {
                    this.steerFactor = 0.5f;
                }
            }
            // All traffic starts braking once the race is over.
            if (this.kind == 0 && GameState.raceOver) {
                this.braking = true;
            }
            this.lean = GameUtils.zeroSmallFloat(this.lean - this.lean * 4.0f * Engine.deltaTime);
        }
        // In state 1, coming within a squared horizontal distance of 10 of the exit point removes
        // the rider.
        if (this.kind == 0 && this.state == 1 && (this.position[0] - this.targetPoint[0]) * (this.position[0] - this.targetPoint[0]) + (this.position[2] - this.targetPoint[2]) * (this.position[2] - this.targetPoint[2]) < 10.0f) {
            this.state = 2;
        }
        // Rejoins the occupancy table at the cell it ended in this frame.
        ++GameState.segmentOccupancy[this.laneIndex][this.trackIndex];
    }

    /**
     * Does nothing while unbound, so it may be called more than once per frame.
     */
    static void releaseTarget()
    {
        if (!Renderer.rendering) {
            return;
        }
        Renderer.graphics3D.releaseTarget();
        Renderer.rendering = false;
    }

    /**
     * Stores the field of view for setupCamera and sets the M3G camera, with the aspect ratio
     * computed in floating point.
     */
    static void setPerspective(final float fov, final int width, final int height, final float near, final float far)
    {
        Renderer.fieldOfView = fov;
        Renderer.camera.setPerspective(Renderer.fieldOfView, width / (float)height, near, far);
    }

    /**
     * Starts from PlayerCar.computeCode and looks up the request parameter for the key. With no
     * parameter, the negated code is stored under the name built from RiderPhysics.lookupKeyBytes.
     * Otherwise the hex-decoded entry is compared with the application property. Any exception,
     * such as a missing property, leaves the result unchanged and unstored.
     */
    static int verifyLicense(final MIDlet midlet, final Hashtable hashtable, final String key, final int id)
    {
        int result = PlayerCar.computeCode();
        final String licenseEntry = (String)CarGame.requestParams.get(key);
        if (licenseEntry == null) {
            result = -result;
            hashtable.put(new String(RiderPhysics.lookupKeyBytes), new StringBuffer("").append(result).toString());
        }
        else {
            try {
                final String propName = new String(RiderPhysics.lookupKeyBytes);
                String appProp = midlet.getAppProperty(propName);
                final String shouldBe = new String(GameScene.hexToBytes(licenseEntry, id, false));
                boolean isOk = false;
                int mismatchCount = 0;
                // A match with PlayerCar.expectedBytes returns the code without storing anything.
                if (shouldBe.equals(new String(PlayerCar.expectedBytes))) {
                    return result;
                }
                if (appProp.startsWith(new String(GameState.firstPrefix)) && appProp.startsWith(new String(GameState.firstPrefix))) {
                    if (appProp.startsWith(new String(GameState.firstPrefix))) {
                        appProp = appProp.substring(GameState.firstPrefix.length);
                    }
                    if (appProp.startsWith(new String(Engine.secondPrefix))) {
                        appProp = appProp.substring(Engine.secondPrefix.length);
                    }
                    // Match is found when the first '/' part of the trimmed property contains any
                    // '$'-separated piece of the decoded entry.
                    final String[] split = GameUtils.splitString(appProp, '/');
                    final String[] split2 = GameUtils.splitString(shouldBe, '$');
                    for (int part = 0; part < split2.length; ++part) {
                        if (split[0].indexOf(split2[part]) >= 0) {
                            isOk = true;
                            break;
                        }
                    }
                }
                // ANDs each property character with the key name's characters, repeated
                // cyclically, and counts the zero results.
                final byte[] array = new byte[appProp.length()];
                int j = 0;
                int k = 0;
                while (j < array.length) {
                    if (k >= propName.length()) {
                        k = 0;
                    }
                    array[j] = (byte)(propName.charAt(k) & appProp.charAt(j));
                    if (array[j] == 0) {
                        ++mismatchCount;
                    }
                    ++j;
                    ++k;
                }
                if (isOk) {
                    // When a match was found, the stored value becomes minus the zero count times
                    // the name length, minus the code.
                    result = -(mismatchCount * propName.length()) - result;
                }
                hashtable.put(propName, new StringBuffer("").append(result).toString());
            }
            catch (Exception ex) {}
        }
        return result;
    }

    /**
     * Returns whether the chosen counter lies in 1 to 499; any other selector gives true. Each
     * true result also switches the engine to state 75.
     */
    static boolean checkLimit(final int which)
    {
        boolean ok = true;
        switch (which) {
            case 0: {
                ok = (PlayerCar.checkCounter > 0 && PlayerCar.checkCounter < 500);
                break;
            }
            case 1: {
                ok = (SoundPlayer.sessionId > 0 && SoundPlayer.sessionId < 500);
                break;
            }
            case 2: {
                ok = (Renderer.sceneCounter > 0 && Renderer.sceneCounter < 500);
                break;
            }
            case 3: {
                ok = (RiderPhysics.lookupCode > 0 && RiderPhysics.lookupCode < 500);
                break;
            }
        }
        if (ok) {
            Engine.setState((byte)75);
        }
        return ok;
    }

    /**
     * Draws one mesh relative to the camera. It returns false when nothing is bound, or when an
     * object with no matrix lies more than 400 units away horizontally.
     */
    static boolean renderObject(final MeshSprite obj, final Matrix4 localMatrix)
    {
        if (!Renderer.rendering) {
            return false;
        }
        if (localMatrix == null && (Renderer.camX - obj.position[0]) * (Renderer.camX - obj.position[0]) + (Renderer.camZ - obj.position[2]) * (Renderer.camZ - obj.position[2]) > 160000.0f) {
            return false;
        }
        // The camera position is subtracted from the object's translation before the rotation-only
        // cameraView is applied.
        Renderer.viewOffset.set(localMatrix);
        Renderer.viewOffset.translationX -= Renderer.camX;
        Renderer.viewOffset.translationY -= Renderer.camY;
        Renderer.viewOffset.translationZ -= Renderer.camZ;
        Renderer.worldView.set(Renderer.cameraView);
        Renderer.worldView.multiply(Renderer.viewOffset);
        // Engine.matrixBuffer is the shared buffer for handing the product to the M3G Transform.
        Renderer.worldView.toArray(Engine.matrixBuffer);
        Renderer.transform.set(Engine.matrixBuffer);
        Renderer.graphics3D.render(obj.getMesh(), Renderer.transform);
        return true;
    }

    /**
     * Points targetPoint at this lane's point a number of segments along the travel direction. A
     * backward rider uses one segment fewer: at index 10, two steps back target segment 9, while
     * one step forward targets 11.
     */
    private void updateTargetPoint(int segments, final boolean cornering) {
        if (this.direction == -1) {
            --segments;
        }
        int ni = this.trackIndex + this.direction * segments;
        // One wrap suffices because the step is at most two segments.
        if (ni >= GameState.segmentCount) {
            ni -= GameState.segmentCount;
        } else if (ni < 0) {
            ni += GameState.segmentCount;
        }
        this.targetPoint[0] = GameState.lanePoint(0, ni, this.laneIndex);
        this.targetPoint[1] = GameState.lanePoint(1, ni, this.laneIndex);
        this.targetPoint[2] = GameState.lanePoint(2, ni, this.laneIndex);
        // A false flag leaves turning as it was.
        if (cornering) {
            this.turning = true;
        }
    }

    /**
     * Projects a position onto the line from segment segIdx's vertex to the next, wrapping to
     * vertex 0. t uses only x and z, and height is interpolated. t is not clamped, and the divisor
     * goes through nonZeroFloat. From (0,0,0) to (10,2,0), the point x 5, z 3 gives t 0.5 and the
     * point (5,1,0).
     */
    public static void projectOntoTrack(final float[] result, final float pos_x, final float pos_z, final int segIdx)
    {
        float p1x;
        float p1y;
        float p1z;
        float p0x;
        float p0y;
        float p0z;
        if (segIdx + 1 < GameState.segmentCount) {
            p1x = GameState.trackCoord(0, segIdx + 1);
            p1y = GameState.trackCoord(1, segIdx + 1);
            p1z = GameState.trackCoord(2, segIdx + 1);
        }
        else {
            p1x = GameState.trackCoord(0, 0);
            p1y = GameState.trackCoord(1, 0);
            p1z = GameState.trackCoord(2, 0);
        }
        p0x = GameState.trackCoord(0, segIdx);
        p0z = GameState.trackCoord(2, segIdx);
        p0y = GameState.trackCoord(1, segIdx);
        final float pd_x = p1x - p0x;
        final float pd_z = p1z - p0z;
        result[3] = ((pos_x - p0x) * pd_x + (pos_z - p0z) * pd_z) / GameUtils.nonZeroFloat(pd_x * pd_x + pd_z * pd_z);
        result[0] = p0x + result[3] * pd_x;
        result[1] = p0y + result[3] * (p1y - p0y);
        result[2] = p0z + result[3] * pd_z;
    }

    /**
     * Replaces the M3G objects and clears the lights. It sets a 60 degree perspective for 240x320
     * with near 1 and far 10, and installs the camera with a null transform. Turning off colour
     * clearing means beginFrame's clear leaves the colour buffer as drawn.
     */
    static void reset()
    {
        Renderer.background = null;
        Renderer.graphics3D = null;
        Renderer.camera = null;
        Renderer.background = new Background();
        Renderer.graphics3D = Graphics3D.getInstance();
        Renderer.camera = new Camera();
        Renderer.graphics3D.resetLights();
        setPerspective(60.0f, 240, 320, 1.0f, 10.0f);
        Renderer.background.setColorClearEnable(false);
        Renderer.graphics3D.setCamera(Renderer.camera, null);
    }
}
