/*
 * Sorts UserData by totalGames in descending order by comparing the second argument against the
 * first.
 */
package org.dorrenor.vegas.services

import org.dorrenor.vegas.instances.UserData

class PlaceholderHookOnPlaceholderRequestInlinedSortedByDescendingClosure : Comparator<UserData> {
    override fun compare(first: UserData, second: UserData) = compareValues(second.totalGames, first.totalGames)
}
