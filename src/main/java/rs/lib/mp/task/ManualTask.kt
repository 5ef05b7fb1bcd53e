package rs.lib.mp.task

/**
 * Started like any task; it finishes only when its owner calls done().
 */
class ManualTask : Task()
