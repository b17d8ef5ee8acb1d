/*
 * Builds a themed dialog from an inflated layout with up to three buttons (positive, neutral,
 * negative) and either a message or a custom content view. The Builder only stores texts,
 * listeners and emphasis choices; create inflates the layout, hides each button whose text is
 * null, styles and wires the rest, and fills the body. Any combination of buttons can be set, and
 * at most one of them is emphasized.
 */
package com.calderel.commonlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderel.commonlib.R;

/**
 * ダイアログ 印象づけるボタン指定可能 ボタン指定パターン  positive - neutral - negative     指定
 * positive - neutral                                        指定
 * positive - negative                                       指定
 * positive                                            指定
 * neutral - negative                                        指定
 * neutral                                              指定
 *                                                negative 指定
 */
public class MhmCustomDialog extends Dialog {
    public MhmCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public MhmCustomDialog(Context context) {
        super(context);
    }

    //メッセージ設定
    public void setMessage(String message) {
        // A null message leaves the current text unchanged. The text view is looked up in the
        // dialog's content, so nothing happens if the content has no R.id.dlg_msg view, for
        // example before content is set.
        if (message != null) {
            TextView msg = (TextView) findViewById(R.id.dlg_msg);

            if (msg != null)
                msg.setText(message);
        }
    }

    //メッセージ設定
    public void setMessage(int message) {
        // Resolves the resource id to a string, then goes through the String overload and its null
        // and missing-view checks.
        String msg = getContext().getResources().getString(message);
        setMessage(msg);
    }

    public static class Builder {
        private Context context;

        private String                          message;
        private String                          positiveButtonText;

        private String                          negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        private String                          neutralButtonText;
        private DialogInterface.OnClickListener neutralButtonClickListener;

        private View contentView;

        private DialogInterface.OnClickListener positiveButtonClickListener;

        //ボタン強調用の定数定義
        public static final int EMPHASIZE_POSITIVE = 0;
        public static final int EMPHASIZE_NEUTRAL = 1;
        public static final int EMPHASIZE_NEGATIVE = 2;

        //ボタン強調対象（positive, negative, neutral）のいづれか
        int mEmphasizeType = -1;

        //緑で強調(強調対象ボタンが指定されている場合のみ有効。指定しない場合は赤が強調色となる。)
        boolean mEmpahsizeGreen = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        //緑強調による設定 //setEmphasizeType()にて指定したボタンを緑で強調する(デフォルト)。
        public Builder setEmphasizeGreen(boolean b) {
            mEmpahsizeGreen = b;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setNeutralButton(int neutralButtonText, OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;

            return this;
        }

        public Builder setNeutralButton(String neutralButtonText, OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;

            return this;
        }

        /**
         * Expects one of the EMPHASIZE constants. create compares it against each button, so any
         * other value emphasizes no button.
         */
        public Builder setEmphasizeType(int type) {
            mEmphasizeType = type;
            return this;
        }

        //ボタンを強調する
        void setEmphasizeButton(boolean isEmphasize, Button btn) {
            if (isEmphasize) {
                if (mEmpahsizeGreen) {
                    btn.setBackgroundResource(R.drawable.common_dlg_btn_green_sel);
                    btn.setTextColor(context.getResources().getColor(R.color.custom_dialog_green_button_color));
                } else {
                    btn.setBackgroundResource(R.drawable.common_dlg_btn_red_sel);
                    btn.setTextColor(context.getResources().getColor(R.color.custom_dialog_red_button_color));
                }
            } else {
                btn.setBackgroundResource(R.drawable.common_dlg_btn_white_sel);
                btn.setTextColor(context.getResources().getColor(R.color.custom_dialog_white_button_color));
            }
        }

        /**
         * Fields are read at call time, so the setters can be called in any order before create.
         * At the end the builder drops its context, message, button texts and content view, but
         * keeps the listeners.
         */
        public MhmCustomDialog create() {
            LayoutInflater              inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MhmCustomDialog       dialog = new MhmCustomDialog(context, R.style.Custom_Dialog);
            View                        layout = inflater.inflate(R.layout.custom_dialog, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //ボタン設定をする
            // Positive: ボタンを設定する場合
            if (positiveButtonText != null) {
                // A non-null text alone decides whether the button is shown; a null listener still
                // shows the button, and clicking it only dismisses.
                Button positiveButton = ((Button) layout.findViewById(R.id.positiveButton));
                positiveButton.setText(positiveButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_POSITIVE, positiveButton);

                //positiveをクリックした際のリスナ設定
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    // The stored listener receives the built dialog and BUTTON_POSITIVE.
                    // Dismissing follows in every case, so a listener cannot keep the dialog open.
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null)
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            } else {
                // positiveボタンを設置していない場合
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // Neutral: ボタンを設定する場合
            if (neutralButtonText != null) {
                Button neutralButton = ((Button) layout.findViewById(R.id.neutralButton));
                neutralButton.setText(neutralButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_NEUTRAL, neutralButton);

                //neutralをクリックした際のリスナ設定
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    // Same pattern as positive, passing BUTTON_NEUTRAL, then dismissing.
                    public void onClick(View v) {
                        if (neutralButtonClickListener != null)
                            neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        dialog.dismiss();
                    }
                });
            } else {
                // neutralボタンを設置していない場合
                layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
            }

            // Negative: ボタンを設定する場合
            if (negativeButtonText != null) {
                Button negativeButton = ((Button) layout.findViewById(R.id.negativeButton));
                negativeButton.setText(negativeButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_NEGATIVE, negativeButton);

                //NEGATIVEをクリックした際のリスナ設定
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    // Same pattern, passing BUTTON_NEGATIVE, then dismissing.
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null)
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            } else {
                // negativeボタンを設置していない場合
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            // メッセージまたはコンテンツを設定する
            when:
            {

                // set the dialog message
                if ( message != null ) {
                    ((TextView) layout.findViewById(R.id.dlg_msg)).setText(message);
                    // The labeled block acts as an if/else chain: a message wins, so when both a
                    // message and a content view are set, only the message appears.
                    break when;
                }

                // コンテンツを表示する場合
                if ( contentView != null ){
                    // ダイアログにコンテンツを設定
                    ((LinearLayout) layout.findViewById(R.id.dlg_content)).removeAllViews();
                    ((LinearLayout) layout.findViewById(R.id.dlg_content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    // The old children of dlg_content are removed before the view is added, so
                    // only the supplied view fills the content area. When neither a message nor a
                    // view is set, the layout is left as inflated.
                    break when;
                }
            }

            // Sets the same inflated layout as the dialog's whole content, so the dialog's own
            // findViewById, as used by setMessage, resolves views inside it.
            dialog.setContentView(layout);

            // Clearing the window background leaves only the layout's own drawables visible around
            // the dialog.
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);

            // Clear out all reference variables as they are no longer needed
            // and they hold references to the Activity Context.
            context = null;
            message = null;

            positiveButtonText = null;
            neutralButtonText = null;
            negativeButtonText = null;
            contentView = null;

            return dialog;
        }
    }
}
