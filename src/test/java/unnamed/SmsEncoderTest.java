package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** GSM 03.38 text for the SMS request; the JVM runs with the phone's ISO-8859-1 platform charset. */
public class SmsEncoderTest {

    @Test
    public void mapsToGsmCodesAndEscapesTheExtensionTable() {
        assertEquals("Hi \u0000\u0001\u0002\u0011\u0005", SmsEncoder.encodeGsm("Hi @\u00a3$_\u00e9"));
        assertEquals("\u001b<\u001be\u001b>", SmsEncoder.encodeGsm("[\u20ac]"));
        assertEquals(" ", SmsEncoder.encodeGsm("\u00a9"));
    }

    @Test
    public void packsSevenBitsACharacterMostSignificantFirst() {
        assertArrayEquals(new byte[] {(byte) 0xFE}, SmsEncoder.packSeptets(new byte[] {0x7F}));
        assertArrayEquals(new byte[] {0x03, 0x00}, SmsEncoder.packSeptets(new byte[] {0x01, 0x40}));
        assertEquals(7, SmsEncoder.packSeptets(new byte[8]).length);
    }
}
