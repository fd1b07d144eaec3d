/*
 * Runtime bundles a scheduler, an uploader and a worker that RuntimeFactory gets once each per
 * call.
 */
package modules

import handlers.Uploader
import javax.inject.Provider
import shared.Worker
import wiring.Scheduler

/**
 * Volatile, so a change is seen across threads; the test shows a Snapshot keeps the old value
 * after a later change.
 */
class SnapshotSource(@Volatile @JvmField var value: Any?)

class Snapshot(@JvmField val value: Any?)

class Runtime(val scheduler: Scheduler, val uploader: Uploader, val worker: Worker)

class RuntimeFactory(
    private val scheduler: Provider<Scheduler>,
    private val uploader: Provider<Uploader>,
    private val worker: Provider<Worker>
) : Provider<Runtime> {
    override fun get() = Runtime(scheduler.get(), uploader.get(), worker.get())
}
