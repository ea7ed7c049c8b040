/*
 * Footer view for a list that shows one of four states by showing or hiding a progress bar, a text
 * view and the footer itself. Both constructors store the context and run init, which inflates the
 * layout into this view, finds the two children and starts in LOADING. setStatus records the state
 * and applies the visibilities, and getStatus returns the last value passed in.
 */
package net.ixleria.lib.ui.widget.listviewloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.ixleria.lib.ui.R;

/**
 * 自定义ListView尾部view对象，可显示不同的刷新状态界面
 *
 */
public class FooterView extends LinearLayout {
    /**
     * 状态:隐藏
     */
    public static final int HIDE = 0;
    /**
     * 状态:有数据，可点击加载更总
     */
    public static final int MORE = 1;
    /**
     * 状态:加载中
     */
    public static final int LOADING = 2;
    /**
     * 状态:无更多数据
     */
    public static final int NO_MORE = 3;

    private Context mContext;
    private ProgressBar progressBar;
    private TextView textView;
    private Button btn;
    /**
     * Holds whatever int was last passed to setStatus, including values outside HIDE to NO_MORE.
     */
    private int curStatus;

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public FooterView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_list_no_connect, this, true);
        progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
        textView = (TextView) findViewById(R.id.no_more_textView);
        // The children must be looked up before this call, because LOADING sets the progress bar's
        // visibility.
        setStatus(LOADING);
    }

    /**
     * 设置状态：LOADING-正在加载；MORE-加载更多；HIDE-隐藏；NO_MORE-没有更多数据
     */
    public void setStatus(int status) {
        curStatus = status;
        // An unknown status changes no visibility but is still stored in curStatus.
        switch (status) {
            case HIDE:
                // Only the footer is hidden here; the children keep their last visibility until
                // another state sets them again.
                setVisibility(View.GONE);
                break;
            case MORE:
                // Both children are hidden, so MORE shows only the rest of the inflated layout.
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
            case LOADING:
                progressBar.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
            case NO_MORE:
                progressBar.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                break;
        }
    }

    public int getStatus() {
        return curStatus;
    }
}
