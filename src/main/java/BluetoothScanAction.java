// Menu action "join": Bluetooth client race, goes to the car choice.
public final class BluetoothScanAction implements EventTarget {
	public final void execute() {
		GameConfig.setName("");
		GameConfig.selectedMode = 1;
		GameConfig.levelName = null;
		GameConfig.levelPath = null;
		((CountdownScene) GameConfig.screens[5]).setMode(1);
		GameConfig.screenManager.show(GameConfig.screens[3]);
	}

	public final boolean isEnabled() {
		return GameConfig.bluetoothReady;
	}
}
