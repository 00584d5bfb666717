/*
 * A date-picker dialog that opens on the current date and, when the user picks a date, writes it
 * as day/month/year into the edt_dob view of the host activity.
 */
package talents.learnearn.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import talents.learnearn.R;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        TextView editText_dob = (TextView) getActivity().findViewById(R.id.edt_dob);
        // The date is read back from the picker view, not from the callback arguments; the month
        // is zero-based, so index 2 is shown as 3.
        editText_dob.setText(view.getDayOfMonth() + "/" + (view.getMonth() + 1) + "/" + view.getYear());

    }
}
