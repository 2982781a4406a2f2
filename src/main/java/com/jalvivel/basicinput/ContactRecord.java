/*
 * Holds a contact's display name and phone number as an immutable pair; the constructor rejects
 * null for either with a NullPointerException.
 */
package com.jalvivel.basicinput;

import java.util.Objects;

public final class ContactRecord {
    private final String displayName;
    private final String phoneNumber;

    public ContactRecord(String displayName, String phoneNumber) {
        this.displayName = Objects.requireNonNull(displayName, "displayName");
        this.phoneNumber = Objects.requireNonNull(phoneNumber, "phoneNumber");
    }

    public String getDisplayName() { return displayName; }

    public String getPhoneNumber() { return phoneNumber; }
}
