// Stand-in for the maker's ad client's promoted apps, written for this project: it lays out the apps it is handed,
// a tap opening the app's store page.
package com.dexati.adclient;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromoAppsHelper {
    public static void addPromoApps(final Application app, LinearLayout container, int count, String[] keys,
                                    String[] titles, String[] packages, Integer[] icons) {
        int size = (int) (48 * app.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LinearLayout item = new LinearLayout(app);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(app);
            icon.setImageResource(icons[i]);
            item.addView(icon, size, size);
            TextView title = new TextView(app);
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            item.addView(title);
            final Uri store = Uri.parse("market://details?id=" + packages[i]);
            item.setOnClickListener(v -> app.startActivity(
                    new Intent(Intent.ACTION_VIEW, store).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            container.addView(item, new LinearLayout.LayoutParams(0, -2, 1));
        }
    }
}
