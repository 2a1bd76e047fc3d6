package net.seltara.smartsuite.map;

import android.graphics.drawable.Drawable;

import net.seltara.smartsuite.input.Measurement;

import org.b.f.a.e;

public class FolderOverlayItem extends e {

    private final Measurement folder;
    private final Drawable icon;

    public FolderOverlayItem(Measurement folder, Drawable icon) {
        // The folder's maxValue and minValue become the point, in the same order the location
        // receiver uses for distances.
        super(folder.label, folder.unit, new org.b.e.c(folder.maxValue, folder.minValue));
        this.folder = folder;
        this.icon = icon;
    }

    public Measurement getFolder() {
        return folder;
    }

    @Override
    public Drawable a(int aState) {
        // Only state 4 gets the folder's own icon; every other state uses the superclass drawable.
        if(aState == 4) {
            return icon;
        }
        return super.a(aState);
    }
}
