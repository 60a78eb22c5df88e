/*
 * Reads the default overview logo, default image and default event timetable image from FairData's
 * appConfig properties. FairData.getInstance() must be non-null here, since unlike LCIDString
 * there is no null check before appConfig is read.
 */
package com.calterix.android.meplan.data;

public class CIData {
    public static String getDefaultOverviewLogo() {
        FairData fairData = FairData.getInstance();

        return fairData.appConfig.getProperty("DEFAULT-OVERVIEWLOGO");
    }

    public static String getDefaultImage() {
        FairData fairData = FairData.getInstance();

        return fairData.appConfig.getProperty("DEFAULT-IMAGE");
    }


    public static String getDefaultTimeTableImage() {
        FairData fairData = FairData.getInstance();

        return fairData.appConfig.getProperty("DEFAULT-EVENTTIMETABLE");
    }
}
