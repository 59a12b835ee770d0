package res;

import yo.app.R;

/** The app's layouts, under the names the views use. */
public final class Layouts {
   public static final int checkedPropertyView = R.layout.checked_property_view;
   public static final int dotItem = R.layout.dot_item;
}
