package com.jalvinor.zhang.calligraphy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * State view laid over a list: loading, a message, or the no-permission message with its button.
 * Hidden once the list has data.
 */
public class LoadingView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView tipView;
    private final Button button;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        tipView = new TextView(context);
        tipView.setTextColor(Color.GRAY);
        tipView.setTextSize(16);
        tipView.setGravity(Gravity.CENTER);
        button = new Button(context);
        button.setText("去授权");
        addView(progressBar);
        addView(tipView);
        addView(button);
        showLoading();
    }

    public void showLoading() {
        show(true, "正在加载", false);
    }

    public void showTip(String tip) {
        show(false, tip, false);
    }

    /**
     * The no-permission message with the button set by setBtnClickListener.
     */
    public void showNoPermission() {
        show(false, "需要存储权限才能查看已下载的字体", true);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setBtnClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    private void show(boolean loading, String tip, boolean withButton) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        tipView.setText(tip);
        button.setVisibility(withButton ? VISIBLE : GONE);
    }
}
