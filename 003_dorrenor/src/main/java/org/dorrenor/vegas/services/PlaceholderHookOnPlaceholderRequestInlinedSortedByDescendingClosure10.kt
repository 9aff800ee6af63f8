/*
 * Sorts UserData by victoryBalance in descending order, so the largest balance comes first.
 */
package org.dorrenor.vegas.services

import org.dorrenor.vegas.instances.UserData

class PlaceholderHookOnPlaceholderRequestInlinedSortedByDescendingClosure10 : Comparator<UserData> {
    override fun compare(first: UserData, second: UserData) = compareValues(second.victoryBalance, first.victoryBalance)
}
