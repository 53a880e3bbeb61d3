// Host stand-in for the password API server (https://api.example/): the six pm/ JSON endpoints,
// kept in memory, listening on 127.0.0.1. PasswordApiServer.start(port) (0 picks a free port) or
// main [port] starts it; the app reaches it with -Dpmweb.api.url=http://127.0.0.1:PORT/.
// A wrong APIN answers 403, an unknown uid or entry 404, a malformed request 400. Sign-in
// (pm/verifyapin) registers a new uid only with an ID token for it, and any ID token it is sent
// must be for that uid, else 401; the stand-in's tokens are unsigned, so only their "sub" is read.
package standins

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64

class PasswordApiServer private constructor(private val server: HttpServer) {

    private class Entry(val id: Int, var username: String, var password: String)

    private class Account(val uid: String) {
        var email = ""
        var displayName = ""
        var photoUrl = ""
        var apin: String? = null
        val apps = LinkedHashMap<String, MutableList<Entry>>()
    }

    private class ApiError(val status: Int, message: String) : Exception(message)

    private val accounts = HashMap<String, Account>()
    private var nextId = 1

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val (status, reply) = try {
                if (exchange.requestMethod != "POST") throw ApiError(405, "POST only")
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                val json = try {
                    JSONObject(body)
                } catch (e: Exception) {
                    throw ApiError(400, "the body is not a JSON object")
                }
                200 to synchronized(this) { answer(exchange.requestURI.path, json) }
            } catch (e: ApiError) {
                e.status to JSONObject().put("message", e.message)
            }
            val bytes = reply.toString().toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally {
            exchange.close()
        }
    }

    private fun answer(path: String, json: JSONObject): JSONObject = when (path) {
        "/pm/verifyapin" -> verifyApin(json)
        "/pm/accountsetup" -> accountSetup(json)
        "/pm/changeapin" -> changeApin(json)
        "/pm/updatepassw" -> updatePassword(json)
        "/pm/deletepassw" -> deletePassword(json)
        "/pm/reloadlist" -> JSONObject().put("data", list(authorized(json)))
        else -> throw ApiError(404, "no such path: $path")
    }

    /** Signs in: an unknown uid is registered; the profile is kept up to date. */
    private fun verifyApin(json: JSONObject): JSONObject {
        val uid = json.optString("uid")
        if (uid.isBlank()) throw ApiError(400, "uid required")
        val token = json.optString("idToken")
        if ((token.isNotEmpty() || uid !in accounts) && subject(token) != uid) throw ApiError(401, "no ID token for this uid")
        val account = accounts.getOrPut(uid) { Account(uid) }
        account.email = json.optString("email", account.email)
        account.displayName = json.optString("displayName", account.displayName)
        account.photoUrl = json.optString("photoUrl", account.photoUrl)
        val apin = json.optString("apin")
        val setup = account.apin != null
        val verified = setup && apin == account.apin
        val message = when {
            !setup -> "No APIN set up yet"
            verified -> "APIN verified"
            apin.isEmpty() -> "APIN required"
            else -> "Wrong APIN!"
        }
        val data = JSONObject().put("apin", apin).put("data", if (verified) list(account) else JSONArray())
        return JSONObject().put("setup", setup).put("verified", verified).put("message", message).put("data", data)
    }

    private fun accountSetup(json: JSONObject): JSONObject {
        val account = account(json)
        if (account.apin != null) throw ApiError(409, "an APIN is already set up")
        val apin = json.optString("apin1")
        val setup = isApin(apin) && apin == json.optString("apin2")
        if (setup) account.apin = apin
        return JSONObject().put("setup", setup)
    }

    private fun changeApin(json: JSONObject): JSONObject {
        val account = account(json)
        val new = json.optString("new")
        val message = when {
            account.apin == null -> "No APIN set up yet"
            json.optString("old") != account.apin -> "Current APIN is wrong!"
            !isApin(new) -> "4 digit APIN required!"
            new != json.optString("again") -> "APIN did not match!"
            else -> null
        }
        if (message == null) account.apin = new
        return JSONObject().put("verified", message == null).put("message", message ?: "APIN changed")
    }

    /** No id adds an entry; an id updates that entry, moving it when the app name changed. */
    private fun updatePassword(json: JSONObject): JSONObject {
        val account = authorized(json)
        val app = json.optString("appname")
        if (app.isBlank()) throw ApiError(400, "appname required")
        val username = json.optString("username")
        val password = json.optString("password")
        if (json.isNull("id")) {
            account.apps.getOrPut(app) { ArrayList() }.add(Entry(nextId++, username, password))
            return JSONObject().put("message", "Password saved")
        }
        val id = json.optInt("id", -1)
        val from = account.apps.entries.firstOrNull { (_, entries) -> entries.any { it.id == id } }
            ?: throw ApiError(404, "no entry $id")
        val entry = from.value.first { it.id == id }
        entry.username = username
        entry.password = password
        if (from.key != app) {
            remove(account, from.key, entry)
            account.apps.getOrPut(app) { ArrayList() }.add(entry)
        }
        return JSONObject().put("message", "Password updated")
    }

    private fun deletePassword(json: JSONObject): JSONObject {
        val account = authorized(json)
        val app = json.optString("appname")
        val id = json.optInt("id", -1)
        val entry = account.apps[app]?.firstOrNull { it.id == id } ?: throw ApiError(404, "no entry $id in $app")
        remove(account, app, entry)
        return JSONObject().put("message", "Password deleted")
    }

    private fun remove(account: Account, app: String, entry: Entry) {
        val entries = account.apps.getValue(app)
        entries.remove(entry)
        if (entries.isEmpty()) account.apps.remove(app)
    }

    private fun account(json: JSONObject): Account =
        accounts[json.optString("uid")] ?: throw ApiError(404, "unknown uid")

    private fun authorized(json: JSONObject): Account {
        val account = account(json)
        if (account.apin == null || json.optString("apin") != account.apin) throw ApiError(403, "wrong APIN")
        return account
    }

    private fun list(account: Account): JSONArray {
        val list = JSONArray()
        for ((app, entries) in account.apps) {
            val passwords = JSONArray()
            for (e in entries) passwords.put(JSONObject().put("id", e.id).put("uname", e.username).put("pass", e.password))
            list.put(JSONObject().put("app", app).put("passwords", passwords))
        }
        return list
    }

    /** The "sub" of an ID token (header.payload.signature), or null when it can't be read. */
    private fun subject(token: String): String? = try {
        JSONObject(String(Base64.getUrlDecoder().decode(token.split(".")[1]), Charsets.UTF_8)).optString("sub")
    } catch (e: Exception) {
        null
    }

    private fun isApin(s: String) = s.length == 4 && s.all { it in '0'..'9' }

    companion object {
        /** Listens on 127.0.0.1 at the port, or a free one when it is 0. */
        @JvmStatic
        fun start(port: Int = 0): PasswordApiServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val api = PasswordApiServer(http)
            http.createContext("/") { api.handle(it) }
            http.start()
            return api
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val api = start(args.firstOrNull()?.toInt() ?: 0)
            println("Password API stand-in listening on ${api.url}")
        }
    }
}
