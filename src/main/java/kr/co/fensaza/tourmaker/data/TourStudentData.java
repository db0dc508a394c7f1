/*
 * Holds one learner row as Gson maps it from JSON: name, id, department, position and the
 * user_del_yn flag. It also has a local studying flag that has no JSON key of its own. The
 * SearchType constants repeat the JSON keys of the searchable fields.
 */
package kr.co.fensaza.tourmaker.data;

import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TourStudentData implements Serializable{

    @StringDef({SEARCH_DEPART,SEARCH_NAME,SEARCH_POSITION,SEARCH_ID})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchType{
    }

    public static final String SEARCH_DEPART = "depart_nm";
    public static final String SEARCH_NAME = "user_nm";
    public static final String SEARCH_POSITION = "position_nm";
    public static final String SEARCH_ID = "user_id";


    @SerializedName("user_nm")
    public String name;

    @SerializedName("user_id")
    public String id;

    @SerializedName("depart_nm")
    public String depart;

    @SerializedName("position_nm")
    public String position;

    @SerializedName("user_del_yn")
    public String userDeleteYn;

    public boolean studying;

    public String getDepart() {
        return depart;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    /**
     * True only for "Y" or "y" in user_del_yn; null and any other value give false.
     */
    public boolean isDeletable() {
        return "Y".equals(userDeleteYn) || "y".equals(userDeleteYn);
    }

    public boolean isStudying() {
        return studying;
    }

    /**
     * Takes the raw flag text and does not convert it from a boolean, so callers must pass "Y" or
     * "y" for isDeletable to return true.
     */
    public void setDeletable(String deletable) {
        this.userDeleteYn = deletable;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStudying(boolean studying) {
        this.studying = studying;
    }
}
