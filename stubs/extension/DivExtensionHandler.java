// Stand-in for DivKit's DivExtensionHandler (com.yandex.div.core.extension; DivKit is not served). Also named k7.l_2.
package extension;

import android.view.View;

import app.factory.Div;
import app.view.DivView;
import expression.ExpressionResolver;

/** Binds an extension of a div to its view. */
public interface DivExtensionHandler {
    boolean matches(Div div);

    void bindView(DivView divView, ExpressionResolver resolver, View view, Div div);

    void unbindView(DivView divView, ExpressionResolver resolver, View view, Div div);
}
