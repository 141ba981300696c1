/*
 * A protobuf-nano message that declares no fields. mergeFrom reads the input tag by tag and
 * discards each field, so parsing only walks the encoding and leaves the object empty. emptyArray
 * hands out one shared zero-length array, made on first use.
 */
package app.sonar.encoding;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class BluetoothDevice extends MessageNano {
    public BluetoothDevice() {
        // A cachedSize of -1 marks the serialized size as not yet computed, so MessageNano works
        // it out the first time it is asked for.
        this.cachedSize = -1;
    }

    public static BluetoothDevice[] emptyArray() {
        if (emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArray == null) {
                    emptyArray = new BluetoothDevice[0];
                }
            }
        }
        return emptyArray;
    }

    private static volatile BluetoothDevice[] emptyArray;

    @Override
    public BluetoothDevice mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 ends the input; fields this message does not know are skipped.
            if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
