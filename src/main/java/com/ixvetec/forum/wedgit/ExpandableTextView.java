/*
 * Shows a text child cut to maxLines, with a button that expands it to full height and back.
 * setText flags a remeasure, and the next onMeasure measures the text with no line limit. Only
 * when it has more than maxLines lines does onMeasure store the full text height, clamp the lines
 * while collapsed, show the button and store the collapsed height. A click on the text or the
 * button flips the state and runs ExpandAnimation, which steps the layout height and the text's
 * maximum height between the two values while raising the text's alpha to 1. setTextWithState
 * keeps each position's state in a caller-owned SparseBooleanArray so list rows that get reused
 * show the right state.
 */
package com.ixvetec.forum.wedgit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetec.forum.R;

/**
 * 是一个可展开的TextView控件，它封装了TextView的基本功能，并增加了点击展开和收缩的功能。
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    /** 设置动画时长，单位是毫秒，默认是300 */
    private int animDuration;
    /** 设置收缩时的行数，默认是8行 */
    private int maxLines;
    /** 透明度变化范围，0-1 */
    private float alphaValue;
    /** 提供一个回调，用来通知外面展开或收缩操作 */
    private OnExpandStateChangeListener listener;

    //为true时处于收缩状态,默认收缩
    private boolean collapsed = true;
    //需要再二次测量
    private boolean needRemeasure;
    //收缩的高度
    private int collapsedHeight;
    //全文高度
    private int fullTextHeight;
    //控件高度与文本高度之差
    private int paddingOffset;

    /**
     * True from a click until the animation ends; while it is set, onInterceptTouchEvent takes
     * every touch away from the children.
     */
    private boolean animating;
    /**
     * Caller-owned map from list position to collapsed flag; null until setTextWithState, then
     * written on every toggle.
     */
    private SparseBooleanArray checkedStates;
    private int position;

    protected TextView contentText;
    protected ImageButton expandButton;
    private Drawable expandDrawable;
    private Drawable collapseDrawable;

    private static final String TAG = ExpandableTextView.class.getSimpleName();

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // The button is made visible only when the text exceeds maxLines, so clicks on short text
        // do nothing.
        if (expandButton.getVisibility() != View.VISIBLE) {
            return;
        }
        //改变展开状态
        collapsed = !collapsed;
        //改变按钮状态
        expandButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        //处理保存状态
        if (checkedStates != null) {
            checkedStates.put(position, collapsed);
        }
        //执行动画
        animating = true;
        //创建动画
        Animation animation;
        //收缩
        if (collapsed) {
            //从传输的this变化到收缩
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else {
            //从传输的this变化到全部显示
            animation = new ExpandAnimation(this, getHeight(), getHeight() + fullTextHeight - contentText.getHeight());
        }
        //保存动画状态
        animation.setFillAfter(true);
        //动画状态监听器
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The text drops to alphaValue as the animation starts, and applyTransformation
                // raises it back.
                applyAlphaAnimation(contentText, alphaValue);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //结束动画
                clearAnimation();
                animating = false;
                //通知外界当前动画结束了
                if (listener != null) {
                    // Reports true once the full text is showing.
                    listener.onExpandStateChanged(contentText, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Any earlier run is dropped before the new one starts. Collapsing targets
        // collapsedHeight; expanding adds the hidden text, so a 300 px layout holding a 240 px
        // text with a 600 px full text grows to 300 + 600 − 240 = 660 px.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //当动画正在执行时，拦截所有的触屏操作
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        initViews();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //如果需要view二次测量并且view可见
        if (needRemeasure && getVisibility() != View.GONE) {
            //将二次测量置为false
            needRemeasure = false;
            //设置点击按钮可见性,并提前测量出视图原始高度
            expandButton.setVisibility(View.GONE);
            //将行数设置为无穷大,用来获取文字测量后的原始高度
            contentText.setMaxLines(Integer.MAX_VALUE);
            // Measuring with unlimited lines and the button gone gives the real line count and the
            // layout of the full text.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            //当总文本的行数大于设置收缩时的行数,那么久强制设置成收缩前的高度并显示按钮
            if (contentText.getLineCount() > maxLines) {
                //获取当前文本的高度
                fullTextHeight = getTextHeight(contentText);
                // In the expanded state, restored from checkedStates, the lines stay unlimited and
                // collapsedHeight keeps its earlier value.
                if (collapsed)
                    contentText.setMaxLines(maxLines);
                //并执行二次测量
                expandButton.setVisibility(View.VISIBLE);
                // The second measure, with the lines clamped and the button shown, gives the
                // collapsed size.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if (collapsed) {
                    //获取控件高度与文本高度之差
                    contentText.post(new Runnable() {
                        @Override
                        public void run() {
                            // The height is known only after layout, so the gap between this
                            // layout and its text is read in a post; applyTransformation subtracts
                            // it when capping the text.
                            paddingOffset = getHeight() - contentText.getHeight();
                        }
                    });
                    collapsedHeight = getMeasuredHeight();
                }
            }

        } else {
            // With no remeasure pending this is a normal measure, so a height written by the
            // animation stays in effect.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        //调用二次测量方法
        needRemeasure = true;
        //设置完文字之后需要重新测量view的宽高
        contentText.setText(text);
        // Empty or null text hides the whole view; needRemeasure stays set until a measure happens
        // while the view is visible.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTextWithState(CharSequence text, SparseBooleanArray checkedStates, int position) {
        this.checkedStates = checkedStates;
        this.position = position;
        // Positions never toggled default to collapsed.
        boolean isCollapsed = checkedStates.get(position, true);

        clearAnimation();
        // State and icon are restored before setText so that the next onMeasure clamps the text,
        // or not, to match.
        collapsed = isCollapsed;
        expandButton.setImageDrawable(isCollapsed ? expandDrawable : collapseDrawable);

        setText(text);
        // The animation leaves a fixed pixel height in the layout params; resetting it to
        // WRAP_CONTENT lets a reused row size to its new text.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public CharSequence getText() {
        return contentText == null ? "" : contentText.getText();
    }

    private void initAttributes(AttributeSet attrs) {
        //从attrs中获取配置参数
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        //默认展示8行
        this.maxLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        //默认动画执行时间300ms
        this.animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        //默认透明度
        this.alphaValue = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
        //获取自定义展开图标
        this.expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        //获取自定义收缩图标
        this.collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
        //如果没有自定义的就获取默认的
        if (expandDrawable == null) {
            expandDrawable = getDrawable(getContext(), R.mipmap.expand);
        }

        if (collapseDrawable == null) {
            collapseDrawable = getDrawable(getContext(), R.mipmap.collapse);
        }
        typedArray.recycle();

        setOrientation(LinearLayout.VERTICAL);
        // Starts hidden; setText makes it visible only for non-empty text.
        setVisibility(View.GONE);
    }

    /**
     * 初始化子视图
     */
    private void initViews() {
        // Children are looked up by id after inflation, so the layout XML must contain
        // expandable_text and expand_collapse; a view not inflated from XML leaves them null.
        contentText = (TextView) findViewById(R.id.expandable_text);
        contentText.setOnClickListener(this);
        expandButton = (ImageButton) findViewById(R.id.expand_collapse);
        expandButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        expandButton.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void applyAlphaAnimation(View view, float alpha) {
        // From API 11 the view's alpha is set directly; earlier versions hold the value with a
        // zero-length AlphaAnimation that fills after.
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 根据系统版本获取Drawable
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawable(Context context, int resId) {
        Resources resources = context.getResources();
        if (isLollipopOrLater()) {
            // Lollipop and later resolve the drawable against the context's theme.
            return resources.getDrawable(resId, context.getTheme());
        } else {
            return resources.getDrawable(resId);
        }
    }

    private static int getTextHeight(TextView textView) {
        // getLineTop at the line count is the bottom of the last line, so 12 lines of 40 px with
        // 10 px compound padding above and below give 480 + 20 = 500; the text must already be
        // laid out.
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return desired + padding;
    }

    public interface OnExpandStateChangeListener {
        /**
         * Called when the expand/collapse animation has been finished
         *
         * @param textView   - TextView being expanded/collapsed
         * @param isExpanded - true if the TextView has been expanded
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View targetView;

        public ExpandAnimation(View targetView, int startHeight, int endHeight) {
            this.targetView = targetView;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in interpolatedTime: from 300 to 660 at 0.25 gives 300 + 360 × 0.25 = 390 px.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);

            // The text is capped at the layout height minus paddingOffset so it grows and shrinks
            // with the layout.
            contentText.setMaxHeight(newHeight - paddingOffset);
            // Skipped when alphaValue is 1; otherwise alpha climbs from alphaValue to 1, for
            // example 0.7 + 0.5 × 0.3 = 0.85 halfway.
            if (Float.compare(alphaValue, 1f) != 0) {
                applyAlphaAnimation(contentText, alphaValue + interpolatedTime * (1 - alphaValue));
            }

            // Each frame writes the height straight into the layout params and requests layout;
            // the last value stays after the animation ends.
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework this animation changes the view's size.
            return true;
        }
    }
}
