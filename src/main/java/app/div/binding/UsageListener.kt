/*
 * Plays several roles chosen by its constructor: each constructor stores a different object in
 * target, and each method casts target back to the type its role needs. A list of extension
 * handlers receives bind and unbind calls for matching divs. A DashboardFragment has database
 * child events mirrored into its targetMap, followed by reloads. A JsonConfig drives
 * serialization, a TaskCompletionSource is completed with a token, and a map holds nested values.
 * A method called on an instance built for another role throws ClassCastException at its cast.
 */
package app.div.binding

import android.view.View
import app.dashboard.DashboardFragment
import app.factory.Div
import app.factory.DivChild
import app.view.DivView
import app.view.DivViewHolder
import token.TokenResult
import provider.StatsListener
import json.JsonConfig
import json.JsonWriter
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ChildEventListener
import extension.DivExtensionHandler
import expression.ExpressionResolver
import provider.StatsSource
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.IOException
import java.io.StringWriter
import java.util.ArrayList
import java.util.LinkedHashMap

class UsageListener : OnSuccessListener<Any>, ChildEventListener {
    constructor(target: Any) {
        this.target = target
    }

    /**
     * The source argument is not stored; only the listener becomes target, which is what
     * sendDataTag uses.
     */
    constructor(listener: StatsListener, source: StatsSource) {
        target = listener
    }

    constructor(extensionHandlers: ArrayList<DivExtensionHandler>) {
        target = extensionHandlers
    }

    fun bindView(divView: DivView, resolver: ExpressionResolver, view: View, div: Div) {
        if (hasBindings(div)) {
            for (extension in target as ArrayList<DivExtensionHandler>) {
                if (extension.matches(div)) {
                    extension.bindView(divView, resolver, view, div)
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {

    }

    fun sendDataTag(holder: DivViewHolder, value: String) {
        val dataTag = holder.divState.dataTag
        (target as StatsListener).sendTag(dataTag, value)
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
        val fragment = target as DashboardFragment
        fragment.targetMap.remove(snapshot.key)
        DashboardFragment.reload(fragment)
    }

    fun serialize(value: Any?): String {
        val writer = StringWriter()
        // An IOException while writing is swallowed, so the caller gets whatever text was written
        // before the failure, possibly an empty string.
        try {
            val config = target as JsonConfig
            val jsonWriter = JsonWriter(writer, config.indent, config.separator, config.colon, config.escaping)
            jsonWriter.write(value)
            jsonWriter.finish()
            jsonWriter.writer.flush()
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    override fun onSuccess(result: Any?) {
        // The token is passed as the third TokenResult argument, and a null result still completes
        // the task successfully.
        val token = result as String?
        val tokenResult = TokenResult(null, null, token)
        (target as TaskCompletionSource<Any>).setResult(tokenResult)
    }

    override fun onChildAdded(snapshot: DataSnapshot, name: String?) {
        val fragment = target as DashboardFragment
        fragment.targetMap.put(snapshot.key, snapshot)
        // Until dataLoaded is set, additions only fill the map and no reload happens.
        if (fragment.dataLoaded) {
            DashboardFragment.reload(fragment)
        }
    }

    override fun onChildMoved(snapshot: DataSnapshot, name: String?) {
        val fragment = target as DashboardFragment
        fragment.targetMap.put(snapshot.key, snapshot)
        DashboardFragment.reload(fragment)
    }

    // Backing object; its type depends on the constructor that was used.
    val target: Any

    /**
     * True only when the div has at least one item and the handler list is non-empty; a null items
     * collection counts as empty.
     */
    fun hasBindings(div: Div): Boolean {
        val collection = div.items() as Collection<DivChild>?
        return !(collection == null || collection.isEmpty()) && !(target as ArrayList<*>).isEmpty()
    }

    fun storeNestedValue(key: String, innerKey: String, value: String) {
        val map = target as LinkedHashMap<String, Any>
        // Locking on the map stops two concurrent callers from both creating an inner map for the
        // same key and losing one caller's entries. Example: storing ("a", "x", "1") and then
        // ("a", "y", "2") leaves a mapped to {x=1, y=2}.
        synchronized(target) {
            var inner: Any? = map[key]
            if (inner == null) {
                inner = LinkedHashMap<String, String>()
                map[key] = inner
            }
            (inner as MutableMap<String, String>)[innerKey] = value
        }
    }

    fun unbindView(divView: DivView, resolver: ExpressionResolver, view: View, div: Div) {
        if (hasBindings(div)) {
            for (extension in target as ArrayList<DivExtensionHandler>) {
                if (extension.matches(div)) {
                    extension.unbindView(divView, resolver, view, div)
                }
            }
        }
    }



    // 7 selects a nested map store; any other value a counter.
    constructor(kind: Int) {
        if (kind == 7) {
            target = LinkedHashMap<String, Any>()
        } else {
            target = java.util.concurrent.atomic.AtomicInteger(0)
        }
    }



    /**
     * Handled the same way as a move: the snapshot replaces the entry under its key and the
     * fragment reloads.
     */
    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        val fragment = target as DashboardFragment
        fragment.targetMap.put(snapshot.key, snapshot)
        DashboardFragment.reload(fragment)
    }
}
