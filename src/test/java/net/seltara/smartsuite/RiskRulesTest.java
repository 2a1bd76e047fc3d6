/*
 * Checks the risk-rating rules in RiskClassifier and RiskTables under Robolectric. It covers how a
 * list of R-phrases collapses to one grade, and how a chemical profile's grade, scale, volatility
 * and usage figures turn into a rating through the tables. It also covers the smaller lookups for
 * volatility class, physical state and option keys, and how checkRequiredControl reconciles a
 * chosen control with the computed rating. Each profile comes from the profile helper, and a test
 * overwrites fields where a case needs it.
 */
package net.seltara.smartsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import net.seltara.smartsuite.input.ChemicalProfile;
import net.seltara.smartsuite.rating.AppMode;
import net.seltara.smartsuite.rating.ChoiceCode;
import net.seltara.smartsuite.rating.ControlFactor;
import net.seltara.smartsuite.risk.RiskClassifier;
import net.seltara.smartsuite.risk.RiskTables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The rating rules the risk assessment rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskRulesTest {

    /**
     * Copies the strings as given, so tests can pass non-numeric, empty or null values to reach
     * the unreadable-input cases. Category and index start at U and -1, and the none case
     * overwrites both.
     */
    private static ChemicalProfile profile(String group, String phrases, String scale, String volatility, String days, String hours) {
        ChemicalProfile profile = new ChemicalProfile();
        profile.groupLabel = group;
        profile.rCodes = phrases;
        profile.category = ChoiceCode.U;
        profile.categoryIndex = -1;
        profile.scale = scale;
        profile.volatility = volatility;
        profile.daysOfUse = days;
        profile.hoursOfUse = hours;
        return profile;
    }

    @Test
    public void rPhrasesGiveTheHighestGrade() {
        // Empty and null lists both give U, but a list of only commas gives A, so U needs no text
        // at all, while text that matches no higher phrase falls to A.
        assertEquals(ChoiceCode.U, RiskClassifier.classifyRPhrases(""));
        assertEquals(ChoiceCode.U, RiskClassifier.classifyRPhrases(null));
        // Each list pairs a low phrase with a higher one, so the asserted grade shows the highest
        // grade wins. R20/22 gives C while R20/21/22 gives B, so a combined phrase is graded as
        // its own token, not as the best of its parts.
        assertEquals(ChoiceCode.E, RiskClassifier.classifyRPhrases("R36,R45"));
        assertEquals(ChoiceCode.D, RiskClassifier.classifyRPhrases("R26,R20"));
        assertEquals(ChoiceCode.C, RiskClassifier.classifyRPhrases("R20/22,R43"));
        assertEquals(ChoiceCode.B, RiskClassifier.classifyRPhrases("R36,R20/21/22"));
        assertEquals(ChoiceCode.A, RiskClassifier.classifyRPhrases("R36,R99"));
        assertEquals(ChoiceCode.A, RiskClassifier.classifyRPhrases(",,"));
        // gradeRank gives a numeric order, E at 5 and N at 0, and returns -1 for a code such as Y
        // that is outside the grade scale.
        assertEquals(5, RiskClassifier.gradeRank(ChoiceCode.E));
        assertEquals(0, RiskClassifier.gradeRank(ChoiceCode.N));
        assertEquals(-1, RiskClassifier.gradeRank(ChoiceCode.Y));
    }

    @Test
    public void ratingComesFromTheTables() {
        // no hazard group, no hazard, unreadable wheel
        assertEquals(-1, RiskClassifier.computeRating(profile("L", "", "1", "2", "1", "2")));
        // The same empty-phrase profile gives -1 with category U but 0 with N at index 0, so an
        // explicit no-hazard pick is kept apart from an unknown one.
        ChemicalProfile none = profile("L", "", "1", "2", "1", "2");
        none.category = ChoiceCode.N;
        none.categoryIndex = 0;
        assertEquals(0, RiskClassifier.computeRating(none));
        // Even with a valid R20, a non-numeric scale, an empty days value and null hours each give
        // -1 rather than an exception.
        assertEquals(-1, RiskClassifier.computeRating(profile("L", "R20", "x", "2", "1", "2")));
        assertEquals(-1, RiskClassifier.computeRating(profile("L", "R20", "1", "2", "", "2")));
        assertEquals(-1, RiskClassifier.computeRating(profile("L", "R20", "1", "2", "1", null)));
        // the same ranks: liquid reads ratingTable, solid with a scale reads ratingTableSpecial
        assertEquals(1, RiskClassifier.computeRating(profile("L", "R20", "3", "1", "1", "3")));
        assertEquals(2, RiskClassifier.computeRating(profile("S", "R20", "3", "2", "1", "3")));
        // A scale of 0 sends the solid to ratingTable, so the expected value is read from that
        // table instead of written as a literal.
        assertEquals(RiskTables.ratingTable[0][1][2][1], RiskClassifier.computeRating(profile("S", "R20", "0", "2", "1", "2")));
    }

    @Test
    public void volatilityStateAndOptionLookups() {
        // With the second argument fixed at 50, raising the first from 100 to 200 to 400 lowers
        // the class from 2 to 1 to 0.
        assertEquals(2, RiskClassifier.volatilityClass(100, 50));
        assertEquals(1, RiskClassifier.volatilityClass(200, 50));
        assertEquals(0, RiskClassifier.volatilityClass(400, 50));
        assertNull(RiskClassifier.physicalState(""));
        assertEquals("L", RiskClassifier.physicalState("Liquid"));
        assertEquals("S", RiskClassifier.physicalState("Solid pellets"));
        assertEquals("S", RiskClassifier.physicalState("paste"));
        assertEquals("G", RiskClassifier.physicalState("Liquefied gas"));
        assertEquals("G", RiskClassifier.physicalState("dissolved gas"));
        // rating scores one choice of a control factor: ScaleSolid choice 3 scores 2, and
        // FreqOfUseHours choice 4 scores 0.
        assertEquals(2, RiskTables.rating(ControlFactor.ScaleSolid, 3));
        assertEquals(0, RiskTables.rating(ControlFactor.FreqOfUseHours, 4));
        // Absent keys give -1 from indexOfKey and null from findByKey.
        assertEquals(-1, RiskTables.indexOfKey(RiskTables.getVolatilityOptions(), 7));
        assertNull(RiskTables.findByKey(RiskTables.getDustinessOptions(), 9));
        assertEquals(2, RiskTables.frequencyScore(1, 2));
    }

    @Test
    public void requiredControlLowersCoveredRatings() throws Exception {
        Application app = Device.withData(AppMode.Cobra);
        // rating 1; control 302 covers risk level 2
        ChemicalProfile covered = profile("L", "R20", "1", "2", "1", "2");
        // Because the control covers the rating, the control is kept and the stored riskRating
        // drops to 0.
        covered.controlId = "302";
        covered.checkRequiredControl(app);
        assertEquals("0", covered.riskRating);
        assertEquals("302", covered.controlId);

        // Scale 3 with zero days and hours rates above what control 300 covers. The control is
        // therefore cleared, a toast explains why, and riskRating is the plain computed rating.
        ChemicalProfile higher = profile("L", "R20", "3", "2", "0", "0");
        higher.controlId = "300";
        higher.checkRequiredControl(app);
        assertNull(higher.controlId);
        assertEquals(app.getString(R.string.require_control_more_than_risk), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(RiskClassifier.computeRating(higher)), higher.riskRating);

        // An id with no matching control is also cleared, and riskRating keeps the computed 1.
        ChemicalProfile unknown = profile("L", "R20", "1", "2", "1", "2");
        unknown.controlId = "999";
        unknown.checkRequiredControl(app);
        assertNull(unknown.controlId);
        assertEquals("1", unknown.riskRating);
    }
}
