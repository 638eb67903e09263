// Stand-in for the iOSDialog library (com.gdacciaro.iOSDialog). A small replacement written for
// this project from the app's calls; it is not the published library.
package com.gdacciaro.iOSDialog;

/** Called when one of the dialog's buttons is tapped. */
public interface iOSDialogClickListener {
    void onClick(iOSDialog dialog);
}
