// Stand-in server for the app's HTTPS services (ApiInterface), routed by the Host header that ApiClient keeps.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * One HTTP server for every service the app calls, answering from the JSON and HTML files in the
 * directory named by the system property stub.data (default stubs/server/data). What the app sends
 * is kept in [stored] by kind: absences, results, surveys, forms, pushes, passwordResets.
 */
class StubServer private constructor(private val http: HttpServer) {

    val port: Int get() = http.address.port

    private class Reply(val status: Int, val body: String, val type: String = "application/json")

    companion object {
        private val gson = Gson()

        private val stored: MutableMap<String, MutableList<JsonObject>> = ConcurrentHashMap()

        /** Every request body the server accepted of this kind, oldest first. */
        @JvmStatic
        fun stored(kind: String): List<JsonObject> = stored[kind]?.toList() ?: emptyList()

        @JvmStatic
        fun start(port: Int): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            http.createContext("/") { handle(it) }
            http.start()
            return StubServer(http)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8099)
            println("Stand-in server on http://127.0.0.1:${server.port} (run the app with -Dapi.server=http://127.0.0.1:${server.port})")
        }

        private fun handle(exchange: HttpExchange) {
            val reply = try {
                val host = exchange.requestHeaders.getFirst("Host").orEmpty()
                val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
                }
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                route("$host ${exchange.requestMethod} ${exchange.requestURI.rawPath}", query, body, exchange)
            } catch (e: Exception) {
                fail(400, "Bad request: ${e.message}")
            }
            val bytes = reply.body.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "${reply.type}; charset=utf-8")
            exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }

        private fun route(request: String, q: Map<String, String>, body: String, exchange: HttpExchange): Reply {
            // Patterns match the raw path; the captured segments come back decoded.
            fun at(pattern: String) = Regex(pattern).matchEntire(request)?.groupValues?.map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            val surveys = "surveys?-portal\\.example"
            at("api-host\\.example GET /api/login")?.let { return loginWithCode(q["code"], q["organisation_code"]) }
            at("api-host\\.example GET /api/organisations")?.let { return ok(data("organisations.json")) }
            at("api-host\\.example GET /api/organisations/([^/]+)")?.let { m ->
                return organisation(m[1])?.let { ok(it) } ?: fail(404, "Unknown organisation")
            }
            at("api-host\\.example POST /api/organisations/([^/]+)/absences")?.let { return reportAbsence(it[1], body) }
            at("api-host\\.example POST /api/organisations/([^/]+)/results")?.let { return submitResult(it[1], q["code"], body) }
            at("portal-api\\.example POST /api/account/login")?.let { return login(body) }
            at("portal-api\\.example POST /api/account/password-reset")?.let { return passwordReset(body) }
            at("portal\\.example GET /api/notifications/([^/]+)/([^/]+)")?.let { return notifications(it[1], it[2]) }
            at("content\\.example GET /templates/mobileapps/html/([^/]+)/([^/]+)")?.let { return file("html/${it[1]}/${it[2]}", "text/html") }
            at("content-store\\.example GET /([^/]+)")?.let { return file("directory/${it[1]}", "application/json") }
            at("newsfeed\\.example GET /feed")?.let { return news(q["role"].orEmpty(), q["country"].orEmpty(), q["page"]?.toIntOrNull() ?: 0) }
            at("$surveys GET /api/surveys/([^/]+)")?.let { return availableSurveys(it[1]) }
            at("$surveys POST /api/surveys/([^/]+)/submissions")?.let { return submitSurvey(it[1], body) }
            at("survey-storage\\.example GET /([^/]+)")?.let { m ->
                return surveyDefinitions().firstOrNull { it.str("link").endsWith("/" + m[1]) }?.get("survey")
                    ?.let { ok(it) } ?: fail(404, "No such survey")
            }
            at("fcm\\.googleapis\\.com POST /fcm/send")?.let { return sendPush(exchange.requestHeaders.getFirst("Authorization"), body) }
            at("forms\\.hubspot\\.com POST /uploads/form/v2/([^/]+)/([^/]+)")?.let { return submitForm(it[1], it[2], q) }
            // No API key is asked for here, while the YouTube Data API refuses a search without a
            // key or OAuth token; every match comes back in one reply, where the API pages results
            // five at a time by default.
            at("www\\.googleapis\\.com GET /youtube/v3/search")?.let { return searchVideos(q["channelId"], q["q"]) }
            return fail(404, "No such service: $request")
        }

        // ---- data

        private val dataDir get() = File(System.getProperty("stub.data", "stubs/server/data"))

        private fun data(name: String): JsonElement = File(dataDir, name).reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }

        private fun JsonElement.objects(): List<JsonObject> = asJsonArray.map { it.asJsonObject }

        private fun JsonObject.str(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

        private fun JsonObject.strings(key: String): List<String> = get(key)?.asJsonArray?.map { it.asString } ?: emptyList()

        private fun organisations() = data("organisations.json").asJsonObject["children"].objects()

        private fun organisation(code: String?) = organisations().firstOrNull { it.str("code") == code }

        private fun users() = data("users.json").asJsonObject["users"].objects()

        private fun role(id: String) = data("users.json").asJsonObject["roles"].objects().first { it.str("id") == id }

        private fun surveyDefinitions() = data("surveys.json").objects()

        /** Role and country names compare on letters and digits only, so "Staff - Secondary" matches "staff-secondary". */
        private fun norm(text: String) = text.lowercase(Locale.ENGLISH).replace(Regex("[^a-z0-9]"), "")

        private fun matches(wanted: List<String>, given: String) = wanted.isEmpty() || wanted.any {
            val w = norm(it)
            val g = norm(given)
            w == "all" || g.isNotEmpty() && (w.startsWith(g) || g.startsWith(w))
        }

        /** Items for every organisation when their organisations list is empty. */
        private fun JsonObject.isFor(organisationCode: String) = strings("organisations").let { it.isEmpty() || organisationCode in it }

        private fun JsonObject.without(vararg keys: String) = deepCopy().apply { keys.forEach { remove(it) } }

        private fun store(kind: String, item: JsonObject): Int {
            val list = stored.getOrPut(kind) { Collections.synchronizedList(mutableListOf()) }
            list.add(item)
            return list.size
        }

        private fun ok(body: Any?) = Reply(200, gson.toJson(body))

        private fun fail(status: Int, message: String) = Reply(status, gson.toJson(mapOf("message" to message)))

        private fun file(name: String, type: String): Reply {
            val file = File(dataDir, name)
            if (".." in name.split("/") || !file.isFile) return fail(404, "Not found: $name")
            // A JSON file's first line is a comment for the reader here, not for the app.
            return Reply(200, file.readText().let { if (it.startsWith("//")) it.substringAfter("\n") else it }, type)
        }

        private fun json(body: String) = JsonParser.parseString(body).asJsonObject

        // ---- login and accounts

        private fun loginResponse(organisation: JsonObject, role: JsonObject, user: JsonObject?) = ok(JsonObject().apply {
            add("organisation", organisation)
            addProperty("role", role.str("name"))
            add("user", JsonObject().apply {
                addProperty("name", user?.str("name") ?: role.str("name"))
                addProperty("username", user?.str("username").orEmpty())
                add("role", role)
            })
        })

        private fun loginWithCode(code: String?, organisationCode: String?): Reply {
            val organisation = organisation(organisationCode) ?: return fail(404, "Unknown organisation")
            val entry = organisation["loginCodes"].objects().firstOrNull { it.str("code") == code }
                ?: return fail(401, "Incorrect entry code")
            return loginResponse(organisation, role(entry.str("id")), null)
        }

        private fun login(body: String): Reply {
            val request = json(body)
            val organisationCode = request.str("organisationCode")
            val organisation = organisation(organisationCode) ?: return fail(401, "Invalid username or password")
            val user = users().firstOrNull {
                it.str("organisation") == organisationCode && it.str("password") == request.str("password") &&
                    "$organisationCode-${it.str("username")}".equals(request.str("username"), ignoreCase = true)
            } ?: return fail(401, "Invalid username or password")
            return loginResponse(organisation, role(user.str("role")), user)
        }

        private fun passwordReset(body: String): Reply {
            val request = json(body)
            users().firstOrNull {
                it.str("organisation") == request.str("organisationCode") && it.str("email").equals(request.str("email"), ignoreCase = true)
            } ?: return fail(404, "No account with that email")
            store("passwordResets", request)
            return ok(mapOf("response" to "Password reset instructions sent to ${request.str("email")}"))
        }

        // ---- alerts, news, videos

        private fun notifications(role: String, organisationCode: String): Reply {
            organisation(organisationCode) ?: return fail(404, "Unknown organisation")
            return ok(JsonArray().apply {
                data("alerts.json").objects()
                    .filter { matches(it.strings("roles"), role) && it.isFor(organisationCode) }
                    .forEach { add(it.without("roles", "organisations")) }
            })
        }

        /** Pages are counted from 0, as the news screen asks for them: 0 first, then 1, 2... */
        private fun news(role: String, country: String, page: Int): Reply {
            val feed = data("news.json").asJsonObject
            val size = feed["pageSize"].asInt
            val items = feed["items"].objects().filter { matches(it.strings("roles"), role) && matches(it.strings("countries"), country) }
            val from = maxOf(page, 0) * size
            return ok(JsonArray().apply {
                items.drop(from).take(size).forEach { add(it.without("roles", "countries")) }
            })
        }

        /**
         * Matching here is a plain case-blind substring of the title, and each item carries only
         * id.videoId, the title and the high thumbnail URL, where YouTube's search items carry
         * many more snippet fields.
         */
        private fun searchVideos(channelId: String?, query: String?): Reply = ok(JsonObject().apply {
            add("items", JsonArray().apply {
                data("videos.json").objects()
                    .filter { channelId.isNullOrEmpty() || it.str("channelId") == channelId }
                    .filter { query.isNullOrBlank() || it.str("title").contains(query.trim(), ignoreCase = true) }
                    .forEach { video ->
                        add(gson.toJsonTree(mapOf(
                            "id" to mapOf("videoId" to video.str("videoId")),
                            "snippet" to mapOf("title" to video.str("title"), "thumbnails" to mapOf("high" to mapOf("url" to video.str("thumbnail"))))
                        )))
                    }
            })
        })

        // ---- surveys

        private fun availableSurveys(organisationCode: String) = ok(JsonArray().apply {
            surveyDefinitions().filter { it.isFor(organisationCode) }.forEach { add(it.without("organisations", "survey")) }
        })

        private fun submitSurvey(organisationCode: String, body: String): Reply {
            val answers = json(body)
            val survey = surveyDefinitions().firstOrNull { it.str("id") == answers.str("survey_id") }
                ?: return fail(404, "Unknown survey")
            if (answers.str("organisation_code") != organisationCode) return fail(400, "Organisation does not match")
            answers.addProperty("submit_id", "SUB-${store("surveys", answers)}")
            // The answer repeats what was stored, less the sections.
            return ok(answers.without("sections").apply {
                addProperty("message", answers.str("message").ifEmpty { "Thank you, your answers to ${survey.str("name")} were received." })
            })
        }

        // ---- submissions

        private fun reportAbsence(organisationCode: String, body: String): Reply {
            val organisation = organisation(organisationCode) ?: return fail(404, "Unknown organisation")
            val absenceEmail = organisation.str("absence_email").ifEmpty { return fail(403, "Absence reporting is not enabled") }
            val report = json(body)
            val missing = listOf("reporter_name", "reporter_email", "child_first_name", "child_surname", "first_absence_date", "absence_reason")
                .filter { report.str(it).isBlank() }
            if (missing.isNotEmpty()) return fail(400, "Missing $missing")
            report.addProperty("organisation_code", organisationCode)
            val number = store("absences", report)
            return ok(mapOf("message" to "Absence of ${report.str("child_first_name")} ${report.str("child_surname")} reported to $absenceEmail (reference A$number)"))
        }

        private fun submitResult(organisationCode: String, accessCode: String?, body: String): Reply {
            if (accessCode.isNullOrEmpty()) return fail(401, "Missing access code")
            organisation(organisationCode) ?: return fail(404, "Unknown organisation")
            val request = json(body)
            val result = JsonObject().apply {
                addProperty("submitted_name", request.str("name"))
                addProperty("certificate_score", request.str("score"))
                addProperty("role_name", request.str("roleName"))
                addProperty("course", request.str("courseCode"))
                addProperty("module", request.str("moduleCode"))
                addProperty("userId", request.str("email"))
                addProperty("organisation_code", organisationCode)
            }
            result.addProperty("certificate_url", "https://api-host.example/api/certificates/${(stored["results"]?.size ?: 0) + 1}")
            store("results", result)
            // Every result stored for this email and organisation, newest first.
            val mine = stored("results").filter { it.str("userId") == request.str("email") && it.str("organisation_code") == organisationCode }.reversed()
            return ok(JsonObject().apply { add("submissions", JsonArray().apply { mine.forEach { add(it) } }) })
        }

        private fun sendPush(authorization: String?, body: String): Reply {
            // Only the key= prefix is checked here, so any key passes, while the FCM legacy
            // endpoint answers an unknown server key with 401.
            if (authorization?.startsWith("key=") != true) return fail(401, "Missing server key")
            val push = json(body)
            val count = push.getAsJsonArray("registration_ids")?.size() ?: 0
            val number = store("pushes", push)
            // Every registration id counts as delivered and no per-token results array is sent,
            // where FCM's reply lists a result for each id and counts invalid tokens as failures.
            return ok(mapOf("multicast_id" to number, "success" to count, "failure" to 0))
        }

        /**
         * The fields come from the query string here and the body is ignored, while the HubSpot v2
         * forms endpoint takes them as a form-encoded POST body.
         */
        private fun submitForm(portal: String, formId: String, fields: Map<String, String>): Reply {
            if (fields["email"].isNullOrBlank()) return fail(400, "An email is required")
            val form = gson.toJsonTree(fields).asJsonObject.apply { addProperty("portal", portal); addProperty("formId", formId) }
            val number = store("forms", form)
            // Answers 200 with a thank-you text, while HubSpot answers a successful submission
            // with 204 and no body.
            return Reply(200, "Thanks ${fields["firstname"].orEmpty()}, form $number received for ${fields["email"]}", "text/plain")
        }
    }
}
