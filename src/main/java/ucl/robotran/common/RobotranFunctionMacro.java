/*
 * Maps each macro name to a list of function numbers using two parallel static arrays: index i of
 * FUNCTION_MACRO pairs with row i of FUNCTION_MACRO_NB. getDefinedFunctionMacroMap builds a fresh
 * map keyed by name on each call.
 */
package ucl.robotran.common;

import java.util.HashMap;
import java.util.Map;

public class RobotranFunctionMacro
{

    private static final String[] FUNCTION_MACRO = new String[]
            { "accelred", "dirdyna", "invdyna" };

    /**
     * Rows must stay in the same order and count as FUNCTION_MACRO; a name with no row would make
     * the loop below throw ArrayIndexOutOfBoundsException.
     */
    private static final int[][] FUNCTION_MACRO_NB = new int[][]
            {
                { 6, 10 },
                { 1, 6, 7, 8, 18, 19, 27 },
                { 2, 6, 7, 8, 18, 19, 27 } };

    private String name;

    private int[] functionNumbers;

    public RobotranFunctionMacro(String name, int[] functionNumbers)
    {
        this.name = name;
        this.functionNumbers = functionNumbers;
    }

    public String getName()
    {
        return name;
    }

    public int[] getFunctions()
    {
        return functionNumbers;
    }

    public static Map<String, RobotranFunctionMacro> getDefinedFunctionMacroMap()
    {
        final int length = FUNCTION_MACRO.length;

        Map<String, RobotranFunctionMacro> map = new HashMap<String, RobotranFunctionMacro>(length);

        RobotranFunctionMacro current;

        for (int i = 0; i < length; i++)
        {
            // The static row is passed as is, not copied, so changing the array returned by
            // getFunctions changes the table for every later map.
            current = new RobotranFunctionMacro(FUNCTION_MACRO[i],
                    FUNCTION_MACRO_NB[i]);

            map.put(current.getName(), current);
        }

        return map;
    }
}
