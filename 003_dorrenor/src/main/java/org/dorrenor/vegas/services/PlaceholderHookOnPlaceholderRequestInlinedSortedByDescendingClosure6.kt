/*
 * Sorts UserData by littleVictories descending, putting the highest counts at the front.
 */
package org.dorrenor.vegas.services

import org.dorrenor.vegas.instances.UserData

class PlaceholderHookOnPlaceholderRequestInlinedSortedByDescendingClosure6 : Comparator<UserData> {
    override fun compare(first: UserData, second: UserData) = compareValues(second.littleVictories, first.littleVictories)
}
