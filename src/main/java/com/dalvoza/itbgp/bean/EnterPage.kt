/*
 * Immutable value holding one page name, compared and hashed by that string.
 */
package com.dalvoza.itbgp.bean

data class EnterPage(val page: String)
