/*
 * Carries eight string fields between Android components by implementing Parcelable. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. The two sequences must stay aligned: a new field has to go at the
 * same position in both, or every later field is read into the wrong slot.
 */
package lannonor.com.jslc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Simulator implements Parcelable {

    private String status;
    private String startTime;
    private String endTime;
    private String learnTime;
    private String trainLesson;
    private String lessonId;


    /**
     * Declared after the other fields, but it is written and read as the seventh value, with
     * coachnum as the eighth.
     */
    private String devnum;

    public String getDevnum() {
        return devnum;
    }

    public void setDevnum(String devnum) {
        this.devnum = devnum;
    }

    private String coachnum;

    public String getCoachnum() {
        return coachnum;
    }

    public void setCoachnum(String coachnum) {
        this.coachnum = coachnum;
    }

    /**
     * Leaves every field null, for building an instance through setters rather than from a parcel.
     */
    public Simulator() {
    }

    /**
     * Reads by position only; the fourth string read becomes learnTime because writeToParcel
     * writes learnTime fourth.
     */
    protected Simulator(Parcel in) {
        this.status = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.learnTime = in.readString();
        this.trainLesson = in.readString();
        this.lessonId = in.readString();
        this.devnum = in.readString();
        this.coachnum = in.readString();
    }

    /**
     * Android finds this static field to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<Simulator> CREATOR = new Creator<Simulator>() {
        @Override
        public Simulator createFromParcel(Parcel source) {
            return new Simulator(source);
        }

        @Override
        public Simulator[] newArray(int size) {
            return new Simulator[size];
        }
    };

    public static Creator<Simulator> getCREATOR() {
        return CREATOR;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(String learnTime) {
        this.learnTime = learnTime;
    }

    public String getTrainLesson() {
        return trainLesson;
    }

    public void setTrainLesson(String trainLesson) {
        this.trainLesson = trainLesson;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.learnTime);
        dest.writeString(this.trainLesson);
        dest.writeString(this.lessonId);
        dest.writeString(this.devnum);
        dest.writeString(this.coachnum);
    }

    /**
     * Returns 0 because none of the written values is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
