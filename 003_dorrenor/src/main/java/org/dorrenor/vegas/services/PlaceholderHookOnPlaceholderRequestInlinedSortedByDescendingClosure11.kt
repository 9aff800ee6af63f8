/*
 * Sorts UserData by lostBalance in descending order, so the largest loss comes first.
 */
package org.dorrenor.vegas.services

import org.dorrenor.vegas.instances.UserData

class PlaceholderHookOnPlaceholderRequestInlinedSortedByDescendingClosure11 : Comparator<UserData> {
    override fun compare(first: UserData, second: UserData) = compareValues(second.lostBalance, first.lostBalance)
}
