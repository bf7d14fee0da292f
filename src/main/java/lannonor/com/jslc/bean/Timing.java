/*
 * Holds fifteen string fields describing one record and implements Parcelable so it can travel in
 * a Parcel between Android components. writeToParcel writes every field in one fixed order, and
 * the protected Parcel constructor, invoked through CREATOR, reads them back in that same order.
 * Nothing validates the fields, so any of them may be null; writeString and readString carry nulls
 * through unchanged.
 */
package lannonor.com.jslc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Timing implements Parcelable {

    /**
     * Every field stays null until a setter or the Parcel constructor assigns it.
     */
    private String studentId;
    private String stunum;
    private String inscode;
    private String companyId;
    private String name;
    private String personNum;
    private String cartype;
    private String status;
    private String pic;
    private String signMsg;
    private String remark;
    private String k2Xslcs;
    private String k3Xslcs;
    private String learnTime2;
    private String learnTime3;

    /**
     * Used when a record is filled field by field through setters.
     */
    public Timing() {
    }


    /**
     * The reads mirror writeToParcel one for one, fifteen strings in total. If two writes were
     * swapped, say k2Xslcs and k3Xslcs, each value would come back in the other field with no
     * error, since both are plain strings.
     */
    protected Timing(Parcel in) {
        this.studentId = in.readString();
        this.stunum = in.readString();
        this.inscode = in.readString();
        this.companyId = in.readString();
        this.name = in.readString();
        this.personNum = in.readString();
        this.cartype = in.readString();
        this.status = in.readString();
        this.pic = in.readString();
        this.signMsg = in.readString();
        this.remark = in.readString();
        this.k2Xslcs = in.readString();
        this.k3Xslcs = in.readString();
        this.learnTime2 = in.readString();
        this.learnTime3 = in.readString();
    }

    public String getStunum() {
        return stunum;
    }

    public void setStunum(String stunum) {
        this.stunum = stunum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getLearnTime2() {
        return learnTime2;
    }

    public void setLearnTime2(String learnTime2) {
        this.learnTime2 = learnTime2;
    }

    public String getLearnTime3() {
        return learnTime3;
    }

    public void setLearnTime3(String learnTime3) {
        this.learnTime3 = learnTime3;
    }

    public String getK2Xslcs() {
        return k2Xslcs;
    }

    public void setK2Xslcs(String k2Xslcs) {
        this.k2Xslcs = k2Xslcs;
    }

    public String getK3Xslcs() {
        return k3Xslcs;
    }

    public void setK3Xslcs(String k3Xslcs) {
        this.k3Xslcs = k3Xslcs;
    }

    /**
     * Android looks up this public static field by name to rebuild a Timing from a parcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<Timing> CREATOR = new Creator<Timing>() {
        @Override
        public Timing createFromParcel(Parcel source) {
            return new Timing(source);
        }

        @Override
        public Timing[] newArray(int size) {
            return new Timing[size];
        }
    };

    /**
     * Returns the same object as the CREATOR field.
     */
    public static Creator<Timing> getCREATOR() {
        return CREATOR;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getInscode() {
        return inscode;
    }

    public void setInscode(String inscode) {
        this.inscode = inscode;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSignMsg() {
        return signMsg;
    }

    public void setSignMsg(String signMsg) {
        this.signMsg = signMsg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * flags is ignored. The write sequence must match the read sequence in the Parcel constructor,
     * starting with studentId and ending with learnTime3 as the fifteenth value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.studentId);
        dest.writeString(this.stunum);
        dest.writeString(this.inscode);
        dest.writeString(this.companyId);
        dest.writeString(this.name);
        dest.writeString(this.personNum);
        dest.writeString(this.cartype);
        dest.writeString(this.status);
        dest.writeString(this.pic);
        dest.writeString(this.signMsg);
        dest.writeString(this.remark);
        dest.writeString(this.k2Xslcs);
        dest.writeString(this.k3Xslcs);
        dest.writeString(this.learnTime2);
        dest.writeString(this.learnTime3);
    }

    /**
     * Returns 0 because no field holds a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
