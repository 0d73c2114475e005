package app.rpc.callback;

/** A screen that shows a loading indicator while a call runs. */
public interface LoadingView {
    void hideLoading();
}
