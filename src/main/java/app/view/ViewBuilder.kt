/*
 * Builds a view from a DataModel through the ViewCreator using the context's resolver and gives it
 * width -1 and height -2 layout params, which in Android mean MATCH_PARENT and WRAP_CONTENT. It
 * then has the ViewBinder bind it.
 */
package app.view

import android.view.View
import app.factory.DataModel
import app.layout.DivLayoutParams
import app.state.Callbacks
import app.ui.MenuTinter
import com.yandex.div.json.ParsingException

class ViewBuilder(viewCreator: ViewCreator, viewBinder: ViewBinder) {
    val viewCreator = viewCreator
    val viewBinder = viewBinder

    fun createView(data: DataModel, context: PartnerConnectionResult, listener: Callbacks?): View {
        return viewCreator.create(data, context.resolver).apply {
            layoutParams = DivLayoutParams(-1, -2)
        }
    }

    fun createAndBind(data: DataModel, context: PartnerConnectionResult, listener: Callbacks?): View {
        val createdView = createView(data, context, listener)
        // After a ParsingException that MenuTinter deems ignorable, the created view is still
        // returned; any other exception propagates.
        try {
            viewBinder.bind(context, createdView, data, listener)
        } catch (exception: ParsingException) {
            // Only ignorable parsing errors are swallowed
            if (!MenuTinter.isIgnorable(exception)) throw exception
        }
        return createdView
    }
}
