/*
 * Runs a host's queued tasks in order, updates a phase, then serializes a map to JSON.
 */
import app.tasks.*
import json.*
import runnables.QueuedTask
import states.RankedPhase

fun main() {
    val host = TaskQueueHost()
    host.pendingTasks += listOf(QueuedTask { print("task 1, ") }, QueuedTask { println("task 2") })
    TaskRunner(host, 0).run()

    val phases = CallbackAdapter(5)
    phases.updateState(RankedPhase(2))
    println("phase level ${phases.getState().level}")

    val settings = EncoderSettings(emptyMap(), emptyMap(), { value, _ -> error("no encoder for $value") }, true)
    // flags is true, so the null "none" entry is left out of the printed object.
    println(CallbackAdapter(settings).serialize(mapOf("name" to "tasks", "tags" to listOf("a", 2), "none" to null)))
}
