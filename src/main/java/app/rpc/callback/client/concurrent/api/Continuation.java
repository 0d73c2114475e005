package app.rpc.callback.client.concurrent.api;

/** Receives the outcome of an asynchronous call. */
public interface Continuation<T> {
    void onSuccess(T result);

    void onFailure(Throwable caught);
}
