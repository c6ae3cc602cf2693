/*
 * Adapts an HLS player to the SDK: it maps playback exceptions to SDK error codes and texts,
 * creates the player, converts positions, durations, bitrates and scaling modes, and reads the
 * playing variant's bitrate plus its audio and subtitle media. Every query reaches the stream
 * through getVideoSource, which yields the video sample source only when the player was built by
 * HlsRendererBuilder2. Without one, the queries return -1, null, false or the shared empty list.
 * Media lookups run on the variant at the sample source's current index, so results follow that
 * index as it changes.
 */
package tv.privara.frontstagesdk.player;

import android.content.Context;
import android.media.MediaCodec;
import android.text.TextUtils;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.ScalableVideoFrameLayout;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.HlsRendererBuilder2;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsMedia;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.Variant;
import com.google.android.exoplayer.upstream.HttpDataSource;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import tv.privara.frontstagesdk.util.ExceptionWithErrorCode;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;

public class ExoHelper {

    /**
     * Share of a measured bitrate that toEffectiveBitrate treats as usable.
     */
    public static final float  EFFECTIVE_BANDWIDTH_FRACTION = 0.8f;

    // Error codes: Integer.MIN_VALUE plus a category in the high byte and a sub-code in the low bits
    public static final int ERR_DRM              = -2097152000;
    public static final int ERR_DECODER          = -2080374783;
    public static final int ERR_DECODER_INIT     = -2080374784;
    public static final int ERR_HLS_MANIFEST     = -2113929215;
    public static final int ERR_GENERIC_CONNECT  = -2130706431;
    public static final int ERR_GENERIC_CONNECT_UNREACH = -2130706430;
    public static final int ERR_GENERIC_UNKNOWN  = -2130706432;

    /**
     * Prefix handed to makeId when building the text-resource id that describes an error code.
     */
    private static final String ERR_PREFIX = "exo_";

    /**
     * Picks an error code from the exception type and sometimes its cause, then builds the wrapped
     * exception. ParserException and HttpDataSourceException are IOExceptions in ExoPlayer, so
     * both are tested before the general IOException branch; moved below it, they would get the
     * generic connect code.
     */
    public static ExceptionWithErrorCode createPlaybackException(Exception e) {
        if (e instanceof ParserException)
            return createPlaybackException(e, ERR_HLS_MANIFEST);
        else if (e instanceof HttpDataSource.HttpDataSourceException) {
            // An unknown host inside an HTTP failure gets its own code, and the cause, not the
            // wrapper, becomes the wrapped throwable.
            if (e.getCause() instanceof UnknownHostException)
                return createPlaybackException(e.getCause(), ERR_GENERIC_CONNECT_UNREACH);
            return createPlaybackException(e, ERR_GENERIC_CONNECT);
        }
        else if (e instanceof IOException)
            return createPlaybackException(e, ERR_GENERIC_CONNECT);
        else if (e instanceof ExoPlaybackException) {
            // The cause is unwrapped so that an HTTP InvalidResponseCodeException inside the
            // ExoPlaybackException still reaches the status-code handling below.
            if (e.getCause() instanceof IOException)
                return createPlaybackException(e.getCause(), ERR_GENERIC_CONNECT);
            if (e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException)
                return createPlaybackException(e.getCause(), ERR_DECODER_INIT);
            return createPlaybackException(e, ERR_GENERIC_UNKNOWN);
        }
        else if (e instanceof MediaCodec.CodecException)
            return createPlaybackException(e, ERR_DECODER);
        else if (e instanceof MediaCodec.CryptoException)
            return createPlaybackException(e, ERR_DRM);
        else
            return createPlaybackException(e, ERR_GENERIC_UNKNOWN);
    }

    /**
     * Wraps the throwable with the code and sets its error text to the localized description for
     * that code, with the HTTP status added when the throwable carries one.
     */
    private static ExceptionWithErrorCode createPlaybackException(Throwable e, int errorCode) {
        ExceptionWithErrorCode playbackException = ExceptionWithErrorCode.createPlaybackError(errorCode, e);

        final StringBuilder sb = new StringBuilder();
        final String descText = TextHelper.getString(ExceptionWithErrorCode.makeId(errorCode, Integer.MIN_VALUE, ERR_PREFIX, null, true));
        sb.append(descText);

        // The separator depends on whether a description was found. With the description
        // "Connection failed" and status 404 the text is "Connection failed, 404"; with an empty
        // description it is "http code: 404".
        if (e instanceof HttpDataSource.InvalidResponseCodeException) {
            playbackException.setHttpStatusCode(((HttpDataSource.InvalidResponseCodeException)e).responseCode);
            if (sb.length() > 0) {
                sb.append(',');
                sb.append(' ');
            }
            else
                sb.append("http code: ");
            sb.append(playbackException.getHttpStatusCode());
        }
        return playbackException.setErrorText(sb.toString());
    }

    /**
     * Each call creates a new player whose renderer builder is an HlsRendererBuilder2, the only
     * builder type the queries in this class recognize.
     */
    public static DemoPlayer createPlayer(Context context, String userAgent, String url, boolean preferExtensionRenderer, boolean drmEnabled, boolean keyRequestDelayEnabled) {
        HlsRendererBuilder2 rendererBuilder = new HlsRendererBuilder2(context, url, userAgent, null, false, preferExtensionRenderer, drmEnabled, keyRequestDelayEnabled);
        return new DemoPlayer(rendererBuilder);
    }

    /**
     * A duration of -1 is treated as unknown and gives seek position 0; otherwise the position is
     * clamped into the range from zero to the duration. With durMs 60000, posMs -500 gives 0 and
     * posMs 90000 gives 60000.
     */
    public static long toExoSeekPos(long posMs, long durMs) {
        return (durMs != -1L)
                ? Math.min(Math.max(0, posMs), durMs)
                : 0;
    }

    /**
     * Returns the bitrate of the variant at the current index, or -1 when there is no HLS video
     * source, no enabled variants, or the index lies outside the array.
     */
    public static long getPlayingVideoBitrate(DemoPlayer player) {
        HlsSampleSource videoSampleSource = getVideoSource(player);
        if (videoSampleSource != null) {
            Variant[] variants = videoSampleSource.getEnabledVariants();
            if (variants != null) {
                int idx = videoSampleSource.getCurrentVariantIndex();
                if (idx >= 0 && idx < variants.length)
                    return variants[idx].getFormat().bitrate;
            }
        }
        return -1;
    }

    /**
     * Starting from -1 means an empty or missing variant array yields -1, the same value the
     * single-bitrate query returns when nothing is available.
     */
    public static long getMaxVideoBitrate(DemoPlayer player) {
        long bitrateMax = -1;
        HlsSampleSource videoSampleSource = getVideoSource(player);
        if (videoSampleSource != null) {
            Variant[] variants = videoSampleSource.getEnabledVariants();
            if (variants != null) {
                for (int idx = 0; idx < variants.length; ++idx)
                    bitrateMax = Math.max(bitrateMax, variants[idx].getFormat().bitrate);
            }
        }
        return bitrateMax;
    }

    /**
     * Only the fit and fill modes have a counterpart; any other mode is logged and gives null. A
     * null mode throws NullPointerException at the switch.
     */
    public static ScalableVideoFrameLayout.Scaling toScalableVideoFrameLayoutScaling(final VideoScalingMode scalingMode) {
        ScalableVideoFrameLayout.Scaling scaling;
        switch (scalingMode) {
            case ASPECT_FIT:
                scaling = ScalableVideoFrameLayout.Scaling.LETTERBOX;
                break;
            case ASPECT_FILL:
                scaling = ScalableVideoFrameLayout.Scaling.PANSCAN;
                break;
            default:
                Log.e(Log.PLAYBACK, "Unsupported video scaling mode:", scalingMode);
                return null;
        }
        return scaling;
    }

    /**
     * Reports false, not live, when the player has no HLS video source.
     */
    public static boolean isLivePlayback(DemoPlayer player) {
        HlsSampleSource videoSampleSource = getVideoSource(player);
        return (videoSampleSource != null)
                ? videoSampleSource.isLive()
                : false;
    }

    /**
     * Maps an unknown duration of -1 to 0 and passes every other value through unchanged.
     */
    public static long toDur(long dur) {
        return (dur != -1L) ? dur : 0;
    }

    /**
     * Negative input gives 0; for example 5000000 bps becomes 4000000.0.
     */
    public static float toEffectiveBitrate(long bps) {
        return (bps >= 0) ? (float)bps * EFFECTIVE_BANDWIDTH_FRACTION : 0;
    }

    /**
     * Turns the selected medium into its position in the current variant's list by matching
     * HlsMedia.index. getSelectedMedia searches all enabled variants, so a selection found only in
     * another variant is logged and gives -1, as does having no selection.
     */
    public static int getEnabledSelectedMediaIndex(DemoPlayer player, MediaType mediaType) {
        final HlsMedia selectedMedia = getSelectedMedia(player, mediaType);
        if (selectedMedia != null) {
            final List<HlsMedia> medias = getEnabledMedias(player, mediaType);
            for (int idx = 0; idx < medias.size(); ++idx)
                if (((HlsMedia)medias.get(idx)).index == selectedMedia.index)
                    return idx;
            Log.e(Log.PLAYBACK, "Bad media selected:", selectedMedia);
        }
        return -1;
    }

    /**
     * Returns the first enabled medium whose name or language, as chosen by key, equals val
     * ignoring case; a null val never matches.
     */
    public static HlsMedia findEnabledMedia(DemoPlayer player, MediaType mediaType, final MediaId key, final String val) {
        for (final HlsMedia media : getEnabledMedias(player, mediaType))
            if ((val != null) && val.equalsIgnoreCase(MediaId.val(media, key)))
                return media;
        return null;
    }

    /**
     * When no medium matches, falls back to one in the device's default language, which may itself
     * be null.
     */
    public static HlsMedia getEnabledMedia(DemoPlayer player, MediaType mediaType, final MediaId key, final String val) {
        HlsMedia media = findEnabledMedia(player, mediaType, key, val);
        return (media != null) ? media : getLocalizedMedia(player, mediaType);
    }

    /**
     * The two- and three-letter language codes of the default locale are both tried against each
     * medium's language; for an English locale these are "en" and "eng".
     */
    public static HlsMedia getLocalizedMedia(DemoPlayer player, MediaType mediaType) {
        if (player != null) {
            Locale locale = Locale.getDefault();
            final String isoCode2 = locale.getLanguage();
            String isoCode3 = null;
            try {
                // getISO3Language throws MissingResourceException when no three-letter code
                // exists; the error is logged and only the two-letter code is then used.
                isoCode3 = locale.getISO3Language();
            }
            catch (MissingResourceException e) { Log.e(Log.PLAYBACK, e); }
            return getEnabledMedia(player, mediaType, isoCode2, isoCode3);
        }
        return null;
    }

    public static HlsMedia getSelectedMedia(DemoPlayer player, MediaType mediaType) {
        // The player's selected index for the media type's track number is matched against
        // HlsMedia.index; -1 means no selection, and a null player or type is treated the same
        // way.
        int trackIdx = ((player != null) && (mediaType != null)) ? player.getSelectedTrackIndex(mediaType.track()) : -1;
        if (trackIdx != -1) {
            HlsSampleSource videoSampleSource = getVideoSource(player);
            if (videoSampleSource != null) {
                Variant[] variants = videoSampleSource.getEnabledVariants();
                if (variants != null) {
                    // All enabled variants are searched, not just the current one, and the first
                    // medium with a matching index wins.
                    for (Variant var : variants)
                        for (HlsMedia media : mediaType.selectMedias(var))
                            if (media.index == trackIdx)
                                return media;
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the current variant has no media of this type. Entries
     * may be null where a medium lacks the chosen field.
     */
    public static List<String> getEnabledMediaIds(DemoPlayer player, MediaType mediaType, MediaId key) {
        final List<HlsMedia> medias = getEnabledMedias(player, mediaType);
        if (!medias.isEmpty()) {
            final List<String> mediaIds = new ArrayList<String>(medias.size());
            for (final HlsMedia media : medias)
                mediaIds.add(MediaId.val(media, key));
            return mediaIds;
        }
        return null;
    }

    /**
     * Logs every variant of the master playlist, including ones not enabled, with fields printed
     * only when set; -1 and empty strings count as unset.
     */
    public static void dumpHlsMasterPlaylist(DemoPlayer player) {
        DemoPlayer.RendererBuilder rendererBuilder = (player != null) ? player.getRendererBuilder() : null;
        if (rendererBuilder instanceof HlsRendererBuilder2) {
            HlsMasterPlaylist masterPlaylist = ((HlsRendererBuilder2) rendererBuilder).getMasterPlaylist();
            if (masterPlaylist != null) try {
                final StringBuilder sb = new StringBuilder(256);

                sb.append("\n*** Variants: ***");
                for (final Variant var : masterPlaylist.variants) {

                    final Format fmt = var.getFormat();
                    sb.append("\nres=").append(fmt.width).append('x').append(fmt.height);
                    sb.append("|bandwidth="); MiscHelper.addFormattedBitrate(sb, fmt.bitrate);
                    if (!TextUtils.isEmpty(fmt.codecs))
                        sb.append("|codecs=").append(fmt.codecs);
                    if (fmt.numChannels != -1)
                        sb.append("|numChannels=").append(fmt.numChannels);
                    if (fmt.audioSamplingRate != -1)
                        sb.append("|audioSamplingRate=").append(fmt.audioSamplingRate);
                    if (!TextUtils.isEmpty(fmt.id))
                        sb.append("|id=").append(fmt.id);
                    if (!TextUtils.isEmpty(fmt.language))
                        sb.append("|lang=").append(fmt.language);
                    if (!TextUtils.isEmpty(fmt.mimeType))
                        sb.append("|mime=").append(fmt.mimeType);
                    if (fmt.frameRate != -1.0f)
                        sb.append("|frameRate=").append(fmt.frameRate);
                    if (!TextUtils.isEmpty((var.audioGroup)))
                        sb.append("|aGroup=").append(var.audioGroup);
                    if (!TextUtils.isEmpty((var.videoGroup)))
                        sb.append("|vGroup=").append(var.videoGroup);
                    if (!TextUtils.isEmpty((var.closedCaptionsGroup)))
                        sb.append("|ccGroup=").append(var.closedCaptionsGroup);

                    sb.append("\n  ").append(var.url);
                    if (!var.videos.isEmpty()) {
                        sb.append("\n  videos:");
                        dumpHlsMedias(sb, var.videos);
                    }
                    if (!var.audios.isEmpty()) {
                        sb.append("\n  audios:");
                        dumpHlsMedias(sb, var.audios);
                    }
                    if (!var.subtitles.isEmpty()) {
                        sb.append("\n  subs:");
                        dumpHlsMedias(sb, var.subtitles);
                    }
                }
                // Any exception while building or logging the dump is discarded, so the call never
                // throws from this block.
                Log.trace2(Log.PLAYBACK, sb.append("\n "));
            }
            catch (Exception e) { /* DO NOTHING */ }
        }
    }

    /**
     * Unlike toExoSeekPos, the position is not clamped; it is only replaced by 0 when the duration
     * is unknown.
     */
    public static long toPos(long pos, long dur) {
        return (dur != -1L) ? pos : 0;
    }

    /**
     * Shared result for every no-media case; Collections.emptyList is immutable, so callers must
     * not add to the lists these methods return.
     */
    private static final List<HlsMedia> NO_MEDIAS = Collections.emptyList();

    /**
     * Appends one entry per medium to the caller's builder; a null name prints a placeholder
     * character so the field is never omitted.
     */
    public static void dumpHlsMedias(StringBuilder sb, List<HlsMedia> medias) {
        for (final HlsMedia media : medias) {
            sb.append("\n  index=").append(media.index);
            sb.append("|name=").append((media.name != null) ? media.name : "\u00f8");
            if (!TextUtils.isEmpty(media.language))
                sb.append("|lang=").append(media.language);
            if (!TextUtils.isEmpty(media.group))
                sb.append("|group=").append(media.group);
            sb.append("|isDef=").append(media.isDefault ? "yes" : "no");
            sb.append("|isAutoSel=").append(media.autoSelect ? "yes" : "no");
            sb.append("\n    ").append(media.uri);
        }
    }

    /**
     * Reads media from the variant at the current index only. The media type must be non-null once
     * such a variant exists, since its selectMedias is called.
     */
    public static List<HlsMedia> getEnabledMedias(DemoPlayer player, MediaType mediaType) {
        HlsSampleSource videoSampleSource = getVideoSource(player);
        if (videoSampleSource != null) {
            Variant[] variants = videoSampleSource.getEnabledVariants();
            if (variants != null) {
                int idx = videoSampleSource.getCurrentVariantIndex();
                if (idx >= 0 && idx < variants.length)
                    return mediaType.selectMedias(variants[idx]);
            }
        }
        return NO_MEDIAS;
    }

    /**
     * Both parameters are compared with the medium's language field, case-insensitively, so either
     * the two- or three-letter code can match.
     */
    private static HlsMedia getEnabledMedia(DemoPlayer player, MediaType mediaType, final String name, final String lang) {
        for (final HlsMedia media : getEnabledMedias(player, mediaType))
            if (((name != null) && name.equalsIgnoreCase(MediaId.val(media, MediaId.LANG)))
             || ((lang != null) && lang.equalsIgnoreCase(MediaId.val(media, MediaId.LANG))))
                return media;
        return null;
    }

    /**
     * Each constant carries the track number given to getSelectedTrackIndex and picks its own
     * media list from a variant, returning the shared empty list for a null variant.
     */
    public enum MediaType {
        SUBTITLES(2) {
            public List<HlsMedia> selectMedias(Variant variant) {
                return (variant != null) ? variant.subtitles : NO_MEDIAS;
            }
        },
        AUDIO(1) {
            public List<HlsMedia> selectMedias(Variant variant) {
                return (variant != null) ? variant.audios : NO_MEDIAS;
            }
        };

        final int mTrack;

        MediaType(int track) {
            mTrack = track;
        }

        int track() {
            return mTrack;
        }

        /**
         * Inverts the constructor's track numbers; any other number gives null.
         */
        public static MediaType fromTrack(int track) {
            switch (track) {
                case 1: return AUDIO;
                case 2: return SUBTITLES;
                default: return null;
            }
        }

        public abstract List<HlsMedia> selectMedias(Variant variant);
    }

    public enum MediaId {
        NAME, LANG;

        /**
         * NAME reads the medium's name and any other non-null key reads its language; a null
         * medium or key gives null.
         */
        public static String val(HlsMedia media, MediaId key) {
            return ((media != null) && (key != null)) ? ((key == MediaId.NAME) ? media.name : media.language) : null;
        }
    }

    /**
     * Single entry point for the stream queries above; it is null whenever the renderer builder is
     * absent or of another type.
     */
    private static HlsSampleSource getVideoSource(DemoPlayer player) {
        HlsRendererBuilder2 rendererBuilder = getRendererBuilder(player);
        return (rendererBuilder == null) ? null : rendererBuilder.getVideoSampleSource();
    }

    private static HlsRendererBuilder2 getRendererBuilder(DemoPlayer player) {
        if (player != null) {
            DemoPlayer.RendererBuilder rendererBuilder = player.getRendererBuilder();
            if (rendererBuilder instanceof HlsRendererBuilder2)
                return (HlsRendererBuilder2)rendererBuilder;
        }
        return null;
    }
}
