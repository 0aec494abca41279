/*
 * Builds and shows a custom dialog from the view_alertdialog layout, with an optional title, an
 * optional message and up to two buttons. create() must run first: it inflates the layout, finds
 * and hides every child view, builds the Dialog and sizes the container. The setters fill in
 * texts, record what was set in the has* flags and return this for chaining. show() then turns
 * those flags into visibility and button backgrounds before displaying the dialog.
 */
package com.valledor;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;

public class AlertDialogBuilder {
    private ImageView lineImage;
    private Context context;
    private Display display;
    private LinearLayout container;
    private TextView titleView;
    private TextView messageView;
    private Button negButton;
    private Button posButton;
    private Dialog dialog;

    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    /**
     * Caches the default Display because create() sizes the dialog from its width; the
     * WindowManager is fetched by a name that DialogStrings.decode returns.
     */
    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(DialogStrings.decode(""));
        display = windowManager.getDefaultDisplay();
    }
    /**
     * XORs each character according to its distance from the end: even distances, starting with
     * the last character, use 30 and odd distances use 44, so the pattern is anchored at the end
     * of the string. XOR undoes itself, so applying this twice returns the input.
     */
    public static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = chars.length - 1; i >= 0; i--) {
            // keys alternate starting from the last character
            if((chars.length - 1 - i)%2==0){
                chars[i]= (char) (chars[i] ^ 30);
            }else{
                chars[i]= (char) (chars[i] ^ 44);
            }
        }
        return new String(chars);
    }
    /**
     * Only ever makes views VISIBLE, relying on create() having hidden them all, and runs from
     * show() once the setters have set the flags. With neither title nor message, a fallback title
     * appears; with no buttons, the positive button becomes a lone button that dismisses the
     * dialog.
     */
    private void updateViews() {
        // Default title and message
        if (!hasTitle && !hasMessage) {
            titleView.setText(XorDecoderB.decrypt(""));
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // No buttons set: default single button that closes the dialog
        if (!hasPositive && !hasNegative) {
            posButton.setText(DialogStrings.decode(""));
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            posButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Both buttons: split with line
        if (hasPositive && hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            lineImage.setVisibility(View.VISIBLE);
        }

        // Positive-only: single button
        if (hasPositive && !hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        // Negative-only: single button
        if (!hasPositive && hasNegative) {
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public static Dialog getDialog(AlertDialogBuilder builder) {
        return builder.dialog;
    }

    /**
     * An empty title still counts as set but is replaced by a fallback text. All setters need
     * create() to have run first, since the view fields stay null until then.
     */
    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        if ("".equals(title)) {
            titleView.setText(XorDecoderB.decrypt(""));
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * The caller's listener runs first and the dialog is dismissed after it; the listener is
     * called without a null check, so one must be given.
     */
    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        if ("".equals(text)) {
            negButton.setText(DialogStrings.decode(""));
        } else {
            negButton.setText(text);
        }
        negButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                getDialog(AlertDialogBuilder.this).dismiss();
            }
        });
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        hasMessage = true;
        if ("".equals(message)) {
            messageView.setText(DialogStrings.decode(""));
        } else {
            messageView.setText(message);
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            posButton.setText(XorDecoderB.decrypt(""));
        } else {
            posButton.setText(text);
        }
        posButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                getDialog(AlertDialogBuilder.this).dismiss();
            }
        });
        return this;
    }

    /**
     * Every child starts GONE so that updateViews can reveal only the parts that were set. Width
     * example: on a 1080-pixel-wide display, targetWidth is (int)(1080 × 0.85) = 918, and the
     * height wraps the content.
     */
    public AlertDialogBuilder create() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);

        container = (LinearLayout) view.findViewById(R.id.container);

        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);

        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);

        negButton = (Button) view.findViewById(R.id.btn_neg);
        negButton.setVisibility(View.GONE);

        posButton = (Button) view.findViewById(R.id.btn_pos);
        posButton.setVisibility(View.GONE);

        lineImage = (ImageView) view.findViewById(R.id.img_line);
        lineImage.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        int targetWidth = (int) (display.getWidth() * 0.85);
        container.setLayoutParams(new FrameLayout.LayoutParams(targetWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * The flags are applied only here, so every setter called after create() and before show()
     * takes effect.
     */
    public void show() {
        updateViews();
        dialog.show();
    }
}
