package net.seltara.smartsuite.input;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.seltara.smartsuite.R;
import net.seltara.smartsuite.database.ChemDatabase;
import net.seltara.smartsuite.risk.RiskClassifier;
import net.seltara.smartsuite.rating.ChoiceCode;

public class ChemicalProfile implements Serializable {
    public String productName;
    public String supplier;
    public ChoiceCode category;
    public int categoryIndex;
    public String groupLabel;
    public String hazardText;
    public String riskPhrase;
    public String temperatureText;
    public String boilingPointText;
    public String concentration;
    public String pressure;
    public String state;
    public String exposureLevel;
    public String regulatoryCode;
    public String ventilation;
    public String casNumber;
    public String classCode;
    public String groupCode;
    public String mode;
    public String notes;
    public String boilingPoint;
    public String categories;
    public String extraInfo;
    public String extra;

    public ChemicalProfile() {
    }

    /**
     * material.rCode must not be null, because replace is called on it. The order matters:
     * the defaults must exist before loadBoilingPoint reads temperatureText and groupLabel.
     * applyCategory then replaces the category, and checkRequiredControl runs last because
     * computeRating reads the finished profile.
     */
    public ChemicalProfile(Context context, Material material, String cas) {
        this.casNumber = cas;

        productName = material.id;
        supplier = material.cwNo;

        this.notes = "";
        // When the material has no category, it is classified from categoryText.
        this.category = (material.hazardRating != null) ? material.hazardRating
                : RiskClassifier.classifyRPhrases(material.rCode);
        this.categoryIndex = RiskClassifier.gradeRank(this.category);

        this.groupLabel = RiskClassifier.physicalState(material.state);

        this.boilingPointText = material.boilingPoint;

        this.temperatureText = "20";
        this.pressure = "1";
        this.concentration = "1";
        this.ventilation = "0";
        this.boilingPoint = "0";

        // Spaces become commas, so "a b" is stored as "a,b".
        this.categories = material.rCode.replace(" ", ",");
        this.mode = "3";
        this.state = "f";
        this.extra = "";
        this.extraInfo = "";

        // This may show a Toast, so construction must run on a thread with a Looper.
        loadBoilingPoint(context);

        // A non-empty categories string overrides the category chosen above.
        applyCategory();
        checkRequiredControl(context);
    }

    /**
     * If a control with regulatoryCode exists and the rating is at most its count, the rating
     * drops by 2, floored at 0. For example, 3 becomes 1 and 1 becomes 0, and the code becomes the
     * control's level. In every other case the code is cleared. exposureLevel always receives the
     * final rating.
     */
    public void checkRequiredControl(Context ctx) {
        int riskIndex = RiskClassifier.computeRating(this);
        ChemDatabase db = ChemDatabase.getInstance(ctx);
        LevelEntry control = db.getControlById(regulatoryCode);
        if (control != null) {
            if (riskIndex <= control.getCount()) {
                riskIndex -= 2;
                if (riskIndex < 0) riskIndex = 0;
                regulatoryCode = String.valueOf(control.level);
            } else {
                regulatoryCode = null;
                Toast.makeText(ctx, R.string.require_control_more_than_risk, Toast.LENGTH_LONG).show();
            }
        } else {
            regulatoryCode = null;
        }
        exposureLevel = String.valueOf(riskIndex);
    }

    /**
     * A null or empty categories string leaves category and categoryIndex unchanged.
     */
    public void applyCategory() {
        if (!TextUtils.isEmpty(categories)) {
            category = RiskClassifier.classifyRPhrases(categories);
            categoryIndex = categoryToIndex(category);
        }
    }

    /**
     * N to E map to 0 to 5, and any other value gives -1. A null category throws
     * NullPointerException from the switch.
     */
    public int categoryToIndex(ChoiceCode category) {
        switch (category) {
            case N:
                return 0;
            case A:
                return 1;
            case B:
                return 2;
            case C:
                return 3;
            case D:
                return 4;
            case E:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Runs only for group G or L when both texts are non-empty. It returns true only when
     * boilingPoint is stored; otherwise boilingPoint is unchanged and a Toast is shown. A
     * non-numeric temperatureText throws NumberFormatException.
     */
    public boolean loadBoilingPoint(Context ctx) {
        boolean result = false;

        if (isGroupGOrL() && !TextUtils.isEmpty(boilingPointText) && !TextUtils.isEmpty(temperatureText)) {
            Float bpValue = parseBoilingPoint(boilingPointText);

            if (bpValue != null) {
                float temp = Float.parseFloat(temperatureText);
                boilingPoint = String.valueOf(RiskClassifier.volatilityClass(bpValue, temp));
                result = true;
            } else {
                Toast.makeText(ctx, R.string.boiling_point_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ctx, R.string.boiling_point_not_found, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Returns the first number found in the text, or null if there is none. For example, "bp 78.5
     * C" gives 78.5 and "-10 to 5" gives -10.
     */
    private Float parseBoilingPoint(String text) {
        Float bpValue = null;
        if (text == null) return null;
        try {
            if (!TextUtils.isEmpty(text)) {
                Matcher matcher = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?").matcher(text);
                if (matcher.find()) {
                    String numStr = matcher.group();
                    if (numStr != null && !TextUtils.isEmpty(numStr)) {
                        bpValue = Float.parseFloat(numStr);
                    }
                }
            }
        } catch (IllegalStateException ex) {
            // ignored; no value is returned
        }
        return bpValue;
    }

    public boolean hasRegulatoryCode() {
        return !TextUtils.isEmpty(regulatoryCode);
    }

    public boolean isGroupG() {
        return matchesGroup("G");
    }

    public boolean isGroupL() {
        return matchesGroup("L");
    }

    public boolean isGroupS() {
        return matchesGroup("S");
    }

    public boolean isGroupGOrL() {
        return isGroupL() || isGroupG();
    }

    /**
     * Trims and ignores case, so " g " matches "G". A null groupLabel matches nothing.
     */
    public boolean matchesGroup(String g) {
        return groupLabel != null && groupLabel.trim().equalsIgnoreCase(g);
    }
}
