package app.sonar.encoding;

import com.google.protobuf.nano.MessageNano;

public final class Bluetooth extends MessageNano {
    public Bluetooth() {
        BluetoothDevice.emptyArray();
        // A cachedSize of -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    public int value = 0;
}
