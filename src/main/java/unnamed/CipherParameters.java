package unnamed;

/**
 * Marks the key and random-source parameters that the ciphers take in init.
 */
public interface CipherParameters {
}
