/*
 * Inflates its layout into itself to form one calendar grid cell, and exposes the day text plus
 * two indicators, a holiday label and a dot, which CalendarAdapter sets for each day.
 */
package calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.dangjib.cleaner.R;

public class CalendarCell extends LinearLayout {

    TextView dayText;
    TextView holidayText;
    ImageView dotView;


    public CalendarCell(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.b2_layout_calendar_cell, this, true);

        dayText = findViewById(R.id.tv_day);
        holidayText = findViewById(R.id.tv_holiday);
        dotView = findViewById(R.id.iv_sc_dot);
    }

    /**
     * Returns the displayed text, which may be empty or a label the adapter wrote, so it is not
     * always a number.
     */
    public String getDate() {
        return dayText.getText().toString();
    }

    public void setDate(int date) {
        if (date != 0) {
            dayText.setText(String.valueOf(date));
        } else {
            dayText.setText("");
        }
    }

    /**
     * State 0 hides both indicators, 1 shows only the dot, and 3 shows only the holiday label; any
     * other value leaves visibility as it was.
     */
    public void setHoliday(int isHoliday) {


        switch(isHoliday){
            case 0:
                holidayText.setVisibility(View.GONE);
                dotView.setVisibility(View.GONE);
                break;
            case 1:
                holidayText.setVisibility(View.GONE);
                dotView.setVisibility(View.VISIBLE);
                break;
            case 3:
                holidayText.setVisibility(View.VISIBLE);
                dotView.setVisibility(View.GONE);
                break;


        }
    }


}
