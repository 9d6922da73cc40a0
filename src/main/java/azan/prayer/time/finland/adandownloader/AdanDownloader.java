/*
 * Displays a fixed catalogue of adhan recordings in a list and opens a player for the one the user
 * taps. buildData fills the catalogue through putData, and the resulting list is held in the
 * listitem field, which both the DownloadAdapter and the item click handler read, so a click
 * position indexes the same entry the row shows. A tap first checks for a local copy under the
 * external storage root and for mobile or Wi-Fi connectivity. When neither is available it only
 * shows a dialog; otherwise it starts AudioPlayer with the entry's title, URL, file name and
 * position. Each onResume redraws the list and requests write access to external storage if it has
 * not been granted.
 */
package azan.prayer.time.finland.adandownloader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import azan.prayer.time.finland.R;
import azan.prayer.time.finland.RootApplication;
import azan.prayer.time.finland.ui.dialogs.SoundAthanDialog;
import azan.prayer.time.finland.ui.settings.activities.ActivityLocale;
import azan.prayer.time.finland.utils.Prefs;
import azan.prayer.time.finland.utils.Utils;
import azan.prayer.time.finland.utils.arabic.ArabicUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdanDownloader extends ActivityLocale {
    private ListView lv;
    private DownloadAdapter adapter;
    /**
     * Shared by the adapter and the click handler; entries are in buildData order, and that order
     * defines the positions passed to AudioPlayer.
     */
    ArrayList<Map<String, String>> listitem;
    TextView tv_sound_adhan_download_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.activity_adan_downloader);
        tv_sound_adhan_download_title = (TextView) findViewById(R.id.tv_sound_adhan_download_title);
        // Fills the header from a string resource through ArabicUtilities rather than with a plain
        // setText.
        ArabicUtilities.setTextArabicCenterID(this, tv_sound_adhan_download_title, R.string.sound_download_title);

        lv = (ListView) findViewById(R.id.listView_downloader);

        // buildData builds a new list on every call, so each activity instance has its own copy.
        listitem = buildData();

        // The adapter gets the same list instance the click handler indexes, which keeps row
        // positions and list indices aligned.
        adapter = new DownloadAdapter(this, listitem);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Lives in the anonymous listener and is replaced with a new builder on every offline
            // tap.
            private AlertDialog.Builder builder;

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HashMap<String, String> item_Selected;
                Intent option;
                String titre;
                String file_name;
                String url;

                // The cast holds because putData creates every entry as a HashMap; an entry built
                // as another Map type would throw ClassCastException here.
                item_Selected = (HashMap<String, String>) listitem.get(position);
                file_name = item_Selected.get("file_name");
                // The local name comes from the "file_name" key, not from the remote file name in
                // the URL. For example, "ahmedfakhor" maps to AdhanMuslim/ahmedfakhor.mp3 under
                // the external storage root.
                File file = new File(Environment.getExternalStorageDirectory(), "/AdhanMuslim/" + file_name + ".mp3");
                // The dialog appears only when the device is offline and there is no local copy. A
                // file already on disk lets playback start offline, and being online starts it
                // even when no file exists yet.
                if (!isOnline() && !file.exists()) {
                    builder = new AlertDialog.Builder(AdanDownloader.this);
                    // Message and button text pass through ArabicUtilities.reshapeSentence. The
                    // cancel listener is empty, so the button only dismisses the dialog.
                    builder.setMessage(ArabicUtilities.reshapeSentence(getResources().getString(R.string.enable_internet))).setNegativeButton(ArabicUtilities.reshapeSentence(getResources().getString(R.string.cancel)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create().show();
                } else {
                    // The language preference selects which title goes to the player.
                    String lang = Prefs.getPrefString("perf_lang");

                    String titre_en = item_Selected.get("titre_en");

                    // Any value containing "ar" selects the Arabic title. For example, "ar" gives
                    // "أحمد فخرو" and "en" gives "Ahemed fakhor".
                    if (lang.contains("ar"))
                        titre = item_Selected.get("titre");
                    else
                        titre = titre_en;


                    // This is the full URL that putData built, not the bare remote file name.
                    url = item_Selected.get("url");

                    option = new Intent(AdanDownloader.this, AudioPlayer.class);
                    option.putExtra("titre", titre);
                    option.putExtra("url", url);
                    option.putExtra("file_name", file_name);
                    // The list index is passed along as an int extra.
                    option.putExtra("position", position);
                    startActivity(option);
                }

            }


        });

        ImageButton btn_dialog = (ImageButton) findViewById(R.id.btn_go_to_moadin);
        btn_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Creates the dialog with the PHONE_SOURCE flag; no reference to it is kept here.
                new SoundAthanDialog(AdanDownloader.this, SoundAthanDialog.PHONE_SOURCE);
            }
        });


    }

    @Override
    protected void onResume() {
        // Runs every time the activity returns to the foreground, for example after AudioPlayer
        // closes, so rows are rebuilt from the adapter's current view of the data.
        adapter.notifyDataSetChanged();
        lv.invalidateViews();
        lv.refreshDrawableState();
        super.onResume();
        // Runs after super.onResume on every resume. The request is repeated each time until the
        // permission is granted.
        checkPermission();
    }

    public void getUrlAdan() {
    }

    /**
     * Overloads Context.getString(int) with a String parameter. XORs each character with 3, which
     * flips its two lowest bits. For example, 'a' (97) becomes 'b' (98), and applying the method
     * twice returns the input. An empty input yields "".
     */
    public String getString(String input) {
        String output = "";
        for (int i = 0; i < input.length(); i++) {
            output += (char) (input.charAt(i) ^ 3);
        }
        return output;
    }




    public void checkPermission(){

        // Asks for write access to external storage, which is where the AdhanMuslim folder checked
        // in the click handler lives.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 11 is the value onRequestPermissionsResult compares against.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    11);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches only this activity's request code and a result array holding exactly one
        // permission.
        if (requestCode == 11 && grantResults.length == 1) {
            // The result is not acted upon.
        }
    }





    /**
     * Returns true as soon as the mobile network, and then the Wi-Fi network, reports connected or
     * connecting; a connection that is still being set up counts as online. Other network types
     * are never queried, so only these two can make it true.
     */
    public boolean isOnline() {

        //check internet state
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null when the device has no network of that type, so the null
        // check guards devices without mobile data.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;

    }

    /**
     * Static and free of side effects; each call returns a new list. Insertion order fixes each
     * entry's position in the list and in the AudioPlayer extras.
     */
    public static ArrayList<Map<String, String>> buildData() {

        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();


        // putData takes its arguments in this order: English title, English place, Arabic title,
        // Arabic place, remote file name, and local file name. Here "1330868.mp3" is appended to
        // the Utils.getAdan() prefix to form the URL, and "ahmedfakhor" names the local mp3. An
        // English place may be empty while the Arabic one is set.
        list.add(putData("Ahemed fakhor", "Qatar", "أحمد فخرو", "قطر", "1330868.mp3", "ahmedfakhor"));
        list.add(putData("Adam Bousakhra", "", "أدم بوصخرة", "", "308318.mp3", "adamboskhor"));

        list.add(putData("Ahmad Al-Batal", "", "أحمد البطل", "", "317546.mp3", "ahmedbatal"));

        list.add(putData("Abou Sheashaa", "Cairo", "أبو شعيشع", "القاهرة", "1024.mp3", "abochaichaa"));

        list.add(putData("Ahmed Al-tarblusi 1", "", "أحمد الطرابلسي 1", "", "400249.mp3", "ahmedtarablossi1"));
        list.add(putData("Ahmed Al-tarblusi 2", "", "أحمد الطرابلسي 2", "", "400261.mp3", "ahmedtarablossi2"));
        list.add(putData("Ahmed Al-tarblusi 3", "", "أحمد الطرابلسي 3", "", "400262.mp3", "ahmedtarablossi3"));
        list.add(putData("Ahmed Al-tarblusi 4", "", "أحمد الطرابلسي 4", "", "400266.mp3", "ahmedtarablossi4"));

        list.add(putData("Ahmed Al-Imadi 1", "Qatar", "أحمد العمادي 1", "قطر", "4009.mp3", "ahmedamadi1"));
        list.add(putData("Ahmed Al-Imadi 2", "Qatar", "أحمد العمادي 2", "قطر", "283635.mp3", "ahmedamadi2"));

        list.add(putData("Ahmed Ali", "", "أحمد علي", "", "308426.mp3", "ahmedali"));
        list.add(putData("Ahmed Ali mortada", "", "أحمد علي مرتضى", "", "308842.mp3", "ahmedalimortadi"));

        list.add(putData("Ahmed Neinaa 1", "", "أحمد نعينع 1", "مصر", "4033.mp3", "ahmednain1"));
        list.add(putData("Ahmed Neinaa 2", "", "أحمد نعينع 2", "مصر", "1025.mp3", "ahmednain2"));
        list.add(putData("Ahmed nawfal almejlad 1", "", "أحمد نواف المجلاد 1", "", "166476.mp3", "ahmednawfalalmjaled1"));
        list.add(putData("Ahmed nawfal almejlad 2", "", "أحمد نواف المجلاد 2", "", "166475.mp3", "ahmednawfalalmjaled2"));
        list.add(putData("ibrahim aljmily", "", "إبراهيم الجميلى", "", "318960.mp3", "ibrahimjamili"));
        list.add(putData("Ibrahim jabar 1", "", "إبراهيم جبر 1", "", "318148.mp3", "ibrahimjabir1"));
        list.add(putData("Ibrahim jabar 2", "", "إبراهيم جبر 2", "", "284019.mp3", "ibrahimjabir2"));

        list.add(putData("Bahloul Abu Arqoub 1", "", "البهلول أبوعرقوب 1", "", "162145.mp3", "bahlolaboarqob1"));
        list.add(putData("Bahloul Abu Arqoub 2", "", "البهلول أبوعرقوب 2", "", "162146.mp3", "bahlolaboarqob2"));

        list.add(putData("Metwali Abdulaal", "Lebanon", "متولي عبد العال", "لبنان", "1034.mp3", "mtawalialaal"));
        list.add(putData("Haj solayman mokhtar", "Algeria", "حاج سليمان مختار", "الجزائر", "168406.mp3", "hajsolaymanmakhtar"));


        list.add(putData("Hafez hussain", "", "حافظ حسين", "", "1017.mp3", "hafidhossin"));
        list.add(putData("Muhammad ibn Abd al-Wahhab", "Qatar", "محمد بن عبدالوهاب", "قطر", "494547.mp3", "mohamedbenabdelwahab"));

        list.add(putData("Hamdan AL-Maliki", "Saudi Arabia", "حمدان المالكي", "السعودية", "164653.mp3", "ahmedalmaliki"));
        list.add(putData("Hamza Al halabiya", "", "حمزة الحلبية", "", "4034.mp3", "hamzahalbiya"));
        list.add(putData("Rabie Abderrahim Aissa", "", "ربيع عبدالرحيم عيسى", "", "308427.mp3", "rabiiabderahmanissa"));
        list.add(putData("Ryadh ElJazairi", "Algeria", "رياض الجزائري", "الجزائر", "317698.mp3", "riyadjazari"));

        list.add(putData("Zuhair Taresh", "", "زهير محمد طارش", "", "4028.mp3", "zahirmohamedtarich"));

        list.add(putData("Saleh Nabit", "", "صالح النابت", "قطر", "280215.mp3", "salihnabt"));
        list.add(putData("Souhaib Hani", "", "صهيب هاني خطبا", "فلسطين", "163562.mp3", "sayibhanikhatba"));


        list.add(putData("Abdul Baset 1", "Cairo", "عبد الباسط 1", "مصر", "4026.mp3", "abdelbasst1"));
        list.add(putData("Abdul Baset 2", "Cairo", "عبد الباسط 2", "مصر", "4027.mp3", "abdelbasst2"));
        list.add(putData("Abdul Baset 3", "Cairo", "عبد الباسط 3", "مصر", "162695.mp3", "abdelbasst3"));
        list.add(putData("Abdul Baset 4", "Cairo", "عبد الباسط 4", "مصر", "162696.mp3", "abdelbasst4"));
        list.add(putData("Abdul Baset 5", "Cairo", "عبد الباسط 5", "مصر", "1026.mp3", "abdelbasst5"));

        list.add(putData("AbdulRazak Saleh", "Lebanon", "عبدالرزاق صالح", "لبنان", "1035.mp3", "abderzaqsalih"));
        list.add(putData("abdulkareem Gbary", "", "عبدالكريم جباري", "", "4036.mp3", "abdelkrimjabiri"));
        list.add(putData("Issam boukhari", "", "عصام البخارى", "المدينة النبوية", "4005.mp3", "isambokhari"));

        list.add(putData("Ali Ahmed Mulla 1", "Mecca", "علي بن أحمد ملا 1", "مكة المكرمة", "4003.mp3", "alibenahmedmila1"));
        list.add(putData("Ali Ahmed Mulla 2", "Mecca", "علي بن أحمد ملا 2", "مكة المكرمة", "4002.mp3", "alibenahmedmila2"));
        list.add(putData("Ali Ahmed Mulla 3", "Mecca", "علي بن أحمد ملا 3", "مكة المكرمة", "4001.mp3", "alibenahmedmila3"));
        list.add(putData("Ali Ahmed Mulla 4", "Mecca", "علي بن أحمد ملا 4", "مكة المكرمة", "Athan1.mp3", "alibenahmedmila4"));
        list.add(putData("Ali Ahmed Mulla 5", "Mecca", "علي بن أحمد ملا 5", "مكة المكرمة", "1009.mp3", "alibenahmedmila5"));
        list.add(putData("Ali Ahmed Mulla 6", "Mecca", "علي بن أحمد ملا 6", "مكة المكرمة", "1010.mp3", "alibenahmedmila6"));
        list.add(putData("Ali Hassan Abdul Khaliq", "Qatar", "علي حسن عبدالخالق", "قطر", "280216.mp3", "alihassanabdelkhalik"));

        list.add(putData("Omar Al Kazabri", "Morocco", "عمر القزابري", "المغرب", "283864.mp3", "omarkazabri"));

        list.add(putData("farooq al-hadrawi", "", "فاروق عبد الرحمن حضراوي", "مكة المكرمة", "Athan2.mp3", "farokabderahmanhadraoui"));

        list.add(putData("Kamal Muhammad Al-Maroosh", "Morocco", "كمال محمد المروش", "المغرب", "285101.mp3", "kamalmohamedalmrouch"));

        list.add(putData("Muhammad al-Said Mahr", "", "محمد السعيد ماهر", "", "283980.mp3", "mohamedsaidmahir"));

        list.add(putData("Mohamed Hamood 1", "Colombia", "محمد حمود 1", "كولومبيا", "319240.mp3", "mohamedmahmod1"));
        list.add(putData("Mohamed Hamood 2", "Colombia", "محمد حمود 2", "كولومبيا", "319317.mp3", "mohamedmahmod2"));

        list.add(putData("Mohamed Khalil Raml", "Mecca", "محمد خليل رمل", "مكة المكرمة", "4004.mp3", "mohamedkhalilraml"));
        list.add(putData("Muhammad Rafat", "Egypt", "محمد رفعت", "مصر", "1027.mp3", "mohamedrafat"));
        list.add(putData("Mohammad sadiq", "Afghanistan", "محمد صديق", "أفغانستان", "319081.mp3", "mohamedsadiq"));
        list.add(putData("Mohamed Siddiq El-Minshawi", "Egypt", "محمد صديق المنشاوي", "مصر", "4032.mp3", "mohamedsadiqmanchaoui"));
        list.add(putData("Mahmoud Ali elbana", "Egypt", "محمد علي البنا", "مصر", "1029.mp3", "mohamedalielbana"));

        list.add(putData("Mohamed Naji", "", "محمد ناجى", "", "319686.mp3", "mohamednaji"));

        list.add(putData("Muhammad Nasiruddin al-Albani", "Jordan", "محمد ناصرالدين الالباني", "الأردن", "319069.mp3", "mohamednasradinalbani"));
        list.add(putData("Mahmoud tokhi", "Egypt", "محمود الطوخي", "مصر", "285050.mp3", "mahmodtoukhi"));
        list.add(putData("Mahmoud Khalil Al-Husary", "Egypt", "محمود خليل الحصري", "مصر", "1030.mp3", "mahmoudkhalilalhasri"));
        list.add(putData("mokhtar Abdel Hamid Hafez", "", "مختار عبد الحميد حافظ", "", "319696.mp3", "mokhtarabdelhamidhafid"));
        list.add(putData("Mishary Bin Rashid Al Afasy 1", "kuwait", "مشاري بن راشد العفاسي 1", "الكويت", "168408.mp3", "mocharbenrachidalafassi1"));
        list.add(putData("Mishary Bin Rashid Al Afasy 2", "kuwait", "مشاري بن راشد العفاسي 2", "الكويت", "168409.mp3", "mocharbenrachidalafassi2"));


        list.add(putData("Mustafa İsmail", "Egypt", "مصطفى إسماعيل", "مصر", "4035.mp3", "mostafaismail"));
        list.add(putData("Mustapha Waleed", "", "مصطفى وليد", "", "284811.mp3", "mostafawalid"));
        list.add(putData("Mouad El Qasmi", "Qatar", "معاذ القاسمي", "قطر", "280217.mp3", "moadalkasimi"));
        list.add(putData("Mehdi albishi", "", "مهدي البيشي", "", "4010.mp3", "mahdialbichi"));

        list.add(putData("Naji Qazzaz 1", "al-Aqsa", "ناجي قزاز 1", "القدس", "4007.mp3", "najiqazaz1"));
        list.add(putData("Naji Qazzaz 2", "al-Aqsa", "ناجي قزاز 2", "القدس", "4008.mp3", "najiqazaz2"));
        list.add(putData("Nasser Abdeljabar", "Qatar", "ناصر العبد الجبار", "قطر", "280219.mp3", "nasirabdeljabar"));
        list.add(putData("Nasser Al-Qatami 1", "Saudi Arabia", "ناصر القطامي 1", "السعودية", "400861.mp3", "nasiralkatami1"));
        list.add(putData("Nasser Al-Qatami 2", "Saudi Arabia", "ناصر القطامي 2", "السعودية", "317311.mp3", "nasiralkatami2"));
        list.add(putData("Naif Bin Salih Faida", "Mecca", "نايف صالح فيده", "مكة المكرمة", "Athan.mp3", "nayfsalihfaydah"));
        list.add(putData("Yassir Al-Dosry", "Saudi Arabia", "ياسر الدوسري", "السعودية", "319070.mp3", "yassiradosri"));


        return list;
    }

    /**
     * Packs one catalogue entry into a map under the keys "titre_en", "lieu_en", "titre", "lieu",
     * "url" and "file_name". The click handler reads "titre", "titre_en", "url" and "file_name";
     * the two "lieu" keys are not read in this class.
     */
    private static HashMap<String, String> putData(String en_title, String en_place, String ar_title, String ar_place, String url, String file_name) {
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("titre_en", en_title);
        item.put("lieu_en", en_place);
        item.put("titre", ar_title);
        item.put("lieu", ar_place);
        // The prefix is read from Utils.getAdan() each time an entry is built, so buildData
        // produces one full URL per entry.
        item.put("url", Utils.getAdan() + url);
        item.put("file_name", file_name);
        return item;
    }
}
