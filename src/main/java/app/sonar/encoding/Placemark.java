/*
 * Protobuf nano message with one int32 field, value, numbered 1, plus a lazily built zero-length
 * array shared by every caller. mergeFrom parses the field, writeTo writes it and
 * computeSerializedSize sizes it; the last two skip a 0.
 */
package app.sonar.encoding;

import java.io.IOException;

import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.WireFormatNano;

public final class Placemark extends MessageNano {
    public Placemark() {
        // -1 marks the size as not computed yet, so getCachedSize computes it on first use.
        this.cachedSize = -1;
    }

    /**
     * Double-checked lazy init. The volatile field is read without the lock, and a caller that
     * finds it null takes InternalNano's lock, where the second check lets one array be created.
     * Each later call returns that same array.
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
    /**
     * Volatile so a thread reading it outside the lock sees a fully built array.
     */
    private static volatile Placemark[] emptyArray;

    @Override
    public Placemark mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 8 is field 1 with varint wire type, (1 << 3) | 0. The last occurrence wins.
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
        // The default 0 is not written and reads back as 0.
        if (this.value != 0) {
            output.writeInt32(1, this.value);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.value != 0) {
            // Matches writeTo's check. Example: value 150 adds 1 tag byte and 2 varint bytes, 3 in
            // all; a negative value takes 11.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.value);
        }
        return size;
    }
}
