/*
 * Phase levels: three subclasses share Phase's level, and INITIAL is an anonymous phase at level
 * 0.
 */
package states

abstract class Phase(@JvmField val level: Int)

class OpenPhase(level: Int) : Phase(level)

class RankedPhase(level: Int) : Phase(level)

class FinalPhase(level: Int) : Phase(level)

object PhaseDefaults {
    @JvmField val INITIAL: Phase = object : Phase(0) {}
}
