/*
 * Builds an alert dialog laid out by dialog_ios_alert. Builder collects a title, a message or a
 * custom content view, and up to three buttons (cancel, custom, confirm), each with text and a
 * DialogInterface.OnClickListener. create() inflates the layout into a new UIAlertView themed with
 * UIAlertViewStyle and wires only the buttons whose text is non-empty. It then chooses visibility,
 * separator spaces and left, center, right or single background selectors from which texts are
 * set. A message, when present, is shown in place of the content view, and each create() call
 * makes a new dialog from the builder's current fields.
 */
package com.tools.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.R;

public class UIAlertView extends Dialog {

	public UIAlertView(Context context) {
		super(context);
	}

	/**
	 * theme is a style resource id; create() passes R.style.UIAlertViewStyle.
	 */
	public UIAlertView(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Fields stay null until a setter runs; create() treats null and empty text alike through
	 * TextUtils.isEmpty.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String cancel_btnText;
		private String confirm_btnText;
		private String custom_btnText;
		private View contentView;
		/**
		 * Each listener receives the dialog and the DialogInterface button constant of its button.
		 */
		private OnClickListener cancel_btnClickListener;
		private OnClickListener confirm_btnClickListener;
		private OnClickListener custom_btnClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// Resolves the text immediately from the builder's Context rather than at create()
			// time.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive按钮资源
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			// A null listener is replaced by one that only dismisses the dialog; the other five
			// button setters follow the same rule.
			this.confirm_btnText = (String) context.getText(positiveButtonText);
			if (listener == null) {
				this.confirm_btnClickListener = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			} else {
				this.confirm_btnClickListener = listener;
			}
			return this;
		}

		/**
		 * Set the positive按钮文字
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			// Only the text decides whether the button is shown: an empty string hides the confirm
			// button even when a listener is given.
			this.confirm_btnText = positiveButtonText;
			if (listener == null) {
				this.confirm_btnClickListener = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			} else {
				this.confirm_btnClickListener = listener;
			}
			return this;
		}

		/**
		 * Set the negative按钮资源
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			// Negative maps to the cancel button, reported as BUTTON_NEGATIVE.
			this.cancel_btnText = (String) context.getText(negativeButtonText);
			if (listener == null) {
				this.cancel_btnClickListener = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			} else {
				this.cancel_btnClickListener = listener;
			}
			return this;
		}

		/**
		 * Set the Negative按钮文字
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.cancel_btnText = negativeButtonText;
			if (listener == null) {
				this.cancel_btnClickListener = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			} else {
				this.cancel_btnClickListener = listener;
			}
			return this;
		}

		/**
		 * 设置Neutral按钮资源
		 * 
		 * @param neutralBtnText
		 * @param listener
		 * @return
		 */
		public Builder setNeutralButton(int neutralBtnText, OnClickListener listener) {
			// Neutral maps to the custom button, which takes the center selector when all three
			// buttons show.
			this.custom_btnText = (String) context.getText(neutralBtnText);
			if (listener == null) {
				this.custom_btnClickListener = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			} else {
				this.custom_btnClickListener = listener;
			}
			return this;
		}

		/**
		 * 设置Neutral按钮文字
		 * 
		 * @param neutralBtnText
		 * @param listener
		 * @return
		 */
		public Builder setNeutralButton(String neutralBtnText, OnClickListener listener) {
			this.custom_btnText = neutralBtnText;
			if (listener == null) {
				this.custom_btnClickListener = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			} else {
				this.custom_btnClickListener = listener;
			}
			return this;
		}

		public UIAlertView create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The click wrappers below capture this instance, so it is the DialogInterface the
			// listeners receive.
			final UIAlertView dialog = new UIAlertView(context, R.style.UIAlertViewStyle);
			View layout = inflater.inflate(R.layout.dialog_ios_alert, null);
			// Full width and wrapped height; FILL_PARENT is the older name of MATCH_PARENT.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Button confirm_btn = ((Button) layout.findViewById(R.id.confirm_btn));
			Button cancel_btn = ((Button) layout.findViewById(R.id.cancel_btn));
			Button custom_btn = ((Button) layout.findViewById(R.id.custom_btn));

			TextView tvTitle = (TextView) layout.findViewById(R.id.title);
			// An empty title hides the title view; otherwise the title is drawn in fake bold.
			if (TextUtils.isEmpty(title)) {
				tvTitle.setVisibility(View.GONE);
			} else {
				tvTitle.setText(title);
				tvTitle.getPaint().setFakeBoldText(true);
			}

			// The listener is attached only when text is present, so a listener set together with
			// empty text never runs.
			if (!TextUtils.isEmpty(confirm_btnText)) {
				confirm_btn.setText(confirm_btnText);
				if (confirm_btnClickListener != null) {
					confirm_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The BUTTON_POSITIVE constant lets one shared listener tell which
							// button fired.
							confirm_btnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			}

			if (!TextUtils.isEmpty(cancel_btnText)) {
				cancel_btn.setText(cancel_btnText);
				if (cancel_btnClickListener != null) {
					cancel_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cancel_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}

			if (!TextUtils.isEmpty(custom_btnText)) {
				custom_btn.setText(custom_btnText);
				if (custom_btnClickListener != null) {
					custom_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							custom_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			}

			// There are eight combinations of the three texts. With none, the button row and the
			// space above it are hidden. Six single-button or pair cases get their own branch, so
			// the final else is reached only when all three are set.
			if (TextUtils.isEmpty(cancel_btnText) && TextUtils.isEmpty(custom_btnText)
					&& TextUtils.isEmpty(confirm_btnText)) {
				layout.findViewById(R.id.space0).setVisibility(View.GONE);
				layout.findViewById(R.id.layout_btn).setVisibility(View.GONE);
			} else {
				layout.findViewById(R.id.space0).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
				// Buttons run cancel, custom, confirm from left to right: the leftmost visible one
				// gets the left selector and the rightmost the right selector. space1 is shown
				// exactly when cancel shares the row, space2 exactly when custom and confirm are
				// both shown.
				if (!TextUtils.isEmpty(cancel_btnText) && !TextUtils.isEmpty(custom_btnText)
						&& TextUtils.isEmpty(confirm_btnText)) {
					cancel_btn.setVisibility(View.VISIBLE);
					custom_btn.setVisibility(View.VISIBLE);
					confirm_btn.setVisibility(View.GONE);
					layout.findViewById(R.id.space1).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.space2).setVisibility(View.GONE);
					cancel_btn.setBackgroundResource(R.drawable.dialog_left_btn_selector);
					custom_btn.setBackgroundResource(R.drawable.dialog_right_btn_selector);
				} else if (!TextUtils.isEmpty(cancel_btnText) && TextUtils.isEmpty(custom_btnText)
						&& !TextUtils.isEmpty(confirm_btnText)) {
					cancel_btn.setVisibility(View.VISIBLE);
					custom_btn.setVisibility(View.GONE);
					confirm_btn.setVisibility(View.VISIBLE);
					layout.findViewById(R.id.space1).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.space2).setVisibility(View.GONE);
					cancel_btn.setBackgroundResource(R.drawable.dialog_left_btn_selector);
					confirm_btn.setBackgroundResource(R.drawable.dialog_right_btn_selector);
				} else if (TextUtils.isEmpty(cancel_btnText) && !TextUtils.isEmpty(custom_btnText)
						&& !TextUtils.isEmpty(confirm_btnText)) {
					cancel_btn.setVisibility(View.GONE);
					custom_btn.setVisibility(View.VISIBLE);
					confirm_btn.setVisibility(View.VISIBLE);
					layout.findViewById(R.id.space1).setVisibility(View.GONE);
					layout.findViewById(R.id.space2).setVisibility(View.VISIBLE);
					custom_btn.setBackgroundResource(R.drawable.dialog_left_btn_selector);
					confirm_btn.setBackgroundResource(R.drawable.dialog_right_btn_selector);
				} else if (!TextUtils.isEmpty(cancel_btnText) && TextUtils.isEmpty(custom_btnText)
						&& TextUtils.isEmpty(confirm_btnText)) {
					// A lone button uses the single dialog_btn_selector background.
					cancel_btn.setVisibility(View.VISIBLE);
					custom_btn.setVisibility(View.GONE);
					confirm_btn.setVisibility(View.GONE);
					layout.findViewById(R.id.space1).setVisibility(View.GONE);
					layout.findViewById(R.id.space2).setVisibility(View.GONE);
					cancel_btn.setBackgroundResource(R.drawable.dialog_btn_selector);
				} else if (TextUtils.isEmpty(cancel_btnText) && TextUtils.isEmpty(custom_btnText)
						&& !TextUtils.isEmpty(confirm_btnText)) {
					cancel_btn.setVisibility(View.GONE);
					custom_btn.setVisibility(View.GONE);
					confirm_btn.setVisibility(View.VISIBLE);
					layout.findViewById(R.id.space1).setVisibility(View.GONE);
					layout.findViewById(R.id.space2).setVisibility(View.GONE);
					confirm_btn.setBackgroundResource(R.drawable.dialog_btn_selector);
				} else if (TextUtils.isEmpty(cancel_btnText) && !TextUtils.isEmpty(custom_btnText)
						&& TextUtils.isEmpty(confirm_btnText)) {
					cancel_btn.setVisibility(View.GONE);
					custom_btn.setVisibility(View.VISIBLE);
					confirm_btn.setVisibility(View.GONE);
					layout.findViewById(R.id.space1).setVisibility(View.GONE);
					layout.findViewById(R.id.space2).setVisibility(View.GONE);
					custom_btn.setBackgroundResource(R.drawable.dialog_btn_selector);
				} else {
					// All three are set, so custom sits between the two ends with the center
					// selector.
					cancel_btn.setVisibility(View.VISIBLE);
					custom_btn.setVisibility(View.VISIBLE);
					confirm_btn.setVisibility(View.VISIBLE);
					layout.findViewById(R.id.space1).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.space2).setVisibility(View.VISIBLE);
					cancel_btn.setBackgroundResource(R.drawable.dialog_left_btn_selector);
					custom_btn.setBackgroundResource(R.drawable.dialog_center_btn_selector);
					confirm_btn.setBackgroundResource(R.drawable.dialog_right_btn_selector);
				}
			}

			// The message wins: when it is non-empty the contentView is not added.
			if (! TextUtils.isEmpty(message)) {
				TextView mMessage = (TextView) layout.findViewById(R.id.message);
				mMessage.setText(message);
				boolean bNoTitle = TextUtils.isEmpty(title);
				// With no title the message takes its place at 16sp in fake bold; under a title it
				// is 14sp and regular.
				mMessage.setTextSize(bNoTitle ? 16 : 14);
				mMessage.getPaint().setFakeBoldText(bNoTitle);
			} else {
				// Used only when there is no message; the container is emptied and the view is
				// added with wrapped width and height.
				if (contentView != null) {
					// An Android view can have only one parent, so the view is detached first;
					// this lets the same builder's create() run again with the same view.
					if (contentView.getParent() != null) {
						((ViewGroup) contentView.getParent()).removeView(contentView);
					}
					((LinearLayout) layout.findViewById(R.id.contentView)).removeAllViews();
					((LinearLayout) layout.findViewById(R.id.contentView))
							.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}
			dialog.setContentView(layout);
			// Returned without being shown; the caller must call show().
			return dialog;
		}

	}

}
