package net.seltara.smartsuite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;

public class ResourceBitmapLoader extends org.osmdroid.DefaultResourceProxyImpl {

    private final Context context;

    public ResourceBitmapLoader(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns the drawable whose field name equals location.name(). If the lookup fails, it falls
     * back to super.getBitmap. A null returned by decodeResource is passed on as is, with no fallback.
     */
    @Override
    public Bitmap getBitmap(org.osmdroid.ResourceProxy.bitmap location) {
        Bitmap bitmap;

        // Look up a drawable with the same name in the app's resources, else use the default one
        try {
            Field field = ResourceIds.DrawableIds.class.getDeclaredField(location.name());
            int resourceId = field.getInt(null);
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        } catch (Exception e) {
            bitmap = super.getBitmap(location);
        }

        return bitmap;
    }

}
