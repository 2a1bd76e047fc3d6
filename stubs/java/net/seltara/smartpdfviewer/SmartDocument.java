// Stand-in for the document extra of the companion SmartPDF viewer app, which is not part of
// this build: the fields the app fills.
package net.seltara.smartpdfviewer;

import java.io.Serializable;

public class SmartDocument implements Serializable {
    public String link;
    public String materialName;
    public String materialId;
}
