/*
 * Protobuf nano message holding one int32, value, as field 1. mergeFrom parses it, writeTo emits
 * it and computeSerializedSize measures it; the last two omit a 0.
 */
package app.sonar.encoding;

import java.io.IOException;

import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;

public final class Payload extends MessageNano {
    public Payload() {
        Sensor2.emptyArray();
        Package.emptyArray();
        // -1 marks the size as not computed yet.
        this.cachedSize = -1;
    }

    public int value = 0;

    @Override
    public Payload mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 8 is field 1 with varint wire type, (1 << 3) | 0. A second occurrence overwrites
            // the first.
            if (tag == 8) {
                this.value = input.readInt32();
                continue;
            }
            // Tag 0 ends the input; fields this message does not know are skipped.
            if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // 0 is the default and is left out, so it adds no bytes and parses back as 0.
        if (this.value != 0) {
            output.writeInt32(1, this.value);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.value != 0) {
            // Kept in step with writeTo so the size equals the bytes written. Example: value 300
            // gives 1 tag byte and 2 varint bytes, 3 in all; negatives take 11.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.value);
        }
        return size;
    }
}
