/*
 * Pins down the edge cases of GalviRo's static byte and string helpers: empty fields, a missing
 * closing delimiter, negative indexes, null input and trailing padding.
 */
package galviro;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The byte and field helpers that every request and reply goes through. */
public class GalviRoTest {

    @BeforeClass
    public static void startApp() throws Exception {
        backend.Phone.start(); // GalviRo's commands need the emulated device
    }

    @Test
    public void splitKeepsEmptyFields() {
        // Empty fields are kept, including a trailing one, unlike String.split, which drops
        // trailing empty strings.
        assertArrayEquals(new String[] {"a", "", "b"}, GalviRo.split("a,,b", ','));
        assertArrayEquals(new String[] {"a", ""}, GalviRo.split("a,", ','));
        assertArrayEquals(new String[] {"abc"}, GalviRo.split("abc", ','));
    }

    @Test
    public void getByteArrayReadsOnlyAFieldThatEndsInADelimiter() {
        // Fields are counted from 0. A field without a closing delimiter gives null, as do a
        // negative index and null data.
        assertEquals("cd", new String(GalviRo.getByteArray(1, '|', "ab|cd|".getBytes())));
        assertNull(GalviRo.getByteArray(1, '|', "ab|cd".getBytes()));
        assertNull(GalviRo.getByteArray(-1, '|', "ab|".getBytes()));
        assertNull(GalviRo.getByteArray(0, '|', null));
    }

    @Test
    public void cutAtEndCharCutsAtTheLastEndMarker() {
        assertEquals("ab\u001ecd", new String(GalviRo.cutAtEndChar("ab\u001ecd\u001e\0\0".getBytes())));
        assertEquals(0, GalviRo.cutAtEndChar("abc".getBytes()).length);
        assertNull(GalviRo.cutAtEndChar(null));
    }

    @Test
    public void combineTakesNullAsEmpty() {
        // A null array counts as empty on either side, so two nulls give a zero-length array
        // rather than null.
        assertArrayEquals(new byte[] {1, 2, 3}, GalviRo.combine(new byte[] {1}, new byte[] {2, 3}));
        assertArrayEquals(new byte[] {1, 2}, GalviRo.combine(new byte[] {1, 2}, null));
        assertArrayEquals(new byte[] {4}, GalviRo.combine(null, new byte[] {4}));
        assertEquals(0, GalviRo.combine(null, null).length);
    }
}
