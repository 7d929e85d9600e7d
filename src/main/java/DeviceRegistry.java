import javax.bluetooth.RemoteDevice;

/**
 * Bluetooth Devices Address Table [Store]
 * 
 */
public final class DeviceRegistry {
	/** Device Address Table */
	public static RemoteDevice[] devices;
	public static int deviceCount = 0;
	
	
	/**
	 * Add Remote Device
	 */
	public static void addDevice(final RemoteDevice device) {
		if (deviceCount == 0) {
			devices = new RemoteDevice[1];
		}
		else {
			RemoteDevice[] tmp = devices;
			devices = new RemoteDevice[devices.length + 1];
			System.arraycopy(tmp, 0, devices, 0, tmp.length);
		}
		
		devices[deviceCount] = device;
		deviceCount++;
	}
}
