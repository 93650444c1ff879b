/*
 * Launch screen that holds back WebActivity until the user gives one-time privacy consent. On
 * create it reads a boolean flag from private shared preferences. When the flag is absent or true,
 * it builds a title, a message with a tappable policy link and a rounded white background, then
 * shows a consent dialog; accepting stores the flag as false, opens WebActivity and finishes,
 * while refusing only finishes. Later launches wait two seconds on the shared handler before
 * opening WebActivity, and onDestroy clears that handler.
 */
package com.by.listing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    /**
     * Opened with ACTION_VIEW when the policy link inside the dialog message is tapped.
     */
    private final String YsUrl = "https://policy.example/privacy";
    /**
     * Shared by the delayed launch in isFirstStart and the cleanup in onDestroy, so pending work
     * can be cancelled.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, so a delayed WebActivity start cannot fire
        // after this activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public void isFirstStart() {
        final SharedPreferences sharedPreferences = getSharedPreferences("NB_First_START", MODE_PRIVATE);
        // The default of true makes a missing key, as on a fresh install, count as a first start.
        boolean firstStart = sharedPreferences.getBoolean("FIRST_START", true);
        if (firstStart) {
            //标题
            TextView title = new TextView(this);
            title.setText(Html.fromHtml("<font color='#008b8b'>隐私协议</font>"));
            title.setPadding(0, 30, 0, 15);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);

            //提示
            String tips = "请务必仔细阅读";
            SpannableStringBuilder span = new SpannableStringBuilder(tips);
            SpannableString ys = new SpannableString("《隐私政策》");
            // The link covers the whole policy label, from 0 to its length, and opens YsUrl.
            ys.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YsUrl));
                    startActivity(intent);
                }
            }, 0, ys.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ys.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, ys.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//修改颜色
            span.append(ys);
            span.append("如果您同意该协议，请点击“同意”按钮，开始接受我们的服务");

            //内容
            TextView msg = new TextView(this);
            // ClickableSpan only receives taps when the TextView has a link movement method.
            msg.setMovementMethod(LinkMovementMethod.getInstance());
            msg.setText(span);
            msg.setPadding(40, 0, 40, 0);
            msg.setTextSize(16);
            msg.setLineSpacing(8, 1);    //行间距
            msg.setTextColor(Color.parseColor("#5C5C5C"));

            //设置弹窗背景
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);  //矩形
            gradientDrawable.setCornerRadius(30f);  //圆角弧度
            gradientDrawable.setColor(Color.WHITE);  //背景白色

            showDig(title, msg, sharedPreferences, gradientDrawable);
        }else {
            sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
            // After 2000 ms WebActivity starts and this screen finishes, unless onDestroy has
            // already removed the callback.
            handler.postDelayed(() -> {
                startActivity(new Intent(this, WebActivity.class));
                finish();
            }, 2000);
        }
    }

    /**
     * Simpler consent dialog with no checkbox: it cannot be cancelled, and its agree button stores
     * the flag and proceeds at once.
     */
    private void showDig1(TextView title, TextView msg, SharedPreferences sharedPreferences , GradientDrawable gradientDrawable) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title)
                .setView(msg)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
                    startActivity(new Intent(this, WebActivity.class));    //跳转WebActivity
                    finish();
                })
                .setNeutralButton("拒绝", (dialog, which) -> finish());   //不同意协议退出应用
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.show();
    }

    private void showDig(TextView title, TextView msg, SharedPreferences sharedPreferences, GradientDrawable gradientDrawable) {
        // A one-element array lets the listener change the state. It also sets the checkbox's
        // initial state, so the box starts unticked.
        final boolean[] checkedItems = {false};
        String[] items = {"同意隐私协议"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(title)
                .setView(msg)
                .setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        // Only one item exists, so which is always 0.
                        checkedItems[0] = isChecked;
                    }
                })
                .setNeutralButton("拒绝", (dialog, which) -> finish());   //不同意协议退出应用
        AlertDialog dialog = builder.create();
        // The button gets no listener here; a view click listener is attached in onShow instead.
        // The dialog's own button handling would dismiss it on every click, even while consent is
        // unticked.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dia) {
                // getButton is read in onShow because the positive button only exists once the
                // dialog has been shown.
                Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, tapping 确定 with the box unticked shows a toast and leaves
                        // the dialog open. Ticking it first stores the flag, opens WebActivity,
                        // dismisses the dialog and finishes.
                        if (checkedItems[0]){
                            sharedPreferences.edit().putBoolean("FIRST_START", false).apply();
                            startActivity(new Intent(MainActivity.this, WebActivity.class));    //跳转WebActivity
                            dialog.dismiss();
                            MainActivity.this.finish();
                        }else {
                            Toast.makeText(MainActivity.this, "请先同意隐私协议", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // The window is available after create, so the 30-pixel rounded white drawable replaces
        // the default dialog background before show.
        dialog.getWindow().setBackgroundDrawable(gradientDrawable);
        dialog.show();
    }
}
