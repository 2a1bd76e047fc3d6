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
    public String materialId;
    public String cwNo;
    public ChoiceCode category;
    public int categoryIndex;
    public String groupLabel;
    public String hasGold;
    public String taskChemicalId;
    public String temperatureText;
    public String boilingPointText;
    public String hoursOfUse;
    public String daysOfUse;
    public String domestic;
    public String riskRating;
    public String controlId;
    public String scale;
    public String folderId;
    public String sliderPosition;
    public String hazardImages;
    public String status;
    public String newTaskId;
    public String volatility;
    public String rCodes;
    public String userPkg;
    public String userDgc;

    public ChemicalProfile() {
    }

    /**
     * material.rCode must not be null, because replace is called on it. The order matters:
     * the defaults must exist before loadBoilingPoint reads temperatureText and groupLabel.
     * applyCategory then replaces the category, and checkRequiredControl runs last because
     * computeRating reads the finished profile.
     */
    public ChemicalProfile(Context context, Material material, String folderId) {
        this.folderId = folderId;

        materialId = material.id;
        cwNo = material.cwNo;

        this.newTaskId = "";
        // When the material has no category, it is classified from its R phrases.
        this.category = (material.hazardRating != null) ? material.hazardRating
                : RiskClassifier.classifyRPhrases(material.rCode);
        this.categoryIndex = RiskClassifier.gradeRank(this.category);

        this.groupLabel = RiskClassifier.physicalState(material.state);

        this.boilingPointText = material.boilingPoint;

        this.temperatureText = "20";
        this.daysOfUse = "1";
        this.hoursOfUse = "1";
        this.scale = "0";
        this.volatility = "0";

        // Spaces become commas, so "a b" is stored as "a,b".
        this.rCodes = material.rCode.replace(" ", ",");
        this.status = "3";
        this.domestic = "f";
        this.userDgc = "";
        this.userPkg = "";

        // This may show a Toast, so construction must run on a thread with a Looper.
        loadBoilingPoint(context);

        // A non-empty rCodes string overrides the category chosen above.
        applyCategory();
        checkRequiredControl(context);
    }

    /**
     * If a control with controlId exists and the rating is at most its risk level, the rating
     * drops by 2, floored at 0. For example, 3 becomes 1 and 1 becomes 0, and the id stays the
     * control's id. In every other case the id is cleared. riskRating always receives the
     * final rating.
     */
    public void checkRequiredControl(Context ctx) {
        int riskIndex = RiskClassifier.computeRating(this);
        ChemDatabase db = ChemDatabase.getInstance(ctx);
        LevelEntry control = db.getControlById(controlId);
        if (control != null) {
            if (riskIndex <= control.getRiskLevel()) {
                riskIndex -= 2;
                if (riskIndex < 0) riskIndex = 0;
                controlId = String.valueOf(control.id);
            } else {
                controlId = null;
                Toast.makeText(ctx, R.string.require_control_more_than_risk, Toast.LENGTH_LONG).show();
            }
        } else {
            controlId = null;
        }
        riskRating = String.valueOf(riskIndex);
    }

    /**
     * A null or empty rCodes string leaves category and categoryIndex unchanged.
     */
    public void applyCategory() {
        if (!TextUtils.isEmpty(rCodes)) {
            category = RiskClassifier.classifyRPhrases(rCodes);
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
     * volatility is stored; otherwise volatility is unchanged and a Toast is shown. A
     * non-numeric temperatureText throws NumberFormatException.
     */
    public boolean loadBoilingPoint(Context ctx) {
        boolean result = false;

        if (isGroupGOrL() && !TextUtils.isEmpty(boilingPointText) && !TextUtils.isEmpty(temperatureText)) {
            Float bpValue = parseBoilingPoint(boilingPointText);

            if (bpValue != null) {
                float temp = Float.parseFloat(temperatureText);
                volatility = String.valueOf(RiskClassifier.volatilityClass(bpValue, temp));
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

    public boolean hasControl() {
        return !TextUtils.isEmpty(controlId);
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
