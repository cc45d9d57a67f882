/*
 * Builds a dialog anchored to the bottom with one text field and a submit button. Call
 * getInstance, then initView before any other method, because the setters and showDialog use the
 * views it creates. Then set the listeners and call showDialog.
 */
package com.valtabex.android.common.widget.edit

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * 底部输入框弹窗
 */
class EditTextDialog private constructor() {
    fun interface ButtonClickListener {
        fun submitClick(content: String)
    }

    fun interface EditTextDismissListener {
        fun editTextContent(edContent: String)
    }

    private lateinit var dialog: Dialog
    private lateinit var editText: EditText
    private var buttonClickListener: ButtonClickListener? = null
    private var dismissListener: EditTextDismissListener? = null

    fun initView(activity: Activity, option: EditOption = EditOption()): EditTextDialog {
        editText = EditText(activity).apply {
            inputType = option.inputType
            hint = option.hint
            // A width of zero with weight 1 lets the field take all the width the button leaves.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
        val button = Button(activity).apply {
            text = option.buttonText
            setOnClickListener {
                val content = editText.text.toString()
                // Blank text is ignored, and the dialog stays open.
                if (content.isNotBlank()) {
                    buttonClickListener?.submitClick(content)
                    // The field is cleared before dismiss, so after a submit the dismiss listener
                    // receives ""; closing the dialog any other way reports the typed text.
                    editText.setText("")
                    dialog.dismiss()
                }
            }
        }
        val root = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.WHITE)
            setPadding(24, 16, 24, 16)
            addView(editText)
            addView(button)
        }
        dialog = Dialog(activity).apply {
            setContentView(root)
            // A transparent window background, bottom gravity and full width place the white row
            // along the bottom edge, and the keyboard is shown when the dialog opens.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setGravity(Gravity.BOTTOM)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            setOnDismissListener { dismissListener?.editTextContent(editText.text.toString()) }
        }
        return this
    }

    fun setEditTextValue(value: String): EditTextDialog {
        // Moves the cursor to the end of the given text.
        editText.setText(value)
        editText.setSelection(value.length)
        return this
    }

    fun setButtonClickListener(listener: ButtonClickListener): EditTextDialog {
        buttonClickListener = listener
        return this
    }

    fun setEditTextDismissListener(listener: EditTextDismissListener): EditTextDialog {
        dismissListener = listener
        return this
    }

    fun showDialog() {
        dialog.show()
    }

    companion object {
        /**
         * Each call returns a new dialog; no instance is shared.
         */
        @JvmStatic
        fun getInstance() = EditTextDialog()
    }
}
