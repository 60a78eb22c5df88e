/*
 * Describes one configured bundle: its name, version, whether it needs admin mode, the minimum
 * device level it needs, an optional language filter and whether it loads at start.
 * needLoadForStart combines these fields into one yes-or-no answer for a given device.
 */
package com.calterix.android.routes;

class BundleConfigEntry
{
    /**
     * Device levels are ordered numbers, so they can be compared with > and <.
     */
    public static final int DEVICE_LEVEL_UNKNOWN = 0;
    public static final int DEVICE_LEVEL_LOW = 1;
    public static final int DEVICE_LEVEL_MID = 2;
    public static final int DEVICE_LEVEL_HIGH = 3;

    private String name;
    private boolean adminOnly;
    private boolean needToStart;
    private int minDeviceLevel;
    private int version;
    private String langFilter;

    public String getLangFilter()
    {
        return langFilter;
    }

    /**
     * Checks four conditions in order and stops at the first that fails. For example, with
     * minDeviceLevel MID (2) and a LOW (1) device, 2 > 1 gives false even for a start bundle in
     * admin mode.
     */
    public boolean needLoadForStart(boolean adminOn, int theDeviceLevel, String deviceLang)
    {
        // Ist es ein Start-Bundle ?
        if (this.needToStart == false)
        {
            return (false);
        }
        // Ist die Admin Angelegenheit erfüllt ?
        if ((this.adminOnly) && (adminOn == false))
        {
            return (false);
        }
        // Ist das Level der Karte erfüllt ?
        if (this.minDeviceLevel > theDeviceLevel)
        {
            return (false);
        }
        // Passt die Sprache  ?
        if (this.langFilter.length() > 0)
        {
            if (this.langFilter.equalsIgnoreCase(deviceLang) == false)
            {
                return (false);
            }
        }
        return (true);
    }

    public void setLangFilter(String langFilter)
    {
        this.langFilter = langFilter;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isAdminOnly()
    {
        return this.adminOnly;
    }
    public int getVersion()
    {
        return this.version;
    }
    public void setVersion(int version)
    {
        this.version = version;
    }
    public void setAdminOnly(boolean adminOnly)
    {
        this.adminOnly = adminOnly;
    }

    public boolean isNeedToStart()
    {
        return this.needToStart;
    }

    public void setNeedToStart(boolean needToStart)
    {
        this.needToStart = needToStart;
    }

    public int getMinDeviceLevel()
    {
        return this.minDeviceLevel;
    }

    public void setMinDeviceLevel(int minDeviceLevel)
    {
        this.minDeviceLevel = minDeviceLevel;
    }

    public BundleConfigEntry()
    {
        this.name = "";
        this.adminOnly = false;
        this.needToStart = false;
        // DEVICE_LEVEL_UNKNOWN is 0, the lowest level, so by default an entry passes the level
        // test on every defined device level.
        this.minDeviceLevel = DEVICE_LEVEL_UNKNOWN;
        this.version = 1;
        this.langFilter = "";
    }


}
