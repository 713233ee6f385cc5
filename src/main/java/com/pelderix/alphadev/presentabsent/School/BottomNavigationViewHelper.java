/*
 * A static helper that SchoolHome and Attendance call on their bottom bar before marking their own
 * item.
 */
package com.pelderix.alphadev.presentabsent.School;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper
{

    // Every item keeps its label and nothing shifts
    public static void disableShiftMode(BottomNavigationView view)
    {
        // LABELED shows every label; the default shows only the selected item's label once the bar
        // has more than three items.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
