/*
 * Holds the fields of an account update, filled through setters because the fields are private;
 * Gson serializes the fields themselves.
 */
package com.fenmenix.alkolarm.struct.api;

/**
 * Request body of /updateAccountSettings; Gson sends each field under its own name.
 */
public class UpdateAccountApiStruct {
    private String Name;
    private String Email;
    private String PhoneNumber;
    private String Password;
    /**
     * A field whose setter is never called stays null, such as the password when only profile data
     * changes.
     */
    private Notifications Notifications;

    public void setName(String name) {
        Name = name;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setNotifications(Notifications notifications) {
        Notifications = notifications;
    }
}
