package com.belriria.keeperclient.widget.phone;

/**
 * Told by {@link PhoneTextWatcher} after every edit of the phone field.
 */
public interface TextChangeCallback {

    /**
     * @param number             the typed number without spaces (empty when the field is empty)
     * @param isPhoneNumberValid whether that number is a mainland mobile number
     */
    void afterTextChanged(String number, boolean isPhoneNumberValid);
}
