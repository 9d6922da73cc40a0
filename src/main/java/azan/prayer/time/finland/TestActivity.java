/*
 * Shows the activity_show_adan_v2 layout and lets onShowInfo flip the imageinfo button between
 * visible and invisible.
 */
package azan.prayer.time.finland;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

public class TestActivity extends AppCompatActivity {

    private ImageButton imgeinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_adan_v2);

        imgeinfo = (ImageButton) findViewById(R.id.imageinfo);
    }

    public void onShowInfo(View v){
        // Only INVISIBLE turns into VISIBLE; a GONE button takes the else branch and becomes
        // INVISIBLE.
        if(imgeinfo.getVisibility() == View.INVISIBLE){
            imgeinfo.setVisibility(View.VISIBLE);
        }else{
            imgeinfo.setVisibility(View.INVISIBLE);
        }
    }
}
