package app.rpc.callback;

import app.rpc.callback.client.concurrent.api.Continuation;
import app.common.reporting.ErrorReporter;

/**
 * Completes a call with no result; the loading view is hidden on success and on failure alike.
 */
public class RequestCallback implements Continuation<Void> {

    public final LoadingView updateStatus;
    public final ErrorReporter requestFeedback;


    public RequestCallback(LoadingView updateStatus,
                           ErrorReporter requestFeedback) {
        this.updateStatus = updateStatus;
        this.requestFeedback = requestFeedback;
    }





    @Override
    public void onFailure(Throwable caught) {
        // Hidden first, so the loading view clears even if reporting throws.
        updateStatus.hideLoading();
        requestFeedback.reportError(caught);
    }

    @Override
    public void onSuccess(Void result) {
        updateStatus.hideLoading();
    }
    
}
