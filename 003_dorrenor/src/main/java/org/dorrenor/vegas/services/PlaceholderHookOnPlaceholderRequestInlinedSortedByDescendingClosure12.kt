/*
 * Sorts UserData by lostBalance descending, putting the entries with the largest loss first.
 */
package org.dorrenor.vegas.services

import org.dorrenor.vegas.instances.UserData

class PlaceholderHookOnPlaceholderRequestInlinedSortedByDescendingClosure12 : Comparator<UserData> {
    override fun compare(first: UserData, second: UserData) = compareValues(second.lostBalance, first.lostBalance)
}
