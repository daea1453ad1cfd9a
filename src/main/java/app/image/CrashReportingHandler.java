package app.image;

import app.data.AppPreferences;

// Records the crash in the preferences, then hands it on to the previously installed handler.
public final class CrashReportingHandler implements Thread.UncaughtExceptionHandler {

   private final Thread.UncaughtExceptionHandler defaultHandler;
   private final AppPreferences prefs;

   public CrashReportingHandler(AppPreferences pref) {
      this.prefs = pref;
      // This is captured once, so the handler installed at construction time is the one that gets
      // called later.
      this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
   }

   @Override
   public void uncaughtException(Thread thread, Throwable throwable) {
      // Counted first, because the delegated handler may end the process and never return.
      this.prefs.incrementCrashCount();
      Thread.UncaughtExceptionHandler handler = this.defaultHandler;
      if (handler != null) {
         handler.uncaughtException(thread, throwable);
      }

   }
}
