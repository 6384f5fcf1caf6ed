/*
 * Maps numeric error codes returned by the server to English messages for display.
 */
package com.fenmenix.alkolarm.constant;

public class ErrorMessage {
    /**
     * Returns the message for a known code; any code not listed, including zero, yields null, so
     * callers must check before showing it.
     */
    public static String getErrorMessage(int n) {
        switch (n) {
            // The odd codes 803 to 811 share one wording with the code in parentheses, so the
            // messages can still be told apart.
            case 813:
                return "N\u200bo Access Token was sent in the request";
            case 803:
                return "U\u200bnauthorized Request(803)";
            case 805:
                return "U\u200bnauthorized Request(805)";
            case 807:
                return "U\u200bnauthorized Request(807)";
            case 809:
                return "U\u200bnauthorized Request(809)";
            case 811:
                return "U\u200bnauthorized Request(811)";
            case 810:
                return "A\u200bll field most be sent";
            case 815:
                return "A\u200b field is not set";
            case 806:
                return "I\u200bMEI Number is alrady taken";
            case 808:
                return "I\u200bMEI Number do alrady exist";
            case 801:
                return "V\u200berificationcode alrady taken";
            case 802:
                return "G\u200beoFenceId dosent exist";
            case 812:
                return "Invalid alarm configuration";
        }
        return null;
    }
}
