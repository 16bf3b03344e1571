/*
 * Gson target for the month planner answer: a status string plus one MonthPlannerData under
 * "data", which is null when that key is absent.
 */
package in.daldaza.businessrover.models.monthplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MonthPlannerModel {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("data")
    @Expose
    private MonthPlannerData data;

    public String getStatus() {
        return status;
    }

    public MonthPlannerData getData() {
        return data;
    }
}
