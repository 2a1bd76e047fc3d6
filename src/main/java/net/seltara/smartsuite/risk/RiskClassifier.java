/*
 * Turns a chemical profile into a 1 to 5 control rating, and turns free-text inputs into the codes
 * and ranks that feed such ratings. computeRating parses the profile's scale, volatility and
 * frequency keys and turns each into a rank through RiskTables.rating. It joins the two frequency
 * ranks into a score, then reads one of two four-dimensional tables with the category index as the
 * last index. classifyRPhrases grades a comma-separated R-phrase list, gradeRank numbers a
 * ChoiceCode, volatilityClass derives a volatility rank from temperatures, and physicalState
 * reduces a state description to S, L or G.
 */
package net.seltara.smartsuite.risk;

import android.text.TextUtils;

import java.util.ArrayList;

import net.seltara.smartsuite.rating.ChoiceCode;
import net.seltara.smartsuite.rating.ControlFactor;
import net.seltara.smartsuite.input.ChemicalProfile;

public class RiskClassifier
{
    /**
     * Returns -1 when the category is -1 or when scale, volatility, daysOfUse or
     * hoursOfUse is not an integer (null included). Returns 0 for category 0, and otherwise a
     * 1 to 5 rating from the tables.
     */
    public static int computeRating(ChemicalProfile profile) {
        int rating = -1;
        // Must stay before the categoryIndex checks, because they and the final table lookup read
        // categoryIndex after this call.
        profile.applyCategory();
        if (profile.categoryIndex == -1)
            return rating;
        if (profile.categoryIndex == 0) {
            rating = 0;
            return rating;
        }

        int scaleKey, volatilityKey, frequencyScore;
        try {
            // Both keys are parsed before any lookup, so non-numeric text returns -1 instead of
            // reaching the tables; a numeric key absent from the option list still throws
            // NullPointerException inside RiskTables.rating.
            scaleKey = Integer.valueOf(profile.scale);
            volatilityKey = Integer.valueOf(profile.volatility);
        } catch (java.lang.NumberFormatException e) {
            return rating;
        }

        // scale is read as a scale key. volatility is read as a volatility key for group G
        // or L, or as a dustiness key otherwise.
        int scaleRating = RiskTables.rating(profile.isGroupGOrL() ? ControlFactor.ScaleLiquid : ControlFactor.ScaleSolid, scaleKey);
        // Dustiness keys 0 to 3 give ranks 2, 2, 1, 0, while Volatility keys 0 to 2 give ranks
        // equal to the key.
        int volatilityRating = RiskTables.rating(profile.isGroupGOrL() ? ControlFactor.Volatility : ControlFactor.Dustiness, volatilityKey);
        int daysRating, hoursRating;
        try {
            // Key 4 (Unknown) has rank 0, like Daily, so it is scored as the most frequent use.
            daysRating = RiskTables.rating(ControlFactor.FreqOfUseDays, Integer.valueOf(profile.daysOfUse));
        }
        catch (java.lang.NumberFormatException e) {
            daysRating = -1;
        }

        try {
            hoursRating = RiskTables.rating(ControlFactor.FreqOfUseHours, Integer.valueOf(profile.hoursOfUse));
        }
        catch (java.lang.NumberFormatException e) {
            hoursRating = -1;
        }
        // A frequency that is not an integer cannot be rated, as for scale and volatility.
        if (daysRating == -1 || hoursRating == -1)
            return rating;
        // Example: daysOfUse "1" (weekly) and hoursOfUse "2" (30-60 min) give score 2.
        frequencyScore = RiskTables.frequencyScore(daysRating, hoursRating);

        // categoryIndex 1 to 5 becomes last index 0 to 4; any other value that is not -1 or 0
        // throws ArrayIndexOutOfBoundsException. Example for the special table: solid, Kilograms
        // (key 2, rank 1), Powder (key 1, rank 2), daysOfUse "0" and hoursOfUse "0" (score 4) and
        // category 5 read ratingTableSpecial[1][2][4][4] = 5.
        int hazardIndex = profile.categoryIndex;

        // The condition reduces to: not group G or L and scaleKey != 0. So profiles outside G or L
        // with a scale key other than 0 use ratingTableSpecial, and all others use ratingTable.
        // Example: liquid, Litres, Medium, score 2 and category 3 read ratingTable[1][1][2][2] =
        // 2.
        if (!profile.isGroupGOrL() && (profile.isGroupGOrL() || scaleKey != 0))
            rating = RiskTables.ratingTableSpecial[scaleRating][volatilityRating][frequencyScore][hazardIndex-1];
        else
            rating = RiskTables.ratingTable[scaleRating][volatilityRating][frequencyScore][hazardIndex-1];
        return rating;
    }

    /**
     * Returns the highest ChoiceCode any phrase reaches, from A up to E; null or empty input gives
     * U.
     */
    public static ChoiceCode classifyRPhrases(String rphrases) {

        ChoiceCode choiceCode;

        if (TextUtils.isEmpty(rphrases)) {
            choiceCode = ChoiceCode.U;
            return choiceCode;
        }

        // Phrases match exactly, case and spaces included; combined entries such as R20R21 exist
        // because splitRPhrases turns R20/21 into R20R21.
        String[] ratingAPhrases = {"R36", "R38", "R65", "R66" };
        String[] ratingBPhrases = { "R20", "R21", "R22", "R20R21", "R20R22", "R21R22", "R20R21R22", "R40R20",
                "R40R21", "R40R22", "R40R20R21", "R40R20R22", "R40R21R22", "R40R20R21R22", "R33",
                "R67"  };
        String[] ratingCPhrases = { "R23", "R24", "R25", "R23R24", "R23R25", "R24R25", "R23R24R25", "R39R23",
                "R39R24", "R39R25", "R39R23R24", "R39R23R25", "R39R24R25", "R39R23R24R25", "R48R20",
                "R48R21", "R48R22", "R48R20R21", "R48R20R22", "R48R21R22", "R48R20R21R22", "R34",
                "R35", "R37", "R41", "R43" };
        String[] ratingDPhrases = { "R48R23", "R48R24", "R48R25", "R48R23R24", "R48R23R25", "R48R24R25", "R48R23R24R25",
                "R26", "R27", "R28", "R26R27", "R26R28", "R27R28", "R26R27R28", "R39R26", "R39R27",
                "R39R28", "R39R26R27", "R39R26R28", "R39R27R28", "R39R26R27R28", "R40 Carc. Cat. 3",
                "R40(3)", "R60", "R60(1)", "R60(2)", "R60(M1)", "R60(M2)", "R61", "R61(1)", "R61(2)",
                "R61(M1)", "R61(M2)", "R62", "R62(3)", "R62(M1)", "R62(M2)", "R62(M3)", "R63",
                "R63(3)", "R63(M3)", "R64"  };
        String[] ratingEPhrases = { "R42", "R45", "R45(1)", "R45(2)", "R46", "R46(1)", "R46(2)", "R46(M1)",
                "R46(M2)", "R49","R49(1)", "R49(2)", "R68" };

        String[] freqOfUsePhrases = { "R21", "R24", "R27", "R34", "R35", "R36", "R38", "R41", "R43", "R66",
                "R39R24", "R39R27", "R40R21", "R48R21", "R48R24"  };

        // Example: "R20/22,R45" gives R20R22 (B) and R45 (E), so the result is E; "R20, R45" gives
        // " R45" with a leading space, which matches nothing and counts as A, so the result is B.
        String[] phrases = splitRPhrases(rphrases);
        ArrayList<String> grades = new ArrayList<String>();
        boolean temperatureHandlingPresent = false;
        for (String phrase : phrases) {
            // Lists are tried from E down, so a phrase in several lists takes its highest grade; a
            // phrase in none counts as A.
            if (containsPhrase(ratingEPhrases, phrase))
                grades.add("E");
            else if (containsPhrase(ratingDPhrases, phrase))
                grades.add("D");
            else if (containsPhrase(ratingCPhrases, phrase))
                grades.add("C");
            else if (containsPhrase(ratingBPhrases, phrase))
                grades.add("B");
            else if (containsPhrase(ratingAPhrases, phrase))
                grades.add("A");
            else
                grades.add("A");

            if (!temperatureHandlingPresent) {
                if (containsPhrase(freqOfUsePhrases, phrase))
                    temperatureHandlingPresent = true;
            }
        }

        // Input made only of commas splits into no phrases, leaving grades empty, and the final
        // else still yields A.
        if (grades.contains("E"))
            choiceCode = ChoiceCode.E;
        else if (grades.contains("D"))
            choiceCode = ChoiceCode.D;
        else if (grades.contains("C"))
            choiceCode = ChoiceCode.C;
        else if (grades.contains("B"))
            choiceCode = ChoiceCode.B;
        else if (grades.contains("A"))
            choiceCode = ChoiceCode.A;
        else
            choiceCode = ChoiceCode.A;

        return choiceCode;
    }

    /**
     * Returns the Volatility rank for key 2, 1 or 0. Example: temperature 50 gives limits 110
     * and about 308, so boilingPoint 100 gives 2, 200 gives 1 and 400 gives 0.
     */
    public static int volatilityClass(float boilingPoint, float temperature) {
        int volatilityKey;
        // Both limits are inclusive. At temperature 20 they are 50 and 150, so boiling points 50,
        // 150 and 151 give keys 2, 1 and 0.
        if (boilingPoint <= 10 + 2 * temperature)
        {
            volatilityKey = 2;
        }
        else if (boilingPoint <= 150 * (1 + (temperature - 20) / 28.5f))
        {
            volatilityKey = 1;
        }
        else
        {
            volatilityKey = 0;
        }
        // Volatility keys equal their ranks in the list as built, so this returns the key
        // unchanged.
        return RiskTables.rating(ControlFactor.Volatility, volatilityKey);
    }

    public static String physicalState(String stateText) {
        String stateName = null;
        if (TextUtils.isEmpty(stateText)) return stateName;
        stateName = "pstUnknown";
        String lowerText = stateText.toLowerCase();

        // The checks run in order and later ones overwrite earlier ones: "liquid" beats the solid
        // words, and any text containing "gas" ends as a gas state.
        if (lowerText.contains("manuf") || lowerText.contains("slump") || lowerText.contains("solid") || lowerText.contains("tablet"))
            stateName = "pstSolid";
        if (lowerText.contains("liquid"))
            stateName = "pstLiquid";
        // "comp" or "non" wins over "diss". Example: "dissolved gas" gives pstDissolvedGas,
        // "non-liquefied gas" gives pstNonLiquefiedGas, "liquefied gas" gives pstLiquefiedGas.
        if (lowerText.contains("gas")) {
            if (lowerText.contains("diss"))
                stateName = "pstDissolvedGas";
            if (lowerText.contains("comp"))
                stateName = "pstNonLiquefiedGas";
            else if (lowerText.contains("non"))
                stateName = "pstNonLiquefiedGas";
            else if (!stateName.equals("pstDissolvedGas"))
                stateName = "pstLiquefiedGas";
        }
        // Text matching no keyword counts as solid, so non-empty input always yields S, L or G.
        if (stateName.equals("pstUnknown"))
            stateName = "pstSolid";

        String state = null;
        switch (stateName) {
            case "pstSolid":
            case "pstUnknown":
                state = "S"; break;
            case "pstLiquid":
                state = "L"; break;
            case "pstLiquefiedGas":
            case "pstNonLiquefiedGas":
            case "pstDissolvedGas":
                state = "G"; break;
        }
        return state;
    }

    /**
     * A to E map to 1 to 5 and N to 0; any other code, U included, gives -1. A null argument
     * throws NullPointerException at the switch.
     */
    public static int gradeRank(ChoiceCode chosen) {
        int rank;
        switch (chosen) {
            case A:
                rank = 1; break;
            case B:
                rank = 2; break;
            case C:
                rank = 3; break;
            case D:
                rank = 4; break;
            case E:
                rank = 5; break;
            case N:
                rank = 0; break;
            default:
                rank = -1;
        }
        return rank;
    }

    private static String[] splitRPhrases(String rphrases) {
        // Slashes become R before splitting, so R20/21/22 turns into R20R21R22, the form the grade
        // lists hold; pieces are not trimmed.
        return rphrases.replace("/", "R").split(",");
    }

    private static boolean containsPhrase(String[] phrases, String value) {
        for (String aP : phrases)
            if (aP.equals(value))
                return true;
        return false;
    }
}
