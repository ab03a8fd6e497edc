/*
 * Function object that prints each integer it receives to standard output.
 */
package com.jalvinor.zhang.calligraphy.dialog

internal object IntPrinter : (Int) -> Unit {
    override fun invoke(i: Int) = println(i)
}
