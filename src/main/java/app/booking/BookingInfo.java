/*
 * Parcelable holder for one booking's display fields, so a booking can travel between screens in
 * an Intent or Bundle. writeToParcel and readFromParcel must handle the fields in the same order
 * and with the same types. memo is set only through setMemo, not the full constructor, yet it is
 * still parcelled last.
 */
package app.booking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class BookingInfo implements Parcelable {

    private String phone;
    private String address;
    private String consumerName;
    private String service;
    private String startTime;
    private String endTime;
    private String buttonText;
    private String time;
    private String reportButtonText;
    private ArrayList<String> tags;
    private Double latitude;
    private Double longitude;
    /**
     * Values must be types that Parcel.writeMap can write, or parcelling fails.
     */
    private HashMap<String, Object> extras;
    private int progress;
    private int reportProgress;
    private int textColor;
    public String memo;

    /**
     * Returns this so the call can be chained after construction.
     */
    public BookingInfo setMemo(String memo) {
        this.memo = memo;
        return this;
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }
    
    public String getAddress() {
        return this.address;
    }

    public String getConsumerName() {
        return this.consumerName;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public String getService() {
        return this.service;
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getReportProgress() {
        return this.reportProgress;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getTime() {
        return this.time;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public String getReportButtonText() {
        return this.reportButtonText;
    }

    public HashMap<String, Object> getExtras() {
        return this.extras;
    }

    /**
     * The order is a contract with readFromParcel: a new field must go at the same position in
     * both methods. writeDouble unboxes latitude and longitude, so both must be non-null before
     * parcelling.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.consumerName);
        dest.writeString(this.phone);
        dest.writeString(this.service);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.buttonText);
        dest.writeString(this.time);
        dest.writeString(this.reportButtonText);
        dest.writeList(this.tags);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeMap(this.extras);
        dest.writeInt(this.progress);
        dest.writeInt(this.reportProgress);
        dest.writeInt(this.textColor);
        dest.writeString(this.memo);
    }

    public String getEndTime() {
        return this.endTime;
    }

    /**
     * The Parcelable contract requires this public static field named CREATOR; unparcelling goes
     * through it to the Parcel constructor.
     */
    public static final Parcelable.Creator<BookingInfo> CREATOR = new Parcelable.Creator<BookingInfo>() {
        public BookingInfo createFromParcel(Parcel source) {
            return new BookingInfo(source);
        }

        public BookingInfo[] newArray(int size) {
            return new BookingInfo[size];
        }
    };

    /**
     * Leaves every field null or 0. An instance built this way needs latitude and longitude set
     * before it can be written to a parcel.
     */
    public BookingInfo() {

    }

    /**
     * Takes every field except memo, which setMemo supplies.
     */
    public BookingInfo(String address, String consumerName, String phone, String service, 
            String startTime, String endTime, String buttonText, String time,
            String reportButtonText, ArrayList<String> tags, Double latitude, Double longitude,
            HashMap<String, Object> extras, int progress, int reportProgress, int textColor) {
        this.address = address;
        this.consumerName = consumerName;
        this.phone = phone;
        this.service = service;
        this.startTime = startTime;
        this.endTime = endTime;
        this.buttonText = buttonText;
        this.time = time;
        this.reportButtonText = reportButtonText;
        this.tags = tags;
        this.latitude = latitude;
        this.longitude = longitude;
        this.extras = extras;
        this.progress = progress;
        this.reportProgress = reportProgress;
        this.textColor = textColor;
    }

    public BookingInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromParcel(Parcel in) {
        this.address = in.readString();
        this.consumerName = in.readString();
        this.phone = in.readString();
        this.service = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.buttonText = in.readString();
        this.time = in.readString();
        this.reportButtonText = in.readString();
        this.tags = in.readArrayList(HashMap.class.getClassLoader());
        // readDouble returns a primitive, so after a round trip the coordinates are boxed values
        // and never null.
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.extras = in.readHashMap(HashMap.class.getClassLoader());
        this.progress = in.readInt();
        this.reportProgress = in.readInt();
        this.textColor = in.readInt();
        this.memo = in.readString();
    }
}
