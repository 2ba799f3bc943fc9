package crypto;

/**
 * Decrypts the train plan ("trainP") the realtime server sends encrypted, with the key the
 * "encryptor" native library returns. The decoding itself is deliberately not written here:
 * decrypt always throws, and both callers then keep the value as received.
 */
public class CryptoHelper {

    public String password;

    public void setPassword(String password) {
        this.password = password;
    }

    public String decrypt(String text) throws Exception {
        throw new UnsupportedOperationException("decryption is not available in this build");
    }
}
