/*
 * Protobuf nano message with no fields of its own; mergeFrom skips every field it reads, and
 * writing and sizing use MessageNano's defaults.
 */
package app.sonar.encoding;

import java.io.IOException;

import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;

public final class Battery extends MessageNano {
    public Battery() {
        // -1 marks the size as not computed yet, so getCachedSize computes it on first use.
        this.cachedSize = -1;
    }

    @Override
    public Battery mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 ends the input; fields this message does not know are skipped.
            if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
