package tv.privara.frontstagesdk.social;

/**
 * Open Graph story for Facebook: the content's title, description and poster; isFuture makes it
 * a "wants to watch" instead of a "watches" story.
 */
public class FacebookPost extends SocialNetwork.AbstractPost {
    public String contentTitle;
    public String contentDescription;
    public boolean isFuture;

    public FacebookPost(String contentTitle, String contentDescription, String contentImageUrl, boolean isFuture) {
        super(contentImageUrl);
        this.contentTitle = contentTitle;
        this.contentDescription = contentDescription;
        this.isFuture = isFuture;
    }
}
