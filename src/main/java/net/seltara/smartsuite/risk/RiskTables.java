/*
 * Holds the lookup data behind the rating: six static option lists that map a factor's key to a
 * rank, a frequency table that joins two frequency ranks into a score, and two four-dimensional
 * tables of 1 to 5 ratings. The static initializer builds the lists and the frequency table once,
 * when the class loads. rating picks a list by ControlFactor and returns the rank of the matching
 * key, and callers use those ranks as table indexes. The public setters replace the shared lists
 * for every caller, which changes the ranks rating returns and the keys it accepts.
 */
package net.seltara.smartsuite.risk;

import net.seltara.smartsuite.rating.ControlFactor;

public class RiskTables {
    /**
     * Each option's key is what callers pass in, and its rank is what rating returns and what
     * indexes the tables; as built, keys equal array positions.
     */
    private static Option[] volatilityOptions;
    private static Option[] dustinessOptions;
    private static Option[] scaleSolidOptions;
    private static Option[] scaleLiquidOptions;
    private static Option[] freqOfUseDaysOptions;
    private static Option[] freqOfUseHoursOptions;

    // indexed by [scale rank][volatility or dustiness rank][frequency score][hazard category - 1]
    public static final int ratingTable[][][][] = {
            {
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 1, 4}, {1, 1, 1, 2, 5}, {2, 2, 2, 3, 5}},
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 2, 4}, {1, 1, 2, 3, 5}, {2, 2, 3, 4, 5}},
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 2, 4}, {1, 1, 2, 3, 5}, {2, 2, 3, 4, 5}}
            },
            {
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 2, 4}, {1, 1, 2, 3, 5}, {2, 2, 3, 4, 5}},
                    {{1, 1, 1, 2, 3}, {1, 1, 2, 2, 3}, {1, 1, 2, 3, 4}, {1, 2, 3, 4, 5}, {2, 3, 4, 5, 5}},
                    {{1, 1, 1, 2, 3}, {1, 1, 2, 2, 3}, {1, 1, 2, 3, 4}, {2, 2, 3, 4, 5}, {3, 3, 4, 5, 5}}
            },
            {
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 2, 4}, {1, 1, 2, 3, 5}, {2, 2, 3, 4, 5}},
                    {{1, 1, 2, 2, 3}, {1, 1, 2, 2, 3}, {1, 1, 2, 3, 4}, {1, 2, 4, 4, 5}, {2, 3, 5, 5, 5}},
                    {{1, 1, 2, 2, 3}, {1, 2, 3, 2, 3}, {1, 2, 3, 3, 4}, {2, 3, 4, 4, 5}, {3, 4, 5, 5, 5}}
            }
    };

    /**
     * Same shape as ratingTable and equal to it except in slices [0][1] and [2][1], where [0][1]
     * copies [0][0] and [2][1] copies [2][2]. Example: [0][1][4][2] is 2 here and 3 in
     * ratingTable.
     */
    public static final int ratingTableSpecial[][][][] = {
            {
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 1, 4}, {1, 1, 1, 2, 5}, {2, 2, 2, 3, 5}},
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 1, 4}, {1, 1, 1, 2, 5}, {2, 2, 2, 3, 5}},
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 2, 4}, {1, 1, 2, 3, 5}, {2, 2, 3, 4, 5}}
            },
            {
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 2, 4}, {1, 1, 2, 3, 5}, {2, 2, 3, 4, 5}},
                    {{1, 1, 1, 2, 3}, {1, 1, 2, 2, 3}, {1, 1, 2, 3, 4}, {1, 2, 3, 4, 5}, {2, 3, 4, 5, 5}},
                    {{1, 1, 1, 2, 3}, {1, 1, 2, 2, 3}, {1, 1, 2, 3, 4}, {2, 2, 3, 4, 5}, {3, 3, 4, 5, 5}}
            },
            {
                    {{1, 1, 1, 1, 3}, {1, 1, 1, 1, 3}, {1, 1, 1, 2, 4}, {1, 1, 2, 3, 5}, {2, 2, 3, 4, 5}},
                    {{1, 1, 2, 2, 3}, {1, 2, 3, 2, 3}, {1, 2, 3, 3, 4}, {2, 3, 4, 4, 5}, {3, 4, 5, 5, 5}},
                    {{1, 1, 2, 2, 3}, {1, 2, 3, 2, 3}, {1, 2, 3, 3, 4}, {2, 3, 4, 4, 5}, {3, 4, 5, 5, 5}}
            }
    };

    /**
     * Rows are days ranks and columns hours ranks, so frequencyScore(1, 2) reads 2 and (0, 0)
     * reads the top score 4; ranks from the lists as built stay within 0 to 3.
     */
    private static int[][] frequencyTable;

    static {
        // Runs at class load, so the lists exist before the first rating or getter call.
        initOptions();
        frequencyTable = new int[][] {
                new int[]{4, 4, 3, 2},
                new int[]{4, 3, 2, 1},
                new int[]{2, 1, 1, 0},
                new int[]{1, 1, 0, 0},
                new int[]{0, 0, 0, 0}
        };
    }

    private static void initOptions()
    {
        // Nanos and Powder share rank 2, so both read the same table slices.
        setDustinessOptions(new Option[]{
                new Option("Nanos", "Powder", 0, 2),
                new Option("Powder", "Powder", 1, 2),
                new Option("Crystal", "Crystal", 2, 1),
                new Option("Solid", "Solid", 3, 0)
        });



        setVolatilityOptions(new Option[]{
                new Option("Low", "Low", 0, 0),
                new Option("Medium", "Medium", 1, 1),
                new Option("High", "High", 2, 2)
        });

        // Micrograms and Grams share rank 0, as do Microlitres and Millilitres below, so the two
        // smallest scales rate alike; key 3 has rank 2.
        setScaleSolidOptions(new Option[]{
                new Option("Micrograms", "Grams", 0, 0),
                new Option("Grams", "Grams", 1, 0),
                new Option("Kilograms", "Kilograms", 2, 1),
                new Option("Tonnes", "Tonnes", 3, 2)
        });

        setScaleLiquidOptions(new Option[]{
                new Option("Microlitres", "Millilitres", 0, 0),
                new Option("Millilitres", "Millilitres", 1, 0),
                new Option("Litres", "Litres", 2, 1),
                new Option("Tonnes", "Tonnes", 3, 2)
        });

        // Unknown (key 4) takes rank 0 like Daily; with hours rank 0 as well, it scores 4.
        setFreqOfUseDaysOptions(new Option[]{
                new Option("Daily","daily", 0, 0),
                new Option("Weekly", "weekly", 1, 1),
                new Option("Monthly", "monthly", 2, 2),
                new Option(">Monthly", ">monthly", 3, 3),
                new Option("Unknown", "Unknown", 4, 0)
        });

        setFreqOfUseHoursOptions(new Option[]{
                new Option("> 4 hours", ">4hrs", 0, 0),
                new Option("1-4 hours", "1-4 hrs", 1, 1),
                new Option("30-60 min", "30-60 min", 2, 2),
                new Option("<30 min", "<30min", 3, 3),
                new Option("Unknown", "Unknown", 4, 0)
        });
    }

    /**
     * Returns the rank of the option with the given key, which must be a key in the chosen list;
     * otherwise findByKey returns null and reading rank throws NullPointerException. Factors
     * without an option list give -1.
     */
    public static int rating(ControlFactor controlFactor, int key) {

        int rating;
        // Keys are matched against Option.key, not used as positions, so lists supplied through
        // the setters need not be in key order.
        switch (controlFactor)
        {
            case Dustiness:
                rating = findByKey(getDustinessOptions(), key).rank;
                break;
            case Volatility:
                rating = findByKey(getVolatilityOptions(), key).rank;
                break;
            case ScaleLiquid:
                rating =  findByKey(getScaleLiquidOptions(), key).rank;
                break;
            case ScaleSolid:
                rating = findByKey(getScaleSolidOptions(), key).rank;
                break;
            case FreqOfUseDays:
                rating = findByKey(getFreqOfUseDaysOptions(), key).rank;
                break;
            case FreqOfUseHours:
                rating = findByKey(getFreqOfUseHoursOptions(), key).rank;
                break;
            default:
                rating = -1;
                break;
        }
        return rating;
    }

    /**
     * Returns the first position whose key matches, or -1; for the lists as built, a valid key
     * returns itself.
     */
    public static int indexOfKey(Option[] options, int key) {
        for (int i=0; i<options.length;i++) {
            if (options[i].key == key)
                return i;
        }
        return -1;
    }

    /**
     * There is no bounds check: days outside 0 to 4 or hours outside 0 to 3 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int frequencyScore(int days, int hours) {
        return frequencyTable[days][hours];
    }

    /**
     * The first match wins, so a later duplicate key is never found; returns null when nothing
     * matches, and a null list throws NullPointerException.
     */
    public static Option findByKey(Option[] options, int key)
    {
        for (Option o : options)
            if (o.key == key)
                return o;
        return null;
    }

    public static Option[] getVolatilityOptions() {
        return volatilityOptions;
    }
    /**
     * Replaces the list for every caller; afterwards rating throws for any key the new list lacks.
     */
    public static void setVolatilityOptions(Option[] volatilityOptions) {
        RiskTables.volatilityOptions = volatilityOptions;
    }

    public static Option[] getDustinessOptions() {
        return dustinessOptions;
    }
    public static void setDustinessOptions(Option[] dustinessOptions) {
        RiskTables.dustinessOptions = dustinessOptions;
    }

    public static Option[] getScaleSolidOptions() {
        return scaleSolidOptions;
    }
    public static void setScaleSolidOptions(Option[] scaleSolidOptions) {
        RiskTables.scaleSolidOptions = scaleSolidOptions;
    }

    public static Option[] getScaleLiquidOptions() {
        return scaleLiquidOptions;
    }
    public static void setScaleLiquidOptions(Option[] scaleLiquidOptions) {
        RiskTables.scaleLiquidOptions = scaleLiquidOptions;
    }

    public static Option[] getFreqOfUseDaysOptions() {
        return freqOfUseDaysOptions;
    }
    public static void setFreqOfUseDaysOptions(Option[] freqOfUseDaysOptions) {
        RiskTables.freqOfUseDaysOptions = freqOfUseDaysOptions;
    }


    public static Option[] getFreqOfUseHoursOptions() {
        return freqOfUseHoursOptions;
    }
    public static void setFreqOfUseHoursOptions(Option[] freqOfUseHoursOptions) {
        RiskTables.freqOfUseHoursOptions = freqOfUseHoursOptions;
    }
}
