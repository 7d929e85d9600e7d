/*
 * Opens an L2CAP link to the first nearby device that offers BluetoothServer.serviceUuid, then
 * trades raw byte buffers with it through parse. The constructor does all discovery on its own
 * thread. It makes the local device discoverable and runs a device inquiry that fills
 * DeviceRegistry. It busy-waits on inquiring, then searches each found device in turn, blocking on
 * lock until serviceSearchCompleted notifies it. The first service URL found is opened, and its
 * transmit MTU sizes the inherited rawData and extraData buffers. Failure at any stage leaves the
 * inherited flags at locked false and ready true, which is the same state close sets.
 */
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

public final class BluetoothLink extends ByteBlock {
  /**
   * Monitor the constructor waits on during each service search; serviceSearchCompleted calls
   * notifyAll on it.
   */
  public Object lock;
  public DiscoveryAgent agent;
  public L2CAPConnection channel;
  public int mtu;
  /**
   * Volatile because inquiryCompleted clears it on the discovery thread while the constructor
   * spins on it.
   */
  public volatile boolean inquiring;
  /**
   * Index of the device being searched; the callbacks read it only to build trace strings.
   */
  public int serviceIndex;
  /**
   * Set by servicesDiscovered to the first record's URL; a non-null value ends the device loop and
   * is passed to Connector.open.
   */
  public String connectionUrl;

  public BluetoothLink() {
    this.lock = new Object();
    this.agent = null;
    this.channel = null;
    this.mtu = 0;
    this.connectionUrl = null;
    this.connectAndSearch();
  }

  private void connectAndSearch() {
    try {
      // Resets the shared device count before the inquiry's deviceDiscovered callbacks add to the
      // registry.
      DeviceRegistry.deviceCount = 0;
      LocalDevice localDevice;
      (localDevice = LocalDevice.getLocalDevice()).setDiscoverable(DiscoveryAgent.GIAC);
      this.agent = localDevice.getDiscoveryAgent();
    } catch (Exception e) {
      Exception error = e;
      e.printStackTrace();
    }

    // Without a discovery agent nothing can connect, so the link finishes unconnected (locked
    // false) but ready.
    if (this.agent == null) {
      this.locked = false;
      this.ready = true;
    } else {
      long startTime = System.currentTimeMillis();
      this.inquiring = true;

      try {
        // These callbacks run on the stack's thread; deviceDiscovered records each device and
        // calls addDevice(null) if adding it throws.
        this.agent.startInquiry(DiscoveryAgent.GIAC, new DiscoveryListener() {
          public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
            try {
              DeviceRegistry.addDevice(device);
            } catch (Exception e) {
              DeviceRegistry.addDevice(null);
            }
          }

          public final void inquiryCompleted(int discType) {
            // Ends the spin loop that follows.
            BluetoothLink.this.inquiring = false;
          }

          public final void servicesDiscovered(int transId, ServiceRecord[] records) {
            new StringBuffer().append("servicesDiscovered ").append(BluetoothLink.this.serviceIndex).append(" ").append(records.length).toString();
            if (records.length > 0) {
              BluetoothLink.this.connectionUrl = records[0].getConnectionURL(0, false);
            }
          }

          public final void serviceSearchCompleted(int transId, int respCode) {
            new StringBuffer().append("serviceSearchCompleted ").append(BluetoothLink.this.serviceIndex).toString();
            synchronized(BluetoothLink.this.lock) {
              BluetoothLink.this.lock.notifyAll();
            }
          }
        });
      } catch (Exception e) {
        Exception error = e;
        e.printStackTrace();
        this.locked = false;
        this.ready = true;
        return;
      }

      // wait until the device inquiry has completed
      while(this.inquiring) {
        // Spins with no sleep until inquiryCompleted clears inquiring; the timing string built
        // here is discarded.
        new StringBuffer().append("Start startInquiry = ").append(System.currentTimeMillis() - startTime).toString();
      }

      new StringBuffer().append("searchServices ").append(DeviceRegistry.deviceCount).toString();
      // Only the server's one service UUID is searched for; the null attribute set asks for the
      // default attributes.
      UUID[] uuids = new UUID[]{BluetoothServer.serviceUuid};

      // Devices are tried in discovery order; with three devices where only index 1 offers the
      // service, indices 0 and 1 are searched and the loop breaks before 2.
      for(int index = 0; index < DeviceRegistry.deviceCount; ++index) {
        this.serviceIndex = index;

        try {
          new StringBuffer().append("look s. on ").append(DeviceRegistry.devices[index].getFriendlyName(false)).append("  ").append(index).toString();
          // wait for the service search on this device to finish
          synchronized(this.lock) {
          // searchServices is called while holding lock, so the completion callback's synchronized
          // notifyAll cannot run until wait below has released the lock; otherwise the notify
          // could be lost and wait would block forever.
          this.agent.searchServices((int[])null, uuids, DeviceRegistry.devices[index], new DiscoveryListener() {
            public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
              try {
                DeviceRegistry.addDevice(device);
              } catch (Exception e) {
                DeviceRegistry.addDevice(null);
              }
            }

            public final void inquiryCompleted(int discType) {
              BluetoothLink.this.inquiring = false;
            }

            public final void servicesDiscovered(int transId, ServiceRecord[] records) {
              new StringBuffer().append("servicesDiscovered ").append(BluetoothLink.this.serviceIndex).append(" ").append(records.length).toString();
              if (records.length > 0) {
                BluetoothLink.this.connectionUrl = records[0].getConnectionURL(0, false);
              }
            }

            public final void serviceSearchCompleted(int transId, int respCode) {
              new StringBuffer().append("serviceSearchCompleted ").append(BluetoothLink.this.serviceIndex).toString();
              synchronized(BluetoothLink.this.lock) {
                BluetoothLink.this.lock.notifyAll();
              }
            }
          });
            try {
              // An interrupt is swallowed and the loop continues as if the search had finished.
              this.lock.wait();
            } catch (InterruptedException e) {
            }
          }

          // Stops at the first device whose search produced a URL.
          if (this.connectionUrl != null) {
            break;
          }
        } catch (Exception e) {
          Exception error = e;
          e.printStackTrace();
        }
      }

      // Clears the registry array before the connect step, then calls System.gc to request a
      // collection.
      DeviceRegistry.devices = null;
      System.gc();
      if (this.connectionUrl != null) {
        try {
          // The URL comes from the service record of an L2CAP service, so the opened connection is
          // cast to L2CAPConnection.
          this.channel = (L2CAPConnection)Connector.open(this.connectionUrl);
          // Both buffers are sized to the transmit MTU, so each receive fills at most one
          // MTU-sized packet.
          this.mtu = this.channel.getTransmitMTU();
          this.rawData = new byte[this.mtu];
          this.extraData = new byte[this.mtu];
        } catch (Exception e) {
          this.locked = false;
          this.ready = true;
          e.toString();
          e.printStackTrace();
          return;
        }

        try {
          // Blocks for the peer's first packet; success sets hasExtraData and locked, and failure
          // sets dirty so the next parse closes the channel.
          this.channel.receive(this.extraData);
          this.hasExtraData = true;
          this.locked = true;
        } catch (Exception e) {
          new StringBuffer().append("iD:").append(e.toString()).toString();
          this.dirty = true;
        }

      } else {
        this.locked = false;
        this.ready = true;
      }
    }
  }

  /**
   * While locked and not dirty, sends data if it is non-null, then receives one packet only when
   * channel.ready() reports one waiting, so the receive does not block. Any I/O error sets dirty,
   * closes the channel and leaves locked false and ready true.
   */
  public final void parse(byte[] data) {
    if (!this.dirty) {
      if (this.locked) {
        try {
          if (data != null) {
            this.channel.send(data);
          }

          if (this.channel.ready()) {
            this.channel.receive(this.rawData);
            this.hasRawData = true;
          }

        } catch (Exception e) {
          this.dirty = true;
          if (this.channel != null) {
            try {
              this.channel.close();
            } catch (Exception closeError) {
              Exception error = closeError;
              closeError.printStackTrace();
            }
          }

          this.locked = false;
          this.ready = true;
        }
      }
    } else {
      // A dirty link, from the first receive or an earlier parse, is closed here and reported as
      // unconnected.
      if (this.channel != null) {
        try {
          this.channel.close();
        } catch (Exception e) {
          Exception error = e;
          e.printStackTrace();
        }
      }

      this.locked = false;
      this.ready = true;
    }
  }

  /**
   * Closes any open channel and sets the same unconnected, ready state that failures set.
   */
  public final void close() {
    if (this.channel != null) {
      try {
        this.channel.close();
      } catch (Exception e) {
        Exception error = e;
        e.printStackTrace();
      }
    }

    this.locked = false;
    this.ready = true;
  }
}
