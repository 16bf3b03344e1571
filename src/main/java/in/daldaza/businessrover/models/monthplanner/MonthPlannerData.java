/*
 * Wraps a month response: the planner array is parsed into DatePlanner objects, not MonthPlanner,
 * and the dates array into plain strings.
 */
package in.daldaza.businessrover.models.monthplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.daldaza.businessrover.models.dateplanner.DatePlanner;

import java.util.List;

@SuppressWarnings("unused")
public class MonthPlannerData {

    @SerializedName("planner")
    @Expose
    private List<DatePlanner> planner = null;
    /**
     * Stays null, not empty, when the dates key is absent, as does planner; check both before use.
     */
    @SerializedName("dates")
    @Expose
    private List<String> dates = null;

    public List<DatePlanner> getPlanner() {
        return planner;
    }

    public void setPlanner(List<DatePlanner> planner) {
        this.planner = planner;
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

}
