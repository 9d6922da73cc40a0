/*
 * Lets the user pick an athan sound, either from the app's bundled sounds or from an mp3 file
 * browsed on the device. The choice is stored under three preference keys passed in as string
 * resource ids: position, path and source. onAppSounds and onPhoneSounds switch between the two
 * tabs. The app tab saves through okClick, while the phone tab saves through an AudioPlayerDialog
 * opened for a tapped file. getDir rebuilds the browser state on every folder change. When the
 * generic athan keys are the target, the choice is also copied to each per-prayer key.
 */
package azan.prayer.time.finland.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.adapters.AudioAdapter;
import azan.prayer.time.finland.ui.interfaces.RefreshInterface;
import azan.prayer.time.finland.utils.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class SoundAthanDialog extends Dialog implements View.OnClickListener {

    /**
     * Passing PHONE_SOURCE as the Source argument of a constructor opens the dialog on the phone
     * tab instead of the app tab.
     */
    public static String PHONE_SOURCE = "phone_source";
    public static String APP_SOURCE = "app_source";
    public static String SOUND_SOURCE = "sound_source";

    private TextView mTitle;
    Activity activity;
    View view = null;
    RefreshInterface mRefreshInterface = null;
//app
    Activity mContext;
    /**
     * These hold preference key resource ids for the app-sound index, the sound path or URI, and
     * its source tag. Comparing position_id with the generic athan position key decides whether
     * setforAllPrayers runs.
     */
    int position_id ;
    int path_id;
    int source_id;
    private LinearLayout app_sounds;
    private LinearLayout phone_sounds;
    private TextView btn_app;
    private TextView btn_phone;
    String [] sounds_fils;
    AudioAdapter adapter;
    private ListView lv_app;
//phone
    private List<String> data = new ArrayList<String>();
    /**
     * Holds the absolute paths of the rows shown in lv_phone, in the same order as mList, so a
     * clicked position indexes both. It is replaced on every folder change.
     */
    private List<String> path = null;
    private ListView lv_phone;
    private TextView okButton;

    private String parentPath;
    private String currentPath = "/";

    private static final String ITEM_KEY = "key";
    private static final String ITEM_IMAGE = "image";
    private static final String ROOT = "/";

    /**
     * A file is listed when its lowercased name ends with one of these extensions, so both
     * song.mp3 and SONG.MP3 appear. With a null filter, every file would be listed.
     */
    private String[]	formatFilter = { "mp3" };
    /**
     * While this is false, tapping a folder only navigates into it and never makes the folder the
     * selection.
     */
    private boolean	canSelectDir = false;
    private File		selectedFile;
    /**
     * Maps a folder path to the row index last tapped in it. getDir uses it to scroll back to that
     * row when returning to the folder.
     */
    private HashMap<String, Integer> lastPositions = new HashMap<String, Integer>();
    private ArrayList<HashMap<String, Object>> mList;

    public SoundAthanDialog(Activity context, int positionKey, int pathKey, int sourceKey) {
        super(context);
        RootApplication.refreshLang( );
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_sound_adhan2);
        this.mContext = context;

        position_id = positionKey ;
        path_id = pathKey;
        source_id = sourceKey;
        initBtn();

        String[] sounds = mContext.getResources().getStringArray(R.array.athan_sound);
        sounds_fils = mContext.getResources().getStringArray(R.array.athan_sound_id);


        lv_app = (ListView)this.findViewById(R.id.list_app_sounds);
        // okClick reads the selected index from this adapter. closeDialog and onPhoneSounds cancel
        // its audio preview.
        adapter = new  AudioAdapter(context, sounds, sounds_fils, okButton);
        lv_app.setAdapter(adapter);

        lv_phone = (ListView)this.findViewById(R.id.list_phone_sounds);
        lv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Outside the root, position 0 is "../", and its path entry is the parent folder,
                // so it goes through the ordinary directory branch.
                File file = new File(path.get(position));

                if (file.isDirectory())
                {
                    if(file.canRead()){
                        // The tapped row must be recorded under the folder being left before
                        // getDir changes currentPath.
                        lastPositions.put(currentPath, position);
                        getDir(path.get(position));
                        if(canSelectDir){
                            selectedFile = file;
                            view.setSelected(true);
                        }
                    }
                }
                else{
                    selectedFile = file;
                    view.setSelected(true);
                    // The file is previewed in AudioPlayerDialog, and only its OK callback stores
                    // the path and the "from_phone" source. The position key is not written here,
                    // so setforAllPrayers copies whatever index was stored before.
                    new AudioPlayerDialog(SoundAthanDialog.this,selectedFile.getName(),selectedFile.getAbsolutePath())
                            .setOnClickButtonListener(new AudioPlayerDialog.OnClickButtonListener() {
                                @Override
                                public void OnOkClick(String name) {
                                    SoundAthanDialog.this.dismiss();
                                    Prefs.setPrefStringId(path_id, name);
                                    Prefs.setPrefStringId(source_id, "from_phone");
                                    if (position_id == R.string.athan_sound_position_key)
                                        setforAllPrayers();
                                }
                            });
                }
            }
        });

        // Browsing starts in the AdhanMuslim folder on external storage when it exists, otherwise
        // at the filesystem root.
        File adhanFolder = new File(Environment.getExternalStorageDirectory(), "/AdhanMuslim");
        currentPath="/";
        if(adhanFolder.isDirectory()) {
            currentPath =adhanFolder.getPath();
        }

        getDir(currentPath);

        show();
    }

    public SoundAthanDialog(Activity context, String Source, int positionKey, int pathKey, int sourceKey) {
        this(context, positionKey, pathKey, sourceKey);
        if(PHONE_SOURCE == Source) {
            onPhoneSounds();
        }
    }

    /**
     * Targets the generic athan keys, so a save also fills every per-prayer key.
     */
    public SoundAthanDialog(Activity context, String Source) {
        this(context, R.string.athan_sound_position_key,
                R.string.athan_sound_path_key,  R.string.athan_sound_source_key);
        if(PHONE_SOURCE == Source) {
            onPhoneSounds();
        }
    }

    public SoundAthanDialog(Activity context) {
        this(context, R.string.athan_sound_position_key,
                R.string.athan_sound_path_key,  R.string.athan_sound_source_key);
    }

    public void setRefreshInterface(Object context) {
        mRefreshInterface = (RefreshInterface) context;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeDialog();
    }

    /**
     * Besides closing the dialog, this stops any preview started from the app list. The Cancel
     * button, back and a successful okClick all close through here.
     */
    public void closeDialog(){

        dismiss();
        if (adapter.audio != null)
            adapter.audio.cancel();
    }

    /**
     * Makes the dialog fill the window with a transparent decor background and keeps the OK button
     * hidden at first. setCancelable(false) disables the default cancel, so back closes the dialog
     * only through the overridden onBackPressed.
     */
    public void initBtn() {
        setCancelable(false);
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        param.height = android.view.ViewGroup.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(param);
        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);
        mTitle = (TextView)findViewById(R.id.dialog_title);

        TextView tv = (TextView)findViewById(R.id.CancleButton);
        tv.setOnClickListener(this);

        okButton = (TextView)findViewById(R.id.OkButton);
        okButton.setOnClickListener(this);
        okButton.setVisibility(View.GONE);

        btn_app = (TextView)findViewById(R.id.btn_app);
        btn_app.setOnClickListener(this);

        btn_phone = (TextView)findViewById(R.id.btn_phone);
        btn_phone.setOnClickListener(this);

        app_sounds = (LinearLayout) findViewById(R.id.app_sounds);
        phone_sounds = (LinearLayout) findViewById(R.id.phone_sounds);

    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();
        if(_id == R.id.CancleButton) {
            closeDialog();
        }
        if(_id == R.id.OkButton) {
            okClick();
        }
        if (_id == R.id.btn_app) {
            onAppSounds();
        }
        if(_id == R.id.btn_phone){
            onPhoneSounds();
        }
    }

    public void onAppSounds(){
        btn_app.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_left_selected));
        btn_phone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_right));
        app_sounds.setVisibility(View.VISIBLE);
        phone_sounds.setVisibility(View.GONE);
    }

    /**
     * Switching to the phone tab stops any app-sound preview, sets play_position to -1, and
     * redraws the app list.
     */
    public void onPhoneSounds(){
        btn_app.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_left));
        btn_phone.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_right_selected));
        app_sounds.setVisibility(View.GONE);
        phone_sounds.setVisibility(View.VISIBLE);

        if (adapter.audio != null)
            adapter.audio.cancel();
        adapter.play_position = -1;
        adapter.notifyDataSetChanged();
    }

    public void okClick(){
        int selected = adapter.getSelectedItem();
        if(selected >= 0 && selected < sounds_fils.length) {
            String sound_id = sounds_fils[selected];
            String file_name = "android.resource://" + mContext.getPackageName() + "/raw/" + sound_id;

            Prefs.setPrefIntId(position_id, selected);
            Prefs.setPrefStringId(path_id, file_name);
            Prefs.setPrefStringId(source_id, "from_app");
            if (position_id == R.string.athan_sound_position_key)
                setforAllPrayers();
            closeDialog();
        }
    }

    /**
     * Reads back the generic keys, so it must run after they are written. It then copies position,
     * path and source to the Fajr, Dohr, Asr, Maghrib, Isha and Jomooa keys.
     */
    public void setforAllPrayers(){

        int fref_position = Prefs.getPrefIntId( R.string.athan_sound_position_key);
        String prefs_path = Prefs.getPrefStringId(R.string.athan_sound_path_key);
        String prefs_source = Prefs.getPrefStringId(R.string.athan_sound_source_key);

        Prefs.setPrefIntId(R.string.athan_sound_position_key_fajr, fref_position);
        Prefs.setPrefStringId( R.string.athan_sound_path_key_fajr, prefs_path);
        Prefs.setPrefStringId( R.string.athan_sound_source_key_fajr, prefs_source);

        Prefs.setPrefIntId(R.string.athan_sound_position_key_dohr, fref_position);
        Prefs.setPrefStringId( R.string.athan_sound_path_key_dohr, prefs_path);
        Prefs.setPrefStringId(R.string.athan_sound_source_key_dohr, prefs_source);

        Prefs.setPrefIntId(R.string.athan_sound_position_key_Asr, fref_position);
        Prefs.setPrefStringId( R.string.athan_sound_path_key_Asr, prefs_path);
        Prefs.setPrefStringId(R.string.athan_sound_source_key_Asr, prefs_source);

        Prefs.setPrefIntId(R.string.athan_sound_position_key_Maghrib, fref_position);
        Prefs.setPrefStringId( R.string.athan_sound_path_key_Maghrib, prefs_path);
        Prefs.setPrefStringId(R.string.athan_sound_source_key_Maghrib,  prefs_source);

        Prefs.setPrefIntId(R.string.athan_sound_position_key_Isha, fref_position);
        Prefs.setPrefStringId( R.string.athan_sound_path_key_Isha, prefs_path);
        Prefs.setPrefStringId(R.string.athan_sound_source_key_Isha,  prefs_source);

        Prefs.setPrefIntId(R.string.athan_sound_position_key_Jomooa, fref_position);
        Prefs.setPrefStringId( R.string.athan_sound_path_key_Jomooa, prefs_path);
        Prefs.setPrefStringId(R.string.athan_sound_source_key_Jomooa, prefs_source);

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitle.setText(mContext.getResources().getString(titleId));
    }

    /**
     * Moving up gives a path shorter than currentPath, which turns on auto-selection. parentPath
     * is read before getDirImpl replaces it, so it still names the folder above. For example,
     * tapping row 3 (/sdcard/Music) in /sdcard stores 3 under /sdcard, and going back up scrolls
     * to row 3.
     */
    private void getDir(String dirPath)
    {
        boolean useAutoSelection = dirPath.length() < currentPath.length();

        Integer position = lastPositions.get(parentPath);

        getDirImpl(dirPath);

        if(position != null && useAutoSelection)
        {
            lv_phone.setSelection(position);
        }

    }

    /**
     * Builds path and mList in matching order: "../" first when not at root, then readable
     * folders, then matching files. Folders and files are each sorted by name through a TreeMap
     * keyed by name.
     */
    private void getDirImpl(final String dirPath)
    {
        currentPath = dirPath;

        final List<String> item = new ArrayList<String>();
        path = new ArrayList<String>();
        mList = new ArrayList<HashMap<String, Object>>();

        File f = new File(currentPath);
        File[] files = f.listFiles();
        // A folder whose listing comes back null falls back to the root.
        if(files == null)
        {
            currentPath = ROOT;
            f = new File(currentPath);
            files = f.listFiles();
        }
        if(!currentPath.equals(ROOT))
        {
            item.add("../");
            addItem("../",R.drawable.icon_back_folder);
            path.add(f.getParent());
            parentPath = f.getParent();
        }

        TreeMap<String, String> dirsMap = new TreeMap<String, String>();
        TreeMap<String, String> dirsPathMap = new TreeMap<String, String>();
        TreeMap<String, String> filesMap = new TreeMap<String, String>();
        TreeMap<String, String> filesPathMap = new TreeMap<String, String>();
        if (null == files ){
            return;
        }
        for(File file : files)
        {
            if(file.isDirectory())
            {
                if(file.canRead())
                {
                    String dirName = file.getName();
                    dirsMap.put(dirName, dirName);
                    dirsPathMap.put(dirName, file.getPath());
                }
            }
            else
            {
                String fileName = file.getName();
                String fileNameLwr = fileName.toLowerCase();

                if(formatFilter != null)
                {
                    boolean contains = false;
                    for(int i = 0; i < formatFilter.length; i++)
                    {
                        if(fileNameLwr.endsWith(formatFilter[i].toLowerCase()))
                        {
                            contains = true;
                            break;
                        }
                    }
                    if(contains)
                    {
                        filesMap.put(fileName, fileName);
                        filesPathMap.put(fileName, file.getPath());
                    }
                }
                else
                {
                    filesMap.put(fileName, fileName);
                    filesPathMap.put(fileName, file.getPath());
                }
            }
        }
        // tailMap("") covers every key, so these lines add all the values in name order.
        item.addAll(dirsMap.tailMap("").values());
        item.addAll(filesMap.tailMap("").values());
        path.addAll(dirsPathMap.tailMap("").values());
        path.addAll(filesPathMap.tailMap("").values());

        SimpleAdapter fileList = new SimpleAdapter(mContext, mList, R.layout.item_file_explorer,
                new String[] {ITEM_KEY, ITEM_IMAGE},
                new int[] {R.id.fdrowtext, R.id.fdrowimage});

        for (String dir : dirsMap.tailMap("").values())
        {
            addItem(dir, R.drawable.folder);
        }

        for (String file : filesMap.tailMap("").values())
        {
            addItem(file, R.drawable.file);
        }

        fileList.notifyDataSetChanged();

        lv_phone.setAdapter(fileList);

    }

    /**
     * While the phone tab is visible, back climbs one folder and returns true, so the dialog stays
     * open. At the root, or on the app tab, the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the BACK key and if the file explorer is being displayed
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (phone_sounds.getVisibility() == View.VISIBLE))
        {
            if(!currentPath.equals(ROOT))
            {
                getDir(parentPath);
                return true;
            }
            else
            {
                return super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The SimpleAdapter binds each row map, showing ITEM_KEY in the text view and ITEM_IMAGE as
     * the icon.
     */
    private void addItem(String fileName, int image)
    {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put(ITEM_KEY, fileName);
        item.put(ITEM_IMAGE, image);
        mList.add(item);

    }
}
