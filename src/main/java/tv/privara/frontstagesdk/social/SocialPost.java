package tv.privara.frontstagesdk.social;

/**
 * Shares one post of type T.
 */
public interface SocialPost<T> {
    void share(T post);
}
