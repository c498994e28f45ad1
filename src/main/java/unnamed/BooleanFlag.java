package unnamed;

/**
 * Key parameters carrying one flag; for RSA keys it tells a private key from a public one.
 */
public class BooleanFlag implements CipherParameters {

    /**
     * The flag is kept as given; the public field may change later.
     */
    public BooleanFlag(boolean value) {
        this.value = value;
    }

    public boolean value;
}
