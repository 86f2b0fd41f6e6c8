/*
 * Filters directory entries by file-name suffix, for use with File.list or File.listFiles. A limit
 * list, when set, acts as a whitelist and overrides the drop list. With no limit list, names
 * ending in a dropped suffix are excluded; the default dropped suffix is "~".
 */
package ucl.robotran.common;

import java.io.File;
import java.io.FilenameFilter;

public class RobotranDirListFilter implements FilenameFilter
{

    private String[] droppedExtension = { "~" };

    private String[] limitToExtension = null;

    public RobotranDirListFilter()
    {
    }

    @Override
    public boolean accept(File dir, String name)
    {
        File x = new File(dir, name);
        // Directories are rejected before any suffix test, whatever their name.
        if (x.isDirectory()) return Boolean.FALSE;

        name = x.getName();

        if (limitToExtension != null)
        {
            // Suffixes match with endsWith, so no dot is needed: "m" accepts both "a.m" and
            // "program". An empty limit array accepts nothing.
            for (String s : limitToExtension)
            {
                if (name.endsWith(s)) return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        else
        {
            for (String s : droppedExtension)
            {
                if (name.endsWith(s)) return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
    }

    public String[] getDroppedExtension()
    {
        return droppedExtension;
    }

    public void setDroppedExtension(String[] droppedExtension)
    {
        this.droppedExtension = droppedExtension;
    }

    public String[] getLimitToExtension()
    {
        return limitToExtension;
    }

    public void setLimitToExtension(String[] limitToExtension)
    {
        this.limitToExtension = limitToExtension;
    }
}
