package unnamed;

/** Stand-in for the queued create-view step as PageViewAttacher names it; only the members the copies in unnamed use. */
public interface PageViewListener {
    int getViewType();

    void onStateChanged(PageViewState state);
}
