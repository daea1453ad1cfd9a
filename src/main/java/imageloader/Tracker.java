/*
 * Singleton with logEvent, taking an event, key and value; calls have no effect.
 */
package imageloader;

public final class Tracker {

  public static final Tracker INSTANCE = new Tracker();

  private Tracker() {}

  public final void logEvent(String event, String key, String value) {
  }

}
