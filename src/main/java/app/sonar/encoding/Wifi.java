/*
 * Protobuf nano message whose mergeFrom skips every field. It has two chained setters that reject
 * null and set a bit in bitField0.
 */
package app.sonar.encoding;

import java.io.IOException;

import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;

public final class Wifi extends MessageNano {
    public Wifi() {
        // -1 marks the size as not computed yet.
        this.cachedSize = -1;
    }
    private int bitField0 = 0;

    /**
     * Sets bit value 1, and setSecond sets 2, so calling both leaves bitField0 at 3. Both setters
     * return this for chaining and throw NullPointerException on null.
     */
    public final Wifi setFirst(String val) {
        if (val == null) {
            throw new NullPointerException();
        }
        this.bitField0 |= 1;
        return this;
    }

    public final Wifi setSecond(String val) {
        if (val == null) {
            throw new NullPointerException();
        }
        this.bitField0 |= 2;
        return this;
    }

    @Override
    public Wifi mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 ends the input; fields this message does not know are skipped.
            if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
