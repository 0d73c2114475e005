package app.thread

/** Something that hands out the thread work runs on. */
abstract class ThreadSource {
    abstract val thread: Thread
}
