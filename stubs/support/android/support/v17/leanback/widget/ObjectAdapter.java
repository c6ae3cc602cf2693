// Stand-in for leanback's ObjectAdapter (the app only names the type).
package android.support.v17.leanback.widget;

public abstract class ObjectAdapter {
}
