/*
 * Keeps one JDBC connection to MySQL and uses it to read and write the player statistics table
 * VEGAS_STATISTIC. The connection settings come from the plugin's database config section, and the
 * bundled schema script is rerun on every connect. Writes run as asynchronous Bukkit tasks that
 * get the connection through getConnection, which reconnects when the current one fails a
 * one-second validity check; getAllUsers runs on the caller's thread. Because init calls reload,
 * building the object already connects. With MySQL disabled the connection stays null, the write
 * tasks return early and getAllUsers returns an empty map.
 */
package org.dorrenor.vegas.configs.secondary

import java.io.BufferedReader
import java.io.InputStreamReader
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import java.util.stream.Collectors

import org.bukkit.Bukkit
import org.bukkit.configuration.MemorySection
import org.dorrenor.vegas.Vegas
import org.dorrenor.vegas.configs.primary.ConfigData
import org.dorrenor.vegas.instances.UserData
import org.dorrenor.vegas.services.NumberUtil

class SQLConnection {

    private val numberUtil = NumberUtil()
    /**
     * Null until MySQL is enabled and a connection succeeds; checkConnection closes and replaces
     * it when it stops being valid.
     */
    private var connection: Connection? = null

    init {
        reload()
    }

    private fun MYSQL_STAT_INIT() {
        if (!ConfigData.MYSQL_ENABLE()) {
            return
        }
        // Expects host, port, database, user and password keys; each missing string key makes its
        // !! throw, so no connection is made.
        val data = ConfigData.VAULT_DATABASE() as MemorySection

        val host = data.getString("host")!!
        val port = data.getInt("port")
        val database = data.getString("database")!!

        val username = data.getString("user")!!
        val password = data.getString("password")!!

        // The field is set before initTable because initTable reads the connection through this
        // field rather than taking it as a parameter.
        connection = create(host, port, database, username, password)
        initTable()
    }

    private fun create(host: String, port: Int, database: String, username: String, password: String): Connection {
        // Loads the driver class by name so DriverManager can resolve the mysql URL; this throws
        // ClassNotFoundException when the driver is not on the classpath.
        Class.forName("com.mysql.jdbc.Driver")
        val properties = Properties()
        properties.setProperty("user", username)
        properties.setProperty("password", password)
        properties.setProperty("autoReconnect", "true")
        properties.setProperty("verifyServerCertificate", "true")
        properties.setProperty("useSSL", "true")
        properties.setProperty("requireSSL", "true")
        return DriverManager.getConnection("jdbc:mysql://$host:$port/$database", properties)
    }

    // Reuses the current connection while it is valid, otherwise reconnects
    private fun checkConnection(): Connection? {
        if ((connection != null) && (connection!!.isValid(1))) return connection
        // The stale connection is closed before MYSQL_STAT_INIT opens a new one, and that new
        // connect also reruns the schema script.
        connection?.close()
        MYSQL_STAT_INIT()
        return connection
    }

    private fun getConnection(): Connection? = checkConnection()

    // Runs every ';'-separated statement of the bundled schema script
    private fun initTable() {
        // The leading slash resolves the script from the root of the plugin jar; the !! throws if
        // the resource is absent.
        val resource = Vegas::class.java.getResourceAsStream("/statistic.sql")!!
        val query = BufferedReader(InputStreamReader(resource)).lines().collect(Collectors.joining("\n"))
        query.split(";").forEach {
            // A trailing ';' leaves an empty last piece after the split, and that piece is skipped
            // here.
            if (it.isEmpty()) {
                return@forEach
            }
            connection!!.prepareStatement(it).execute()
        }
    }

    /**
     * name is a column name placed into the SQL text, while only the value and uuid are bound. For
     * example, setIntValue("abc", "total_games", 5) inserts a row for "abc", or, if the insert
     * hits an existing key, sets total_games to 5. The stored value is the absolute number, not an
     * increment.
     */
    fun setIntValue(player: String, name: String, value: Int) {
        Bukkit.getScheduler().scheduleAsyncDelayedTask(Vegas.instance,
                {
                    val sql = "INSERT INTO VEGAS_STATISTIC($name, uuid) VALUES (?, ?) ON DUPLICATE KEY UPDATE $name = VALUES($name)"
                    // The task ends without writing when no connection can be obtained, for
                    // example when MySQL is disabled.
                    val statement = getConnection()?.prepareStatement(sql) ?: return@scheduleAsyncDelayedTask
                    statement.use {
                        statement.setInt(1, value)
                        statement.setString(2, player)
                        statement.executeUpdate()
                    }
                })
    }

    /**
     * Same upsert as setIntValue, binding a double. UserTableConfig uses it for balance,
     * victory_balance and loss_balance.
     */
    fun setDoubleValue(player: String, name: String, value: Double) {
        Bukkit.getScheduler().scheduleAsyncDelayedTask(Vegas.instance,
                {
                    val sql = "INSERT INTO VEGAS_STATISTIC($name, uuid) VALUES (?, ?) ON DUPLICATE KEY UPDATE $name = VALUES($name)"
                    val statement = getConnection()?.prepareStatement(sql) ?: return@scheduleAsyncDelayedTask
                    statement.use {
                        statement.setDouble(1, value)
                        statement.setString(2, player)
                        statement.executeUpdate()
                    }
                })
    }

    /**
     * Runs 2 server ticks later on an async thread. It counts the rows for this uuid and inserts a
     * zeroed row only when the count is 0. The returned connection is kept in a local, so both
     * statements use the same one.
     */
    fun addNewUser(player: String) {
        Bukkit.getScheduler().scheduleAsyncDelayedTask(Vegas.instance,
                {
                    val connection = getConnection() ?: return@scheduleAsyncDelayedTask
                    val sql = "SELECT COUNT(*) FROM VEGAS_STATISTIC WHERE uuid = ?"
                    val statement = connection.prepareStatement(sql)
                    statement.use {
                        statement.setString(1, player)
                        val set = statement.executeQuery()
                        set.use {
                            if (set.next()) {
                                if (set.getInt(1) > 0) {
                                    // This return ends the whole task and skips the insert; the
                                    // use blocks close the result set and statement on the way
                                    // out.
                                    return@scheduleAsyncDelayedTask
                                }
                            }
                        }
                    }
                    // INSERT IGNORE also leaves an existing row untouched if a conflicting key
                    // appears between the count and the insert.
                    val insert = "INSERT IGNORE INTO VEGAS_STATISTIC(uuid, balance, total_games, number_victory, number_little_victory, number_loss, victory_balance, loss_balance) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                    val insertStatement = connection.prepareStatement(insert)
                    insertStatement.use {
                        insertStatement.setString(1, player)
                        insertStatement.setDouble(2, 0.0)
                        insertStatement.setInt(3, 0)
                        insertStatement.setInt(4, 0)
                        insertStatement.setInt(5, 0)
                        insertStatement.setInt(6, 0)
                        insertStatement.setDouble(7, 0.0)
                        insertStatement.setDouble(8, 0.0)
                        insertStatement.executeUpdate()
                    }
                }, 2)
    }

    /**
     * Runs synchronously and keys each UserData by its uuid column; a later row with the same uuid
     * would replace an earlier one in the map.
     */
    fun getAllUsers(): MutableMap<String, UserData> {
        val list = mutableMapOf<String, UserData>()
        val sql = "SELECT * FROM VEGAS_STATISTIC"
        val statement = getConnection()?.prepareStatement(sql) ?: return list

        val set = statement.executeQuery()
        while (set.next()) {
            val userData = UserData(set.getString("uuid"), set.getDouble("balance"), set.getInt("total_games"), set.getInt("number_victory"), set.getInt("number_little_victory"), set.getInt("number_loss"), set.getDouble("victory_balance"), set.getDouble("loss_balance"))
            list[set.getString("uuid")] = userData
        }
        return list
    }

    fun reload() {
        MYSQL_STAT_INIT()
    }
}
