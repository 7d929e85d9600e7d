/*
 * Turns throttle, steering and gear input into a speed value and uses it each frame to push points
 * of a SoftCube mesh, then copies the mesh's transform back onto the body and wheel scene objects.
 * update is the per-frame driver: it syncs the body, turns and scales the wheels, builds a heading
 * from mesh point differences blended by steer, moves two point triples, applies friction,
 * advances along a looping Path of checkpoints, reacts to the mesh's moved flag, and teleports the
 * vehicle after a height check fails for 2500 ms. The static stopped flag, set by stop(), freezes
 * every instance's movement logic at once.
 */
import javax.microedition.lcdui.Display;

/**
 * Alters the vehicle (speed, steering, gear, ...) and passes its movement on to the physics. It also follows the
 * checkpoints of a path and moves the vehicle back when it stays stuck.
 */
public final class Controls
{
	private SceneObject body;
	private SceneObject wheels[];
	private SoftCube    physics;
	private float dirX;
	private float dirY;
	private float dirZ;
	private float speed;
	private float steer;

	private int   gear;

	public static float maxSpeed     = 0.5f;
	public static float accel        = 0.004f;
	public static float damping      = 0.1f;
	/**
	 * Indexed by gear: 0 is reverse (-3), 1 is zero and never divided by, 2 to 6 are forward. A
	 * gear's speed cap is maxSpeed divided by its ratio, e.g. gear 2 gives 0.5/3 ≈ 0.167 and gear
	 * 6 gives 0.5.
	 */
	private static final float  gearRatios[] =
	{ -3f, 0,3f,2f, 1.5f, 1.2f, 1.0f };

	/**
	 * Speed above which a collision slows the vehicle down.
	 */
	private static float slowdownSpeed          = 0.2f;
	private static float sideFriction           = 0.1f;
	public int steerAngle;

	private static int   maxSteer               = 512;
	public static Display   display;
	public static boolean vibrateEnabled;

	public static boolean manualGearbox;
	public static boolean throttleOn;
	public Path  checkpoints;
	public int   nextCheckpoint = 0;
	public boolean facingForward = true;
	private static boolean stopped;
	/**
	 * Milliseconds left before a vehicle that fails the height check in update is moved; it starts
	 * at 0.
	 */
	private long  stuckTimer;

	/**
	 * Creates the controls for a vehicle body and its wheels and sets up the physics for it.
	 *
	 * @param aSceneObject
	 *            the vehicle body
	 * @param wheels
	 *            the wheels
	 */
	public Controls(float px, float py, float pz, float vx, float vy, float vz, SceneObject aSceneObject, SceneObject wheels[])
	{
		body = aSceneObject;
		this.wheels = wheels;
		// Only wheels 2 and 3 are steered by rotateWheels, so the array needs at least four
		// entries.
		wheels[2].setLayer((short) 3);
		wheels[3].setLayer((short) 3);
		physics = new SoftCube(px, py, pz, vx, vy, vz, damping, sideFriction);
		steer = speed = dirZ = dirY = dirX = 0;
		physics.mesh.active = true;
		Camera2 tmp = new Camera2();

		// Gear 2 is the lowest forward slot; in automatic mode shiftUp never goes past it.
		gear = 2;
		stopped = false;
	}


	public final void applyInput(Callback inp)
	{
		physics.accept(inp);
	}


	/**
	 * Automatic mode only uses gears 0 to 2: gear 2 adds 0.008 per call up to maxSpeed, gear 0
	 * lowers speed by 0.002 down to -0.125. In manual mode forward gears add 2*accel*ratio while
	 * under that gear's cap (gear 2: +0.024 up to 0.167), and gear 0 adds -0.024 until -0.167,
	 * clamping any positive speed to 0. Gear 1 changes nothing.
	 */
	public final void updateSpeed()
	{
		if(!manualGearbox){

			if(throttleOn) {
				if(gear == 1){
				}
				else
				if(gear == 2){

					if(speed<maxSpeed)
						speed+=2*accel;
					if(speed < 0) {
						speed = 0;
						return;
					}
				}
				else if(speed > -0.25f*maxSpeed)	{

					speed-=accel*0.5f;
				}
			}
			else	{

					if(speed<maxSpeed)
						speed+=2*accel;
					if(speed < 0) {
						speed = 0;
						return;
					}
				}
		}
		else{

			if(gear == 1){
			}
			else if(gear == 0){

				if(speed>maxSpeed/gearRatios[gear])
					speed+=2*accel*gearRatios[gear];
				if(speed > 0) {
					speed = 0;
					return;
				}
			}

			else {

				if(speed<maxSpeed/gearRatios[gear])
					speed+=2*accel*gearRatios[gear];
				if(speed < 0)
					speed = 0;
			}
		}
	}

	/**
	 * Lowers speed by 0.002 per call and can take it into reverse, down to -0.125 with the default
	 * constants.
	 */
	public final void coast(){
		if(speed > -0.25f*maxSpeed)	{

			speed-=accel*0.5f;
		}
	}

	/**
	 * Steering is stronger at low speed: 0.85 at rest, 0.35 at maxSpeed. update sets steer back to
	 * 0 every frame, so this has to be called each frame. steerAngle grows in steps of 40 from 0
	 * and stops at 520.
	 */
	public final void turnRight(){
		steer = maxSpeed - speed + 0.35f;
		if(steerAngle<maxSteer)
			steerAngle += 40;
	}
	public final void turnLeft(){
		steer = -maxSpeed + speed -0.35f;
		if(steerAngle>-maxSteer)
			steerAngle -= 40;
	}

	/**
	 * Scaled by 500, so maxSpeed 0.5 reads as 250; the fraction is dropped.
	 */
	public final int getSpeed() {
		return (int)(speed*500);
	}

	public final void moveWheels(float dist)
	{
		for (int i = 0; i < wheels.length; i++)
			{wheels[i].scale((int)(dist*500),0,0);}
	}

	public final void rotateWheels(int angle)
	{
		wheels[2].setRotation(wheels[2].getLocalPosition().x, angle, wheels[2].getLocalPosition().z);
		wheels[3].setRotation(wheels[3].getLocalPosition().x, angle, wheels[3].getLocalPosition().z);
			wheels[2].translate(0,0,0);
			wheels[3].translate(0,0,0);


			// Decays the steering angle once turning stops; the int compound assignment truncates,
			// e.g. 520 becomes 468.
			steerAngle*=0.9f;
	}


	public final void resetBody()
	{
		body.translate(0, 0, 0);
		body.update(true);
	}

	public final void update(long timeElapsed)
	{
		body.localTransform.set(physics.writeTransform(body.localTransform));
		body.translate(0, 0, 0);
		body.update(true);

		rotateWheels(steerAngle);
		moveWheels(speed);

		// While stopped, only the transform sync and wheel updates above run.
		if(!stopped)	{

			if (throttleOn)
			updateSpeed();

		// The heading mixes the vector from the triple at 4 to the one at 34, weighted 1-|steer|,
		// with the vector from 4 to 14, weighted steer; a negative steer from turnLeft gives the
		// second vector a negative weight.
		dirX = 1f*
		((physics.mesh.points[34] - physics.mesh.points[4])*(1-Math.abs(steer))
		+ (physics.mesh.points[14] - physics.mesh.points[4])*steer);

		dirY = 1f*
		((physics.mesh.points[35] - physics.mesh.points[5])*(1-Math.abs(steer))
		+ (physics.mesh.points[15] - physics.mesh.points[5])*steer);

		dirZ = 1f*
		((physics.mesh.points[36] - physics.mesh.points[6])*(1-Math.abs(steer))
		+ (physics.mesh.points[16] - physics.mesh.points[6])*steer);
		// Rescales the heading so its length equals speed, e.g. length 100 at speed 0.2 multiplies
		// each component by 0.002.
		float s  = speed/(float) Math.sqrt(dirX*dirX+dirY*dirY+dirZ*dirZ);
		dirX*=s;
		dirY*=s;dirZ*=s;
		// The triples at 24 and 34 are pushed only when their dirty flags are set; 20 ms at speed
		// 0.2 moves them 4 units.
		if(physics.mesh.dirty[2]){
			physics.mesh.points[24]+=timeElapsed*dirX;

			physics.mesh.points[25]+=timeElapsed*dirY;

			physics.mesh.points[26]+=timeElapsed*dirZ;
		}
		if(physics.mesh.dirty[3]){
			physics.mesh.points[34]+=timeElapsed*dirX;
			physics.mesh.points[35]+=timeElapsed*dirY;
			physics.mesh.points[36]+=timeElapsed*dirZ;
		}

			// Friction: forward speed drops by accel per frame, while reverse speed recovers only
			// by accel/4.
			if(speed>0)
			speed-=accel;
			if(speed<0)
			speed+=accel*0.25f;

		steer = 0;
		if(checkpoints!=null && nextCheckpoint<checkpoints.pointCount){

			float a1 = checkpoints.getCoordinate(nextCheckpoint,0)-physics.mesh.points[4];
			float a2 = checkpoints.getCoordinate(nextCheckpoint,1)-physics.mesh.points[5];
			float a3 = checkpoints.getCoordinate(nextCheckpoint,2)-physics.mesh.points[6];
			float b1 = physics.mesh.points[34]-physics.mesh.points[4];
			float b2 = physics.mesh.points[35]-physics.mesh.points[5];
			float b3 = physics.mesh.points[36]-physics.mesh.points[6];
			float al1    = 1/(float) Math.sqrt(a1*a1+a2*a2+a3*a3);
			float al2 = 1/(float) Math.sqrt(b1*b1+b2*b2+b3*b3);

			// Unit heading dotted with the unit vector to the checkpoint; below -0.5 means more
			// than 120 degrees apart.
			if(a1*al1*(b1*al2)+a2*al1*(b2*al2)+a3*al1*(b3*al2)<-0.5f)
				facingForward = false;
			else
				facingForward = true;
			// A checkpoint counts as reached inside a 1000-unit box on each axis, and the index
			// wraps to 0, so the path loops.
			if(Math.abs((int)physics.mesh.points[4]-checkpoints.getCoordinate(nextCheckpoint,0)) < 1000)
			if(Math.abs((int)physics.mesh.points[5]-checkpoints.getCoordinate(nextCheckpoint,1)) < 1000)
			if(Math.abs((int)physics.mesh.points[6]-checkpoints.getCoordinate(nextCheckpoint,2)) < 1000)
			{
				nextCheckpoint++;
				if(nextCheckpoint == checkpoints.pointCount)
					nextCheckpoint = 0;
			}

		}
		if(physics.mesh.moved) {
			if(vibrateEnabled)
			display.vibrate(100);
			// Halves any speed above slowdownSpeed, e.g. 0.4 becomes 0.3.
			if(speed>slowdownSpeed)
			speed-=(speed-slowdownSpeed)*0.5f;
		};

		if(physics.mesh.points[45] < physics.mesh.points[5] + 20 || physics.mesh.points[65] < physics.mesh.points[25] + 20) {
			stuckTimer -= timeElapsed;
			// stuckTimer stays negative after this, so the reset repeats each frame until the
			// check passes; y and z are negated and the rotation is set to 0.
			if(stuckTimer < 0)
			setTransform((int)physics.mesh.points[4],-(int)physics.mesh.points[5],-(int)physics.mesh.points[6], 0);
		}
		else {
			stuckTimer = 2500;
		}
		}
	}


	public final float[] transform(float vec[])
	{
		return physics.writeOffsets(vec);
	}



	public final Cursor getPhysics()
	{
		return new Cursor((int)physics.mesh.points[4], (int)physics.mesh.points[5], (int)physics.mesh.points[6]);
	}






	/**
	 * Unlike update, this does not call body.update after copying the physics transform.
	 */
	public final void setTransform(int px, int py, int pz, int ry) {
		Camera2 tmp = new Camera2();
		tmp.reset();
		tmp.rotate(2048, ry, 0);
		tmp.translate(px, py, pz);
		physics.applyTransform(tmp);
		body.localTransform.set(physics.writeTransform(body.localTransform));
		body.translate(0, 0, 0);

	}

	public final void setTransformRotated(int px, int py, int pz, int rx, int ry) {
		Camera2 tmp = new Camera2();
		tmp.reset();
		tmp.rotate(rx + 2048, ry, 0);
		tmp.translate(px, py, pz);
		physics.applyTransform(tmp);
		body.localTransform.set(physics.writeTransform(body.localTransform));
		body.translate(0, 0, 0);
	}

	public final void setCheckpoints(Path aPath) {
		checkpoints = aPath;
		nextCheckpoint = 0;
	}

	public final void shiftUp() {
		if(manualGearbox){
			if(gear < 6)
		gear++;
		}
		else {
		if(gear < 2)
		gear++;
		}
	}

	public final void shiftDown() {
		if(gear>0)
		gear--;
	}

	/**
	 * Automatic mode derives the gear from speed: the first slot from 6 down whose cap minus 0.05
	 * is below speed wins, e.g. 0.3 passes slot 4's 0.283 and returns 3. Manual mode reports
	 * gear-1, so slot 0 is -1 and slot 1 is 0.
	 */
	public final int getGear() {
		if(!manualGearbox){
			if(speed == 0)
				return 0;
			if(speed < 0)
				return -1;

			for(int i = 6; i > 1; i--)
				if(speed > maxSpeed/gearRatios[i]-0.05f)
					return i-1;

			return 0;
		}
		else {
			return gear-1;
		}
	}

	/**
	 * Speed as a share of the reported gear's cap, clamped to 0..1, e.g. speed 0.3 in gear 3 uses
	 * ratio 1.5, cap 0.333, giving 0.9.
	 */
	public final float getSpeedRatio() {
		if(getGear()>0)
		return Math.min(1.0f,Math.max(0.0f,speed/(maxSpeed/gearRatios[getGear()+1])));
		else return 0;
	}
public final int getCheckpointDistance() {

	// Larger of the x and z gaps; y is ignored and checkpoints must be non-null.
	return Math.max(Math.abs(((int)physics.mesh.points[4]-(int)checkpoints.getCoordinate(nextCheckpoint,0))), Math.abs(((int)physics.mesh.points[6]-(int)checkpoints.getCoordinate(nextCheckpoint,2))));
	}

	public static void stop()
	{
		stopped = true;
	}
}
