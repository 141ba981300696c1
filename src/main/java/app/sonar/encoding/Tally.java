package app.sonar.encoding;

import com.google.protobuf.nano.MessageNano;

public final class Tally extends MessageNano {
    public Tally() {
        // A cachedSize of -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }

    public int value = 0;
}
