/*
 * Ends a void asynchronous call by hiding the loading view whichever way it finishes, and passes
 * any failure to the error reporter.
 */
package app.rpc.callback;

import app.rpc.callback.client.concurrent.api.Continuation;
import app.common.reporting.ErrorReporter;

public class RequestCallback implements Continuation<Void> {

    public final LoadingView loadingView;
    public final ErrorReporter errorReporter;


    public RequestCallback(LoadingView loadingView,
                           ErrorReporter errorReporter) {
        this.loadingView = loadingView;
        this.errorReporter = errorReporter;
    }





    @Override
    public void onFailure(Throwable caught) {
        // Hiding comes before reporting, so the indicator clears even if reportError throws.
        loadingView.hideLoading();
        errorReporter.reportError(caught);
    }

    @Override
    public void onSuccess(Void result) {
        loadingView.hideLoading();
    }
    
}
