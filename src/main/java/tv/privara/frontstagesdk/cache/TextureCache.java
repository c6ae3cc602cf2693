/*
 * Turns Android Bitmaps into libGDX Textures, uploading the pixels directly with GLES20 and keying
 * them by the bitmap's generation id. They live in an LruCache whose budget is counted in bitmap
 * bytes. Any texture the cache drops, whether evicted, replaced or cleared, is disposed.
 * BitmapTextureData only reports the size and byte count the cache needs. The GL calls need the
 * current GL context on the calling thread.
 */
package tv.privara.frontstagesdk.cache;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.LruCache;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

public class TextureCache {

  private LruCache<Integer, Texture> mTextureCache;

  private TextureCache() {
    // The cast applies to maxMemory before dividing. Example: 268435456 bytes gives a budget of
    // 67108864, and a 1920x1080 ARGB_8888 bitmap of 8294400 bytes lets about 8 such textures fit.
    mTextureCache = new LruCache<Integer, Texture>((int) Runtime.getRuntime().maxMemory() / 4) {

      @Override
      protected void entryRemoved(boolean evicted, Integer key, Texture oldValue, Texture newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Runs on eviction, replacement and evictAll, freeing the GL texture, so a caller still
        // holding it must not draw with it afterwards.
        oldValue.dispose();
      }

      @Override
      protected int sizeOf(Integer key, Texture value) {
        // The cast holds because only generateTexture adds entries, and it always builds
        // BitmapTextureData.
        return ((BitmapTextureData) value.getTextureData()).bitmapSize;
      }
    };
  }

  public Texture getTexture(Bitmap bitmap, boolean generateMipmap) {
    if (bitmap == null || bitmap.isRecycled()) {
      return null;
    }
    // Changing a bitmap's pixels gives it a new generation id, so it gets a new texture; the old
    // one stays until the LRU drops it.
    int generationId = bitmap.getGenerationId();
    Texture texture = mTextureCache.get(generationId);
    // On a hit generateMipmap is ignored, and the texture keeps the filtering it was created with.
    if (texture == null) {
      texture = generateTexture(bitmap, generateMipmap);
      mTextureCache.put(generationId, texture);
    }
    return texture;
  }

  private Texture generateTexture(Bitmap bitmap, boolean generateMipmap) {
    Texture texture = new Texture(new BitmapTextureData(bitmap));
    // Binding first makes the upload and parameter calls below apply to this texture's handle.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
    // Alignment 1 lets rows of any width unpack without expecting padding.
    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    if (generateMipmap) {
      GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
    }
    // A mipmap minification filter needs mip levels, so it is chosen only when they were
    // generated.
    float filter = generateMipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR;
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    return texture;
  }

  public int getMaxSize() {
    return mTextureCache.maxSize();
  }

  public int getSize() {
    return mTextureCache.size();
  }

  /**
   * Evicting every entry disposes each texture through entryRemoved; the cache can still be used
   * afterwards.
   */
  public void dispose() {
    mTextureCache.evictAll();
  }

  private class BitmapTextureData implements TextureData {

    /**
     * Byte count from the bitmap at creation time, used by sizeOf as the entry's weight.
     */
    public final int bitmapSize;

    private final int mWidth, mHeight;

    public BitmapTextureData(Bitmap bitmap) {
      mWidth = bitmap.getWidth();
      mHeight = bitmap.getHeight();
      bitmapSize = bitmap.getByteCount();
    }

    @Override
    public TextureDataType getType() {
      return null;
    }

    @Override
    public boolean isPrepared() {
      return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public Pixmap consumePixmap() {
      return null;
    }

    @Override
    public boolean disposePixmap() {
      return false;
    }

    @Override
    public void consumeCompressedData() {
    }

    @Override
    public int getWidth() {
      return mWidth;
    }

    @Override
    public int getHeight() {
      return mHeight;
    }

    @Override
    public Pixmap.Format getFormat() {
      return null;
    }

    @Override
    public boolean useMipMaps() {
      return false;
    }

    @Override
    public boolean isManaged() {
      return false;
    }
  }

  public static TextureCache getInstance() {
    return TextureCacheHolder.INSTANCE;
  }

  /**
   * The holder class is initialized on the first getInstance call, and the JVM's class
   * initialization makes that creation happen once.
   */
  private static class TextureCacheHolder {
    private static final TextureCache INSTANCE = new TextureCache();
  }
}
