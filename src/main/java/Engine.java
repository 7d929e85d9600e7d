/** The player's car (body, chassis, camera target, shadow, Controls) under the names the screens use; World in CameraScene. */
public final class Engine {
	// car body
	public static NodeContainer carNode, worldCamera, viewpoint, positionTracker, playerModel, worldSource;
	// chassis / position probe
	public static SceneObject cameraNode, transformTracker, playerNode, worldMap, viewport;
	// camera target
	public static SceneObject rootGroup, trackScene, cameraTarget, input, root, target;
	// shadow
	public static SceneObject lightNode, shadow, chaseCamera, sceneRoot, overlay;
	// remote car body (Bluetooth race)
	public static NodeContainer opponentModel;
	// the player's controls
	public static Controls player, driver, view, animation, mixer;

	public static void reset() {
		carNode = worldCamera = viewpoint = positionTracker = playerModel = worldSource = opponentModel = null;
		cameraNode = transformTracker = playerNode = worldMap = viewport = null;
		rootGroup = trackScene = cameraTarget = input = root = target = null;
		lightNode = shadow = chaseCamera = sceneRoot = overlay = null;
		player = driver = view = animation = mixer = null;
	}

	public static void shutdown() { reset(); }

	public static void cleanup() { reset(); }

	public static void clear() { reset(); }

	public static void setup(boolean withOpponent) {
		CarBuilder car = new CarBuilder();
		car.build(GameConfig.playerCarId, null);
		carNode = worldCamera = viewpoint = positionTracker = playerModel = worldSource = car.body;
		cameraNode = transformTracker = playerNode = worldMap = viewport = car.body;
		rootGroup = trackScene = cameraTarget = input = root = target = new NodeContainer();
		car.body.addChild(target);
		lightNode = shadow = chaseCamera = sceneRoot = overlay = ModelLoader.load(161);
		player = driver = view = animation = mixer = new Controls(car.bbox[0], car.bbox[1], car.bbox[2], 0, 0, 0, car.body, car.wheels);
		player.setCheckpoints(Level.route);
		if (withOpponent) {
			car = new CarBuilder();
			car.build(GameConfig.playerCarId, null);
			opponentModel = car.body;
		}
	}

	public static void setRunning(boolean withOpponent) { setup(withOpponent); }

	public static void setEnabled(boolean withOpponent) { setup(withOpponent); }

	public static void setPaused(boolean withOpponent) { setup(withOpponent); }

	public static void setFiltering(boolean withOpponent) { setup(withOpponent); }
}
