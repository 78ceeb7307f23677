/*
 * Maps each supported region to a numeric code and a display name; fromCode finds a region by its
 * code and returns null for any code other than 0 to 3.
 */
package com.vellatro.kugotv.data.models;

public enum Region {
    EUROPE(0, "Europe"),
    CANADA(1, "Canada"),
    USA(2, "USA"),
    AUSTRALIA(3, "Australia");

    private int code;
    private String region;

    Region(int code, String region) {
        this.code = code;
        this.region = region;
    }

    public static Region fromCode(int code) {
        for (Region reg : values()) {
            if (reg.code == code) {
                return reg;
            }
        }
        return null;
    }

    public String getRegion() {
        return region;
    }

    public int getCode() {
        return code;
    }
}
