/*
 * Holds the name and image path shared by media items; ChannelModel fills both fields directly
 * while parsing its JSON.
 */
package tv.privara.frontstagesdk.model;

public abstract class MediaItemModel {

    public String srcImgFile;

    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSrcImgFile() {
        return srcImgFile;
    }

    public void setSrcImgFile(String srcImgFile) {
        this.srcImgFile = srcImgFile;
    }
}
