/*
 * Builds and shows modal alert dialogs with one to three buttons, each set as not cancelable so
 * the user must press a button. Every method creates the dialog from a builder, shows it, and only
 * then looks up the positive button to clear its focus, because the buttons exist only after
 * show(). A null context throws NullPointerException at the !! before anything is shown. Button
 * labels are string resource ids, passed in by the caller or taken from android.R.string or
 * DialogStrings.
 */
package eu.norvitix.wallet.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

object DialogHelper {
    @JvmStatic
    fun showThreeButtonDialog(
        fragmentActivity: Context?, title: String?, message: String?,
        resid1: Int, resid2: Int, resid3: Int,
        listener1: DialogInterface.OnClickListener?,
        listener2: DialogInterface.OnClickListener?,
        listener3: DialogInterface.OnClickListener?
    ) {
        // Positive, negative and neutral buttons map to resid1, resid2 and resid3 and to the
        // listener with the same number; a null listener still closes the dialog.
        val builder = AlertDialog.Builder(fragmentActivity!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(resid1, listener1)
            .setNegativeButton(resid2, listener2)
            .setNeutralButton(resid3, listener3)
        val yesNoDialog = builder.create()
        yesNoDialog.show()
        // getButton is called after show() because the dialog's views are created only when it is
        // shown.
        yesNoDialog.getButton(DialogInterface.BUTTON_POSITIVE).clearFocus()
    }


    @JvmStatic
    fun showTwoButtonDialog(
        fragmentActivity: Context?, title: String?, message: String?, resid1: Int, resid2: Int,
        listener1: DialogInterface.OnClickListener?, listener2: DialogInterface.OnClickListener?
    ) {
        // Same as the three button form without the neutral button.
        val builder = AlertDialog.Builder(fragmentActivity!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(resid1, listener1)
            .setNegativeButton(resid2, listener2)
        val yesNoDialog = builder.create()
        yesNoDialog.show()
        yesNoDialog.getButton(DialogInterface.BUTTON_POSITIVE).clearFocus()
    }


    @JvmStatic
    fun showDialogWithCancel(
        fragmentActivity: Context?,
        title: String?, message: String?,
        resid: Int,
        listenerYes: DialogInterface.OnClickListener?, listenerNo: DialogInterface.OnClickListener?
    ) {
        // Delegates with the platform cancel string as the negative button label, so the caller
        // supplies only the positive label.
        showTwoButtonDialog(
            fragmentActivity, title, message, resid, android.R.string.cancel,
            listenerYes, listenerNo
        )
    }


    @JvmStatic
    fun showOkCancelDialog(
        fragmentActivity: Context?,
        title: String?, message: String?,
        listenerYes: DialogInterface.OnClickListener?, listenerNo: DialogInterface.OnClickListener?
    ) {
        // Labels come from the platform ok and cancel strings, so no resource ids are passed in.
        val builder = AlertDialog.Builder(fragmentActivity!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, listenerYes)
            .setNegativeButton(android.R.string.cancel, listenerNo)
        val yesNoDialog = builder.create()
        yesNoDialog.show()
        yesNoDialog.getButton(DialogInterface.BUTTON_POSITIVE).clearFocus()
    }


    @JvmStatic
    fun showOkCancelDialogRes(
        fragmentActivity: Context?,
        title: String?, message: String?,
        listenerYes: DialogInterface.OnClickListener?, listenerNo: DialogInterface.OnClickListener?
    ) {
        // Same layout as showOkCancelDialog but labelled with DialogStrings.yes and
        // DialogStrings.no.
        val builder = AlertDialog.Builder(fragmentActivity!!)
            .setTitle(title)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(DialogStrings.yes, listenerYes)
            .setNegativeButton(DialogStrings.no, listenerNo)
        val yesNoDialog = builder.create()
        yesNoDialog.show()
        yesNoDialog.getButton(DialogInterface.BUTTON_POSITIVE).clearFocus()
    }

    @JvmStatic
    fun showInfoDialog(
        fragmentActivity: Context?,
        title: String?, message: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        // Single positive ok button; its listener runs before the dialog closes.
        val builder = AlertDialog.Builder(fragmentActivity!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, listener)
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).clearFocus()
    }

    @JvmStatic
    fun showAlertDialog(
        fragmentActivity: Context?,
        title: String?, message: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        val builder = AlertDialog.Builder(fragmentActivity!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, listener)
        val dialog = builder.create()
        dialog.show()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).clearFocus()
    }


    // Dialog with a custom view and a "cancel" button
    @Suppress("unused")
    @JvmStatic
    fun createCancelDialog(
        fragmentActivity: Context?,
        title: String?, message: String?,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog {
        // The cancel label sits on the positive button, so the listener gets BUTTON_POSITIVE for a
        // cancel press.
        val builder = AlertDialog.Builder(fragmentActivity!!)
            .setView(DialogLayouts.progress)
            .setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.cancel, listener)
        val progressYesNoDialog = builder.create()
        progressYesNoDialog.show()
        progressYesNoDialog.getButton(DialogInterface.BUTTON_POSITIVE).clearFocus()
        // Returned so the caller can dismiss it, since it is not cancelable and the user can only
        // close it with the button.
        return progressYesNoDialog
    }

}
