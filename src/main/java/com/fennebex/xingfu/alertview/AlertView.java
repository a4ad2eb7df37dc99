/*
 * Lays a modal action sheet or alert over the current activity and reports which button was
 * tapped. The constructor merges the destructive and other labels into one list and builds the
 * whole view tree at once. initViews inflates the full-screen overlay without attaching it, then
 * chooses the sheet or alert body by style, fills in the title and message, and loads the in and
 * out animations for the chosen gravity. show attaches the overlay to the activity's content frame
 * and plays the in animation; a button tap or an outside tap calls dismiss, which plays the out
 * animation and then detaches the overlay. The context must be an Activity.
 */
package com.fennebex.xingfu.alertview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennebex.xingfu.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An action sheet (at the bottom, buttons in a list, cancel apart below) or an alert (centred,
 * two buttons or fewer side by side, more stacked) laid over the activity's content. A tap on a
 * button calls the OnItemClickListener and closes the view. Positions: the destructive buttons
 * from 0, then the others; cancel is -1.
 */
public class AlertView {

	/**
	 * ActionSheet sits at the bottom and Alert in the centre; passing a null style keeps Alert.
	 */
	public enum Style {
		ActionSheet, Alert
	}

	/**
	 * Below every index of mDatas, so the cancel button's position can never be taken for a list
	 * button's.
	 */
	private static final int CANCELPOSITION = -1;

	private String title;
	private String msg;
	private String cancel;
	/**
	 * Only its size is read, by createButton, to give positions below it the destructive colour.
	 */
	private List<String> mDestructive = new ArrayList<String>();
	/**
	 * The destructive buttons, then the others; a button's index here is its position.
	 */
	private List<String> mDatas = new ArrayList<String>();

	private Context context;
	/**
	 * The activity's content frame, to which show adds the overlay and from which dismiss removes
	 * it.
	 */
	private ViewGroup decorView;
	/**
	 * The full-screen overlay; its own click listener gives the tap-outside behaviour.
	 */
	private ViewGroup rootView;
	/**
	 * The visible box holding the header and buttons; both animations run on it.
	 */
	private ViewGroup contentContainer;
	/**
	 * Holds the title and message; addExtView appends to it.
	 */
	private ViewGroup loAlertHeader;

	private Style style = Style.Alert;
	/**
	 * Set by initViews from the style; it places the box and selects the animation resources.
	 */
	private int gravity = Gravity.CENTER;
	private OnItemClickListener onItemClickListener;
	/**
	 * True while the out animation runs, so a second tap does not start another dismiss.
	 */
	private boolean isDismissing;

	private Animation inAnim;
	private Animation outAnim;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener onItemClickListener) {
		// Every field must be set before initViews runs, because it reads the style, the texts and
		// mDatas.
		this.context = context;
		if (style != null) {
			this.style = style;
		}
		this.onItemClickListener = onItemClickListener;
		this.title = title;
		this.msg = msg;
		this.cancel = cancel;
		if (destructive != null) {
			// Example: destructive {"Delete"} and others {"Share", "Copy"} give mDatas [Delete,
			// Share, Copy] at positions 0, 1 and 2, and only Delete gets the destructive colour.
			mDestructive = Arrays.asList(destructive);
			mDatas.addAll(mDestructive);
		}
		if (others != null) {
			mDatas.addAll(Arrays.asList(others));
		}
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The cast throws ClassCastException for a context that is not an Activity.
		decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Inflated against decorView but not attached, so it gets layout params; these are then
		// replaced so the overlay fills the screen.
		rootView = (ViewGroup) inflater.inflate(R.layout.layout_alertview, decorView, false);
		rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
		// Taps on the content stay there instead of reaching the overlay behind it.
		contentContainer.setClickable(true);

		int margin;
		if (style == Style.ActionSheet) {
			gravity = Gravity.BOTTOM;
			margin = context.getResources().getDimensionPixelSize(R.dimen.margin_actionsheet_left_right);
			inflater.inflate(R.layout.layout_alertview_actionsheet, contentContainer);
			initActionSheetViews();
		} else {
			gravity = Gravity.CENTER;
			margin = context.getResources().getDimensionPixelSize(R.dimen.margin_alert_left_right);
			inflater.inflate(R.layout.layout_alertview_alert, contentContainer);
			initAlertViews();
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		// Both styles get side margins; only the action sheet gets a bottom margin, which lifts it
		// off the screen edge.
		params.setMargins(margin, 0, margin, style == Style.ActionSheet ? margin : 0);
		contentContainer.setLayoutParams(params);

		loAlertHeader = (ViewGroup) contentContainer.findViewById(R.id.loAlertHeader);
		TextView tvAlertTitle = (TextView) contentContainer.findViewById(R.id.tvAlertTitle);
		TextView tvAlertMsg = (TextView) contentContainer.findViewById(R.id.tvAlertMsg);
		if (title != null) {
			tvAlertTitle.setText(title);
		} else {
			tvAlertTitle.setVisibility(View.GONE);
		}
		if (msg != null) {
			tvAlertMsg.setText(msg);
		} else {
			tvAlertMsg.setVisibility(View.GONE);
		}

		// The gravity picks the resources, with true for the in animation and false for the out
		// animation.
		inAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, true));
		outAnim = AnimationUtils.loadAnimation(context, AlertAnimateUtil.getAnimationResource(gravity, false));
	}

	private void initActionSheetViews() {
		ListView alertButtonListView = (ListView) contentContainer.findViewById(R.id.alertButtonListView);
		// This list holds only mDatas, so ButtonAdapter never maps one of its rows to cancel;
		// cancel is the separate tvAlertCancel below it.
		alertButtonListView.setAdapter(new ButtonAdapter(mDatas));
		TextView tvAlertCancel = (TextView) contentContainer.findViewById(R.id.tvAlertCancel);
		if (cancel != null) {
			tvAlertCancel.setText(cancel);
			tvAlertCancel.setOnClickListener(new OnButtonClickListener(CANCELPOSITION));
		} else {
			tvAlertCancel.setVisibility(View.GONE);
		}
	}

	private void initAlertViews() {
		// Example: one other button plus cancel gives 2, so the horizontal row is used; two others
		// plus cancel gives 3, so the vertical list is used.
		int count = mDatas.size() + (cancel != null ? 1 : 0);
		if (count <= 2) {
			// Cancel on the left, then the other buttons.
			ViewStub viewStub = (ViewStub) contentContainer.findViewById(R.id.viewStubHorizontal);
			LinearLayout loAlertButtons = (LinearLayout) viewStub.inflate();
			int height = context.getResources().getDimensionPixelSize(R.dimen.height_alert_button);
			if (cancel != null) {
				// A width of 0 with a weight of 1 gives every button an equal share of the row.
				loAlertButtons.addView(createButton(cancel, CANCELPOSITION, loAlertButtons),
						new LinearLayout.LayoutParams(0, height, 1.0f));
			}
			for (int i = 0; i < mDatas.size(); i++) {
				// A divider goes before each button except the first child, so n buttons get n - 1
				// dividers.
				if (loAlertButtons.getChildCount() > 0) {
					View divider = new View(context);
					divider.setBackgroundColor(context.getResources().getColor(R.color.bgColor_divier));
					loAlertButtons.addView(divider, new LinearLayout.LayoutParams(
							context.getResources().getDimensionPixelSize(R.dimen.size_divier), height));
				}
				loAlertButtons.addView(createButton(mDatas.get(i), i, loAlertButtons),
						new LinearLayout.LayoutParams(0, height, 1.0f));
			}
		} else {
			// The other buttons, then cancel last.
			ViewStub viewStub = (ViewStub) contentContainer.findViewById(R.id.viewStubVertical);
			ListView alertButtonListView = (ListView) viewStub.inflate();
			// A copy, so appending cancel leaves mDatas and its positions unchanged.
			List<String> buttons = new ArrayList<String>(mDatas);
			if (cancel != null) {
				buttons.add(cancel);
			}
			alertButtonListView.setAdapter(new ButtonAdapter(buttons));
		}
	}

	/**
	 * A button from item_alertbutton, coloured by its kind.
	 */
	private TextView createButton(String text, int position, ViewGroup parent) {
		TextView tvAlert = (TextView) LayoutInflater.from(context).inflate(R.layout.item_alertbutton, parent, false);
		tvAlert.setText(text);
		// Cancel is checked first because -1 is also below mDestructive.size().
		if (position == CANCELPOSITION) {
			tvAlert.setTextColor(context.getResources().getColor(R.color.textColor_alert_button_cancel));
		} else if (position < mDestructive.size()) {
			tvAlert.setTextColor(context.getResources().getColor(R.color.textColor_alert_button_destructive));
		} else {
			tvAlert.setTextColor(context.getResources().getColor(R.color.textColor_alert_button_others));
		}
		tvAlert.setOnClickListener(new OnButtonClickListener(position));
		return tvAlert;
	}

	/**
	 * Rows of buttons; a row past mDatas is the cancel button.
	 */
	private class ButtonAdapter extends BaseAdapter {

		private List<String> buttons;

		ButtonAdapter(List<String> buttons) {
			this.buttons = buttons;
		}

		@Override
		public int getCount() {
			return buttons.size();
		}

		@Override
		public Object getItem(int position) {
			return buttons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Example: with buttons [Delete, Share, Copy, Cancel], row 3 is not below
			// mDatas.size() = 3, so it reports -1.
			int buttonPosition = position < mDatas.size() ? position : CANCELPOSITION;
			// convertView is ignored; each call builds a fresh button with its own click listener.
			return createButton(buttons.get(position), buttonPosition, parent);
		}
	}

	private class OnButtonClickListener implements View.OnClickListener {

		private int position;

		OnButtonClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The listener is optional; the view closes whether or not one is set, and after the
			// listener has been called.
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(AlertView.this, position);
			}
			dismiss();
		}
	}

	/**
	 * A cancelable view also closes on a tap outside its content.
	 */
	public AlertView setCancelable(boolean isCancelable) {
		if (isCancelable) {
			// This fires only for taps on the overlay itself, since the clickable content box
			// keeps its own taps.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			rootView.setOnClickListener(null);
		}
		return this;
	}

	/**
	 * Adds a view (a form, for example) under the title and message.
	 */
	public AlertView addExtView(View extView) {
		loAlertHeader.addView(extView);
		return this;
	}

	public void show() {
		// Already attached: the call does nothing, so the overlay is never added twice.
		if (rootView.getParent() != null) {
			return;
		}
		// Cleared so a view closed earlier can be shown again.
		isDismissing = false;
		decorView.addView(rootView);
		contentContainer.startAnimation(inAnim);
	}

	private void dismiss() {
		// Also ignores a dismiss before show or during one that is already running.
		if (isDismissing || rootView.getParent() == null) {
			return;
		}
		isDismissing = true;
		contentContainer.startAnimation(outAnim);
		// Taken off the content once the out animation has run.
		decorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				decorView.removeView(rootView);
				// From here on, show can attach the overlay again.
				isDismissing = false;
			}
		}, outAnim.getDuration());
	}
}
