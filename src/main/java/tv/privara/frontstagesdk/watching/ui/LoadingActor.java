package tv.privara.frontstagesdk.watching.ui;

/**
 * Overlay shown over the video while content of type T loads.
 */
public interface LoadingActor<T> {

    void setType(T videoContent);

    void setLoading(boolean isLoading);

    /**
     * Lets the visitor act on the concrete loading view.
     */
    void applyVisitor(BaseLoadingActor.Visitor visitor);
}
