/*
 * Handles the button that starts the pro purchase. After closing the offer dialog it either
 * launches the billing flow on SharedClass.biller with the purchase callback passed in at
 * construction, or, when billing is unsupported, shows an error dialog whose OK button uses
 * ErrorOkListener. It reads SharedClass.currentActivity, so openInAppDialog must set it before
 * this runs.
 */
package com.ixnevex.bravolang.finance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.bravolang.finance.util.IabHelper;

class CheckPriceListener implements DialogInterface.OnClickListener {

  private final IabHelper.OnIabPurchaseFinishedListener purchase_listener;

  CheckPriceListener(IabHelper.OnIabPurchaseFinishedListener listener) {
    purchase_listener = listener;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // With no billing helper the click only closes the offer dialog and nothing else happens.
    if (SharedClass.biller != null) {
      if (SharedClass.support_billing) {
        // Marks every still-locked scenario as pending before the flow starts; scenarios already
        // unlocked keep their state.
        for (int i = 0; i < SharedClass.scenario_list.size(); i++) {
          if (!SharedClass.scenario_list.get(i).getUnlock()) {
            SharedClass.scenario_list.get(i).setPending(true);
          }
        }
        // PURCHASE_RESULT (300) is the request code that the flow's activity result carries back.
        SharedClass.biller.launchPurchaseFlow(SharedClass.currentActivity, SharedClass.pro_id, SharedClass.PURCHASE_RESULT, purchase_listener);
      } else {
        // Any failure while building or showing the error dialog is caught and ignored, so the
        // click handler never throws.
        try {
          AlertDialog.Builder lv_Builder = new AlertDialog.Builder(SharedClass.currentActivity);
          LayoutInflater inflater = (LayoutInflater) SharedClass.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
          lv_Builder.setView(dialoglayout);
          ((TextView) dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.purchase_result);
          ((TextView) dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.purchase_error_support);

          lv_Builder.setPositiveButton(SharedClass.currentActivity.getResources().getString(R.string.ok), new ErrorOkListener(this));
          AlertDialog alertDialog = lv_Builder.create();
          try {
            // The dialog is 450 pixels wide when R.layout.large inflates for the current
            // configuration; when inflating fails it fills the screen width.
            if (inflater.inflate(R.layout.large, null) != null) {
              alertDialog.getWindow().setLayout(450, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
              alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
          } catch (Exception e) {
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          }
          alertDialog.show();
        } catch (Exception e) {

        }
      }
    }
  }
}
