package tv.privara.frontstagesdk.widget;

/**
 * An actor that can drop its content so that it can be reused.
 */
public interface Recyclable {

    void recycle();
}
