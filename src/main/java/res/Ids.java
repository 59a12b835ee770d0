package res;

import yo.app.R;

/** The view ids of the app's layouts, under the names the views use. */
public final class Ids {
   public static final int radioButton = R.id.radioButton;
   public static final int title = R.id.title;
   public static final int summary = R.id.summary;
   public static final int content = R.id.content;
}
