/*
 * Pairs each output language name with a number through two parallel static arrays, and returns
 * them as a new map keyed by name on each call to getDefinedOutputLanguages.
 */
package ucl.robotran.common;

import java.util.HashMap;
import java.util.Map;

public class RobotranOutputLanguage
{

    private static final String[] LANGUAGE_NAME = new String[]
            { "Cold", "Matlab", "javaT3", "Python", "C", "Cnew", "Simulink" };

    /**
     * Numbers repeat (Cold and Simulink share 4, C and Cnew share 7), so only the name identifies
     * an entry. Map keys are case-sensitive, so "Matlab" is found but "matlab" is not.
     */
    private static final int[] LANGUAGE_NB = new int[]
            { 4, 2, 5, 6, 7, 7, 4 };

    private String name;

    private int number;

    public RobotranOutputLanguage(String name, int number)
    {
        this.name = name;
        this.number = number;
    }

    public String getName()
    {
        return name;
    }

    public int getNumber()
    {
        return number;
    }

    public static Map<String, RobotranOutputLanguage> getDefinedOutputLanguages()
    {
        final int length = LANGUAGE_NAME.length;

        Map<String, RobotranOutputLanguage> map = new HashMap<String, RobotranOutputLanguage>(length);

        RobotranOutputLanguage current;

        for (int i = 0; i < length; i++)
        {
            current = new RobotranOutputLanguage(LANGUAGE_NAME[i], LANGUAGE_NB[i]);
            map.put(current.getName(), current);
        }
        return map;
    }
}
