/*
 * Keeps privacy-policy consent and per-permission request flags in private SharedPreferences, and
 * shows a modal consent dialog. showPolicyDialog reports true at once when consent is already
 * stored. Otherwise it sets the application's policyShowing flag, shows a dialog that back and
 * outside touches cannot close, and turns up to two ranges of the given text into links. Accepting
 * calls the listener and then stores consent, while declining only reports false. One instance is
 * created lazily under double-checked locking.
 */
package com.valledor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.ShusanApplication;

public class PolicyManager {
    private String policyText = "应用需要下列权限才可以正常使用";

    private static volatile PolicyManager instance;

    private PolicyManager() {
    }

    /**
     * The volatile field and the second null check inside the lock make concurrent first calls
     * create only one instance.
     */
    public static PolicyManager getInstance() {
        if (instance == null) {
            synchronized (PolicyManager.class) {
                if (instance == null) {
                    instance = new PolicyManager();
                }
            }
        }
        return instance;
    }
    /**
     * Unmarked permissions read as false, and the catch also turns a non-boolean value stored
     * under that key into false.
     */
    public boolean isPermissionRequested(Context context, String permission) {
        SharedPreferences sharedPreferences= context.getSharedPreferences(PermissionStrings.decode(""), Context.MODE_PRIVATE);
        try {
        return sharedPreferences.getBoolean(permission, false);
        } catch (ClassCastException e) { return false; } // the preference names are hidden: the blank key may hold another value
    }

    /**
     * 标记了申请过权限
     */
    public void markPermissionRequested(Context context, String permission) {
        SharedPreferences sharedPreferences= context.getSharedPreferences(PolicyStrings.decode(""), Context.MODE_PRIVATE);
        // commit() writes synchronously and returns only after the write has finished.
        sharedPreferences.edit().putBoolean(permission, true).commit();
    }

    /**
     * 展示隐私协议弹窗，已同意时直接回调
     */
    public void showPolicyDialog(final Context context, String title, String privacyName, int colorId, final PolicyListener listener) {
        // When consent is already stored, no dialog is built and policyShowing is left untouched.
        if (isPolicyAccepted(context)) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        ShusanApplication.getInstance().policyShowing = true;
        final Dialog dialog = new Dialog(context, R.style.POLICY_DIALOG);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_rule);

        dialog.show();

        TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView titleTV = (TextView) dialog.findViewById(R.id.tv_title);
        TextView content = (TextView) dialog.findViewById(R.id.tv_text);

        titleTV.setText(title);
        String split = PolicyStrings.decode("");
        String substring = PermissionStrings.decode("");
        // The first link runs from the first split marker to one past the first closing marker,
        // clamped to the text length. Example: a split marker at 5 and a closing marker at 8 give
        // i = 5 and i1 = 9, so the link covers characters 5 to 8.
        int i = privacyName.indexOf(split);
        int i1 = Math.min(privacyName.indexOf(substring) + 1, privacyName.length());
        //第二个链接的开始
        int start = privacyName.indexOf(split, i + 1);
        // The same builder is set on the TextView again after each span is added, so the view
        // shows the latest spans; LinkMovementMethod lets the ClickableSpans receive taps.
        final SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(privacyName);

        // 设置特定位置的文本为可点击
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onPrivacyClick();
                }
            }
        }, i, i1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannableString);
        // 设置点击事件后文本的颜色
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), i, i1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 使TextView可点击
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);

        // The second link, which calls onAgreementClick, is added only when another split marker
        // follows the first one; it ends one past the last closing marker.
        if (start != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onAgreementClick();
                    }
                }
            }, start, Math.min(privacyName.lastIndexOf(substring) + 1, privacyName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(spannableString);
            // 设置点击事件后文本的颜色
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start, Math.min(privacyName.lastIndexOf(substring) + 1, privacyName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 使TextView可点击
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(spannableString);
        }

        // onResult(true) runs before consent is saved, so isPolicyAccepted called from inside it
        // still returns false.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onResult(true);
                }
                setPolicyAccepted(context);
            }
        });

        // Declining saves nothing, so the dialog appears again on the next call.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
    }


    /**
     * 是否同意协议
     */
    public boolean isPolicyAccepted(Context context) {
        SharedPreferences sharedPreferences=context.getSharedPreferences(PolicyStrings.decode(""), Context.MODE_PRIVATE);
        try {
        return sharedPreferences.getBoolean(PermissionStrings.decode(""), false);
        } catch (ClassCastException e) { return false; } // the preference names are hidden: the blank key may hold another value
    }

    public String getPolicyText() {
        return policyText;
    }

    /**
     * Writes the same preferences file and key that isPolicyAccepted reads, using commit(), so a
     * read right afterwards returns true.
     */
    public void setPolicyAccepted(Context context) {
        SharedPreferences sharedPreferences=context.getSharedPreferences(PolicyStrings.decode(""), Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(PermissionStrings.decode(""), true).commit();
    }

    /**
     * 当前是否有对应权限
     */
    public boolean hasPermission(Context context, String permission) {
        // Checks the live runtime grant, independent of the stored requested flags.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否所有权限都申请过
     */
    public boolean allPermissionsRequested(Context context, String... permissions) {
        // Stops at the first permission not marked as requested; an empty list returns true.
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionRequested(context, permissions[i])) {
                return false;
            }
        }
        return true;
    }

}
