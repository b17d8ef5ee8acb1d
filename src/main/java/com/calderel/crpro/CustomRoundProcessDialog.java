/*
 * Shows a centered, dimmed, title-less loading dialog with a line of text and an image that plays
 * a loaded animation while the dialog is up. Callers may register a DismissEventListenerInterface,
 * which hears about every dismiss and, before that, about a cancel. Each show restarts the
 * animation, and the key listener swallows HOME and SEARCH so that only other keys, such as BACK,
 * reach the dialog.
 */
package com.calderel.crpro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomRoundProcessDialog extends Dialog implements
        DialogInterface.OnCancelListener {
    private Context mContext;
    private DismissEventListenerInterface mDismissEventListenerInterface = null;
    private ImageView mLoadingImg;
    private TextView mLoadingText = null;
    Animation mLoadingAnimation = null;
    /**
     * Left empty; the three-argument constructor registers it only when the dialog is cancelable,
     * and cancel reporting goes through cancel() and respCancel instead.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    public interface DismissEventListenerInterface {
        public void OnDismissListener();

        public void OnRespCancel();
    }

    public CustomRoundProcessDialog(Context context) {
        super(context, R.style.dialog_style);
        // The platform requires the window feature to be requested before setContentView; the
        // layout supplies the text and image views looked up below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_process_dialog_anim);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.gravity = Gravity.CENTER;
        // The dim amount only takes effect because FLAG_DIM_BEHIND was added above.
        lp.dimAmount = 0.45f;
        getWindow().setAttributes(lp);

        mLoadingText = (TextView) findViewById(R.id.loading_text);
        mLoadingImg = (ImageView) findViewById(R.id.loading_process_dialog_progressBar);
        mContext = context;
        mLoadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading);

        // keyListener is already set here because field initializers run after super() and before
        // the rest of the constructor body.
        setOnKeyListener(keyListener);
    }

    public CustomRoundProcessDialog(Context context, String lodingInfo,
                       boolean cancelable) {
        this(context);
        setLoadingText(lodingInfo);
        setCancelable(cancelable);
        if (cancelable)
            setOnCancelListener(this);
    }

    public void setLoadingText(String loadingText) {
        mLoadingText.setText(loadingText);
    }

    public void setLoadingText(CharSequence loadingText) {
        mLoadingText.setText(loadingText);
    }

    public void setOnDismissListener(
            DialogInterface.OnDismissListener disListener) {
        super.setOnDismissListener(disListener);
    }

    public void setDismissListenerInterface(
            DismissEventListenerInterface dismissListener) {
        mDismissEventListenerInterface = dismissListener;
    }

    @Override
    public void dismiss() {
        // The listener hears first, while the window is still showing.
        if (null != mDismissEventListenerInterface) {
            mDismissEventListenerInterface.OnDismissListener();
        }

        // Exceptions from the platform dismiss are caught and dropped, so callers never see them.
        try {
            super.dismiss();
        } catch (Exception ex) {
        }
    }

    @Override
    public void cancel() {
        // The platform cancel also ends in dismiss(), so a cancel reports OnRespCancel first and
        // then OnDismissListener.
        respCancel();
        super.cancel();
    }

    public void respCancel() {
        if (null != mDismissEventListenerInterface) {
            mDismissEventListenerInterface.OnRespCancel();
        }
    }

    @Override
    public void show() {
        if (mLoadingImg != null) {
            // Clearing first makes every show restart the animation from its start instead of
            // continuing one already running.
            mLoadingImg.clearAnimation();
            mLoadingImg.startAnimation(mLoadingAnimation);
        }

        try {
            super.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the three-argument constructor, this makes the dialog cancelable but registers no
     * cancel listener.
     */
    public static CustomRoundProcessDialog progressDlgCreate(Context context,
            CharSequence message) {
        CustomRoundProcessDialog progressDialog = new CustomRoundProcessDialog(
                context);
        progressDialog.setCancelable(true);
        progressDialog.setLoadingText(message);
        return progressDialog;
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Returning true consumes HOME and SEARCH; returning false lets the dialog handle other keys
     * normally, so BACK still cancels a cancelable dialog.
     */
    private OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            default:
                return false;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
