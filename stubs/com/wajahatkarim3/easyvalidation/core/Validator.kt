// Stand-in for EasyValidation (not served): rules applied to a text; check() gives the first failing rule's message to the error callback.
package com.wajahatkarim3.easyvalidation.core

import android.util.Patterns

class Validator(private val text: String) {
    private val rules = mutableListOf<Pair<String, (String) -> Boolean>>()
    private var errorCallback: ((String) -> Unit)? = null

    fun nonEmpty() = rule("Can't be empty") { it.isNotEmpty() }

    fun maxLength(length: Int) = rule("Must be at most $length characters") { it.length <= length }

    fun validEmail() = rule("Not a valid email address") { Patterns.EMAIL_ADDRESS.matcher(it).matches() }

    fun validNumber() = rule("Not a valid number") { it.toDoubleOrNull() != null }

    fun addErrorCallback(callback: (String) -> Unit) = apply { errorCallback = callback }

    fun check(): Boolean {
        val failed = rules.firstOrNull { !it.second(text) } ?: return true
        errorCallback?.invoke(failed.first)
        return false
    }

    private fun rule(message: String, passes: (String) -> Boolean) = apply { rules.add(message to passes) }
}
