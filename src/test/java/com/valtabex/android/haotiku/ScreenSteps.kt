/*
 * Helpers that the screen tests use to follow and open activities and to search the view tree.
 * nextIntent pops the app's queue of started intents, and next and open build activities through
 * Robolectric with setup. textIn and first search depth first, and addAddress writes straight into
 * the stub server's store under its lock.
 */
package com.valtabex.android.haotiku

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtabex.stubserver.Address
import com.valtabex.stubserver.now
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps and set-up the screen tests of articles, courses, documents and the shop share: follow, open and read screens. */
object ScreenSteps {
    /** The next screen of [cls] the app started, with the Intent it used; null drops every started screen. */
    fun nextIntent(cls: Class<*>?): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The sequence pops intents until one matches, so earlier non-matching ones are consumed;
        // with a null class nothing matches and the whole queue is drained.
        val found = generateSequence { app.nextStartedActivity }.firstOrNull { cls != null && it.component?.className == cls.name }
        if (cls == null) return Intent()
        assertNotNull("${cls.simpleName} was not started", found)
        return found!!
    }

    /** Starts the screen of [cls] the way the app just asked for it. */
    fun <T : Activity> next(cls: Class<T>): T = Robolectric.buildActivity(cls, nextIntent(cls)).setup().get()

    /** Starts [cls] with the extras its callers put. */
    fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        // Int, Boolean and String are tested before Serializable because their boxed types are
        // also Serializable, and the specific putExtra overload must be picked; values of any
        // other type are left out.
        extras.forEach { (k, v) ->
            when (v) {
                is Int -> intent.putExtra(k, v)
                is Boolean -> intent.putExtra(k, v)
                is String -> intent.putExtra(k, v)
                is java.io.Serializable -> intent.putExtra(k, v)
            }
        }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun seen(activity: Activity, text: String) = visibleTexts(activity.window.decorView).any { it.contains(text) }

    /**
     * Waits up to idleUntil's default ten seconds, pumping the main looper, for the text to
     * appear.
     */
    fun shows(activity: Activity, text: String) = Backend.idleUntil { seen(activity, text) }

    /** The first shown text view under [root] whose text contains [text] (or equals it, when [exact]). */
    fun textIn(root: View, text: String, exact: Boolean = false): TextView? = when {
        // A hidden view hides its whole subtree, so the search stops there.
        root.visibility != View.VISIBLE -> null
        root is TextView && (if (exact) root.text.toString() == text else root.text.toString().contains(text)) -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { textIn(root.getChildAt(it), text, exact) }.firstOrNull()
        else -> null
    }

    /**
     * Unlike textIn, this ignores visibility and can return the root itself.
     */
    fun <T : View> first(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { first(root.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /** A delivery address the user [mobile] keeps on the server. */
    fun addAddress(mobile: String, street: String, default: Int): Address = synchronized(Backend.server.store) {
        // The lock matters because the server's own threads use the store; the user must already
        // exist, or the !! throws.
        val s = Backend.server.store
        Address(s.id(), s.userByMobile(mobile)!!.id, "张三", "13800000000", "山东省", "青岛市", "市南区", street, "266000", default, now())
            .also { s.addresses.add(it) }
    }

    /** The list row that holds [view]. */
    fun row(view: View): View {
        var v = view
        // The view must sit inside a RecyclerView; otherwise the walk reaches a parent that is not
        // a View and the cast fails.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }
}
