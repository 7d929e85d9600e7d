import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * L2CAP server.
 *
 * Accepts one client connection, sends the initial data to the client,
 * then answers every received block with the current data block
 * until the connection fails, and closes the server.
 */
public final class BluetoothServer
        extends ByteBlock implements Runnable
{

    /**
     * Constructor: publishes the service and starts the accept thread. On any setup failure no
     * thread is started, but ready is still set, so anything waiting on ready does not hang.
     */
    public LocalDevice localDevice;
    public L2CAPConnectionNotifier serverNotifier;
    public L2CAPConnection connection = null;
    // This constructs ServiceUUID from the string.
    public static final UUID serviceUuid = new UUID("102030405060708090A0B0C0D0E0F011", false);

    public BluetoothServer(byte[] data)
    {

        this.extraData = data;

        try
        {
            // Retrieve the local Bluetooth device interface
            localDevice = LocalDevice.getLocalDevice();

            // Set device discoverable to the General Inquiry Mode (GIAC)
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);

            // Construct server connection string with the
            // required UUID and other required attributes.

            String name =
                    "L2CAPServerExample";

            // Create the server side of the connection with
            // receive and transmit MTU of 512. The connection
            // to a client is not accepted here.
            try
            {
                String url =
                        "btl2cap://localhost:"
                        + serviceUuid.toString()
                        + ";name="
                        + name
                        + ";ReceiveMTU=512;"
                        + "TransmitMTU=512";
                // Both MTUs are fixed at 512 in the URL. The receive buffer is later sized from
                // the MTU actually negotiated, not from this value.
                serverNotifier = (L2CAPConnectionNotifier) Connector.open(url);
                // Retrieve the ServiceRecord for the created service
                // and update the service record with the supported
                // service class and device information.
                ServiceRecord record = localDevice.getRecord(serverNotifier);
                record.setAttributeValue(0x0008, new DataElement(DataElement.U_INT_1, 0x00FF));
                record.setDeviceServiceClasses(0x400000);
            } catch (Exception e)
            {
                e.printStackTrace();
                System.out.println(e.getClass().getName() + " " + e.getMessage());
                // Leaves the same end state as the end of run(): locked false, ready true.
                locked = false;
                ready = true;
                return;
            }

            // Wait for client connection in a separate thread

            Thread t = new Thread(this);
            t.start();
        } catch (BluetoothStateException e)
        {
            e.printStackTrace();
            // Only ready is set on this path; locked keeps whatever value it had.
            ready = true;
        }
    }

    /**
     * Runs on its own thread. It blocks in acceptAndOpen for one client, sends extraData once,
     * then answers every received packet until any exception sets dirty.
     */
    public final void run()
    {
        // Wait for client connections.
        // This call blocks until a client is connected.
        try
        {
            connection = serverNotifier.acceptAndOpen();

            RemoteDevice.getRemoteDevice(connection);

            // Sized to the negotiated receive MTU. Under JSR-82, bytes of a packet beyond the
            // buffer length are dropped by receive.
            rawData = new byte[connection.getReceiveMTU()];

        } catch (Exception e)
        {
            e.printStackTrace();
            try
            {
                serverNotifier.close();
            } catch (Exception closeError)
            {
            }
            locked = false;
            ready = true;
            return;
        }

        try
        {
            if (extraData != null)
            {
                connection.send(extraData);
            }
        } catch (Exception e)
        {
            // A failed initial send sets dirty, so the loop body never runs and the connection is
            // closed straight away.
            dirty = true;
        }
        while (!dirty)
        {
            try
            {
                connection.receive(rawData);
                hasRawData = true;
                locked = true;

                // Sends whatever parse() last stored. If parse is not called between packets, the
                // same block is sent again.
                if (decodedData != null)
                    connection.send(decodedData);

            } catch (Exception e)
            {
                dirty = true;
            }


        }

        try
        {
            if (connection != null)
            {
                connection.close();
                serverNotifier.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Every path out of run() ends with locked false and ready true.
        locked = false;
        ready = true;

    }

    /**
     * Only keeps the reference; the block goes out after the next packet is received.
     */
    public final void parse(byte[] block)
    {
        this.decodedData = block;

    }

    /**
     * Close errors are swallowed. The notifier is closed first, then the connection if one was
     * accepted.
     */
    public final void close()
    {
        try
        {
            serverNotifier.close();
            if (connection != null)
            {
                connection.close();
            }
        } catch (Exception e)
        {
        }
    }
}
