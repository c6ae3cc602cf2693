package tv.privara.frontstagesdk.social;

/**
 * Wall post for VK: the message text and the poster shown with it.
 */
public class VKPost extends SocialNetwork.AbstractPost {
    public String message;

    public VKPost(String contentImageUrl, String message) {
        super(contentImageUrl);
        this.message = message;
    }
}
