/*
 * Wraps the JSON planner array as a list of DatePlanner entries; when the key is missing the list
 * stays null, not empty, so callers must check before iterating.
 */
package in.daldaza.businessrover.models.dateplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class DatePlannerData {

    @SerializedName("planner")
    @Expose
    private List<DatePlanner> planner = null;

    public List<DatePlanner> getPlanner() {
        return planner;
    }

    public void setPlanner(List<DatePlanner> planner) {
        this.planner = planner;
    }

}
