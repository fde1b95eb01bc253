/*
 * Handles the button that restores earlier purchases. After closing the offer dialog it either
 * starts an asynchronous inventory query on SharedClass.biller, reporting to the callback given at
 * construction, or, when billing is unsupported, shows an error dialog closed by
 * RestoreErrorOkListener. It reads SharedClass.currentActivity, so openInAppDialog must set it
 * first.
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

class RestorePurchaseListener implements DialogInterface.OnClickListener {

  private final IabHelper.QueryInventoryFinishedListener inventory_listener;

  RestorePurchaseListener(IabHelper.QueryInventoryFinishedListener listener) {
    inventory_listener = listener;
  }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    // With no billing helper the click only closes the offer dialog.
    if (SharedClass.biller != null) {
      if (SharedClass.support_billing) {
        //restore purchased item
        for (int i = 0; i < SharedClass.scenario_list.size(); i++) {
          // Only scenarios that are still locked get the pending flag; unlocked ones are left as
          // they are.
          if (!SharedClass.scenario_list.get(i).getUnlock()) {
            SharedClass.scenario_list.get(i).setPending(true);
          }
        }
        // The query runs asynchronously, so onClick returns before inventory_listener receives its
        // result.
        SharedClass.biller.queryInventoryAsync(inventory_listener);
      } else {
        // Any failure while building or showing the error dialog is swallowed, so the click
        // handler never throws.
        try {
          AlertDialog.Builder lv_Builder = new AlertDialog.Builder(SharedClass.currentActivity);
          LayoutInflater inflater = (LayoutInflater) SharedClass.currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View dialoglayout = inflater.inflate(R.layout.center_dialog, null);
          lv_Builder.setView(dialoglayout);
          ((TextView) dialoglayout.findViewById(R.id.dialog_title)).setText(R.string.purchase_result);
          ((TextView) dialoglayout.findViewById(R.id.dialog_msg)).setText(R.string.purchase_error_support);

          lv_Builder.setPositiveButton(SharedClass.currentActivity.getResources().getString(R.string.ok), new RestoreErrorOkListener(this));
          AlertDialog alertDialog = lv_Builder.create();
          try {
            // The dialog is 450 pixels wide when R.layout.large inflates for this configuration;
            // otherwise, or if inflating throws, it takes the full width.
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
