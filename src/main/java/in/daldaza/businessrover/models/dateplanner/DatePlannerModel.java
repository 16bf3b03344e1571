/*
 * Gson target for the date planner answer: a status string plus one DatePlannerData under "data",
 * which is null when that key is absent.
 */
package in.daldaza.businessrover.models.dateplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class DatePlannerModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private DatePlannerData data;

    public String getStatus() {
        return status;
    }

    public DatePlannerData getData() {
        return data;
    }
}
