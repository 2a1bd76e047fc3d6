/*
 * Builds the pop-up balloon shown above a map marker: a FrameLayout holding a width-capped
 * LinearLayout, into which the balloon layout is inflated once. After that, setData rebinds the
 * title and snippet text views for whichever item is selected. inflateContent must run before
 * bindItem, because bindItem writes to the two text views that inflateContent looks up.
 */
package net.seltara.smartsuite.map;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.seltara.smartsuite.R;

import org.osmdroid.views.overlay.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {

    private final LinearLayout container;
    private TextView titleView;
    private TextView snippetView;

    public BalloonOverlayView(Context context, int balloonOffset) {
        super(context);
        // Ten pixels of padding on each side, and the bottom padding lifts the balloon by
        // balloonOffset pixels.
        setPadding(10, 0, 10, balloonOffset);

        container = new BalloonContainer(context);
        container.setVisibility(View.VISIBLE);

        inflateContent(context, container);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;

        addView(container, params);
    }

    /**
     * Inflating with insideContainer as the parent attaches the layout to it and returns the
     * container, so the two lookups below search the inflated content.
     */
    protected void inflateContent(Context context, ViewGroup insideContainer) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.balloon_overlay, insideContainer);
        titleView = (TextView) view.findViewById(R.id.balloon_item_title);
        snippetView = (TextView) view.findViewById(R.id.balloon_item_snippet);
    }

    public void setData(Item item) {
        container.setVisibility(View.VISIBLE);
        bindItem(item, container);
    }

    protected void bindItem(Item item, ViewGroup insideContainer) {
        // A null title is hidden with GONE so it takes no space, while a non-null but empty title
        // stays visible with no text; the snippet follows the same rule.
        if (item.getTitle() != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle());
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
        if (item.getSnippet() != null) {
            snippetView.setVisibility(View.VISIBLE);
            snippetView.setText(item.getSnippet());
        } else {
            snippetView.setText("");
            snippetView.setVisibility(View.GONE);
        }
    }

    private class BalloonContainer extends LinearLayout {

        /**
         * Runs as a field initializer after the LinearLayout constructor, so getContext already
         * returns the context.
         */
        final float density = getContext().getResources().getDisplayMetrics().density;

        public BalloonContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // Caps the width at 280 dp, rounded: at density 2.0 the cap is 560 px, so an offered
            // 720 px becomes 560 while 400 px stays 400, and the measure mode is kept.
            int maxWidth = (int) (280 * density + 0.5f);
            int adaptiveWidthSpec = MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(widthMeasureSpec), maxWidth),
                    widthMode);
            super.onMeasure(adaptiveWidthSpec, heightMeasureSpec);
        }
    }

}
