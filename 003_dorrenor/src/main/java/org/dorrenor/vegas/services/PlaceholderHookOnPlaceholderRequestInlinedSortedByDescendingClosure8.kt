/*
 * Sorts UserData by defeats descending, putting players with the most losses first.
 */
package org.dorrenor.vegas.services

import org.dorrenor.vegas.instances.UserData

class PlaceholderHookOnPlaceholderRequestInlinedSortedByDescendingClosure8 : Comparator<UserData> {
    override fun compare(first: UserData, second: UserData) = compareValues(second.defeats, first.defeats)
}
