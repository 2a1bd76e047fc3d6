// Stand-in for the kankan wheel widget library (not served by any registry): only the members
// the app calls.
package kankan.wheel.widget;

/**
 * Told when the user starts turning a wheel and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
