/*
 * Checks the ciphers the phone and server share. The 3DES session cipher gives its input back only
 * under the same key, with whole 8-byte blocks and no padding left. RSA opens only with the other
 * half of the key, in either direction. The random generator gives nonzero, differing output, and
 * generated session keys are 24 bytes of odd-parity bytes with no weak DES key among their three
 * 8-byte blocks.
 */
package unnamed;

import static org.junit.Assert.*;

import backend.SmsServer;
import galviro.GalviRo;

import java.math.BigInteger;

import org.bouncycastle.crypto.params.DESParameters;
import org.junit.BeforeClass;
import org.junit.Test;

import security.RSABox;
import security.RSAKeyParameters;
import security.SecureRandom;

/** The 3DES session cipher, RSA both ways, and the session key. */
public class CipherTest {
    /**
     * Holds the field marker 29 and the end marker 30 the server uses, so the round trips carry a
     * real request shape.
     */
    static final byte[] TEXT = "9\u001da request of some length\u001e".getBytes();

    @BeforeClass
    public static void startApp() throws Exception {
        backend.Phone.start(); // GalviRo's commands need the emulated device; startApp seeds GalviRo.sr
    }

    @Test
    public void sessionCipherGivesTheTextBackOnlyWithItsKey() {
        byte[] key = SessionKeyFactory.generateSessionKey().data;
        byte[] sealed = CipherHelper.encrypt(key, TEXT);
        // The sealed text is a whole number of 8-byte blocks.
        assertEquals(0, sealed.length % 8);
        assertArrayEquals(TEXT, CipherHelper.decrypt(key, sealed)); // no padding left over
        byte[] other = SessionKeyFactory.generateSessionKey().data;
        byte[] wrong = CipherHelper.decrypt(other, sealed);
        // Decrypting with another key must not give the text back; a null result passes too.
        assertFalse(wrong != null && new String(TEXT).equals(new String(wrong, 0, TEXT.length)));
    }

    @Test
    public void rsaOpensWithTheOtherHalfOfTheKeyEitherWay() {
        RSAKeyParameters publicKey = RSABox.createKeyParameters(new BigInteger("247786149909936364996030386942700122247"),
                new BigInteger("65537"));
        byte[] request = RSABox.encrypt(publicKey, TEXT);
        // Each 5 bytes of input become one 16-byte block. TEXT is 27 bytes, so it takes 6 blocks,
        // or 96 bytes.
        assertEquals(16 * ((TEXT.length + 4) / 5), request.length);
        assertArrayEquals(TEXT, RSABox.decrypt(SmsServer.PRIVATE_KEY, request));
        byte[] signed = RSABox.encrypt(SmsServer.PRIVATE_KEY, TEXT);
        assertArrayEquals(TEXT, RSABox.decrypt(publicKey, signed));
        // Decrypting with the same half that encrypted gives null.
        assertNull(RSABox.decrypt(publicKey, request));
    }

    @Test
    public void theGeneratorDrawsAll32BitsAndNoTwoStartAlike() {
        assertNotEquals(0L, GalviRo.sr.nextLong()); // nextLong draws 32 bits twice
        // Two fresh generators must not start with the same value.
        assertNotEquals(new SecureRandom().nextInt(), new SecureRandom().nextInt());
    }

    @Test
    public void aSessionKeyIs24OddParityBytesWithNoWeakBlock() {
        for (int n = 0; n < 20; n++) {
            byte[] key = SessionKeyFactory.generateSessionKey().data;
            assertEquals(24, key.length);
            for (byte b : key)
                assertEquals(1, Integer.bitCount(b & 0xff) % 2);
            for (int i = 0; i < 24; i += 8)
                assertFalse(DESParameters.isWeakKey(key, i));
        }
    }
}
