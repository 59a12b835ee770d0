/*
 * Shows a row of dot views. setItemsCount rebuilds them from the dot_item layout with the current
 * background drawable, and setSelected marks one as activated. setDrawableRes affects only dots
 * created afterwards, so call it before setItemsCount.
 */
package yo.lib.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import yo.app.R;

public class YoDotsView extends LinearLayout {
   private int drawableRes;

   public YoDotsView(Context context) {
      this(context, null, 0);
   }

   private void init() {
      this.setOrientation(HORIZONTAL);
   }

   public void setDrawableRes(int drawableRes) {
      this.drawableRes = drawableRes;
   }

   public void setItemsCount(int count) {
      // Old dots are dropped first, so repeated calls replace rather than append; a count of zero
      // or less leaves the view empty.
      this.removeAllViews();
      LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      for(int i = 0; i < count; ++i) {
         // attachToRoot is false so the dot gets layout params from this parent; addView below
         // then attaches it.
         View dot = inflater.inflate(R.layout.dot_item, this, false);
         dot.setBackgroundResource(this.drawableRes);
         this.addView(dot);
      }

   }

   public void setSelected(int index) {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         // An index outside 0..childCount-1, such as -1, deactivates every dot.
         this.getChildAt(i).setActivated(i == index);
      }

   }

   public YoDotsView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public YoDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
}
