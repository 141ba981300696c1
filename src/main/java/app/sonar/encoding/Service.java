/*
 * A protobuf-nano message with no fields. Merging reads each tag and discards its value, so the
 * object holds nothing afterwards. It also offers one shared empty array.
 */
package app.sonar.encoding;

import java.io.IOException;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class Service extends MessageNano {
    public Service() {
        this.cachedSize = -1;
    }

    public static Service[] emptyArray() {
        if (emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArray == null) {
                    emptyArray = new Service[0];
                }
            }
        }
        return emptyArray;
    }

    private static volatile Service[] emptyArray;

    @Override
    public Service mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag of 0 means the buffer is exhausted. Any other tag, whatever its field number,
            // goes to parseUnknownField, which consumes the value.
            int tag = input.readTag();
            // Tag 0 ends the input; fields this message does not know are skipped.
            if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
