// Stand-in for Yandex DivKit's expression subscriber (renamed expressions.SubscriptionHolder; DivKit is not served): the subscriptions it keeps open.
package expressions;

import java.util.List;

import lifecycle.Disposable;

public interface SubscriptionHolder {
    List<Disposable> getSubscriptions();
}
