/*
 * Closes the billing error dialog shown by CheckPriceListener by cancelling it, keeping a
 * reference to that listener.
 */
package com.ixnevex.bravolang.finance;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {

  final CheckPriceListener outer;

  ErrorOkListener(CheckPriceListener outer) {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    dialog.cancel();
  }
}
