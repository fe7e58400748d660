/*
 * A dialog contract that also reports whether its content can be edited.
 */
package com.yy.mobile.framework.dialog

interface IEditableDialog : IBaseDialog {
    val isEditable: Boolean
}
