/*
 * Shared compile-time constants: a test switch, the base URL for API calls, and request and result
 * codes passed between screens.
 */
package com.fenmenix.alkolarm.constant;

public class Constant {


    public static final boolean testmode = false;

    public static final String STR_APP_URL_PREFIX = "https://www.tracking.example/api";


    public static final int TYPE_EDIT = 0x100;
    public static final int TYPE_ADD = 0x101;
    public static final int TYPE_PHOTO_PICK_FROM_CAMERA = 1;
    public static final int TYPE_PHOTO_PICK_FROM_FILE = 2;
    public static final int TYPE_RESULT_OK = 1;
    public static final int TYPE_RESULT_DELETE_OK = 0x11;

}
