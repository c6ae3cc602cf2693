/*
 * Holds one recommended item, which is either an asset or a program on a channel, as plain mutable
 * fields filled through setters. The content-type checks compare contentType against fixed
 * strings. isMovie narrows an asset further by its assetType, so both fields must be set before
 * those checks are called. Program or VOD details live in the separate program and vod models
 * rather than in the flat fields.
 */
package tv.privara.frontstagesdk.model;

/**
 * Recommendation model.
 */
public class Recommendation extends MediaItemModel {

    private static final String CONTENT_TYPE_ASSET = "ASSET";
    private static final String CONTENT_TYPE_PROGRAM = "PROGRAM";

    private static final String ASSET_TYPE_FILM = "FILM";
    private static final String ASSET_TYPE_EXTERNAL_SERIES = "EXTERNAL_SERIES";
    private static final String ASSET_TYPE_SERIES = "SERIES";
    private static final String ASSET_TYPE_EXTERNAL_VIDEO = "EXTERNAL_VIDEO";
    private static final String ASSET_TYPE_EXTERNAL_AUDIO = "AUDIO";

    long id;

    /**
     * Content type i.e. ASSET or PROGRAM
     */
    String contentType;
    String mediaQuality;
    long duration;
    String assetType;
    long channelId;
    String channelName;

    /**
     * Program data
     */
    ProgramModel program;

    /**
     * VOD data
     */
    VODShortItemModel vod;

    public long getId() {
    	return id;
    }
    
    public void setId(long id) {
    	this.id = id;
    }
    
    /**
     * name is the field inherited from MediaItemModel; these overrides read and write it directly.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
		return contentType;
	}

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    
    public String getMediaQuality() {
		return mediaQuality;
	}

    public void setMediaQuality(String mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    public long getDuration() {
		return duration;
	}

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAssetType() {
		return assetType;
	}

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public long getChannelId() {
		return channelId;
	}

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }
    
    public String getChannelName() {
		return channelName;
	}

    public void setChannelName(String channelName) {
    	this.channelName = channelName;
    }

    /**
     * Calls equals on getContentType(), so contentType must be non-null here; a null content type
     * throws instead of returning false.
     */
    public boolean isAssetType() {
		return getContentType().equals(CONTENT_TYPE_ASSET);
	}

    public boolean isProgramType() {
        return getContentType().equals(CONTENT_TYPE_PROGRAM);
    }
    
    /**
     * Short-circuits on isAssetType, so assetType is read only for assets and must be non-null for
     * them. For example, ASSET with EXTERNAL_VIDEO gives true, while ASSET with SERIES, or any
     * PROGRAM, gives false.
     */
    public boolean isMovie() {
    	return isAssetType() && (getAssetType().equals(ASSET_TYPE_FILM) || getAssetType().equals(ASSET_TYPE_EXTERNAL_VIDEO));    	
    }

    public VODShortItemModel getVod() {
        return vod;
    }

    public void setVod(VODShortItemModel model) {
        vod = model;
    }

    public ProgramModel getProgram() {
        return program;
    }

    public void setProgram(ProgramModel model) {
        program = model;
    }

    /**
     * Lists only the flat fields; name, program and vod are left out of the text.
     */
    @Override
    public String toString() {
        return "Recommendation{" +
                "id=" + id +
                ", contentType='" + contentType + '\'' +
                ", mediaQuality='" + mediaQuality + '\'' +
                ", duration=" + duration +
                ", assetType='" + assetType + '\'' +
                ", channelId=" + channelId +
                ", channelName='" + channelName + '\'' +
                '}';
    }
}
