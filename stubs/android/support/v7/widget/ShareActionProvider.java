/* Stand-in for the Android support library's v7 ShareActionProvider (not served by any reachable registry): a share button
   that opens the system chooser for the share intent. Made by the framework MenuInflater from android:actionProviderClass
   through the (Context) constructor. (The framework ShareActionProvider's setShareIntent fails under Robolectric.) */
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.View;
import android.widget.ImageButton;

public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private Intent shareIntent;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    @Override
    public View onCreateActionView() {
        ImageButton button = new ImageButton(context, null, android.R.attr.actionButtonStyle);
        button.setImageResource(android.R.drawable.ic_menu_share);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPerformDefaultAction();
            }
        });
        return button;
    }

    @Override
    public boolean onPerformDefaultAction() {
        if (shareIntent != null) context.startActivity(Intent.createChooser(shareIntent, null));
        return true;
    }
}
