/*
 * Serves the vegas PlaceholderAPI placeholders, turning an identifier into text from the
 * per-player statistics in Vegas.userTableConfig or from the economy balance of the configured
 * bank account. onPlaceholderRequest first answers six per-player stats by exact match. It then
 * tries the ranked top_name and top_score forms, each of which sorts every stored user by one
 * statistic in descending order and picks a 1-based rank, then the bank balance. Anything
 * unmatched yields an empty string. As a Listener, the class also resolves its full placeholder
 * list for each joining player.
 */
package org.dorrenor.vegas.services

import me.clip.placeholderapi.PlaceholderAPI
import me.clip.placeholderapi.expansion.PlaceholderExpansion
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.configs.secondary.UserTableConfig
import org.dorrenor.vegas.instances.UserData

/**
 * Acts as both a PlaceholderExpansion and a Bukkit Listener; checkAdminJoin only fires once this
 * instance is registered as a listener.
 */
class PlaceholderHook : PlaceholderExpansion(), Listener {

    /**
     * Read once at construction, so Vegas.userTableConfig must already be set when the hook is
     * created; its users map is keyed by player name.
     */
    private val tc: UserTableConfig = Vegas.userTableConfig
    private val numberUtil: NumberUtil = NumberUtil()

    override fun canRegister(): Boolean {
        return true
    }

    override fun getAuthor(): String {
        return "ExampleAuthor"
    }

    /**
     * PlaceholderAPI strips this prefix, so %vegas_victories% arrives in onPlaceholderRequest with
     * identifier victories.
     */
    override fun getIdentifier(): String {
        return "vegas"
    }

    override fun getVersion(): String {
        return "1.0"
    }

    override fun onPlaceholderRequest(p: Player?, identifier: String): String {

        // Requests without a player resolve to an empty string, even for bank_balance.
        if (p == null) return ""

        // This check runs before every branch, so a name that numberUtil.isInt accepts gets no
        // statistics, rankings or bank balance.
        if (numberUtil.isInt(p.name)) return ""

        // Null for a player with no record; the per-player branches below then report 0 instead of
        // failing.
        val data: UserData? = tc.users[p.name]

        if (identifier == "total_games") return (data?.totalGames ?: 0).toString()

        if (identifier == "victories") return (data?.victories ?: 0).toString()

        if (identifier == "little_victories") return (data?.littleVictories ?: 0).toString()

        if (identifier == "defeats") return (data?.defeats ?: 0).toString()

        if (identifier == "won_balance") return numberUtil.getNumberWithoutPoint(data?.victoryBalance ?: 0.00)

        if (identifier == "lost_balance") return numberUtil.getNumberWithoutPoint(data?.lostBalance ?: 0.00)

        // Top placeholders end with a 1-based rank, e.g. total_games_top_name_1;
        // a non-matching shape falls through to the next check
        if (identifier.contains("total_games_top_name")) {

            val split = identifier.split("_")

            // Split on underscores, total_games_top_name_3 gives five parts with the rank at index
            // 4; any other shape, such as a missing rank, skips this block.
            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                // With 3 users, rank 3 maps to index 2 and is returned, while rank 4 gives index
                // 3, which is not below 3, so an empty string comes back.
                if (number - 1 >= tc.users.values.size) return ""

                // Sorts all users on every request; sortedByDescending is stable, so tied players
                // keep the order in which users.values iterates.
                return tc.users.values.sortedByDescending { it.totalGames }.map { it.name }[number - 1]
            }

        }

        if (identifier.contains("total_games_top_score")) {

            val split = identifier.split("_")

            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                // Uses the same sort key as the name branch, so the name and score for one rank
                // agree while users is unchanged between the two requests.
                return tc.users.values.sortedByDescending { it.totalGames }.map { it.totalGames }[number - 1].toString()
            }

        }

        // This contains check also matches little_victories_top_name_2, but that splits into five
        // parts, fails the four-part test and falls through to the little_victories branch.
        if (identifier.contains("victories_top_name")) {

            val split = identifier.split("_")

            // victories_top_name has one word fewer than total_games_top_name, so the rank sits at
            // index 3 of four parts.
            if (split.size == 4 && numberUtil.isInt(split[3])) {

                val number = split[3].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.victories }.map { it.name }[number - 1]
            }

        }

        // little_victories_top_score also matches here and passes on, since it has five parts.
        if (identifier.contains("victories_top_score")) {

            val split = identifier.split("_")

            if (split.size == 4 && numberUtil.isInt(split[3])) {

                val number = split[3].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.victories }.map { it.victories }[number - 1].toString()
            }

        }

        if (identifier.contains("little_victories_top_name")) {

            val split = identifier.split("_")

            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.littleVictories }.map { it.name }[number - 1]
            }

        }

        if (identifier.contains("little_victories_top_score")) {

            val split = identifier.split("_")

            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.littleVictories }.map { it.littleVictories }[number - 1].toString()
            }

        }

        if (identifier.contains("defeats_top_name")) {

            val split = identifier.split("_")

            // Like victories, defeats ids have four parts with the rank at index 3.
            if (split.size == 4 && numberUtil.isInt(split[3])) {

                val number = split[3].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.defeats }.map { it.name }[number - 1]
            }

        }

        if (identifier.contains("defeats_top_score")) {

            val split = identifier.split("_")

            if (split.size == 4 && numberUtil.isInt(split[3])) {

                val number = split[3].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.defeats }.map { it.defeats }[number - 1].toString()
            }

        }

        if (identifier.contains("won_balance_top_name")) {

            val split = identifier.split("_")

            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.victoryBalance }.map { it.name }[number - 1]
            }

        }

        if (identifier.contains("won_balance_top_score")) {

            val split = identifier.split("_")

            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                // Ranks by the raw Double and formats only the chosen value, so
                // getNumberWithoutPoint has no effect on the ordering.
                return numberUtil.getNumberWithoutPoint(tc.users.values.sortedByDescending { it.victoryBalance }.map { it.victoryBalance }[number - 1])
            }

        }

        if (identifier.contains("lost_balance_top_name")) {

            val split = identifier.split("_")

            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return tc.users.values.sortedByDescending { it.lostBalance }.map { it.name }[number - 1]
            }

        }

        if (identifier.contains("lost_balance_top_score")) {

            val split = identifier.split("_")

            if (split.size == 5 && numberUtil.isInt(split[4])) {

                val number = split[4].toInt()

                if (number < 1) return ""
                if (number - 1 >= tc.users.values.size) return ""

                return numberUtil.getNumberWithoutPoint(tc.users.values.sortedByDescending { it.lostBalance }.map { it.lostBalance }[number - 1])
            }

        }

        if (identifier == "bank_balance") {

            // With an empty BANK_ACCOUNT_NAME the economy is not queried and the literal 0 is
            // returned.
            if (ConfigData.BANK_ACCOUNT_NAME().isEmpty()) return "0"

            val balance = Vegas.vegasEconomy.getBalance(ConfigData.BANK_ACCOUNT_NAME())

            return numberUtil.getNumberWithoutPoint(balance)

        }

        // Reached for unknown identifiers and for top forms whose rank part is missing or fails
        // numberUtil.isInt.
        return ""

    }

    /**
     * Runs on every PlayerJoinEvent; setPlaceholders resolves each %vegas_...% entry through this
     * expansion's onPlaceholderRequest. The top entries carry no rank, so they fail the part-count
     * checks and end at the empty return.
     */
    @EventHandler
    fun checkAdminJoin(e: PlayerJoinEvent) {

        val player = e.player

        PlaceholderAPI.setPlaceholders(player, listOf(
            "%vegas_total_games%",
            "%vegas_victories%",
            "%vegas_little_victories%",
            "%vegas_defeats%",
            "%vegas_won_balance%",
            "%vegas_lost_balance%",
            "%vegas_total_games_top_name%",
            "%vegas_victories_top_name%",
            "%vegas_little_victories_top_name%",
            "%vegas_defeats_top_name%",
            "%vegas_won_balance_top_name%",
            "%vegas_lost_balance_top_name%",
            "%vegas_total_games_top_score%",
            "%vegas_victories_top_score%",
            "%vegas_little_victories_top_score%",
            "%vegas_defeats_top_score%",
            "%vegas_won_balance_top_score%",
            "%vegas_lost_balance_top_score%",
            "%vegas_bank_balance%"
            ))

    }

}
