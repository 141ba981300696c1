package app.sonar.encoding;

import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class Placemark extends MessageNano {
    public Placemark() {
        String[] strArr = WireFormatNano.EMPTY_STRING_ARRAY;
        String[] strArr2 = WireFormatNano.EMPTY_STRING_ARRAY;
        this.cachedSize = -1;
    }

    /**
     * Creates one shared zero-length array lazily; double-checked locking on the volatile field
     * gives every caller the same instance.
     */
    public static Placemark[] emptyArray() {
        if (emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArray == null) {
                    emptyArray = new Placemark[0];
                }
            }
        }
        return emptyArray;
    }

    public int value = 0;
    private static volatile Placemark[] emptyArray;
}
