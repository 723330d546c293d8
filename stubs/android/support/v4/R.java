package android.support.v4;

/** Stand-in for the support library's R: its ids are the app's merged ids, as in a real build. */
public final class R {
    public static final class id {
        public static final int title = com.belmedor.zhengzhouxing.activity.R.id.title;
    }
}
