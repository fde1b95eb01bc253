/*
 * Closes the billing error dialog shown by RestorePurchaseListener by cancelling it, keeping a
 * reference to that listener.
 */
package com.ixnevex.bravolang.finance;

import android.content.DialogInterface;

class RestoreErrorOkListener implements DialogInterface.OnClickListener {

  final RestorePurchaseListener outer;

  RestoreErrorOkListener(RestorePurchaseListener outer) {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }
}
