/*
 * Holds the app's global state in static fields and the helpers that fill and use it.
 * dataInitialization loads preferences, builds scenario_list with unlock flags synced against the
 * DataHelper database, and parses the raw XML data into data_term_list, keyed by scenario title,
 * using XMLHandler. Search, lookup and ad code read these lists afterwards. The in-app offer
 * dialog stores currentActivity for CheckPriceListener and RestorePurchaseListener. A Handler
 * writes paid or refunded states back to the database by scenario index.
 */
package com.ixnevex.bravolang.finance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.bravolang.finance.util.IabHelper;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SharedClass {

  /**
   * Banner widths in dp, in the same order as banners, so index i of one matches index i of the
   * other.
   */
  public static int[] banner_widths = {320, 468, 728};
  public static AdSize[] banners = {AdSize.BANNER, AdSize.IAB_BANNER, AdSize.IAB_LEADERBOARD};

  public static boolean first_load = false;
  public static boolean support_billing = false;
  /**
   * Starts true; loadScenario sets it to false whenever any scenario stays locked, and banners
   * load only while it is false.
   */
  public static boolean pro = true;
  public static boolean auto_play = true;
  public static boolean pending = false;
  public static boolean search_fav = false;
  public static Bundle fb_params;
  
  public static String public_key = "";
  public static String search_scenario = "";
  public static String package_name = "";
  public static String pro_id = "";
  
  /**
   * Upper limit on the number of terms that one searchTerm call adds.
   */
  public static int max_search_no = 100;
  public static int max_menu_item = 9;
  public static int col_no = 3;
  
  public static int user_type = -1;

  public static float sound_speed = 1.0f;
  /**
   * One-based index into sound_speed_values, so the default 2 selects 0.95f.
   */
  public static int sound_speed_index = 2;
  public static float[] sound_speed_values = {0.75f, 0.95f, 1.05f};

  public static int FB_SHARE = 100;
  public static int RATE_NOW = 200;
  /**
   * Request code handed to launchPurchaseFlow by CheckPriceListener.
   */
  public static int PURCHASE_RESULT = 300;

  /**
   * Maps a scenario title to its terms in document order; the set drops terms that Term's equals
   * treats as duplicates.
   */
  public static HashMap<String, LinkedHashSet<Term>> data_term_list;
  /**
   * Order follows the scenario array resources, and updateDB_timeHandler addresses entries by this
   * index.
   */
  public static ArrayList<Scenario> scenario_list;
  public static DataHelper helper;
  public static Activity currentActivity;
  public static IabHelper biller;
  public static FacebookConnector fb;

  /**
   * Resolves a resource id by name at run time; getIdentifier returns 0 when no such resource
   * exists.
   */
  public static int getResource(Context c, String name, String resource_type) {
    return c.getResources().getIdentifier(name, resource_type, c.getPackageName());
  }

  public static void loadAdMobBanner(Activity a, LinearLayout parent) {
    // Passes the parent's width in pixels, so a parent not yet laid out has width 0, fits no
    // banner and gets no ad.
    loadAdMobBanner(a, parent, parent.getWidth());
  }

  public static void loadAdMobBanner(Activity a, LinearLayout parent, float width) {
    if (!pro) {
      DisplayMetrics displaymetrics = new DisplayMetrics();
      a.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      // Converts pixels to dp and truncates; for example 800 px at density 2.0 gives 400 dp, so
      // the 320 banner is chosen.
      float f = (int) (width / displaymetrics.density);

      boolean connected = false;
      ConnectivityManager cm = (ConnectivityManager)a.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo[] netInfo = cm.getAllNetworkInfo();

      // A connection counts when any network of type WIFI or MOBILE reports connected.
      for (NetworkInfo ni : netInfo) {
        if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
          if (ni.isConnected()) {
            connected = true;
          }
        }
        if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
          if (ni.isConnected()) {
            connected = true;
          }
        }
      }

      if (connected) {
        // Scans from widest to narrowest and adds only the first banner that fits, then returns.
        for (int i = banner_widths.length - 1; i >= 0; i--) {
          if (banner_widths[i] <= f) {
            AdView adView = new AdView(a, banners[i], a.getResources().getString(R.string.admob_id));
            parent.addView(adView);
            adView.loadAd(new AdRequest());
            return;
          }
        }
      }
    }
  }

  /**
   * Formats the full stack trace as text and sends it to the string overload.
   */
  public static void appendLog(Exception e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    appendLog(sw.toString());
  }

  public static void appendLog(String text) {
    Log.i("HiChinese", text);
  }

  /**
   * Rebuilds scenario_list from three parallel string arrays and sets each scenario's unlock flag,
   * using the helper database as the record. helper must be set before this call.
   */
  public static void loadScenario(Context c) {
    String[] scenarios_names = c.getResources().getStringArray(R.array.array_scenarios);
    String[] scenarios_filenames = c.getResources().getStringArray(R.array.array_scenarios_filename);
    String[] scenarios_type = c.getResources().getStringArray(R.array.array_scenarios_type);
    
    scenario_list = new ArrayList<Scenario>();

    for (int i = 0; i < scenarios_names.length; i++) {
      // A filename without a matching drawable gets resource id 0.
      Scenario new_scenario = new Scenario(getResource(c, scenarios_filenames[i], "drawable"), scenarios_names[i], scenarios_filenames[i], scenarios_type[i]);

      boolean updateDB = false;
      // A scenario is resynced when the database has no record of it, or when the database reports
      // an upgrade and the product is not marked paid.
      if (!helper.isExistProduct(new_scenario.getFileName())) {
        updateDB = true;
      } else {
        if (helper.getUpgraded() && !helper.isPaid(new_scenario.getFileName())) {
          updateDB = true;
        }
      }

      // The list starts empty and gains one entry per pass, so index i is new_scenario from here
      // on.
      scenario_list.add(new_scenario);

      if (updateDB) {
        // When resyncing, only type "unlock" starts unlocked; its database row is inserted as 1 or
        // marked paid, while any other type is inserted as 0 or refunded.
        if (!new_scenario.getType().equals("unlock")) {
          scenario_list.get(i).setUnlock(false);
        } else {
          scenario_list.get(i).setUnlock(true);
        }
        if (scenario_list.get(i).getUnlock()) {
          if (!helper.isExistProduct(new_scenario.getFileName())) {
            helper.insertPaidProduct(scenario_list.get(i).getFileName(), 1);
          } else {
            helper.updatePaidProduct(scenario_list.get(i).getFileName());
          }
        } else {
          if (!helper.isExistProduct(new_scenario.getFileName())) {
            helper.insertPaidProduct(scenario_list.get(i).getFileName(), 0);
          } else {
            helper.refundPaidProduct(scenario_list.get(i).getFileName());
          }
        }
      } else {
        // Without a resync the unlock flag is simply whether the database lists the product as
        // paid.
        scenario_list.get(i).setUnlock(helper.isPaid(scenario_list.get(i).getFileName()));
      }

      // One locked scenario is enough to clear pro, and nothing here sets it back to true.
      if (!scenario_list.get(i).getUnlock()) {
        pro = false;
      }
    }
  }

  /**
   * Order matters: pro_id and preferences come first, and scenarios load before the XML terms that
   * searches look up by scenario title.
   */
  public static void dataInitialization(Context c) {
    pro_id = c.getResources().getString(R.string.pro_name);
    
    getPreferences(c);

    if (fb == null) {
      fb = new FacebookConnector(c.getApplicationContext());
    }

    // Lists are built only on the first call, so later calls keep the loaded data and unlock
    // flags.
    if (scenario_list == null) {
      loadScenario(c);
      if (first_load) {
        first_load = false;
      }
    }

    if (data_term_list == null) {
      loadDataXML(c);
    }
  }

  public static void loadDataXML(Context c) {
    // The map is created before parsing because XMLHandler puts each finished scenario into it; if
    // parsing fails the error is logged and the map keeps whatever was parsed.
    data_term_list = new HashMap<String, LinkedHashSet<Term>>();
    InputStream in_stream = c.getResources().openRawResource(R.raw.data);
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    try {
      SAXParser saxParser = spf.newSAXParser();
      saxParser.parse(in_stream, new XMLHandler());
      in_stream.close();
    } catch (Exception e) {
      SharedClass.appendLog(e);
    }
  }

  /**
   * Returns a copy of the first term whose id equals tid, searching scenarios in list order, or
   * null when none matches. Both lists must be loaded.
   */
  public static Term retrivalTerm(String tid) {
    Term new_term = null;

    for (int i = 0; i < scenario_list.size(); i++) {
      if (data_term_list.containsKey(scenario_list.get(i).getName())) {
        LinkedHashSet<Term> terms = data_term_list.get(scenario_list.get(i).getName());
        Iterator<Term> itr = terms.iterator();

        if (itr != null) {
          while (itr.hasNext()) {
            Term cur_term = itr.next();
            if (cur_term.getId().equals(tid)) {
              // Hands out a duplicate, so callers cannot change the shared term.
              new_term = cur_term.duplicate();
              break;
            }
          }
        }
        if (new_term != null) {
          return new_term;
        }
      }
    }
    return new_term;
  }

  /**
   * Adds copies of matching terms to the adapter, at most max_search_no of them.
   */
  public static void searchTerm(String keyword, TermListAdapter adapter) {
    int count = 0;

    // An empty search_scenario searches every unlocked scenario in list order.
    if (search_scenario.equals("")) {
      for (int i = 0; i < scenario_list.size() && count < max_search_no; i++) {
        Scenario cur_scenario = scenario_list.get(i);
        if (cur_scenario.getUnlock() && data_term_list.containsKey(cur_scenario.getName())) {
          LinkedHashSet<Term> terms = data_term_list.get(cur_scenario.getName());
          Iterator<Term> itr = terms.iterator();

          if (itr != null) {
            while (itr.hasNext()) {
              Term cur_term = itr.next();
              if (cur_term.containWord(keyword)) {
                adapter.addTerm(cur_term.duplicate());
                count++;
              }

              // count is shared across scenarios. Once the total reaches max_search_no, this check,
              // made after each term, ends the current scenario's walk and the outer loop stops.
              if (count >= max_search_no) {
                break;
              }
            }
          }
        }
      }
    } else {
      // A named scenario is searched without checking its unlock flag, and an unknown title adds
      // nothing.
      if (data_term_list.containsKey(search_scenario)) {
        LinkedHashSet<Term> terms = data_term_list.get(search_scenario);
        Iterator<Term> itr = terms.iterator();

        if (itr != null) {
          while (itr.hasNext()) {
            Term cur_term = itr.next();
            if (cur_term.containWord(keyword)) {
              adapter.addTerm(cur_term.duplicate());
              count++;
            }

            if (count >= max_search_no) {
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Loads speed and auto-play from default preferences; a missing speed defaults to index 2.
   */
  public static void getPreferences(Context c) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
    sound_speed_index = settings.getInt("speed", 2);
    // The stored index must be 1 to 3; it maps to array slot index minus one.
    sound_speed = sound_speed_values[sound_speed_index - 1];
    auto_play = settings.getBoolean("auto_play", true);
  }

  public static void setSoundSpeedPreference(Context c, int speed) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt("speed", speed);
    // commit writes the preference synchronously before the in-memory speed changes.
    editor.commit();
    sound_speed_index = speed;
    sound_speed = sound_speed_values[sound_speed_index - 1];
  }

  public static void setAutoPlay(Context c, boolean play) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(c);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("auto_play", play);
    editor.commit();
    auto_play = play;
  }

  public static void clearBackStack(FragmentManager fm) {
    // the entry count shrinks with every pop, so read it once
    int entry_count = fm.getBackStackEntryCount();
    for (int i = 0; i < entry_count; i++) {
      fm.popBackStackImmediate();
    }
  }

  /**
   * Returns true only when R.layout.large inflates for the current configuration; any exception
   * yields false.
   */
  public static boolean isLargeScreen(Activity c) {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    try {
      if (c.getLayoutInflater().inflate(R.layout.large, null) != null) {
        return true;
      }
    } catch (Exception e) {

    }
    return false;
  }

  public static boolean isExtraLargeScreen(Activity c) {
    DisplayMetrics displaymetrics = new DisplayMetrics();
    c.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    if (isLandscape(c)) {
      // The landscape threshold is 468 + 728 = 1196 dp, the two wider banners side by side.
      return (displaymetrics.widthPixels / displaymetrics.density >= banner_widths[1] + banner_widths[2]);
    } else {
      // Portrait needs a width of at least 640 dp.
      return (displaymetrics.widthPixels / displaymetrics.density >= 640f);
    }
  }

  public static boolean isLandscape(Context c) {
    return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Shows an exit confirmation with no title; Yes finishes the given activity and No just closes
   * the dialog.
   */
  public static void openCloseDialog(Activity c) {
    LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialoglayout = inflater.inflate(R.layout.center_dialog, null);

    AlertDialog.Builder rate_dialog = new AlertDialog.Builder(c);
    rate_dialog.setView(dialoglayout);
    dialoglayout.findViewById(R.id.dialog_title).setVisibility(View.GONE);
    dialoglayout.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
    ((TextView) dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.exit_msg);

    rate_dialog.setNegativeButton(c.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    rate_dialog.setPositiveButton(c.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        c.finish();
      }
    });

    AlertDialog alertDialog = rate_dialog.create();
    if (isLargeScreen(c)) {
      alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
    } else {
      alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
    alertDialog.show();
  }

  /**
   * Returns a power-agnostic shrink factor from the bounds decoded into options. For example, a
   * 2000x1000 image with a 500x500 request is wider than tall, so it uses round(1000/500) = 2.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // An image that fits both requested sizes keeps factor 1.
    if (height > reqHeight || width > reqWidth) {
      if (width > height) {
        inSampleSize = Math.round((float) height / (float) reqHeight);
      } else {
        inSampleSize = Math.round((float) width / (float) reqWidth);
      }
    }
    return inSampleSize;
  }

  /**
   * The first decode reads only the bounds, which calculateInSampleSize needs; the second decodes
   * the pixels at the reduced size.
   */
  public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(res, resId, options);
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeResource(res, resId, options);
  }

  /**
   * Shows the pro offer with three buttons: no thanks, check price (purchase) and restore. The two
   * billing listeners are passed to the button handlers.
   */
  public static void openInAppDialog(Activity a, IabHelper.OnIabPurchaseFinishedListener purchase_listener_pass, IabHelper.QueryInventoryFinishedListener inventory_listener_pass) {
    // Stored before anything else, because both button listeners build dialogs and launch billing
    // from this activity.
    currentActivity = a;
    // Any exception while building or showing the offer is swallowed, so no dialog appears and
    // nothing is reported.
    try {
      final IabHelper.OnIabPurchaseFinishedListener purchase_listener = purchase_listener_pass;
      final IabHelper.QueryInventoryFinishedListener inventory_listener = inventory_listener_pass;
      LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View dialoglayout = inflater.inflate(R.layout.center_dialog, null);

      AlertDialog.Builder rate_dialog = new AlertDialog.Builder(a);
      rate_dialog.setView(dialoglayout);
      rate_dialog.setCancelable(false);
      ((TextView) dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.pro_title);
      ((TextView) dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.pro_desc);

      rate_dialog.setNegativeButton(a.getResources().getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      });
      rate_dialog.setPositiveButton(a.getResources().getString(R.string.check_price), new CheckPriceListener(purchase_listener));
      rate_dialog.setNeutralButton(a.getResources().getString(R.string.purchase_restore), new RestorePurchaseListener(inventory_listener));

      AlertDialog alertDialog = rate_dialog.create();
      // The builder made the dialog non-cancelable, and this then allows a touch outside to close
      // it.
      alertDialog.setCanceledOnTouchOutside(true);
      try {
        if (inflater.inflate(R.layout.large, null) != null) {
          alertDialog.getWindow().setLayout(450, LayoutParams.WRAP_CONTENT);
        } else {
          alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
      } catch (Exception e) {
        alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      }
      alertDialog.show();
    } catch (Exception e) {

    }
  }

  /**
   * Maps an int code to a constant by position, so 0 is RESULT_OK and 1 is RESULT_USER_CANCELED;
   * out-of-range codes give RESULT_ERROR.
   */
  public enum ResponseCode {

    RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

    public static ResponseCode valueOf(int index) {
      ResponseCode[] values = ResponseCode.values();
      if (index < 0 || index >= values.length) {
        return RESULT_ERROR;
      }
      return values[index];
    }
  }

  /**
   * Maps an int by position, so 0 is PURCHASED and 2 is REFUNDED; out-of-range values give
   * CANCELED.
   */
  public enum PurchaseState {

    PURCHASED, CANCELED, REFUNDED;

    public static PurchaseState valueOf(int index) {
      PurchaseState[] values = PurchaseState.values();
      if (index < 0 || index >= values.length) {
        return CANCELED;
      }
      return values[index];
    }
  }

  /**
   * SAX handler that turns the data XML into terms grouped by scenario. Text goes into fields
   * chosen by the last started tag, and each closing term or scenario tag stores what has been
   * collected.
   */
  private static class XMLHandler extends DefaultHandler {

    int count = 0;
    String category = "";
    String scenario = "";
    boolean isScenario = false;
    boolean isCategory = false;
    LinkedHashSet<Term> term_list = null;
    String tag_name = "";
    String tid = "";
    String term = "";
    String translate_pinyin = "";
    String translate = "";
    String translate_sound_file = "";

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // Remembers the last opened tag so characters knows which field gets the text; this tag
      // remains current until the next start tag.
      tag_name = localName;
      if (localName.equals("terms")) {
        return;
      } else if (localName.equalsIgnoreCase("term")) {
        term = "";
        translate_pinyin = "";
        translate = "";
        translate_sound_file = "";
        tid = "";
      } else if (localName.equalsIgnoreCase("scenario")) {
        category = "";
        scenario = "";
        isScenario = true;
        isCategory = false;
        // Every scenario gets a fresh set, so terms never carry over between scenarios.
        term_list = new LinkedHashSet<Term>();
      } else if (localName.equalsIgnoreCase("category")) {
        category = "";
        isScenario = false;
        // Once a category starts, isScenario is false, so any title that follows fills category
        // rather than scenario.
        isCategory = true;
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if (localName.equalsIgnoreCase("term")) {
        count++;
        // Each term takes the category and scenario titles collected so far, so a title must come
        // before its terms to be recorded on them.
        Term newTerm = new Term(tid, term, translate, translate_pinyin, translate_sound_file, category, scenario);
        term_list.add(newTerm);
      } else if (localName.equalsIgnoreCase("scenario")) {
        // The set is stored under the scenario's title; a repeated title replaces the earlier set.
        data_term_list.put(scenario, term_list);
        category = "";
        scenario = "";
      }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
      String data = new String(ch, start, length);
      // Whitespace-only chunks are skipped; other chunks are appended untrimmed, since SAX can
      // split one text node across calls.
      if (data.trim().length() > 0) {
        if (tag_name.equalsIgnoreCase("title")) {
          if (isCategory) {
            category += data;
          }
          if (isScenario) {
            scenario += data;
          }
        } else if (tag_name.equalsIgnoreCase("sentence")) {
          term += data;
        } else if (tag_name.equalsIgnoreCase("tid")) {
          tid += data;
        } else if (tag_name.equalsIgnoreCase("translate")) {
          translate += data;
        } else if (tag_name.equalsIgnoreCase("pinyin")) {
          translate_pinyin += data;
        } else if (tag_name.equalsIgnoreCase("sound")) {
          translate_sound_file += data;
        }
      }
    }
  }
	
	/**
	 * Writes purchase state changes to the database. The message bundle gives "index", a position
	 * in scenario_list, and "action", which must be "paid" or "refunded"; other actions are
	 * ignored.
	 */
	public static Handler updateDB_timeHandler = new Handler() {

		/* (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int target = data.getInt("index");
			String action = data.getString("action");

			// A missing action or database helper makes the message a no-op.
			if (action != null && helper != null) {
				if (action.equals("paid")) {
					helper.updatePaidProduct(scenario_list.get(target).getFileName());
				} else if (action.equals("refunded")) {
					helper.refundPaidProduct(scenario_list.get(target).getFileName());
				}
			}
		}

	};
}
