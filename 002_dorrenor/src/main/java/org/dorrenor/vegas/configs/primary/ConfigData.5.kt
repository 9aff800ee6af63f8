package org.dorrenor.vegas.configs.primary

import org.bukkit.configuration.file.FileConfiguration

class ConfigData {
    companion object {
        private var config: FileConfiguration? = null
        private var messages: FileConfiguration? = null

        fun BLACKJACK_TIMER_BUTTON_LORE(): List<String> =           messages!!.getStringList("BlackJack timer description")

        fun BLACKJACK_TIMER_STATUS_TITLE(part: Int) =               messages!!.getString("BlackJack timer status $part")!!

        fun BLACKJACK_DEALER_TITLE() =                              messages!!.getString("BlackJack dealer title")!!

        fun BLACKJACK_DEALER_LORE(): List<String> =                 messages!!.getStringList("BlackJack dealer description")

        fun BLACKJACK_DRAW() =                                      messages!!.getString("BlackJack draw")!!

        fun ROCKPAPERSCISSORS_ROCK_MATERIAL() =                     config!!.getString("RockPaperScissors rock material")!!

        fun ROCKPAPERSCISSORS_ROCK_MODEL_DATA() =                   config!!.getInt("RockPaperScissors rock custom model data")

        fun ROCKPAPERSCISSORS_PAPER_MATERIAL() =                    config!!.getString("RockPaperScissors paper material")!!

        fun ROCKPAPERSCISSORS_PAPER_MODEL_DATA() =                  config!!.getInt("RockPaperScissors paper custom model data")

        fun ROCKPAPERSCISSORS_SCISSORS_MATERIAL() =                 config!!.getString("RockPaperScissors scissors material")!!

        fun ROCKPAPERSCISSORS_SCISSORS_MODEL_DATA() =               config!!.getInt("RockPaperScissors scissors custom model data")

        fun ROCKPAPERSCISSORS_WELL_MATERIAL() =                     config!!.getString("RockPaperScissors well material")!!

        fun ROCKPAPERSCISSORS_WELL_MODEL_DATA() =                   config!!.getInt("RockPaperScissors well custom model data")

        fun ROCKPAPERSCISSORS_FIRE_MATERIAL() =                     config!!.getString("RockPaperScissors fire material")!!

        fun ROCKPAPERSCISSORS_FIRE_MODEL_DATA() =                   config!!.getInt("RockPaperScissors fire custom model data")

        fun ROCKPAPERSCISSORS_TREE_MATERIAL() =                     config!!.getString("RockPaperScissors tree material")!!

        fun ROCKPAPERSCISSORS_TREE_MODEL_DATA() =                   config!!.getInt("RockPaperScissors tree custom model data")

        fun ROCKPAPERSCISSORS_TIMER_MATERIAL() =                    config!!.getString("RockPaperScissors timer material")!!

        fun ROCKPAPERSCISSORS_TIMER_MODEL_DATA() =                  config!!.getInt("RockPaperScissors timer custom model data")

        fun ROCKPAPERSCISSORS_EMPTY_HEAD_MATERIAL() =               config!!.getString("RockPaperScissors empty head material")!!

        fun ROCKPAPERSCISSORS_EMPTY_HEAD_MODEL_DATA() =             config!!.getInt("RockPaperScissors empty head custom model data")

        fun ROCKPAPERSCISSORS_TNT_MATERIAL() =                      config!!.getString("RockPaperScissors tnt material")!!

        fun ROCKPAPERSCISSORS_TNT_MODEL_DATA() =                    config!!.getInt("RockPaperScissors tnt custom model data")

        fun ROCKPAPERSCISSORS_DRAW_MATERIAL() =                     config!!.getString("RockPaperScissors draw material")!!

        fun ROCKPAPERSCISSORS_DRAW_MODEL_DATA() =                   config!!.getInt("RockPaperScissors draw custom model data")

        fun ROCKPAPERSCISSORS_HIT_MATERIAL() =                      config!!.getString("RockPaperScissors hit material")!!

        fun ROCKPAPERSCISSORS_HIT_MODEL_DATA() =                    config!!.getInt("RockPaperScissors hit custom model data")

        fun ROCKPAPERSCISSORS_SCORE_NUMBERS():
                List<List<Any>> =                                   config!!.getList("RockPaperScissors score numbers items") as List<List<Any>>

        fun ROCKPAPERSCISSORS_AMOUNT_ROUNDS() =                     config!!.getInt("RockPaperScissors number of rounds")

        fun ROCKPAPERSCISSORS_3_FIGURES() =                         config!!.getBoolean("RockPaperScissors only 3 figures")

        fun ROCKPAPERSCISSORS_ROCK_TITLE() =                        messages!!.getString("RockPaperScissors rock title")!!

        fun ROCKPAPERSCISSORS_ROCK_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors rock description")

        fun ROCKPAPERSCISSORS_PAPER_TITLE() =                       messages!!.getString("RockPaperScissors paper title")!!

        fun ROCKPAPERSCISSORS_PAPER_LORE(): List<String> =          messages!!.getStringList("RockPaperScissors paper description")

        fun ROCKPAPERSCISSORS_SCISSORS_TITLE() =                    messages!!.getString("RockPaperScissors scissors title")!!

        fun ROCKPAPERSCISSORS_SCISSORS_LORE(): List<String> =       messages!!.getStringList("RockPaperScissors scissors description")

        fun ROCKPAPERSCISSORS_WELL_TITLE() =                        messages!!.getString("RockPaperScissors well title")!!

        fun ROCKPAPERSCISSORS_WELL_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors well description")

        fun ROCKPAPERSCISSORS_FIRE_TITLE() =                        messages!!.getString("RockPaperScissors fire title")!!

        fun ROCKPAPERSCISSORS_FIRE_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors fire description")

        fun ROCKPAPERSCISSORS_TREE_TITLE() =                        messages!!.getString("RockPaperScissors tree title")!!

        fun ROCKPAPERSCISSORS_TREE_LORE(): List<String> =           messages!!.getStringList("RockPaperScissors tree description")

        fun ROCKPAPERSCISSORS_SCORE_NUMBER_TITLE() =                messages!!.getString("RockPaperScissors score number title")!!

        fun ROCKPAPERSCISSORS_SCORE_NUMBER_LORE(): List<String> =   messages!!.getStringList("RockPaperScissors score number description")

        fun ROCKPAPERSCISSORS_TIMER_TITLE() =                       messages!!.getString("RockPaperScissors timer title")!!

        fun ROCKPAPERSCISSORS_TIMER_LORE(part: Int): List<String> = messages!!.getStringList("RockPaperScissors timer description $part")

        fun ROCKPAPERSCISSORS_EMPTY_SLOTS():
                List<List<Any>> =                                   config!!.getList("RockPaperScissors empty slots") as List<List<Any>>

        fun TICTACTOE_CROSS_MATERIAL() =                            config!!.getString("TicTacToe cross material")!!

        fun TICTACTOE_CROSS_MODEL_DATA() =                          config!!.getInt("TicTacToe cross custom model data")

        fun TICTACTOE_FINAL_CROSS_MATERIAL() =                      config!!.getString("TicTacToe final cross material")!!

        fun TICTACTOE_FINAL_CROSS_MODEL_DATA() =                    config!!.getInt("TicTacToe final cross custom model data")

        fun TICTACTOE_ZERO_MATERIAL() =                             config!!.getString("TicTacToe zero material")!!

        fun TICTACTOE_ZERO_MODEL_DATA() =                           config!!.getInt("TicTacToe zero custom model data")

        fun TICTACTOE_FINAL_ZERO_MATERIAL() =                       config!!.getString("TicTacToe final zero material")!!

        fun TICTACTOE_FINAL_ZERO_MODEL_DATA() =                     config!!.getInt("TicTacToe final zero custom model data")

        fun TICTACTOE_BLACK_CELL_MATERIAL() =                       config!!.getString("TicTacToe black cell material")!!

        fun TICTACTOE_BLACK_CELL_MODEL_DATA() =                     config!!.getInt("TicTacToe black cell custom model data")

        fun TICTACTOE_WHITE_CELL_MATERIAL() =                       config!!.getString("TicTacToe white cell material")!!

        fun TICTACTOE_WHITE_CELL_MODEL_DATA() =                     config!!.getInt("TicTacToe white cell custom model data")

        fun TICTACTOE_EMPTY_HEAD_MATERIAL() =                       config!!.getString("TicTacToe empty head material")!!

        fun TICTACTOE_EMPTY_HEAD_MODEL_DATA() =                     config!!.getInt("TicTacToe empty head custom model data")

        fun TICTACTOE_TNT_MATERIAL() =                              config!!.getString("TicTacToe tnt material")!!

        fun TICTACTOE_TNT_MODEL_DATA() =                            config!!.getInt("TicTacToe tnt custom model data")

        fun TICTACTOE_EMPTY_SLOTS():
                List<List<Any>> =                                   config!!.getList("TicTacToe empty slots") as List<List<Any>>

        fun DEADMANSCHEST_CHEST_MATERIAL() =                        config!!.getString("DeadMansChest chest material")!!

        fun DEADMANSCHEST_CHEST_MODEL_DATA() =                      config!!.getInt("DeadMansChest chest custom model data")

        fun DEADMANSCHEST_CLOSED_CHEST_MATERIAL() =                 config!!.getString("DeadMansChest closed chest material")!!

        fun DEADMANSCHEST_CLOSED_CHEST_MODEL_DATA() =               config!!.getInt("DeadMansChest closed chest custom model data")

    }
}
