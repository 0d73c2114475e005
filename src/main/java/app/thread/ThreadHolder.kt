/*
 * Supplies a ThreadSource whose thread is fixed to the constructor argument.
 */
package app.thread

class ThreadHolder(
    override val thread: Thread
) : ThreadSource()
