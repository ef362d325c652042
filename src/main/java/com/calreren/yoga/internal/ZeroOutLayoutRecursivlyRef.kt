package com.calreren.yoga.internal

// Bound reference to GlobalMembers.YGZeroOutLayoutRecursivly on the given receiver.
internal class ZeroOutLayoutRecursivlyRef(private val receiver: Any?) : Function2<YogaNode, Any?, Unit> {
    override fun invoke(p1: YogaNode, p2: Any?): Unit {
        // A null receiver, or one that is not a GlobalMembers instance, makes this cast throw.
        return (receiver as GlobalMembers).YGZeroOutLayoutRecursivly(p1, p2)
    }
}
