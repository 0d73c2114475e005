package app.common.reporting;

/** Tells the user that a call failed. */
public interface ErrorReporter {
    void reportError(Throwable caught);
}
