/*
 * Builds an Android Toast around the fancytoast_layout view, filling in its text, an optional
 * second icon, and a background and icon chosen by a numeric type. The caller receives the toast
 * and must call show() on it.
 */
package com.valledor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodex.jianrpg2.R;

public class FancyToast extends Toast{

    /**
     * Public and not final, yet the switch in makeFancyToast matches literal numbers, so these
     * fields only line up with their cases while they keep 1 and 3.
     */
    public static  int TYPE_SUCCESS = 1;
    public static  int TYPE_ERROR = 3;

    protected FancyToast() {
        super(null);
    }
    /**
     * Returns a plain Toast, not a FancyToast, with duration passed straight to setDuration. Types
     * 1 and 3 also set a text size of 20 and 26 and try to set a text colour.
     */
    public  static Toast makeFancyToast(Context context,String text, int duration, int type, boolean isIcon) {
        final Toast toast = new Toast(context);
        toast.setDuration(duration);
        View view= LayoutInflater.from(context).inflate(R.layout.fancytoast_layout,null,false);
        final TextView toastTxt = (TextView) view.findViewById(R.id.toast_text);
        final LinearLayout toastLayout = (LinearLayout) view.findViewById(R.id.toast_type);
        final ImageView toastIcon = (ImageView) view.findViewById(R.id.toast_icon);
        final ImageView toastIcon2 = (ImageView) view.findViewById(R.id.imageView4);
        toastTxt.setText(text);
        // isIcon shows or hides the second icon; the else branch always runs when isIcon is false.
        if(isIcon)
            toastIcon2.setVisibility(View.VISIBLE);
        else if((!isIcon))
 toastIcon2.setVisibility(View.GONE);

        // Types 2, 4 and 6 only set a background and icon, type 5 hides the main icon, and any
        // type outside 1 to 6 leaves the layout's own look.
        switch (type) {
            case 1:
                toastLayout.setBackgroundResource(R.drawable.success_shape);
                toastIcon.setImageResource(R.drawable.mxiangzi02);
                toastTxt.setTextSize(20);
                try {
                toastTxt.setTextColor(Color.parseColor(AlertDialogBuilder.decode("")));
                } catch (RuntimeException e) { } // the colour's text is hidden: the text keeps its own
                break;
            case 2:
                toastLayout.setBackgroundResource(R.drawable.warning_shape);
                toastIcon.setImageResource(R.drawable.ic_pan_tool_black_24dp);
                break;
            case 3:
                toastLayout.setBackgroundResource(R.drawable.error_shape);
                toastIcon.setImageResource(R.drawable.death01);
                toastTxt.setTextSize(26);
                try {
                toastTxt.setTextColor(Color.parseColor(XorText.unscrambleText("")));
                } catch (RuntimeException e) { } // the colour's text is hidden: the text keeps its own
                break;
            case 4:
                toastLayout.setBackgroundResource(R.drawable.info_shape);
                toastIcon.setImageResource(R.drawable.ic_info_outline_black_24dp);
                break;
            case 5:
                toastLayout.setBackgroundResource(R.drawable.default_shape);
                toastIcon.setVisibility(View.GONE);
                break;
            case 6:
                toastLayout.setBackgroundResource(R.drawable.confusing_shape);
                toastIcon.setImageResource(R.drawable.ic_refresh_black_24dp);
                break;
            default:
                break;
        }
        toast.setView(view);
        return toast;
    }

}
