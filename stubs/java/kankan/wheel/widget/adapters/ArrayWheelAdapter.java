// Stand-in for the kankan wheel widget library (not served by any registry): only the members
// the app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of a wheel, each shown by its toString().
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(items[index]);
    }
}
