/*
 * Shows a month calendar with the days that have planner entries marked in red, and a list of
 * planner entries below it. setCurrentDate selects today and loads that month, and a month change
 * selects the date the calendar passes and reloads. Tapping a day loads only that day's entries
 * into the same list. Both requests send the stored user id and a yyyy-MM-dd date, and only
 * answers with status "1" change the screen, while failures are only logged. A month answer
 * refreshes both the red markers and the list, and a day answer replaces only the list.
 */
package in.daldaza.businessrover.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import in.daldaza.businessrover.R;
import in.daldaza.businessrover.adapters.PlannerAdapter;
import in.daldaza.businessrover.base.BaseActivity;
import in.daldaza.businessrover.models.dateplanner.DatePlanner;
import in.daldaza.businessrover.models.dateplanner.DatePlannerModel;
import in.daldaza.businessrover.models.monthplanner.MonthPlannerData;
import in.daldaza.businessrover.models.monthplanner.MonthPlannerModel;
import in.daldaza.businessrover.retrofit.APIService;
import in.daldaza.businessrover.retrofit.ServiceGeneratorWithToken;
import in.daldaza.businessrover.utilities.Constants;
import in.daldaza.businessrover.utilities.EventDecorator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlannerActivity extends BaseActivity implements OnDateSelectedListener, OnMonthChangedListener {
    private MaterialCalendarView calendarView;
    private RecyclerView recyclerView;
    private TextView noView;
    private LinearLayoutManager llm;
    /**
     * Replaced by a new PlannerAdapter each time an answer carries entries.
     */
    private PlannerAdapter adapter;
    private String TAG=PlannerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planner);
        initUi();
        setActions();
        setCurrentDate();

    }

    private void initUi() {
        calendarView = findViewById(R.id.calendarView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        noView=findViewById(R.id.noView);
    }


    private void setActions() {
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
    }

    private void setCurrentDate() {
        // Today must be selected first, because monthPlannerApi reads the selected date to choose
        // the month it requests.
        calendarView.setSelectedDate(Calendar.getInstance());
        Log.e(TAG, "current date::" + Constants.sdfDateView.format(calendarView.getSelectedDate().getDate()));
        monthPlannerApi();

    }

    private void monthPlannerApi() {
        // Formatted with Locale.US so the zero-padded year-month-day digits stay ASCII whatever
        // the device locale is.
        String date=new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarView.getSelectedDate().getDate());
        APIService apiService =
                ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<MonthPlannerModel> call = apiService.get_monthplanner(getPref("_userid", 0),date);

        call.enqueue(new Callback<MonthPlannerModel>() {
            @Override
            public void onResponse(Call<MonthPlannerModel> call, Response<MonthPlannerModel> response) {
                // Only a body with status "1" is used. A non-2xx answer has a null body and is
                // ignored, which leaves the previous markers and list in place.
                if(response!=null){
                    MonthPlannerModel model= response.body();
                    if(model!=null && model.getStatus().equals("1")){
                        setData(model.getData());

                    }
                }

            }

            @Override
            public void onFailure(Call<MonthPlannerModel> call, Throwable t) {
                // A failure leaves the screen as it was and only its message is logged.
                Log.e(TAG,t.getMessage());
            }
        });

    }


    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        // Every call requests that day's entries, whether the day was selected or deselected,
        // because the selected flag is not checked.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getDate());

        Log.e(TAG, "date::" + formattedDate);
        datePlannerAPI(formattedDate);

    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // The passed date becomes the selection before the request, because monthPlannerApi takes
        // its month from the selection and not from this argument.
        calendarView.setSelectedDate(date);
        monthPlannerApi();

    }

    /**
     * The markers are refreshed first, and then the list shows the month's entries, or the empty
     * view when there are none.
     */
    private void setData(MonthPlannerData data) {

        setDates(data.getDates());

        List<DatePlanner> planner = data.getPlanner();
        if (planner.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noView.setVisibility(View.GONE);
            setAdapter(planner);
        } else {
            recyclerView.setVisibility(View.GONE);
            noView.setVisibility(View.VISIBLE);

        }
    }

    private void setDates(List<String> dates) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<CalendarDay> calendarDayList = new ArrayList<>();
        Date date = new Date();
        // Each string is parsed as yyyy-MM-dd. An unparsable one is printed, and the previously
        // parsed date (or the current time if it is the first) is added again in its place.
        for (String day : dates) {
            try {
                date = formatter.parse(day);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendarDayList.add(CalendarDay.from(date));
        }
        Log.e(TAG, "calendar" + calendarDayList);
        // The earlier month's decorator is dropped, so only the days of this answer stay marked.
        calendarView.removeDecorators();
        calendarView.addDecorator(new EventDecorator(Color.RED, calendarDayList));

    }

    private void setAdapter(List<DatePlanner> planner) {
        // A fresh adapter is built for each list instead of the old one being updated.
        adapter = new PlannerAdapter(this, planner);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches one day's entries and, like setData, shows them or the empty view without touching
     * the calendar markers. Statuses other than "1" and failures leave the list as it was.
     */
    private void datePlannerAPI(String date) {
        APIService apiService =
                ServiceGeneratorWithToken.createService(APIService.class, this);
        Call<DatePlannerModel> call = apiService.get_dateplanner(getPref("_userid", 0),date);

        call.enqueue(new Callback<DatePlannerModel>() {
            @Override
            public void onResponse(Call<DatePlannerModel> call, Response<DatePlannerModel> response) {
                if(response!=null){
                    DatePlannerModel model= response.body();
                    if(model!=null && model.getStatus().equals("1")){
                        // This day's entries replace whatever the month answer or an earlier tap
                        // had put in the list.
                        List<DatePlanner> planner = model.getData().getPlanner();

                        if (planner.size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noView.setVisibility(View.GONE);
                            setAdapter(planner);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            noView.setVisibility(View.VISIBLE);

                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<DatePlannerModel> call, Throwable t) {
                Log.e(TAG,t.getMessage());
            }
        });

    }

}
