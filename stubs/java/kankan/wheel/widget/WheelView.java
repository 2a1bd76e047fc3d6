// Stand-in for the kankan wheel widget library (not served by any registry): only the members
// the app calls. The platform's NumberPicker does the turning.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A wheel of items; each change the user makes ends in onScrollingFinished.
 */
public class WheelView extends NumberPicker {
    private final List<OnWheelScrollListener> listeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                scrolled();
            }
        });
    }

    private void scrolled() {
        for (OnWheelScrollListener listener : new ArrayList<>(listeners)) {
            listener.onScrollingStarted(this);
            listener.onScrollingFinished(this);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        listeners.add(listener);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = adapter.getItemText(i).toString();
        }
        // The shown values must never be fewer than the range, so they are cleared first.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, texts.length - 1));
        setDisplayedValues(texts.length > 0 ? texts : null);
    }

    /**
     * An animated move to another item ends in the scroll listeners' calls, as the user's does.
     */
    public void setCurrentItem(int index, boolean animated) {
        int old = getValue();
        setValue(index);
        if (animated && getValue() != old) {
            scrolled();
        }
    }

    public int getCurrentItem() {
        return getValue();
    }
}
