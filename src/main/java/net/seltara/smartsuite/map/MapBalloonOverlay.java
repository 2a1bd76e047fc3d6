/*
 * Adds a single info balloon to an osmdroid icon overlay. A tap on a marker records the item and
 * its index, shows the balloon anchored at the item's point, hides the balloons of any other
 * MapBalloonOverlay on the same map and pans the map there. setFocus does the same for a selection
 * made in code. The balloon view is created on first show and reused afterwards, and a tap inside
 * it goes to onItemTapped, which subclasses override to act on the selected item.
 */
package net.seltara.smartsuite.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.seltara.smartsuite.R;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapBalloonOverlay<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {

    private final MapView mapView;
    private final IMapController mapController;

    private boolean closeable;
    private boolean showDisclosure;
    private boolean animateOnTap;
    private BalloonOverlayView<Item> balloonView;
    private int balloonOffset;

    /**
     * Shared by every instance; the Handler binds to the Looper of the thread that first loads
     * this class.
     */
    private static Handler handler = new Handler();
    /**
     * Set true on each marker tap and reset by pressedResetTask 300 ms after the latest one,
     * because each tap first cancels the pending reset.
     */
    private static boolean tapInProgress = false;
    private static Runnable pressedResetTask = new Runnable() {
        @Override
        public void run() {
            tapInProgress = false;
        }
    };

    private int selectedIndex;

    public MapBalloonOverlay(final List<Item> overlays, final Drawable pMarkerDrawable, final ItemizedIconOverlay.OnItemGestureListener<Item> pOnItemTapListener, MapView mapView, ResourceProxy resourceProxy) {
        super(overlays, pMarkerDrawable, pOnItemTapListener, resourceProxy);
        // Defaults: the close button is active, the disclosure is hidden, the map pans to a tapped
        // item, and there is no extra bottom offset.
        closeable = true;
        showDisclosure = false;
        animateOnTap = true;
        this.mapView = mapView;
        this.balloonOffset = 0;
        this.mapController = mapView.getController();
    }

    protected BalloonOverlayView<Item> createBalloonView() {
        return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonOffset());
    }

    /**
     * Returns true when an existing balloon was reused, and false when it was just created and
     * added to the map.
     */
    protected boolean showBalloon() {
        boolean reload = false;
        if (balloonView == null) {
            balloonView = createBalloonView();
            // Touches on the inner layout drive the pressed look and the tap detection.
            balloonView.findViewById(R.id.balloon_inner_layout).setOnTouchListener(createTouchListener());

            // close button
            View close = balloonView.findViewById(R.id.balloon_close);
            if (close != null) {
                if (!closeable) {
                    close.setVisibility(View.GONE);
                } else {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            hideBalloon();
                        }
                    });
                }
            }

            //disclosure
            if (this.showDisclosure && !closeable) {
                // The disclosure only appears when showDisclosure is set and the close button is
                // not in use.
                final View disclosure = balloonView.findViewById(R.id.balloon_disclosure);
                if (disclosure != null) {
                    disclosure.setVisibility(View.VISIBLE);
                }
            }
        } else {
            reload = true;
        }

        // Kept hidden while its data and position are updated, then shown again.
        balloonView.setVisibility(View.GONE);

        final List<Overlay> mapOverlays = mapView.getOverlays();
        if (mapOverlays.size() > 1) {
            hideOtherBalloons(mapOverlays);
        }

        if (selectedItem != null) {
            balloonView.setData(selectedItem);
        }

        final IGeoPoint point = selectedItem.getPoint();
        // Anchors the balloon at the item's point with no pixel offset.
        final MapView.LayoutParams mapViewLayoutParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, point, 8, 0, 0);

        balloonView.setVisibility(View.VISIBLE);

        // A reused view is already a child of the map, so only its layout params change; adding it
        // again would throw because it already has a parent.
        if (reload) {
            balloonView.setLayoutParams(mapViewLayoutParams);
        } else {
            mapView.addView(balloonView, mapViewLayoutParams);
        }

        return reload;
    }

    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {

            float downX;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                // The touched view's parent holds balloon_main_layout, whose background shows the
                // pressed state.
                View root = (View) v.getParent();
                View bubble = root.findViewById(R.id.balloon_main_layout);
                Drawable bubbleBackground = bubble.getBackground();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning true on down makes the view receive the matching up event; all
                    // other actions return false.
                    result = true;
                    if (bubbleBackground.setState(new int[] {android.R.attr.state_pressed})) {
                        bubbleBackground.invalidateSelf();
                    }
                    this.downX = event.getX();
                    this.downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    result = true;
                    if (bubbleBackground.setState(new int[0])) {
                        bubbleBackground.invalidateSelf();
                    }
                    // Counts as a tap only if the finger moved less than 40 px on both axes: down
                    // at (100,100) and up at (130,90) is a tap, but up at (150,100) is not.
                    if(Math.abs(this.downX - event.getX()) < 40 && Math.abs(this.downY - event.getY()) < 40) {
                        onItemTapped(selectedIndex, selectedItem);
                    }
                }

                return result;
            }
        };
    }

    public int getBalloonOffset() {
        return balloonOffset;
    }

    protected void onBalloonShown(int relatedItemIndex) {
    }

    /**
     * Returns false here; subclasses override it to act on a balloon tap.
     */
    protected boolean onItemTapped(int index, Item item) {
        return false;
    }

    protected MapView getMapView() {
        return mapView;
    }

    public void hideBalloon() {
        if (balloonView != null) {
            balloonView.setVisibility(View.GONE);
        }
        // Also clears the selection, so nothing stays selected once the balloon is closed.
        selectedItem = null;
    }

    private void hideOtherBalloons(final List<Overlay> overlays) {
        for (final Overlay overlay : overlays) {
            // Keeps at most one balloon open across all balloon overlays on the map.
            if (overlay instanceof MapBalloonOverlay && overlay != this) {
                ((MapBalloonOverlay<?>) overlay).hideBalloon();
            }
        }
    }

    @Override
    protected boolean onSingleTapUpHelper(int index, Item item, MapView mapView) {
        handler.removeCallbacks(pressedResetTask);
        tapInProgress = true;
        handler.postDelayed(pressedResetTask, 300);

        this.selectedIndex = index;
        selectedItem = getItem(index);

        setCurrentIndex(index);
        // Hook called before the balloon is shown.
        onBalloonShown(index);

        showBalloon();

        if (animateOnTap) {
            mapController.animateTo(selectedItem.getPoint());
        }

        super.onSingleTapUpHelper(index, item, mapView);

        // Returns true so the tap counts as handled whatever the superclass returned.
        return true;
    }

    @Override
    public void setFocus(Item item) {
        super.setFocus(item);

        // selectedIndex comes from currentIndex, which setCurrentIndex sets, as on each marker
        // tap; a null item hides the balloon.
        selectedIndex = getCurrentIndex();
        selectedItem = item;
        if (selectedItem == null) {
            hideBalloon();
        } else {
            showBalloon();
        }
    }

    protected Item selectedItem;

    private int currentIndex;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
