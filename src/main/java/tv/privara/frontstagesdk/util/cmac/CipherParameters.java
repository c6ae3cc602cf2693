package tv.privara.frontstagesdk.util.cmac;

/**
 * Marker for whatever a cipher or MAC needs at init, such as a key.
 */
public interface CipherParameters {
}
