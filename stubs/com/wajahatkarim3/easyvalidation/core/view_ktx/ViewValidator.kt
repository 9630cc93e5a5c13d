// Stand-in for EasyValidation's view extensions (not served): validator() over an EditText's or TextView's current text.
package com.wajahatkarim3.easyvalidation.core.view_ktx

import android.widget.TextView
import com.wajahatkarim3.easyvalidation.core.Validator

fun TextView.validator() = Validator(text.toString())
