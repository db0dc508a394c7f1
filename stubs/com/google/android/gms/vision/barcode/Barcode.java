/*
 * Stand-in for Google Play services vision (com.google.android.gms.vision.barcode.Barcode), which is not served:
 * a code of some format (QR_CODE...) as BarcodeDetector finds it before the camera and the QR screen hands it back
 * (Parcelable extra "barcode_data"). Only the members the app uses.
 */
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int PHONE = 4;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;
    public static final int DRIVER_LICENSE = 12;

    public static class ContactInfo { public String title; }
    public static class Email { public String address; }
    public static class Phone { public String number; }
    public static class Sms { public String message; }
    public static class UrlBookmark {
        public String url;
        @Override public String toString() { return String.valueOf(url); }
    }
    public static class WiFi { public String ssid; }
    public static class GeoPoint { public double lat; public double lng; }
    public static class CalendarEvent { public String description; }
    public static class DriverLicense { public String licenseNumber; }

    public int format;
    public int valueFormat;
    public String rawValue;
    public String displayValue;
    public ContactInfo contactInfo = new ContactInfo();
    public Email email = new Email();
    public Phone phone = new Phone();
    public Sms sms = new Sms();
    public UrlBookmark url = new UrlBookmark();
    public WiFi wifi = new WiFi();
    public GeoPoint geoPoint = new GeoPoint();
    public CalendarEvent calendarEvent = new CalendarEvent();
    public DriverLicense driverLicense = new DriverLicense();

    public Barcode() {
    }

    /** a code of a format read as plain text or URL (the value is both raw and display value) */
    public Barcode(int format, int valueFormat, String value) {
        this.format = format;
        this.valueFormat = valueFormat;
        this.rawValue = value;
        this.displayValue = value;
        if (valueFormat == URL) url.url = value;
    }

    protected Barcode(Parcel in) {
        format = in.readInt();
        valueFormat = in.readInt();
        rawValue = in.readString();
        displayValue = in.readString();
        contactInfo.title = in.readString();
        email.address = in.readString();
        phone.number = in.readString();
        sms.message = in.readString();
        url.url = in.readString();
        wifi.ssid = in.readString();
        geoPoint.lat = in.readDouble();
        geoPoint.lng = in.readDouble();
        calendarEvent.description = in.readString();
        driverLicense.licenseNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(format);
        out.writeInt(valueFormat);
        out.writeString(rawValue);
        out.writeString(displayValue);
        out.writeString(contactInfo.title);
        out.writeString(email.address);
        out.writeString(phone.number);
        out.writeString(sms.message);
        out.writeString(url.url);
        out.writeString(wifi.ssid);
        out.writeDouble(geoPoint.lat);
        out.writeDouble(geoPoint.lng);
        out.writeString(calendarEvent.description);
        out.writeString(driverLicense.licenseNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
