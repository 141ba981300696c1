/*
 * Checks nano protobuf message classes: parsing skips unknown fields and serialising writes back
 * only known ones, a value survives a round trip, empty-array helpers behave as expected, and a
 * string setter rejects null. Messages without fields read and write nothing.
 */
package app.sonar.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class SonarMessagesTest {

    @Test
    public void parsingSkipsUnknownFieldsAndSerialisingGivesTheKnownOnes() throws Exception {
        // field 1 = 150, field 2 (string "hi"), field 3 (fixed64), field 4 (fixed32)
        byte[] bytes = {0x08, (byte) 0x96, 0x01, 0x12, 0x02, 'h', 'i',
                0x19, 1, 2, 3, 4, 5, 6, 7, 8, 0x25, 1, 2, 3, 4};

        Gps gps = MessageNano.mergeFrom(new Gps(), bytes);
        assertEquals(150, gps.value);
        // The output equals the first three input bytes, the one known field; everything after it
        // was dropped.
        assertArrayEquals(new byte[]{0x08, (byte) 0x96, 0x01}, MessageNano.toByteArray(gps));

        Tally tally = new Tally();
        tally.value = 3;
        assertEquals(3, MessageNano.mergeFrom(new Tally(), MessageNano.toByteArray(tally)).value);

        // A message without fields reads everything as unknown and writes nothing.
        Battery battery = MessageNano.mergeFrom(new Battery(), bytes);
        assertEquals(0, MessageNano.toByteArray(battery).length);
        // The setters return the message, so calls chain, yet nothing they set is serialised.
        assertEquals(0, MessageNano.toByteArray(new Wifi().setFirst("ssid").setSecond("bssid")).length);
    }

    @Test
    public void emptyArraysAreShared() {
        // emptyArray returns the same instance on each call rather than a new array.
        assertSame(Placemark.emptyArray(), Placemark.emptyArray());
        assertEquals(0, Service.emptyArray().length);
        assertEquals(0, Package.emptyArray().length);
    }

    @Test(expected = NullPointerException.class)
    public void wifiRefusesNull() {
        new Wifi().setFirst(null);
    }
}
