/*
 * Builds a selectable row whose radio button, title and summary all come from one inflated layout.
 * Every constructor ends in the three-argument one, which runs init() right after super, so the
 * child references exist before any getter or setter is called. The setters only pass text, check
 * state and the change listener on to those children, and getTitle and getSummary hand out the
 * live views for direct styling.
 */
package yo.lib.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import yo.app.R;

/**
 * Row with a radio button, a title and a summary, built from the checked_property_view layout. The
 * three child views are looked up once in init(), so that layout must contain the radioButton,
 * title and summary ids.
 */
public class CheckedPropertyView extends LinearLayout {
   private RadioButton myRadioButton;
   private TextView mySummary;
   private TextView myTitle;

   public CheckedPropertyView(Context context) {
      this(context, null, 0);
   }

   private void init() {
      ((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checked_property_view, this, true);
      this.myRadioButton = this.findViewById(R.id.radioButton);
      this.myTitle = this.findViewById(R.id.title);
      this.mySummary = this.findViewById(R.id.summary);
      this.setOrientation(VERTICAL);
      this.setGravity(Gravity.CENTER_VERTICAL);
   }

   public void setTopBottomPadding(int padding) {
      // The inflated layout needs a view with the content id, since findViewById returns null
      // without one. Left and right padding are kept; top and bottom both become the given value.
      View content = this.findViewById(R.id.content);
      content.setPadding(content.getPaddingLeft(), padding, content.getPaddingRight(), padding);
   }

   public CheckedPropertyView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public CheckedPropertyView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init();
   }

   public TextView getSummary() {
      return this.mySummary;
   }

   public TextView getTitle() {
      return this.myTitle;
   }

   public void setChecked(boolean checked) {
      // CompoundButton calls the listener set through setOnCheckedChangeListener only when the
      // state actually changes, including on calls made from code.
      this.myRadioButton.setChecked(checked);
   }

   public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
      this.myRadioButton.setOnCheckedChangeListener(listener);
   }

   public void setSummary(CharSequence summary) {
      this.mySummary.setText(summary);
   }

   public void setTitle(CharSequence title) {
      this.myTitle.setText(title);
   }
}
