/*
 * Defines the status values and the result record that ad modules hand back when a load or show
 * step finishes. The shorter constructors fill the unused error and waterfall fields with
 * defaults.
 */
package com.dravaren.featurepack.advertisements;

public class AdUtilities
{
    // ***********************************************************************************
    // Enums

    public enum AdProcessStatus
    {
        AdLoadOk,
        AdLoadFail,
        AdShowStarted,
        AdShowEnded,
        AdShowFail
    }

    // ***********************************************************************************
    // Inner Classes

    public static class AdProcessInfo
    {
        // ***********************************************************************************
        // Members

        private AdProcessStatus status;
        private int errorCode;
        private String errorMessage;
        private String extraInfo;
        /**
         * The waterfall name and test name stay empty unless the six-argument constructor is used,
         * as the AppLovin load callbacks do.
         */
        private String waterfallName;
        private String waterfallTestName;

        // ***********************************************************************************
        // Constructors

        public AdProcessInfo(AdProcessStatus p_Status)
        {
            // Chains through the four- and six-argument constructors, so a bare status ends up
            // with error code 0 and all four strings empty.
            this(p_Status, 0, "", "");
        }

        public AdProcessInfo(AdProcessStatus p_Status, int p_ErrorCode, String p_ErrorMessage)
        {
            this(p_Status, p_ErrorCode, p_ErrorMessage, "");
        }

        public AdProcessInfo(AdProcessStatus p_Status, int p_ErrorCode, String p_ErrorMessage, String extraInfo)
        {
            this(p_Status, p_ErrorCode, p_ErrorMessage, extraInfo,"", "");
        }

        public AdProcessInfo(AdProcessStatus p_Status, int p_ErrorCode, String p_ErrorMessage, String p_ExtraInfo, String p_WaterfallName, String p_WaterfallTestName)
        {
            status = p_Status;
            errorCode = p_ErrorCode;
            errorMessage = p_ErrorMessage;
            extraInfo = p_ExtraInfo;
            waterfallName = p_WaterfallName;
            waterfallTestName = p_WaterfallTestName;
        }
    }
}
