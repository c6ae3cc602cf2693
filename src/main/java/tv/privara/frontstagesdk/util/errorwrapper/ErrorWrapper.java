package tv.privara.frontstagesdk.util.errorwrapper;

/**
 * Header and body of an error as shown to the user.
 */
public interface ErrorWrapper {

    String getHeader();

    String getBody();
}
