package com.pelderix.alphadev.presentabsent.Extras;

import android.content.Context;
import android.widget.Toast;

public class Validator
{

    Context context;

    public Validator(Context context)
    {
        this.context = context;
    }

    // True when the field is filled, else a Toast that names it
    public boolean ValFieldNotEmpty(String value, String fieldName)
    {
        if(value.isEmpty())
        {
            Toast.makeText(context, fieldName + " can not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
