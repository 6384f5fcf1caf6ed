package com.fenmenix.alkolarm.api.response;

/**
 * Description: This model is used in sign up via IMEI.<br>
 *
 */

public class SignUpViaIMEIResponse {

    public String Succesful;
}
