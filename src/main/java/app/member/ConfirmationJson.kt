package app.member

import kotlinx.serialization.json.Json

/** The JSON form of a weekly-activity confirmation, as stored and as handed in from outside. */
val confirmationJson = Json { ignoreUnknownKeys = true }
