// Stand-in for com.google.android.gms.vision.barcode.Barcode (play-services-vision is not served for the
// support-library era): a decoded barcode, with the fields and value-format numbers of the real class.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int PHONE = 4;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;

    public int valueFormat;
    public String rawValue;
    public String displayValue;
    public Email email;
    public Phone phone;
    public Sms sms;
    public ContactInfo contactInfo;

    public static class Email {
        public String address;
        public String subject;
        public String body;
    }

    public static class Phone {
        public String number;
    }

    public static class Sms {
        public String message;
        public String phoneNumber;
    }

    public static class PersonName {
        public String formattedName;
    }

    public static class Address {
        public String[] addressLines;
    }

    public static class ContactInfo {
        public PersonName name;
        public String organization;
        public String title;
        public Phone[] phones;
        public Email[] emails;
        public Address[] addresses;
    }
}
