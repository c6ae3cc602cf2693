package tv.privara.frontstagesdk;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The stage's batch. Distance-field texts set the edge smoothing they are drawn with.
 */
public class MySpriteBatch extends SpriteBatch {
    private float mDistanceFieldSmoothing;

    /**
     * @param smoothing width of the glyph edge in distance-field units, e.g. 1 / (spread * 2) / scale
     */
    public void setDistanceFieldSmoothing(float smoothing) {
        mDistanceFieldSmoothing = smoothing;
    }
}
