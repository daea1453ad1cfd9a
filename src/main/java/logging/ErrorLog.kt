package logging

import timber.log.Timber

/**
 * The app's error log. Every call goes to the trees planted in Timber (App plants its
 * ReleaseLogTree), so what is kept of a message is the tree's choice.
 */
object ErrorLog {
    @JvmStatic
    fun log(message: String) = Timber.d(message)

    @JvmStatic
    fun log(t: Throwable) = Timber.w(t)

    @JvmStatic
    fun warn(message: String) = Timber.w(message)

    @JvmStatic
    @JvmOverloads
    fun logError(t: Throwable, message: String? = null) = Timber.e(t, message)

    @JvmStatic
    fun report(t: Throwable) = Timber.e(t)

    @JvmStatic
    fun record(t: Throwable) = Timber.e(t)
}
