/*
 * Applies a typeface and a device-dependent text size to one view, picking the phone or tablet
 * size through DeviceUtils and then branching on the widget type; a null view is ignored.
 */
package tv.obsavo.util;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public class ViewUtils {

	public static void setFont(View view,Typeface typeface, int fontSize_phone, int fontSize_tab) {

		if (view != null) {

			// Picks the size by device class; for example, arguments 14 and 18 give 14 on a phone
			// and 18 otherwise.
			int fontSize = DeviceUtils.isPhone() ? fontSize_phone : fontSize_tab;

			// Switch is checked before TextView because Switch is a TextView subclass and also
			// needs its switch typeface set.
			if(view instanceof Switch) {
				Switch switchView = (Switch)view;
				if(typeface != null) {
					switchView.setSwitchTypeface(typeface);
					switchView.setTypeface(typeface);
				}

				// Sizes are in dip, so the user's font scale setting does not enlarge them.
				switchView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			}
			else if (view instanceof TextView) {
                TextView textView = (TextView) view;
				if(typeface != null) {
					textView.setTypeface(typeface);
				}
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
            else if (view instanceof EditText) {
                EditText textView = (EditText) view;
				if(typeface != null) {
					textView.setTypeface(typeface);
				}
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
            else if (view instanceof Button) {
                Button button = (Button) view;
				if(typeface != null) {
					button.setTypeface(typeface);
				}

                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            }
		}
	}

}
