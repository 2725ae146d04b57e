/*
 * Finishes one partner sync by merging local, pending and partner-reported drinks. It then
 * reconciles them: each partner's remaining value changes either update a pending drink,
 * acknowledge its send state or create a new local drink, and pending drinks may be pushed to that
 * partner or marked for deletion. The running intake total is kept in a local variable and copied
 * into syncManager.syncState.totalIntake after every change, so the saves and the shared state
 * carry the same number. Drinks created from one partner are later inserted into every other
 * partner, and deletions go to the database as one multi-path update per drink. A missing context
 * or a cancellation seen by the list loops returns early without calling syncManager.stop(); a
 * full run refreshes reminders, widgets and the notification, then stops the manager.
 */
package bratevel

import analytics.Analytics
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.handlers.AppState
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences as UserFlags
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile
import com.valrato.water.alarm.data.realtimedatabase.entities.ValueChange
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake
import util.Equality
import util.TextSanitizer
import database.AppComponent
import dates.DateFormats
import app.firebase.util.SyncHelper
import remote.RemoteLogger
import org.joda.time.format.DateTimeFormat
import app.factory.RefPaths as PublicPathBuilder
import app.alarm.PeripheryUpdater
import app.factory.RefPaths as PathAppender
import app.factory.RefPaths as PathBuilder

/**
 * Runs the final merge of one partner sync on the handler's looper. It reconciles local drinks
 * with each partner's changes, writes the results, and then stops the manager. message.obj must be
 * a SyncManager.SyncState, or the cast throws.
 */
class BrateVelHandler(val syncManager: SyncManager, looper: Looper) : Handler(looper) {
    override fun handleMessage(message: Message) {
        val state = message.obj as SyncManager.SyncState
        // The context comes from a reference that may no longer hold it; with no context nothing
        // can be saved or refreshed, so the merge ends here before any write.
        val context = state.contextRef.get()
        if (context == null) {
            DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(state.startDate)
            return
        }
        // Cancellation at this point also leaves the manager running, because stop() is reached
        // only at the end of a full merge.
        if (syncManager.cancelled) {
            return
        }
        val user = state.user
        val profileDrinks = state.profileDrinks
        val profileEntries = state.profileEntries
        val entryList = state.entryList
        val pendingEntries = state.pendingEntries
        val pendingList = state.pendingList
        val dbUser = state.profile
        val dbDay = state.settings
        // Every amount read, insert and delete below uses this one unit type.
        val unitType = UserProfile.getUnitTypeSafely(dbUser.profile)
        // Each insert, update and delete adjusts this local total; it is written back to
        // syncManager.syncState.totalIntake after each adjustment.
        var totalIntake = state.totalIntake
        val dateKey = DateFormats.toDateKey(dbDay.day)

        // A null user, or any exception from sanitizing, leaves uid null instead of aborting the
        // merge.
        val uid = if (user != null) {
            try {
                TextSanitizer.sanitize(user.uid)
            } catch (e: Exception) {
                null
            }
        } else {
            null
        }
        val widgetId = state.trackedTime
        val widgetPosition = state.goalValue
        // mergedEntries starts as a copy of entryList and gains each pending entry whose id is not
        // found there; an empty id never matches, so that entry is always added. Example:
        // entryList ids {a, b} and pendingEntries ids {b, c} give {a, b, c}.
        val mergedEntries = ArrayList<WaterIntake>(entryList)
        for (entry in pendingEntries) {
            if (syncManager.cancelled) {
                return
            }
            var existsInList = false
            for (waterIntake in entryList) {
                if (syncManager.cancelled) {
                    return
                }
                if (!TextUtils.isEmpty(entry.id)) {
                    if (entry.id == waterIntake.id) {
                        existsInList = true
                        break
                    }
                }
            }
            if (!existsInList) {
                mergedEntries.add(entry)
            }
        }
        // Collects every pending entry whose non-empty id already appears in mergedEntries.
        // Example: pendingList {c, d} with mergedEntries {a, b, c} leaves pendingList {d}.
        val matchedPending = ArrayList<WaterIntake>()
        for (pending in pendingList) {
            if (syncManager.cancelled) {
                return
            }
            val iterator2 = mergedEntries.iterator()
            while (true) {
                if (!iterator2.hasNext()) {
                    break
                }
                val localEntry = iterator2.next()
                if (syncManager.cancelled) {
                    return
                }

                if (!TextUtils.isEmpty(localEntry.id)) {
                    if (localEntry.id == pending.id) {
                        matchedPending.add(pending)
                    }
                }
            }
        }
        pendingList.removeAll(matchedPending)
        if (syncManager.cancelled) {
            return
        }
        // Keyed by local drink id, so a drink flagged by several partners is deleted only once.
        val deletedDrinks = HashMap<String, WaterIntake>()
        val newEntries = ArrayList<WaterIntake>()
        val partners = state.partners
        val date = dbDay.day
        for (partnerEntry in partners.entries) {
            val partner = partnerEntry.value
            val id = partner.info.uniqueId
            val partnerChanges = state.partnerDrinks[id]
            // A partner with no entry in state.partnerDrinks gets no inserts, deletes or imports
            // in this run.
            if (partnerChanges == null) {
                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(state.startDate)
            } else {
                // Keys are partner-side entry ids and values are local drink ids, matching the
                // deleteDrink argument order used below; on equal keys, profileEntries overwrites
                // profileDrinks.
                val removedIds = HashMap<String, String>()
                val partnerEntries = profileEntries[id]
                val partnerDrinks = profileDrinks[id]
                if (partnerDrinks != null) {
                    removedIds.putAll(partnerDrinks)
                }
                if (partnerEntries != null) {
                    removedIds.putAll(partnerEntries)
                }
                for (removed in removedIds.entries) {
                    partner.deleteDrink(unitType, date, removed.value, removed.key)
                }
                // Drops changes that name an entry just deleted, or an entry already linked to a
                // local drink through getPartnerEntryId, so neither is imported again below.
                val handledChanges = ArrayList<ValueChange>()
                for (change in partnerChanges) {
                    for (removed in removedIds.entries) {
                        if (!TextUtils.isEmpty(change.id)) {

                            if (change.id == removed.key) {
                                handledChanges.add(change)
                            }
                        }
                    }
                    for (localEntry in mergedEntries) {
                        if (!TextUtils.isEmpty(change.id)) {
                            if (change.id == localEntry.getPartnerEntryId(id)) {
                                handledChanges.add(change)
                            }
                        }
                    }
                }
                partnerChanges.removeAll(handledChanges)
                // Send state null or 20, with the entry not from this partner, means it still has
                // to be sent, so it is inserted. An entry from this partner, or one in state 30,
                // is marked for deletion when it has a partner entry id that no remaining change
                // reports. Any other state, such as 10, takes neither branch unless the entry came
                // from this partner.
                for (pendingEntry in pendingList) {
                    val conSndObj = pendingEntry.getPartnerConnectionSendState(id)
                    val isTransfer = TextUtils.equals(id, pendingEntry.fromPartnerConnection)
                    val isPending = conSndObj == null || conSndObj.sendState == null || conSndObj.sendState!!.toInt() == 20
                    val isSent = conSndObj != null && conSndObj.sendState != null && conSndObj.sendState!!.toInt() == 30
                    if (isPending && !isTransfer) {
                        WaterIntake.getAmountOrFallback(pendingEntry, unitType, -1)
                        partner.insertDrink(unitType, date, pendingEntry)
                    } else if (isTransfer || isSent) {
                        val partnerEntryId = pendingEntry.getPartnerEntryId(id)
                        if (!TextUtils.isEmpty(partnerEntryId)) {
                            var matchResult: ValueChange? = null
                            for (change2 in partnerChanges) {
                                if (!TextUtils.isEmpty(change2.id)) {
                                    if (partnerEntryId == change2.id) {
                                        matchResult = change2
                                        break
                                    }
                                }
                            }
                            if (matchResult == null) {
                                WaterIntake.getAmountOrFallback(pendingEntry, unitType, -1)
                                deletedDrinks[pendingEntry.id] = pendingEntry
                            }
                        }
                    }
                }
                // Each remaining change is matched to a pending entry by partner entry id; with no
                // match it becomes a new local drink.
                for (change3 in partnerChanges) {
                    var matchedOrFound: WaterIntake? = null
                    for (localEntry2 in pendingList) {
                        val partnerEntryId2 = localEntry2.getPartnerEntryId(id)
                        if (!TextUtils.isEmpty(partnerEntryId2) && !TextUtils.isEmpty(change3.id)) {
                            if (partnerEntryId2 == change3.id) {
                                matchedOrFound = localEntry2
                                break
                            }
                        }
                    }
                    if (matchedOrFound != null) {
                        if (!Equality.isEqual(change3.value, WaterIntake.getAmountOrFallback(matchedOrFound, unitType, 0))) {
                            val matchedEntryId = matchedOrFound.getPartnerEntryId(id)
                            val changeAmount2 = change3.value
                            // oldValue keeps the local amount from before the overwrite, for the
                            // total adjustment below. Example: total 1500, old 250, new 300 gives
                            // 1500 - 250 + 300 = 1550.
                            change3.oldValue = WaterIntake.getAmountOrFallback(matchedOrFound, unitType, 0)
                            matchedOrFound.fromPartnerConnection = id
                            matchedOrFound.partnerConnectionResult = change3
                            // The send state's entryId is moved to the change id only when the
                            // send state already carries a partner entry id.
                            if (!TextUtils.isEmpty(matchedOrFound.getPartnerEntryIdFromSendState(id))) {
                                val pendingCs2 = matchedOrFound.getPartnerConnectionSendState(id)
                                if (pendingCs2 != null) {
                                    pendingCs2.entryId = change3.id
                                }
                            }
                            matchedOrFound.amount = change3.value
                            totalIntake = totalIntake - (if (change3.oldValue == null) 0L else change3.oldValue!!.toLong()) + (if (change3.value == null) 0L else change3.value!!.toLong())
                            syncManager.syncState.totalIntake = totalIntake
                            SyncHelper.saveIntake(context, matchedOrFound, null, totalIntake, dbUser, dbDay, widgetPosition, widgetId, user)
                        } else {
                            val pendingCs3 = matchedOrFound.getPartnerConnectionSendState(id)
                            // An equal amount with send state 10 counts as confirmed: the state
                            // becomes 30, and only the conSnd child for this partner under the
                            // drink is written.
                            if (pendingCs3 != null && pendingCs3.sendState != null && pendingCs3.sendState!!.toInt() == 10) {
                                val changeId3 = change3.id
                                val changeAmount3 = change3.value
                                pendingCs3.sendState = 30
                                val drinkId = matchedOrFound.id
                                SyncHelper.userDayRef(user, date).child(drinkId).child("conSnd").child(id).setValue(pendingCs3)
                            } else {
                                val changeId = change3.id
                                val changeAmount4 = change3.value
                            }
                        }
                    } else {
                        val changeId4 = change3.id
                        val changeAmount5 = change3.value
                        Analytics.getInstance().logEvent("partner_receive_drink_" + id)
                        Analytics.logPartnerReceive(id)
                        // The new drink takes its amount from the change, gets a fresh push key
                        // under the user's day node, and adds its factored amount to the total.
                        val newEntry = WaterIntake.getDefault(unitType, change3.value)
                        if (id == "hc") {
                            // Health Connect ids carry the intake time after the first dash
                            val id2 = change3.id
                            newEntry.intakeDateTime = id2.split("-")[1].toLong()
                        } else {
                            newEntry.intakeDateTime = change3.receivedAt
                        }
                        newEntry.fromPartnerConnection = id
                        newEntry.partnerConnectionResult = change3
                        newEntry.withId(SyncHelper.userDayRef(user, date).push().key)
                        totalIntake = WaterIntake.getAmountWithFactorOrFallback(newEntry, unitType, 0) + totalIntake
                        syncManager.syncState.totalIntake = totalIntake
                        SyncHelper.saveIntake(context, newEntry, null, totalIntake, dbUser, dbDay, widgetPosition, widgetId, user)
                        newEntries.add(newEntry)
                    }
                }
            }
        }
        // Forwards each imported drink to every partner except its source. Example: with partners
        // A, B and C, a drink from A is inserted into B and C.
        for (newEntry2 in newEntries) {
            for (otherPartner in partners.values) {
                if (newEntry2.fromPartnerConnection != otherPartner.info.uniqueId) {
                    otherPartner.insertDrink(unitType, date, newEntry2)
                }
            }
        }
        // Each marked drink lowers the total by its factored amount, is removed from the database
        // and from every partner, and has any unreachable connections recorded.
        for (deletedDrink in deletedDrinks.values) {
            val fallbackAmount = WaterIntake.getAmountOrFallback(deletedDrink, unitType, -1)
            totalIntake -= WaterIntake.getAmountWithFactorOrFallback(deletedDrink, unitType, 0)
            syncManager.syncState.totalIntake = totalIntake

            // updateChildren writes all paths in one call; mapping the drink's path to null
            // deletes that node.
            val multipleUpdates = HashMap<String, Any?>()
            multipleUpdates[PathBuilder.concat("users/", uid, "/drnk-i/", dateKey)] = totalIntake
            val builder = StringBuilder("users/")
            PathAppender.append(builder, uid, "/drnk/", dateKey, "/")
            multipleUpdates[builder.append(deletedDrink.id).toString()] = null
            // The public total and timestamp change only when the day's interval contains the
            // current time and the team flag is set.
            if (dbDay.interval.containsNow() && UserFlags.getUseTeamSafely(dbUser.flags)) {
                multipleUpdates[PublicPathBuilder.build("pub/users/", uid, "/drnk")] = totalIntake
                val l2 = System.currentTimeMillis()
                multipleUpdates[PathBuilder.build(StringBuilder("pub/users/"), uid, "/at")] = l2
            }
            AppComponent.rootReference().updateChildren(multipleUpdates)
            for (otherPartner in partners.values) {
                otherPartner.deleteDrink(unitType, date, deletedDrink.id, deletedDrink.getPartnerEntryId(otherPartner.info.uniqueId))
            }
            // Connections this drink was sent to that are not in the current partners map got no
            // deleteDrink call above, so the drink id and partner entry id are recorded under
            // con-drnk-del-fail for that day and connection.
            val outgoingStates = deletedDrink.partnerConnectionSendState
            if (outgoingStates != null) {
                for (connectionId in outgoingStates.keys) {
                    var found = false
                    for (activeKey in partners.keys) {
                        if (activeKey == connectionId) {
                            found = true
                            break
                        }
                    }
                    if (!found) {
                        val fbKey = deletedDrink.id
                        val sendState2 = deletedDrink.getPartnerEntryId(connectionId)
                        RemoteLogger.userRef(user).child("con-drnk-del-fail").child(DateFormats.toDateKey(date)).child(connectionId).child(fbKey).setValue(sendState2)
                    }
                }
            }
            // Does the same for the connection the drink came from, if it is no longer among the
            // partners.
            if (deletedDrink.partnerConnectionResult != null && deletedDrink.fromPartnerConnection != null) {
                var found = false
                for (activeKey2 in partners.keys) {
                    if (activeKey2 == deletedDrink.fromPartnerConnection) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    val fault2 = deletedDrink.fromPartnerConnection
                    val drinkId2 = deletedDrink.id
                    val entryId2 = deletedDrink.getPartnerEntryId(deletedDrink.fromPartnerConnection)
                    RemoteLogger.userRef(user).child("con-drnk-del-fail").child(DateFormats.toDateKey(date)).child(fault2).child(drinkId2).setValue(entryId2)
                }
            }
        }
        var shouldUpdate = false
        // Widgets, the notification and the reminder schedule are refreshed only once AppState is
        // initialized; any exception is swallowed so that stop() still runs.
        if (AppState.isInitialized()) {
            shouldUpdate = true
        }
        if (shouldUpdate) {
            try {
                val bundle = Bundle()
                bundle.putBoolean("SCHEDULE_DRINK_REMINDER", true)
                bundle.putBoolean("UPDATE_ALL_WIDGETS", true)
                bundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true)
                PeripheryUpdater.handleAction(context, bundle, AppState.current())
            } catch (e: Exception) {
            }
        }
        // Reached only when the context was present and no early return for cancellation happened.
        syncManager.stop()
    }
}
