import java.io.InputStream;

/**
 * Builds a car from a text setup resource. It first reads lines of KEY=value with a small state
 * machine. The model path then picks a chassis mesh and two wheel mesh ids. Four wheel containers
 * are positioned from the WHEEL_CFG values and attached under one body container. The bounding-box
 * values create the physics body. The public fields hold the results until reset clears them.
 */
public final class CarBuilder {
	public NodeContainer body;
	public NodeContainer[] wheels;
	public SceneObject chassisNode;
	public PhysicsBody physics;
	public SceneObject sceneRoot; 
	public float[] bbox;
	private short parseState;

	/**
	 * parseState persists between characters: 0 collects a key and any other state routes the
	 * following characters of the line into one value.
	 */
	public final void build(int carType, Callback callback) {
		parseState = 0;
		InputStream is = null;
		try {
			if (resourceClass == null) {
				resourceClass = loadClass("java.lang.Class");
			}
			is = resourceClass.getResourceAsStream(new StringBuffer().append("/content/car/car_").append(carType).append("_setup.txt").toString());

			String charBuffer = "";

			String modelPath = "";
			String wheelMeshPath = "";
			String wheel1MeshPath = "";
			String texture0Path = "";
			String texture1Path = "";
			String envMapPath = "";
			String bboxData = "";
			String wheelCfgData = "";
			String wheelCfg1Data = "";
			String animData = "";

			float[] bboxValues = bbox = new float[3];
			int bboxIndex = 0;
			int[] wheelConfig = new int[4];
			int wheelIndex = 0;
			int[] wheel1Config = new int[4];
			int wheel1Index = 0;

			char ch;
			int c;
			// The stream is read one byte at a time and each byte is cast straight to a char, so
			// multi-byte characters are not decoded.
			while ((c = is.read()) != -1) {
				ch = (char) c;
				// A CR or LF ends the current line, returning to key mode with an empty key
				// buffer. A blank line therefore changes nothing.
				if (ch != 10 && ch != 13) {
					switch (parseState) {
						// The key is checked after each character, so "WHEEL=" matches on its '='.
						// "WHEEL1" never equals "WHEEL=", so "WHEEL1=" still reaches its own
						// match. An unknown key keeps growing until the line ends, and its value
						// is ignored.
						case 0: 
							charBuffer = new StringBuffer().append(charBuffer).append(ch).toString();
							if (charBuffer.equals("MESH=")) {
								parseState = 1;
							}
							if (charBuffer.equals("TEXTURE0=")) {
								parseState = 2;
							}
							if (charBuffer.equals("TEXTURE1=")) {
								parseState = 3;
							}
							if (charBuffer.equals("BBOX=")) {
								parseState = 5;
							}
							if (charBuffer.equals("ENVMAP=")) {
								parseState = 4;
							}
							if (charBuffer.equals("ANIM=")) {
								parseState = 7;
							}
							if (charBuffer.equals("WHEEL=")) {
								parseState = 8;
							}
							if (charBuffer.equals("WHEEL1=")) {
								parseState = 10;
							}
							if (charBuffer.equals("WHEEL_CFG=")) {
								parseState = 9;
							}
							if (charBuffer.equals("WHEEL_CFG1=")) {
								parseState = 11;
							}
							break;
						case 1: 
							modelPath = new StringBuffer().append(modelPath).append(ch).toString();
							break;
						case 2: 
							texture0Path = new StringBuffer().append(texture0Path).append(ch).toString();
							break;
						case 3: 
							texture1Path = new StringBuffer().append(texture1Path).append(ch).toString();
							break;
						case 4: 
							envMapPath = new StringBuffer().append(envMapPath).append(ch).toString();
							break;
						// A comma or semicolon closes one float, and only the first three are
						// stored. A value with no separator after it is never parsed.
						// "BBOX=1.5,2,3;" gives [1.5, 2, 3], while "BBOX=1.5,2,3" leaves the third
						// entry 0.
						case 5: 
							if ((ch == 44 || ch == 59) && bboxIndex < 3) {
								bboxValues[bboxIndex++] = Float.parseFloat(bboxData);
								bboxData = "";
								break;
							}
							bboxData = new StringBuffer().append(bboxData).append(ch).toString();
							break;
						case 7: 
							animData = new StringBuffer().append(animData).append(ch).toString();
							break;
						case 8: 
							wheelMeshPath = new StringBuffer().append(wheelMeshPath).append(ch).toString();
							break;
						// Same scheme for four integers. Entries 0 and 1 are the x offsets of the
						// two wheels in this pair, and 2 and 3 are the y and z they share.
						case 9: 
							if ((ch == 44 || ch == 59 ) && wheelIndex < 4) {
								wheelConfig[wheelIndex++] = Integer.parseInt(wheelCfgData);
								wheelCfgData = "";
								break;
							}
							wheelCfgData = new StringBuffer().append(wheelCfgData).append(ch).toString();
							break;
						case 10: 
							wheel1MeshPath = new StringBuffer().append(wheel1MeshPath).append(ch).toString();
							break;
						case 11: 
							if ((ch == 44 || ch == 59) && wheel1Index < 4) {
								wheel1Config[wheel1Index++] = Integer.parseInt(wheelCfg1Data);
								wheelCfg1Data = "";
								break;
							}
							wheelCfg1Data = new StringBuffer().append(wheelCfg1Data).append(ch).toString();
					}
				} else {
					parseState = 0;
					charBuffer = "";
				}
			}

			body = new NodeContainer();

			NodeContainer steerNode = new NodeContainer();

			int wheelMeshId;
			int wheel1MeshId;
			// Any path not listed, including an empty one when MESH= is absent, takes the branch
			// with chassis 105.
			if (modelPath.equals("/content/3d/agressor.mbac")) {
				chassisNode = ModelLoader.load(99);
				wheelMeshId = 109;
				wheel1MeshId = 109;
			} else if (modelPath.equals("/content/3d/badbuggy.mbac")) {
				chassisNode = ModelLoader.load(100);
				wheelMeshId = 106;
				wheel1MeshId = 106;
			} else if (modelPath.equals("/content/3d/commando.mbac")) {
				chassisNode = ModelLoader.load(101);
				wheelMeshId = 106;
				wheel1MeshId = 107;
			} else if (modelPath.equals("/content/3d/lizard.mbac")) {
				chassisNode = ModelLoader.load(102);
				wheelMeshId = 107;
				wheel1MeshId = 107;
			} else if (modelPath.equals("/content/3d/orangeblitz.mbac")) {
				chassisNode = ModelLoader.load(103);
				wheelMeshId = 108;
				wheel1MeshId = 108;
			} else if (!modelPath.equals("/content/3d/redrebel.mbac")) {
				chassisNode = ModelLoader.load(105);
				wheelMeshId = 107;
				wheel1MeshId = 107;
			} else {
				chassisNode = ModelLoader.load(104);
				wheelMeshId = 106;
				wheel1MeshId = 107;
			}

			body.addChild(chassisNode);
			((Actor) chassisNode).layer = 3;
			wheels = new NodeContainer[4];
			for (int i = 0; i < wheels.length; i++) {
				wheels[i] = new NodeContainer();
			}
			wheels[0].addChild(ModelLoader.load(wheelMeshId));
			wheels[1].addChild(ModelLoader.load(wheelMeshId));
			wheels[2].addChild(ModelLoader.load(wheel1MeshId));
			wheels[3].addChild(ModelLoader.load(wheel1MeshId));

			wheels[0].translate(wheelConfig[0], wheelConfig[2], wheelConfig[3]);
			wheels[1].translate(wheelConfig[1], wheelConfig[2], wheelConfig[3]);
			wheels[2].translate(wheel1Config[0], wheel1Config[2], wheel1Config[3]);
			wheels[3].translate(wheel1Config[1], wheel1Config[2], wheel1Config[3]);
			for (int i = 0; i < wheels.length; i++) {
				body.addChild(wheels[i]);
			}
			// Uses the three parsed box values as the body's extents, with zero for the other
			// three constructor values.
			physics = new PhysicsBody(bboxValues[0], bboxValues[1], bboxValues[2], 0.0f, 0.0f, 0.0f, body, Level.defaultGravity);
			if (callback != null) {
				physics.render(callback);
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("ERROR | building car from \"car_").append(GameConfig.playerCarId).append("_setup.txt\"").toString());
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	public final void setOffset(int x, int y, int z) {
		physics.updatePosition(x, y, z);
	}

	/**
	 * Drops every reference so build can run again from scratch.
	 */
	public final void reset() {
		sceneRoot = null;
		body = null;
		chassisNode = null;
		wheels = null;
		physics = null;
		chassisNode = null;
		wheels = null;
	}

	private static Class loadClass(String name) {
		Class cls;
		try {
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return cls;
	}

	/**
	 * Set lazily by build to java.lang.Class and used only to reach getResourceAsStream.
	 */
	public static Class resourceClass;
}
