/*
 * Shows a form for editing the user's first name, last name and email, filled with the data the
 * view model supplies. The layout is inflated only inside the getUserBasicData callback, and the
 * cancel and update listeners read that same layout. On update, the form is validated, the dialog
 * is closed and a loader is shown before the request goes to the view model. The update-response
 * callback then removes the loader and runs the confirm callback.
 */
package com.almetro.betsim.android.ui.dialogs

import android.view.View
import android.widget.Button
import android.widget.EditText

import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.viewmodel.dialog.EditProfileDialogFragmentViewModel

@RequireViewModel(EditProfileDialogFragmentViewModel::class)
class EditProfileDialog : BaseDialogFragment<EditProfileDialogFragmentViewModel>() {

    /**
     * Assigned only in inflateForm, so onListener needs the form to have been inflated first or
     * reading it throws.
     */
    lateinit var dialogLayout: View

    override fun onViews() {
        viewModel.getUserBasicData { name, lastname, email ->
            inflateForm(name, lastname, email)
        }
    }

    override fun onListener() {
        dialogLayout.findViewById<Button>(R.id.action_cancel).setOnClickListener {
            closeDialog()
        }

        dialogLayout.findViewById<Button>(R.id.action_update).setOnClickListener {

            val nameEdittext = dialogLayout.findViewById<EditText>(R.id.user_name)
            val lastnameEdittext = dialogLayout.findViewById<EditText>(R.id.user_lastname)
            val emailEdittext = dialogLayout.findViewById<EditText>(R.id.user_email)

            // If any field fails, the dialog stays open with its error messages and no request is
            // sent.
            if (!validateForm(nameEdittext, lastnameEdittext, emailEdittext)) return@setOnClickListener

            closeDialog()

            showDialogLoader()

            viewModel.requestUpdateUserBasicData(
                nameEdittext.text.toString(),
                lastnameEdittext.text.toString(),
                emailEdittext.text.toString()
            )
        }
    }

    override fun onLiveData() {
        // Pairs with showDialogLoader in the update click: the loader shown before the request is
        // dismissed here, and only then is the confirm callback run.
        viewModel.onResponseUpdateUserProfile {
            dismissDialogLoader()
            executeCallbackConfirm()
        }
    }

    private fun inflateForm(name: String, lastname: String, email: String) {
        dialogLayout = baseActivity.layoutInflater.inflate(R.layout.dialog_edit_profile, null)

        dialogLayout.findViewById<EditText>(R.id.user_name).setText(name)
        dialogLayout.findViewById<EditText>(R.id.user_lastname).setText(lastname)
        dialogLayout.findViewById<EditText>(R.id.user_email).setText(email)

        setLayout(dialogLayout)
    }

    /**
     * Checks every field, without stopping at the first failure, so each invalid field gets its
     * own error at once.
     */
    private fun validateForm(name: EditText, lastname: EditText, email: EditText): Boolean {
        var valid = true

        // Builds the error text by putting the field's hint into the string resource.
        val onInvalidFormat = { input: CharSequence ->
            String.format(
                baseActivity.resources.getString(R.string.msg_error_format_input_invalid),
                input
            )
        }

        // A name that passes isName is still rejected under four characters, so "Ana" (length 3)
        // gets an error.
        if (!Util.Validator.isName(name.text) || name.length() < 4) {
            name.error = onInvalidFormat(name.hint)
            valid = false
        }

        if (!Util.Validator.isName(lastname.text) || lastname.length() < 4) {
            lastname.error = onInvalidFormat(lastname.hint)
            valid = false
        }

        if (!Util.Validator.isEmail(email.text)) {
            email.error = onInvalidFormat(email.hint)
            valid = false
        }

        return valid
    }
}
