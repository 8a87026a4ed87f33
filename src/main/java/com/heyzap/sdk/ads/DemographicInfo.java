/*
 * Collects user attributes as lower-cased strings under fixed names. Each setter goes through put,
 * and toParams hands out a snapshot. Both are synchronized on the instance, so setters and readers
 * on different threads share one map.
 */
package com.heyzap.sdk.ads;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the app tells of its user; it goes with each exchange request.
 */
public final class DemographicInfo {

    public enum Gender {
        MALE, FEMALE, OTHER, UNKNOWN
    }

    public enum MaritalStatus {
        SINGLE, MARRIED, DIVORCED, WIDOWED, UNKNOWN
    }

    public enum EducationLevel {
        HIGH_SCHOOL, COLLEGE, BACHELORS, MASTERS, DOCTORATE, OTHER, UNKNOWN
    }

    private final Map<String, String> values = new HashMap<>();

    public final void setUserGender(final Gender gender) {
        put("gender", gender);
    }

    public final void setUserPostalCode(final String postalCode) {
        put("postal_code", postalCode);
    }

    public final void setUserHouseholdIncome(final int income) {
        put("household_income", income);
    }

    public final void setUserMaritalStatus(final MaritalStatus status) {
        put("marital_status", status);
    }

    public final void setUserEducationLevel(final EducationLevel level) {
        put("education_level", level);
    }

    public final void setUserBirthDate(final Date birthDate) {
        // %tF formats the date as yyyy-MM-dd. A null date stores the text null.
        put("birth_date", String.format(Locale.US, "%tF", birthDate));
    }

    private synchronized void put(final String name, final Object value) {
        // String.valueOf turns an enum into its name and null into the text null, and the result
        // is lower-cased with Locale.US. So Gender.FEMALE is stored as female, and an income of
        // 50000 as 50000. Setting a name again overwrites the earlier value.
        values.put(name, String.valueOf(value).toLowerCase(Locale.US));
    }

    /**
     * The values set so far, by name, for a request.
     */
    public final synchronized Map<String, String> toParams() {
        // Returns a copy, so later setters do not change a map already handed out.
        return new HashMap<>(values);
    }

}
