package app.sonar.encoding;

import com.google.protobuf.nano.MessageNano;

public final class Battery extends MessageNano {
    public Battery() {
        // A cachedSize of -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }
}
