package app.sonar.encoding;

import com.google.protobuf.nano.MessageNano;

public final class Stats extends MessageNano {
    public Stats() {
        InstalledApp.emptyArray();
        InstalledApp.emptyArray();
        // A cachedSize of -1 marks the serialized size as not yet computed.
        this.cachedSize = -1;
    }
}
