/*
 * Draws a block of runtime figures in the top-left corner and refreshes it every so often: frame
 * rate, native and Java heap, image cache use, playback state, model counts and queued requests.
 * When screen output is off, it writes a shorter line to the log instead. draw is meant to be
 * called once per frame, and both outputs are throttled by frame counters rather than by time. The
 * constructor reads display metrics once and takes the font from BitmapFonts, so BitmapFonts.load
 * must have run before construction.
 */
package tv.privara.frontstagesdk.util;

import android.os.Debug;
import android.util.DisplayMetrics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.squareup.picasso.Picasso;

import java.util.List;

import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.cache.Cache;
import tv.privara.frontstagesdk.cache.ChannelsCache;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.requests.service.RequestService;
import tv.privara.frontstagesdk.watching.PlayerController;
import tv.privara.frontstagesdk.widget.ImageActor;

public class DevInfoHelper {

    /**
     * Frame counts between outputs: the screen text is rebuilt every 30 frames and logged every
     * 200 frames while drawing. In log-only mode a line is logged every 2000 frames.
     */
    private static final int UPDATE_FRAMERATE = 30;
    private static final int UPDATE_LOG_FRAMERATE = 200;
    private static final int LOG_ONLY_FRAMERATE = 2000;
    
    private final Cache mCache = Cache.getInstance();

    private int mFrameCount = 0;
    /**
     * Both modes advance this counter, but the mode flags are final, so any one instance only ever
     * uses one branch.
     */
    private int mFrameLogCount = 0;
    /**
     * Last built text; it is null until the first refresh, which makes the first screen draw
     * always build it.
     */
    private String mFinalString = null;
    private final BitmapFont mScreenDumpFont = BitmapFonts.getInstance().getBook();
    private final Color mScreenDumpColor;
    
    private final boolean mDumpToScreen;
    private final boolean mDumpToLog;
    private final float mDpHeight;
    private final float mDpWidth;
    private final int mDensity;
    
    public DevInfoHelper(boolean dumpToScreen, boolean dumpToLog, Color fontColor) {
        
        mScreenDumpColor = fontColor;
        mDumpToScreen = dumpToScreen;
        mDumpToLog = dumpToLog;
        DisplayMetrics metrics = MiscHelper.getResources().getDisplayMetrics();
        // Converts pixels to density-independent units, e.g. 1920 pixels at density 2.0 gives 960
        // dp.
        mDpHeight = metrics.heightPixels / metrics.density;
        mDpWidth = metrics.widthPixels / metrics.density;
        mDensity = metrics.densityDpi;
    }
    
    public void draw(SpriteBatch spriteBatch, float deltaTime, PlayerController videoPlayer) {
        
        // Screen mode opens and closes the batch itself, so the caller must not have it already
        // begun.
        if (mDumpToScreen) {
            spriteBatch.begin();
    
            mFrameCount++;
            mFrameLogCount++;
            // The counter is raised before this check: after a rebuild resets it to 0, the text is
            // rebuilt again on the thirtieth following frame.
            if ((mFinalString == null) || (mFrameCount >= UPDATE_FRAMERATE)) {
                    
                mFrameCount = 0;
                
                Picasso picasso =TheApplication.getPicasso ();
                long free = Runtime.getRuntime().freeMemory();
                long total = Runtime.getRuntime().totalMemory();
                
                int dpw = (int) mDpWidth;
                int dph = (int) mDpHeight;
                
                int imageReqestQueue = picasso.getActiveTaskCount();
                int otherReqestQueue = RequestService.getInstance().getTaskCount();
        
                StringBuilder sb = new StringBuilder(170);
                sb.append("Build:"); MiscHelper.getAppVer(sb);
                sb.append(" Fps:"); sb.append (Gdx.graphics.getFramesPerSecond());
                sb.append('\n');
                // Byte counts are divided by one million, so 52,428,800 bytes shows as 52.43.
                sb.append("Nmem:"); sb.append(String.format("%.2f", (float) (Debug.getNativeHeapAllocatedSize() / 1000000.0f)));
                // Java heap in use is total minus free, with the runtime's maximum heap shown in
                // parentheses.
                sb.append(" Jmem:"); sb.append(String.format("%.2f (%.2f)", (float) ((total - free) / 1000000.0f), (float) (Runtime
                        .getRuntime().maxMemory() / 1000000.0f)));
                sb.append('\n');
                sb.append("Pso cache:"); sb.append(String.format("%.2f (%.2f)", (float)(picasso.getMemoryCacheSize() / 1000000.0f), (float)(picasso.getMemoryCacheMaxSize()/ 1000000.0f)));
                sb.append(" Pso count:"); sb.append(picasso.getMemoryCacheCountSize());
                sb.append('\n');
                sb.append("Res cache:"); sb.append(String.format("%.2f (%.2f)", (float)(BitmapCache.getResCacheSize() / 1000000.0f), (float)(BitmapCache.getResCacheMaxSize()/ 1000000.0f)));
                sb.append('\n');
                sb.append(videoPlayer.dumpPlaybackState());
                // Some info about channels
                List<ChannelModel> channels = ChannelsCache.getInstance().getAll();
                // A null channel list counts as zero channels.
                int chCnt = channels != null ? channels.size() : 0;
                sb.append('\n');
                if (ImageActor.mBitmaps != null) {
                    sb.append("Bmps:"); sb.append(ImageActor.mBitmaps.getLiveCount());
                    sb.append(" Bscreens:"); sb.append(ImageActor.sBScreens.getLiveCount());                    
                }
                sb.append(' '); sb.append(dpw); sb.append('x'); sb.append(dph);sb.append(" dp");
                sb.append(' '); sb.append(mDensity); sb.append(" dpi");
                sb.append(' '); sb.append("Ch:"); sb.append(chCnt);
                if (ChannelModel.mChannels != null) {
                    sb.append (" (im:"); sb.append (ChannelModel.mChannels.getLiveCount());sb.append (')');
                    sb.append(" Prg:"); sb.append(ProgramModel.mPrograms.getLiveCount());
                }

                // Shows request-service tasks plus active image-loader tasks, e.g. 3+5.
                sb.append(" Reqs:"); sb.append(otherReqestQueue); sb.append('+'); sb.append(imageReqestQueue);
                mFinalString = sb.toString();
            }
            if (mFrameLogCount >= UPDATE_LOG_FRAMERATE && mFinalString != null) {
                mFrameLogCount = 0;
                Log.w(Log.GL, "Mem info: ", mFinalString);
            }
    
            // The font is the shared instance from BitmapFonts, so its scale and color are set
            // again before every draw. Text starts at x 10 and at the top edge of the screen.
            mScreenDumpFont.setScale(0.4f);
            mScreenDumpFont.setColor(mScreenDumpColor);
            mScreenDumpFont.drawMultiLine(spriteBatch, mFinalString, 10, Gdx.graphics.getHeight());
            
            spriteBatch.end();
        }
        else if (mDumpToLog) {
            mFrameLogCount++;
            // Log-only mode reads just frame rate and heap figures, and does so only when the
            // counter reaches 2000.
            if (mFrameLogCount >= LOG_ONLY_FRAMERATE) {
                mFrameLogCount = 0;
                long free = Runtime.getRuntime().freeMemory();
                long total = Runtime.getRuntime().totalMemory();
                Log.w(Log.GL, "Debug info: ", String.format("Fps: %d / NMem: %.2f / JMem: %.2f( %.2f)", 
                        Gdx.graphics.getFramesPerSecond(), 
                        (float) (Debug.getNativeHeapAllocatedSize() / 1000000.0f),
                        (float) ((total - free) / 1000000.0f),
                        (float) (Runtime.getRuntime().maxMemory() / 1000000.0f)));
            }
        }
    }
}
