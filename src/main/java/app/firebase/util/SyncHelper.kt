/*
 * Groups static helpers for Firebase sign-in, per-day drink records in Realtime Database and
 * slices of object arrays, plus instance overrides for several factory and registry interfaces.
 * toProviderInfo turns a credential into a zzait by testing its runtime class against a fixed list
 * of types. saveIntake builds one map of "users/<uid>/..." and "pub/users/<uid>/..." paths, sends
 * it with a single updateChildren call on the root, and also updates the in-memory AppSession
 * state. The array helpers each take an offset into an Object array, but clearRange's second bound
 * is an end index while toSafeString and equalsRange take a count. The instance overrides hold no
 * fields and mostly delegate, so calls share no state.
 */
package app.firebase.util

import achievements.AchievementNames
import analytics.Analytics
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.handlers.AppSession
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup
import com.valrato.water.alarm.data.realtimedatabase.entities.UserData
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.firebase_auth_api.zzait
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GithubAuthCredential
import com.google.firebase.auth.GithubAuthProvider
import com.google.firebase.auth.GoogleAuthCredential
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PlayGamesAuthCredential
import com.google.firebase.auth.PlayGamesAuthProvider
import com.google.firebase.auth.TwitterAuthCredential
import com.google.firebase.auth.TwitterAuthProvider
import com.google.firebase.auth.zzc
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.gson.internal.ObjectConstructor
import config.ConfigProvider
import database.AppComponent
import dates.DateFormats
import json.JsonValue
import jsoncopy.JsonCopier
import parsing.JsonParser
import parsing.JsonParserRegistry
import remote.RemoteLogger
import com.google.firebase.database.DatabaseReference
import util.TextSanitizer
import achievements.AchievementState
import java.io.IOException
import java.util.concurrent.ConcurrentSkipListMap
import org.joda.time.DateTime
import org.json.JSONObject

/**
 * Each override either delegates to another factory or parser, or returns a fixed or freshly built
 * value.
 */
class SyncHelper : ComponentFactory<Any>, ObjectConstructor<Any>, ConfigProvider, SupportSQLiteOpenHelper.Factory,
    JsonParserRegistry {

    companion object {
        /**
         * Tests the credential's runtime class with isAssignableFrom in this order: Google,
         * Facebook, Twitter, GitHub, Play Games, then zzc, so a subtype takes the first branch it
         * matches; str goes into the seventh constructor slot, and any other credential type
         * throws IllegalArgumentException.
         */
        @JvmStatic
        fun toProviderInfo(credential: AuthCredential, str: String?): zzait {
            Preconditions.checkNotNull(credential)
            if (GoogleAuthCredential::class.java.isAssignableFrom(credential.javaClass)) {
                val googleAuthCredential = credential as GoogleAuthCredential
                Preconditions.checkNotNull(googleAuthCredential)
                // Google fills the first two slots with its c and d, with the provider id in the
                // third slot.
                return zzait(
                    googleAuthCredential.c,
                    googleAuthCredential.d,
                    GoogleAuthProvider.PROVIDER_ID,
                    null,
                    null,
                    null,
                    str,
                    null,
                    null
                )
            } else if (FacebookAuthCredential::class.java.isAssignableFrom(credential.javaClass)) {
                val facebookAuthCredential = credential as FacebookAuthCredential
                Preconditions.checkNotNull(facebookAuthCredential)
                // Facebook and GitHub both leave the first slot null and put c in the second.
                return zzait(
                    null,
                    facebookAuthCredential.c,
                    FacebookAuthProvider.PROVIDER_ID,
                    null,
                    null,
                    null,
                    str,
                    null,
                    null
                )
            } else if (TwitterAuthCredential::class.java.isAssignableFrom(credential.javaClass)) {
                val twitterAuthCredential = credential as TwitterAuthCredential
                Preconditions.checkNotNull(twitterAuthCredential)
                // Twitter puts c in the second slot and d in the fifth.
                return zzait(
                    null,
                    twitterAuthCredential.c,
                    TwitterAuthProvider.PROVIDER_ID,
                    null,
                    twitterAuthCredential.d,
                    null,
                    str,
                    null,
                    null
                )
            } else if (GithubAuthCredential::class.java.isAssignableFrom(credential.javaClass)) {
                val githubAuthCredential = credential as GithubAuthCredential
                Preconditions.checkNotNull(githubAuthCredential)
                return zzait(
                    null,
                    githubAuthCredential.c,
                    GithubAuthProvider.PROVIDER_ID,
                    null,
                    null,
                    null,
                    str,
                    null,
                    null
                )
            } else if (PlayGamesAuthCredential::class.java.isAssignableFrom(credential.javaClass)) {
                val playGamesAuthCredential = credential as PlayGamesAuthCredential
                Preconditions.checkNotNull(playGamesAuthCredential)
                // Play Games leaves the first two slots null and puts c in the sixth.
                return zzait(
                    null,
                    null,
                    PlayGamesAuthProvider.PROVIDER_ID,
                    null,
                    null,
                    playGamesAuthCredential.c,
                    str,
                    null,
                    null
                )
            } else if (zzc::class.java.isAssignableFrom(credential.javaClass)) {
                val genericCredential = credential as zzc
                Preconditions.checkNotNull(genericCredential)
                // A zzait already held in f is returned as is, so str is not applied on this path.
                if (genericCredential.f != null) {
                    return genericCredential.f
                }
                // Otherwise the zzait is built field by field, with c filling the third slot that
                // holds the provider id in the other branches.
                return zzait(
                    genericCredential.d,
                    genericCredential.e,
                    genericCredential.c,
                    null,
                    genericCredential.h,
                    null,
                    str,
                    genericCredential.g,
                    genericCredential.i
                )
            } else {
                throw IllegalArgumentException("Unsupported credential type.")
            }
        }

        /**
         * Uses let rather than ?.let, so a null current user is still passed on to userDayRef;
         * with str "abc" the result is the user's drnk/<dayKey>/abc reference.
         */
        @JvmStatic
        fun userDayChildRef(dateTime: DateTime, str: String?): DatabaseReference {
            return FirebaseAuth.getInstance().currentUser.let {
                userDayRef(
                    it,
                    dateTime
                )
            }.child(str)
        }

        /**
         * The day segment comes from DateFormats.dayKey, the same function saveIntake uses to
         * build its drnk paths.
         */
        @JvmStatic
        fun userDayRef(firebaseUser: FirebaseUser?, dateTime: DateTime): DatabaseReference {
            val dayKey = DateFormats.dayKey(dateTime)
            return RemoteLogger.userRef(firebaseUser).child("drnk")
                .child(dayKey)
        }

        /**
         * Writes an intake together with the day total, cup usage, team data and,
         * when the daily goal is first reached, the achievement counters in one update.
         */
        @JvmStatic
        fun saveIntake(
            context: Context?,
            intake: WaterIntake,
            cup: Cup?,
            dayTotal: Long,
            user: UserData?,
            dayState: AchievementState?,
            previousReach: Int?,
            dailyGoal: Long?,
            firebaseUser: FirebaseUser?
        ) {
            // If user, dayState or firebaseUser is null, nothing is written and the session is
            // left as it was.
            if (user != null && dayState != null && firebaseUser != null) {
                var uid: String? = null
                try {
                    // If sanitizing throws, uid stays null, the emptiness check below fails and
                    // the whole save is skipped.
                    uid = TextSanitizer.sanitize(firebaseUser.uid)
                } catch (e: Exception) {
                }
                val dayKey = DateFormats.dayKey(dayState.day)
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(dayKey)) {
                    val connection = dayState.interval
                    // The intake joins the session state only when the day's interval contains the
                    // current time; intakes for other days go to the database only.
                    if (connection.containsNow()) {
                        AppSession.getInstance().state.addIntake(intake)
                    }
                    // Every path collected here is sent in one updateChildren call at the end,
                    // which Realtime Database applies as one atomic multi-path update.
                    val map = HashMap<String, Any>()
                    map["users/$uid/drnk/$dayKey/${intake.id}"] = intake
                    // dayTotal is written exactly as passed in; nothing here adds the intake's
                    // amount to it.
                    map["users/$uid/drnk-i/$dayKey"] = dayTotal
                    if (cup != null && !TextUtils.isEmpty(cup.id)) {
                        // The cup is replaced by its copy with a raised use count; a cup with a
                        // null or empty id is left out.
                        map["users/$uid/cps/${cup.id}"] = cup.withIncreasedUseCount()
                    }
                    // Public team fields are written only for today and only when the team
                    // flag is set in the user's flags.
                    if (connection.containsNow() && UserPreferences.getUseTeamSafely(user.flags)) {
                        map["pub/users/$uid/drnk"] = dayTotal
                        map["pub/users/$uid/at"] = System.currentTimeMillis()
                    }
                    // For example, dailyGoal 2000 with dayTotal 2100 counts as reached, 1999 does
                    // not, and a null dailyGoal never does.
                    val goalReached = dailyGoal != null && dayTotal >= dailyGoal
                    if (previousReach == null && goalReached) {
                        // The goal is reached for the first time today: count it towards the achievements.
                        val totalGoals = UserPreferences.getTotalGoalsReachedForAchievementSafely(user.flags) + 1
                        // With a stored count of 4, totalGoals is 5, and that value goes to the
                        // profile flags and to the per-day entry under dayKey.
                        map["users/$uid/prf/flg/achGls"] = totalGoals
                        map["users/$uid/avmt-gls/$dayKey"] = totalGoals
                        // Unlike the fields above, this public copy depends only on the team flag,
                        // not on the interval containing today.
                        if (UserPreferences.getUseTeamSafely(user.flags)) {
                            map["pub/users/$uid/achGls"] = totalGoals
                        }
                        val appState = AppSession.getInstance().state
                        // When the session has no preferences, a fresh UserPreferences is used,
                        // and only the goal counter is set on it.
                        var preferences = appState.getPreferences()
                        if (preferences == null) {
                            preferences = UserPreferences()
                        }
                        preferences.setTotalGoalsReachedForAchievement(totalGoals)
                        val sessionUser = appState.userData
                        if (sessionUser != null) {
                            // This makes the session user's flags carry the same counter that is
                            // being written to prf/flg/achGls.
                            sessionUser.setFlags(preferences)
                        }
                        AppSession.getInstance().state.achievements = totalGoals
                        // Without a context only the analytics are skipped; the database update
                        // below still runs.
                        if (context != null) {
                            Analytics.getInstance(context)
                            // The achievement id comes from the new goal count and is logged under
                            // "achievement_id" before the "unlock_achievement" event.
                            val achievementId = AchievementNames.idForGoals(totalGoals)
                            val bundle = Bundle()
                            bundle.putString("achievement_id", achievementId)
                            Analytics.log(context, bundle)
                            Analytics.track("unlock_achievement")
                        }
                    }
                    // The one write for this save; it is reached only when both uid and dayKey are
                    // non-empty.
                    AppComponent.root().updateChildren(map)
                }
            }
        }

        /**
         * Copies the object through JsonCopier.copy with argument 1, then serializes the copy.
         */
        @JvmStatic
        fun copyToString(jSONObject: JSONObject): String {
            return JsonCopier.copy(jSONObject, 1).toString()
        }

        /**
         * Nulls slots from i inclusive to i2 exclusive, so i2 is an end index here; if i >= i2
         * nothing changes.
         */
        @JvmStatic
        fun clearRange(os: Array<Any?>, i: Int, i2: Int) {
            var index = i
            while (index < i2) {
                os[index] = null
                index++
            }
        }

        /**
         * Reads i2 elements starting at offset i, so i2 is a count; for os = [a, b, c], i = 1, i2
         * = 2 the result is "[b, c]".
         */
        @JvmStatic
        fun toSafeString(os: Array<Any?>, i: Int, i2: Int, thisCollection: Collection<*>?): String {
            // This is only a starting capacity; the builder grows if the elements' text is longer.
            val sb = StringBuilder(i2 * 3 + 2)
            sb.append("[")
            for (i3 in 0 until i2) {
                if (i3 > 0) {
                    sb.append(", ")
                }
                val obj = os[i + i3]
                // Comparing by identity lets an array that holds its own collection print a marker
                // instead of recursing into that collection's toString.
                if (obj === thisCollection) {
                    sb.append("(this Collection)")
                } else {
                    sb.append(obj)
                }
            }
            return sb.append("]").toString()
        }

        @JvmStatic
        fun equalsRange(os: Array<Any?>, i: Int, i2: Int, list: List<*>): Boolean {
            // A size mismatch returns false before any element is read; i2 = 0 with an empty list
            // returns true.
            if (i2 == list.size) {
                for (i3 in 0 until i2) {
                    // Kotlin's != calls equals, so elements match by value, and two nulls count as
                    // equal.
                    if (os[i + i3] != list[i3]) {
                        return false
                    }
                }
                return true
            }
            return false
        }

        /**
         * The transform, when given, wins over every type check; a null obj without a transform
         * goes through append(CharSequence?), which writes "null".
         */
        @JvmStatic
        @Throws(IOException::class)
        fun appendTo(sb: StringBuilder, obj: Any?, transform: ((Any?) -> CharSequence)?) {
            if (transform != null) {
                sb.append(transform(obj))
            } else if (obj == null || obj is CharSequence) {
                sb.append(obj as CharSequence?)
            } else if (obj is Char) {
                sb.append(obj)
            } else {
                sb.append(obj.toString())
            }
        }
    }

    /**
     * Passes this instance as the registry to JsonParser.parse, so lookups made there go through
     * get below.
     */
    override fun parse(s: String, json: JSONObject): JsonValue {
        return JsonParser.parse(this, s, json)
    }

    /**
     * A new FrameworkSQLiteOpenHelperFactory is made on every call; nothing is cached here.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        // The framework helper of the configuration's context, name, callback, no-backup and
        // data-loss settings.
        return FrameworkSQLiteOpenHelperFactory().create(configuration)
    }

    /**
     * Passes the container straight to the registrar's component lambda and returns whatever it
     * builds.
     */
    override fun create(container: ComponentContainer): Any {
        return AnalyticsConnectorRegistrar.`_lambda$getComponents$0`(container)
    }

    /**
     * Each call returns a new, empty, sorted and thread-safe map, which rejects null keys and
     * values.
     */
    override fun construct(): Any {
        return ConcurrentSkipListMap<Any, Any>()
    }

    /**
     * Returns null for every key, so nothing is ever found through this lookup.
     */
    override fun get(s: String): JsonValue? {
        return null
    }
}
