/*
 * Three callbacks: start, each incoming message string, and stop.
 */
package app.callbacks;

public interface LifecycleCallback {
    void onStart();

    void onMessage(String message);

    void onStop();
}
